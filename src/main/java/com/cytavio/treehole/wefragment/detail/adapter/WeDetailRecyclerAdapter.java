/*
 * Binds a post-detail screen in a RecyclerView. Position 0 is a header showing the post: its mood
 * tag, its text with an optional clickable topic prefix, its images, its like, comment and view
 * counts, and an optional hot comment. Every later position shows one comment from dataList,
 * shifted by one. The host passes the post, hot comment and floor to locate through setters, then
 * calls replaceAll, which rebinds everything. Header and comment rows share state: floorUid is
 * filled while binding the header and read to tag comment authors. The hot comment's holder of
 * each row type is remembered, so a like on either copy updates the other. Likes go out as
 * asynchronous Retrofit calls, and local counts are bumped on screen.
 */
package com.cytavio.treehole.wefragment.detail.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.jalmelio.account.AccountFactory;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.utils.ClickLimitUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;
import com.cytavio.treehole.utils.RecordUtil;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.utils.ViewShowUtils;
import com.cytavio.treehole.wefragment.bean.Count;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.WeDetailModel;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.wefragment.topic.ui.TopicInfoActivity;
import com.cytavio.treehole.wefragment.ui.TagInfoActivity;
import com.cytavio.treehole.write.ImageFullScreenActivity;
import com.cytavio.treehole.write.bean.ImageBean;
import com.cytavio.treehole.write.bean.MainListCardBean;
import com.cytavio.treehole.write.bean.MainListCardContentBean;
import com.cytavio.treehole.write.transformations.RoundedCornersTransformation;
import com.cytavio.treehole.write.view.SingleSiteImageCardItemView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two row types: TYPE_INFO for the single header and TYPE_COMMENTS for every comment floor.
 */
