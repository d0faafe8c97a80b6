/*
 * Inflates one danmu row, gives it a random avatar out of five drawables and the comment text, and
 * colours the text orange when the current user posted it. The status bar height is stored as the
 * view's tag for whoever lays the row out. The static text and icon fields are overwritten on
 * every call, so they always point at the most recently built row.
 */
package com.cytavio.treehole.danmu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.PicassoUtils;

import java.util.Random;

/**
 * 弹幕布局
 */
public class DanmuView {

    private Context context;

    private static TextView danmuTxt;

    private static RecyclingImageView danmuIcon;

    private static Integer[] imgs = new Integer[]{R.drawable.avatar_icon1, R.drawable.avatar_icon2, R.drawable.avatar_icon3, R.drawable.avatar_icon4, R.drawable.avatar_icon5};

    public DanmuView(Context context) {
        this.context = context;
    }

    public static View getDanmuView(Context context, ViewGroup root, String danmuStr, int statusBarHeight, boolean postByUser) {
        View view = LayoutInflater.from(context).inflate(R.layout.danmu_item, root, false);
        danmuTxt = view.findViewById(R.id.danmu_txt);
        danmuIcon = view.findViewById(R.id.danmu_icon);
        Random random = new Random();
        // nextInt(5) returns 0 to 4, which matches the five entries in imgs.
        int i = random.nextInt(5);
        PicassoUtils.setImgCicle(context, imgs[i], danmuIcon);
        danmuTxt.setText(danmuStr);
        if (postByUser) {
            danmuTxt.setTextColor(context.getResources().getColor(com.cytavio.treehole.R.color.beauty_orange));
        }

        // The tag is an Integer, which readers must cast back.
        view.setTag(statusBarHeight);
        return view;
    }

}
