/*
 * Shows a two-button dialog whose texts all come from string resources. The left button only calls
 * destoryDialog; the right one opens AccountActivity and then calls destoryDialog.
 */
package com.cytavio.treehole.write.dialog;

import android.content.Context;
import android.content.Intent;

import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;

public class SecrectLoginDialog extends BaseTwoButtonDialog {
    public SecrectLoginDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        leftBtn.setText(R.string.write_heart_secrect_publish_no);
        rightBtn.setText(R.string.write_heart_secrect_publish_yes);
        dialogContent.setText(R.string.write_heart_secrect_publish_notice);
    }

    @Override
    public void leftClick() {
        destoryDialog();
    }

    @Override
    public void rightClick() {
        Intent intent = new Intent(context,AccountActivity.class);
        // The "from" extra tells AccountActivity where the request came from; the key and value
        // must match what that screen reads.
        intent.putExtra("from","FristSend");
        context.startActivity(intent);
        destoryDialog();
    }
}
