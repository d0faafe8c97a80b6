/*
 * Builds the custom view for one tab of a two-tab bar, titled by its position.
 */
package com.cytavio.treehole.personal.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytavio.treehole.R;

public class NewsGenerator {
	/**
	 * Indexed by tab position, so only 0 and 1 are valid.
	 */
	public static final Integer[] mTabTitle = {
		R.string.news_show_comment, R.string.news_show_like
	};
	public static View getTabView(Context mContext,int position) {
    	 View v = LayoutInflater.from(mContext).inflate(R.layout.news_tab_item, null);
         View bgView =v.findViewById(R.id.news_tab_select_bg);
         TextView textViews= v.findViewById(R.id.news_tab_title);
         textViews.setText(mTabTitle[position]);
         // Only the first tab starts with its selection background shown, and the others stay as
         // the layout inflates them.
         if(position == 0){
             bgView.setVisibility(View.VISIBLE);
         }
         return v;
     }

}
