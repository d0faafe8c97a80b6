/*
 * Shows a feed of posts sorted by like count, descending, loaded page by page from the
 * "v1/hole/list" endpoint into a RecyclerView inside a SwipeToLoadLayout. Pulling down calls
 * onRefresh, which resets to page 1 and clears the list. Scrolling to the bottom or pulling up
 * calls onLoadMore, which moves to the next page. The shared request callback keeps the
 * accumulated list in weInfoList, pushes all of it to the adapter and stops both spinners.
 * totalPages, read from each response's meta, decides whether another page may be requested.
 */
package com.cytavio.treehole.wefragment.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.WeInfoBean;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.adapter.WeHotRecyclerAdapter;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeHotFragment extends Fragment implements OnRefreshListener,
        OnLoadMoreListener {

    private Context mContext;
    private SwipeToLoadLayout swipeToLoadLayout;
    private WeHotRecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private TextView weInfoTitle;
    // 数据
    private List<DetailInfoItem> weInfoList;
    private LinearLayout tagsLinearLayout;
    private ScrollView swipeTarget;
    // 参数
    private String source = "app";// 数据来源
    private int page = 1;// 获取第几页数据值
    private int limit = 50;// 每页显示记录数
    private String sort = "count.like";// 排序字段
    private String order = "desc";// 排序方向
    private String from = "app";// 返回数据来源
    private String mood = "";
    /**
     * Stays 0 until a response carries meta, so a load-more before that finds neither 1 nor page
     * equal to it nor page below it and only stops the spinner.
     */
    private int totalPages;

    public static WeHotFragment newInstance() {
        return new WeHotFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_new, container, false);
        mContext = getActivity();
        initView(view);
        // Starts the first fetch as soon as the view exists, so the list fills without a pull.
        onRefresh();
        return view;
    }

    private void initView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = view.findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new WeHotRecyclerAdapter(mContext);
        recyclerView.setAdapter(recyclerAdapter);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 上拉到底部加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A direction of 1 asks whether the list can still scroll downward, so false
                    // means the last row is in view and the load-more state is turned on.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // 总页数为1页时，不请求网络
        if (totalPages == 1) {
            T_StaticMethod.toast(getActivity(), R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }
        // 滑到尾页时，不请求网络
        if (page == totalPages) {
            T_StaticMethod.toast(getActivity(), R.string.no_more_info, Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }
        // For example, with page 2 and totalPages 5, page becomes 3 before the request, and
        // onFailure moves it back if that request fails.
        if (page < totalPages) {
            page++;
            ReportAgent.onEvent("We_LoadMore_PPC_wxy", "from", "hot");
            getWeInfoList(page, limit);
        } else {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        ReportAgent.onEvent("We_Contents_Refresh_PPC_wxy");
        page = 1;
        // Clearing the list makes the callback take the first page's list as the new weInfoList
        // instead of appending to the old rows.
        weInfoList = null;
        getWeInfoList(page, limit);
    }

    /**
     * 获取信息流列表
     */
    private void getWeInfoList(int page, int limit) {
        NetRequest.getHttpRequst()
                .getWeInfoList("v1/hole/list", source, page, limit, sort, mood, order, from,
                        AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext))
                .enqueue(new Callback<WeInfoBean>() {
                    @Override
                    public void onResponse(Call<WeInfoBean> call, Response<WeInfoBean> response) {
                        // If the body or its data is missing, the list and totalPages stay as they
                        // were, but the spinners below are still stopped.
                        if (null != response.body() && null != response.body().getData()) {
                            if (null != response.body().getData().getMeta()) {
                                // Without meta, the earlier page count stays in force for the next
                                // load-more.
                                totalPages = response.body().getData().getMeta().getPages();
                            }
                            if (null != response.body().getData().getList()) {
                                List<DetailInfoItem> list = response.body().getData()
                                        .getList();
                                // After a refresh the response list itself becomes weInfoList, and
                                // later pages are appended into it, so page 1 with 50 rows plus
                                // page 2 with 50 gives 100 rows.
                                if (weInfoList == null) {
                                    weInfoList = list;
                                } else {
                                    weInfoList.addAll(list);
                                }
                                // The adapter always gets the whole accumulated list, not just the
                                // new page.
                                recyclerAdapter.replaceAll(weInfoList);
                            }
                        }
                        // Whichever gesture started the request, its indicator is cleared once any
                        // response arrives.
                        if (swipeToLoadLayout.isRefreshing()) {
                            swipeToLoadLayout.setRefreshing(false);
                        }
                        if (swipeToLoadLayout.isLoadingMore()) {
                            swipeToLoadLayout.setLoadingMore(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<WeInfoBean> call, Throwable t) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // A failed next page is asked for again by the next load-more.
                        if (page > 1) {
                            // The parameter page shadows the field, so the field is set one below
                            // the page that failed: a failed page 3 leaves the field at 2.
                            WeHotFragment.this.page = page - 1;
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the indicators are reset here. A request still in flight can still update the list
        // when it returns.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter made with this view stops observing the detail screen's model.
        WeDetailModel.getInstance().deleteObserver(recyclerAdapter);
    }

    private final int REFUSE_LIST = 100;
    /**
     * A REFUSE_LIST message removes the row whose index is the Integer in msg.obj and then redraws
     * the whole list. This needs weInfoList to be non-null and the index to be within its bounds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFUSE_LIST:
                    // intValue() makes this call remove(int index) rather than remove(Object),
                    // which would look for an element equal to the Integer.
                    weInfoList.remove(((Integer) msg.obj).intValue());
                    recyclerAdapter.replaceAll(weInfoList);
                    break;
            }
        }
    };

}
