/*
 * Shows a one-button prompt for an app update. dialogShow stores the given UpdateInfo, requests
 * storage permissions if write access is missing, uses updatePrompt as the content text when it is
 * non-empty, and shows the dialog. The button reports an event, calls downloadAndInstall(true) and
 * dismisses, so dialogShow must run first for updateInfo to be set. The context must be an
 * Activity, and tapping outside dismisses the dialog.
 */
package com.cytavio.treehole.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalmelio.sdk.update.info.UpdateInfo;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.widget.dialog.BaseOneButtonDialog;

public class UpdateDialog extends BaseOneButtonDialog {

    /**
     * The request code under which the permission result reaches the activity's
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private UpdateInfo updateInfo;
    private Context context;

    public UpdateDialog(Context context) {
        super(context);
        this.setCanceledOnTouchOutside(true);
        this.context = context;
        dialogbtn.setText("立即更新");
    }

    @Override
    public void leftClick() {
        ReportAgent.onEvent("Pop_Update_Click_wxy");
        updateInfo.downloadAndInstall(true);
        destoryDialog();
    }

    private  void ClickEvent(){
    }


    /**
     * Checks only write permission but requests both read and write. When write permission is
     * already granted, nothing happens. The request is asynchronous, so dialogShow shows the
     * dialog without waiting for the user's answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return;
        }
    }

    public void dialogShow(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        verifyStoragePermissions((Activity) context);
        // A null or empty prompt leaves the content text the base dialog already had.
        if (updateInfo.updatePrompt != null && !updateInfo.updatePrompt.equals("")) {
            dialogContent.setText(updateInfo.updatePrompt);
        }
        show();
    }

    @Override
    public void destoryDialog(){
        dismiss();
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) focusView.getContext()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
        }
    }


}
