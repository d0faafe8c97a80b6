/*
 * Verification-code input widget with a send button. The scene sent with each request comes from
 * the mxVerifyCodeType attribute. Pressing send, at most once per 500 ms, reads the account from a
 * bound MxEditTextAccount or from onAccount, checks it, and asks the account object from
 * AccountFactory to send a code; the button is started only when sending succeeds. For phone
 * sending the number must be 1 followed by ten digits, while email sending skips that check.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.account.jalmelio.JalmelioAccount.VerifyCodeScene;
import com.jalmelio.account.observer.JalmelioAccountObserver;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.T_StaticMethod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码输入的EditText
 */

public class MxEditTextVerifyCode extends RelativeLayout implements View.OnClickListener {

    //当前验证码类型
    private VerifyCodeScene mType = VerifyCodeScene.REGISTER;

    private String mHint = "";

    private MxEditText mVerifyCodeEditText;
    private TimerButton mBtnSendVerifyCode;
    /**
     * Set by onBindView; when present, its text overrides any value given through onAccount.
     */
    private MxEditTextAccount mEditTextAccount;

    //发送验证码的方式，true为短信，false为邮箱，默认为手机发送
    private boolean isPhone = true;
    private Context mContext;
    //要注册的账号，从mEditTextAccount获取
    private String mAccount;
    /**
     * Time of the last accepted click; it starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    public MxEditTextVerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        mHint = attributes.getString(R.styleable.MxEditText_mxHint);
        // 0 means register, 1 bind, 2 reset password and 3 other; any other value leaves the
        // REGISTER default.
        int type = attributes.getInteger(R.styleable.MxEditText_mxVerifyCodeType, 0);
        attributes.recycle();

        //设置发送验证码的类型为注册、绑定、重设密码或者其他
        switch (type) {
            case 0:
                mType = VerifyCodeScene.REGISTER;
                break;
            case 1:
                mType = VerifyCodeScene.BIND;
                break;
            case 2:
                mType = VerifyCodeScene.RESET_PASSWORD;
                break;
            case 3:
                mType = VerifyCodeScene.OTHER;
                break;
        }

        mContext = context;
        // 初始化布局
        LayoutInflater.from(context).inflate(R.layout.account_edit_text_verify_code, this);

        // 初始化对象
        mVerifyCodeEditText = this.findViewById(R.id.edt_verify_code);
        mBtnSendVerifyCode = this.findViewById(R.id.btn_send_verifycode);

        mVerifyCodeEditText.setHint(mHint);

        // No length limit is set here, unlike the account and password widgets.
        mVerifyCodeEditText.setLines(1);
        mVerifyCodeEditText.setMaxLines(1);

        mBtnSendVerifyCode.setOnClickListener(this);


    }

    public MxEditTextVerifyCode(Context context) {
        this(context, null);
    }


    public String getText() {
        return mVerifyCodeEditText.getText().toString().trim();
    }

    public void warning() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.mx_account_shake);
        this.startAnimation(shake);
    }

    public void setHint(String hint) {
        mHint = hint;
        mVerifyCodeEditText.setHint(hint);
    }

    public void setText(String string) {
        mVerifyCodeEditText.setText(string);
    }

    /**
     * 恢复发送按钮状态
     */
    public void reset() {
        mBtnSendVerifyCode.reset();
        mVerifyCodeEditText.setText("");
    }

    /**
     * @param isPhone true手机短信， false邮件
     */
    public void setVerifyCodeWay(boolean isPhone) {
        this.isPhone = isPhone;
    }

    /**
     * 关联输入手机号的EditText
     */
    public void onBindView(MxEditTextAccount editTextAccount) {
        mEditTextAccount = editTextAccount;
    }

    /**
     * 关联输入手机号输入框的内容
     */
    public void onAccount(String account) {
        mAccount = account;
    }

    public boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Only gaps strictly between 0 and 500 ms count as fast, and rejected clicks do not move
        // lastClickTime. Example: clicks at 1000, 1300 and 1600 ms: 1000 passes, 1300 comes 300
        // after it and is dropped, and 1600 comes 600 after 1000 and passes.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_send_verifycode:
                    sendVerifyCode();
                    break;
            }
        }
    }

    private void sendVerifyCode() {
        // 获取手机号
        if (mEditTextAccount != null) {

            // The bound field is read at click time, so edits made after binding are picked up.
            mAccount = mEditTextAccount.getText().trim();
        }

        //检验账号(手机号或邮箱)是否合法
        if (TextUtils.isEmpty(mAccount)) {
            // The button is reset on a rejected account so it can be used again.
            mBtnSendVerifyCode.reset();

            T_StaticMethod.toastBottom(getContext(), R.string.mx_account_hint_phone, Toast.LENGTH_SHORT).show();
        } else if (!isPhoneNumValid(mAccount) && isPhone) {
            mBtnSendVerifyCode.reset();
            T_StaticMethod.toastBottom(getContext(), R.string.mx_account_invalid_phonenum, Toast.LENGTH_SHORT).show();
        } else {
//             获取验证码
            getVerifyCode();
        }
    }

    private void getVerifyCode() {
        AccountFactory.getJalmelioAccount().sendVerifyCode(mAccount, mType, new JalmelioAccountObserver() {
            @Override
            protected void onSuccess() {
                // Started only after sending succeeds, so a failed request leaves the button as it
                // was.
                mBtnSendVerifyCode.start();
                T_StaticMethod.toastBottom(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int code, String message) {
                T_StaticMethod.toastBottom(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }



    public boolean isPhoneNumValid(String phoneNum) {
        // Matches 11 digits starting with 1: "13800000000" passes, while "+8613800000000" and
        // 10-digit numbers fail.
        String RegExp = "^1[0-9]{10}$";
        Pattern p = Pattern.compile(RegExp);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }
}