public class WeDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Holds only the comments, never the header, so adapter position p maps to dataList index p -
     * 1.
     */
    private ArrayList<DetailInfoItem> dataList=new ArrayList<>();
    private Context mContext;
    /**
     * The post shown in the header; showInfo reads it without a null check, so it must be set
     * before the first bind.
     */
    private DetailInfoItem weInfoItem;
    /**
     * Optional hot comment shown inside the header; when null the hot comment block is hidden.
     */
    private DetailInfoItem HotCmt;//热门楼
    /**
     * Floor to locate; a comment row whose floor number and contents both match it gets a fading
     * highlight.
     */
    private DetailInfoItem resid;//定位楼层实体（可能没有）
    /**
     * Comment-row holder last bound to the hot comment's floor, used so that a like on the header
     * copy also updates the visible list row.
     */
    private ViewHolder_Comments ListhotHolder;
    /**
     * Header holder saved by showHotCmt, used so that a like on the hot comment's list row also
     * updates the header copy.
     */
    private ViewHolder_Info headerHotHolder;
    /**
     * Floor number of the hot comment, copied each time the header binds and compared with every
     * comment row's floor.
     */
    private String hotCmtResid;

    /**
     * fragmentType picks which WeDetailModel notify methods fire for views and likes; detailEdt is
     * the input box focused when the comment icon is tapped.
     */
    public WeDetailRecyclerAdapter(Context mContext,int fragmentType,EditText detailEdt) {
        this.mContext = mContext;
        this.fragmentType = fragmentType;
        this.detailEdt = detailEdt;
    }

    /**
     * Only stores the value; it takes effect on the next bind, for example after replaceAll.
     */
    public void setResid(DetailInfoItem resid) {
        this.resid = resid;
    }

    /**
     * Only stores the post; no refresh happens until the adapter is notified.
     */
    public void setWeInfoItem(DetailInfoItem weInfoItem) {
        this.weInfoItem = weInfoItem;
    }

    /**
     * Only stores the hot comment; it is drawn the next time the header binds.
     */
    public void setHotCmt(DetailInfoItem HotCmt) {
        this.HotCmt = HotCmt;
    }

    /**
     * A null or empty list leaves just the header (item count 1); notifyDataSetChanged rebinds the
     * header too, so its view-count notification fires again.
     */
    public void replaceAll(List<DetailInfoItem> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();

    }
    //楼主uid，用于标记楼主的楼层
    private String floorUid;
    //键盘弹出
    EditText detailEdt;
    /**
     * Compared with the WeDetailModel event constants; a value matching none of them sends no view
     * or like notifications.
     */
    int fragmentType;//fragment类型

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only the two known types, so the switch always sets a holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_INFO:
                View viewInfo = LayoutInflater.from(mContext).inflate(R.layout.we_detail_header, parent, false);
                holder = new ViewHolder_Info(viewInfo);
                break;
            case TYPE_COMMENTS:
                View viewComments = LayoutInflater.from(mContext).inflate(R.layout.we_detail_list_item, parent, false);
                holder = new ViewHolder_Comments(viewComments);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Same split as getItemViewType, so the cast inside showInfo or showComments matches the
        // holder created for that position.
        if (position == 0) {
            showInfo(holder);
        } else {
            showComments(holder, position);
        }
    }

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final static int TYPE_INFO = 0;
    private final static int TYPE_COMMENTS = 1;

    public void showInfo(final RecyclerView.ViewHolder holder) {
        // The mood text is shown with a leading "#"; without a mood the text view is left as it
        // is.
        if (weInfoItem.getMood() != null) {
            ((ViewHolder_Info) holder).weDetailMood.setText("#" + weInfoItem.getMood().getTxt());
        }
        // With no pictures the image row is hidden; otherwise it is rebuilt from scratch, since
        // removeAllViews drops images from an earlier bind.
        if(weInfoItem.getPicList()!=null && weInfoItem.getPicList().size()>0){
            ((ViewHolder_Info) holder).imgShowLayout.removeAllViews();
            ((ViewHolder_Info) holder).imgShowLayout.setVisibility(View.VISIBLE);
            // Available width is the screen width minus 70dp of side space; for example a 1080px
            // screen at 3x density gives 1080 - 210 = 870px.
            int width = mContext.getResources().getDisplayMetrics().widthPixels - CommUtils.dp2px(mContext, 70);
            ViewGroup.LayoutParams params = ((ViewHolder_Info) holder).imgShowLayout.getLayoutParams();
            if(weInfoItem.getPicList().size()==1){
                int imgWidth = weInfoItem.getPicList().get(0).info.width;
                int imgHeight = weInfoItem.getPicList().get(0).info.height;
                //根据图片尺寸等比例缩放
                params.width = (int)(width*500f/1080);
                if(imgWidth == imgHeight){
                    params.height = params.width;
                }else if(imgWidth>imgHeight){
                    params.width = (int)(width*700f/1080);
                    params.height = (int)(params.width*430f/700);
                }else{
                    params.height=(int)(params.width*690f/500);
                }
            }else if(weInfoItem.getPicList().size()==2){
                // Two images take two thirds of the width plus 20dp for gaps, one third high; with
                // 870px and 3x density that is 580 + 60 = 640 wide and 290 high.
                params.width=(int)(width*2f/3)+CommUtils.dp2px(mContext, 20);
                params.height=width/3;
            }else if(weInfoItem.getPicList().size()==3){
                // Three images take the full width plus 20dp, one third high; with 870px that is
                // 930 wide and 290 high.
                params.width=width+CommUtils.dp2px(mContext, 20);
                params.height=width/3;
            }
            ((ViewHolder_Info) holder).imgShowLayout.setLayoutParams(params);
            ImageBean bean;
            //添加大图
            for(int i=0;i<weInfoItem.getPicList().size();i++){
                final int index = i;
                bean = weInfoItem.getPicList().get(i);
                final SingleSiteImageCardItemView imgView = (SingleSiteImageCardItemView) LayoutInflater.from(mContext).
                        inflate(R.layout.view_site_list_card_img_item, null);
                // Sets the corner rounding of the card before its image is loaded through Glide.
                setImageViewRadius(imgView, i, i, 0);
                imgView.setImageUrl(false, Glide.with(mContext), bean);
                // Each image in a multi-image row is a square of totalWidth / count with a 10dp
                // right gap on all but the last; three images at 3x density give 870 / 3 = 290px
                // squares plus two 30px gaps, filling the 930px row.
                int totalWidth = (params.width - CommUtils.dp2px(mContext, 20));
                // A single image keeps its own layout params and relies on the container size set
                // above.
                if(weInfoItem.getPicList().size()> 1){
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(totalWidth / weInfoItem.getPicList().size(),totalWidth / weInfoItem.getPicList().size());
                    if(i!=weInfoItem.getPicList().size()-1){
                        imageParams.rightMargin=CommUtils.dp2px(mContext,10);
                    }
                    imgView.setLayoutParams(imageParams);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full-screen viewer opens only when ClickLimitUtils.canClick returns
                        // true, which guards against repeated taps.
                        if(ClickLimitUtils.canClick()){
                            Drawable drawable = imgView.getSrcDrawable();
                            // The viewer is opened only once the tapped image holds a loaded
                            // bitmap or GIF drawable; before that a loading toast is shown
                            // instead.
                            if(drawable!=null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)){
                                // The loaded drawables go to the viewer through a static field,
                                // while the intent carries the picture list, the tapped index and
                                // each thumbnail's screen rectangle.
                                ImageFullScreenActivity.drawables = getDrawables(holder);
                                Intent intent = new Intent(mContext, ImageFullScreenActivity.class);
                                MainListCardBean bean = new MainListCardBean();
                                MainListCardContentBean item = new MainListCardContentBean();
                                item.images = weInfoItem.getPicList();
                                bean.content = item;
                                intent.putExtra("data", bean);
                                intent.putExtra("index", index);
                                intent.putExtra("rect", getRects(holder));
                                mContext.startActivity(intent);
                                // Passing 0, 0 turns off the default window transition; this is
                                // possible only when the context is an Activity.
                                if(mContext instanceof Activity){
                                    ((Activity) mContext).overridePendingTransition(0, 0);
                                }
                            }else{
                                Toast.makeText(mContext, "加载中...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                ((ViewHolder_Info) holder).imgShowLayout.addView(imgView);
            }
        }else{
            ((ViewHolder_Info) holder).imgShowLayout.setVisibility(View.GONE);
        }
        ((ViewHolder_Info) holder).weDetailMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post without a mood shows no tag, so there is no tag page to open.
                if (weInfoItem.getMood() == null) {
                    return;
                }
                // Reports the tap with the mood's report value before opening the tag page.
                ReportAgent.onEvent("ContentPage_Label_Click_PPC_wxy",
                        "label",
                        weInfoItem.getMood().getReport());
                Intent intent = new Intent(mContext, TagInfoActivity.class);
                intent.putExtra("Tag", weInfoItem.getMood());
                mContext.startActivity(intent);
            }
        });
        // Without a topic tag the plain contents are shown; with one, a clickable bold "#tag"
        // prefix is built.
        if (TextUtils.isEmpty(weInfoItem.getTag())) {
            ((ViewHolder_Info) holder).weDetailContents.setText(weInfoItem.getContents());
        } else {

            // For tag "abc" the text is "#abc  body", and both spans cover indices 0 to 4, the tag
            // plus its "#".
            String contents = "#" + weInfoItem.getTag() + "  " + weInfoItem.getContents();
            SpannableString ss = new SpannableString(contents);
            // Tapping the prefix opens the topic page, built from the post's tag name and tag id.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WeTopicInfo weTopicInfo = new WeTopicInfo();
                    weTopicInfo.setTag(weInfoItem.getTag());
                    weTopicInfo.setId(weInfoItem.getTagId());
                    Intent intent = new Intent(mContext, TopicInfoActivity.class);
                    intent.putExtra("WeTopicBean", weTopicInfo);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the prefix in purple without the default link underline.
                    ds.setColor(mContext.getResources().getColor(R.color.beauty_purple_D7));
                    ds.setUnderlineText(false);
                }
            }, 0, weInfoItem.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, weInfoItem.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
            ((ViewHolder_Info) holder).weDetailContents.setText(ss);
            ((ViewHolder_Info) holder).weDetailContents.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));//去掉点击背景
            ((ViewHolder_Info) holder).weDetailContents.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The like label uses the mood's emoji as its unit, with a fixed word when there is no
        // mood; the count and the label are joined without a space.
        if (weInfoItem.getMood() != null) {
            ((ViewHolder_Info) holder).weDetailLikeTxt.setText(weInfoItem.getCount().getLike() + "个" + weInfoItem.getMood().getEmoji());
        }else{
            ((ViewHolder_Info) holder).weDetailLikeTxt.setText(weInfoItem.getCount().getLike() + "个抱抱");
        }
        ((ViewHolder_Info) holder).weDetailcommentCount.setText("" + weInfoItem.getCount().getCmt());
        ((ViewHolder_Info) holder).viewCount.setText(ViewShowUtils.getViewCount(weInfoItem.getCount().getView() + 1));

        // The same incremented view count is passed to WeDetailModel for the list that opened this
        // detail; this runs on every header bind.
        if (fragmentType == WeDetailModel.EVENT_WE_NEW_CLICK_TYPE) {
            WeDetailModel.getInstance().notifyWeNewViewSuccess(weInfoItem.getCount().getView() + 1);
        } else if (fragmentType == WeDetailModel.EVENT_WE_HOT_CLICK_TYPE) {
            WeDetailModel.getInstance().notifyWeHotViewSuccess(weInfoItem.getCount().getView() + 1);
        } else if (fragmentType == WeDetailModel.EVENT_ME_LIST_CLICK_TYPE) {
            WeDetailModel.getInstance().notifyMeViewSuccess(weInfoItem.getCount().getView() + 1);
        } else if (fragmentType == WeDetailModel.EVENT_TAG_CLICK_TYPE) {
            WeDetailModel.getInstance().notifyTagViewSuccess(weInfoItem.getCount().getView() + 1);
        }

        // A non-empty avatar URL is loaded as a circle; otherwise a bundled image is picked by the
        // post's number, which must be a valid index into BaseDataConfig.imgs.
        if (weInfoItem.getAvatar() != null && !weInfoItem.getAvatar().equals("")) {
            PicassoUtils.setImgNetCicle(mContext, weInfoItem.getAvatar(), ((ViewHolder_Info) holder).weDetailIcon);
        } else {
            PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[weInfoItem.getNumber()], ((ViewHolder_Info) holder).weDetailIcon);
        }

        //楼主判定
        floorUid = weInfoItem.getUid();
        // The marker view is shown only when a user is logged in and that user wrote the post.
        if (UserModel.getInstance().getUser() != null && floorUid.equals(UserModel.getInstance().getUser().getUid())) {//楼主我
            ((ViewHolder_Info) holder).weDetailName.setVisibility(View.VISIBLE);
        } else {//楼主非我
            ((ViewHolder_Info) holder).weDetailName.setVisibility(View.GONE);
        }

        // Sets the unliked heart first, then switches to the filled heart when the post is already
        // liked.
        PicassoUtils.setImg(mContext, R.drawable.love_normal, ((ViewHolder_Info) holder).weDetailLikeImg);
        if (weInfoItem.isLike()) {
            PicassoUtils.setImg(mContext, R.drawable.love_icon, ((ViewHolder_Info) holder).weDetailLikeImg);
        }

        //弹出键盘
        ((ViewHolder_Info) holder).weDetailCommentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_CommentIconClick_PPC_wxy");
                // The edit text must be focusable and hold focus before showSoftInput can open the
                // keyboard for it.
                detailEdt.setFocusable(true);
                detailEdt.setFocusableInTouchMode(true);
                detailEdt.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(detailEdt, 0);
            }
        });
        // The icon loads only when the post has a mood with an icon URL; using the URL as the
        // Picasso tag groups this request under that key.
        if (weInfoItem.getMood() != null) {
            if (weInfoItem.getMood().getIcon() != null) {
                Picasso.with(mContext).load(weInfoItem.getMood().getIcon()).tag(weInfoItem.getMood().getIcon()).into(((ViewHolder_Info) holder).weInfoMood);
            }
        }
        ((ViewHolder_Info) holder).weInfoMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap, then opens the tag page with the post's mood.
                ReportAgent.onEvent("We_Emotion_Click_PPC_wxy");
                Intent intent = new Intent(mContext, TagInfoActivity.class);
                intent.putExtra("Tag", weInfoItem.getMood());
                mContext.startActivity(intent);
            }
        });
        ((ViewHolder_Info) holder).weDetailLikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A connection status of "0" shows the no-network toast and sends nothing.
                if (CommUtils.getConnStatus(mContext).equals("0")) {
                    T_StaticMethod.toastBottom(mContext, mContext.getString(R.string.l_check_download_no_network), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The local like happens once per post: the heart, the flag and the count
                    // update at once, before any server reply. For example, 9 likes becomes "10"
                    // followed by the mood emoji, or "10个抱抱".
                    if (!weInfoItem.isLike()) {
                        if (CommUtils.getConnStatus(mContext).equals("0")) {
                            T_StaticMethod.toastBottom(mContext, mContext.getString(R.string.l_check_download_no_network), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // CommUtils.sendWeLike is called before the local like is shown.
                        CommUtils.sendWeLike(mContext);

                        PicassoUtils.setImg(mContext, R.drawable.love_icon, ((ViewHolder_Info) holder).weDetailLikeImg);
                        weInfoItem.setIsLike(true);
                        if (weInfoItem.getMood() != null) {
                            if (weInfoItem.getMood().getIcon() != null) {
                                // The "+1" toast with the mood emoji appears only when the mood
                                // has an icon.
                                T_StaticMethod.toastImg(mContext, weInfoItem.getMood().getEmoji() + " +1", Toast.LENGTH_SHORT);
                            }
                        }
                        long num = weInfoItem.getCount().getLike() + 1;
                        if (weInfoItem.getMood() != null) {
                            ((ViewHolder_Info) holder).weDetailLikeTxt.setText(num + "个" + weInfoItem.getMood().getEmoji());
                        }else{
                            ((ViewHolder_Info) holder).weDetailLikeTxt.setText(num + "个抱抱");
                        }
                        // Writing the count back keeps later header binds at the new value.
                        weInfoItem.getCount().setLike(num);
                        // The new count goes to the list matching fragmentType so that list can
                        // show the same number.
                        if (fragmentType == WeDetailModel.EVENT_WE_NEW_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyWeNewClickLikeSuccess(num);
                        } else if (fragmentType == WeDetailModel.EVENT_WE_HOT_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyWeHotClickLikeSuccess(num);
                        } else if (fragmentType == WeDetailModel.EVENT_ME_LIST_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyMeClickLikeSuccess(num);
                        } else if (fragmentType == WeDetailModel.EVENT_TAG_CLICK_TYPE) {
                            WeDetailModel.getInstance().notifyTagClickLikeSuccess(num);
                        }
                    }
                    // The like request is sent on every tap, including when the post was already
                    // liked; both callbacks are empty, so local state stays as set above whatever
                    // the reply.
                    Call<ResponseBase> call = NetRequest.getHttpRequst().sendLike("v1/hole/like", weInfoItem.getId(), AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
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
        ((ViewHolder_Info) holder).weDetailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An avatar tap only reports an event.
                ReportAgent.onEvent("We_Image_Click_PPC_wxy");
            }
        });
        // The hot comment block lives inside the header, so it is rebound every time the header
        // is.
        showHotCmt(holder);
    }

    /**
     * Fills the header's hot comment block from HotCmt, or hides it when there is none, and wires
     * its like button.
     */
    private void showHotCmt(final RecyclerView.ViewHolder holder) {
        if (HotCmt != null) {
            // Saves the floor and holder so the matching comment row and this block can update
            // each other on a like.
            hotCmtResid = HotCmt.getResid();
            headerHotHolder = (ViewHolder_Info) holder;
            ((ViewHolder_Info) holder).weDetailHotcmtLayout.setVisibility(View.VISIBLE);
            // A reply gets a prefix naming the target floor; a target of floor 12 gives "回复  12楼
            // :" followed by a newline and the text.
            if (HotCmt.getTarget() != null) {
                ((ViewHolder_Info) holder).HotcmtContents.setText("回复  " + HotCmt.getTarget().getResid() + "楼 :\n" + HotCmt.getContents());
            } else {
                ((ViewHolder_Info) holder).HotcmtContents.setText(HotCmt.getContents());
            }

            ((ViewHolder_Info) holder).HotcmtFloor.setText(HotCmt.getResid() + "楼");
            // The tag reads "我" when the post author is the current user and wrote this comment,
            // "楼主" when the post author wrote it, and is otherwise blank. INVISIBLE keeps its
            // space in the row.
            if (HotCmt.getUid().equals(floorUid) && UserModel.getInstance().getUser() != null && floorUid.equals(UserModel.getInstance().getUser().getUid())) {//楼主我
                ((ViewHolder_Info) holder).itemUid.setVisibility(View.VISIBLE);
                ((ViewHolder_Info) holder).itemUid.setText("我");
            } else if (HotCmt.getUid().equals(floorUid)) {
                ((ViewHolder_Info) holder).itemUid.setVisibility(View.VISIBLE);
                ((ViewHolder_Info) holder).itemUid.setText("楼主");
            } else {
                ((ViewHolder_Info) holder).itemUid.setVisibility(View.INVISIBLE);
                ((ViewHolder_Info) holder).itemUid.setText("");
            }

            // With no count object the like text is left unchanged.
            if (HotCmt.getCount() != null) {
                ((ViewHolder_Info) holder).HotcmtLike.setText(HotCmt.getCount().getLike() + "");
            }

            if (HotCmt.getAuthor() != null && HotCmt.getAuthor().getAvatar() != null && !HotCmt.getAuthor().getAvatar().equals("")) {
                PicassoUtils.setImgNetCicle(mContext, HotCmt.getAuthor().getAvatar(), ((ViewHolder_Info) holder).HotcmtAvatar);
            } else {
                // Without an avatar URL a random bundled image is chosen on each bind, so it can
                // change between binds.
                Random r = new Random();
                int number = r.nextInt(BaseDataConfig.imgs.length);
                PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[number], ((ViewHolder_Info) holder).HotcmtAvatar);
            }
            if (HotCmt.isLike()) {
                PicassoUtils.setImg(mContext, R.drawable.icon_praise_selected, ((ViewHolder_Info) holder).HotcmtLikeImg);
            } else {
                PicassoUtils.setImg(mContext, R.drawable.icon_praise_normal, ((ViewHolder_Info) holder).HotcmtLikeImg);
            }
            ((ViewHolder_Info) holder).floorLike.setVisibility(View.GONE);
            if (HotCmt.isLzlike()) {
                ((ViewHolder_Info) holder).floorLike.setVisibility(View.VISIBLE);
            }
            //热评点赞
            ((ViewHolder_Info) holder).HotcmtLikeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network a toast is shown and no request is sent.
                    if (CommUtils.getConnStatus(mContext).equals("0")) {
                        T_StaticMethod.toastBottom(mContext, mContext.getString(R.string.l_check_download_no_network), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        ((ViewHolder_Info) holder).show();
                        int isFloor = 0;
                        // When the current user wrote the post, the request is flagged with
                        // isFloor 1 and the comment is marked author-liked locally right away.
                        if (UserModel.getInstance().getUser() != null && floorUid.equals(UserModel.getInstance().getUser().getUid())) {
                            isFloor = 1;
                            HotCmt.setLzlike(true);
                        }

                        Call<ResponseBase> call = NetRequest.getHttpRequst().sendCmtLike("v1/hole/cmt/like", HotCmt.getId(), isFloor,
                                AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
                        call.enqueue(new Callback<ResponseBase>() {
                            @Override
                            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                                // The server reports success as the string code "200". Any other
                                // code shows the server's message. An HTTP error has no body and
                                // is dropped, as a failed request is.
                                if (response.body() == null) {
                                    return;
                                }
                                // The count is bumped only on a comment not yet liked here, so
                                // repeated taps on an already liked comment do not raise it again;
                                // the report tags the user as new or old by first-install state.
                                if (response.body().getCode().equals("200")) {
                                    if (!HotCmt.isLike()) {
                                        if (RecordUtil.isFirstInstall(mContext)) {
                                            ReportAgent.onEvent("CommentLike_Click_PPC_wxy", "user", "new");
                                        } else {
                                            ReportAgent.onEvent("CommentLike_Click_PPC_wxy", "user", "old");
                                        }
                                        HotCmt.setIsLike(true);
                                        if (HotCmt.isLzlike()) {
                                            ((ViewHolder_Info) holder).floorLike.setVisibility(View.VISIBLE);
                                        }
                                        if (HotCmt.getCount() != null) {
                                            // Adds one to the count and, if the list row for the
                                            // same floor has been bound, mirrors the new count,
                                            // notice and filled icon onto it.
                                            long like = HotCmt.getCount().getLike() + 1;
                                            ((ViewHolder_Info) holder).HotcmtLike.setText(like + "");
                                            HotCmt.getCount().setLike(like);
                                            if (ListhotHolder != null) {
                                                ListhotHolder.itemLike.setText(like + "");
                                                if (HotCmt.isLzlike()) {
                                                    ListhotHolder.floorLike.setVisibility(View.VISIBLE);
                                                }
                                                PicassoUtils.setImg(mContext, R.drawable.icon_praise_selected, ListhotHolder.itemLikeImg);
                                            }
                                        } else {
                                            // A comment with no count object is treated as zero
                                            // likes, so it goes to 1 and gets a new Count.
                                            long like = 1;
                                            ((ViewHolder_Info) holder).HotcmtLike.setText(like + "");
                                            HotCmt.setCount(new Count());
                                            HotCmt.getCount().setLike(like);
                                            if (ListhotHolder != null) {
                                                ListhotHolder.itemLike.setText(like + "");
                                                if (HotCmt.isLzlike()) {
                                                    ListhotHolder.floorLike.setVisibility(View.VISIBLE);
                                                }
                                                PicassoUtils.setImg(mContext, R.drawable.icon_praise_selected, ListhotHolder.itemLikeImg);
                                            }
                                        }
                                    }
                                } else {
                                    // Any code other than "200" shows the server's message as a
                                    // toast.
                                    T_StaticMethod.toastBottom(mContext, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBase> call, Throwable t) {
                            }
                        });
                    }
                }
            });
        } else {
            ((ViewHolder_Info) holder).weDetailHotcmtLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns each image card's visible on-screen rectangle, in child order, or null when the row
     * has no children; getGlobalVisibleRect fills only the visible part of a partly scrolled card.
     */
    public ArrayList<Rect> getRects(RecyclerView.ViewHolder holder){
        ArrayList<Rect> rects = null;
        if(((ViewHolder_Info) holder).imgShowLayout!= null && ((ViewHolder_Info) holder).imgShowLayout.getChildCount()>0){
            rects = new ArrayList<>();
            for(int i=0 ; i<((ViewHolder_Info) holder).imgShowLayout.getChildCount() ; i++){
                View view = ((ViewHolder_Info) holder).imgShowLayout.getChildAt(i);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                rects.add(rect);
            }
        }
        return rects;
    }

    /**
     * Returns one slot per child in child order; a child that is not a
     * SingleSiteImageCardItemView, or has no image yet, leaves its slot null, and no children
     * gives null.
     */
    public Drawable[] getDrawables(RecyclerView.ViewHolder holder){
        Drawable[] drawables = null;
        if(((ViewHolder_Info) holder).imgShowLayout!= null && ((ViewHolder_Info) holder).imgShowLayout.getChildCount()>0){
            drawables = new Drawable[((ViewHolder_Info) holder).imgShowLayout.getChildCount()];
            for(int i=0 ; i<((ViewHolder_Info) holder).imgShowLayout.getChildCount() ; i++){
                View view = ((ViewHolder_Info) holder).imgShowLayout.getChildAt(i);
                if(view instanceof SingleSiteImageCardItemView){
                    drawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                }
            }
        }
        return drawables;
    }

    /**
     * Gives every column but the last a 10dp left margin when there is more than one image; with 3
     * images, columns 0 and 1 get it.
     */
    private void setImageViewParams(GridLayout.LayoutParams params, int columnNum, int liseSize){
        int left=0;
        int right=0;
        int top=0;
        int bottom=0;

        if(liseSize>1&&columnNum<liseSize-1){
            left=CommUtils.dp2px(mContext, 10);
        }

        params.setMargins(left,top,right,bottom);
    }

    /**
     * 设置图片的圆角
     */
    private void setImageViewRadius(SingleSiteImageCardItemView imgView, int columnNum, int layoutWidth, int liseSize){
        // Chooses a RoundedCornersTransformation corner type and applies it to the card through
        // setRadius.
        RoundedCornersTransformation.CornerType type = null;
        switch(liseSize){
            case 1:
                type = RoundedCornersTransformation.CornerType.ALL;
                break;
            case 2:
            case 3:
                if(columnNum==0){
                    type = RoundedCornersTransformation.CornerType.LEFT;
                }else if(columnNum == liseSize-1){
                    type = RoundedCornersTransformation.CornerType.RIGHT;
                }
                break;
        }
        type = RoundedCornersTransformation.CornerType.ALL;
        imgView.setRadius(type);
    }


    /**
     * Binds one comment row; position counts the header, so the comment is dataList[position - 1].
     */
    public void showComments(RecyclerView.ViewHolder holder, final int position) {
        DetailInfoItem dataItem = dataList.get(position - 1);
        // A row showing the hot comment's floor becomes ListhotHolder, so header likes can reach
        // it.
        if (hotCmtResid!=null && hotCmtResid.equals(dataItem.getResid())) {//一致则赋值，修改则添加赞数
            ListhotHolder = (ViewHolder_Comments) holder;
        }
        //重用
        ((ViewHolder_Comments) holder).cmtBg.setBackgroundColor(Color.TRANSPARENT);
        //定位楼层效果 若resid与当前楼层相同 播放动画
        if (resid != null && resid.getResid().equals(dataItem.getResid()) && resid.getTopicCtx().equals(dataItem.getContents())) {
            ((ViewHolder_Comments) holder).cmtBg.setBackgroundColor(mContext.getResources().getColor(R.color.beauty_purple_line_bg));
            // The highlight fades from full to half to zero opacity over 2 seconds.
            ObjectAnimator anim = ObjectAnimator.ofFloat(((ViewHolder_Comments) holder).cmtBg, "alpha", 1f, 0.5f, 0f);
            anim.setDuration(2000);
            anim.start();

        }

        // A reply shows the target floor before its text, in the same format as the hot comment.
        if (dataItem.getTarget() != null) {
            ((ViewHolder_Comments) holder).itemContents.setText("回复  " + dataItem.getTarget().getResid() + "楼 :\n" + dataItem.getContents());
        } else {
            ((ViewHolder_Comments) holder).itemContents.setText(dataItem.getContents());
        }


        ((ViewHolder_Comments) holder).itemFloor.setText(dataItem.getResid() + "楼");

        // Zero likes or a missing count shows an empty label rather than "0".
        if (dataItem.getCount() != null && dataItem.getCount().getLike() > 0) {
            ((ViewHolder_Comments) holder).itemLike.setText(dataItem.getCount().getLike() + "");
        } else {
            ((ViewHolder_Comments) holder).itemLike.setText("");
        }

        // As in the header block, a missing avatar gets a random bundled image, chosen again on
        // each bind.
        if (dataItem.getAuthor() != null && dataItem.getAuthor().getAvatar() != null && !dataItem.getAuthor().getAvatar().equals("")) {

            PicassoUtils.setImgNetCicle(mContext, dataItem.getAuthor().getAvatar(), ((ViewHolder_Comments) holder).itemAvatar);
        } else {
            Random r = new Random();
            int number = r.nextInt(BaseDataConfig.imgs.length);
            PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[number], ((ViewHolder_Comments) holder).itemAvatar);

        }
        // Author tag rules match the hot comment's: "我" for the current user who wrote the post,
        // "楼主" for the post's author, otherwise blank but still taking space.
        if (UserModel.getInstance().getUser() != null && dataItem.getUid().equals(floorUid) && floorUid.equals(UserModel.getInstance().getUser().getUid())) {//楼主我
            ((ViewHolder_Comments) holder).itemUid.setVisibility(View.VISIBLE);
            ((ViewHolder_Comments) holder).itemUid.setText("我");
        } else if (dataItem.getUid().equals(floorUid)) {
            ((ViewHolder_Comments) holder).itemUid.setVisibility(View.VISIBLE);
            ((ViewHolder_Comments) holder).itemUid.setText("楼主");
        } else {
            ((ViewHolder_Comments) holder).itemUid.setVisibility(View.INVISIBLE);
            ((ViewHolder_Comments) holder).itemUid.setText("");
        }


        // The last comment's position equals dataList.size() because of the header offset; with 5
        // comments, position 5 hides its divider.
        if (position == dataList.size()) {
            ((ViewHolder_Comments) holder).baseLine.setVisibility(View.GONE);
        } else {
            ((ViewHolder_Comments) holder).baseLine.setVisibility(View.VISIBLE);
        }

        //点击楼层
        ((ViewHolder_Comments) holder).itemContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_FloorClick_PPC_wxy");
                WeDetailModel.getInstance().notifyClickItemSuccess(position);
            }
        });

        ((ViewHolder_Comments) holder).itemFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_FloorClick_PPC_wxy");
                WeDetailModel.getInstance().notifyClickItemSuccess(position);
            }
        });


        // The like icon reflects whether this comment is already liked.
        if (dataItem.isLike()) {
            PicassoUtils.setImg(mContext, R.drawable.icon_praise_selected, ((ViewHolder_Comments) holder).itemLikeImg);
        } else {
            PicassoUtils.setImg(mContext, R.drawable.icon_praise_normal, ((ViewHolder_Comments) holder).itemLikeImg);
        }

        ((ViewHolder_Comments) holder).floorLike.setVisibility(View.GONE);
        if (dataItem.isLzlike()) {
            ((ViewHolder_Comments) holder).floorLike.setVisibility(View.VISIBLE);
        }
        ((ViewHolder_Comments) holder).itemLikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network a toast is shown and nothing is sent.
                if (CommUtils.getConnStatus(mContext).equals("0")) {
                    T_StaticMethod.toastBottom(mContext, mContext.getString(R.string.l_check_download_no_network), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    ((ViewHolder_Comments) holder).show();
                    // Same author flag as the hot comment like: isFloor 1, with the author-liked
                    // mark set locally when the current user wrote the post.
                    int isFloor = 0;
                    if (UserModel.getInstance().getUser() != null && floorUid.equals(UserModel.getInstance().getUser().getUid())) {//楼主我
                        isFloor = 1;
                        dataItem.setLzlike(true);
                    }

                    Call<ResponseBase> call = NetRequest.getHttpRequst().sendCmtLike("v1/hole/cmt/like", dataItem.getId(), isFloor,
                            AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
                    call.enqueue(new Callback<ResponseBase>() {
                        @Override
                        public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                            // An HTTP error has no body and is dropped, as a failed request is.
                            if (response.body() == null) {
                                return;
                            }
                            // On "200" only a comment not yet liked is counted and reported, so it
                            // is counted once.
                            if (response.body().getCode().equals("200")) {
                                if (!dataItem.isLike()) {
                                    if (RecordUtil.isFirstInstall(mContext)) {
                                        ReportAgent.onEvent("CommentLike_Click_PPC_wxy", "user", "new");
                                    } else {
                                        ReportAgent.onEvent("CommentLike_Click_PPC_wxy", "user", "old");
                                    }
                                    dataItem.setIsLike(true);
                                    if (dataItem.isLzlike()) {
                                        ((ViewHolder_Comments) holder).floorLike.setVisibility(View.VISIBLE);
                                    }
                                    // Adds one to the count and, when this is the hot comment's
                                    // floor and the header has bound, mirrors the count, notice
                                    // and filled icon into the header block.
                                    if (dataItem.getCount() != null) {
                                        long like = dataItem.getCount().getLike() + 1;
                                        ((ViewHolder_Comments) holder).itemLike.setText(like + "");
                                        dataItem.getCount().setLike(like);
                                        if (hotCmtResid!=null && hotCmtResid.equals(dataItem.getResid())) {//一致则赋值，修改则添加赞数
                                            if (headerHotHolder != null) {
                                                headerHotHolder.HotcmtLike.setText(like + "");
                                                if (dataItem.isLzlike()) {
                                                    headerHotHolder.floorLike.setVisibility(View.VISIBLE);
                                                }
                                                PicassoUtils.setImg(mContext, R.drawable.icon_praise_selected, headerHotHolder.HotcmtLikeImg);
                                            }
                                        }
                                    } else {
                                        // A missing count starts from zero, so the first like sets
                                        // it to 1 with a new Count object.
                                        long like = 1;
                                        ((ViewHolder_Comments) holder).itemLike.setText(like + "");
                                        dataItem.setCount(new Count());
                                        dataItem.getCount().setLike(like);
                                        if (hotCmtResid!=null && hotCmtResid.equals(dataItem.getResid())) {//一致则赋值，修改则添加赞数
                                            if (headerHotHolder != null) {
                                                headerHotHolder.HotcmtLike.setText(like + "");
                                                if (dataItem.isLzlike()) {
                                                    headerHotHolder.floorLike.setVisibility(View.VISIBLE);
                                                }
                                                PicassoUtils.setImg(mContext, R.drawable.icon_praise_selected, headerHotHolder.HotcmtLikeImg);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Other codes show the server's message.
                                T_StaticMethod.toastBottom(mContext, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBase> call, Throwable t) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a comment.
        return position == 0 ? TYPE_INFO : TYPE_COMMENTS;
    }

    @Override
    public int getItemCount() {
        // One more than the number of comments, so the header is present even with an empty list.
        return dataList != null ? dataList.size() + 1 : 1;
    }

    /**
     * Holds the header views: the post block, the hot comment block and the image row.
     */
    public class ViewHolder_Info extends RecyclerView.ViewHolder {
        private final ImageView weInfoMood;
        private final TextView weDetailMood;
        private final TextView weDetailContents;
        private final ImageView weDetailIcon;
        private final TextView weDetailName;
        private final TextView weDetailLikeTxt;
        private final ImageView weDetailLikeImg;
        private final TextView weDetailcommentCount;
        private final ImageView weDetailCommentImg;
        private final LinearLayout weDetailHotcmtLayout;
        private final RecyclingImageView HotcmtAvatar;
        private final TextView HotcmtContents;
        private final TextView HotcmtFloor;
        private final TextView HotcmtLike;
        private final ImageView HotcmtLikeImg;
        /**
         * Frame animation taken from the hot comment like icon's background; show() starts it when
         * a like is tapped.
         */
        private final AnimationDrawable likeFramAnim;
        private final TextView viewCount;
        private final ImageView weInfoViewImg;
        /**
         * Kept for getItemView, which returns the same view as itemView.
         */
        private View view;
        private final LinearLayout imgShowLayout;
        private final TextView itemUid;
        private final TextView floorLike;
        /**
         * The hot comment block uses the same view ids as the comment row layout, so both are read
         * through the same ids.
         */
        public ViewHolder_Info(View view) {
            super(view);
            this.view = view;
            //主内容
            weInfoMood = view.findViewById(R.id.we_info_mood);
            weDetailMood = view.findViewById(R.id.we_detail_mood);
            weDetailContents = view.findViewById(R.id.we_detail_contents);
            weDetailIcon = view.findViewById(R.id.we_detail_icon);
            weDetailName = view.findViewById(R.id.we_detail_name);
            weDetailLikeTxt = view.findViewById(R.id.we_detail_liketxt);
            weDetailLikeImg = view.findViewById(R.id.we_detail_likeimg);
            weDetailcommentCount = view.findViewById(R.id.we_detail_comment_count);
            weDetailCommentImg = view.findViewById(R.id.we_detail_comment_img);

            //热评模块
            weDetailHotcmtLayout = view.findViewById(R.id.we_detail_hotcmt_layout);
            HotcmtAvatar = view.findViewById(R.id.we_detail_item_avatar);
            HotcmtContents = view.findViewById(R.id.we_detail_item_contents);
            HotcmtFloor = view.findViewById(R.id.we_detail_item_floor);
            HotcmtLike = view.findViewById(R.id.we_detail_item_like_count);
            HotcmtLikeImg = view.findViewById(R.id.we_detail_item_like_img);
            // The cast requires the like icon's background to be an AnimationDrawable; a missing
            // background gives null, which show() checks for.
            likeFramAnim = (AnimationDrawable) HotcmtLikeImg.getBackground();
            //观看次数
            viewCount = view.findViewById(R.id.we_detail_view_count);
            weInfoViewImg = view.findViewById(R.id.we_detail_view_img);

            imgShowLayout = view.findViewById(R.id.we_info_img_layout);
            //楼主标记
            itemUid = view.findViewById(R.id.we_detail_hot_item_uid);
            floorLike = view.findViewById(R.id.floor_person_like_notice);
        }

        public View getItemView(){
            return view;
        }

        /**
         * Sets the filled heart and a bare count, without the mood suffix that showInfo adds.
         */
        public void setImgAndContent(long count) {
            PicassoUtils.setImg(mContext,R.drawable.love_icon,weDetailLikeImg);
            weDetailLikeTxt.setText(""+count);
        }

        /**
         * Plays the like frame animation when one is present.
         */
        public void show(){
            if(likeFramAnim != null){
                likeFramAnim.start();
            }
        }
    }

    /**
     * Holds the views of one comment row.
     */
    public class ViewHolder_Comments extends RecyclerView.ViewHolder {
        private final RecyclingImageView itemAvatar;
        private final TextView itemContents;
        private final TextView itemFloor;
        private final TextView itemLike;
        private final ImageView itemLikeImg;
        private final AnimationDrawable likeFramAnim;
        private final TextView cmtBg;
        private final View baseLine;
        private final TextView itemUid;
        private final TextView floorLike;
        public ViewHolder_Comments(View view) {
            super(view);
            itemAvatar = view.findViewById(R.id.we_detail_item_avatar);
            itemContents = view.findViewById(R.id.we_detail_item_contents);
            itemFloor = view.findViewById(R.id.we_detail_item_floor);
            itemLike = view.findViewById(R.id.we_detail_item_like_count);
            itemLikeImg = view.findViewById(R.id.we_detail_item_like_img);
            // As in the header holder, the like icon's background must be an AnimationDrawable or
            // be absent.
            likeFramAnim = (AnimationDrawable)itemLikeImg.getBackground();
            cmtBg = view.findViewById(R.id.we_detail_item_cmt_bgs);
            baseLine = view.findViewById(R.id.base_line);
            itemUid = view.findViewById(R.id.we_detail_item_uid);
            floorLike = view.findViewById(R.id.floor_person_like_notice);
        }

        public View getItemView(){
            return itemView;
        }

        /**
         * Stops the like frame animation; show() starts it again.
         */
        public void hide(){
            if(likeFramAnim != null){
                likeFramAnim.stop();
            }
        }

        /**
         * Plays the like frame animation when one is present; called when a comment's like is
         * tapped.
         */
        public void show(){
            if(likeFramAnim != null){
                likeFramAnim.start();
            }
        }
    }

}
