package com.cytavio.treehole;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.treehole.adapter.DataGenerator;
import com.cytavio.treehole.ui.NewMsgBaseActivity;

/**
 * 首页: the five tabs of DataGenerator (0 We, 1 chat, 2 publish, 3 news, 4 personal).
 */
public class HomeActivity extends NewMsgBaseActivity {
    public static long startTime;

    private TabLayout mTabLayout;
    private int mCurrentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_home);
        mTabLayout = (TabLayout) findViewById(R.id.bottom_navigation);
        for (int i = 0; i < DataGenerator.mTabTitle.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(DataGenerator.getTabView(this, i)));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabItemSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabItemSelected(tab.getPosition());
            }
        });
        refushMessage(getIntent().getStringExtra("treehole.push.click.to.message.key"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refushMessage(intent.getStringExtra("treehole.push.click.to.message.key"));
    }

    private void onTabItemSelected(int position) {
        if (position == 2) {
            // 发布 opens a dialog and keeps the current tab.
            mTabLayout.getTabAt(mCurrentTab).select();
            return;
        }
        mCurrentTab = position;
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabView = mTabLayout.getTabAt(i).getCustomView();
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_content_image);
            TextView title = (TextView) tabView.findViewById(R.id.tab_content_text);
            icon.setImageResource(i == position ? DataGenerator.mTabResPressed[i] : DataGenerator.mTabRes[i]);
            title.setVisibility(i == position || i == 2 ? View.GONE : View.VISIBLE);
        }
    }

    public void changeTab(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Opens the tab that a message action names: the news tab for comments, likes and system
     * notices, the chat tab for chat messages.
     */
    public void refushMessage(String action) {
        if ("treehole.comment.tab".equals(action) || "treehole.like.tab".equals(action)
                || "treehole.system.tab".equals(action)) {
            changeTab(3);
        } else if ("treehole.mechat.tab".equals(action)) {
            changeTab(1);
        }
    }

    /**
     * Ends the refresh animation of the We tab's icon.
     */
    public void stopUpdate() {
        ImageView icon = (ImageView) mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_content_image);
        if (icon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) icon.getDrawable()).stop();
        }
        icon.setImageResource(mCurrentTab == 0 ? DataGenerator.mTabResPressed[0] : DataGenerator.mTabRes[0]);
    }
}
