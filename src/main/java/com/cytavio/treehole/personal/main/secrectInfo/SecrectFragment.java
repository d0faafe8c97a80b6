/*
 * Shows the current account's secret posts from the same v1/hole/mine endpoint, fifty per page,
 * sorted by mtime descending; it passes false where PublicFragment passes true. onCreateView loads
 * page 1 at once, refush scrolls to the top and reloads, and onLoadMore, reached through the
 * handler's LOAD_MORE, asks for the next page. getWeInfoList's callback appends non-empty pages to
 * weInfoList, records totalPages and totalCount, and refreshes SecrectRecyclerAdapter. It then
 * tells the host through mainHandler with SECRECT_CHANGE_TITLE, so the host can read getListCount.
 * A REFUSE_LIST message from the adapter deletes one item locally.
 */
package com.cytavio.treehole.personal.main.secrectInfo;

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

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description 个人中心-秘密列表
 */
public class SecrectFragment extends Fragment {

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
     * 排序字段 mtime
     */
    private String sort = "mtime";
    /**
     * desc
     */
    private String order = "desc";
    /**
     * app
     */
    private String from = "app";
    private SecrectRecyclerAdapter recyclerAdapter;
    /**
     * Stays null until a non-empty page arrives. That page's list object becomes this list, and
     * later pages are added to it.
     */
    private List<DetailInfoItem> weInfoList;
    /**
     * Both come from the response meta and stay 0 until meta arrives; REFUSE_LIST also overwrites
     * totalCount with the local size.
     */
    private int totalPages;
    private int totalCount;
    /**
     * Set by the host through setMainHandler; while it is null, no title updates are sent.
     */
    private Handler mainHandler;
    /**
     * 用来加载更多
     */
    public static final int LOAD_MORE = 101;

    public static SecrectFragment newInstance() {
        return new SecrectFragment();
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
        // Page 1 is requested as soon as the view exists, with no fast-click check, unlike
        // PublicFragment.refush.
        getWeInfoList(page, limit);
        return view;
    }

    private final int REFUSE_LIST = 100;
    /**
     * The adapter posts LOAD_MORE and REFUSE_LIST here. The Handler uses the Looper of the thread
     * that created the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFUSE_LIST:
                    // msg.obj must be an Integer index, and out-of-range values are ignored.
                    // Unlike the public list, nothing is reloaded: totalCount becomes the local
                    // size and the host gets SECRECT_CHANGE_TITLE.
                    if (weInfoList != null && weInfoList.size() > 0 && weInfoList.size() > (int) msg.obj) {
                        // The (int) cast selects remove by index rather than remove(Object).
                        weInfoList.remove((int) msg.obj);
                        recyclerAdapter.replaceAll(weInfoList);
                        totalCount = weInfoList.size();
                        if (weInfoList.size() == 0) {
                            weInfoList = null;
                            recyclerAdapter.setDefault();
                        }
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(PersonalNewFragment.SECRECT_CHANGE_TITLE);
                        }
                    }
                    break;
                case LOAD_MORE:
                    onLoadMore();
                    break;
                default:
                    break;
            }
        }
    };

    private void initView(View view) {
        mRecycleView = view.findViewById(R.id.swipe_target);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));

        recyclerAdapter = new SecrectRecyclerAdapter(mContext, handler);
        // There is no setDefault here, so the default view first appears only after a response or
        // a failure leaves the list empty.
        mRecycleView.setAdapter(recyclerAdapter);
    }

    /**
     * 下拉刷新
     */
    public void refush() {
        // The list is cleared before the request, so the page-1 response starts a new list instead
        // of appending to the old one.
        mRecycleView.scrollToPosition(0);
        page = 1;
        weInfoList = null;
        getWeInfoList(page, limit);
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // Same cases as the public list. With totalPages 2, page 1 requests page 2. Page 2 of 2,
        // or totalPages 0 before any meta, shows the no-more text.
        if (totalPages == 1) {
            recyclerAdapter.updataLoadTxt(getString(R.string.personal_load_more_fail));
        } else if (page == totalPages) {
            recyclerAdapter.updataLoadTxt(getString(R.string.personal_load_more_fail));
        } else if (page < totalPages) {
            // page is raised first, and both callbacks lower it again if this page fails.
            page += 1;
            getWeInfoList(page, limit);
        } else {
            recyclerAdapter.updataLoadTxt(getString(R.string.personal_load_more_fail));
        }
    }

    public int getListCount() {
        return totalCount;
    }

    /**
     * 获取列表信息
     *
     * @param page
     * @param limit
     */
    private void getWeInfoList(int page, int limit) {

        // In the callback, page is this parameter, not the field, which is reached as
        // SecrectFragment.this.page.
        Call<WeInfoBean> call = NetRequest.getHttpRequst().getMeInfoList("v1/hole/mine", source, page, limit, sort, order, from, false, AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new Callback<WeInfoBean>() {
            @Override
            public void onResponse(Call<WeInfoBean> call, Response<WeInfoBean> response) {
                if (response.body() != null && response.body().getData() != null) {
                    if (response.body().getData().getMeta() != null) {
                        totalPages = response.body().getData().getMeta().getPages();
                        totalCount = response.body().getData().getMeta().getTotal();
                    }
                    if (response.body().getData().getList() != null) {
                        List<DetailInfoItem> pageInfoList = response.body().getData().getList();
                        // Empty pages are not merged, so an empty page 1 leaves weInfoList null.
                        // There is no page-1 reset here, because refush and the initial state
                        // already start from null.
                        if (pageInfoList != null && pageInfoList.size() > 0) {
                            if (weInfoList == null) {
                                weInfoList = pageInfoList;
                            } else {
                                weInfoList.addAll(pageInfoList);
                            }
                        }
                        if (mainHandler != null) {
                            // The host gets SECRECT_CHANGE_TITLE whenever a list is present, even an
                            // empty one.
                            mainHandler.sendEmptyMessage(PersonalNewFragment.SECRECT_CHANGE_TITLE);
                        }
                        // With no early return, the setDefault check below runs on every response,
                        // but it only acts when nothing is loaded.
                        if (weInfoList != null && weInfoList.size() > 0) {
                            recyclerAdapter.replaceAll(weInfoList);
                        }
                    }
                } else if (page > 1) {
                    // An error status on a later page: the next load-more asks for it again.
                    SecrectFragment.this.page--;
                }
                if (weInfoList == null || weInfoList.size() == 0) {
                    recyclerAdapter.setDefault();
                }
            }

            @Override
            public void onFailure(Call<WeInfoBean> call, Throwable t) {
                // A failed later page keeps the loaded items and is asked for again by the next
                // load-more.
                if (page > 1) {
                    SecrectFragment.this.page--;
                }
                if (weInfoList == null || weInfoList.size() == 0) {
                    recyclerAdapter.setDefault();
                }
            }
        });
    }

}
