/*
 * Hosts a two-page news screen: a tab bar above a pager whose pages are a comment-news list and a
 * system-info list. onCreateView inflates the layout, and initView builds two custom tabs, fills
 * the pager and wires two listeners so that tab i always pairs with page i. The two pages are kept
 * in fields so refush can switch to a page and tell both to reload.
 */
package com.cytavio.treehole.News;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytavio.treehole.R;
import com.cytavio.treehole.personal.news.CommentNewsFragment;
import com.cytavio.treehole.personal.news.SystemInfoFragment;
import com.cytavio.treehole.personal.news.adapter.NewsGenerator;
import com.cytavio.treehole.personal.news.adapter.NewsViewpagerAdapter;
import com.cytavio.treehole.widget.MXToolbar;
import com.cytavio.treehole.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {
    /**
     * Set in onCreateView before initView, which needs it to inflate the tab views.
     */
    private Activity mContext;
    private MXToolbar toolbar;
    private TabLayout topNavigation;
    private NoScrollViewPager mViewPager;
    /**
     * Order matters: index 0 is the comment page and index 1 the system page, matching tabs 0 and
     * 1.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private SystemInfoFragment systemFragment;
    private CommentNewsFragment commentNewsFragment;

    public NewsFragment() {
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_news_show, container, false);
        mContext = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        topNavigation = view.findViewById(R.id.top_navigation);
        // Two tabs, one per page in mFragments; NewsGenerator supplies the custom view for each
        // index.
        for (int i = 0; i < 2; i++) {
            topNavigation.addTab(topNavigation.newTab().setCustomView(NewsGenerator.getTabView(mContext, i)));
        }
        mViewPager = view.findViewById(R.id.news_info_vp);
        mViewPager.setScroll(true);

        // The pages are made once: a recreated view gets them back from the child manager.
        if (mFragments.isEmpty()) {
            commentNewsFragment = CommentNewsFragment.newInstance();
            systemFragment = SystemInfoFragment.newInstance();
            mFragments.add(commentNewsFragment);
            mFragments.add(systemFragment);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new NewsViewpagerAdapter(getChildFragmentManager(), mFragments));

        changeEvent();

    }

    private void changeEvent() {
        //滑动左右切换

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab fires onTabSelected, which updates the highlight and asks the
                // pager for the page it already shows.
                topNavigation.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //点击左右切换
        topNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tapped tab shows its news_tab_select_bg view and moves the pager to its
                // index, while every other tab hides its own. INVISIBLE rather than GONE keeps
                // each tab's size steady.
                for (int i = 0; i < topNavigation.getTabCount(); i++) {
                    View icon = topNavigation.getTabAt(i).getCustomView().findViewById(R.id.news_tab_select_bg);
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

    /**
     * Page -1 keeps the current page, and any other value switches to that page first; both pages
     * are then told to reload. For example, refush(1) shows the system page and then reloads both
     * lists. Before the view is built, mViewPager is null and nothing happens.
     */
    public void refush(int page) {
        if (mViewPager != null) {
            if (page != -1) {
                mViewPager.setCurrentItem(page);
            }
            if (commentNewsFragment != null) {
                commentNewsFragment.clickRefush();
            }
            if (systemFragment != null) {
                systemFragment.clickRefush();
            }
        }

    }

}
