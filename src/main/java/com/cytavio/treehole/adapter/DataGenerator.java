/*
 * Supplies the bottom menu's tab resources as parallel arrays indexed by tab position 0 to 4, and
 * builds each tab's view from them. getTabView reads the normal icon and the title for a position,
 * so any position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
 */
package com.cytavio.treehole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.treehole.R;

/**
 * Tab 所需要的图片资源和字符串资源
 *
 */

public class DataGenerator {
    public static final int[] mTabRes = new int[]{R.drawable.we_icon_menu_normal, R.drawable.chat_icon_menu_normal, R.drawable.publish_icon,
            R.drawable.message_icon_menu_normal, R.drawable.personal_icon_menu_normal};
    public static final int[] mTabResPressed = new int[]{R.drawable.we_icon_menu_selected, R.drawable.we_icon_menu_selected,
            R.drawable.btn_home_publish, R.drawable.personal_icon_menu_selected, R.drawable.personal_icon_menu_selected};
    public static final int[] mTabResFram = new int[]{R.drawable.home_click_animation, R.drawable.tab_chat_click_animation,
            R.drawable.btn_home_publish, R.drawable.tab_news_click_animation, R.drawable.personal_click_animation};
    /**
     * Integer rather than int, so setText receives an auto-unboxed int and treats it as a string
     * resource id.
     */
    public static final Integer[] mTabTitle = new Integer[]{R.string.menu_home,R.string.menu_me_chat, R.string.menu_we,R.string.menu_news, R.string.menu_personal};

    public static View getTabView(Context context, int positon) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_tablayout_item, null);
        ImageView tabIcon = view.findViewById(R.id.tab_content_image);
        tabIcon.setImageResource(mTabRes[positon]);
        TextView tabText = view.findViewById(R.id.tab_content_text);
        tabText.setText(mTabTitle[positon]);
        // Tab 0 starts with its pressed icon and no title, while tab 2 shows only its icon.
        if(positon == 0){
            tabIcon.setImageResource(mTabResPressed[positon]);
            tabText.setVisibility(View.GONE);
        }
        if(positon == 2){
            tabText.setVisibility(View.GONE);
        }
        return view;
    }
}
