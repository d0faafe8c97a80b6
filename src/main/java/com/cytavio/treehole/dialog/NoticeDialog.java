/*
 * Shows a full-screen confirm dialog about abandoning a draft. The yes button reports an event,
 * clears the caller's edit text, resets the commit button text to the publish string, shows the
 * banner and hides the cancel button, and then closes. The no button reports a different event and
 * closes with the draft left as it is. The listeners act on views that the caller passes to
 * dialogShow, so it must be called before any click.
 */
package com.cytavio.treehole.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.utils.CommUtils;

/**
 * dialog
 */
public class NoticeDialog extends Dialog{

    private Context context;
    private ImageView home_banner;
    private EditText home_edit;
    private Button home_commit;
    private ImageButton home_edit_cancel;
    private Button dialog_btn_yes;
    private Button dialog_btn_no;

    public NoticeDialog(Context context) {
        super(context, R.style.dialog_style);
        // The layout is inflated without a parent, and initDialog then sets the window to the
        // display size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null);
        setContentView(view);
        this.context = context;
        initDialog();
        initView(view);
    }


    private void initDialog() {
        Window dialogwidows = getWindow();
        dialogwidows.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialogwidows.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = dialogwidows.getAttributes();
        attributes.width = CommUtils.getDisplayWidth();
        attributes.height = CommUtils.getDisplayHeight();
        dialogwidows.setAttributes(attributes);
    }

    private void initView(View view) {
        // The yes button is bound to the dialog_btn_nowant id.
        dialog_btn_yes = view.findViewById(R.id.dialog_btn_nowant);
        dialog_btn_no = view.findViewById(R.id.dialog_btn_no);
        ClickEvent();
    }

    private void ClickEvent() {
        dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("Pop_StopWritten_Click_wxy");
                home_banner.setVisibility(View.VISIBLE);
                home_edit_cancel.setVisibility(View.GONE);
                // Clearing the Editable empties the draft in place on the caller's EditText.
                home_edit.getText().clear();
                home_commit.setText(context.getString(R.string.home_publish));
                destoryDialog();
            }
        });

        dialog_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("Pop_ContWritten_Click_wxy");
                // Only closes; the draft and the home controls stay unchanged.
                destoryDialog();
            }
        });

    }

    /**
     * Keeps references to the caller's views so that the yes button can reset them.
     */
    public void dialogShow(ImageView home_banner, EditText home_edit,
                           Button home_commit, ImageButton home_edit_cancel){
        this.home_banner = home_banner;
        this.home_edit = home_edit;
        this.home_commit = home_commit;
        this.home_edit_cancel = home_edit_cancel;
        this.show();
    }

    public void destoryDialog(){
        dismiss();
        // After dismissing, the keyboard is hidden only if some view still reports focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}
