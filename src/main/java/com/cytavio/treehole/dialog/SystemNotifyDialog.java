/*
 * Shows a two-button prompt about system notifications. The right button calls
 * CommUtils.jumpToSystemNotification and then dismisses, and the left button only dismisses.
 * dialogShow replaces the content text with the party-start message before showing, so calling
 * show() directly keeps the default text set in initView.
 */
package com.cytavio.treehole.dialog;

import android.content.Context;
import android.support.v4.view.ViewCompat;

import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;

//系统通知时候用到的
public class SystemNotifyDialog extends BaseTwoButtonDialog {

    private Context mContext;


    public SystemNotifyDialog(Context context) {
        super(context);
        // Assigned before initView, because initView reads resources through mContext.
        mContext = context;
        initView();
    }

    public void dialogShow() {
        dialogContent.setText(R.string.system_notify_party_start);
        show();
    }

    private void initView() {
        leftBtn.setText(R.string.system_notify_cancel);
        // Styles the left button with a normal background and black text, and the right button
        // with a highlight background and white text.
        leftBtn.setTextColor(mContext.getResources().getColor(R.color.beauty_black_0C));
        ViewCompat.setBackground(leftBtn,mContext.getResources().getDrawable(R.drawable.btn_pop_up_normal));
        rightBtn.setText(R.string.system_notify_ok);
        rightBtn.setTextColor(mContext.getResources().getColor(R.color.white));
        ViewCompat.setBackground(rightBtn,mContext.getResources().getDrawable(R.drawable.btn_pop_up_highlight));
        dialogContent.setText(R.string.system_notify_content);
    }


    @Override
    public void leftClick() {
        destoryDialog();
    }

    @Override
    public void rightClick() {
        CommUtils.jumpToSystemNotification(mContext);
        destoryDialog();
    }

}
