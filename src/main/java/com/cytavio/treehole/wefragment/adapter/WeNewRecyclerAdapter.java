/*
 * Binds a list of DetailInfoItem posts to card views in a RecyclerView, showing each item either
 * as an ad or as a post with its mood icon, optional topic tag, images, hot comment and like,
 * comment and view counts. Taps open the detail, topic, tag or full-screen image screens. A tap on
 * a card stores its holder and item in clickHolder and clickData. update(), called through the
 * Observer registration with WeDetailModel, later writes like, comment and view counts back into
 * both. The like button changes the card at once and sends a request through NetRequest, and the
 * attach and detach callbacks time how long each adapter position stays on screen.
 */
package com.cytavio.treehole.wefragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.cytavio.treehole.utils.admanager.AdViewHolder;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.wefragment.topic.ui.TopicInfoActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeNewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    private static final int TYPE_HEADER_INFO = 0;
    private static final int TYPE_LIST = 1;
    private Context mContext;
    /**
     * Backing list owned by the adapter: replaceAll copies elements into it rather than keeping
     * the caller's list.
     */
    private List<DetailInfoItem> dataList = new ArrayList<>();
    /**
     * Maps an adapter position to the System.currentTimeMillis() value of its last attach to the
     * window, read back on detach; entries are overwritten but never removed.
     */
    private HashMap<Integer, Long> map = new HashMap<>();
    /**
     * Holder and item of the card last tapped to open DetailActivity; update() writes counts back
     * into these two, and does nothing while clickHolder is still null.
     */
    private OneViewHolder clickHolder;
    private DetailInfoItem clickData;
    private Handler handler;

    public WeNewRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
        // Registers for WeDetailModel notifications, which are handled in update(). The owning
        // fragment removes it when its view is destroyed.
        WeDetailModel.getInstance().addObserver(this);
    }

    /**
     * Every position gets TYPE_LIST, which is what lets showList cast each holder to
     * OneViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_LIST;
    }

    /**
     * The list is cleared first, so a null or empty argument leaves the adapter empty; either way
     * notifyDataSetChanged rebinds all visible rows.
     */
    public void replaceAll(List<DetailInfoItem> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two view types above are handled; any other viewType returns null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER_INFO:
                View headerInfo = LayoutInflater.from(parent.getContext()).inflate(R.layout.we_tag_info_item, parent, false);
                viewHolder = new TagInfoHeader(headerInfo);
                break;
            case TYPE_LIST:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.we_info_item_card, parent, false);
                viewHolder = new OneViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        showList(holder, position);
    }


    /**
     * Holders are recycled, so each visibility, background and icon set in one branch is set the
     * other way in the opposite branch; this keeps an ad or pinned card's state from leaking into
     * the next item bound to the same holder.
     */
    private void showList(RecyclerView.ViewHolder viewholder, int position) {
        final OneViewHolder holder = (OneViewHolder) viewholder;
        final DetailInfoItem data = dataList.get(position);

        // An item carrying adItem is shown as an ad: the post views are hidden and the holder's
        // AdViewHolder is filled from it, and none of the post binding below runs.
        if (data.adItem != null) {
            holder.weInfoLayout.setVisibility(View.GONE);
            holder.weInfoMood.setVisibility(View.GONE);
            holder.weInfoTags.setVisibility(View.GONE);
            holder.mAdContainer.setVisibility(View.VISIBLE);
            holder.refreshAdDataByList(data);
        } else {
            holder.weInfoLayout.setVisibility(View.VISIBLE);
            holder.weInfoMood.setVisibility(View.VISIBLE);
            holder.weInfoTags.setVisibility(View.VISIBLE);
            holder.mAdContainer.setVisibility(View.GONE);

            // Pinned items get their own card and hot-comment backgrounds plus the infoTop label.
            if (data.isTop()) {
                holder.weInfoLayout.setBackgroundResource(R.drawable.we_info_top_background_gradient);
                holder.infoTop.setVisibility(View.VISIBLE);
                holder.hotCmtLayout.setBackgroundResource(R.drawable.we_info_top_hotcmt_gradient);
            } else {
                holder.weInfoLayout.setBackgroundResource(R.drawable.we_detail_background_gradient);
                holder.infoTop.setVisibility(View.GONE);
                holder.hotCmtLayout.setBackgroundResource(R.drawable.we_info_hotcmt_gradient);
            }

            // Only the first hot comment in the list is shown.
            if (data.getHotCmt() != null && data.getHotCmt().size() > 0) {
                holder.hotCmtLayout.setVisibility(View.VISIBLE);
                holder.hotCmt.setText(data.getHotCmt().get(0).getContents());
            } else {
                holder.hotCmtLayout.setVisibility(View.GONE);
            }

            if (data.getPicList() != null && data.getPicList().size() > 0) {
                // Old image views are removed first, because the holder may come from another item
                // and the addView calls below would otherwise append to them.
                holder.imgShowLayout.removeAllViews();
                holder.imgShowLayout.setVisibility(View.VISIBLE);
                // Frame size depends on the image count, scaled against max_width (screen width
                // less 64 dp) in 1080 units. With max_width = 1080: one square image gives
                // 500x500, one wider than tall 700x430, one taller than wide 500x690; two images
                // give 720 + 20 dp by 360; three give 1080 + 20 dp by 360. With four or more no
                // branch matches and the frame keeps its current params.
                int max_width = mContext.getResources().getDisplayMetrics().widthPixels - CommUtils.dp2px(mContext, 64);
                ViewGroup.LayoutParams params = holder.imgShowLayout.getLayoutParams();
                if (data.getPicList().size() == 1) {
                    int width = data.getPicList().get(0).info.width;
                    int height = data.getPicList().get(0).info.height;
                    params.width = (int) (max_width * 500.0f / 1080);
                    if (width == height) {
                        params.height = params.width;
                    } else if (width > height) {
                        params.width = (int) (max_width * 700.0F / 1080);
                        params.height = (int) (params.width * 430.0f / 700);
                    } else {
                        params.height = (int) (params.width * 690.0f / 500);
                    }
                } else if (data.getPicList().size() == 2) {
                    params.width = (int) (max_width * 2.0f / 3) + CommUtils.dp2px(mContext, 20);
                    params.height = max_width / 3;
                } else if (data.getPicList().size() == 3) {
                    params.width = max_width + CommUtils.dp2px(mContext, 20);
                    params.height = max_width / 3;
                }
                holder.imgShowLayout.setLayoutParams(params);

                for (int j = 0; j < data.getPicList().size(); j++) {
                    ImageBean imageBean = data.getPicList().get(j);
                    // i is a final copy of j so the click listener can capture this image's index.
                    final int i = j;
                    final SingleSiteImageCardItemView imgView = (SingleSiteImageCardItemView) LayoutInflater.from(mContext).inflate(R.layout.view_site_list_card_img_item, null);
                    setImageViewRadius(imgView, i, data.getPicList().size());
                    imgView.setImageUrl(false, Glide.with(mContext), imageBean);

                    // Multi-image tiles are square, split evenly from the frame width minus the 20
                    // dp added above. With max_width = 1080, both two and three images give 360 px
                    // tiles, matching the 360 px frame height, and every tile but the last gets a
                    // 10 dp right margin. A single image gets no explicit layout params here.
                    int imgWidth = params.width - CommUtils.dp2px(mContext, 20);
                    if (data.getPicList().size() > 1) {
                        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(imgWidth / data.getPicList().size(), imgWidth / data.getPicList().size());
                        if (i != data.getPicList().size() - 1) {
                            lpp.rightMargin = CommUtils.dp2px(mContext, 10);
                        }
                        imgView.setLayoutParams(lpp);
                    }

                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ClickLimitUtils.canClick gates the tap before anything opens.
                            if (ClickLimitUtils.canClick()) {
                                // Full screen opens only once the image has a loaded drawable of
                                // one of these types; otherwise a loading toast is shown and
                                // nothing opens.
                                final Drawable drawable = imgView.getSrcDrawable();
                                if (drawable != null && (drawable instanceof BitmapDrawable
                                        || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                                    // The drawables travel through a static field on
                                    // ImageFullScreenActivity rather than the intent; the intent
                                    // carries the image list, the tapped index and each image's
                                    // on-screen rectangle from getRects.
                                    ImageFullScreenActivity.drawables = getDrawables(holder);
                                    Intent intent = new Intent(mContext, ImageFullScreenActivity.class);
                                    MainListCardBean bean = new MainListCardBean();
                                    MainListCardContentBean contentBean = new MainListCardContentBean();
                                    contentBean.images = data.getPicList();
                                    bean.content = contentBean;
                                    intent.putExtra("data", bean);
                                    intent.putExtra("index", i);
                                    intent.putExtra("rect", getRects(holder));
                                    mContext.startActivity(intent);
                                    // overridePendingTransition is an Activity method, so the
                                    // transition is disabled only when the context is an Activity.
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
            } else {
                holder.imgShowLayout.setVisibility(View.GONE);
            }

            if (data.getMood() != null && data.getMood().getIcon() != null) {
                Picasso.with(mContext).load(data.getMood().getIcon()).tag(data.getMood().getIcon()).into(holder.weInfoMood);
            }

            // Without a tag the text is plain and not clickable; setting it to an empty string
            // first clears any spanned text left by a previous bind.
            if (TextUtils.isEmpty(data.getTag())) {
                holder.weInfoContents.setShownClickable(false);
                holder.weInfoContents.setText("");
                holder.weInfoContents.setText(data.getContents());
            } else {
                // The tag is prefixed as "#tag" followed by two spaces, and both spans cover
                // indices 0 to tag length + 1, which is exactly the "#tag" part. For tag "abc"
                // that is [0, 4) of "#abc  ...", shown bold in purple and opening
                // TopicInfoActivity when tapped.
                String str = "#" + data.getTag() + "  " + data.getContents();
                SpannableString sp = new SpannableString(str);

                final WeTopicInfo topicBean = new WeTopicInfo();
                topicBean.setTag(data.getTag());
                topicBean.setId(data.getTagId());

                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(mContext, TopicInfoActivity.class);
                        intent.putExtra("WeTopicBean", topicBean);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.beauty_purple_D7));
                        ds.setUnderlineText(false);
                    }
                }, 0, data.getTag().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.BOLD), 0, data.getTag().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.weInfoContents.setShownClickable(true);
                holder.weInfoContents.setData(topicBean);
                holder.weInfoContents.setText(sp);
                // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
                // highlight keeps the tapped span from being tinted.
                holder.weInfoContents.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
                holder.weInfoContents.setMovementMethod(LinkMovementMethod.getInstance());
            }

            holder.weInfoMood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportAgent.onEvent("We_Emotion_Click_PPC_wxy");
                    Intent intent = new Intent(mContext, TagInfoActivity.class);
                    intent.putExtra("Tag", data.getMood());
                    mContext.startActivity(intent);
                }
            });

            holder.weInfoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportAgent.onEvent("We_Image_Click_PPC_wxy");
                }
            });

            // With no avatar URL a random local image from BaseDataConfig.imgs is shown; a new
            // index is drawn on each bind and written to the item with setNumber.
            if (data.getAvatar() == null || data.getAvatar().equals("")) {
                int number = new Random().nextInt(BaseDataConfig.imgs.length);
                PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[number], holder.weInfoIcon);
                data.setNumber(number);
            } else {
                PicassoUtils.setImgNetCicle(mContext, data.getAvatar(), holder.weInfoIcon);
            }

            // The name view is hidden by default and shown only when a user is logged in and the
            // post's uid equals theirs.
            holder.weInfoName.setVisibility(View.GONE);
            if (UserModel.getInstance().getUser() != null && UserModel.getInstance().getUser().getUid() != null) {
                if (data.getUid().equals(UserModel.getInstance().getUser().getUid())) {
                    holder.weInfoName.setVisibility(View.VISIBLE);
                }
            }

            holder.weInfoLikeTxt.setText("" + data.getCount().getLike());
            holder.commentCount.setText("" + data.getCount().getCmt());
            // The view count goes through ViewShowUtils.getViewCount for formatting, while like
            // and comment counts are shown as raw numbers.
            holder.viewCount.setText(ViewShowUtils.getViewCount(data.getCount().getView()));

            // The card and its text view get the same handler, because the text view is made
            // clickable in the holder and consumes its own taps, which then never reach itemView.
            // Both store the holder and item in clickHolder and clickData before starting
            // DetailActivity, so update() knows which card to refresh.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                    ReportAgent.onEvent("Contents_Browse_PPC_wxy", "from", "new");
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("WeInfoItem", data);
                    intent.putExtra("type", WeDetailModel.EVENT_WE_NEW_CLICK_TYPE);
                    clickHolder = holder;
                    clickData = data;
                    mContext.startActivity(intent);
                }
            });

            holder.weInfoContents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                    ReportAgent.onEvent("Contents_Browse_PPC_wxy", "from", "new");
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("WeInfoItem", data);
                    intent.putExtra("type", WeDetailModel.EVENT_WE_NEW_CLICK_TYPE);
                    clickHolder = holder;
                    clickData = data;
                    mContext.startActivity(intent);
                }
            });

            // The icon is reset to the unliked image before the liked check, because a recycled
            // holder may still show a previous item's liked state.
            PicassoUtils.setImg(mContext, R.drawable.love_normal, holder.weInfoLikeImg);
            if (data.isLike()) {
                PicassoUtils.setImg(mContext, R.drawable.love_icon, holder.weInfoLikeImg);
            }

            holder.sendlikeLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A getConnStatus result of "0" is treated as offline: a toast is shown and no
                    // request is sent.
                    if (CommUtils.getConnStatus(mContext).equals("0")) {
                        T_StaticMethod.toastBottom(mContext, mContext.getString(R.string.l_check_download_no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        // A not-yet-liked item is updated at once: the icon switches, the item is
                        // marked liked and the count rises by one (for example 7 becomes 8) on
                        // both the text and the item, so a later rebind shows the same value.
                        if (!data.isLike()) {
                            CommUtils.sendWeLike(mContext);
                            ReportAgent.onEvent("Contents_Browse_PPC_wxy", "from", "new");
                            if (data.getMood() != null && data.getMood().getIcon() != null) {
                                T_StaticMethod.toastImg(mContext, data.getMood().getEmoji() + " +1", Toast.LENGTH_SHORT);
                            }
                            PicassoUtils.setImg(mContext, R.drawable.love_icon, holder.weInfoLikeImg);
                            data.setIsLike(true);

                            long count = data.getCount().getLike() + 1;
                            holder.weInfoLikeTxt.setText("" + count);
                            data.getCount().setLike(count);
                        }

                        // The request is enqueued asynchronously with the item id, the account
                        // token and device info; both callbacks are empty, so the card keeps the
                        // state set above whatever the reply.
                        Call<ResponseBase> call = NetRequest.getHttpRequst().sendLike("v1/hole/like",
                                data.getId(), AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
                        call.enqueue(new Callback<ResponseBase>() {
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

            holder.weInfoLikeImg.setTag(data.getId());
        }
    }

    /**
     * 获取图片位置数据
     *
     * @param holder
     * @return
     */
    public ArrayList<Rect> getRects(RecyclerView.ViewHolder holder) {
        // Collects each image child's on-screen rectangle with getGlobalVisibleRect, in child
        // order so that list index matches image index; returns null when the frame has no
        // children.
        ArrayList<Rect> list = null;
        if (((OneViewHolder) holder).imgShowLayout != null && ((OneViewHolder) holder).imgShowLayout.getChildCount() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < ((OneViewHolder) holder).imgShowLayout.getChildCount(); i++) {
                View child = ((OneViewHolder) holder).imgShowLayout.getChildAt(i);
                Rect rect = new Rect();
                child.getGlobalVisibleRect(rect);
                list.add(rect);
            }
        }
        return list;
    }

    /**
     * 获取图片
     *
     * @param holder
     * @return
     */
    public Drawable[] getDrawables(RecyclerView.ViewHolder holder) {
        // Builds an array with one slot per image child, in child order; a child that is not a
        // SingleSiteImageCardItemView leaves its slot null, and a frame without children gives
        // null.
        Drawable[] drawables = null;
        if (((OneViewHolder) holder).imgShowLayout != null && ((OneViewHolder) holder).imgShowLayout.getChildCount() > 0) {
            drawables = new Drawable[((OneViewHolder) holder).imgShowLayout.getChildCount()];
            for (int i = 0; i < ((OneViewHolder) holder).imgShowLayout.getChildCount(); i++) {
                View child = ((OneViewHolder) holder).imgShowLayout.getChildAt(i);
                if (child instanceof SingleSiteImageCardItemView) {
                    drawables[i] = ((SingleSiteImageCardItemView) child).getSrcDrawable();
                }
            }
        }
        return drawables;
    }

    private void setImageViewRadius(SingleSiteImageCardItemView imgView, int position, int listSize) {
        RoundedCornersTransformation.CornerType type = RoundedCornersTransformation.CornerType.ALL;
        // In this switch, two or three images map position 0 to LEFT and the last position to
        // RIGHT, while the middle one of three keeps ALL.
        switch (listSize) {
            case 1:
                type = RoundedCornersTransformation.CornerType.ALL;
                break;
            case 2:
            case 3:
                if (position == 0) {
                    type = RoundedCornersTransformation.CornerType.LEFT;
                } else if (position == listSize - 1) {
                    type = RoundedCornersTransformation.CornerType.RIGHT;
                }
                break;
        }
        type = RoundedCornersTransformation.CornerType.ALL;
        imgView.setRadius(type);
    }

    @Override
    public int getItemCount() {
        // Counted from dataList alone, which changes only with a notify: offline, the fragment
        // empties it through replaceAll(null).
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    /**
     * Looks up all card views once per holder. Each holder also builds its own AdViewHolder and
     * attaches its view to mAdContainer here, so binding an ad only refreshes data and never adds
     * views.
     */
    public class OneViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout weInfoLayout;
        private final ImageView weInfoMood;
        private final ExpandableTextView weInfoContents;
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
        private final TextView viewCount;
        private final ImageView weInfoViewImg;
        private final LinearLayout imgShowLayout;
        private final TextView infoTop;
        ViewGroup mAdContainer;
        AdViewHolder mHolder;
        private View view;

        public OneViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            weInfoLayout = view.findViewById(R.id.we_info_layout);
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
            weInfoContents.setClickable(true);
            viewCount = view.findViewById(R.id.we_info_view_count);
            weInfoViewImg = view.findViewById(R.id.we_info_view_img);
            imgShowLayout = view.findViewById(R.id.we_info_img_layout);
            infoTop = view.findViewById(R.id.we_info_top);

            mAdContainer = view.findViewById(R.id.ad_container);
            mHolder = new AdViewHolder(mContext);
            mAdContainer.addView(mHolder.getView());
        }

        public View getItemView() {
            return view;
        }

        /**
         * Called from update() with the comment total reported by the detail screen.
         */
        public void setCommentCount(long count) {
            commentCount.setText(count + "");
        }

        public void setViewCount(String count) {
            viewCount.setText(count);
        }

        /**
         * Shows the liked icon with the given total; update() calls it with the count from the
         * detail screen.
         */
        public void setImgAndContent(long count) {
            PicassoUtils.setImg(mContext, R.drawable.love_icon, weInfoLikeImg);
            weInfoLikeTxt.setText(count + "");
        }

        public void refreshAdDataByList(DetailInfoItem detailinfo) {
            // mHolder is set in the constructor, so in practice the ad data is refreshed for every
            // ad item.
            if (mHolder != null) {
                mHolder.refreshData(detailinfo.adItem);
            }
        }

    }

    public class TagInfoHeader extends RecyclerView.ViewHolder {

        private final LinearLayout tagsLinear;
        private View view;

        public TagInfoHeader(View itemView) {
            super(itemView);
            view = itemView;
            tagsLinear = view.findViewById(R.id.tags_linear_layout);
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be an Event, and for these three codes its data must be a Long; other codes are
        // ignored. Each case writes the count to both the remembered holder and its item, so the
        // value survives a rebind.
        Event event = (Event) arg;
        switch (event.code) {
            case WeDetailModel.EVENT_WE_NEW_CLICK_LIKE_SUCCESS:
                if (clickHolder != null) {
                    clickHolder.setImgAndContent((Long) event.data);
                    clickData.setIsLike(true);
                    clickData.getCount().setLike((Long) event.data);
                }
                break;
            case WeDetailModel.EVENT_WE_NEW_CLICK_PUBLISH_SUCCESS:
                if (clickHolder != null) {
                    clickHolder.setCommentCount((Long) event.data);
                    clickData.getCount().setCmt((Long) event.data);
                }
                break;
            case WeDetailModel.EVENT_WE_NEW_VIEW_SUCCESS:
                if (clickHolder != null) {
                    clickData.getCount().setView((Long) event.data);
                    clickHolder.setViewCount(ViewShowUtils.getViewCount((Long) event.data));
                }
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Reports a browse event when this adapter position was attached more than 2000 ms ago;
        // for example, attached at 10000 ms and detached at 12500 ms gives 2500 > 2000. A position
        // with no recorded time gives null and reports nothing.
        if (map.get(holder.getAdapterPosition()) != null && System.currentTimeMillis() - map.get(holder.getAdapterPosition()) > 2000) {
            ReportAgent.onEvent("Contents_Browse_PPC_wxy", "from", "new");
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Stamps the attach time for this position; a later attach of the same position overwrites
        // it.
        map.put(holder.getAdapterPosition(), System.currentTimeMillis());
    }

}
