/*
 * Binds a topic screen. Position 0 is a header with the topic's view count, post total and
 * description, and each later position shows one post from dataList, offset by one. Rows appear
 * only after setTopic, and replaceAll swaps the list and redraws. Each post row sizes and adds its
 * pictures, styles a leading topic tag, fills its counts and sends likes, and it stores the tapped
 * row in clickHolder and clickData before opening DetailActivity. As an observer of WeDetailModel,
 * update writes like, comment and view counts from that screen back into the stored row and item,
 * while binding the header also pushes the topic's view count out through TopicModel.
 */
package com.cytavio.treehole.wefragment.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.CustomView.ExpandableTextView;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.utils.ClickLimitUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.utils.ViewShowUtils;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.wefragment.topic.TopicModel;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.wefragment.ui.TagInfoActivity;
import com.cytavio.treehole.widget.event.Event;
import com.cytavio.treehole.write.ImageFullScreenActivity;
import com.cytavio.treehole.write.bean.ImageBean;
import com.cytavio.treehole.write.bean.MainListCardBean;
import com.cytavio.treehole.write.bean.MainListCardContentBean;
import com.cytavio.treehole.write.transformations.RoundedCornersTransformation;
import com.cytavio.treehole.write.view.SingleSiteImageCardItemView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicInfoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer{
    /**
     * Holds posts only. The header is not stored here, so the list index is the adapter position
     * minus one.
     */
    private ArrayList<DetailInfoItem> dataList = new ArrayList<DetailInfoItem>();
    private Context mContext;
    private final int HeaderType = 0;
    private final int ListType = 1;
    /**
     * Set by setTopic. While it is null, the header's fields keep whatever text they already had.
     */
    private WeTopicInfo topicTag;
    /**
     * Shown in the header. It is set apart from dataList, so it need not match dataList.size().
     */
    private int total;
    private Handler handler;
    /**
     * Gate for getItemCount. It becomes true in setTopic, and nothing in this class sets it back.
     */
    private boolean isGetInfo = false;
    public TopicInfoRecyclerAdapter(Context c) {
        this.mContext = c;
        // Subscribes at construction, so update receives WeDetailModel events from the moment the
        // adapter exists.
        WeDetailModel.getInstance().addObserver(this);

    }


    /**
     * Does not notify the RecyclerView. The header shows the new total at its next bind.
     */
    public void setTotal(int total){
        this.total = total;
    }

    /**
     * Does not notify by itself. The header and rows appear at the next notify, such as the one in
     * replaceAll.
     */
    public void setTopic(WeTopicInfo topicTag){
        isGetInfo = true;
        this.topicTag = topicTag;
    }

    /**
     * Clears first, so a null or empty list leaves only the header. The items are copied into
     * dataList, so later changes to the infos list are not seen.
     */
    public void replaceAll(List<DetailInfoItem> infos) {
        dataList.clear();
        if (infos != null && infos.size() > 0) {
            dataList.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns these two types, so the default branch with its null holder
        // is not reached.
        switch (viewType) {
            case HeaderType:
                View headerlayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.me_zhan_topic_list_header, viewGroup, false);
                holder = new HeaderHolder(headerlayout);

                break;
            case ListType:
                View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.we_info_item_card, viewGroup, false);
                holder = new OneViewHolder(layout);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Position 0 is always the header, and item n is dataList[n - 1]; for example, position 3
        // shows dataList.get(2).
        if (position == 0) {
            HeaderHolder holder = (HeaderHolder) viewholder;
            showHeaderInfo(holder);
        } else {

            final OneViewHolder holder = (OneViewHolder) viewholder;
            final DetailInfoItem data = dataList.get(position - 1);
            showList(holder, data);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return HeaderType;
        return ListType;
    }

    /**
     * 处理Header逻辑
     */
    private void showHeaderInfo(HeaderHolder holder) {
        if(topicTag != null){
            if(topicTag.getCount() != null){
                holder.headerView.setText(topicTag.getCount().getView());
                // Runs on every header bind, so each rebind sends the view count through
                // TopicModel again. The count is a string here, and Integer.parseInt throws
                // NumberFormatException if it is not a decimal int.
                TopicModel.getInstance().notifyTopicClickViewSuccess(Integer.parseInt(topicTag.getCount().getView()));
            }
            // Shows 0 if setTotal was never called, because that is the int field's default.
            holder.headerCount.setText(total+"条心事");
            holder.headerContents.setText(topicTag.getDesc());
        }
    }

    /**
     * 处理列表item
     */
    private void showList(OneViewHolder holder, final DetailInfoItem data) {
        // Holders are recycled, so the previous post's picture views are removed first, and new
        // picture views are inflated on every bind.
        if (data.getPicList() != null && data.getPicList().size() > 0) {// 图片相关
            holder.imgShowLayout.removeAllViews();
            holder.imgShowLayout.setVisibility(View.VISIBLE);
            // The available width is the screen width less 64dp. For example, a 1080 px screen
            // with dp2px(64) = 192 leaves 888 px.
            int width = this.mContext.getResources().getDisplayMetrics().widthPixels - CommUtils.dp2px(mContext, 64);

            // These are the container's own params, edited in place. With four or more pictures no
            // branch assigns them, so the size left from an earlier bind stays.
            ViewGroup.LayoutParams params = holder.imgShowLayout.getLayoutParams();
            // For one picture, the size follows its stored width and height, scaled from a
            // 1080-wide design. With 888 px, a square picture gets 411 × 411. A wider one gets
            // width 575 and height 575 × 430 / 700 = 353. A taller one keeps width 411 and gets
            // height 411 × 690 / 500 = 567.
            if (data.getPicList().size() == 1) {
                int imgWidth = data.getPicList().get(0).info.width;
                int imgHeight = data.getPicList().get(0).info.height;
                params.width = (int) (width * 500f / 1080f);
                if (imgWidth == imgHeight) {
                    params.height = params.width;
                } else if (imgWidth > imgHeight) {
                    params.width = (int) (width * 700f / 1080f);
                    params.height = (int) (params.width * 430f / 700f);
                } else {
                    params.height = (int) (params.width * 690f / 500f);
                }
            } else if (data.getPicList().size() == 2) {
                params.width = (int) (width * 2f / 3f) + CommUtils.dp2px(mContext, 20);
                params.height = width / 3;
            } else if (data.getPicList().size() == 3) {
                params.width = width + CommUtils.dp2px(mContext, 20);
                params.height = width / 3;
            }

            holder.imgShowLayout.setLayoutParams(params);
            for (int i = 0; i < data.getPicList().size(); i++) {
                final ImageBean bean = data.getPicList().get(i);
                final int index = i;
                final SingleSiteImageCardItemView imgView = (SingleSiteImageCardItemView) LayoutInflater.from(mContext).inflate(
                        R.layout.view_site_list_card_img_item, null);
                // listSize is passed as 0, which matches no case in setImageViewRadius, so each
                // picture keeps rounded corners on all sides.
                setImageViewRadius(imgView, i, i, 0);
                imgView.setImageUrl(false, Glide.with(mContext), bean);
                // The 20dp added above is taken off again, and the rest is split evenly into
                // squares. With three pictures that is 888 / 3 = 296 px each, and the two 10dp
                // right margins (60 px) bring the row back to 948.
                int totalWidth = params.width - CommUtils.dp2px(mContext, 20);
                // A single picture gets no params here, so addView gives it the LinearLayout's
                // default params inside the sized container.
                if (data.getPicList().size() > 1) {
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(totalWidth / data.getPicList().size(), totalWidth / data.getPicList().size());
                    if (i != data.getPicList().size() - 1) {
                        imageParams.rightMargin = CommUtils.dp2px(mContext, 10);
                    }
                    imgView.setLayoutParams(imageParams);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while ClickLimitUtils.canClick returns false.
                        if (ClickLimitUtils.canClick()) {
                            Drawable drawable = imgView.getSrcDrawable();
                            // The full-screen viewer opens only once this picture holds a bitmap,
                            // Glide bitmap or GIF drawable. Until then, a loading toast is shown
                            // instead.
                            if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                                // The drawables go through a static field on
                                // ImageFullScreenActivity rather than the intent, and they are set
                                // before startActivity. The intent carries the picture list
                                // wrapped in a MainListCardBean, the tapped index and each
                                // picture's on-screen Rect.
                                ImageFullScreenActivity.drawables = getDrawables(holder);
                                Intent intent = new Intent(mContext, ImageFullScreenActivity.class);
                                MainListCardBean bean = new MainListCardBean();
                                MainListCardContentBean item = new MainListCardContentBean();
                                item.images = data.getPicList();
                                bean.content = item;
                                intent.putExtra("data", bean);
                                intent.putExtra("index", index);
                                intent.putExtra("rect", getRects(holder));
                                mContext.startActivity(intent);
                                // Passing 0 for both animations turns off the window transition.
                                // This only applies when the context is an Activity.
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).overridePendingTransition(0, 0);
                                }
                            } else {
                                Toast.makeText(mContext, "加载中...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                holder.imgShowLayout.addView(imgView);
            }

        } else {// 无图片
            holder.imgShowLayout.setVisibility(View.GONE);
        }

        // The view is hidden before the check because recycled holders keep the previous post's
        // visibility.
        holder.infoTop.setVisibility(View.GONE);
        if (data.isTop()) {
            holder.infoTop.setVisibility(View.VISIBLE);
        }

        // Only the first hot comment is used, and it is shown only when its text is non-empty. The
        // layout is hidden first for the same recycling reason.
        holder.hotCmtLayout.setVisibility(View.GONE);
        if (data.getHotCmt() != null && data.getHotCmt().size() > 0 && !TextUtils.isEmpty(data.getHotCmt().get(0).getContents())) {
            holder.hotCmtLayout.setVisibility(View.VISIBLE);
            holder.hotCmt.setText(data.getHotCmt().get(0).getContents());
        }
        if (data.getMood() != null && data.getMood().getIcon() != null) {
            Picasso.with(mContext).load(data.getMood().getIcon()).tag(data.getMood().getIcon()).into(holder.weInfoMood);
        }
        // Opens TagInfoActivity with the post's mood object as the "Tag" extra.
        holder.weInfoMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Emotion_Click_PPC_wxy");
                Intent intent = new Intent(mContext, TagInfoActivity.class);
                intent.putExtra("Tag", data.getMood());
                mContext.startActivity(intent);
            }
        });
        // Only reports an event. Tapping the avatar opens nothing.
        holder.weInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Image_Click_PPC_wxy");
            }
        });

        // Without a tag, clickable display is turned off and the plain contents are shown.
        if (TextUtils.isEmpty(data.getTag())) {
            holder.weInfoContents.setShownClickable(false);
            holder.weInfoContents.setText("");
            holder.weInfoContents.setText(data.getContents());
        } else {
            // With a tag, the text starts with '#', the tag and two spaces. The span end of
            // tag.length() + 1 covers '#' plus the tag; for example, tag "abc" styles "#abc" at
            // [0, 4) and leaves the spaces and body plain.
            String contents = "#" + data.getTag() + "  " + data.getContents();
            SpannableString ss = new SpannableString(contents);
            final WeTopicInfo topicBean = new WeTopicInfo();
            topicBean.setTag(data.getTag());
            topicBean.setId(data.getTagId());
            // The span's onClick does nothing. Its visible effect comes from updateDrawState,
            // which paints the tag purple without an underline, while the StyleSpan below makes it
            // bold.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.beauty_purple_D7));
                    ds.setUnderlineText(false);
                }
            }, 0, data.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, data.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.weInfoContents.setShownClickable(true);
            holder.weInfoContents.setData(topicBean);
            holder.weInfoContents.setText(ss);
            // A transparent highlight keeps the clickable span from showing a press colour.
            holder.weInfoContents.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        // 设置用户头像
        if (data.getAvatar() != null && !data.getAvatar().equals("")) {
            PicassoUtils.setImgNetCicle(mContext, data.getAvatar(), holder.weInfoIcon);
        } else {
            // Without an avatar URL, a random built-in image is picked on every bind, so a
            // recycled post can come back with a different picture. The chosen index is stored on
            // the item with setNumber.
            Random random = new Random();
            int number = random.nextInt(BaseDataConfig.imgs.length);
            PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[number], holder.weInfoIcon);
            data.setNumber(number);
        }

        // The name view appears only on posts whose uid matches the signed-in user. With no user,
        // it stays hidden.
        if (UserModel.getInstance().getUser() != null && data.getUid().equals(UserModel.getInstance().getUser().getUid())) {// 是否是我的心事
            holder.weInfoName.setVisibility(View.VISIBLE);
        } else {
            holder.weInfoName.setVisibility(View.GONE);
        }
        holder.weInfoLikeTxt.setText("" + data.getCount().getLike());
        holder.commentCount.setText("" + data.getCount().getCmt());
        // The view count is formatted through ViewShowUtils.getViewCount, while the like and
        // comment counts are shown as raw numbers.
        holder.viewCount.setText(ViewShowUtils.getViewCount(data.getCount().getView()));
        // Each of the three listeners below stores this holder and item in clickHolder and
        // clickData before starting DetailActivity. That is how update later writes the detail
        // screen's results into this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", data);
                intent.putExtra("type", WeDetailModel.EVENT_TAG_CLICK_TYPE);
                clickHolder = holder;
                clickData = data;
                mContext.startActivity(intent);
            }
        });
        holder.weInfoContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", data);
                intent.putExtra("type", WeDetailModel.EVENT_TAG_CLICK_TYPE);
                clickHolder = holder;
                clickData = data;
                mContext.startActivity(intent);
            }
        });
        holder.showcommentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", data);
                intent.putExtra("type", WeDetailModel.EVENT_TAG_CLICK_TYPE);
                clickHolder = holder;
                clickData = data;
                mContext.startActivity(intent);
            }
        });
        // The like icon is reset first because a recycled holder may still show the liked icon
        // from another post.
        PicassoUtils.setImg(mContext, R.drawable.love_normal, holder.weInfoLikeImg);
        if (data.isLike()) {
            PicassoUtils.setImg(mContext, R.drawable.love_icon, holder.weInfoLikeImg);
        }
        holder.sendlikeLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row updates at once, before any server reply. Only a post not yet liked gets
                // the liked icon, isLike set to true and its count raised by one, for example 12
                // becomes 13.
                if (!data.isLike()) {
                    CommUtils.sendWeLike(mContext);
                    if (data.getMood() != null && data.getMood().getIcon() != null) {
                        T_StaticMethod.toastImg(mContext, data.getMood().getEmoji() + " +1", Toast.LENGTH_SHORT);
                    }
                    PicassoUtils.setImg(mContext, R.drawable.love_icon, holder.weInfoLikeImg);
                    data.setIsLike(true);
                    long likeCount = data.getCount().getLike() + 1;
                    holder.weInfoLikeTxt.setText("" + likeCount);
                    data.getCount().setLike(likeCount);
                }

                // The request is sent on every tap, whether or not the post was already liked.
                Call<ResponseBase> call = NetRequest.getHttpRequst().sendLike("v1/hole/like", data.getId(), AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
                // Both callbacks are empty, so neither a failure nor the server's reply changes
                // the row updated above.
                call.enqueue(new Callback<ResponseBase>() {
                    @Override
                    public void onFailure(Call<ResponseBase> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                    }
                });
            }
        });
        holder.weInfoLikeImg.setTag(data.getId());

    }

    /**
     * Row and item of the post last tapped to open DetailActivity. Both stay null until the first
     * tap, and update does nothing for its cases while clickHolder is null.
     */
    private OneViewHolder clickHolder;
    private DetailInfoItem clickData;

    /**
     * Holds one post row's views, looked up once. Its setters let update refresh counts without a
     * full rebind.
     */
    public class OneViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private final TextView infoTop;
        private final ImageView weInfoMood;
        private final ExpandableTextView weInfoContents;
        private final ImageView weInfoIcon;
        private final TextView weInfoName;
        private final TextView weInfoLikeTxt;
        private final TextView commentCount;
        private final ImageView weInfoLikeImg;
        private final RelativeLayout sendlikeLine;
        private final RelativeLayout showcommentRelativeLayout;
        private final LinearLayout hotCmtLayout;
        private final TextView hotCmt;
        private final TextView viewCount;
        private final ImageView weInfoViewImg;
        private final LinearLayout imgShowLayout;

        public OneViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            infoTop = itemView.findViewById(R.id.we_info_top);
            weInfoMood = itemView.findViewById(R.id.we_info_mood);
            weInfoContents = itemView.findViewById(R.id.we_info_contents);
            weInfoIcon = itemView.findViewById(R.id.we_info_icon);
            weInfoName = itemView.findViewById(R.id.we_info_name);
            weInfoLikeTxt = itemView.findViewById(R.id.we_info_liketxt);
            commentCount = itemView.findViewById(R.id.we_info_comment_count);
            weInfoLikeImg = itemView.findViewById(R.id.we_info_likeimg);
            sendlikeLine = itemView.findViewById(R.id.sendlike_relativeLayout);
            showcommentRelativeLayout = itemView.findViewById(R.id.showcomment_relativeLayout);
            hotCmtLayout = itemView.findViewById(R.id.we_info_hotcmt_layout);
            hotCmt = itemView.findViewById(R.id.we_info_hotcmt);
            viewCount = itemView.findViewById(R.id.we_info_view_count);
            weInfoViewImg = itemView.findViewById(R.id.we_info_view_img);
            imgShowLayout = itemView.findViewById(R.id.we_info_img_layout);
            // Makes the contents view clickable so it can take the detail-opening listener set in
            // showList.
            weInfoContents.setClickable(true);
        }

        public void setViewCount(String viewCount){
            this.viewCount.setText(viewCount);
        }

        public View getItemView() {
            return view;
        }

        public void setCommentCount(long count) {
            commentCount.setText(count + "");
        }

        /**
         * In update's like-success case, this always shows the liked icon. The count is replaced
         * with the given total, not incremented.
         */
        public void setImgAndContent(long like) {
            PicassoUtils.setImg(TopicInfoRecyclerAdapter.this.mContext, R.drawable.love_icon, weInfoLikeImg);
            weInfoLikeTxt.setText(like + "");
        }
    }

    /**
     * Views for position 0, filled by showHeaderInfo.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder{
        private final TextView headerView;
        private final TextView headerCount;
        private final TextView headerContents;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.me_zhan_topic_header_view);
            headerCount = itemView.findViewById(R.id.me_zhan_topic_header_count);
            headerContents = itemView.findViewById(R.id.me_zhan_topic_header_contents);
        }
    }

    /**
     * 获取列表中图片所在位置信息
     */
    public ArrayList<Rect> getRects(OneViewHolder holder) {
        // Stays null when the row has no picture views, so the viewer would then receive a null
        // rect extra.
        ArrayList<Rect> rects = null;
        if (holder.imgShowLayout != null && holder.imgShowLayout.getChildCount() > 0) {
            rects = new ArrayList<Rect>();
            for (int i = 0; i < holder.imgShowLayout.getChildCount(); i++) {
                View view = holder.imgShowLayout.getChildAt(i);
                Rect rect = new Rect();
                // getGlobalVisibleRect gives screen coordinates of the visible part only, so a
                // picture partly scrolled off yields a clipped rect.
                view.getGlobalVisibleRect(rect);
                rects.add(rect);
            }
        }

        return rects;
    }

    /**
     * 获取列表中图片drawable对象，用于ImageFullScreenActivity
     */
    public Drawable[] getDrawables(OneViewHolder holder) {
        // The array length equals the child count, and its slots line up with getRects by index. A
        // child that is not a SingleSiteImageCardItemView leaves its slot null.
        Drawable[] drawables = null;
        if (holder.imgShowLayout != null && holder.imgShowLayout.getChildCount() > 0) {
            drawables = new Drawable[holder.imgShowLayout.getChildCount()];
            for (int i = 0; i < holder.imgShowLayout.getChildCount(); i++) {
                View view = holder.imgShowLayout.getChildAt(i);
                if (view instanceof SingleSiteImageCardItemView) {
                    drawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                }
            }
        }
        return drawables;
    }

    private void setImageViewRadius(SingleSiteImageCardItemView imgView, int position, int columnNum, int listSize) {
        // Defaults to ALL. For two or three pictures, the first gets LEFT and the last RIGHT,
        // while the middle one of three keeps ALL.
        RoundedCornersTransformation.CornerType cornerType = RoundedCornersTransformation.CornerType.ALL;
        switch (listSize) {
            case 1: {
                cornerType = RoundedCornersTransformation.CornerType.ALL;
            }
            break;
            case 2:
            case 3:
                if (position == 0) {
                    cornerType = RoundedCornersTransformation.CornerType.LEFT;
                } else if (position == listSize - 1) {
                    cornerType = RoundedCornersTransformation.CornerType.RIGHT;
                }
                break;
        }
        imgView.setRadius(cornerType);
    }

    @Override
    public int getItemCount() {
        // No rows, not even the header, appear until setTopic has been called. Counted from the
        // list alone, which changes only with a notify: offline, the screen empties it.
        if(isGetInfo){
            // Adds one for the header, so 5 posts give 6 rows.
            return dataList != null ? dataList.size() + 1 : 1;
        }
        return 0;
    }


    @Override
    public void update(Observable observable, Object o) {
        Event event = (Event) o;
        switch (event.code){
            // On like success, event.data is the new total. It is written to the row and the item,
            // and isLike is set so a later rebind shows the post as liked.
            case WeDetailModel.EVENT_TAG_CLICK_LIKE_SUCCESS:
                if (clickHolder != null) {
                    clickHolder.setImgAndContent((Long) event.data);
                    clickData.setIsLike(true);
                    clickData.getCount().setLike((Long) event.data);
                }
                break;
            // On a published comment, the total from the event replaces the comment count on both
            // the row and the item.
            case WeDetailModel.EVENT_TAG_CLICK_PUBLISH_SUCCESS:
                if (clickHolder != null) {
                    clickHolder.setCommentCount((Long) event.data);
                    clickData.getCount().setCmt((Long) event.data);
                }
                break;
            // On a view update, the count is stored on the item and then shown through
            // getViewCount.
            case WeDetailModel.EVENT_TAG_VIEW_SUCCESS:
                if (clickHolder != null) {
                    clickData.getCount().setView((Long) event.data);
                    clickHolder.setViewCount(ViewShowUtils.getViewCount((Long) event.data));
                }
                break;
            default:break;
        }
    }
}
