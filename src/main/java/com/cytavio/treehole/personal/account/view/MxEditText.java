/*
 * EditText for the account screens whose only addition is a cap on the number of characters.
 */
package com.cytavio.treehole.personal.account.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;

/**
 * 帐号界面的输入框：EditText 加上最大长度设置。
 * 外层控件（帐号、密码、验证码）读取 R.styleable.MxEditText：0 为提示文字，1 为验证码场景。
 */
public class MxEditText extends AppCompatEditText {

    public MxEditText(Context context) {
        super(context);
    }

    public MxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MxEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 限制最多输入 length 个字符
     */
    public void setMaxLength(int length) {
        // Replaces any filters set earlier, for example from XML, with a single LengthFilter;
        // pasted text that is too long is cut to length characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }
}
