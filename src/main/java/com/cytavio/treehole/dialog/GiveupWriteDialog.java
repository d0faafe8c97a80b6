/*
 * Asks whether to abandon the post being written. The left button reports a stop event, dismisses
 * the dialog and finishes the hosting activity, which must be an Activity. The right button
 * reports a continue event and only dismisses.
 */
package com.cytavio.treehole.dialog;

import android.app.Activity;
import android.content.Context;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;

public class GiveupWriteDialog extends BaseTwoButtonDialog {

    public GiveupWriteDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        leftBtn.setText(R.string.dialog_notice_giveup);
        rightBtn.setText(R.string.dialog_notice_nohandle);
        dialogContent.setText(R.string.dialog_notice);
    }


    @Override
    public void leftClick() {
        ReportAgent.onEvent("Pop_StopWritten_Click_wxy");
        destoryDialog();
        ((Activity) context).finish();
    }

    @Override
    public void rightClick() {
        ReportAgent.onEvent("Pop_ContWritten_Click_wxy");
        destoryDialog();
    }


}
