/*
 * Shows an end-of-chat feedback dialog with three text options. Choosing any option dismisses the
 * dialog, reports the "Chat_Feedback_Click_PPC_wxy" event with type short, ok or long, and
 * finishes the hosting activity. The constructor inflates the layout, stores the context, sizes
 * the window in initDialog and wires the views in initView. Touches outside the dialog do not
 * close it, and Back finishes the activity. The context must be an Activity, because it is cast to
 * one.
 */
package com.cytavio.treehole.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.utils.CommUtils;

public class FinishChatDialog extends Dialog implements View.OnClickListener {


    public Context context;

    public TextView text1;
    public TextView text2;
    public TextView text3;

    public RelativeLayout relativeLayout;

    public FinishChatDialog(Context context) {
        super(context, R.style.dialog_style);
        // The layout is inflated with a null parent, so its root layout params are ignored;
        // initDialog sets the window size explicitly instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_finish, null);
        setContentView(view);
        // Assigned before initDialog runs, because initDialog needs the context for dp2px and for
        // the Back key handler.
        this.context = context;
        initDialog();
        initView(view);
    }


    private void initDialog() {
        Window dialogwidows = getWindow();
        dialogwidows.setGravity(Gravity.CENTER);// 居中
        WindowManager.LayoutParams attrs = dialogwidows.getAttributes();
        // The window is fixed at 220 by 264 dp, converted to pixels for the current screen.
        attrs.width = CommUtils.dp2px(context, 220f);
        attrs.height = CommUtils.dp2px(context, 264f);
        dialogwidows.setAttributes(attrs);
        setCanceledOnTouchOutside(false);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the hosting activity. Returning false leaves the key unconsumed,
                // so the dialog's default Back handling still runs and cancels the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((Activity) context).finish();
                }
                return false;
            }
        });
    }

    private void initView(View view) {

        text1 = view.findViewById(R.id.dialog_text1);
        text1.setText(R.string.chat_finish_dialog_text1);
        text1.setOnClickListener(this);

        text2 = view.findViewById(R.id.dialog_text2);
        text2.setText(R.string.chat_finish_dialog_text2);
        text2.setOnClickListener(this);

        text3 = view.findViewById(R.id.dialog_text3);
        text3.setText(R.string.chat_finish_dialog_text3);
        text3.setOnClickListener(this);

        // The container also uses this listener, but its id falls into the default branch of
        // onClick, so tapping it does nothing.
        relativeLayout = view.findViewById(R.id.relative_layout);
        relativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_text1:
                destoryDialog();
                ReportAgent.onEvent("Chat_Feedback_Click_PPC_wxy", "type", "short");
                ((Activity) context).finish();
                break;
            case R.id.dialog_text2:
                destoryDialog();
                ReportAgent.onEvent("Chat_Feedback_Click_PPC_wxy", "type", "ok");
                ((Activity) context).finish();
                break;
            case R.id.dialog_text3:
                destoryDialog();
                ReportAgent.onEvent("Chat_Feedback_Click_PPC_wxy", "type", "long");
                ((Activity) context).finish();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the dialog, then hides the soft keyboard if a view still holds focus.
     */
    public void destoryDialog() {
        dismiss();
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
        }
    }
}
