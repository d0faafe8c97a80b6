/*
 * Password input widget: inflates an edit box with a clear icon and a show/hide toggle, starts
 * hidden, and limits input to one line of 20 characters. Every text change tells UserModel whether
 * the box is empty, updates the clear icon, and strips Chinese characters and emoji, writing the
 * cleaned text back. The toggle switches between hidden and visible password input types while
 * keeping the cursor in place. The getter returns trimmed text, and warning shakes the whole view.
 */
package com.cytavio.treehole.personal.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.utils.T_StaticMethod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 密码的输入EditText
 */

public class MxEditTextPassword extends RelativeLayout implements View.OnClickListener {

    private String mHint;
    private MxEditText mPasswordEditText;
    private ImageView mPasswordVisibleSwitch;
    private Context mContext;
    private ImageView mPasswordClean;

    public MxEditTextPassword(Context context) {
        this(context, null);
    }

    public MxEditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);

        mHint = attributes.getString(R.styleable.MxEditText_mxHint);

        attributes.recycle();

        mContext = context;
//        初始化布局
        LayoutInflater.from(context).inflate(R.layout.account_edit_text_password, this);

        mPasswordEditText = this.findViewById(R.id.edt_password);
        mPasswordVisibleSwitch = this.findViewById(R.id.iv_visible);
        mPasswordClean = this.findViewById(R.id.iv_pwd_clear);

        mPasswordEditText.setHint(mHint);

        mPasswordVisibleSwitch.setOnClickListener(this);
        mPasswordClean.setOnClickListener(this);
        // 设置EditText限制输入一行内容
        mPasswordEditText.setLines(1);
        mPasswordEditText.setMaxLines(1);
        mPasswordEditText.setMaxLength(20);
        //默认为隐藏,即输入为**
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        // 添加文本变化监听，限制用户不能输入中文和表情符号
        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text hides the clear icon with INVISIBLE here, while the focus listener
                // uses GONE.
                if (charSequence.length() > 0) {
                    UserModel.getInstance().notifyInputPassword(true);
                    mPasswordClean.setVisibility(View.VISIBLE);
                } else {
                    UserModel.getInstance().notifyInputPassword(false);
                    mPasswordClean.setVisibility(View.INVISIBLE);
                }
                String text = mPasswordEditText.getText().toString();
                // Trimming happens before filtering, so leading or trailing spaces are dropped
                // too. For example, " ab" becomes "ab" and is written back, with no toast, because
                // stringFilter compares against its already trimmed input.
                String str = stringFilter(text.trim());
                if (!text.equals(str)) {
                    // Writing back fires onTextChanged again; on that pass the text already equals
                    // its filtered form, so it stops after one extra call. The cursor is placed at
                    // the end.
                    mPasswordEditText.setText(str);
                    mPasswordEditText.setSelection(str.length());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        mPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String content = mPasswordEditText.getText().toString();
                if (hasFocus) {
                    // Same focus rule as the account field: the icon shows only when the box is
                    // focused and not empty.
                    if (!TextUtils.isEmpty(content)) {
                        mPasswordClean.setVisibility(VISIBLE);
                    } else {
                        mPasswordClean.setVisibility(GONE);
                    }
                } else {
                    mPasswordClean.setVisibility(GONE);
                }
            }
        });


    }

    private String regex = "^[\\u4e00-\\u9fa5]*$";

    /**
     * Removes characters in U+4E00 to U+9FA5 first, then the listed emoji ranges, trimming after
     * each pass. Example: "ab中c" becomes "abc"; its length of 3 differs from 4, so the toast is
     * shown.
     */
    private String stringFilter(String str) throws PatternSyntaxException {
        String[] regexs = {"[\\u4e00-\\u9fa5]",//中文
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]"};//表情
        Pattern p = Pattern.compile(regexs[0]);
        Matcher m = p.matcher(str);
        String s = m.replaceAll("").trim();
        Pattern p1 = Pattern.compile(regexs[1]);
        Matcher m1 = p1.matcher(s);
        String s1 = m1.replaceAll("").trim();

        // Any removed character shortens the result, so one toast is shown for each change that
        // drops characters.
        if (s1.length() != str.length()) {
            T_StaticMethod.toastBottom(mContext, "密码只能输入数字、字母和标点符号", Toast.LENGTH_SHORT).show();
        }
        return s1;
    }

    public String getText() {
        return mPasswordEditText.getText().toString().trim();
    }

    public void setText(String string) {
        mPasswordEditText.setText(string);
    }

    public void setHint(String hint) {
        mHint = hint;
        mPasswordEditText.setHint(mHint);
    }

    public void warning() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.mx_account_shake);
        this.startAnimation(shake);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_visible:
                showOrHide();
                break;
            case R.id.iv_pwd_clear:
                mPasswordEditText.setText("");
                break;
        }
    }

    /**
     * 设置密码输入字符长度
     */
    public void setMaxLength(int length) {
        mPasswordEditText.setMaxLength(length);
    }

    private void showOrHide() {
        int type;
        // setInputType can move the cursor, so the position is saved here and restored at the end.
        int selectionStart = mPasswordEditText.getSelectionStart();
        // Only the exact hidden type leads to the visible branch; any other type, including the
        // visible one, switches back to hidden, so each press flips the state.
        if (mPasswordEditText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            type = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordEditText.setInputType(type);
            mPasswordVisibleSwitch.setImageResource(R.drawable.account_icon_eye_normal);
        } else {
            type = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasswordEditText.setInputType(type);
            mPasswordVisibleSwitch.setImageResource(R.drawable.account_icon_eye_pressed);
        }
        mPasswordEditText.setSelection(selectionStart);

    }
}
