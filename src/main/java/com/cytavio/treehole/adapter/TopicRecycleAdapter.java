/*
 * Feeds a RecyclerView with topic voting rows and, when there are two or more topics, one trailing
 * footer row with a spinner and a load-more label. Binding fills a row from a TopicEntity; a tap
 * on any of its four vote controls sends a vote through Retrofit. On success the vote is saved
 * through RecordUtil, the counts and rates are recomputed, and a bar animation starts for that
 * row. The animation posts messages to the Handler given to the constructor; showLeftResult and
 * showRightResult each draw one step from the holder in the message and post the next step.
 * Counts, rates, bar heights and the voted side live in adapter-wide fields, so the latest vote or
 * bind overwrites them for every row.
 */
package com.cytavio.treehole.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.Bean.TopicEntity;
import com.cytavio.treehole.Interface.Request_Interface;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.record.RecordUtil;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TopicEntity> list;
    /**
     * The footer holder and its two views are cached from the last footer bind and stay null until
     * a footer row is bound.
     */
    private FooterViewHolder footerHolder;
    private ProgressBar pbLoading;
    private TextView tvLoadMore;
    /**
     * The topic currently in play: each content bind sets it before setRecycleView reads it, and
     * each vote click resets it to the clicked row's topic.
     */
    private TopicEntity topicEntity;
    private final String Agree_Status = "agree";
    private final String Disagree_Status = "disagree";
    /**
     * Bar heights are in dp: a bar's target is MAX_RESULT_HEIGHT * rate / 100, so with 100 one
     * percent maps to one dp.
     */
    private int MAX_RESULT_HEIGHT = 100;//最高的结果条高度
    private int ITEM_RESULT_HEIGHT = 30;//间隔动画的间隔距离
    private final int DANMU_TO_SHOW = 1;
    /**
     * Values for Message.what, telling which bar a queued animation step belongs to.
     */
    private final int LEFT_HEIGHT_SHOW = 2;
    private final int RIGHT_HEIGHT_SHOW = 3;
    private Handler handler;
    /**
     * Target bar heights and the heights reached so far, in dp, for the row being animated.
     */
    private int agreeHeight, disagreeHeight;
    private int showLftHeight, showRightHeight;
    /**
     * Parsed or recomputed percentages; the last row bound or voted on sets them.
     */
    private int agreeRate, disagreeRate;
    private int agreeNumber, diaagreeNumber;
    /**
     * Side of the latest vote, either "agree" or "disagree", read when colouring the bars.
     */
    private String votePosition;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    static final private int TYPE_FOOTER = 1;
    static final private int TYPE_CONTENT = 0;

    /**
     * The list is held by reference, and the handler receives the animation step messages.
     */
    public TopicRecycleAdapter(Context context, List<TopicEntity> list, Handler handler) {
        this.handler = handler;
        this.mContext = context;
        this.list = list;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must refresh the
     * view.
     */
    public void setList(List<TopicEntity> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == TYPE_CONTENT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.topic_item, viewGroup, false);
            viewHolder = new RecycleViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            viewHolder = new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_footer, viewGroup, false));
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows. A list of exactly one topic gets no footer. Any
        // other size gets one extra footer row at the end.
        int itemCount = 0;
        if(list != null) {
            if(list.size() <= 1){
                itemCount = list.size();
            }else {
                itemCount = list.size() + 1;
            }
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_CONTENT;
        // The last position is the footer unless the count is 1. With 3 topics the count is 4, so
        // position 3 is the footer.
        if(position + 1 == getItemCount() && getItemCount() != 1) {
            viewType = TYPE_FOOTER;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int positon) {
        int viewType = viewHolder.getItemViewType();
        if (viewType == TYPE_CONTENT) {
            // setRecycleView reads the entity from this field; a vote sets it to its own row's.
            topicEntity = list.get(positon);
            setRecycleView((RecycleViewHolder) viewHolder);
        }else if(viewType == TYPE_FOOTER){
            // The footer views are kept so showLoading and showLoadMore can update them later.
            footerHolder = (FooterViewHolder) viewHolder;
            pbLoading = ((FooterViewHolder) viewHolder).pbLoading;
            tvLoadMore = ((FooterViewHolder) viewHolder).tvLoadMore;
        }
    }
    /**
     * Returns the most recently bound footer holder, or null if no footer has been bound.
     */
    public FooterViewHolder getFooterHolder(){
        return footerHolder;
    }

    private void setRecycleView(RecycleViewHolder recycleViewHolder){

        // Rates arrive as decimal strings; a null rate leaves the field with the value set by an
        // earlier row or vote.
        if (topicEntity.getTopics().getAgree().getRate() != null)
            agreeRate = Integer.parseInt(topicEntity.getTopics().getAgree().getRate());
        if(topicEntity.getTopics().getDisagree().getRate() != null)
            disagreeRate = Integer.parseInt(topicEntity.getTopics().getDisagree().getRate());
        // The total shown is agree plus disagree counts, e.g. "12" and "8" give "20票".
        recycleViewHolder.voteTotal.setText(Integer.parseInt(topicEntity.getCount().getAgree())
                + Integer.parseInt(topicEntity.getCount().getDisagree()) + "票");
        // A recycled holder may still show another topic's vote result.
        recycleViewHolder.voteResultBg.setVisibility(View.GONE);
        // The leaf markers are hidden on every bind and shown again only by a result step for the
        // voted side.
        recycleViewHolder.greenleafLeft.setVisibility(View.INVISIBLE);
        recycleViewHolder.greenleafRight.setVisibility(View.INVISIBLE);
        recycleViewHolder.topicTitle.setText(topicEntity.getTitle());
        // A null or empty cover URL leaves the image view as it was.
        if (topicEntity.getTopics().getAgree().getCover() != null && !topicEntity.getTopics().getAgree().getCover().equals("")) {
            PicassoUtils.setImg(mContext, topicEntity.getTopics().getAgree().getCover(), recycleViewHolder.voteLeftimg);
        }
        if (topicEntity.getTopics().getDisagree().getCover() != null && !topicEntity.getTopics().getDisagree().getCover().equals("")) {
            PicassoUtils.setImg(mContext, topicEntity.getTopics().getDisagree().getCover(), recycleViewHolder.voteRightimg);
        }
        recycleViewHolder.voteAgreeRate.setText(agreeRate + " %");
        recycleViewHolder.voteDisgreeRate.setText(disagreeRate + " %");

        // Listeners are replaced on every bind, so each one captures the holder it is now attached
        // to.
        onClickEvent(recycleViewHolder.voteRightimg,recycleViewHolder);
        onClickEvent(recycleViewHolder.voteRightbutton,recycleViewHolder);
        onClickEvent(recycleViewHolder.voteLeftimg,recycleViewHolder);
        onClickEvent(recycleViewHolder.voteLeftbutton,recycleViewHolder);
    }

    public void onClickEvent(View v,final RecycleViewHolder recycleViewHolder){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Votes for this row's topic (the field holds the last bound row's), the right
                // side disagree, the left agree.
                topicEntity = list.get(recycleViewHolder.getAdapterPosition());
                // A topic already voted on is not voted on again.
                if (!RecordUtil.getVotePosition(mContext, topicEntity.getId()).equals("")) {
                    Toast.makeText(mContext, "您已经投过票了", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The right image and right button vote disagree; any other clicked control votes
                // agree.
                if (v.getId() == R.id.vote_publish_rightimg || v.getId() == R.id.vote_publish_rightbutton)
                    Vote(Disagree_Status, recycleViewHolder);
                else
                    Vote(Agree_Status, recycleViewHolder);
            }
        });
    }


    //对话题评票，通过API上的相关参数进行投票
    private void Vote(String str,final RecycleViewHolder recycleViewHolder) {
        // Stored for the result step that colours the bars once the answer arrives.
        votePosition = str;

//        发起请求
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("treehole.vote.base.url", "http://api.vote-service.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Request_Interface request = retrofit.create(Request_Interface.class);
        // The answer counts for this topic, though other rows may be bound before it arrives.
        final TopicEntity topic = topicEntity;
        // The request carries the topic id, the side and device info from CommUtils, and enqueue
        // runs it off the calling thread.
        Call<ResponseBase> call = request.sendVote("v1/topic/vote", topic.getId(), str, CommUtils.getMoblieInfo(mContext));
        call.enqueue(new Callback<ResponseBase>() {
            @Override
            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                // A missing body or any code other than "200" is handled the same as a network
                // failure, with a null Throwable.
                if (response.body() == null || !"200".equals(response.body().getCode())) {
                    onFailure(call, null);
                    return;
                }
                ReportAgent.onEvent("Vote_Click_PPC_wxy");

// 进行数据统计
                agreeNumber = Integer.parseInt(topic.getCount().getAgree());
                diaagreeNumber = Integer.parseInt(topic.getCount().getDisagree());
                recycleViewHolder.voteTotal.setText(agreeNumber + diaagreeNumber + 1 + "票");
                // Rates are recomputed locally only while the total including this vote stays
                // under 30; at 30 or more this topic's rates from the topic data are shown.
                // Example: 3 agree, 1 disagree, an agree vote gives 4 and 1, so agreeRate = 400 /
                // 5 = 80 and disagreeRate = 100 / 5 = 20. Integer division truncates, so 1 against
                // 2 gives 33 and 66.
                if (agreeNumber + diaagreeNumber + 1 < 30) {
                    if (votePosition.equals(Agree_Status)) {
                        agreeNumber = agreeNumber + 1;
                    } else {
                        diaagreeNumber = diaagreeNumber + 1;
                    }
                    //票数为零时，比例设置为0
                    if (agreeNumber != 0)
                        agreeRate = (agreeNumber * 100) / (agreeNumber + diaagreeNumber);
                    else
                        agreeRate = 0;
                    if (diaagreeNumber != 0)
                        disagreeRate = (diaagreeNumber * 100) / (agreeNumber + diaagreeNumber);
                    else
                        disagreeRate = 0;
                } else {
                    if (topic.getTopics().getAgree().getRate() != null)
                        agreeRate = Integer.parseInt(topic.getTopics().getAgree().getRate());
                    if (topic.getTopics().getDisagree().getRate() != null)
                        disagreeRate = Integer.parseInt(topic.getTopics().getDisagree().getRate());
                }
                // Saved only after a successful answer; the click handler reads this record to
                // refuse a second vote.
                RecordUtil.saveVoteInfo(mContext, topic.getId(), votePosition);

                // The side is passed on again so the animation colours match the vote just made.
                setVoteResult(str, recycleViewHolder);
            }

            @Override
            public void onFailure(Call<ResponseBase> call, Throwable t) {
                // Nothing is saved on failure (or an error answer), so the same topic can be voted
                // on again.
                Toast.makeText(mContext, "投票失败，您可以重新进行投票", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 投票结束后的动画演示
     *
     * @param status
     */
    private void setVoteResult(String status, RecycleViewHolder recycleViewHolder) {
        votePosition = status;
        // The background is GONE after each bind, so the animation starts only for the first
        // result shown since this holder was last bound.
        if (recycleViewHolder.voteResultBg.getVisibility() == View.GONE) {
            recycleViewHolder.voteResultBg.setVisibility(View.VISIBLE);
            //动画左右条设置
            agreeHeight = (MAX_RESULT_HEIGHT * agreeRate) / 100;
            showLftHeight = ITEM_RESULT_HEIGHT;
            disagreeHeight = (MAX_RESULT_HEIGHT * disagreeRate) / 100;
            showRightHeight = ITEM_RESULT_HEIGHT;
            //左右条在结果条的底端
            showHanlerLeft(recycleViewHolder, 0);
            showHanlerRight(recycleViewHolder, 0);
        }
    }
    /**
     * Posts one left-bar step carrying the holder, after delay milliseconds.
     */
    private void showHanlerLeft(RecycleViewHolder recycleViewHolder,int delay) {
        Message msgLeft = new Message();
        msgLeft.what = LEFT_HEIGHT_SHOW;
        msgLeft.obj = recycleViewHolder;
        handler.sendMessageDelayed(msgLeft, delay);
    }

    /**
     * Posts one right-bar step carrying the holder, after the given delay in milliseconds.
     */
    private void showHanlerRight(RecycleViewHolder recycleViewHolder,int deley) {
        Message msgRight = new Message();
        msgRight.what = RIGHT_HEIGHT_SHOW;
        msgRight.obj = recycleViewHolder;
        handler.sendMessageDelayed(msgRight, deley);

    }
    /**
     * Draws one left-bar step: the agree bar gets the highlighted shape, green text and leaf if
     * agree was voted, otherwise the other shape and white text.
     */
    public void showLeftResult(RecycleViewHolder recycleViewHolder) {
        if (votePosition.equals(Agree_Status)) {
            recycleViewHolder.voteResultLeft.setBackgroundResource(R.drawable.result_agree_shape);
            recycleViewHolder.voteAgreeRate.setTextColor(mContext.getResources().getColor(R.color.beauty_grenn));
            recycleViewHolder.greenleafLeft.setVisibility(View.VISIBLE);
        }else{
            recycleViewHolder.voteResultLeft.setBackgroundResource(R.drawable.result_disagree_shape);
            recycleViewHolder.voteAgreeRate.setTextColor(Color.WHITE);
        }
        RelativeLayout.LayoutParams params;
        // Below the target, the current height is drawn and the next step queued. For a target of
        // 80 dp the steps draw 30, 60 and then 80 dp, the last step reaching 90 ≥ 80 and stopping.
        if (showLftHeight < agreeHeight) {
            showHanlerLeft(recycleViewHolder,50);
            params = new RelativeLayout.LayoutParams(CommUtils.dp2px(mContext, 3), CommUtils.dp2px(mContext, showLftHeight));
            showLftHeight = showLftHeight + ITEM_RESULT_HEIGHT;
        } else {
            // Any left step still queued is dropped.
            handler.removeMessages(LEFT_HEIGHT_SHOW);
            params = new RelativeLayout.LayoutParams(CommUtils.dp2px(mContext, 3), CommUtils.dp2px(mContext, agreeHeight));
        }
        // Anchored to the bottom and centred, the 3 dp wide bar grows upward as its height rises.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recycleViewHolder.voteResultLeft.setLayoutParams(params);

    }
    /**
     * Mirrors showLeftResult for the disagree bar, highlighted when disagree was voted.
     */
    public void showRightResult(RecycleViewHolder recycleViewHolder) {
        if (votePosition.equals(Disagree_Status)) {
            recycleViewHolder.voteResultRight.setBackgroundResource(R.drawable.result_agree_shape);
            recycleViewHolder.voteDisgreeRate.setTextColor(mContext.getResources().getColor(R.color.beauty_grenn));
            recycleViewHolder.greenleafRight.setVisibility(View.VISIBLE);
        }else{
            recycleViewHolder.voteResultRight.setBackgroundResource(R.drawable.result_disagree_shape);
            recycleViewHolder.voteDisgreeRate.setTextColor(Color.WHITE);
        }
        RelativeLayout.LayoutParams params;
        // Same stepping as the left bar, against disagreeHeight: for 20 dp the first step sees 30
        // ≥ 20 and draws 20 dp at once.
        if (showRightHeight < disagreeHeight) {
            showHanlerRight(recycleViewHolder,50);
            params = new RelativeLayout.LayoutParams(CommUtils.dp2px(mContext, 3), CommUtils.dp2px(mContext, showRightHeight ));
            showRightHeight = showRightHeight + ITEM_RESULT_HEIGHT;
        } else {
            // Any right step still queued is dropped.
            handler.removeMessages(RIGHT_HEIGHT_SHOW);
            params = new RelativeLayout.LayoutParams(CommUtils.dp2px(mContext, 3), CommUtils.dp2px(mContext, disagreeHeight));
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recycleViewHolder.voteResultRight.setLayoutParams(params);

    }

    /**
     * Holds the views of one topic row, looked up once when the row is inflated.
     */
    public class RecycleViewHolder extends RecyclerView.ViewHolder {

        private final RecyclingImageView voteRightimg;
        private final LinearLayout voteRightbutton;
        private final RecyclingImageView voteLeftimg;
        private final LinearLayout voteLeftbutton;

        private final FrameLayout voteResultBg;
        private final TextView voteTotal;
        private final FrameLayout voteResultLeft;
        private final FrameLayout voteResultRight;
        private final TextView voteAgreeRate;
        private final TextView voteDisgreeRate;
        private final ImageView greenleafLeft;
        private final ImageView greenleafRight;

        private final TextView topicTitle;

        private View itemView;
        TextView tv;

        public RecycleViewHolder(View view) {
            super(view);
            itemView = view;
            topicTitle = view.findViewById(R.id.vote_title);
            voteResultBg = view.findViewById(R.id.vote_result);
            voteTotal = view.findViewById(R.id.vote_total);
            voteResultLeft = view.findViewById(R.id.vote_result_left);
            voteResultRight = view.findViewById(R.id.vote_result_right);
            voteAgreeRate = view.findViewById(R.id.vote_agree_rate);
            voteDisgreeRate = view.findViewById(R.id.vote_disagree_rate);
            greenleafLeft = view.findViewById(R.id.greenleaf_left);
            greenleafRight = view.findViewById(R.id.greenleaf_right);

            voteRightimg = view.findViewById(R.id.vote_publish_rightimg);
            voteRightbutton = view.findViewById(R.id.vote_publish_rightbutton);
            voteLeftimg = view.findViewById(R.id.vote_publish_leftimg);
            voteLeftbutton = view.findViewById(R.id.vote_publish_leftbutton);

        }
    }

    /**
     * Holds the footer's spinner and load-more label.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar pbLoading;
        private TextView tvLoadMore;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tvLoadMore = itemView.findViewById(R.id.tv_item_footer_load_more);
            pbLoading = itemView.findViewById(R.id.pb_item_footer_loading);
        }
    }

    /**
     * Shows the spinner in place of the label; does nothing until a footer row has been bound.
     */
    public void showLoading(){
        if(pbLoading!=null&&tvLoadMore!=null){
            pbLoading.setVisibility(View.VISIBLE);
            tvLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the label with the given text in place of the spinner; does nothing until a footer row
     * has been bound.
     */
    public void showLoadMore(String text){
        if(pbLoading!=null&&tvLoadMore!=null){
            pbLoading.setVisibility(View.GONE);
            tvLoadMore.setVisibility(View.VISIBLE);
            tvLoadMore.setText(text);
        }
    }
}
