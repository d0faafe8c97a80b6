/*
 * Shows a one-button notice about sending a post to the discover page. The button dismisses the
 * dialog. Only when the account is not logged in does it also start AccountActivity with the extra
 * "from" set to "SendToWorld".
 */
package com.cytavio.treehole.dialog;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.widget.dialog.BaseOneButtonDialog;

//发送到发现的的弹框
public class SendtoWeDialog extends BaseOneButtonDialog {

    public SendtoWeDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        dialogContent.setText(R.string.write_heart_to_we);
    }

    @Override
    public void leftClick() {
        destoryDialog();
        /* 未登录时跳转到登录页面 */
        if (!AccountFactory.getJalmelioAccount().isLogged()) {
            Intent intent = new Intent(context, AccountActivity.class);
            intent.putExtra("from", "SendToWorld");
            context.startActivity(intent);
        }
    }


}
