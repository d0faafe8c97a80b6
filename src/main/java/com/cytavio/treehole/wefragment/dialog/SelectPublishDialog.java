/*
 * Shows a small top-anchored chooser with two choices for where a new post goes, then opens the
 * writing screen with that choice. The constructor inflates the layout, then styles the window and
 * wires the two buttons. Each click reports a statistics event, starts the next activity and
 * dismisses the dialog. The left choice first checks the account login and sends a logged-out user
 * to the account screen instead. Both paths start the writer for a result through HomeActivity, so
 * the dialog must be built with a HomeActivity context or the cast throws ClassCastException.
 */
package com.cytavio.treehole.wefragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.write.WriteHeartActivity;

public class SelectPublishDialog extends Dialog implements View.OnClickListener {

    public TextView dialogContent;
    private LinearLayout leftBtn;
    private LinearLayout rightBtn;


    public Context context;

    public SelectPublishDialog(Context context) {
        super(context, R.style.dialog_style);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_select_publish, null);
        setContentView(content);
        // Assigned before initDialog, because initDialog converts dp to pixels through this field.
        this.context = context;
        initDialog();
        // Runs after setContentView, since findViewById looks up the buttons in the inflated
        // content. Called earlier, it would return null.
        initView(content);
    }

    public void dialogShow() {
        this.show();
    }

    private void initDialog() {
        setCancelable(true);
        Window dialogwidows = getWindow();
        dialogwidows.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialogwidows.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        WindowManager.LayoutParams attrs = dialogwidows.getAttributes();
        // Pushes the dialog 300 dp down from the top, converted to pixels for this screen's
        // density.
        attrs.y = CommUtils.dp2px(context, 300.0F);
        dialogwidows.setAttributes(attrs);
    }

    private void initView(View content) {
        leftBtn = findViewById(R.id.dialog_to_we);
        leftBtn.setOnClickListener(this);
        rightBtn = findViewById(R.id.dialog_to_secrect);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_to_we:
                leftClick();
                break;
            case R.id.dialog_to_secrect:
                rightClick();
                break;
            default:
                break;
        }
    }

    public void leftClick() {
        ReportAgent.onEvent("SendtoWe_Click_PPC_wxy");
        // A logged-out user goes to AccountActivity with a from extra instead of the writer, and
        // that activity is started without a request code.
        if (!AccountFactory.getJalmelioAccount().isLogged()) {
            Intent intent = new Intent(context, AccountActivity.class);
            intent.putExtra("from","SendToWorld");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WriteHeartActivity.class);
            // true marks the left choice; rightClick sends the same extra as false, and both use
            // the same request code.
            intent.putExtra("isSendtoWe", true);
            ((HomeActivity)context).startActivityForResult(intent, BaseDataConfig.HOME_TO_WRITE_RESQUEST_CODE);
        }
        destoryDialog();
    }

    private void rightClick() {
        ReportAgent.onEvent("SendtoMe_Click_PPC_wxy");
        Intent intent = new Intent(context, WriteHeartActivity.class);
        intent.putExtra("isSendtoWe", false);
        ((HomeActivity)context).startActivityForResult(intent, BaseDataConfig.HOME_TO_WRITE_RESQUEST_CODE);
        destoryDialog();
    }


    /**
     * Dismisses first. Then, if a view still holds focus, hides the soft keyboard through that
     * view's window token.
     */
    public void destoryDialog() {
        this.dismiss();
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}
