/*
 * Shows a full-screen dialog with a translucent status bar and three buttons. Each button restores
 * the home screen controls that the caller passed to dialogShow: it shows the banner, hides the
 * cancel button and resets the edit button's text to the publish string, and then dismisses the
 * dialog. The "not want" and "want" buttons also report a statistics event, and "want" shows a
 * toast as well. dialogShow must run before any click, because the listeners use the fields it
 * sets.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.utils.CommUtils;

/**
 * 主页dialog
 */
public class HomeDialog extends Dialog {

    private Context context;
    private ImageView home_banner;
    private Button home_edit;
    private ImageButton home_edit_cancel;
    private Button dialog_btn_nowant;
    private ImageButton dialog_btn_close;
    private Button dialog_btn_want;

    public HomeDialog(Context context) {
        super(context, R.style.dialog_style);
        // The view is inflated without a parent; the window size is set afterwards in initDialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_home, null);
        setContentView(view);
        this.context = context;
        // initDialog runs after setContentView so that it adjusts the window the content was
        // placed in.
        initDialog();
        initView(view);
    }

    private void initDialog() {
        Window dialogwidows = getWindow();
        dialogwidows.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialogwidows.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = dialogwidows.getAttributes();
        // The window is sized to the whole display, so the dialog covers the screen.
        attributes.width = CommUtils.getDisplayWidth();
        attributes.height = CommUtils.getDisplayHeight();
        dialogwidows.setAttributes(attributes);
    }

    private void initView(View view) {
        dialog_btn_nowant = view.findViewById(R.id.dialog_btn_nowant);
        dialog_btn_want = view.findViewById(R.id.dialog_btn_want);
        // The close button is bound to the dialog_btn_no id.
        dialog_btn_close = view.findViewById(R.id.dialog_btn_no);
        ClickEvent();
    }

    private void ClickEvent() {
        dialog_btn_nowant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These host views are null until dialogShow supplies them.
                home_banner.setVisibility(View.VISIBLE);
                home_edit_cancel.setVisibility(View.GONE);
                home_edit.setText(context.getString(R.string.home_publish));
                // The event is reported before dismissing.
                ReportAgent.onEvent("Pop_NotWannerSee_Click_wxy");
                destoryDialog();
            }
        });

        dialog_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home_banner.setVisibility(View.VISIBLE);
                home_edit_cancel.setVisibility(View.GONE);
                home_edit.setText(context.getString(R.string.home_publish));
                destoryDialog();
            }
        });

        dialog_btn_want.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home_banner.setVisibility(View.VISIBLE);
                home_edit_cancel.setVisibility(View.GONE);
                home_edit.setText(context.getString(R.string.home_publish));
                Toast.makeText(context, "敬请期待哦", Toast.LENGTH_SHORT).show();
                ReportAgent.onEvent("Pop_WannerSee_Click_wxy");
                destoryDialog();
            }
        });

    }

    /**
     * Stores references to the caller's views, then shows the dialog; later clicks change those
     * views directly.
     */
    public void dialogShow(ImageView home_banner, Button home_edit,
                           ImageButton home_edit_cancel) {
        this.home_banner = home_banner;
        this.home_edit = home_edit;
        this.home_edit_cancel = home_edit_cancel;
        this.show();
    }
    public void destoryDialog() {
        dismiss();
        // If any view still holds focus after dismissing, the soft keyboard is hidden using that
        // view's window token.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

}
