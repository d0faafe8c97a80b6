/*
 * Holds one ad item view that is inflated once and starts hidden; refreshData only switches its
 * visibility.
 */
package com.cytavio.treehole.utils.admanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cytavio.treehole.R;
import com.jalmelio.orex.open.GoldNativelv2;

/**
 * 信息流广告位：一个列表行持有一个，视图只创建一次；绑定时有广告则显示广告位，没有则隐藏，不展示广告内容。
 */
public class AdViewHolder {

    private final View mView;

    public AdViewHolder(Context context) {
        // Inflated with no parent, so the root's layout params from the file are not applied.
        mView = LayoutInflater.from(context).inflate(R.layout.we_ad_item, null);
        // Hidden at first so an unbound row takes no space.
        mView.setVisibility(View.GONE);
    }

    public View getView() {
        return mView;
    }

    public void refreshData(GoldNativelv2 ad) {
        mView.setVisibility(ad != null ? View.VISIBLE : View.GONE);
    }
}
