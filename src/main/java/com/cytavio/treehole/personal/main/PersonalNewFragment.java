/*
 * Builds the personal page: a header above a two-page view pager (public posts and secret posts)
 * that is kept in step with a two-tab TabLayout. Choosing a tab moves the pager, and the header
 * texts are redrawn from the chosen page's counts. Both child pages get this fragment's handler,
 * so PUBLIC_CHANGE_TITLE and SECRECT_CHANGE_TITLE messages can redraw the header later. A
 * preference flag drives the push red dot, and StickNavLayout calls imageScale so the avatar
 * stretches as the header is pulled.
 */
package com.cytavio.treehole.personal.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.TreeHoleApplication;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.personal.main.adapter.HeartGenerator;
import com.cytavio.treehole.personal.main.publicInfo.PublicFragment;
import com.cytavio.treehole.personal.main.secrectInfo.SecrectFragment;
import com.cytavio.treehole.personal.main.view.StickNavLayout;
import com.cytavio.treehole.personal.news.adapter.NewsViewpagerAdapter;
import com.cytavio.treehole.personal.setting.SettingActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.widget.NoScrollViewPager;
import com.cytavio.treehole.widget.rx.PreventMultiClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息主界面
 */
public class PersonalNewFragment extends Fragment implements StickNavLayout.MyStickyListener ,View.OnClickListener{
    /**
     * Message codes for the handler below; each redraws the header only while its own page is the
     * current one.
     */
    public static final int PUBLIC_CHANGE_TITLE = 100;
    public static final int SECRECT_CHANGE_TITLE = 101;
    private ImageView iv_avatar, img1, img2, img3,mPushRedDot;
    private StickNavLayout mStickNavLayout;
    private NoScrollViewPager mViewPager;
    private PublicFragment publicFragment;
    private SecrectFragment secrectFragment;
    /**
     * Kept across view recreation, so the two child pages are built only once per fragment
     * instance.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private TabLayout personalTab;
    /**
     * Position of the previous reselect, compared in onTabReselected; starts at 0 and is never set
     * by a normal selection.
     */
    private int lastSelection;
    private Context mContext;
    private TextView txt1, txt2, txt3;
    private LinearLayout reLayout3;
    private View hideView;
    private RelativeLayout scrollView;

    public static PersonalNewFragment newInstance() {
        return new PersonalNewFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the flag again each time the page returns, so a dot saved by showPushDot while the
        // page was hidden shows up now.
        if (PreUtils.getBoolean(mContext, "push_news_red_dot_shown", false)){
            mPushRedDot.setVisibility(View.VISIBLE);
        }else{
            mPushRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_new, container, false);
        // mContext is set only here, so any method using it must run after the view is created.
        mContext = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        PreventMultiClickUtils.preventRepeatedClick(view.findViewById(R.id.personnal_push_info),this);
        PreventMultiClickUtils.preventRepeatedClick(view.findViewById(R.id.personnal_setting),this);
        txt1 = view.findViewById(R.id.sweet_notice_one_txt1);
        img1 = view.findViewById(R.id.sweet_notice_one_img1);
        img1.setVisibility(View.GONE);
        txt2 = view.findViewById(R.id.sweet_notice_two_txt2);
        img2 = view.findViewById(R.id.sweet_notice_two_img2);
        hideView = view.findViewById(R.id.hide_view);
        reLayout3 = view.findViewById(R.id.sweet_notice_three);
        txt3 = view.findViewById(R.id.sweet_notice_three_txt3);
        img3 = view.findViewById(R.id.sweet_notice_three_img3);
        iv_avatar = view.findViewById(R.id.id_stickynavlayout_avatar);
        mStickNavLayout = view.findViewById(R.id.id_stickynavlayout);
        personalTab = view.findViewById(R.id.personal_tab);
        mPushRedDot = view.findViewById(R.id.personal_push_red_dot);
        // Two tabs, index 0 public and 1 secret, matching the two pages; each custom view must
        // contain personal_tab_select_bg, which onTabSelected looks up.
        for (int i = 0; i < 2; i++) {
            personalTab.addTab(personalTab.newTab().setCustomView(HeartGenerator.getTabView(mContext, i)));
        }
        mViewPager = view.findViewById(R.id.id_stickynavlayout_viewpager);
        mViewPager.setScroll(true);

        // The pages are made once: a recreated view gets them back from the child manager.
        if (mFragments.isEmpty()) {
            publicFragment = PublicFragment.newInstance();
            publicFragment.setMainHandler(handler);
            secrectFragment = SecrectFragment.newInstance();
            secrectFragment.setMainHandler(handler);
            mFragments.add(publicFragment);
            mFragments.add(secrectFragment);
        }
        // Child fragment manager, so the pages belong to this fragment and are restored with it.
        mViewPager.setAdapter(new NewsViewpagerAdapter(getChildFragmentManager(), mFragments));

        mStickNavLayout.setScrollListener(this);
        scrollView = view.findViewById(R.id.scroll_view);
        // Pager height is the display height minus 63dp and 40dp; if these convert to 189 and 120
        // pixels on a 1920-pixel display, the pager is 1611 pixels tall.
        int height = CommUtils.getDisplayHeight() - CommUtils.dp2px(mContext, 63) - CommUtils.dp2px(mContext, 40);
        // This cast requires the pager's parent to be a LinearLayout; another parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        layoutParams.height = height;
        mViewPager.setLayoutParams(layoutParams);
        changeEvent();
    }

