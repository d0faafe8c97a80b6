/*
 * Shows the current account's public posts from the v1/hole/mine endpoint in a RecyclerView, fifty
 * at a time, newest ctime first. refush restarts at page 1 and onLoadMore asks for the next page,
 * and both go through getWeInfoList. Its callback merges pages into weInfoList, records
 * totalPages, totalCount and likeNumber, then either hands the list to PucblicRecyclerAdapter or
 * shows the adapter's default view. The adapter talks back through the private handler: LOAD_MORE
 * pages on, REFUSE_LIST removes an item by index and reloads, and CHANGE_PUBLIC_INFO reloads. Once
 * a list arrives, mainHandler gets PUBLIC_CHANGE_TITLE so the host can read getListCount and
 * getLikeCount.
 */
package com.cytavio.treehole.personal.main.publicInfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.WeInfoBean;
import com.cytavio.treehole.R;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.main.PersonalNewFragment;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description 个人中心-公开列表
 */
public class PublicFragment extends Fragment {

    private Context mContext;
    private RecyclerView mRecycleView;


    /**
     * app
     */
    private String source = "app";
    /**
     * 页数
     */
    private int page = 1;
    /**
     * 每页显示的数量
     */
    private int limit = 50;
    /**
     * 排序字段 ctime
     */
    private String sort = "ctime";
    /**
     * desc
     */
    private String order = "desc";
    /**
     * app
     */
    private String from = "app";
    private PucblicRecyclerAdapter recyclerAdapter;
    /**
     * Holds every page loaded so far, and null means nothing is loaded. The first page's list
     * object from the response becomes this list, and later pages are appended to it.
     */
    private List<DetailInfoItem> weInfoList;
    /**
     * totalPages and totalCount come from the response meta and stay 0 until a response carrying
     * meta arrives.
     */
    private int totalPages;
    private int totalCount;
    private Handler mainHandler;
    /**
     * Read from the response's user object and returned by getLikeCount.
     */
    private long likeNumber;

    /**
     * 用来加载更多
     */
    public static final int LOAD_MORE = 101;
    /**
     * 刷新列表
     */
    public static final int CHANGE_PUBLIC_INFO = 102;
    /**
     * 删除条目后刷新列表
     */
    private final int REFUSE_LIST = 100;

