/*
 * Account input widget: a RelativeLayout that inflates an edit box and a clear icon, takes its
 * hint from the mxHint attribute, and exposes trimmed text, setters and a shake animation. The
 * edit box is held to one line of at most 20 characters by default. The clear icon appears only
 * while the box has focus and holds text, and clicking it empties the box.
 */
package com.cytavio.treehole.personal.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytavio.treehole.R;

/**
 * 输入账号的自定义EditText
 */

public class MxEditTextAccount extends RelativeLayout implements View.OnClickListener {

    private String mHint;
    private MxEditText mAccountEditText;
    private ImageView mAccountClean;
    private Context mContext;

    public MxEditTextAccount(Context context) {
        this(context, null);
    }


    public MxEditTextAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes array is recycled right after the hint is read, so it must not be used
        // afterwards.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        mHint = attributes.getString(R.styleable.MxEditText_mxHint);
        attributes.recycle();

        // Kept for loading the shake animation in warning.
        mContext = context;
//        初始化布局
        LayoutInflater.from(context).inflate(R.layout.account_edit_text_account, this);

        mAccountEditText = this.findViewById(R.id.edt_name);
        mAccountClean = this.findViewById(R.id.iv_name_clear);

        mAccountEditText.setHint(mHint);

        // 设置EditText限制输入一行内容
        mAccountEditText.setLines(1);
        mAccountEditText.setMaxLines(1);
        // 20 is only the default; setMaxLength can change it later.
        mAccountEditText.setMaxLength(20);
        // 给清除按钮添加事件，点击则清除编辑框文字
        mAccountClean.setOnClickListener(this);

        // Text changes are handed to ClearTextWatcher along with the clear icon, while focus
        // changes are handled below.
        mAccountEditText.addTextChangedListener(new ClearTextWatcher(mAccountClean));

        mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String content = mAccountEditText.getText().toString();
                // Gaining focus shows the icon only if there is text; losing focus always hides it
                // with GONE.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(content)) {
                        mAccountClean.setVisibility(VISIBLE);
                    } else {
                        mAccountClean.setVisibility(GONE);
                    }
                } else {
                    mAccountClean.setVisibility(GONE);
                }
            }
        });


    }


    /**
     * 返回输入框的文本
     */
    public String getText() {
        // Trimmed, so " 138 " comes back as "138".
        return mAccountEditText.getText().toString().trim();
    }

    public void setText(String string) {
        mAccountEditText.setText(string);
        // Null or empty text skips setSelection; otherwise the cursor goes to the end, for example
        // index 11 for an 11-digit number.
        if (!TextUtils.isEmpty(string)) {
            mAccountEditText.setSelection(string.length());
        }
    }

    public void setHint(String hint) {
        mHint = hint;
        mAccountEditText.setHint(mHint);
    }

    public void setInputType(int InputType) {
        mAccountEditText.setInputType(InputType);
    }

    public void setMaxLength(int length) {
        mAccountEditText.setMaxLength(length);
    }

    public void warning() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.mx_account_shake);
        // Shakes the whole compound view, not just the edit box.
        this.startAnimation(shake);
    }

    public void setEditTextGravity(int gravity) {
        mAccountEditText.setGravity(gravity);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_name_clear:
                mAccountEditText.setText("");
                break;
        }
    }

    public MxEditText getMxEditText() {
        return mAccountEditText;
    }
}
