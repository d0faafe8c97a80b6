/*
 * Shown after a post is committed. Each button reports its own event, dismisses the dialog and
 * finishes the hosting activity, which must be an Activity; the left button also shows a
 * coming-soon toast. The close button only dismisses, leaving the activity open.
 */
package com.cytavio.treehole.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;

public class WriteCommitDialog extends BaseTwoButtonDialog {


    public WriteCommitDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        dialogContent.setText(R.string.write_heart_commit_success);
    }

    @Override
    public void leftClick() {
        Toast.makeText(context, "敬请期待哦", Toast.LENGTH_SHORT).show();
        ReportAgent.onEvent("Pop_WannerSee_Click_wxy");
        destoryDialog();
        ((Activity) context).finish();
    }

    @Override
    public void rightClick() {
        ReportAgent.onEvent("Pop_NotWannerSee_Click_wxy");
        destoryDialog();
        ((Activity) context).finish();
    }

    @Override
    public void closeClick() {
        destoryDialog();
    }
}
