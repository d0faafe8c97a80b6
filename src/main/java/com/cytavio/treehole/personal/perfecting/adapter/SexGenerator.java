/*
 * Holds parallel resource arrays for the two gender tabs, with index 0 for female and index 1 for
 * male, and builds each tab's custom view from them. The activity indexes all four arrays by tab
 * position, so they must keep the same length and order.
 */
package com.cytavio.treehole.personal.perfecting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.treehole.R;

public class SexGenerator {

    public static final int mTabIconRes[] = {
            R.drawable.icon_female,
            R.drawable.icon_male,
    };

    /**
     * Both tabs share one unselected button drawable. Only the pressed drawables differ by gender.
     */
    public static final int mTabButtonRes[] = {
            R.drawable.personal_sex_normal,
            R.drawable.personal_sex_normal,
    };

    public static final int mTabButtonResPressed[] = {
            R.drawable.personal_sex_selected_female,
            R.drawable.personal_sex_selected_male,
    };

    public static final Integer mTabTitle[] = {
            R.string.perfecting_user_info_select_female,
            R.string.perfecting_user_info_select_male,
    };

    /**
     * Inflates with no parent, so the root's layout parameters in the XML are dropped and
     * TabLayout sizes the view. position must be 0 or 1, or the array reads throw.
     */
    public static View getTabView(Context context, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.sex_tab_item, null);
        ImageView icon = v.findViewById(R.id.sex_select_icon);
        icon.setImageResource(mTabIconRes[position]);
        ImageView button = v.findViewById(R.id.sex_select_button);
        button.setImageResource(mTabButtonRes[position]);
        TextView genger = v.findViewById(R.id.sex_select_genger);
        // The Integer entry unboxes to an int string resource id, so the localized title is shown.
        genger.setText(mTabTitle[position]);
        return v;
    }
}
