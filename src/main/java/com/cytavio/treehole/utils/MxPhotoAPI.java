package com.cytavio.treehole.utils;

import android.app.Activity;
import android.content.Intent;

import com.cytavio.treehole.write.PhotoPickerActivity;
import com.cytavio.treehole.write.entity.PickerPhotoPOJO;
import com.cytavio.treehole.write.utils.Commen;

/**
 * Opens the app's image picker. The caller gets result code Commen.RESULT_CODE_TAKE_PHOTO (1001)
 * with the extra "outputList", the picked files' paths, under the request code of the options.
 */
public class MxPhotoAPI {

    public static void start(Activity activity, PickerPhotoPOJO photoPOJO) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(Commen.EXTRA_POJO, photoPOJO);
        activity.startActivityForResult(intent, photoPOJO.requestCode);
    }
}
