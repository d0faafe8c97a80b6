/*
 * Feeds an EcoGallery with MoodInfo entries, each shown as an icon with a caption over a
 * background image. getView inflates an item only when no recycled view is given and sizes it to a
 * fifth of the usable screen width, then binds the icon, text and background on every call.
 */
package com.cytavio.treehole.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;

import java.util.List;

import us.feras.ecogallery.EcoGallery;

public class GalleryAdapter extends BaseAdapter {

    private Context mContext;

    private List<MoodInfo> heartMoods;


    public GalleryAdapter(Context mContext, List<MoodInfo> heartMoods) {
        this.mContext = mContext;
        this.heartMoods = heartMoods;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a gallery with no list draws nothing.
        return heartMoods == null ? 0 : heartMoods.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the MoodInfo, so callers wanting the entry must
        // index heartMoods.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private DisplayMetrics sDisplayMetrics;
    private int mScreenWidth;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        MoodInfo heartMood = heartMoods.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
            // Uses the system display metrics, and the width is set only on a newly inflated view,
            // which keeps it when recycled. Example: on a 1080 px screen where dp2px(30) gives 90,
            // (1080 − 90) / 5 = 198 px per item, so five fit across.
            sDisplayMetrics = Resources.getSystem().getDisplayMetrics();
            mScreenWidth = sDisplayMetrics.widthPixels;
            EcoGallery.LayoutParams params = new EcoGallery.LayoutParams((mScreenWidth - CommUtils.dp2px(mContext, 30.0F)) / 5, EcoGallery.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);
        }
        ImageView iv = convertView.findViewById(R.id.gallery_icon);

        PicassoUtils.setImg(mContext, heartMood.getIcon(), iv, 153, 153);
        TextView galleryTxt = convertView.findViewById(R.id.gallery_txt);
        galleryTxt.setText(heartMood.getTxt());
        ImageView iv_bg = convertView.findViewById(R.id.gallery_icon_bg);
        // The same background drawable is set again on every bind.
        PicassoUtils.setImg(mContext, R.drawable.mood_select_bg, iv_bg, 200, 200);
        return convertView;
    }

}