    /**
     * Can be called before the view exists; the saved flag lets onResume show the dot then.
     */
    public void showPushDot(){
        // The view may not exist yet. The flag is still saved, through the application as mContext
        // is set only with the view, so onResume shows the dot later.
        if (mPushRedDot!=null){
            mPushRedDot.setVisibility(View.VISIBLE);
        }
        PreUtils.setBoolean(TreeHoleApplication.getInstance(), "push_news_red_dot_shown",true);
    }

    private void changeEvent() {
        /**
         * 监听ViewPager页面变化，同步选中对应的tab
         */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reports the page, then selects the matching tab; onTabSelected then sets the
                // pager to the item it already shows and redraws the header, so a swipe and a tap
                // share one path.
                onClickTab(position);
                personalTab.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 切换tab时，改变Viewpager的内容
        personalTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Walks every tab so only the chosen one shows its selected background, and only
                // that one moves the pager and redraws the header.
                for (int i = 0; i < personalTab.getTabCount(); i++) {
                    View icon = personalTab.getTabAt(i).getCustomView().findViewById(R.id.personal_tab_select_bg);
                    if (i == tab.getPosition()) {
                        icon.setVisibility(View.VISIBLE);
                        SelctedPosition = i;
                        mViewPager.setCurrentItem(i);
                        if (i == 0) {
                            showPublicInfo();
                        } else if (i == 1) {
                            showSecrectInfo();
                        }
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
                // Reports only when the same tab is reselected twice in a row, e.g. reselecting
                // tab 1 once after start only sets lastSelection to 1, and the next reselect of
                // tab 1 reports.
                if (lastSelection == tab.getPosition()) {
                    onClickTab(tab.getPosition());
                }
                lastSelection = tab.getPosition();
            }
        });
    }

    private int SelctedPosition = 0;

    /**
     * Also refreshes the red dot from the saved flag; returns 0 before the view exists.
     */
    public int getSelctedPosition() {
        if (mViewPager != null) {
            if (PreUtils.getBoolean(mContext, "push_news_red_dot_shown", false)){
                mPushRedDot.setVisibility(View.VISIBLE);
            }else{
                mPushRedDot.setVisibility(View.GONE);
            }
            return mViewPager.getCurrentItem();
        }
        return 0;
    }


    /**
     * Indices other than 0 and 1 report nothing.
     */
    private void onClickTab(int index) {
        if (index == 0) {
            ReportAgent.onEvent("My_OpenTopicClick_PPC_wxy");
        } else if (index == 1) {
            ReportAgent.onEvent("My_ScrTopicClick_PPC_wxy");
        }
    }


    /**
     * Starts from the empty-list texts with the third row hidden, then switches to the count texts
     * when the secret list has items; secrectFragment must already exist.
     */
    public void showSecrectInfo() {
        txt1.setText("嘘，别怕~");
        txt2.setText("这个世界只关于你");
        reLayout3.setVisibility(View.GONE);
        hideView.setVisibility(View.VISIBLE);
        if (secrectFragment.getListCount() > 0) {
            txt1.setText("甲乙丙丁");
            txt2.setText("这里是你的小天地");
            reLayout3.setVisibility(View.VISIBLE);
            hideView.setVisibility(View.GONE);
            txt3.setText(getString(R.string.personal_secrect_list_count, secrectFragment.getListCount()));
            img3.setVisibility(View.GONE);
        }
    }

    public void showPublicInfo() {
        txt1.setText("Hi，朋友");
        // Birthday must be year-month-day split by "-", e.g. "1995-08-21" gives month 8 and day
        // 21; a shorter or non-numeric value throws.
        if (UserModel.getInstance().mUser != null && UserModel.getInstance().mUser.getBirthday() != null && !UserModel.getInstance().mUser.getBirthday().equals("")) {
            String[] birth = UserModel.getInstance().mUser.getBirthday().split("-");
            txt1.setText("Hi，" + UserModel.getInstance().getAstroTxt(Integer.parseInt(birth[1]), Integer.parseInt(birth[2])));
        }
        reLayout3.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        // Three cases: no posts shows the default text and hides the third row; posts without
        // likes shows the post count and hides the third row; posts with likes fills both rows.
        if (publicFragment != null) {
            if (publicFragment.getListCount() > 0) {
                txt2.setText(mContext.getString(R.string.personal_public_publicCount, publicFragment.getListCount()));
                if (publicFragment.getLikeCount() > 0) {
                    txt3.setText(mContext.getString(R.string.personal_public_likeCount, publicFragment.getLikeCount()));
                } else {
                    reLayout3.setVisibility(View.GONE);
                    hideView.setVisibility(View.VISIBLE);
                }
            } else {
                txt2.setText(R.string.personal_public_publicCount_default);
                reLayout3.setVisibility(View.GONE);
                hideView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scales the avatar width by the header bottom over 250dp, never below 1; if 250dp is 750
     * pixels, bottom 900 and width 1080 give scale 1.2, width 1296, left 108, so the image spans
     * -108 to 1188 and stays centred.
     */
    @Override
    public void imageScale(float bottom) {
        //设置图片放大倍数,最小为1倍
        float h = CommUtils.dp2px(mContext, 250);
        float mScale = bottom / h;
        if (mScale < 1) mScale = 1;
        //获得图片放大后的宽度
        float w = getMobileWidth() * mScale;
        //让图片居中
        float left = (w - getMobileWidth()) / 2;
        // The image bottom sits 15dp below the header bottom.
        iv_avatar.layout((int) (0 - left), 0, (int) (getMobileWidth() + left), (int) bottom + CommUtils.dp2px(mContext, 15));
    }

    /**
     * Created with the default constructor, so messages run on the looper of the thread that made
     * this fragment; a message for a page that is not current is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PUBLIC_CHANGE_TITLE:
                    if (mViewPager.getCurrentItem() == 0) {
                        showPublicInfo();
                    }
                    break;
                case SECRECT_CHANGE_TITLE:
                    if (mViewPager.getCurrentItem() == 1) {
                        showSecrectInfo();
                    }
                    break;
            }
        }
    };

    /**
     * Selecting tab 1 moves the pager through onTabSelected; the secret list is then refreshed.
     */
    public void goToSecrect(){
        if (personalTab!=null) {
            personalTab.getTabAt(1).select();
        }
        if (secrectFragment!=null){
           secrectFragment.refush();
        }
    }

    /**
     * Posts rather than calling showPublicInfo directly, so the redraw runs later on the handler's
     * thread and only if page 0 is current.
     */
    public void changePublicTitle() {
        if (handler != null) {
            handler.sendEmptyMessage(PUBLIC_CHANGE_TITLE);
        }
    }

    public void refushSecrect(){
        if (secrectFragment!=null){
            secrectFragment.refush();
        }
    }
    public void refushPublic(){
        if (publicFragment!=null){
            publicFragment.refush();
        }
    }

    /**
     * Queried on every call; needs an attached activity, otherwise getActivity returns null.
     */
    private float getMobileWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        // Settings opens with request code 103; the push entry opens HomeActivity. Both clicks are
        // reported first.
        switch (v.getId()){
            case R.id.personnal_setting:
                ReportAgent.onEvent("My_SetEnterClick_PPC_wxy");
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivityForResult(intent, 103);
                break;
            case R.id.personnal_push_info:
                ReportAgent.onEvent("My_MessEnterClick_PPC_wxy");
                startActivity(new Intent(mContext,HomeActivity.class));
                break;
        }
    }
}
