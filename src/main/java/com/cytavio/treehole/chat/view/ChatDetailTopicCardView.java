/*
 * Shows a topic title and message read from stored preferences under chat_topic_title and
 * chat_topic_message, and takes nothing from the bound message. setData re-reads both values on
 * every bind.
 */
package com.cytavio.treehole.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.chat.bean.ChatDetailBean;
import com.cytavio.treehole.utils.PreUtils;

public class ChatDetailTopicCardView extends LinearLayout implements View.OnClickListener {

    private ChatDetailBean mData;
    private TextView mTopicTextTitle;
    private TextView mTopicTextMessage;
    private Context mContext;

    public ChatDetailTopicCardView(Context context) {
        this(context, null);
    }

    public ChatDetailTopicCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatDetailTopicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only after inflation. changeTopic checks both fields for null
        // before using them.
        mTopicTextTitle = findViewById(R.id.chat_topic_text1);
        mTopicTextMessage = findViewById(R.id.chat_topic_text2);
    }

    public void setData() {
        changeTopic();
    }

    private void changeTopic() {
        String topicTextTitle = PreUtils.getString(mContext, "chat_topic_title", "");
        String topicTextMessage = PreUtils.getString(mContext, "chat_topic_message", "");

        // Text is replaced only when both stored values are non-empty and both views exist.
        // Otherwise the views keep whatever the layout or an earlier bind left in them.
        if (!TextUtils.isEmpty(topicTextTitle) && !TextUtils.isEmpty(topicTextMessage) && mTopicTextTitle != null && mTopicTextMessage != null) {
            mTopicTextTitle.setText(topicTextTitle);
            mTopicTextMessage.setText(topicTextMessage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }

    }
}
