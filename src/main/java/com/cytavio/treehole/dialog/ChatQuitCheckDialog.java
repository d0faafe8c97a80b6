/*
 * Asks the user to confirm leaving a chat. The left button dismisses the dialog and finishes the
 * hosting activity, while the right and close buttons only dismiss it.
 */
package com.cytavio.treehole.dialog;

import android.app.Activity;
import android.content.Context;

import com.cytavio.treehole.R;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;

public class ChatQuitCheckDialog extends BaseTwoButtonDialog {

    public ChatQuitCheckDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        dialogContent.setText(R.string.chat_finish_double_check);
        leftBtn.setText(R.string.chat_finish_double_check_leave);
        rightBtn.setText(R.string.chat_finish_double_check_stay);
    }

    @Override
    public void leftClick() {
        // The context passed to the constructor must be an Activity, because the cast on the next
        // line throws ClassCastException otherwise.
        destoryDialog();
        ((Activity)context).finish();
    }

    @Override
    public void rightClick() {
        destoryDialog();
    }

    @Override
    public void closeClick() {
        destoryDialog();
    }
}
