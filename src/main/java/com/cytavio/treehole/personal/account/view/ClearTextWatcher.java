/*
 * Watches the account field: on each change it tells UserModel whether any text is present, and it
 * shows the clear icon only while there is text.
 */
package com.cytavio.treehole.personal.account.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.cytavio.treehole.personal.UserModel;

/**
 * 帐号输入框的文字监听：有文字时显示清除按钮，并通知 UserModel 帐号是否已输入（事件 5008）。
 */
public class ClearTextWatcher implements TextWatcher {

    private ImageView mCleanView;

    public ClearTextWatcher(ImageView cleanView) {
        mCleanView = cleanView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isInput = s.length() > 0;
        UserModel.getInstance().notifyInputName(isInput);
        // INVISIBLE keeps the icon's space, so the row does not shift as text comes and goes.
        mCleanView.setVisibility(isInput ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
