/*
 * Shows the user's own posts in a RecyclerView using three row kinds: one placeholder row while in
 * default mode, one row per post, and a trailing footer row that asks for more. replaceAll leaves
 * default mode and refills the list, and setDefault returns to the placeholder. Taps on a row open
 * detail, image, topic or tag screens. Before the detail screen opens, the adapter remembers the
 * tapped holder and item, so that Observer events from WeDetailModel can patch that row's like,
 * comment and view counts in place. Requests to the owning fragment, such as loading more or
 * refreshing, are posted through the Handler as PublicFragment message codes.
 */
package com.cytavio.treehole.personal.main.publicInfo;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.CustomView.ExpandableTextView;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.dialog.DeleteListDialog;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.utils.ClickLimitUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PucblicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    /**
     * The view-type codes. getItemViewType and onBindViewHolder use the same test to pick one, so
     * the cast in each bind branch matches the holder that onCreateViewHolder built.
     */
    private static final int TYPE_DEFAULT=0;
    private static final int TYPE_LIST=1;
    private static final int TYPE_FOOTER=2;
    /**
     * The adapter owns this list. replaceAll copies the given entries into it, so later structural
     * changes to the caller's list do not reach the adapter.
     */
    private ArrayList<DetailInfoItem> dataList=new ArrayList<>();
    /**
     * Starts true, so until the first replaceAll call the adapter shows a single placeholder row.
     */
    private boolean isDefault=true;
    private Context mContext;
    /**
     * Receives LOAD_MORE and CHANGE_PUBLIC_INFO messages and is also handed to the delete dialog.
     */
    private Handler handler;
    /**
     * Set together with clickData just before DetailActivity starts. update() writes into this
     * pair. Both stay null until the first tap, which is why each event case checks clickHolder
     * first.
     */
    private RecyclerView.ViewHolder clickHolder;
    private DetailInfoItem clickData;
    /**
     * Created lazily on the first long press, then reused for later ones.
     */
    private DeleteListDialog deleteListDialog;
    /**
     * Assigned each time the footer binds. updataLoadTxt writes through it, so the footer must
     * have been bound at least once before that call.
     */
    private FooterHolder footerHolder;

    public PucblicRecyclerAdapter(Context mContext, Handler handler) {
        this.mContext=mContext;
        this.handler=handler;
        // Registration happens here; PublicFragment removes it when its view goes.
        WeDetailModel.getInstance().addObserver(this);
    }

    /**
     * A null or empty list still leaves default mode. dataList is then empty, getItemCount returns
     * 1, and only the footer row shows.
     */
    public void replaceAll(List<DetailInfoItem> list){
        isDefault=false;
        dataList.clear();
        if(list!=null&&list.size()>0){
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * dataList is kept as it is. The count drops to 1 and the single row renders as the
     * placeholder.
     */
    public void setDefault(){isDefault=true;notifyDataSetChanged();}

    @Override
    public int getItemViewType(int position) {
        // Outside default mode with 3 posts, positions 0 to 2 are list rows and position 3 is the
        // footer.
        return isDefault?TYPE_DEFAULT:position<dataList.size()?TYPE_LIST:TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type code that getItemViewType never produces.
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case TYPE_DEFAULT:
                View viewInfo = LayoutInflater.from(mContext).inflate(R.layout.personal_default_item, parent, false);
                holder=new DefaultHolder(viewInfo);
                break;
            case TYPE_LIST:
                View viewComments = LayoutInflater.from(mContext).inflate(R.layout.personal_public_item, parent, false);
                holder=new ListHolder(viewComments);
                break;
            case TYPE_FOOTER:
                View viewLoadMore = LayoutInflater.from(mContext).inflate(R.layout.personal_nomore_data_item, parent, false);
                holder=new FooterHolder(viewLoadMore);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(isDefault){
            isDefault(holder);
        }else if(position<dataList.size()){
            showList(holder,position);
        }else{
            showFooter(holder,position);
        }
    }

    private void showFooter(RecyclerView.ViewHolder holder, int position) {
        footerHolder= (FooterHolder) holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreClick();
            }
        });
    }

    /**
     * Only posts LOAD_MORE. The fragment's handler does the actual loading.
     */
    public void moreClick(){
        handler.sendEmptyMessage(PublicFragment.LOAD_MORE);
    }

    public void updataLoadTxt(String txt){
        footerHolder.loadMoreBtn.setText(txt);
    }

    private void showList(RecyclerView.ViewHolder holder, int position) {
        final DetailInfoItem weInfoItem = dataList.get(position);
        // The holder may be recycled from another post, so old thumbnails are removed before new
        // ones are added. Without this step, images would pile up across binds.
        if (weInfoItem.getPicList() != null && weInfoItem.getPicList().size() > 0) {
            ((ListHolder) holder).imgShowLayout.removeAllViews();
            ((ListHolder) holder).imgShowLayout.setVisibility(View.VISIBLE);
            // The space available for images is the screen width minus 98dp.
            int width = mContext.getResources().getDisplayMetrics().widthPixels - CommUtils.dp2px(mContext, 98f);
            ViewGroup.LayoutParams params = ((ListHolder) holder).imgShowLayout.getLayoutParams();
            // With an available width of 900: a square image gets 416x416. A landscape image gets
            // 583 wide and 583*430/700 = 358 high. A portrait image stays 416 wide and gets
            // 416*690/500 = 574 high.
            if (weInfoItem.getPicList().size() == 1) {//当只添加了一张图片
                int imgWidth = weInfoItem.getPicList().get(0).info.width;
                int imgHeight = weInfoItem.getPicList().get(0).info.height;
                params.width = (int) (width * 500f / 1080f);
                if (imgWidth == imgHeight) {
                    params.height = params.width;
                } else if (imgWidth > imgHeight) {
                    params.width = (int) (width * 700f / 1080f);
                    params.height = (int) (params.width * 430f / 700f);
                } else {
                    params.height = (int) (params.width * 690f / 500f);
                }
            } else if (weInfoItem.getPicList().size() == 2) {//当有两张图片的时候
                // With width 900, two images get a strip 600 + 20dp wide and 300 high.
                params.width = (int) (width * 2f / 3) + CommUtils.dp2px(mContext, 20f);
                params.height = width / 3;
            } else if (weInfoItem.getPicList().size() == 3) {//当有三张图片的时候
                // Three images get 900 + 20dp by 300. Any other count leaves the layout params as
                // they were.
                params.width = width + CommUtils.dp2px(mContext, 20f);
                params.height = width / 3;
            }
            ((ListHolder) holder).imgShowLayout.setLayoutParams(params);
            for (int i = 0; i < weInfoItem.getPicList().size(); i++) {
                final ImageBean bean = weInfoItem.getPicList().get(i);
                final int index = i;
                // Inflated with no parent, so only the multi-image branch below sets explicit
                // layout params. A single image takes the defaults from addView.
                final SingleSiteImageCardItemView imgView = (SingleSiteImageCardItemView) LayoutInflater.from(mContext).inflate(R.layout.view_site_list_card_img_item, null);
                setImageViewRadius(imgView, i, i, 0);
                imgView.setImageUrl(false, Glide.with(mContext), bean);
                // Subtracting the 20dp added above gives back the share width. For two images at
                // 900 that is 600, so each is 300x300, and the one 10dp gap fits inside the extra
                // 20dp. Three images give 300 each with two 10dp gaps.
                int totalWidth = params.width - CommUtils.dp2px(mContext, 20f);
                if (weInfoItem.getPicList().size() > 1) {//当有多张图片的时候设置为均分该区域，并每张之间有10dp的间隔
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(totalWidth / weInfoItem.getPicList().size(), totalWidth / weInfoItem.getPicList().size());
                    if(i!=weInfoItem.getPicList().size()-1){
                        imageParams.rightMargin = CommUtils.dp2px(mContext, 10);
                    }

                    imgView.setLayoutParams(imageParams);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap does anything only when canClick returns true.
                        if (ClickLimitUtils.canClick()) {
                            Drawable drawable = imgView.getSrcDrawable();
                            // The full-screen viewer opens only once this thumbnail holds a bitmap
                            // or GIF drawable. Before that, a short toast appears instead.
                            if (drawable == null || (!(drawable instanceof BitmapDrawable) && !(drawable instanceof GlideBitmapDrawable) && !(drawable instanceof GifDrawable))) {
                                Toast.makeText(mContext, "加载中...", Toast.LENGTH_SHORT).show();
                            } else {
                                // The loaded drawables go through a static field on
                                // ImageFullScreenActivity, not through the intent. The rects from
                                // getRects are in the same child order as index, so the viewer can
                                // start from the tapped thumbnail's spot.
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
                                if (mContext instanceof Activity)
                                    ((Activity) mContext).overridePendingTransition(0, 0);
                            }
                        }
                    }
                });

                ((ListHolder) holder).imgShowLayout.addView(imgView);
            }
        } else {
            ((ListHolder) holder).imgShowLayout.setVisibility(View.GONE);
        }
        // ctime is treated as a seconds string. Appending "000" turns it into milliseconds as
        // text, so "1500000000" becomes 1500000000000. A value that is not all digits makes
        // parseLong throw NumberFormatException.
        if(weInfoItem.getCtime()!=null){
            Date date = new Date(Long.parseLong(weInfoItem.getCtime()+"000"));
            // Uses the default locale and time zone. A new formatter is built on every bind.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd HH:mm");
            ((ListHolder) holder).publicTime.setText(simpleDateFormat.format(date));
        }
        // A missing mood clears the label, so a recycled row does not show the previous post's
        // mood.
        if(weInfoItem.getMood()!=null){
            ((ListHolder) holder).publicMood.setText("#"+weInfoItem.getMood().getTxt());
        }else{
            ((ListHolder) holder).publicMood.setText("");
        }
        // The like label is the count followed by the mood's emoji, or by a fixed suffix when
        // there is no mood.
        if(weInfoItem.getMood()!=null){
            ((ListHolder) holder).publicLikeTxt.setText(weInfoItem.getCount().getLike() + "个" + weInfoItem.getMood().getEmoji());
        }else{
            ((ListHolder) holder).publicLikeTxt.setText(weInfoItem.getCount().getLike() + "个抱抱");
        }
        ((ListHolder) holder).publiccommentCount.setText(""+weInfoItem.getCount().getCmt());
        ((ListHolder) holder).viewCount.setText(""+weInfoItem.getCount().getView());
        // With no avatar URL, a built-in image from BaseDataConfig.imgs is used. getNumber must be
        // a valid index into that array.
        if(weInfoItem.getAvatar()!=null&&!weInfoItem.getAvatar().equals("")){
            PicassoUtils.setImgNetCicle(mContext,weInfoItem.getAvatar(), ((ListHolder) holder).publicIcon);
        }else{
            PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[weInfoItem.getNumber()], ((ListHolder) holder).publicIcon);
        }
        // The image is tagged with its own URL. In the else branch, any pending load is cancelled
        // before the image is cleared, so a request started for this view's previous post cannot
        // land on it afterwards.
        if(weInfoItem.getMood()!=null&&weInfoItem.getMood().getIcon()!=null){
            Picasso.with(mContext).load(weInfoItem.getMood().getIcon()).tag(weInfoItem.getMood().getIcon()).into(((ListHolder) holder).infoMoodImg);
        }else{
            Picasso.with(mContext).cancelRequest(((ListHolder) holder).infoMoodImg);
            ((ListHolder) holder).infoMoodImg.setImageDrawable(null);
        }
        ((ListHolder) holder).infoMoodImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_Emotion_Click_PPC_wxy");
                Intent intent = new Intent(mContext, TagInfoActivity.class);
                intent.putExtra("Tag",weInfoItem.getMood());
                mContext.startActivity(intent);
            }
        });
        // Without a tag, clickable display is turned off and the plain contents are shown.
        if(TextUtils.isEmpty(weInfoItem.getTag())){
            ((ListHolder) holder).publicContents.setShownClickable(false);
            ((ListHolder) holder).publicContents.setText("");
            ((ListHolder) holder).publicContents.setText(weInfoItem.getContents());
        }else{
            // The text becomes "#", the tag, two spaces, then the contents. The spans below cover
            // 0 to tag length + 1, i.e. the "#" and the tag: for tag "abc" they cover "#abc" in
            // "#abc  hello".
            String contents="#"+weInfoItem.getTag()+"  "+weInfoItem.getContents();
            SpannableString ss = new SpannableString(contents);

            final WeTopicInfo weTopicInfo = new WeTopicInfo();
            weTopicInfo.setTag(weInfoItem.getTag());
            weTopicInfo.setId(weInfoItem.getTagId());

            // A tap on the tag opens TopicInfoActivity with a WeTopicInfo built from the tag and
            // tagId. updateDrawState colours the tag and drops the default link underline.
            ClickableSpan textSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, TopicInfoActivity.class);
                    intent.putExtra("WeTopicBean",weTopicInfo);
                    mContext.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.beauty_purple_D7));
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(textSpan, 0, weInfoItem.getTag().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan bss = new StyleSpan(Typeface.BOLD); //字体加粗

            ss.setSpan(bss,0,weInfoItem.getTag().length()+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((ListHolder) holder).publicContents.setShownClickable(true);
            ((ListHolder) holder).publicContents.setData(weTopicInfo);
            ((ListHolder) holder).publicContents.setText(ss);
            ((ListHolder) holder).publicContents.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
            ((ListHolder) holder).publicContents.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // First resets to the normal icon, because the holder may carry the liked icon from
        // another post, then switches to the liked icon if this post is liked.
        PicassoUtils.setImg(mContext,R.drawable.love_normal, ((ListHolder) holder).publicLikeImg);
        if (weInfoItem.isLike()) {
            PicassoUtils.setImg(mContext,R.drawable.love_icon, ((ListHolder) holder).publicLikeImg);
        }
        ((ListHolder) holder).publicCommentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("We_CommentIconClick_PPC_wxy");
            }
        });

        ((ListHolder) holder).publicLikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local count and icon change only on the first like. The like request below
                // is sent on every tap, liked or not.
                if (!weInfoItem.isLike()){
                    CommUtils.sendWeLike(mContext);
                    PicassoUtils.setImg(mContext, R.drawable.love_icon, ((ListHolder) holder).publicLikeImg);
                    weInfoItem.setIsLike(true);
                    if(weInfoItem.getMood()!=null&&weInfoItem.getMood().getIcon()!=null)
                        T_StaticMethod.toastImg(mContext, weInfoItem.getMood().getEmoji() +" +1", Toast.LENGTH_SHORT);
                    // A post with 5 likes shows and stores 6.
                    long count=weInfoItem.getCount().getLike()+1;
                    if(weInfoItem.getMood()!=null){
                        ((ListHolder) holder).publicLikeTxt.setText(count + "个" + weInfoItem.getMood().getEmoji());
                    }else{
                        ((ListHolder) holder).publicLikeTxt.setText(count + "个抱抱");
                    }
                    weInfoItem.getCount().setLike(count);
                }
                // Sent with the current account token and device info. Any HTTP response, success
                // or not, posts CHANGE_PUBLIC_INFO, and network failures are ignored.
                Call<ResponseBase> call = NetRequest.getHttpRequst().sendLike("v1/hole/like", weInfoItem.getId(),AccountFactory.getJalmelioAccount().getToken(), CommUtils.getMoblieInfo(mContext));
                call.enqueue(new Callback<ResponseBase>() {
                    @Override
                    public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
                        handler.sendEmptyMessage(PublicFragment.CHANGE_PUBLIC_INFO);
                    }
                    @Override
                    public void onFailure(Call<ResponseBase> call, Throwable t) {
                    }
                });
            }
        });

        ((ListHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("My_OpenContentClick_PPC_wxy");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", weInfoItem);//传递数据
                intent.putExtra("type", WeDetailModel.EVENT_ME_LIST_CLICK_TYPE);
                clickHolder=holder;
                clickData=weInfoItem;
                mContext.startActivity(intent);
            }
        });
        ((ListHolder) holder).publicContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("My_OpenContentClick_PPC_wxy");
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", weInfoItem);//传递数据
                intent.putExtra("type", WeDetailModel.EVENT_ME_LIST_CLICK_TYPE);
                clickHolder=holder;
                clickData=weInfoItem;
                mContext.startActivity(intent);
            }
        });
        ((ListHolder) holder).view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ReportAgent.onEvent("My_LongClick_PPC_wxy");
                if(deleteListDialog==null){
                    deleteListDialog=new DeleteListDialog(mContext);
                }
                // position is the one captured when the row was bound. Returning true consumes the
                // long press, so the row's click listener does not also run when the finger lifts.
                deleteListDialog.dialogShow(weInfoItem.getId(),position,handler);
                return true;
            }
        });
        ((ListHolder) holder).publicContents.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ReportAgent.onEvent("My_LongClick_PPC_wxy");
                if(deleteListDialog==null){
                    deleteListDialog=new DeleteListDialog(mContext);
                }
                deleteListDialog.dialogShow(weInfoItem.getId(),position,handler);
                return true;
            }
        });
    }

    /**
     * Casts mContext to HomeActivity, so the adapter must be built with that activity for this
     * button to work. Tab 0 is opened on tap.
     */
    private void isDefault(RecyclerView.ViewHolder holder) {
        ((DefaultHolder)holder).defaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportAgent.onEvent("My_OpenDefaultClick_PPC_wxy");
                ((HomeActivity) mContext).changeTab(0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // In default mode the count is 1. Otherwise it is the posts plus the footer, so 4 posts
        // give 5 rows.
        return isDefault?1:dataList!=null?dataList.size()+1:0;
    }

    @Override
    public void update(Observable o, Object data) {
        // Each case unboxes event.data as a long count.
        Event event=(Event) data;
        switch (event.code){
            // Shows the liked icon and the new count on the remembered row, and marks the item
            // liked with that count. A refresh is requested only when isNotFastClick allows it.
            case WeDetailModel.EVENT_ME_CLICK_LIKE_SUCCESS:
                if(clickHolder!=null){
                    if(clickData.getMood()!=null){
                        ((ListHolder)clickHolder).setImgAndContent((long)event.data + "个" + clickData.getMood().getEmoji());
                    }else{
                        ((ListHolder)clickHolder).setImgAndContent((long)event.data + "个抱抱");
                    }
                    clickData.setIsLike(true);
                    clickData.getCount().setLike((long)event.data);
                    if(CommUtils.isNotFastClick())
                        handler.sendEmptyMessage(PublicFragment.CHANGE_PUBLIC_INFO);
                }
                break;
            // Writes the new comment count to both the remembered row and its item.
            case WeDetailModel.EVENT_ME_CLICK_PUBLISH_SUCCESS:
                if(clickHolder!=null){
                    ((ListHolder)clickHolder).setCommentCount((long) event.data);
                    clickData.getCount().setCmt((long) event.data);
                }
                break;
            // Writes the new view count to both the remembered item and its row.
            case WeDetailModel.EVENT_ME_VIEW_SUCCESS:
                if(clickHolder!=null){
                    clickData.getCount().setView((long) event.data);
                    ((ListHolder)clickHolder).setViewCount((long) event.data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the row has no thumbnails. Otherwise it returns one global visible rect
     * per thumbnail, in child order, for the viewer's opening animation.
     */
    public ArrayList<Rect> getRects(RecyclerView.ViewHolder holder) {
        ArrayList<Rect> list = null;
        if (((ListHolder) holder).imgShowLayout != null && ((ListHolder) holder).imgShowLayout.getChildCount() > 0){
            list = new ArrayList<>();
            for(int i=0 ;i < ((ListHolder) holder).imgShowLayout.getChildCount() ;i++){
                View view = ((ListHolder) holder).imgShowLayout.getChildAt(i);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                list.add(rect);
            }
        }
        return list;
    }

    /**
     * The array is sized to the child count. A child that is not a SingleSiteImageCardItemView
     * leaves its slot null.
     */
    public Drawable[] getDrawables(RecyclerView.ViewHolder holder) {
        Drawable[] drawables = null;
        if (((ListHolder) holder).imgShowLayout != null && ((ListHolder) holder).imgShowLayout.getChildCount() > 0){
            drawables = new Drawable[((ListHolder) holder).imgShowLayout.getChildCount()];
            for(int i=0 ;i < ((ListHolder) holder).imgShowLayout.getChildCount() ;i++) {
                View view = ((ListHolder) holder).imgShowLayout.getChildAt(i);
                if(view instanceof SingleSiteImageCardItemView){
                    drawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                }
            }
        }
        return drawables;
    }

    private void setImageViewRadius(SingleSiteImageCardItemView view, int rowNum, int columnNum, int js) {
        RoundedCornersTransformation.CornerType cornerType = RoundedCornersTransformation.CornerType.ALL;
        switch (js){
            case 1:
                cornerType = RoundedCornersTransformation.CornerType.ALL;
                break;
            case 2:
            case 3:
                if(rowNum == 0)cornerType = RoundedCornersTransformation.CornerType.LEFT;// 左下 左上
                else if(rowNum == (js-1))cornerType = RoundedCornersTransformation.CornerType.RIGHT;// 右下 右上
                break;
        }
        // Every image is rounded on all corners, whatever type the switch picked
        view.setRadius(RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * The title and button text are fixed once, when the holder is created.
     */
    public class DefaultHolder extends RecyclerView.ViewHolder{
        private View view;
        private final TextView title;
        private Button defaultBtn;
        public DefaultHolder(View view) {
            super(view);
            this.view=view;
            title= view.findViewById(R.id.default_title);
            defaultBtn= view.findViewById(R.id.personal_puclic_default_btn);
            title.setText(R.string.personal_nolist_notice_public);
            defaultBtn.setText(R.string.personal_nolist_bt_public);
        }
        public View getItemView(){return view;}
    }
    /**
     * Caches the post row's views so binds and update() can write to them without repeated
     * lookups.
     */
    public class ListHolder extends RecyclerView.ViewHolder{
        private View view;
        private final ImageView infoMoodImg;
        private final TextView publicTime;
        private final TextView publicMood;
        private final ExpandableTextView publicContents;
        private final ImageView publicIcon;
        private final TextView publicName;
        private final TextView publicLikeTxt;
        private final ImageView publicLikeImg;
        private final TextView publiccommentCount;
        private final ImageView publicCommentImg;
        private final LinearLayout imgShowLayout;
        private final TextView viewCount;
        private final ImageView weInfoViewImg;
        public ListHolder(View view) {
            super(view);
            this.view=view;
            infoMoodImg= view.findViewById(R.id.personal_info_mood_img);
            publicTime= view.findViewById(R.id.personal_public_time);
            publicMood= view.findViewById(R.id.personal_public_mood);
            publicContents= view.findViewById(R.id.personal_public_contents);
            // Makes the contents view handle its own taps, which is why showList gives it separate
            // click and long-press listeners.
            publicContents.setClickable(true);
            publicIcon= view.findViewById(R.id.personal_public_icon);
            publicName= view.findViewById(R.id.personal_public_name);
            publicLikeTxt = view.findViewById(R.id.personal_public_liketxt);
            publicLikeImg = view.findViewById(R.id.personal_public_likeimg);
            publiccommentCount = view.findViewById(R.id.personal_public_comment_count);
            publicCommentImg = view.findViewById(R.id.personal_public_comment_img);
            imgShowLayout= view.findViewById(R.id.we_info_img_layout);
            viewCount=view.findViewById(R.id.personal_public_view_count);
            weInfoViewImg = view.findViewById(R.id.personal_public_view_img);
        }
        public View getItemView(){return view;}
        /**
         * Used by update() to patch a visible row without a full rebind.
         */
        public void setCommentCount(long count) {
            publiccommentCount.setText(""+count);
        }
        /**
         * Always shows the liked icon alongside the given label.
         */
        public void setImgAndContent(String s) {
            PicassoUtils.setImg(mContext,R.drawable.love_icon, publicLikeImg);
            publicLikeTxt.setText(s + "");
        }
        public void setViewCount(long count){
            viewCount.setText(""+count);
        }
    }

    /**
     * The footer's text view is the one updataLoadTxt writes into. A tap anywhere on the footer
     * row triggers moreClick.
     */
    public class FooterHolder extends RecyclerView.ViewHolder{
        private View view;
        private TextView loadMoreBtn;
        public FooterHolder(View view) {
            super(view);
            this.view=view;
            loadMoreBtn = view.findViewById(R.id.loadmore_btn);
        }
        public View getItemView(){return view;}
    }
}
