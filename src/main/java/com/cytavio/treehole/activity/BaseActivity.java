/*
 * Every activity that extends this class is added to TreeHoleApplication when it is created and
 * removed when it is destroyed.
 */
package com.cytavio.treehole.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cytavio.treehole.TreeHoleApplication;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TreeHoleApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TreeHoleApplication.getInstance().removeActivity(this);
    }
}
