/*
 * Activity base that turns local new-message broadcasts into two top-right popups and routes taps
 * to the message tabs. A broadcast while the activity is started shows the large notice popup,
 * records the target tab, sets the red-dot preference and starts a three-second timer; the timer
 * or a tap swaps it for the small animated shrink popup. The shrink popup reappears on window
 * focus while the red-dot preference stays true, and tapping it clears that preference and calls
 * openMyMessage. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cytavio.treehole.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.personal.account.ui.AccountActivity;
import com.cytavio.treehole.push.PushUtil;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.statusbar.AppStatusBarUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public abstract class NewMsgBaseActivity extends BaseActivity {

    /**
     * Large notice popup, replaced with a new window on each showPopupWindow call that finds none
     * showing.
     */
    private PopupWindow newMsgPopupWindow;
    /**
     * Small animated popup, rebuilt each time showShrinkPopupWindow passes its checks.
     */
    private PopupWindow newMsgShrinkPopupWindow;
    /**
     * Tab action picked from the last message type; it keeps its previous value for unmapped
     * types.
     */
    private String tabAction;
    /**
     * True between onStart and onStop; the receiver shows popups only while it is set.
     */
    protected boolean needPopOrderOver;
    private AnimationDrawable newMsgNoticeAnim;
    private boolean mJumpToMyMessage; //是否要跳转到对应的消息列表

    /**
     * Display width in pixels, used as the x offset that pushes the shrink popup to the right.
     */
    private int screenWidth;

    private MyReceiver myReceiver;

    /**
     * Single three-second countdown; the 10 ms ticks are ignored and only onFinish matters.
     */
    CountDownTimer timer = new CountDownTimer(3000, 10) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // Reached only when no tap cancelled the timer, so the notice collapses into the
            // shrink popup without opening messages and the jump flag is cleared.
            dismissPopUp(newMsgPopupWindow);
            showShrinkPopupWindow();
            mJumpToMyMessage = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.BaseTheme);
        AppStatusBarUtil.setImmersiveStatusBar(this, false);
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushUtil.ACTION_NEW_MESSAGE);
        // The filter lets only the new-message action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart so broadcasts arriving while the activity is hidden show nothing.
        needPopOrderOver = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the shrink popup when leaving; onWindowFocusChanged shows it again on return if
        // the red dot is still set.
        dismissPopUp(newMsgShrinkPopupWindow);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        needPopOrderOver = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus re-shows the shrink popup, subject to the red-dot preference and the
            // showing check in showShrinkPopupWindow.
            showShrinkPopupWindow();
        }
    }

    private void dismissPopUp(PopupWindow popupWindow) {
        // Tolerates null so callers may pass a popup never built; does nothing once the activity
        // is finishing.
        if (this != null && !isFinishing() && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Unlike dismissPopUp, this dismisses even while the activity is finishing.
     */
    protected void destoryPopup() {
        if (newMsgShrinkPopupWindow != null && newMsgShrinkPopupWindow.isShowing()) {
            newMsgShrinkPopupWindow.dismiss();
        }
    }

    /**
     * Only re-shows a shrink popup built earlier; before the first one exists it does nothing.
     */
    protected void showPopup() {
        if (newMsgShrinkPopupWindow != null && !newMsgShrinkPopupWindow.isShowing()) {
            showShrinkPopupWindow();
        }
    }

    protected void showShrinkPopupWindow() {
        // Closing the notice first keeps the two popups from showing together.
        dismissPopUp(newMsgPopupWindow);
        // Builds the popup only when the activity is alive, none is showing, and the red-dot
        // preference set by showPopupWindow is still true.
        if (!isFinishing() && (newMsgShrinkPopupWindow == null || !newMsgShrinkPopupWindow.isShowing())
                && PreUtils.getBoolean(this, "push_news_red_dot_shown", false)) {
            View widgetView = LayoutInflater.from(this).inflate(R.layout.pop_new_msg_shrink, null);
            ImageView imageView = widgetView.findViewById(R.id.pop_new_msg_shrink_anim_img);
            // The layout's image drawable must be an AnimationDrawable or this cast throws.
            newMsgNoticeAnim = (AnimationDrawable) imageView.getDrawable();
            if (newMsgNoticeAnim != null) {
                newMsgNoticeAnim.start();
            }
            newMsgShrinkPopupWindow = new PopupWindow(widgetView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            newMsgShrinkPopupWindow.setTouchable(true);
            newMsgShrinkPopupWindow.setFocusable(false);
            newMsgShrinkPopupWindow.setOutsideTouchable(false);
            newMsgShrinkPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Stops the animation whenever this popup is dismissed.
            newMsgShrinkPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (newMsgNoticeAnim != null) {
                        newMsgNoticeAnim.stop();
                    }
                }
            });
            // Consumes touches on the popup: opens the saved tab, reports the click and clears the
            // red dot so the popup is not rebuilt on the next focus.
            newMsgShrinkPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    openMyMessage(NewMsgBaseActivity.this, tabAction);
                    ReportAgent.onEvent("NewMess_Click_PPC_wxy");
                    PreUtils.setBoolean(NewMsgBaseActivity.this, "push_news_red_dot_shown", false);
                    return true;
                }
            });
            // Left-top gravity with x = screenWidth places it at the right edge, 5 px below the
            // status bar.
            newMsgShrinkPopupWindow.showAtLocation(widgetView, Gravity.LEFT | Gravity.TOP, screenWidth, AppStatusBarUtil.getStatusBarHeight(this) + 5);
            newMsgShrinkPopupWindow.setAnimationStyle(R.style.PushAnimTopRight);
            newMsgShrinkPopupWindow.setClippingEnabled(true);
            newMsgShrinkPopupWindow.update();
        }
    }

    protected void showPopupWindow(String msgTypetab) {
        // Hides any shrink popup first so the notice replaces it.
        dismissPopUp(newMsgShrinkPopupWindow);
        if (newMsgPopupWindow == null || !newMsgPopupWindow.isShowing()) {
            View widgetView = LayoutInflater.from(this).inflate(R.layout.pop_new_msg, null);
            newMsgPopupWindow = new PopupWindow(widgetView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            newMsgPopupWindow.setTouchable(true);
            newMsgPopupWindow.setFocusable(false);
            newMsgPopupWindow.setOutsideTouchable(false);
            newMsgPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Types "1" and "2" both map to the comment tab, and "3" sets the like tab; any other
            // value, such as "5", keeps the previous tabAction.
            if ("1".equals(msgTypetab)) {
                tabAction = "treehole.comment.tab";
            } else if ("2".equals(msgTypetab)) {
                tabAction = "treehole.comment.tab";
            } else if ("3".equals(msgTypetab)) {
                tabAction = "treehole.like.tab";
            } else if ("4".equals(msgTypetab)) {
                tabAction = "treehole.system.tab";
            } else if ("6".equals(msgTypetab)) {
                tabAction = "treehole.mechat.tab";
            }
            // Opens messages only when the dismissal came from a tap, which sets mJumpToMyMessage
            // first; a timer dismissal leaves it false.
            newMsgPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mJumpToMyMessage) {
                        openMyMessage(NewMsgBaseActivity.this, tabAction);
                        mJumpToMyMessage = false;
                    }
                }
            });
            newMsgPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Cancelling the timer stops onFinish from running a second collapse; setting
                    // the flag before dismissPopUp lets the dismiss listener see it.
                    timer.cancel();
                    mJumpToMyMessage = true;
                    ReportAgent.onEvent("NewMess_Click_PPC_wxy");
                    dismissPopUp(newMsgPopupWindow);
                    showShrinkPopupWindow();
                    return true;
                }
            });
            newMsgPopupWindow.showAtLocation(widgetView, Gravity.RIGHT | Gravity.TOP, 0, AppStatusBarUtil.getStatusBarHeight(this) + 6);
            newMsgPopupWindow.setAnimationStyle(R.style.PushAnimTopRight);
            newMsgPopupWindow.setClippingEnabled(true);
            newMsgPopupWindow.update();
            // Marks the red dot so the shrink popup can appear later, after the timer or on
            // refocus.
            PreUtils.setBoolean(this, "push_news_red_dot_shown", true);
            timer.start();
        }
    }

    /**
     * Non-static so onReceive can reach the activity's popups and needPopOrderOver.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String type = intent.getStringExtra(PushUtil.KEY_MESSAGE_TYPE);
                if (PushUtil.ACTION_NEW_MESSAGE.equals(action)) {
                    if (needPopOrderOver) {
                        showPopupWindow(type);
                    }
                }
            }
        }
    }

    /**
     * Sends a user who is not logged in to AccountActivity; otherwise closes the shrink popup and
     * either asks the running HomeActivity to switch tabs or starts HomeActivity single-top with
     * the tab in the message-type extra. Any exception is caught and dropped, so a failure leaves
     * the screen unchanged.
     */
    public void openMyMessage(Context context, String actionTab) {
        try {
            if (!AccountFactory.getJalmelioAccount().isLogged()) {
                Intent intent = new Intent(context, AccountActivity.class);
                context.startActivity(intent);
            } else {
                destoryPopup();
                // Compares the foreground activity found by reflection; the cast below assumes
                // context is that same HomeActivity.
                if (getActivity().getClass() == HomeActivity.class) {
                    ((HomeActivity) context).refushMessage(actionTab);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, HomeActivity.class);
                    // SINGLE_TOP reuses HomeActivity if it is already on top, delivering the
                    // intent to it instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(PushUtil.KEY_MESSAGE_TYPE, actionTab);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    // 通过反射取当前未处于暂停状态的Activity
    public static Activity getActivity() {
        // Reads the framework's ActivityThread records through hidden fields; any reflection
        // failure is printed and yields null.
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            // Returns the first record, in map iteration order, whose paused flag is false; with
            // several unpaused activities the choice depends on that order.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

}
