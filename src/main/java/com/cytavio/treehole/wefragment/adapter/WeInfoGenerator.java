/*
 * Builds custom tab views for a two-tab header, pairing each position with a title string resource
 * from mTabTitle; only the first tab is drawn as selected, with its background shown and larger
 * text.
 */
package com.cytavio.treehole.wefragment.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytavio.treehole.R;

public class WeInfoGenerator {
    public static final Integer[] mTabTitle = {R.string.we_tab_info_total,
            R.string.we_tab_info_topic,};

    public static View getTabView(Context context, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.we_info_tab_item, null);
        View viewBg = v.findViewById(R.id.we_info_tab_select_bg);
        TextView tabText = v.findViewById(R.id.we_info_tab_title);
        // position must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
        tabText.setText(mTabTitle[position]);
        if (position == 0) {
            viewBg.setVisibility(View.VISIBLE);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }
        return v;
    }

}
