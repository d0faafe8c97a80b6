/*
 * Binds a list of DetailInfoItem posts into tag_info_item rows for a RecyclerView, filling an
 * image strip sized by picture count, an optional hot comment, a mood icon, the text with a
 * clickable topic prefix, an avatar, counters and a like button. Tapping a row, its text or its
 * comment area opens DetailActivity and remembers that row's holder and item in clickHolder and
 * clickData. The constructor registers the adapter as an Observer of the WeDetailModel singleton,
 * and update() writes like, comment and view counts from its events back into the remembered row
 * and item. Image taps hand the row's current drawables and screen rects to
 * ImageFullScreenActivity through a static field and intent extras. Rows appear only after
 * replaceAll supplies data.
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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.wefragment.topic.ui.TopicInfoActivity;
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

public class TagRecyclerAdapter extends RecyclerView.Adapter<TagRecyclerAdapter.OneViewHolder> implements Observer {

    /**
     * The adapter owns this list, but the DetailInfoItem objects in it are shared with the caller,
     * and binding and clicks change them in place (number, like flag, counts).
     */
    private ArrayList<DetailInfoItem> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * Set only by the three handlers that open DetailActivity, so both stay null until the first
     * such tap; update() checks clickHolder before using either.
     */
    private OneViewHolder clickHolder;
    private DetailInfoItem clickData;
    private Handler handler;

    /**
     * Registration means update() receives every event the WeDetailModel instance notifies to its
     * observers.
     */
    public TagRecyclerAdapter(Context context){
        mContext = context;
        WeDetailModel.getInstance().addObserver(this);
    }

    /**
     * A null or empty list leaves the adapter empty; notifyDataSetChanged rebinds every visible
     * row.
     */
    public void replaceAll(List<DetailInfoItem> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public OneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_info_item, parent, false);
        return new OneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OneViewHolder holder, int position) {
        if(position == dataList.size() - 1){
        }
        final DetailInfoItem data = dataList.get(position);
        if (data.getPicList() != null && data.getPicList().size() > 0) {
            // Holders are recycled, so the strip is emptied first; otherwise the previous item's
            // images would stay in it.
            holder.imgShowLayout.removeAllViews();
            holder.imgShowLayout.setVisibility(View.VISIBLE);
            // Available width is the screen width minus 64dp of horizontal spacing; on a 1080px
            // screen at density 3 that is 1080 - 192 = 888px.
            int width = mContext.getResources().getDisplayMetrics().widthPixels - CommUtils.dp2px(mContext, (32 + 16 + 8 + 8));
            ViewGroup.LayoutParams params = holder.imgShowLayout.getLayoutParams();
            // One picture: the base box is 500/1080 of the available width. Square keeps that
            // width as height, landscape widens to 700/1080 at a 700:430 ratio, portrait keeps the
            // width with a 500:690 ratio. With 888px: square 411x411, landscape 575x353, portrait
            // 411x567.
            if (data.getPicList().size() == 1) {
                int imgWidth = data.getPicList().get(0).info.width;
                int imgHeight = data.getPicList().get(0).info.height;
                params.width = (int) (width * 500f / 1080);
                if (imgWidth == imgHeight) {
                    params.height = params.width;
                } else if (imgWidth > imgHeight) {
                    params.width = (int) (width * 700f / 1080);
                    params.height = (int) (params.width * 430f / 700);
                } else {
                    params.height = (int) (params.width * 690f / 500);
                }
            } else if (data.getPicList().size() == 2) {
                params.width = (int) (width * 2 / 3f) + CommUtils.dp2px(mContext, (10 * 2));
                params.height = width / 3;
            } else if (data.getPicList().size() == 3) {
                params.width = width + CommUtils.dp2px(mContext, (10 * 2));
                params.height = width / 3;
            }
            holder.imgShowLayout.setLayoutParams(params);
            for (int i = 0; i < data.getPicList().size(); i++) {
                ImageBean bean = data.getPicList().get(i);
                final int index = i;
                // Inflated without a parent; only multi-picture cells get explicit params below,
                // and a single picture takes the LinearLayout's default params when added.
                final SingleSiteImageCardItemView imgView = (SingleSiteImageCardItemView) LayoutInflater.from(mContext).inflate(R.layout.view_site_list_card_img_item, null);
                setImageViewRadius(imgView, i, i, 0);
                imgView.setImageUrl(false, Glide.with(mContext), bean);
                // The 20dp reserve is taken back off and the rest split into square cells with a
                // 10dp right margin on every cell but the last. Three pictures at 888px: each cell
                // 888 / 3 = 296, plus two 30px margins, filling exactly 948px.
                int totalWidth = params.width - CommUtils.dp2px(mContext, (10 * 2));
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
                        // Nothing happens on this tap unless ClickLimitUtils.canClick() returns
                        // true.
                        if (ClickLimitUtils.canClick()) {
                            Drawable drawable = imgView.getSrcDrawable();
                            // Full screen opens only when this cell's own image has loaded as a
                            // bitmap or GIF drawable; other cells in the row may still be loading
                            // and show up as null entries from getDrawables.
                            if(drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable))
                            {
                                // Drawables go through a static field rather than the intent, so
                                // it must be set before startActivity.
                                ImageFullScreenActivity.drawables = getDrawables(holder);
                                Intent intent = new Intent(mContext, ImageFullScreenActivity.class);
                                MainListCardBean bean = new MainListCardBean();
                                MainListCardContentBean item = new MainListCardContentBean();
                                item.images = data.getPicList();
                                bean.content = item;
                                intent.putExtra("data", bean);
                                // index is the tapped cell's position, which matches the order of
                                // the drawables and rects, since both are read from the strip's
                                // children in order.
                                intent.putExtra("index", index);
                                intent.putExtra("rect", getRects(holder));
                                mContext.startActivity(intent);
                                // overridePendingTransition exists only on Activity, so the
                                // default window animation is turned off only when the context is
                                // one.
                                if (mContext instanceof Activity){
                                    ((Activity) mContext).overridePendingTransition(0, 0);
                                }
                            }
                            else
                            {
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

        // Only the first hot comment is shown.
        if(data.getHotCmt() != null && data.getHotCmt().size() > 0) {
            holder.hotCmtLayout.setVisibility(View.VISIBLE);
            holder.hotCmt.setText(data.getHotCmt().get(0).getContents());
        }else {
            holder.hotCmtLayout.setVisibility(View.GONE);
        }
        if(data.getMood() != null && data.getMood().getIcon()!= null) {
            // The icon URL doubles as the Picasso request tag.
            Picasso.with(mContext).load(data.getMood().getIcon()).tag(data.getMood().getIcon()).into(holder.weInfoMood);
        }
        // Mood and avatar taps only report statistics events.
        holder.weInfoMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Emotion_Click_PPC_wxy");
            }
        });
        holder.weInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Image_Click_PPC_wxy");
            }
        });
        if(TextUtils.isEmpty(data.getTag())){ //无话题
            holder.weInfoContents.setShownClickable(false);
            holder.weInfoContents.setText("");
            holder.weInfoContents.setText(data.getContents());
        } else {   //有话题
            // Built as "#" + tag + two spaces + contents; the spans cover 0 to tag length + 1,
            // which is the '#' and the tag but not the spaces. For tag "abc" the range is [0, 4).
            String contents = "#"+data.getTag()+"  "+data.getContents();
            SpannableString ss = new SpannableString(contents);
            final WeTopicInfo weTopicInfo = new WeTopicInfo();
            weTopicInfo.setTag(data.getTag());
            weTopicInfo.setId(data.getTagId());
            // Tapping the topic opens TopicInfoActivity with a WeTopicInfo made from the item's
            // tag and tag id.
            ss.setSpan(new ClickableSpan () {
                @Override
                public void onClick(View widget) {
                    Intent intent=new Intent(mContext, TopicInfoActivity.class);
                    intent.putExtra("WeTopicBean", weTopicInfo);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.beauty_purple_D7));  //设置文字颜色
                    // Removes the default link underline.
                    ds.setUnderlineText(false);
                }
            }, 0, data.getTag().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, data.getTag().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.weInfoContents.setShownClickable(true);
            holder.weInfoContents.setData(weTopicInfo);
            holder.weInfoContents.setText(ss);
            // A transparent highlight keeps a pressed-state box from being drawn over the span;
            // LinkMovementMethod is what delivers taps to the ClickableSpan.
            holder.weInfoContents.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.weInfoContents.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (data.getAvatar() != null && !data.getAvatar().equals("")) {
            PicassoUtils.setImgNetCicle(mContext, data.getAvatar(), holder.weInfoIcon);
        } else {
            // With no avatar URL a local picture is picked at random on every bind and its index
            // is stored back on the item through setNumber.
            int number = new Random().nextInt(BaseDataConfig.imgs.length);
            PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[number], holder.weInfoIcon);
            data.setNumber(number);
        }
        // data.getUid() is dereferenced whenever a user is logged in, so it must be non-null then;
        // the name view is visible only for the logged-in user's own posts.
        if(UserModel.getInstance().getUser() != null && data.getUid().equals(UserModel.getInstance().getUser().getUid())){
            holder.weInfoName.setVisibility(View.VISIBLE);
        }else {
            holder.weInfoName.setVisibility(View.GONE);
        }
        // Concatenating with "" turns the long count into text.
        holder.weInfoLikeTxt.setText("" + data.getCount().getLike());
        holder.commentCount.setText("" + data.getCount().getCmt());
        holder.viewCount.setText(ViewShowUtils.getViewCount(data.getCount().getView()));
        // Row, text and comment area share the same handler body; each records holder and item so
        // later WeDetailModel events can update this row without a rebind.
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

        // Reset to the empty heart first, because a recycled holder may still show the filled one.
        PicassoUtils.setImg(mContext, R.drawable.love_normal,  holder.weInfoLikeImg);
        if(data.isLike()){
            PicassoUtils.setImg(mContext, R.drawable.love_icon, holder.weInfoLikeImg);
        }
        // When not yet liked, the like is applied locally at once: toast, filled icon, flag, and
        // count + 1 written to both the view and the item (e.g. 7 becomes 8). The request is
        // enqueued on every tap, and both callbacks are empty, so the server's answer never
        // changes what is shown.
        holder.sendlikeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!data.isLike()) {
                    CommUtils.sendWeLike(mContext);
                    if (data.getMood() != null && data.getMood().getIcon() != null) {
                        T_StaticMethod.toastImg(mContext, data.getMood().getEmoji() + " +1", Toast.LENGTH_SHORT);
                    }
                    PicassoUtils.setImg(mContext, R.drawable.love_icon, holder.weInfoLikeImg);
                    data.setIsLike(true);
                    long count = data.getCount().getLike() + 1;
                    holder.weInfoLikeTxt.setText("" + count);
                    data.getCount().setLike(count);
                }
                Call<ResponseBase> call = NetRequest.getHttpRequst().sendLike("v1/hole/like", data.getId(), AccountFactory.getJalmelioAccount().getToken(),
                        CommUtils.getMoblieInfo(mContext));
                call.enqueue(new Callback<ResponseBase>() {
                    @Override
                    public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {}
                    @Override
                    public void onFailure(Call<ResponseBase> call, Throwable t) {}
                });
            }
        });
        // The like image carries the post id as its view tag.
        holder.weInfoLikeImg.setTag(data.getId());
    }

    /**
     * Returns null when the strip has no children, otherwise one Rect per child in child order;
     * getGlobalVisibleRect gives only the on-screen visible part of each cell.
     */
    public ArrayList<Rect> getRects(RecyclerView.ViewHolder holder) {
        ArrayList<Rect> list = null;
        if (((OneViewHolder) holder).imgShowLayout == null || ((OneViewHolder) holder).imgShowLayout.getChildCount() <= 0){
            return null;
        }
        list = new ArrayList<Rect>();
        for (int i = 0; i < ((OneViewHolder) holder).imgShowLayout.getChildCount(); i++) {
            View view = ((OneViewHolder) holder).imgShowLayout.getChildAt(i);
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            list.add(rect);
        }
        return list;
    }

    /**
     * Same null rule as getRects; the array has one slot per child, and a slot stays null for a
     * child that isn't a SingleSiteImageCardItemView or has no drawable yet.
     */
    public Drawable[] getDrawables(RecyclerView.ViewHolder holder) {
        Drawable[] drawables = null;
        if (((OneViewHolder) holder).imgShowLayout == null || ((OneViewHolder) holder).imgShowLayout.getChildCount() <= 0){
            return null;
        }
        drawables = new Drawable[((OneViewHolder) holder).imgShowLayout.getChildCount()];
        for (int i = 0; i < ((OneViewHolder) holder).imgShowLayout.getChildCount(); i++) {
            View view = ((OneViewHolder) holder).imgShowLayout.getChildAt(i);
            if (view instanceof SingleSiteImageCardItemView){
                drawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
            }
        }
        return drawables;
    }

    /**
     * Only the type declared after the switch reaches setRadius.
     */
    private void setImageViewRadius(SingleSiteImageCardItemView imgView, int position, int columnNum, int listSize) {
        switch (listSize) {
            case 1:
                {
                    RoundedCornersTransformation.CornerType type = RoundedCornersTransformation.CornerType.ALL;
                    break;
                }
            case 2:
            case 3:
                if (position == 0) {
                    RoundedCornersTransformation.CornerType type = RoundedCornersTransformation.CornerType.LEFT;
                    break;
                }
                if (position == listSize - 1) {
                    RoundedCornersTransformation.CornerType type = RoundedCornersTransformation.CornerType.RIGHT;
                }
                break;
            default:
                break;
        }
        // All corners are rounded regardless of the position
        RoundedCornersTransformation.CornerType type = RoundedCornersTransformation.CornerType.ALL;
        imgView.setRadius(type);
    }

    /**
     * An inner class so setImgAndContent can use the adapter's mContext; all views are looked up
     * once per holder.
     */
    public class OneViewHolder extends RecyclerView.ViewHolder{
        private final ImageView weInfoMood;
        private final ExpandableTextView weInfoContents;
        private final ImageView weInfoIcon;
        private final TextView weInfoName;
        private final ImageView weInfoViewImg;
        private final TextView viewCount;
        private final TextView hotCmt;
        private final LinearLayout hotCmtLayout;
        private final RelativeLayout showcommentRelativeLayout;
        private final RelativeLayout sendlikeLine;
        private final ImageView weInfoLikeImg;
        private final TextView weInfoLikeTxt;
        private final TextView commentCount;
        private final LinearLayout imgShowLayout;
        private View view;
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
            hotCmtLayout = view.findViewById(R.id.we_tag_hotcmt_layout);
            hotCmt = view.findViewById(R.id.we_tag_hotcmt);
            viewCount = view.findViewById(R.id.we_info_view_count);
            weInfoViewImg = view.findViewById(R.id.we_info_view_img);
            imgShowLayout = view.findViewById(R.id.we_info_img_layout);
        }

        /**
         * This setter and the two below let update() patch a shown row directly.
         */
        public void setViewCount(String count){
            viewCount.setText(count);
        }

        public View getItemView(){
            return view;
        }

        public void setCommentCount(long count){
            commentCount.setText("" + count);
        }

        /**
         * Shows the filled heart and the given like count.
         */
        public void setImgAndContent(long count){
            PicassoUtils.setImg(mContext, R.drawable.love_icon, weInfoLikeImg);
            weInfoLikeTxt.setText("" + count);

        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing when dataList is null.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void update(Observable observable, Object data) {
        Event event = (Event) data;
        switch (event.code){
            case WeDetailModel.EVENT_TAG_CLICK_LIKE_SUCCESS:
                if(clickHolder != null) {
                    // Marks the item liked and takes the like count from the event instead of
                    // adding one.
                    clickHolder.setImgAndContent((Long) event.data);
                    clickData.setIsLike(true);
                    clickData.getCount().setLike((Long) event.data);
                }
                break;
            case WeDetailModel.EVENT_TAG_CLICK_PUBLISH_SUCCESS:
                if(clickHolder != null) {
                    // Comment count after a comment is published from the detail screen.
                    clickHolder.setCommentCount((Long) event.data);
                    clickData.getCount().setCmt((Long) event.data);
                }
                break;
            case WeDetailModel.EVENT_TAG_VIEW_SUCCESS:
                if(clickHolder != null) {
                    // The raw count is stored on the item, while the row shows it formatted by
                    // ViewShowUtils.
                    clickData.getCount().setView((Long) event.data);
                    clickHolder.setViewCount(ViewShowUtils.getViewCount((Long) event.data));
                }
                break;
            default:
                break;
        }
    }
}
