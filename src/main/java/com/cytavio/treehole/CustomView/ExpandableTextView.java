package com.cytavio.treehole.CustomView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;

/**
 * A text view that shows long text collapsed to COLLAPSED_LINES lines ending in "… 全文"; tapping
 * that toggle expands the text (ending in " 收起", which collapses it again). Every setText from
 * outside starts collapsed.
 * <p>
 * Taps on the toggle and, when setShownClickable(true), on the text's other ClickableSpans (the
 * "#topic" of a post) go to those spans only; all other taps reach the view's own click and
 * long-click listeners.
 */
public class ExpandableTextView extends TextView {
    /** Lines shown while collapsed. */
    private static final int COLLAPSED_LINES = 5;
    private static final String ELLIPSIS = "\u2026 ";

    // Not initialised in their declarations: TextView's constructor calls setText first.
    private CharSequence mFullText;
    private boolean mExpanded;
    private boolean mNeedsCollapse;
    private boolean mInternalSet;
    private boolean mShownClickable;
    private ClickableSpan mToggleSpan;
    private ClickableSpan mPressedSpan;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether ClickableSpans in the text (other than the toggle) take taps. */
    public void setShownClickable(boolean shownClickable) {
        mShownClickable = shownClickable;
    }

    /** The topic that the text's "#tag" stands for. */
    public void setData(WeTopicInfo data) {
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mInternalSet) {
            mFullText = text == null ? "" : text;
            mExpanded = false;
            mNeedsCollapse = true;
            requestLayout();
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (!mNeedsCollapse || mExpanded || layout == null || layout.getWidth() <= 0) {
            return;
        }
        mNeedsCollapse = false;
        if (layout.getLineCount() > COLLAPSED_LINES) {
            setInternal(collapsedText(layout));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The first COLLAPSED_LINES lines, the last one cut so that "… 全文" fits after it. */
    private CharSequence collapsedText(Layout layout) {
        CharSequence text = getText();
        CharSequence toggle = toggle(ELLIPSIS, R.string.expandable_text_expand);
        int last = COLLAPSED_LINES - 1;
        int start = layout.getLineStart(last);
        int end = layout.getLineEnd(last);
        TextPaint paint = getPaint();
        float room = layout.getWidth() - paint.measureText(toggle, 0, toggle.length());
        while (end > start && (Character.isWhitespace(text.charAt(end - 1))
                || paint.measureText(text, start, end) > room)) {
            end--;
        }
        return new SpannableStringBuilder(text, 0, end).append(toggle);
    }

    private CharSequence toggle(String prefix, int resId) {
        if (mToggleSpan == null) {
            mToggleSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    mExpanded = !mExpanded;
                    if (mExpanded) {
                        setInternal(new SpannableStringBuilder(mFullText)
                                .append(toggle(" ", R.string.expandable_text_collapse)));
                    } else {
                        mNeedsCollapse = true;
                        setInternal(mFullText);
                    }
                    requestLayout();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(getContext(), R.color.expandable_text_toggle));
                    ds.setUnderlineText(false);
                }
            };
        }
        SpannableString s = new SpannableString(prefix + getContext().getString(resId));
        s.setSpan(mToggleSpan, prefix.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private void setInternal(CharSequence text) {
        mInternalSet = true;
        try {
            setText(text);
        } finally {
            mInternalSet = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = spanAt(event);
        }
        if (mPressedSpan == null) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ClickableSpan span = mPressedSpan;
            mPressedSpan = null;
            if (action == MotionEvent.ACTION_UP && spanAt(event) == span) {
                span.onClick(this);
            }
        }
        return true;
    }

    /** The toggle or (when shown clickable) another ClickableSpan under the touch, else null. */
    private ClickableSpan spanAt(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        ClickableSpan found = null;
        for (ClickableSpan span : spans) {
            if (span == mToggleSpan) {
                return span;
            }
            if (mShownClickable && found == null) {
                found = span;
            }
        }
        return found;
    }
}
