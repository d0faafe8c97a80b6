/*
 * Takes free-text feedback from one edit box and sends it as a statistics event. onCreate sets up
 * the toolbar, keeps the edit box in mEdit and points the send button at send. send trims the
 * text, rejects empty input with a toast, reports the event, confirms with a toast and closes the
 * screen.
 */
package com.cytavio.treehole.personal.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.widget.MXToolbar;

/**
 * 意见反馈：一个输入框和发送按钮。服务端没有反馈接口，反馈内容随统计事件
 * Feedback_Send_Click_PPC_wxy（参数 contents）上报。
 */
public class OpenFeedBackActivity extends BaseActivity {

    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_feedback);
        MXToolbar toolbar = findViewById(R.id.feedback_toolbar);
        toolbar.setTitleText(getString(R.string.feedback_title));
        toolbar.setDian("feedback");
        mEdit = findViewById(R.id.feedback_edit);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String contents = mEdit.getText().toString().trim();
        // Input made only of whitespace is empty after trim(), so it gets the hint toast and the
        // screen stays open for another try.
        if (contents.length() == 0) {
            T_StaticMethod.toastBottom(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        ReportAgent.onEvent("Feedback_Send_Click_PPC_wxy", "contents", contents);
        T_StaticMethod.toastBottom(this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
        finish();
    }
}
