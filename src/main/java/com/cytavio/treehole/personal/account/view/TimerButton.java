/*
 * Send-code button that counts down on the main thread: start disables it and posts mTick each
 * second until the count reaches zero, then reset brings back the normal text and clicks.
 */
package com.cytavio.treehole.personal.account.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 发送验证码按钮：start() 后倒计时 60 秒，期间不可点击；结束或 reset() 后恢复。
 */
public class TimerButton extends AppCompatButton {

    private static final int COUNT_DOWN_SECONDS = 60;
    private static final String TEXT_NORMAL = "获取验证码";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, the label reads 60, then 59 down to 1 at one-second steps; the
            // tick that reaches 0 calls reset, so the whole wait is 60 seconds.
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                reset();
            } else {
                setText(mSecondsLeft + "秒后重发");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public TimerButton(Context context) {
        this(context, null);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // Removing any pending tick first stops a second start from running two countdowns at
        // once.
        mHandler.removeCallbacks(mTick);
        mSecondsLeft = COUNT_DOWN_SECONDS;
        setEnabled(false);
        setText(mSecondsLeft + "秒后重发");
        mHandler.postDelayed(mTick, 1000);
    }

    /**
     * 停止倒计时，恢复可点击
     */
    public void reset() {
        mHandler.removeCallbacks(mTick);
        mSecondsLeft = 0;
        setEnabled(true);
        setText(TEXT_NORMAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks once the view leaves the window, so none run against a detached view.
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
