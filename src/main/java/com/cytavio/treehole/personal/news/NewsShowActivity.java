/*
 * Hosts the message page as two tabs, comment notifications and system notices, each backed by a
 * fragment in a ViewPager. Paired listeners set up in changeEvent keep tab and page selection in
 * step. Each resume records a start time, may switch to the tab named by the launching intent's
 * message type, clears the stored red-dot flag and schedules a delayed system-notification dialog.
 * Each pause cancels that pending dialog and reports how long the page stayed visible.
 */
package com.cytavio.treehole.personal.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.dialog.SystemNotifyDialog;
import com.cytavio.treehole.personal.news.adapter.NewsGenerator;
import com.cytavio.treehole.personal.news.adapter.NewsViewpagerAdapter;
import com.cytavio.treehole.ui.NewMsgBaseActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.widget.MXToolbar;
import com.cytavio.treehole.widget.NoScrollViewPager;
import com.cytavio.treehole.push.PushUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsShowActivity extends NewMsgBaseActivity {
    private MXToolbar toolbar;
    private TabLayout topNavigation;
    private NoScrollViewPager mViewPager;
    private CommentNewsFragment commentNewsFragment;
    private SystemInfoFragment systemFragment;
    private List<Fragment> mFragments = new ArrayList<>();
    private SystemNotifyDialog mNotifyDialog;
    private long starNewsTimes;
    /**
     * Runs the delayed dialog check on the main thread; onPause clears every callback posted to
     * it.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_show);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start of the visible span that onPause measures.
        starNewsTimes = new Date().getTime();

        jumpToTab();
        PreUtils.setBoolean(this, "push_news_red_dot_shown", false);

        showSystemNotifyDialog();
    }

    private void showSystemNotifyDialog() {
        // The dialog check runs 3000 ms later. The activity may be finishing by then, so that is
        // checked before showing; onPause removes a check still waiting, and the next resume
        // posts it again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mNotifyDialog == null) {
                    mNotifyDialog = new SystemNotifyDialog(NewsShowActivity.this);
                }
                // The stored time is written whenever CommUtils approves showing, even if the
                // dialog was already up.
                if (CommUtils.shownSystemNotificationDialog(NewsShowActivity.this)) {
                    if (!mNotifyDialog.isShowing() && !isFinishing()) {
                        mNotifyDialog.show();
                    }
                    PreUtils.setLong(NewsShowActivity.this, "system_notify_dialog", System.currentTimeMillis());
                }
            }
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);

        // The start time is still 0 if onPause comes before any onResume, and then no event is
        // sent. The reported value is in whole seconds: 125400 ms visible gives "125".
        if (starNewsTimes > 1000) {
            ReportAgent.onEvent("MessagePage_Staytime_wxy", getResources().getString(R.string.stay_time), (new Date().getTime() - starNewsTimes) / 1000 + "");
        }
    }

    private void initView() {
        topNavigation = findViewById(R.id.top_navigation);
        // Builds two custom tab views, indexes 0 and 1. Their order must match mFragments, because
        // tab position and page position are used interchangeably.
        for (int i = 0; i < 2; i++) {
            topNavigation.addTab(topNavigation.newTab().setCustomView(NewsGenerator.getTabView(this, i)));
        }

        mViewPager = findViewById(R.id.news_info_vp);
        mViewPager.setScroll(true);
        commentNewsFragment = CommentNewsFragment.newInstance();
        systemFragment = SystemInfoFragment.newInstance();

        mFragments.add(commentNewsFragment);
        mFragments.add(systemFragment);
        mViewPager.setAdapter(new NewsViewpagerAdapter(getSupportFragmentManager(), mFragments));

        changeEvent();
    }

    /**
     * Reloads only the fragment on the current page: position 0 is the comment list and position 1
     * is the system list.
     */
    public void refush() {
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0) {
                if (commentNewsFragment != null) {
                    commentNewsFragment.clickRefush();
                }
            } else if (mViewPager.getCurrentItem() == 1) {
                if (systemFragment != null) {
                    systemFragment.clickRefush();
                }
            }
        }
    }


    private void changeEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The page and tab listeners call each other. The exchange ends because selecting
                // a tab or page that is already current does not raise a new selected event.
                topNavigation.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shows the selection background only on the chosen tab's custom view and moves
                // the pager to that tab's page.
                for (int i = 0; i < topNavigation.getTabCount(); i++) {
                    View customView = topNavigation.getTabAt(i).getCustomView();
                    View icon = customView.findViewById(R.id.news_tab_select_bg);
                    if (i == tab.getPosition()) {
                        icon.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(i);
                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is reported after super, which may already be finishing the activity.
        ReportAgent.onEvent("Phone_ReturnButtonClick_PPC_wxy", "from", "message");
    }

    private void jumpToTab() {
        Intent intent = getIntent();
        // Runs on every resume with the launching intent. The system tab type opens the last tab,
        // any other type opens the first, and a missing type leaves the current page as it is.
        if (intent != null && intent.getStringExtra(PushUtil.KEY_MESSAGE_TYPE) != null) {
            if (mViewPager != null && intent.getStringExtra(PushUtil.KEY_MESSAGE_TYPE).equalsIgnoreCase("treehole.system.tab")) {
                mViewPager.setCurrentItem(topNavigation.getTabCount() - 1);
            } else if (mViewPager != null) {
                mViewPager.setCurrentItem(0);
            }
        }
    }

}
