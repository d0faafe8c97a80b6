/*
 * Runs the home screen: a bottom TabLayout built from DataGenerator and one container in which the
 * We, chat, news and personal fragments are shown or hidden, never replaced. A tab's position is
 * also its index into mFragments. Every selection goes through onTabItemSelected, which restyles
 * all tabs and calls showFragment. Position 2 has no fragment: it opens the publish dialog and
 * jumps back to the current tab. Push intents from onCreate and onNewIntent, and activity results,
 * switch tabs through changeTab, which passes through the same listener, and then refresh
 * fragments.
 */
package com.cytavio.treehole;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.treehole.News.NewsFragment;
import com.cytavio.treehole.adapter.DataGenerator;
import com.cytavio.treehole.mechat.MeChatFragment;
import com.cytavio.treehole.personal.main.PersonalNewFragment;
import com.cytavio.treehole.push.PushUtil;
import com.cytavio.treehole.ui.NewMsgBaseActivity;
import com.cytavio.treehole.wefragment.WeFragment;
import com.cytavio.treehole.wefragment.dialog.SelectPublishDialog;

/**
 * 首页: the five tabs of DataGenerator (0 We, 1 chat, 2 publish, 3 news, 4 personal).
 */
public class HomeActivity extends NewMsgBaseActivity {
    /**
     * Wall-clock millis of the latest onCreate; it is static, so it can be read without the
     * activity, and each new instance overwrites it.
     */
    public static long startTime;

    private TabLayout mTabLayout;
    private int mCurrentTab;
    private WeFragment mWeFragment = WeFragment.newInstance();
    private MeChatFragment mMeChatFragment = MeChatFragment.newInstance();
    private NewsFragment mNewsFragment = NewsFragment.newInstance();
    private PersonalNewFragment mPersonalFragment = PersonalNewFragment.newInstance();
    /**
     * Indexed by tab position; slot 2 is null because the publish tab opens a dialog, so position
     * 2 must never reach showFragment.
     */
    private Fragment[] mFragments = {mWeFragment, mMeChatFragment, null, mNewsFragment, mPersonalFragment};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_home);
        mTabLayout = findViewById(R.id.bottom_navigation);
        for (int i = 0; i < DataGenerator.mTabTitle.length; i++) {
            // Tabs are added before the listener is attached, so the first tab's automatic
            // selection fires no callback; showFragment(0) below shows the We tab directly, and
            // mCurrentTab is already 0.
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(DataGenerator.getTabView(this, i)));
        }
        showFragment(0);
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
                if (tab.getPosition() == 0) {
                    // 再点一次"我们": the icon turns while the feed refreshes, until stopUpdate.
                    ImageView icon = tab.getCustomView().findViewById(R.id.tab_content_image);
                    icon.setImageResource(DataGenerator.mTabResFram[0]);
                    ((AnimationDrawable) icon.getDrawable()).start();
                    mWeFragment.refuseNewInfo("click");
                } else {
                    // Reselecting any other tab reruns the full selection, so tapping chat again
                    // calls refushInfo once more.
                    onTabItemSelected(tab.getPosition());
                }
            }
        });
        refushMessage(getIntent().getStringExtra(PushUtil.KEY_MESSAGE_TYPE));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that later getIntent calls see the newest push extras.
        setIntent(intent);
        refushMessage(intent.getStringExtra(PushUtil.KEY_MESSAGE_TYPE));
    }

    private void onTabItemSelected(int position) {
        if (position == 2) {
            // 发布 opens a dialog and keeps the current tab.
            mTabLayout.getTabAt(mCurrentTab).select();
            // The select above fires onTabSelected for the previous tab and reruns
            // onTabItemSelected for it before the dialog opens, so mCurrentTab and the shown
            // fragment stay as they were.
            new SelectPublishDialog(this).dialogShow();
            return;
        }
        // Set before restyling so that stopUpdate later picks the pressed or normal We icon to
        // match.
        mCurrentTab = position;
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabView = mTabLayout.getTabAt(i).getCustomView();
            ImageView icon = tabView.findViewById(R.id.tab_content_image);
            TextView title = tabView.findViewById(R.id.tab_content_text);
            icon.setImageResource(i == position ? DataGenerator.mTabResPressed[i] : DataGenerator.mTabRes[i]);
            // A title shows only on unselected tabs other than 2; for example, selecting 3 hides
            // titles 2 and 3 and shows 0, 1 and 4.
            title.setVisibility(i == position || i == 2 ? View.GONE : View.VISIBLE);
        }
        showFragment(position);
        if (position == 1) {
            mMeChatFragment.refushInfo();
        }
    }

    private void showFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            // Hides every other fragment that is already added; a fragment never chosen stays
            // unattached until its first visit.
            if (fragment != null && fragment != mFragments[position] && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        if (mFragments[position].isAdded()) {
            transaction.show(mFragments[position]);
        } else {
            transaction.add(R.id.home_container, mFragments[position]);
        }
        // Runs at once and is allowed after onSaveInstanceState, so isAdded is already current for
        // the next call.
        transaction.commitNowAllowingStateLoss();
    }

    public void changeTab(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        // The tab is null for a position outside the tab count. Selecting the tab that is already
        // selected fires onTabReselected instead, which for tab 0 starts the feed refresh.
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Opens the tab that a message action names: the news tab on its comment or system page, the
     * chat tab for chat messages.
     */
    public void refushMessage(String action) {
        final int page;
        // Null and unknown actions fall through to the last branch and change nothing; calling
        // equals on the literal also handles null.
        if ("treehole.comment.tab".equals(action)) {
            page = 0;
        } else if ("treehole.system.tab".equals(action)) {
            page = 1;
        } else if ("treehole.like.tab".equals(action)) {
            page = -1;
        } else {
            // Chat messages only switch to tab 1; no news page is picked.
            if ("treehole.mechat.tab".equals(action)) {
                changeTab(1);
            }
            return;
        }
        // page is 0 for comment, 1 for system and -1 for like; it is handed to NewsFragment.refush
        // after the switch.
        changeTab(3);
        // After the tab's views exist.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mNewsFragment.refush(page);
            }
        });
    }

    public void toChatMatching(boolean isSelected) {
        mMeChatFragment.goToMatching(isSelected);
    }

    /**
     * Ends the refresh animation of the We tab's icon.
     */
    public void stopUpdate() {
        ImageView icon = mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_content_image);
        // The check lets stopUpdate run even when no refresh animation was started.
        if (icon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) icon.getDrawable()).stop();
        }
        // Puts back the still icon for tab 0, the pressed one only if the We tab is still current.
        icon.setImageResource(mCurrentTab == 0 ? DataGenerator.mTabResPressed[0] : DataGenerator.mTabRes[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WriteHeartActivity: 100 after a public post, 101 after a secret one.
        if (resultCode == 100) {
            changeTab(0);
            mWeFragment.sendToWeShow();
            mPersonalFragment.refushPublic();
        } else if (resultCode == 101) {
            mPersonalFragment.refushSecrect();
        }
    }
}
