/*
 * Abstract AppCompatActivity used as a shared parent; its onCreate adds nothing beyond the
 * superclass call.
 */
package com.cytavio.treehole.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
