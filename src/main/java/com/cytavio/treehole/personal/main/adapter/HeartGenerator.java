/*
 * Builds the view for one tab of the personal tab strip. It inflates the tab item layout and sets
 * the title from mTabTitle at the given position. The selection background is shown only for
 * position 0, so the first tab starts out marked.
 */
package com.cytavio.treehole.personal.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytavio.treehole.R;

public class HeartGenerator {

    /**
     * getTabView indexes this array, so the position must be 0 or 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final Integer[] mTabTitle = {R.string.personal_tab_public, R.string.personal_tab_secrect};


    public static View getTabView(Context context, int postion) {
        View view = LayoutInflater.from(context).inflate(R.layout.personal_tab_item, null);
        final View viewBg = view.findViewById(R.id.personal_tab_select_bg);
        TextView tab_text = view.findViewById(R.id.personal_tab_title);
        tab_text.setText(mTabTitle[postion]);
        if (postion == 0) {
            viewBg.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
