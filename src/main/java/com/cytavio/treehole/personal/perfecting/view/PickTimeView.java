/*
 * Shows a date as three NumberPickers (year, month, day), each followed by a unit label, with
 * mCalendar holding the selected date. Any wheel change goes to onValueChange, which rebuilds the
 * date, clamps the day to the month length, writes it back through updatePickers and reports the
 * time in ms. setTimeMillis sets the date from outside, widening the year range if needed, without
 * notifying the listener.
 */
package com.cytavio.treehole.personal.perfecting.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期选择控件：年、月、日三个滚轮，任一滚轮变化时通过 onSelectedChangeListener 回调所选日期的毫秒值。
 * 默认日期为 2000-08-08。
 */
public class PickTimeView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private static final int MIN_YEAR = 1900;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    /**
     * Unit labels at index 0 year, 1 month, 2 day, filled by addPicker so that setColor can
     * recolor them.
     */
    private TextView[] mUnitViews = new TextView[3];

    private final Calendar mCalendar = Calendar.getInstance();
    private onSelectedChangeListener mListener;

    public PickTimeView(Context context) {
        this(context, null);
    }

    public PickTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // clear() leaves the time-of-day fields at zero, so the default date falls at midnight.
        mCalendar.clear();
        mCalendar.set(2000, Calendar.AUGUST, 8);

        // The year range ends at the current year, but never earlier than 2000, so the default
        // year is always in range.
        int maxYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), 2000);
        mYearPicker = addPicker(MIN_YEAR, maxYear, 0, "年");
        mMonthPicker = addPicker(1, 12, 1, "月");
        mDayPicker = addPicker(1, 31, 2, "日");
        updatePickers();
    }

    private NumberPicker addPicker(int min, int max, int index, String unit) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView unitView = new TextView(getContext());
        unitView.setText(unit);
        unitView.setGravity(Gravity.CENTER);
        mUnitViews[index] = unitView;
        addView(unitView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /**
     * 选择器只有年月日一种，任何类型都按年月日显示，参数不起作用
     */
    public void setViewType(int viewType) {
    }

    /**
     * @param selectedColor 选中项的文字颜色
     * @param normalColor   其他项的文字颜色
     */
    public void setColor(int selectedColor, int normalColor) {
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker}) {
            // NumberPicker.setTextColor only exists from API 29 and colors the wheel items. On
            // older devices only the inner EditText, the centered value, changes color.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(normalColor);
            }
            for (int i = 0; i < picker.getChildCount(); i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    ((EditText) child).setTextColor(selectedColor);
                }
            }
            picker.invalidate();
        }
        for (TextView unitView : mUnitViews) {
            unitView.setTextColor(selectedColor);
        }
    }

    /**
     * 设置当前日期，不触发回调
     */
    public void setTimeMillis(long timeMillis) {
        mCalendar.setTimeInMillis(timeMillis);
        int year = mCalendar.get(Calendar.YEAR);
        // The year range grows to include an outside year so the wheel can show it; for example,
        // 1890 lowers the minimum to 1890.
        if (year < mYearPicker.getMinValue()) {
            mYearPicker.setMinValue(year);
        }
        if (year > mYearPicker.getMaxValue()) {
            mYearPicker.setMaxValue(year);
        }
        updatePickers();
    }

    public void setOnSelectedChangeListener(onSelectedChangeListener listener) {
        mListener = listener;
    }

    private void updatePickers() {
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
        mMonthPicker.setValue(mCalendar.get(Calendar.MONTH) + 1);
        // The day maximum is set before the day value, so a value that is valid in the new month
        // is not cut to the old month's length.
        mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int year = mYearPicker.getValue();
        int month = mMonthPicker.getValue() - 1;
        // A separate calendar set to the first of the month gives the month length without
        // touching mCalendar.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        // 换年或换月时，日期不超过该月的天数
        int day = Math.min(mDayPicker.getValue(), first.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Example: 31 March with the month wheel moved to April gives min(31, 30) = 30, so the
        // date becomes 30 April.
        mCalendar.clear();
        mCalendar.set(year, month, day);
        updatePickers();
        if (mListener != null) {
            // Unlike setTimeMillis, user changes always reach the listener, with the date at local
            // midnight.
            mListener.onSelected(this, mCalendar.getTimeInMillis());
        }
    }

    public interface onSelectedChangeListener {
        void onSelected(PickTimeView view, long timeMillis);
    }
}
