/*
 * Builds a two-page screen: a top TabLayout with custom tab views over a swipeable pager holding a
 * newest-posts page and a topic page. Tab taps and page swipes drive each other through two
 * listeners, so the selected tab, its highlight and text size, and the visible page stay in step,
 * and each change reports an analytics event through onClickTab. On creation the page stored by
 * RecordUtil is opened. Outside callers use sendToWeShow to jump back to the first page and
 * refuseNewInfo to pass an action to whichever page is showing.
 */
package com.cytavio.treehole.wefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.personal.news.adapter.NewsViewpagerAdapter;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.wefragment.adapter.WeInfoGenerator;
import com.cytavio.treehole.wefragment.hot.WeHotFragment;
import com.cytavio.treehole.wefragment.topic.ui.TopicFragment;
import com.cytavio.treehole.wefragment.ui.WeNewFragment;
import com.cytavio.treehole.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我们页
 */
public class WeFragment extends Fragment {

    /**
     * Set from the host activity in onCreateView, so it is null before the view exists.
     */
    private Context mContext;

    /**
     * The order of this list gives the tab and pager index: 0 is the newest-posts page and 1 is
     * the topic page.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private NoScrollViewPager mViewPager;
    private WeNewFragment heartNewFragment;
    private WeHotFragment wehotFragment;
    private TopicFragment topicFragment;
    private TabLayout topNavigation;
    /**
     * Starts at 0 and is updated only in onTabReselected.
     */
    private int lastSelection;

    private final int REFUSE_LIST = 100;

    public static WeFragment newInstance() {
        return new WeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we, container, false);
        mContext = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The pages are made once: a recreated view gets them back from the child manager.
        if (mFragments.isEmpty()) {
            heartNewFragment = WeNewFragment.newInstance();
            topicFragment = TopicFragment.newInstance();
            mFragments.add(heartNewFragment);
            mFragments.add(topicFragment);
        }

        topNavigation = view.findViewById(R.id.top_navigation);

        for (int i = 0; i < mFragments.size(); i++) {
            // Builds one custom tab view per page, by index, so tab i labels page i.
            topNavigation.addTab(topNavigation.newTab().setCustomView(WeInfoGenerator.getTabView(mContext, i)));
        }

        mViewPager = view.findViewById(R.id.we_fragment_viewpager);
        mViewPager.setScroll(true);
        // A limit above the page count keeps both pages alive instead of rebuilding them on swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new NewsViewpagerAdapter(getChildFragmentManager(), mFragments));

        changeEvent();
        // Runs after the listeners are attached, so a default other than the first page goes
        // through onPageSelected and its tab gets highlighted.
        gotoTabDefault();
    }


    /**
     * 本地记忆首页默认Tab
     */
    private void gotoTabDefault() {
        // The stored value is 1-based: 2, for example, opens index 1, the topic page. Any value
        // outside 1 to 3 leaves the pager on index 0. The value is also copied into the shared
        // BaseDataConfig field.
        BaseDataConfig.HOME_WE_DEFAULT_TAB = RecordUtil.getDefaultTab(mContext);

        switch (BaseDataConfig.HOME_WE_DEFAULT_TAB) {
            case 1:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case 2:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case 3:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(2);
                }
                break;
        }
    }

    private void changeEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for page changes made by a tab tap.
                onClickTab(position);
                // After a tab tap, that tab is already selected, so TabLayout reports a
                // reselection rather than a new selection. After a swipe, it selects the new tab
                // and runs onTabSelected.
                topNavigation.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        topNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Restyles every tab: the chosen one shows its background icon with 24dp text, and
                // the rest hide the icon and use 16dp.
                for (int i = 0; i < topNavigation.getTabCount(); i++) {
                    View view = topNavigation.getTabAt(i).getCustomView();
                    View icon = view.findViewById(R.id.we_info_tab_select_bg);
                    TextView tv = view.findViewById(R.id.we_info_tab_title);


                    if (i == tab.getPosition()) {
                        // When the selection came from a swipe, the pager is already on i, so this
                        // call changes nothing.
                        mViewPager.setCurrentItem(i);
                        icon.setVisibility(View.VISIBLE);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                    } else {
                        icon.setVisibility(View.INVISIBLE);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reports again only when the position matches the last one recorded here, as when
                // the tab already showing is tapped. For example, tapping tab 1 with lastSelection
                // 0 triggers a reselection that only records 1.
                if (lastSelection == tab.getPosition()) {
                    onClickTab(tab.getPosition());
                }
                lastSelection = tab.getPosition();
            }
        });
    }

    private void onClickTab(int tabIndex) {
        // Indices other than 0 and 1 report nothing.
        if (tabIndex == 0) {
            ReportAgent.onEvent("We_Story_Click_PPC_wxy");
        } else if (tabIndex == 1) {
            ReportAgent.onEvent("We_TopicClick_PPC_wxy");
        }
    }

    /**
     * 返回到首页
     */
    public void sendToWeShow() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
        if (heartNewFragment != null) {
            // Asks the first page to refresh with the fixed action "page".
            heartNewFragment.showInfoMe("page");
        }
    }

    /**
     * 刷新当前Tab的列表
     */
    public void refuseNewInfo(String action) {
        // Does nothing before the view exists; otherwise only the page currently shown receives
        // the action.
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0) {
                if (heartNewFragment != null) {
                    heartNewFragment.showInfoMe(action);
                }
            } else if (mViewPager.getCurrentItem() == 1) {
                if (topicFragment != null) {
                    topicFragment.showInfoMe(action);
                }
            }
        }
    }
}
