package com.cytavio.treehole.write.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cytavio.treehole.R;
import com.cytavio.treehole.widget.dialog.BaseTwoButtonDialog;

/**
 * Shown when storage permission was denied for good: the right button opens this app's page in
 * the system settings, where it can be granted; the left button only closes.
 */
public class SetPermissionDialog extends BaseTwoButtonDialog {

    public SetPermissionDialog(Context context) {
        super(context);
        leftBtn.setText(R.string.write_permission_cancel);
        rightBtn.setText(R.string.write_permission_setting);
        dialogContent.setText(R.string.write_permission_notice);
    }

    @Override
    public void leftClick() {
        destoryDialog();
    }

    @Override
    public void rightClick() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        destoryDialog();
    }
}
