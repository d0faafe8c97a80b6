/*
 * Shows a paged, pull-to-refresh feed of posts, with a row of recommended tags above it and native
 * ads mixed into the list. onCreateView builds the views and calls onRefresh, which resets to page
 * 1 and, after a delay, calls getWeInfoList. Each response has its pinned "hot" items placed at
 * fixed positions and ads inserted every few rows, then either replaces or extends weInfoList
 * before the whole list goes to the adapter. Later pages come from onLoadMore (the swipe footer or
 * reaching the bottom) or from onBeforeLoadMore (preloading while scrolling), both limited by page
 * and totalPages. Ads are fetched separately into mDataADs by loadNativeAd and are only used by
 * list responses that arrive afterwards.
 */
package com.cytavio.treehole.wefragment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.jalmelio.orex.open.AbstractGoldListenerlv2;
import com.jalmelio.orex.open.GoldFactory;
import com.jalmelio.orex.open.GoldNativelv2;
import com.jalmelio.orex.open.XError;
import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.Bean.RecommendTagsBean;
import com.cytavio.treehole.Bean.WeInfoBean;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.adapter.WeNewRecyclerAdapter;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 树洞列表
 *
 * */
public class WeNewFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private WeNewRecyclerAdapter recyclerAdapter;
    private Context mContext;
    private LinearLayout defalutLayout;
    private TextView defalutLayoutMessage;
    private ImageView defalutLayoutImg;
    /**
     * Frame animation shown on the overlay while loading; it is stopped by setDefault and by both
     * list callbacks.
     */
    private AnimationDrawable loadingAnim;
    /**
     * Set by setDefault when there is no connection; the next onRefresh clears it and fetches the
     * tags again, since that request may have failed too.
     */
    private boolean isNoNet;

    /**
     * Query values sent unchanged with every list request, except page, which is 1-based and
     * changed by onRefresh, onLoadMore and onBeforeLoadMore; limit also sizes the preload window
     * in the scroll listener.
     */
    private String source="app";
    private int page=1;
    private int limit=30;
    private String sort = "ctime";
    private String order = "desc";
    private String from = "app";
    private String mood = "";

    /**
     * Reported with the refresh event; showInfoMe sets it and onRefresh puts it back to "page"
     * right after reporting.
     */
    private String way="page";
    private String refushfrom="new";

    private LinearLayout tagsLinear;


    /**
     * Message code for the handler; msg.obj must hold an Integer index into weInfoList.
     */
    private final int REFUSE_LIST = 100;


    private static final int DEFULTPOSITION=20;
    /**
     * Target indexes for the first six hot items of a response, so the sixth goes to 29; any
     * further hot item uses DEFULTPOSITION, 20.
     */
    private Integer[] hotPosition={0,6,12,18,24,DEFULTPOSITION+9};
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               
                case REFUSE_LIST:
                    // The (int) cast makes this the remove-by-index overload rather than
                    // remove(Object); weInfoList must be non-null and the index in range.
                    weInfoList.remove((int)msg.obj);
                    recyclerAdapter.replaceAll(weInfoList);
                    break;
                default:
                    break;
            }
        }
    };

    public static WeNewFragment newInstance() {
        return new WeNewFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_comment_new, container, false);
        // The host activity; later casts to HomeActivity require the fragment to live inside one.
        mContext = getActivity();
        initView(view);
        // Starts the first load as soon as the views exist; the request itself is sent later from
        // a delayed runnable.
        onRefresh();
        return view;
    }

    private void initView(View view){
        tagsLinear=view.findViewById(R.id.tags_linear_layout);
        // Tags are cached in the BaseDataConfig singleton, so they are fetched only while that
        // cache is null; an empty cached list counts as present and is not fetched again.
        if(BaseDataConfig.getInstance().getNewRecommendTags()==null){
            getRecommendTags();
        }else {
            addTags();
        }
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        setRecyclerview(view);
        initDefault(view);


    //native ad
        mFactory = new GoldFactory(getActivity());
        // On the first launch the ad load waits 1400 ms and the flag is cleared inside the
        // runnable; otherwise ads are requested at once. Either way they may be ready before the
        // list request, which waits 3200 or 1500 ms, so the first page can already contain ads.
        Boolean isfirst= PreUtils.getBoolean(HomeActivity.getActivity(),"isfirstloadfeedad",true);
        if(isfirst){
            handler.postDelayed(new Runnable() {//定时任务
                @Override
                public void run() {
                    PreUtils.setBoolean(HomeActivity.getActivity(),"isfirstloadfeedad",false);
                    loadNativeAd(getActivity(), "YOUR_AD_PLACE_ID");
                }
            },1400);
        }else {
            loadNativeAd(getActivity(), "YOUR_AD_PLACE_ID");
        }

    }

    //获取标签
    private void getRecommendTags(){
        // Requests the "new" tag set with the account token and device info; onFailure does
        // nothing, so the tag row stays as it was until a refresh after setDefault asks again.
        Call<RecommendTagsBean> call = NetRequest.getHttpRequst().getRecommendTags("v1/hole/type","new", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new Callback<RecommendTagsBean>() {
            @Override
            public void onResponse(Call<RecommendTagsBean> call, Response<RecommendTagsBean> response) {
                // Only a response with non-null data is cached and then drawn.
                if(response.body()!=null){
                    if(response.body().getData()!=null) {
                        BaseDataConfig.getInstance().setNewRecommendTags(response.body().getData());
                        addTags();
                    }
                }
            }

            @Override
            public void onFailure(Call<RecommendTagsBean> call, Throwable t) {

            }
        });
    }


    /**
     * Rebuilds the tag row from the cache: it clears the row, adds a title view and then one view
     * per tag. If the cache is null or empty it returns early and the existing views stay.
     */
    public void addTags(){
        if(BaseDataConfig.getInstance().getNewRecommendTags()!=null){
            if(BaseDataConfig.getInstance().getNewRecommendTags().size()>0) {
                tagsLinear.removeAllViews();
                View view_title = LayoutInflater.from(mContext).inflate(R.layout.tag_item_title, tagsLinear, false);
                tagsLinear.addView(view_title);

                for (int i = 0; i < BaseDataConfig.getInstance().getNewRecommendTags().size(); i++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item_amend, tagsLinear, false);
                    TextView tagTxt = view.findViewById(R.id.tag_item_txt);
                    final MoodInfo itemTag = BaseDataConfig.getInstance().getNewRecommendTags().get(i);
                    tagTxt.setText("#" + itemTag.getTxt());
                    tagsLinear.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the click with the tag's report value, then opens
                            // TagInfoActivity with isNew set and the MoodInfo as the "Tag" extra.
                            ReportAgent.onEvent("RecomLabel_Click_PPC_wxy", "from", "new","label",itemTag.getReport());

                            Intent intent = new Intent(mContext, TagInfoActivity.class);
                            intent.putExtra("isNew", true);
                            intent.putExtra("Tag", itemTag);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        }
    }


    /**
     * The overlay covers the loading, empty and no-network states; it is visible from the start
     * and hidden only once a non-empty list arrives.
     */
    private void initDefault(View view){
        defalutLayout=view.findViewById(R.id.defalut_layout);
        defalutLayoutMessage=view.findViewById(R.id.default_layout_message);
        defalutLayoutImg=view.findViewById(R.id.default_layout_img);
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.start_to_loading);

        defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
        // The cast depends on the drawable resource being an animation list; the null check covers
        // a missing drawable.
        loadingAnim = (AnimationDrawable) defalutLayoutImg.getDrawable();
        if(loadingAnim!=null) {
            loadingAnim.start();
        }

        // Tapping the overlay restarts the loading animation and refreshes, which is the way to
        // retry after setDefault.
        defalutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defalutLayoutMessage.setText(R.string.start_to_loading);
                defalutLayoutImg.setImageResource(R.drawable.default_img_loading_animation);
                loadingAnim = (AnimationDrawable) defalutLayoutImg.getDrawable();
                if(loadingAnim!=null) {
                    loadingAnim.start();
                }
                onRefresh();
            }
        });
    }

    private void setRecyclerview(View view){
        recyclerView = view.findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new WeNewRecyclerAdapter(mContext);
        recyclerView.setAdapter(recyclerAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with no room left below, this switches on the swipe
                // layout's load-more footer, which leads to onLoadMore; CommUtils.isNotFastLoad
                // gates how often this happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止后判断是否已滑动到底部
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        // 已到达底部
                        if(CommUtils.isNotFastLoad()){
                            swipeToLoadLayout.setLoadingMore(true);
                        }
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if( manager instanceof LinearLayoutManager){
                    int lastVisiblePos = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    if(weInfoList!=null) {
                        // 接近当前页末尾时预加载下一页
                        if (lastVisiblePos > (limit * page - 15) && lastVisiblePos < limit * page) {
                            if (CommUtils.isNotFastLoad()) {
                                // This preload shows no footer and does not reload ads, unlike
                                // onLoadMore.
                                onBeforeLoadMore();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * No-network state: empties the adapter, shows the overlay with the no-network image and text,
     * and stops the animation, the host's update and both swipe indicators; isNoNet makes the next
     * refresh fetch the tags again.
     */
    public void setDefault(){
        isNoNet=true;
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutImg.setImageResource(R.drawable.personal_no_info);
        BaseDataConfig.SECRECT_TO_WRITE_CHANGED_RESQUEST_CODE=true;
        recyclerAdapter.replaceAll(null);
        recyclerView.removeAllViews();
        defalutLayout.setVisibility(View.VISIBLE);
        defalutLayoutMessage.setText(R.string.l_check_download_no_network);
        ((HomeActivity) mContext).stopUpdate();
        if(loadingAnim!=null) {
            loadingAnim.stop();
        }
        if(swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }


    }



    /**
     * Called from outside to go back to the top; it records how the refresh was started for the
     * report and switches the swipe layout to refreshing, and sends no request itself.
     */
    public void showInfoMe(String way){
        this.way=way;

        if(recyclerView!=null) {
            recyclerView.scrollToPosition(0);
        }
        if(swipeToLoadLayout!=null) {
            swipeToLoadLayout.setRefreshing(true);
        }

    }

    /**
     * Page count from the last response's meta; it stays 0 until one arrives, so an early
     * onLoadMore reaches the final else branch and only hides the footer.
     */
    private int totalPages;
    @Override
    public void onLoadMore() {
        // One page in total, or already on the last page: tell the user there is nothing more and
        // hide the footer.
        if(totalPages==1){
            T_StaticMethod.toast(getActivity(), R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        }else if(page==totalPages){
            T_StaticMethod.toast(getActivity(), R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        }else if(page<totalPages){
            page++;
            // A new ad batch is asked for on each further page; it arrives asynchronously, so this
            // page's response may still get the previous batch.
            if (mFactory != null) {
                loadNativeAd(getActivity(), "YOUR_AD_PLACE_ID");
            }
            Log.i("double","getWeInfoList======onLoadMore======");
            getWeInfoList(page,limit);
            ReportAgent.onEvent("We_LoadMore_PPC_wxy","from","new");
        }else {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * Same page checks as onLoadMore, but no toast, no footer handling and no ad reload.
     */
    public void onBeforeLoadMore() {

        if(totalPages==1){

        }else if(page==totalPages){

        }else if(page<totalPages){
            Log.i("double","getWeInfoList======onBeforeLoadMore======");
            page++;
            getWeInfoList(page,limit);
            ReportAgent.onEvent("We_LoadMore_PPC_wxy","from","new");
        }
    }

    @Override
    public void onRefresh() {
        // Reports before way is reset, so the event carries the value set by showInfoMe.
        ReportAgent.onEvent("We_Contents_Refresh_PPC_wxy","way",way,"from",refushfrom);
        if(isNoNet){
            isNoNet=false;
            getRecommendTags();
        }
        way="page";
        page=1;
        // A null list marks the next response as the first page, so it replaces the feed instead
        // of being appended.
        weInfoList=null;
        Log.i("double","getWeInfoList======onRefresh======");

        // On the very first launch the request waits 3200 ms, otherwise 1500 ms; the flag is
        // cleared only when the runnable runs.
        Boolean isfirst= PreUtils.getBoolean(HomeActivity.getActivity(),"isfirstload",true);
        if(isfirst){
            handler.postDelayed(new Runnable() {//定时任务
                @Override
                public void run() {
                    PreUtils.setBoolean(HomeActivity.getActivity(),"isfirstload",false);
                    // The runnable reads the page and limit fields when it runs, not when it was
                    // posted.
                    getWeInfoList(page,limit);
                }
            },3200);
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWeInfoList(page,limit);
                }
            },1500);
        }

    }


    private List<DetailInfoItem> weInfoList;
    /**
     * The parameters hide the fields of the same names; the callback itself does not read page.
     */
    private void getWeInfoList(final int page, int limit){
        // A status of "0" switches to the no-network state and sends no request.
        if(CommUtils.getConnStatus(mContext).equals("0")){
            setDefault();
        }else {
            Call<WeInfoBean> call = NetRequest.getHttpRequst().getWeInfoList("v1/hole/list", source, page, limit, sort, mood, order,from, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
            call.enqueue(new Callback<WeInfoBean>() {
                @Override
                public void onResponse(Call<WeInfoBean> call, Response<WeInfoBean> response) {

                    if(loadingAnim!=null) {
                        loadingAnim.stop();
                    }
                    // A missing body or data merges nothing; the code below still stops the
                    // indicators.
                    if (response.body() != null && response.body().getData() != null) {
                        if(response.body().getData().getMeta()!=null) {
                            // totalPages changes only when meta is present; otherwise the previous
                            // value stays.
                            totalPages=response.body().getData().getMeta().getPages();
                        }

                        List<DetailInfoItem> pageInfoList = null;
                        if(response.body().getData().getList()!=null) {
                            pageInfoList=response.body().getData().getList();
                        }

                        List<WeInfoBean.TopInfo> hotList = null;
                        if(response.body().getData().getHot()!=null) {
                            hotList=response.body().getData().getHot().getList();
                        }

                        // 把置顶内容插入到固定位置
                        if(hotList!=null&&hotList.size()>0){
                            if(pageInfoList==null){
                                pageInfoList=new ArrayList<DetailInfoItem>();
                            }

                            for (int i = 0; i < hotList.size(); i++) {
                                int position=DEFULTPOSITION;
                                if(i<hotPosition.length) {
                                    position=hotPosition[i];
                                }
                                hotList.get(i).getTopic().setTop(true);
                                if(pageInfoList.size()>position){
                                    pageInfoList.add(position,hotList.get(i).getTopic());
                                }else {
                                    pageInfoList.add(hotList.get(i).getTopic());
                                }
                            }
                        }

                        // First page: the response list itself becomes weInfoList and gets ads.
                        // Later pages get their ads first and are then appended, so each page has
                        // its own ad slots.
                        if(weInfoList==null){
                            weInfoList=pageInfoList;
                            weInfoList = getAdSetGuangGaoToList(weInfoList);
                        }else {
                            pageInfoList = getAdSetGuangGaoToList(pageInfoList);
                            if(pageInfoList!=null) {
                                weInfoList.addAll(pageInfoList);
                            }
                        }
                        // The overlay is hidden only for a non-empty list; an empty result leaves
                        // it showing the loading text with the animation stopped.
                        if(weInfoList!=null&&weInfoList.size()>0) {
                            recyclerAdapter.replaceAll(weInfoList);
                            defalutLayout.setVisibility(View.GONE);
                        }
                    }
                    ((HomeActivity) mContext).stopUpdate();
                    if(swipeToLoadLayout.isRefreshing()){
                        swipeToLoadLayout.setRefreshing(false);
                    }
                    if(swipeToLoadLayout.isLoadingMore()){
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                }

                @Override
                public void onFailure(Call<WeInfoBean> call, Throwable t) {
                    ((HomeActivity) mContext).stopUpdate();
                    if(loadingAnim!=null) {
                        loadingAnim.stop();
                    }
                    if(swipeToLoadLayout.isRefreshing()){
                        swipeToLoadLayout.setRefreshing(false);
                    }
                    if(swipeToLoadLayout.isLoadingMore()){
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                }

            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops both indicators when the fragment leaves the screen, so none is left spinning on
        // return.
        if(swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter made with this view stops observing the detail screen's model.
        WeDetailModel.getInstance().deleteObserver(recyclerAdapter);
    }


    /**
     * Created in initView; onLoadMore checks it for null before asking for more ads.
     */
    GoldFactory mFactory;
    private boolean isHavaloadAd=false;
    /**
     * Latest ad batch, replaced as a whole on each successful load and reused by every page
     * response until the next batch arrives.
     */
    List<GoldNativelv2> mDataADs=new ArrayList<GoldNativelv2>();

    /**
     * 加载信息流广告
     */
    private void loadNativeAd(Activity activity, String placeid) {
        mFactory.load(placeid, new AbstractGoldListenerlv2() {

            @Override
            public void goldLoaded(List<GoldNativelv2> list) {
                if (list != null && list.size() > 0) {
                    Log.e("double", "gold loaded====> goldLoaded======success====");
                    if (list != null && list.size() > 0) {
                        isHavaloadAd = true;
                        if(mDataADs!=null){
                            // The previous batch is cleared, and then the field points to the list
                            // passed in by the listener.
                            mDataADs.clear();
                        }
                        mDataADs=list;
                        Log.e("double","gold loaded====> goldLoaded======mDataADs===="+mDataADs.size());
                    }
                }
            }

            @Override
            public void onAdExposed(GoldNativelv2 goldNativelv2) {

            }

            @Override
            public void onAdClicked(GoldNativelv2 goldNativelv2) {

            }

            @Override
            public void loadFail(XError loadError) {
                // A failed load is only logged; the previous batch stays in use.
                Log.i("double","loadNativeAd=======onFailed===onDismiss=="+loadError.getErrorMessage());
            }
        });
    }

    // 每隔5条插入一条广告
    private List<DetailInfoItem> getAdSetGuangGaoToList(List<DetailInfoItem>  mainListBean) {
        if(mDataADs!=null&&mDataADs.size()>0) {
            List<DetailInfoItem> adInfoItems = new ArrayList<DetailInfoItem>();
            for (GoldNativelv2 nativeAd : mDataADs) {
                DetailInfoItem adInfoItem = new DetailInfoItem();
                adInfoItem.adItem = nativeAd;
                adInfoItem.setType("moxiuad");
                adInfoItems.add(adInfoItem);
            }

            if (mainListBean != null && mainListBean.size() > 0) {
                for (int i = 1; i < (adInfoItems.size() + 1); i++) {
                    // Stops at the first slot that is not below the current size: for 12 posts and
                    // 3 ads, slots 5 and 10 are filled (size 14), then 15 fails and the loop ends.
                    if ((i * 5) < mainListBean.size()) {
                        mainListBean.add((i * 5), adInfoItems.get(i - 1));
                    } else {
                        break;
                    }
                }
            }
        }
        Log.i("double","aa=========onInitSuccess======listvideo==========tt==="+(mainListBean==null?0:mainListBean.size()));
        return mainListBean;
    }


}