    public static PublicFragment newInstance() {
        return new PublicFragment();
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_public, container, false);
        mContext = getActivity();
        initView(view);
        refush();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter made with this view stops listening to WeDetailModel with it.
        WeDetailModel.getInstance().deleteObserver(recyclerAdapter);
    }

    /**
     * The page and the loaded list are reset before the check. The request goes out only when
     * CommUtils.isNotFastClick allows it, so weInfoList can stay null until a later refresh passes
     * that check.
     */
    public void refush() {
        page = 1;
        weInfoList = null;
        if (CommUtils.isNotFastClick()) {
            getWeInfoList(page, limit);
        }
    }

    public int getListCount() {
        return totalCount;
    }

    public long getLikeCount() {
        return likeNumber;
    }

    /**
     * PucblicRecyclerAdapter gets this handler in initView and posts to it. A Handler built with
     * no Looper argument uses the Looper of the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFUSE_LIST:
                    // msg.obj must be an Integer position; a position at or past the end of the
                    // list is ignored.
                    if (weInfoList != null && weInfoList.size() > 0 && weInfoList.size() > (int) msg.obj) {
                        // The (int) cast selects remove by index rather than remove(Object).
                        weInfoList.remove((int) msg.obj);
                        recyclerAdapter.replaceAll(weInfoList);
                        if (weInfoList.size() == 0) {
                            weInfoList = null;
                            recyclerAdapter.setDefault();
                        }
                        // After the local removal, the list is reloaded from page 1. That reload
                        // refreshes totalCount and sends PUBLIC_CHANGE_TITLE once the response has
                        // a list.
                        refush();
                    }
                    break;
                case LOAD_MORE:
                    onLoadMore();
                    break;
                case CHANGE_PUBLIC_INFO:
                    refush();
                default:
                    break;
            }
        }
    };

    private void initView(View view) {
        mRecycleView = view.findViewById(R.id.swipe_target);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));

        recyclerAdapter = new PucblicRecyclerAdapter(mContext, handler);
        mRecycleView.setAdapter(recyclerAdapter);
        // Puts the adapter in its default state before the first response arrives.
        recyclerAdapter.setDefault();
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // Worked cases: with totalPages 3, page 1 requests page 2, and page 3 of 3 shows the
        // no-more text. With totalPages 0, before any meta has arrived, control reaches the last
        // branch and also shows that text.
        if (totalPages == 1) {
            recyclerAdapter.updataLoadTxt(mContext.getString(R.string.personal_load_more_fail));
        } else if (page == totalPages) {
            recyclerAdapter.updataLoadTxt(mContext.getString(R.string.personal_load_more_fail));
        } else if (page < totalPages) {
            // page is raised before the request, and both callbacks lower it again if this page
            // fails.
            page += 1;
            getWeInfoList(page, limit);
        } else {
            recyclerAdapter.updataLoadTxt(mContext.getString(R.string.personal_load_more_fail));
        }
    }

    /**
     * 获取列表信息
     *
     * @param page
     * @param limit
     */
    private void getWeInfoList(int page, int limit) {

        // Endpoint, paging and sort values come from the fields above. The boolean is true here,
        // where SecrectFragment passes false, and the account token and device info go with every
        // call.
        Call<WeInfoBean> call = NetRequest.getHttpRequst().getMeInfoList("v1/hole/mine", source, page, limit, sort, order, from, true, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new Callback<WeInfoBean>() {
            @Override
            public void onResponse(Call<WeInfoBean> call, Response<WeInfoBean> response) {
                // Inside the callback, page is the requested page captured from the parameter,
                // which shadows the field; the field is reached as PublicFragment.this.page.
                if (response.body() != null && response.body().getData() != null) {
                    if (response.body().getData().getMeta() != null) {
                        totalPages = response.body().getData().getMeta().getPages();
                        totalCount = response.body().getData().getMeta().getTotal();
                    }
                    if (response.body().getData().getUser() != null) {
                        likeNumber = response.body().getData().getUser().getLikeNum();
                    }
                    if (response.body().getData().getList() != null) {
                        // A page-1 response replaces whatever was loaded, so a refresh never
                        // appends to old items.
                        if (page == 1) {
                            weInfoList = null;
                        }
                        List<DetailInfoItem> pageInfoList = response.body().getData().getList();
                        if (weInfoList == null) {
                            weInfoList = pageInfoList;
                        } else {
                            weInfoList.addAll(pageInfoList);
                        }
                        if (mainHandler != null) {
                            // mainHandler gets PUBLIC_CHANGE_TITLE whenever the response has a list,
                            // even an empty one.
                            mainHandler.sendEmptyMessage(PersonalNewFragment.PUBLIC_CHANGE_TITLE);
                        }
                        if (weInfoList != null && weInfoList.size() > 0) {
                            recyclerAdapter.replaceAll(weInfoList);
                            // Returning here skips the setDefault check below once there is
                            // something to show.
                            return;
                        }
                    }
                } else if (page > 1) {
                    // An error status on a later page: the next load-more asks for it again.
                    PublicFragment.this.page--;
                }
                // An empty later page leaves the loaded items on screen. Only a list that is still
                // null or empty (an empty page 1) falls back to setDefault.
                if (weInfoList == null || weInfoList.size() == 0) {
                    recyclerAdapter.setDefault();
                }
            }

            @Override
            public void onFailure(Call<WeInfoBean> call, Throwable t) {
                // A failed later page keeps the loaded items and is asked for again by the next
                // load-more. setDefault only when nothing is loaded.
                if (page > 1) {
                    PublicFragment.this.page--;
                }
                if (weInfoList == null || weInfoList.size() == 0) {
                    recyclerAdapter.setDefault();
                }
            }
        });
    }

}
