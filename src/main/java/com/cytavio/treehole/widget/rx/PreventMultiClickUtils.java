package com.cytavio.treehole.widget.rx;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a view's clicks to the listener, dropping those that follow the last one within a second.
 */
public class PreventMultiClickUtils {
    private static final long WINDOW_DURATION = 1000;

    public static void preventRepeatedClick(View view, final View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private long mLastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                if (mLastClick == 0 || now - mLastClick >= WINDOW_DURATION) {
                    mLastClick = now;
                    listener.onClick(v);
                }
            }
        });
    }
}
