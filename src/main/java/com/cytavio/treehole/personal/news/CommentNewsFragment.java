/*
 * Shows the signed-in user's comment notifications as a paged list with pull-to-refresh and
 * load-more. The refresh paths, onRefresh and clickRefush, reset page to 1 and drop the
 * accumulated list before calling loadComments. onLoadMore moves page forward while it is below
 * totalPages. The async response appends each page to commentNewsInfoList, hands the whole list to
 * the adapter, records totalPages and the server timestamp, and clears both indicators. The page
 * field is shared between the listeners and the callbacks, which step it back when a later page
 * fails or brings no list.
 */
package com.cytavio.treehole.personal.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.R;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.news.adapter.CommentsRecyAdapter;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PreUtils;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.bean.WeDetailBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentNewsFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView commetntsRecyclerview;
    private LinearLayout defalutLayout;
    private TextView defaultTextNews;
    private Context context;
    /**
     * Items of every page loaded since the last refresh, or null right after one. After the first
     * response it is that response's own list object.
     */
    private List<DetailInfoItem> commentNewsInfoList;
    private CommentsRecyAdapter adapter;
    /**
     * The 1-based page last requested; limit is the number of items asked for per page.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Page count from the last response's meta. It is 0 until a response arrives, and then
     * onLoadMore only stops its indicator.
     */
    private int totalPages;



    public CommentNewsFragment() {
        // Required empty public constructor
    }



    public static CommentNewsFragment newInstance() {
        return new CommentNewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View swipeLayout =
                inflater.inflate(R.layout.fragment_news_comment, container, false);
        context=getActivity();
        initView(swipeLayout);
        // Nothing else starts a load at creation, so entering the refresh state here is what leads
        // to onRefresh and the first page request.
        swipeToLoadLayout.setRefreshing(true);
        return swipeLayout;
    }

    private void initView(View swipeLayout){
        defalutLayout = swipeLayout.findViewById(R.id.defalut_layout);
        defaultTextNews = swipeLayout.findViewById(R.id.default_text_news);
        commetntsRecyclerview=swipeLayout.findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setAutoMeasureEnabled(true);
        commetntsRecyclerview.setLayoutManager(layoutManager);
        adapter=new CommentsRecyAdapter(context);
        commetntsRecyclerview.setAdapter(adapter);

        swipeToLoadLayout=swipeLayout.findViewById(R.id.swipeToLoadLayout);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        commetntsRecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Being idle and unable to scroll further down means the last row is on
                    // screen. Starting load-more here lets reaching the bottom fetch the next page
                    // without a pull gesture.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }
    /**
     * Does the same reset as onRefresh, but the host activity calls it without the refresh
     * indicator being started. It also sets the stored push_news_red_dot_shown flag to false.
     */
    public void clickRefush() {
        page = 1;
        commentNewsInfoList =null;
        loadComments(page, limit);
        PreUtils.setBoolean(context, "push_news_red_dot_shown", false);
    }
    @Override
    public void onLoadMore() {
        // The single-page case and the last-page case both end the indicator and show the same
        // toast. Example: with totalPages 3, calls at page 1 and then page 2 request pages 2 and
        // 3, and the next call finds page == 3 and stops. If page is above totalPages, as while
        // totalPages is still 0, only the indicator is stopped.
        if(totalPages==1){
            swipeToLoadLayout.setLoadingMore(false);
            T_StaticMethod.toast(getActivity(),"没有更多数据了",Toast.LENGTH_SHORT).show();
        }else if (page == totalPages) {
            swipeToLoadLayout.setLoadingMore(false);
            T_StaticMethod.toast(getActivity(),"没有更多数据了",Toast.LENGTH_SHORT).show();
        }else if(page<totalPages){
          page++;
          loadComments(page, limit);
        }else{
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        commentNewsInfoList =null;
        loadComments(page, limit);
        PreUtils.setBoolean(context, "push_news_red_dot_shown", false);
    }
    private void loadComments(final int page,final int limit){
        // With no connection the adapter is cleared and the no-network placeholder is shown; the
        // request below is still issued.
        if(CommUtils.getConnStatus(context).equals("0")){
            adapter.replaceAll(null);
            defalutLayout.setVisibility(View.VISIBLE);
            defaultTextNews.setText(R.string.l_check_download_no_network);
        }

        // Sends the timestamp saved from the previous response's meta, which onResponse replaces
        // with the new one.
        long lastTime=RecordUtil.getLastTimeNews(context);

        Call<WeDetailBean> call= NetRequest.getHttpRequst().getMeComments(
                "v1/notify/cmt",
                "all",lastTime,
                page,
                limit,
                "desc",
                AccountFactory.getJalmelioAccount().getToken(),
                CommUtils.getMoblieInfo(context)
        );
        call.enqueue(new Callback<WeDetailBean>() {
            @Override
            public void onResponse(Call<WeDetailBean> call, Response<WeDetailBean> response) {
                // A later page that brings no list is asked for again by the next load-more.
                if ((response.body() == null || response.body().getData() == null
                        || response.body().getData().getList() == null) && page > 1) {
                    // The callback's page parameter shadows the field, so the field is reached
                    // through the outer instance. Page 1 is never stepped back.
                    CommentNewsFragment.this.page--;
                }
                if(response.body()!=null
                    &&response.body().getData()!=null){
                    if(response.body().getData().getMeta()!=null){
                        totalPages =response.body().getData().getMeta().getPages();
                        RecordUtil.saveLastTimeNews(context,response.body().getData().getMeta().getTimestamp());

                    }
                    if (response.body().getData().getList() != null) {
                        List<DetailInfoItem> pageInfoList = response.body().getData().getList();
                        // The first page adopts the response list as the accumulator and later
                        // pages are appended to it, so the adapter always gets every item loaded
                        // so far.
                        if (commentNewsInfoList == null) {
                            commentNewsInfoList = pageInfoList;
                        } else {
                            commentNewsInfoList.addAll(pageInfoList);
                        }
                        adapter.replaceAll(commentNewsInfoList);
                        defalutLayout.setVisibility(View.GONE);
                    }
                    // Covers both an empty first page and a null list when nothing was loaded
                    // before; both show the no-more-info placeholder.
                    if (commentNewsInfoList == null || commentNewsInfoList.size() == 0) {
                        adapter.replaceAll(null);
                        defalutLayout.setVisibility(View.VISIBLE);
                        defaultTextNews.setText(R.string.no_more_info);
                    }
                }
                // Both indicators are cleared whatever the body held, because the same callback
                // serves refresh and load-more.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onFailure(Call<WeDetailBean> call, Throwable t) {
                if (page > 1) {
                    // Stepping back makes the next load-more request the failed page again instead
                    // of skipping it.
                    CommentNewsFragment.this.page--;
                }
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }
}
