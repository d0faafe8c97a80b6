package com.cytavio.treehole.utils.admanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cytavio.treehole.R;
import com.jalmelio.orex.open.GoldNativelv2;

/**
 * 信息流广告位：一个列表行持有一个，视图只创建一次，每次绑定时用新的原生广告刷新。
 * 没有广告时广告位隐藏。
 */
public class AdViewHolder {

    private final View mView;
    private GoldNativelv2 mAd;

    public AdViewHolder(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.we_ad_item, null);
        mView.setVisibility(View.GONE);
    }

    public View getView() {
        return mView;
    }

    public void refreshData(GoldNativelv2 ad) {
        mAd = ad;
        mView.setVisibility(mAd != null ? View.VISIBLE : View.GONE);
    }
}
