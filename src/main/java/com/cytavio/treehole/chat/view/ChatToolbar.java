/*
 * A toolbar that inflates its own layout into itself. Its back button opens a quit confirmation
 * dialog and its report button opens a report dialog. Both dialogs are held in fields and reused
 * on later taps. The report dialog is built in the constructor, while the quit dialog is built on
 * the first back tap. The two destroy methods let the hosting screen release whichever dialogs
 * exist.
 */
package com.cytavio.treehole.chat.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.dialog.ChatQuitCheckDialog;
import com.cytavio.treehole.dialog.ReportChatDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatToolbar extends RelativeLayout {

    ImageView mBackButton;
    Context mContext;
    TextView mReport;
    ReportChatDialog reportChatDialog;
    ChatQuitCheckDialog chatQuitCheckDialog;
    String from = "";

    public ChatToolbar(Context context) {
        this(context, null);
    }

    public ChatToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this view as root attaches chat_toolbar's views as children, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.chat_toolbar, this);
        mBackButton = findViewById(R.id.toolbar_back);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTongji();
                showQuitCheckDialog();
            }
        });

        mReport = findViewById(R.id.toolbar_report);
        mReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        /**
         * 举报功能的dialog
         */
        reportChatDialog = new ReportChatDialog(context);

    }


    private void showReportDialog() {
        // Rebuilds the dialog only if the field is null, since the constructor normally fills it.
        if (reportChatDialog == null) {
            reportChatDialog = new ReportChatDialog(mContext);
        }

        reportChatDialog.show();
    }

    /**
     * Does nothing when there is no dialog.
     */
    public void destroyReportDialog() {
        if (reportChatDialog != null) {
            reportChatDialog.destoryDialog();
        }
    }

    public void destroyChatQuitCheckDialog() {
        // The quit dialog exists only after the back button has been tapped once, so before that
        // this method does nothing.
        if (chatQuitCheckDialog != null) {
            chatQuitCheckDialog.destoryDialog();
        }
    }

    private void showQuitCheckDialog() {
        if (chatQuitCheckDialog == null) {
            chatQuitCheckDialog = new ChatQuitCheckDialog(mContext);
        }
        chatQuitCheckDialog.show();
    }

    private List<String> iniReportDatas() {
        List<String> mDatas = new ArrayList<>();
        mDatas.add("Ta发小广告");
        mDatas.add("Ta很污");
        mDatas.add("其他");
        mDatas.add("取消");
        return mDatas;
    }

    private void setTongji() {
    }

    public void setDian(String from) {
        this.from = from;
    }

    /**
     * Replaces the constructor's back-button handler, so taps run only the given listener and no
     * longer open the quit dialog. from is also reset to an empty string.
     */
    public void setLeftButtonListener(OnClickListener listener) {
        mBackButton.setOnClickListener(null);
        mBackButton.setOnClickListener(listener);
        setDian("");
    }
}
