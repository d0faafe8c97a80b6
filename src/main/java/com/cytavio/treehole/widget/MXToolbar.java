/*
 * Custom title bar that inflates a back button and a title into itself. Clicking back reports a
 * return event if a source tag was set through setDian, then finishes the hosting Activity.
 * setLeftButtonListener replaces that default behavior.
 */
package com.cytavio.treehole.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;

public class MXToolbar extends RelativeLayout {

    Context mContext;
    /**
     * Source tag sent with the return event. The empty string means nothing is reported.
     */
    String from = "";
    ImageButton mBackButton;
    TextView mTitleTextView;

    public MXToolbar(Context context) {
        this(context, null);
    }

    public MXToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.account_toolbar, this);

        mBackButton = findViewById(R.id.toolbar_back);
        mTitleTextView = findViewById(R.id.toolbar_title);
        // The constructor's context must be an Activity, because the default back action casts it
        // in order to finish that screen.
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTongji();
                ((Activity) mContext).finish();
            }
        });
    }

    private void setTongji(){
        if (!from.equals("")) {
            ReportAgent.onEvent("ReturnClick_PPC_wxy" ,"from", from);
            // Cleared after reporting, so one tag produces at most one event.
            from = "";
        }
    }

    public void setBackDiss() {
        mBackButton.setVisibility(GONE);
    }

    public void setDian(String from) {
        this.from = from;
    }

    public void setLeftButtonListener(OnClickListener listener) {
        mBackButton.setOnClickListener(null);
        mBackButton.setOnClickListener(listener);
        setDian("");
    }

    public void setTitleText(String title){
        mTitleTextView.setText(title);
    }
}
