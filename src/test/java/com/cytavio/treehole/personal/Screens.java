package com.cytavio.treehole.personal;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;


import org.robolectric.shadows.ShadowToast;

/** What the account, settings, personal and news tests share: tab clicks, shown texts, a wait for failing calls. */
class Screens {

    /** Clicks the tab's view, as a finger does. */
    static void clickTab(TabLayout tabs, int i) {
        ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
    }

    /** The texts a view shows, one a line, in view order. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The latest toast's text (the app's toasts are custom views), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(t.getView()).trim();
    }
}
