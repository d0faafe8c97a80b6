/*
 * Drives a RecyclerView feed of hot posts: row 0 is a header of recommended tags, and each later
 * row is a card bound from dataList at index position minus one. Header tags come from a cache in
 * BaseDataConfig or, when that cache is null, from a network call that fills it and then draws the
 * tags. Cards show pictures, tag-prefixed text, a hot comment, mood, avatar, counts and a like
 * button. Tapping a card opens DetailActivity and records the card and item in clickHolder and
 * clickData, which update() patches with like, comment and view counts sent back through
 * WeDetailModel. Attach and detach timestamps per position decide when a browse event is reported.
 */
package com.cytavio.treehole.wefragment.hot;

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
import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.Bean.RecommendTagsBean;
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

public class WeHotRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    /**
     * Only position 0 gets the header type, and onBindViewHolder also chooses by position, so
     * these two methods must agree on which row is the header.
     */
    private static final int TYPE_HEADER_INFO = 0;
    private static final int TYPE_LIST = 1;

    /**
     * Used to inflate views, read resources and start activities; when it is an Activity, the
     * image viewer also opens with its transition animation turned off.
     */
    private Context mContext;

    private Handler handler;

    /**
     * Holds feed items only: adapter position p maps to index p - 1, because the header takes row
     * 0. It starts as an empty list and is only cleared and refilled, never set to null.
     */
    private ArrayList<DetailInfoItem> dataList = new ArrayList<>();

    /**
     * Set together whenever a card or its text opens the detail screen; update() reads them, so
     * events always apply to the most recently opened card, and they are ignored before the first
     * tap.
     */
    private OneViewHolder clickHolder;
    private DetailInfoItem clickData;

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, whatever the data holds; every other position is a
        // card.
        switch (position) {
            case 0:
                return TYPE_HEADER_INFO;
            default:
                return TYPE_LIST;
        }
    }

    /**
     * Registering with the WeDetailModel singleton is what routes events from the detail screen
     * into update().
     */
    public WeHotRecyclerAdapter(Context context) {
        this.mContext=context;
        WeDetailModel.getInstance().addObserver(this);
    }

    /**
     * Clears first, so null or empty input leaves only the header row. The item references are
     * copied into dataList, so later add or remove calls on the passed list do not show here. The
     * full notify rebinds every row, including the header.
     */
    public void replaceAll(List<DetailInfoItem> list) {
        this.dataList.clear();
        if(list!= null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these two types, so the null return below is not reached.
        switch (viewType) {
            case TYPE_HEADER_INFO:
                View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.we_tag_info_item,parent,false);
                return new TagInfoHeader(view);
            case TYPE_LIST:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.we_info_item_card, parent, false);
                return new OneViewHolder(view1);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rebinding position 0 after any notify runs the header logic again, which either redraws
        // the cached tags or starts another fetch.
        if (position == 0) {
            /*添加头部*/
            showTagHeader(holder);
        }else {
            showList(holder,position);
        }
    }

    private void showTagHeader(final RecyclerView.ViewHolder holder) {
        // Only a null cache starts a fetch; a cached but empty list draws nothing in addTags and
        // is not fetched again.
        if (BaseDataConfig.getInstance().getHotRecommendTags() == null) {
            getRecommendTags(holder);
        }else{
            addTags(holder);
        }
    }

    private void getRecommendTags(final RecyclerView.ViewHolder holder) {
        // The request is asynchronous, and its response draws into the holder that was passed in
        // here.
        Call<RecommendTagsBean> call = NetRequest.getHttpRequst().getRecommendTags("v1/hole/type", "hot", AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
        call.enqueue(new Callback<RecommendTagsBean>() {
            @Override
            public void onResponse(Call<RecommendTagsBean> call, Response<RecommendTagsBean> response) {
                // Only a body with non-null data fills the cache; a failure or empty body leaves
                // the cache null, so the next header bind tries the fetch again.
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

    /**
     * Rebuilds the header from the cache. It removes old children first, so repeated binds do not
     * stack duplicate tags, then adds one title view and one "#text" view per tag. The holder must
     * be a TagInfoHeader, or the cast throws. Each tag click reports the tag and opens
     * TagInfoActivity with isNew false and that MoodInfo as the Tag extra.
     */
    public void addTags(RecyclerView.ViewHolder holder) {
        if (BaseDataConfig.getInstance().getHotRecommendTags() != null && BaseDataConfig.getInstance().getHotRecommendTags().size() > 0) {
            ((TagInfoHeader)holder).tagsLinear.removeAllViews();
            View view_title = LayoutInflater.from(mContext).inflate(R.layout.tag_item_title, ((TagInfoHeader)holder).tagsLinear, false);
            ((TagInfoHeader)holder).tagsLinear.addView(view_title);
            for (int i = 0;i < BaseDataConfig.getInstance().getHotRecommendTags().size();i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item_amend, ((TagInfoHeader)holder).tagsLinear, false);
                TextView tagTxt = view.findViewById(R.id.tag_item_txt);
                // Declared final inside the loop, so each click listener captures its own tag.
                final    MoodInfo itemTag = BaseDataConfig.getInstance().getHotRecommendTags().get(i);
                tagTxt.setText("#"+itemTag.getTxt());
                ((TagInfoHeader)holder).tagsLinear.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportAgent.onEvent("RecomLabel_Click_PPC_wxy", "from", "hot", "label", itemTag.getReport());
                        Intent intent = new Intent(mContext, TagInfoActivity.class);
                        intent.putExtra("isNew", false);
                        intent.putExtra("Tag", itemTag);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Binds one card, e.g. position 3 shows dataList.get(2). Because holders are recycled, each
     * view is either set in every branch or reset before the conditional: the image container is
     * emptied, infoTop and weInfoName are hidden first, and the like icon is set to its default
     * before the liked state is applied.
     */
    private void showList(final RecyclerView.ViewHolder holder, final int position) {
        final DetailInfoItem data = this.dataList.get(position - 1);

        if (data.getPicList() != null && data.getPicList().size() > 0) {
            ((OneViewHolder)holder).imgShowLayout.removeAllViews();
            ((OneViewHolder)holder).imgShowLayout.setVisibility(View.VISIBLE);

            // Usable width is the screen width minus 64dp. For example, on a 1080px screen at
            // density 3, 64dp is 192px, so width is 888.
            int width = mContext.getResources().getDisplayMetrics().widthPixels -
                    CommUtils.dp2px(mContext, 64);
            ViewGroup.LayoutParams params = ((OneViewHolder)holder).imgShowLayout.getLayoutParams();

            // One picture gets a width of 500/1080 of the usable width, and the height follows its
            // shape. With width 888: a square gives 411 x 411; a landscape picture widens to
            // 700/1080, giving 575, with height 575*430/700 = 353; a portrait picture keeps 411
            // and gets height 411*690/500 = 567.
            if (data.getPicList().size() == 1) {
                int imgWidth = data.getPicList().get(0).info.width;
                int imgHeight = data.getPicList().get(0).info.height;
                params.width = (int) (width * 500.0f / 1080);
                if (imgWidth == imgHeight) {
                    params.height = params.width;
                }else if (imgWidth > imgHeight) {
                    params.width = (int) (width * 700.0f / 1080);
                    params.height = (int) (params.width * 430.0f / 700);
                }else {
                    params.height = (int) (params.width * 690.0f / 500);
                }
            }else if (data.getPicList().size() == 2) {
                params.width = (int) (width * 2.0f / 3) + CommUtils.dp2px(mContext, 20);
                params.height = width / 3;
            }else if (data.getPicList().size() == 3) {
                params.width = width + CommUtils.dp2px(mContext, 20);
                params.height = width / 3;
            }

            ((OneViewHolder)holder).imgShowLayout.setLayoutParams(params);

            // The loop adds one item view per picture in list order; child i of imgShowLayout is
            // picture i, which getRects, getDrawables and the index extra all rely on.
            for (int i = 0;i < data.getPicList().size();i++) {
                final ImageBean bean = data.getPicList().get(i);
                final int index = i;
                final SingleSiteImageCardItemView imgView =
                        (SingleSiteImageCardItemView)LayoutInflater.from(mContext)
                                .inflate(R.layout.view_site_list_card_img_item, null);
                setImageViewRadius(imgView, i, index, 0);
                imgView.setImageUrl(false, Glide.with(mContext), bean);
                // Removes the 20dp added above and splits the rest evenly into square cells. For
                // two pictures: 652 - 60 = 592, so each cell is 296 x 296. Every cell except the
                // last gets a 10dp right margin.
                int totalWidth = params.width - CommUtils.dp2px(mContext, 20);
                if (data.getPicList().size() > 1) {
                    LinearLayout.LayoutParams imageParams =
                            new LinearLayout.LayoutParams(
                                    totalWidth / data.getPicList().size(),
                                    totalWidth / data.getPicList().size());
                    if (i != data.getPicList().size() - 1) {
                        imageParams.rightMargin = CommUtils.dp2px(mContext, 10);
                    }
                    imgView.setLayoutParams(imageParams);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the viewer only when ClickLimitUtils.canClick() allows it.
                        if (ClickLimitUtils.canClick()) {
                            Drawable drawable = imgView.getSrcDrawable();
                            // Only a loaded bitmap or GIF drawable opens the full-screen viewer;
                            // otherwise a short loading toast is shown.
                            if (drawable != null &&
                                    (drawable instanceof BitmapDrawable ||
                                            drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                                // The viewer receives the drawables through a static field and the
                                // on-screen rects through the intent, both in child order, so the
                                // tapped index matches the entry at that position.
                                ImageFullScreenActivity.drawables = getDrawables(holder);
                                Intent intent = new Intent(mContext, ImageFullScreenActivity.class);
                                // Wraps this item's picture list in a MainListCardBean, because
                                // the viewer reads the pictures from the data extra.
                                MainListCardBean bean = new MainListCardBean();
                                MainListCardContentBean item = new MainListCardContentBean();
                                item.images = data.getPicList();
                                bean.content = item;
                                intent.putExtra("data", bean);
                                intent.putExtra("index", index);
                                intent.putExtra("rect", getRects(holder));
                                mContext.startActivity(intent);
                                // overridePendingTransition can only be called on an Activity, so
                                // a non-Activity context keeps the default animation.
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).overridePendingTransition(0, 0);
                                }
                            }else {
                                Toast.makeText(mContext, "加载中...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                ((OneViewHolder)holder).imgShowLayout.addView(imgView);
            }

        }else {
            ((OneViewHolder)holder).imgShowLayout.setVisibility(View.GONE);
        }

        // An item with no tag shows its plain contents, with the clickable display turned off.
        if (TextUtils.isEmpty(data.getTag())) {
            ((OneViewHolder)holder).weInfoContents.setShownClickable(false);
            ((OneViewHolder)holder).weInfoContents.setText("");
            ((OneViewHolder)holder).weInfoContents.setText(data.getContents());
        }else {
            // The text becomes "#", the tag, two spaces, then the contents. Both spans cover 0 to
            // tag length + 1, which is the "#" and the tag but not the spaces. For example, with
            // tag "sleep" the spans cover 0 to 6, "#sleep".
            String contents = "#" + data.getTag() + "  " + data.getContents();
            SpannableString ss = new SpannableString(contents);
            final WeTopicInfo topicBean = new WeTopicInfo();
            topicBean.setTag(data.getTag());
            topicBean.setId(data.getTagId());
            // Tapping the tag opens TopicInfoActivity with a WeTopicInfo built from the item's tag
            // and tag id; updateDrawState colours the tag purple and removes the underline.
            ClickableSpan clickableSpan = new ClickableSpan() {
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
            };
            ss.setSpan(clickableSpan, 0, data.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            ss.setSpan(styleSpan, 0, data.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((OneViewHolder)holder).weInfoContents.setShownClickable(true);
            ((OneViewHolder)holder).weInfoContents.setData(topicBean);
            ((OneViewHolder)holder).weInfoContents.setText(ss);
            ((OneViewHolder)holder).weInfoContents.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
            ((OneViewHolder)holder).weInfoContents.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Only the first hot comment is shown; a null or empty list hides the whole block.
        if (data.getHotCmt() != null && data.getHotCmt().size() > 0) {
            ((OneViewHolder)holder).hotCmtLayout.setVisibility(View.VISIBLE);
            ((OneViewHolder)holder).hotCmt.setText(data.getHotCmt().get(0).getContents());
        }else {
            ((OneViewHolder)holder).hotCmtLayout.setVisibility(View.GONE);
        }
        if (data.getMood() != null && data.getMood().getIcon() != null) {
            // The icon URL also serves as the Picasso request tag.
            Picasso.with(mContext).load(data.getMood().getIcon()).tag(data.getMood().getIcon()).into(((OneViewHolder)holder).weInfoMood);
            ((OneViewHolder)holder).weInfoTags.setText("#" + data.getMood().getTxt());
        } else {
            // A recycled card must not keep the previous item's tag.
            ((OneViewHolder)holder).weInfoTags.setText("");
        }
        ((OneViewHolder)holder).weInfoTags.setOnClickListener(new View.OnClickListener() {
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
        ((OneViewHolder)holder).infoTop.setVisibility(View.GONE);
        // infoTop was hidden just above, so a recycled card shows it only when this item is marked
        // top.
        if (data.isTop()) {
            ((OneViewHolder)holder).infoTop.setVisibility(View.VISIBLE);
        }
        ((OneViewHolder)holder).weInfoMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Emotion_Click_PPC_wxy");
                // Unlike the tag text above, this intent sets no isNew extra and passes
                // data.getMood() unchecked.
                Intent intent = new Intent(mContext, TagInfoActivity.class);
                intent.putExtra("Tag", data.getMood());
                mContext.startActivity(intent);

            }
        });
        ((OneViewHolder)holder).weInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Image_Click_PPC_wxy");
            }
        });
        // A non-empty avatar URL is drawn as a network circle. Otherwise a random index into
        // BaseDataConfig.imgs picks a local picture, and that index is stored on the item. For
        // example, with 5 images the index is 0 to 4. A new index is drawn on each rebind.
        if (data.getAvatar() != null && !data.getAvatar().equals("")) {
            PicassoUtils.setImgNetCicle(mContext,data.getAvatar(),((OneViewHolder)holder).weInfoIcon);
        }else {
            int number = new Random().nextInt(BaseDataConfig.imgs.length);
            PicassoUtils.setImgLocalCicle(mContext,BaseDataConfig.imgs[number],((OneViewHolder)holder).weInfoIcon);
            data.setNumber(number);
        }
        ((OneViewHolder)holder).weInfoName.setVisibility(View.GONE);
        // The name view shows only when the item's uid equals the logged-in user's uid; any empty
        // or null uid on either side keeps it hidden.
        if (!TextUtils.isEmpty(data.getUid())) {
            if (UserModel.getInstance().getUser() != null && UserModel.getInstance().getUser().getUid() != null) {
                if (data.getUid().equals(UserModel.getInstance().getUser().getUid())) {
                    ((OneViewHolder)holder).weInfoName.setVisibility(View.VISIBLE);
                }
            }
        }
        ((OneViewHolder)holder).weInfoLikeTxt.setText("" + data.getCount().getLike());
        ((OneViewHolder)holder).commentCount.setText("" + data.getCount().getCmt());
        ((OneViewHolder)holder).viewCount.setText(ViewShowUtils.getViewCount(data.getCount().getView()));
        ((OneViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                ReportAgent.onEvent("Contents_Browse_PPC_wxy", "from", "hot");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", data);
                intent.putExtra("type", WeDetailModel.EVENT_WE_HOT_CLICK_TYPE);
                clickHolder = (OneViewHolder)holder;
                clickData = data;
                mContext.startActivity(intent);
            }
        });
        ((OneViewHolder)holder).weInfoContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Contents_Click_PPC_wxy");
                ReportAgent.onEvent("Contents_Browse_PPC_wxy", "from", "hot");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", data);
                intent.putExtra("type", WeDetailModel.EVENT_WE_HOT_CLICK_TYPE);
                clickHolder = (OneViewHolder)holder;
                clickData = data;
                mContext.startActivity(intent);
            }
        });

        // The default icon is set first, so a recycled card never keeps the liked icon from an
        // earlier item.
        PicassoUtils.setImg(mContext, R.drawable.love_normal, ((OneViewHolder) holder).weInfoLikeImg);
        if (data.isLike()) {
            PicassoUtils.setImg(mContext, R.drawable.love_icon, ((OneViewHolder) holder).weInfoLikeImg);
        }

        ((OneViewHolder)holder).sendlikeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "0" is offline.
                if (CommUtils.getConnStatus(mContext).equals("0")) {
                    T_StaticMethod.toastBottom(mContext, mContext.getString(R.string.l_check_download_no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only a tap on an item that is not yet liked changes local state: the icon,
                // isLike, and a count shown and stored one higher, e.g. 12 becomes 13. The request
                // below is sent on every tap that passes the network check, and its response is
                // not read.
                if (!data.isLike()) {
                    CommUtils.sendWeLike(mContext);
                    ReportAgent.onEvent("Contents_Browse_PPC_wxy","from","hot");
                    // The emoji toast appears only when the mood has an icon.
                    if (data.getMood() != null && data.getMood().getIcon() != null) {
                        T_StaticMethod.toastImg(mContext,data.getMood().getEmoji()+" +1",Toast.LENGTH_SHORT);
                    }
                    PicassoUtils.setImg(mContext,R.drawable.love_icon,((OneViewHolder)holder).weInfoLikeImg);
                    data.setIsLike(true);
                    long count = data.getCount().getLike() + 1;
                    ((OneViewHolder)holder).weInfoLikeTxt.setText("" + count);
                    data.getCount().setLike(count);
                }
                Call<ResponseBase> call = NetRequest.getHttpRequst().sendLike("v1/hole/like",data.getId(), AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
                call.enqueue(new Callback<ResponseBase>() {
                    @Override
                    public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                    }
                    @Override
                    public void onFailure(Call<ResponseBase> call, Throwable t) {
                    }
                });
            }
        });
        ((OneViewHolder)holder).weInfoLikeImg.setTag(data.getId());
    }

    private void setImageViewRadius(SingleSiteImageCardItemView imgView,int position,int columnNum,int listSize) {
        RoundedCornersTransformation.CornerType cornerType = RoundedCornersTransformation.CornerType.ALL;
        switch (listSize) {
            case 1:
                cornerType = RoundedCornersTransformation.CornerType.ALL;
                break;
            case 2:
            case 3:
                if (position == 0) {
                    cornerType = RoundedCornersTransformation.CornerType.LEFT;
                }else if (position == listSize - 1) {
                    cornerType = RoundedCornersTransformation.CornerType.RIGHT;
                }
                break;
        }

        cornerType = RoundedCornersTransformation.CornerType.ALL;
        imgView.setRadius(cornerType);
    }

    /**
     * Collects each picture's on-screen rectangle in child order. getGlobalVisibleRect gives only
     * the visible part of a picture that is partly off screen. Returns null when the container has
     * no children. The holder must be an OneViewHolder.
     */
    public ArrayList<Rect> getRects(RecyclerView.ViewHolder holder) {
        ArrayList<Rect> list;
        if (((OneViewHolder)holder).imgShowLayout != null && ((OneViewHolder)holder).imgShowLayout.getChildCount() > 0) {
            list = new ArrayList<>();
            for (int i = 0;i < ((OneViewHolder)holder).imgShowLayout.getChildCount();i++) {
                View view = ((OneViewHolder)holder).imgShowLayout.getChildAt(i);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                list.add(rect);
            }
        }else {
            list = null;
        }
        return list;
    }

    /**
     * The array length equals the child count. A child that is not a SingleSiteImageCardItemView
     * leaves a null slot, and a picture still loading may give a null drawable. Returns null when
     * there are no children.
     */
    public Drawable[] getDrawables(RecyclerView.ViewHolder holder) {
        Drawable[] drawables;
        if (((OneViewHolder)holder).imgShowLayout != null &&
                ((OneViewHolder)holder).imgShowLayout.getChildCount() > 0) {
            drawables = new Drawable[((OneViewHolder)holder).imgShowLayout.getChildCount()];
            for (int i = 0; i < ((OneViewHolder)holder).imgShowLayout.getChildCount(); i++) {
                View view = ((OneViewHolder)holder).imgShowLayout.getChildAt(i);
                if (view instanceof SingleSiteImageCardItemView) {
                    drawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                }
            }
        }else {
            drawables = null;
        }
        return drawables;
    }

    @Override
    public int getItemCount() {
        // Counted from dataList alone, which changes only with a notify: offline, the fragment
        // empties it through replaceAll(null).
        if (this.dataList != null) {
            // Adds one row for the header, so an empty list still shows the header.
            return this.dataList.size() + 1;
        }

        return 1;
    }

    /**
     * Holds the LinearLayout that addTags clears and fills.
     */
    public class TagInfoHeader extends RecyclerView.ViewHolder {
        private final LinearLayout tagsLinear;
        private View view;

        public TagInfoHeader(View view) {
            super(view);
            this.view = view;
            tagsLinear=view.findViewById(R.id.tags_linear_layout);
        }
    }

    /**
     * Caches the card's views once. The setters below let update() change a card that is already
     * shown without rebinding it.
     */
    public class OneViewHolder extends RecyclerView.ViewHolder {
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
        private View view;
        private final TextView viewCount;
        private final ImageView weInfoViewImg;
        private final LinearLayout hotCmtLayout;
        private final TextView hotCmt;
        private final LinearLayout imgShowLayout;
        private final TextView infoTop;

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
            viewCount = view.findViewById(R.id.we_info_view_count);
            weInfoViewImg = view.findViewById(R.id.we_info_view_img);
            hotCmtLayout = view.findViewById(R.id.we_info_hotcmt_layout);
            hotCmt = view.findViewById(R.id.we_info_hotcmt);
            imgShowLayout = view.findViewById(R.id.we_info_img_layout);
            infoTop = view.findViewById(R.id.we_info_top);
        }

        public void setViewCount(String countStr) {
            viewCount.setText(countStr);
        }

        public View getItemView() {
            return view;
        }

        public void setCommentCount(long count) {
            commentCount.setText("" + count);
        }

        /**
         * Shows the liked icon and the given count; used after a like made on the detail screen.
         */
        public void setImgAndContent(long like) {
            PicassoUtils.setImg(mContext, R.drawable.love_icon, weInfoLikeImg);
            weInfoLikeTxt.setText("" + like);
        }
    }

    /**
     * Expects an Event whose data is a Long for all three codes; any other code is ignored.
     * Nothing happens until a card has been tapped, since clickHolder starts null. Like success
     * also marks the item liked. Publish success sets the comment count. The view event stores the
     * raw count and shows it formatted through ViewShowUtils.
     */
    @Override
    public void update(Observable o, Object data) {
        Event event = (Event)data;
        switch (event.code) {
            case WeDetailModel.EVENT_WE_HOT_CLICK_LIKE_SUCCESS:
                if (clickHolder != null) {
                    clickHolder.setImgAndContent((Long) event.data);
                    clickData.setIsLike(true);
                    clickData.getCount().setLike((Long) event.data);
                }
                break;
            case WeDetailModel.EVENT_WE_HOT_CLICK_PUBLISH_SUCCESS:
                if (clickHolder != null) {
                    clickHolder.setCommentCount((Long) event.data);
                    clickData.getCount().setCmt((Long) event.data);
                }
                break;
            case WeDetailModel.EVENT_WE_HOT_VIEW_SUCCESS:
                if (clickHolder != null) {
                    clickData.getCount().setView((long)event.data);
                    clickHolder.setViewCount(ViewShowUtils.getViewCount((long)event.data));
                }
                break;
        }
    }

    /**
     * Maps an adapter position to the time in milliseconds its view was last attached; a new
     * attach at the same position overwrites the entry.
     */
    private HashMap<Integer,Long> map = new HashMap<>();
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Reports a browse when the view stayed attached for more than 2000 ms. For example,
        // attached at 10000 and detached at 12500 is 2500 > 2000, so it reports. A position never
        // attached has no entry and reports nothing.
        if (map.get(holder.getAdapterPosition()) != null) {
            if (System.currentTimeMillis() - map.get(holder.getAdapterPosition()) > 2 * 1000) {
                ReportAgent.onEvent("Contents_Browse_PPC_wxy", "from", "hot");
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The header row is timed too, since it attaches like any other row.
        map.put(holder.getAdapterPosition(),System.currentTimeMillis());
    }
}
