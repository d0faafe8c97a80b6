/*
 * Backs a RecyclerView whose position 0 is a header of recommended hot tags and whose later
 * positions are feed cards, with the card at position p showing dataList item p-1. The header
 * draws the tag list cached in BaseDataConfig, fetching it over the network when that cache is
 * null and storing the result there. Cards show mood, avatar, counts and a like button that
 * updates the card at once and sends a like request. When a card opens DetailActivity the adapter
 * remembers that card and its item, and as an Observer of WeDetailModel it writes like and comment
 * counts reported back onto them.
 */
package com.cytavio.treehole.wefragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.Bean.RecommendTagsBean;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.wefragment.ui.TagInfoActivity;
import com.cytavio.treehole.widget.event.Event;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 热门 消息适配器
 */
public class WeHotRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Observer {

    private Context mContext;
    private Handler handler;
    /**
     * Only position 0 uses the header type; every other position is a feed card.
     */
    private static final int TYPE_HEADER_INFO = 0;
    private static final int TYPE_LIST = 1;

    /**
     * Never null: replaceAll clears and refills this same list instead of replacing it.
     */
    private ArrayList<DetailInfoItem> dataList = new ArrayList<DetailInfoItem>();

    public WeHotRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
        // Subscribing to the shared WeDetailModel here is what makes update below receive the
        // detail page's like and comment events.
        WeDetailModel.getInstance().addObserver(this);
    }

    @Override
    public int getItemViewType(int position) {
        // The header exists even with an empty dataList, so the list always has at least one row.
        return position == 0 ? TYPE_HEADER_INFO : TYPE_LIST;
    }

    public void replaceAll(List<DetailInfoItem> list) {
        // Clearing first makes this a full replacement; null or empty input leaves only the header
        // row.
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        WeHotRecyclerAdapter.this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other viewType, but getItemViewType only produces these two.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_HEADER_INFO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.we_tag_info_item, parent, false);
                holder = new TagInfoHeader(view);
                break;
            case TYPE_LIST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.we_info_item_card, parent, false);
                holder = new OneViewHolder(view);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Card positions are shifted by one inside showList to account for this header.
        if (position == 0) {
            showTagHeader(holder);
        } else {
            showList(holder, position);
        }
    }

    private void showTagHeader(final RecyclerView.ViewHolder holder) {
        // Only a null cache triggers the fetch; an empty cached list skips it and addTags then
        // draws nothing.
        if (BaseDataConfig.getInstance().getHotRecommendTags() == null) {
            getRecommendTags(holder);
        } else {
            addTags(holder);
        }
    }

    private void getRecommendTags(final RecyclerView.ViewHolder holder) {
        // Asynchronous request carrying the account token and device info; Retrofit on Android
        // delivers the callback on the main thread, so addTags can touch views there.
        NetRequest.getHttpRequst().getRecommendTags("v1/hole/type", "hot", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext))
                .enqueue(new Callback<RecommendTagsBean>() {
                    @Override
                    public void onResponse(Call<RecommendTagsBean> call, Response<RecommendTagsBean> response) {
                        // Only a body with data is cached and drawn; on failure or an empty body
                        // the cache stays null, so the next header bind requests again.
                        if (response.body() != null && response.body().getData() != null) {
                            BaseDataConfig.getInstance().setHotRecommendTags(response.body().getData());
                            addTags(holder);
                        }
                    }

                    @Override
                    public void onFailure(Call<RecommendTagsBean> call, Throwable t) {

                    }
                });
    }

    public void addTags(final RecyclerView.ViewHolder holder) {
        // Needs a TagInfoHeader holder, which holds for the position 0 holder created in
        // onCreateViewHolder.
        if (BaseDataConfig.getInstance().getHotRecommendTags() != null && BaseDataConfig.getInstance().getHotRecommendTags().size() > 0) {
            ((TagInfoHeader) holder).tagsLinear.removeAllViews();
            // Removing all views first keeps a rebind from duplicating tags; the layout then holds
            // one title view followed by one view per tag.
            View header = LayoutInflater.from(mContext).inflate(R.layout.tag_item_title, ((TagInfoHeader) holder).tagsLinear, false);
            ((TagInfoHeader) holder).tagsLinear.addView(header);
            for (int i = 0; i < BaseDataConfig.getInstance().getHotRecommendTags().size(); i++) {
                View tagItem = LayoutInflater.from(mContext).inflate(R.layout.tag_item_amend, ((TagInfoHeader) holder).tagsLinear, false);
                TextView tagTxt = tagItem.findViewById(R.id.tag_item_txt);
                final MoodInfo itemTag = BaseDataConfig.getInstance().getHotRecommendTags().get(i);
                tagTxt.setText("#" + itemTag.getTxt());
                ((TagInfoHeader) holder).tagsLinear.addView(tagItem);
                tagItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the click as coming from this header ("from" "new") and opens the
                        // tag page with isNew true, unlike the card tag click, which passes false.
                        ReportAgent.onEvent("RecomLabel_Click_PPC_wxy", "from", "new", "label", itemTag.getReport());
                        Intent intent = new Intent(mContext, TagInfoActivity.class);
                        intent.putExtra("isNew", true);
                        intent.putExtra("Tag", itemTag);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

    }

    private void showList(final RecyclerView.ViewHolder holder, final int position) {
        // The header occupies position 0, so position 1 shows dataList[0].
        final DetailInfoItem data = dataList.get(position - 1);
        // Only the first hot comment is shown, and the block is hidden when there is none so
        // recycled cards lose old text.
        if (data.getHotCmt() != null && data.getHotCmt().size() > 0) {
            ((OneViewHolder) holder).hotCmtLayout.setVisibility(View.VISIBLE);
            ((OneViewHolder) holder).hotCmt.setText(data.getHotCmt().get(0).getContents());
        } else {
            ((OneViewHolder) holder).hotCmtLayout.setVisibility(View.GONE);
        }

        if (data.getMood() != null && data.getMood().getIcon() != null) {
            // Tagging the Picasso request with the icon URL lets requests be paused or cancelled
            // by that tag.
            Picasso.with(mContext).load(data.getMood().getIcon()).tag(data.getMood().getIcon()).into(((OneViewHolder) holder).weInfoMood);
            ((OneViewHolder) holder).weInfoTags.setText("#" + data.getMood().getTxt());
        } else {
            // A recycled card must not keep the previous item's tag.
            ((OneViewHolder) holder).weInfoTags.setText("");
        }

        ((OneViewHolder) holder).weInfoTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item without a mood has no tag page to open.
                if (data.getMood() == null) {
                    return;
                }
                ReportAgent.onEvent("WeFeed_Label_Click_PPC_wxy", "label", data.getMood().getReport());
                Intent intent = new Intent(mContext, TagInfoActivity.class);
                intent.putExtra("isNew", false);
                intent.putExtra("Tag", data.getMood());
                mContext.startActivity(intent);
            }
        });

        ((OneViewHolder) holder).weInfoMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Emotion_Click_PPC_wxy");
            }
        });

        ((OneViewHolder) holder).weInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Image_Click_PPC_wxy");
            }
        });
        ((OneViewHolder) holder).weInfoContents.setText(data.getContents());
        // A null or empty avatar gets a random local image with index from 0 to imgs.length - 1,
        // e.g. 0..4 for five images; the index is stored on the item, and each rebind draws a new
        // one.
        if (data.getAvatar() != null && !data.getAvatar().equals("")) {
            PicassoUtils.setImgNetCicle(mContext, data.getAvatar(), ((OneViewHolder) holder).weInfoIcon);
        } else {
            Random random = new Random();
            int num = random.nextInt(BaseDataConfig.imgs.length);
            PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[num], ((OneViewHolder) holder).weInfoIcon);
            data.setNumber(num);
        }

        // The name view appears only on the logged-in user's own posts; this needs getUid to be
        // non-null whenever a user is logged in.
        if (UserModel.getInstance().getUser() != null && data.getUid().equals(UserModel.getInstance().getUser().getUid())) {
            ((OneViewHolder) holder).weInfoName.setVisibility(View.VISIBLE);
        } else {
            ((OneViewHolder) holder).weInfoName.setVisibility(View.GONE);
        }
        ((OneViewHolder) holder).weInfoLikeTxt.setText("" + data.getCount().getLike());
        ((OneViewHolder) holder).commentCount.setText("" + data.getCount().getCmt());

        ((OneViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", data);
                intent.putExtra("type", WeDetailModel.EVENT_WE_HOT_CLICK_TYPE);
                clickHolder = (OneViewHolder) holder;
                clickData = data;
                mContext.startActivity(intent);
            }
        });

        ((OneViewHolder) holder).showcommentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", data);
                intent.putExtra("type", WeDetailModel.EVENT_WE_HOT_CLICK_TYPE);
                clickHolder = (OneViewHolder) holder;
                clickData = data;
                mContext.startActivity(intent);
            }
        });

        // Resetting to the normal icon first keeps a recycled holder from showing the previous
        // item's like state.
        PicassoUtils.setImg(mContext, R.drawable.love_normal, ((OneViewHolder) holder).weInfoLikeImg);
        if (data.isLike()) {
            PicassoUtils.setImg(mContext, R.drawable.love_icon, ((OneViewHolder) holder).weInfoLikeImg);
        }

        ((OneViewHolder) holder).sendlikeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status of "0" is treated as offline: only a toast is shown and no request is
                // sent.
                if (CommUtils.getConnStatus(mContext).equals("0")) {
                    T_StaticMethod.toastBottom(mContext, mContext.getString(R.string.l_check_download_no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // The local change happens only on the first like: icon, flag and count change
                    // together, e.g. a count of 7 becomes 8 on screen and in the item.
                    if (!data.isLike()) {
                        ReportAgent.onEvent("We_Action_Click_PPC_wxy");
                        if (data.getMood() != null && data.getMood().getIcon() != null) {
                            T_StaticMethod.toastImg(mContext, data.getMood().getEmoji() + " +1", Toast.LENGTH_SHORT);
                        }
                        PicassoUtils.setImg(mContext, R.drawable.love_icon, ((OneViewHolder) holder).weInfoLikeImg);
                        data.setIsLike(true);
                        long likecount = data.getCount().getLike() + 1;
                        ((OneViewHolder) holder).weInfoLikeTxt.setText(likecount + "");
                        data.getCount().setLike(likecount);
                    }
                    // While online the request is sent on every tap, liked or not, and neither
                    // callback touches the card or the item.
                    NetRequest.getHttpRequst().sendLike("v1/hole/like", data.getId(),
                            AccountFactory.getJalmelioAccount().getToken(),
                            CommUtils.getMoblieInfo(mContext)).enqueue(new Callback<ResponseBase>() {
                        @Override
                        public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                        }

                        @Override
                        public void onFailure(Call<ResponseBase> call, Throwable t) {

                        }
                    });
                }
            }
        });
        ((OneViewHolder) holder).weInfoLikeImg.setTag(data.getId());
    }


    @Override
    public int getItemCount() {
        // One extra row for the header; dataList is never null, so this always returns size + 1.
        return dataList != null ? dataList.size() + 1 : 1;
    }


    /**
     * Card holder that keeps its views and, through setCommentCount and setImgAndContent, lets
     * update rewrite the counts of a remembered card.
     */
    public class OneViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private final ImageView weInfoMood;
        private final TextView weInfoContents;
        private final ImageView weInfoIcon;
        private final TextView weInfoName;
        private final TextView weInfoLikeTxt;
        private final TextView commentCount;
        private final ImageView weInfoLikeImg;
        private final RelativeLayout sendlikeLine;
        private final RelativeLayout showcommentRelativeLayout;
        private final TextView weInfoTags;
        private final LinearLayout hotCmtLayout;
        private final TextView hotCmt;

        public OneViewHolder(View view) {
            super(view);
            this.view = view;
            weInfoMood = view.findViewById(R.id.we_info_mood);
            weInfoContents = view.findViewById(R.id.we_info_contents);
            weInfoIcon = view.findViewById(R.id.we_info_icon);
            weInfoName = view.findViewById(R.id.we_info_name);
            weInfoLikeTxt = view.findViewById(R.id.we_info_liketxt);
            commentCount = view.findViewById(R.id.we_info_comment_count);
            weInfoLikeImg = view.findViewById(R.id.we_info_likeimg);
            sendlikeLine = view.findViewById(R.id.sendlike_relativeLayout);
            showcommentRelativeLayout = view.findViewById(R.id.showcomment_relativeLayout);
            weInfoTags = view.findViewById(R.id.we_info_tags);
            hotCmtLayout = view.findViewById(R.id.we_info_hotcmt_layout);
            hotCmt = view.findViewById(R.id.we_info_hotcmt);
        }

        public View getItemView() {
            return view;
        }

        public void setCommentCount(long count) {
            commentCount.setText("" + count);
        }

        /**
         * Shows the card as liked with count as its like count.
         */
        public void setImgAndContent(long count) {
            PicassoUtils.setImg(mContext, R.drawable.love_icon, weInfoLikeImg);
            weInfoLikeTxt.setText("" + count);
        }
    }

    /**
     * Header holder exposing only the linear layout that addTags fills.
     */
    public class TagInfoHeader extends RecyclerView.ViewHolder {
        private View view;
        private final LinearLayout tagsLinear;


        public TagInfoHeader(View view) {
            super(view);
            this.view = view;
            tagsLinear = view.findViewById(R.id.tags_linear_layout);

        }
    }

    /**
     * Set by the card click listeners and null until the first card tap, so update ignores events
     * before then.
     */
    private DetailInfoItem clickData;
    private OneViewHolder clickHolder;

    @Override
    public void update(Observable o, Object arg) {
        // Every argument is expected to be an Event; anything else throws ClassCastException.
        Event event = (Event) arg;
        // event.data is cast to long, so for both handled codes it must hold a Long.
        switch (event.code) {
            // like added on the detail page
            case WeDetailModel.EVENT_WE_HOT_CLICK_LIKE_SUCCESS:
                if (clickHolder != null) {
                    // Both the card and the item are updated so a later rebind shows the same
                    // liked state and count.
                    clickHolder.setImgAndContent((long) event.data);
                    clickData.setIsLike(true);
                    clickData.getCount().setLike((long) event.data);
                }
                break;
            // comment added on the detail page
            case WeDetailModel.EVENT_WE_HOT_CLICK_PUBLISH_SUCCESS:
                if (clickHolder != null) {
                    // Only the comment count changes; clickData is always set together with
                    // clickHolder, so it is not null here.
                    clickHolder.setCommentCount((long) event.data);
                    clickData.getCount().setCmt((long) event.data);
                }
                break;
        }
    }
}
