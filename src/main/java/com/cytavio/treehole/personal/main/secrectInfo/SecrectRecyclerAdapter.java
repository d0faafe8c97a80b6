/*
 * Feeds a RecyclerView with the user's own posts and has two modes, switched by replaceAll and
 * setDefault. In default mode it shows a single placeholder row whose button opens the writing
 * screen. In list mode it shows one row per DetailInfoItem plus a trailing footer, and
 * getItemCount, getItemViewType and onBindViewHolder must agree on that layout. Rows lay out up to
 * three pictures, open the full-screen viewer or the detail screen on click, and offer deletion on
 * long press. Loading more posts and deletions are reported back through the Handler supplied by
 * the owner.
 */
package com.cytavio.treehole.personal.main.secrectInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.cytavio.treehole.CustomView.ExpandableTextView;
import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.dialog.DeleteListDialog;
import com.cytavio.treehole.utils.ClickLimitUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.write.ImageFullScreenActivity;
import com.cytavio.treehole.write.WriteHeartActivity;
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

public class SecrectRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_LIST = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Holder of the most recently bound footer, kept so updataLoadTxt can change its text after
     * binding.
     */
    private FooterHolder footerHolder;

    private Context mContext;
    private ArrayList<DetailInfoItem> dataList = new ArrayList<>();
    /**
     * Starts true, so the placeholder row shows until the first replaceAll call.
     */
    private boolean isDefault = true;
    private DeleteListDialog deleteListDialog;
    /**
     * Owner's handler, which receives the LOAD_MORE message and is passed to the delete dialog.
     */
    private Handler handler;

    public SecrectRecyclerAdapter(Context context, Handler handlers) {
        this.mContext = context;
        this.handler=handlers;
    }

    /**
     * Leaves default mode even for a null or empty list, so an empty result shows only the footer
     * row rather than the placeholder.
     */
    public void replaceAll(List<DetailInfoItem> data) {
        isDefault = false;
        dataList.clear();
        // Null or empty input simply leaves the cleared list empty.
        if (data != null && data.size() > 0) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 显示默认样式
     */
    public void setDefault() {
        isDefault = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (isDefault) {
            return TYPE_DEFAULT;
        }

        // Every index past the data is the footer; with 3 items, positions 0 to 2 are TYPE_LIST
        // and position 3 is TYPE_FOOTER.
        return (position < dataList.size()) ? TYPE_LIST : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_DEFAULT:
                View viewInfo = LayoutInflater.from(mContext).inflate(R.layout.personal_default_item, viewGroup, false);
                viewHolder = new DefaultHolder(viewInfo);
                break;

            case TYPE_LIST:
                View viewComments = LayoutInflater.from(mContext).inflate(R.layout.personal_secrect_item, viewGroup, false);
                viewHolder = new ListHolder(viewComments);
                break;

            case TYPE_FOOTER:
                View viewLoadMore = LayoutInflater.from(mContext).inflate(R.layout.personal_nomore_data_item, viewGroup, false);
                viewHolder = new FooterHolder(viewLoadMore);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Uses the same tests as getItemViewType, so each holder reaching a bind method is the
        // type that method casts to.
        if (isDefault) {
            isDefault(viewHolder);
        } else if (position < dataList.size()) {
            showList(viewHolder, position);
        } else {
            showFooter(viewHolder, position);
        }
    }


    private void showFooter(RecyclerView.ViewHolder viewHolder, int position) {
        // Remembered here because the footer text is changed later from outside a bind call.
        footerHolder = (FooterHolder) viewHolder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreClick();
            }
        });
    }

    /**
     * Sends only the message code; the handler's owner decides how the next page is fetched.
     */
    public void moreClick() {
        handler.sendEmptyMessage(SecrectFragment.LOAD_MORE);
    }

    /**
     * Has an effect only after a footer has been bound, since footerHolder is assigned in
     * showFooter.
     */
    public void updataLoadTxt(String message){
        footerHolder.loadMoreBtn.setText(message);
    }

    private void showList(final RecyclerView.ViewHolder viewHolder, final int position) {
        final DetailInfoItem weInfoItem = dataList.get(position);
        // Recycled rows may hold image views from an earlier item, so the picture strip is emptied
        // and rebuilt on every bind.
        if (weInfoItem.getPicList() != null && weInfoItem.getPicList().size() > 0) {
            ((ListHolder) viewHolder).imgShowLayout.removeAllViews();
            ((ListHolder) viewHolder).imgShowLayout.setVisibility(View.VISIBLE);
            // Space left for pictures is the screen width minus 98dp (three 24dp gaps plus 26dp).
            int width = mContext.getResources().getDisplayMetrics().widthPixels - CommUtils.dp2px(mContext, 24 * 3 + 26);
            ViewGroup.LayoutParams params = ((ListHolder) viewHolder).imgShowLayout.getLayoutParams();
            // One picture keeps a fixed aspect by orientation; with width 1080px a square picture
            // gets 500x500, a landscape one 700x430 and a portrait one 500x690.
            if (weInfoItem.getPicList().size() == 1) {
                //一张图片
                int imgW = weInfoItem.getPicList().get(0).info.width;
                int imgH = weInfoItem.getPicList().get(0).info.height;
                params.width = (int) (width * 500f / 1080);
                if (imgW == imgH) {
                    params.height = params.width;
                } else if (imgW > imgH) {
                    params.width = (int) (width * 700f / 1080);
                    params.height = (int) (params.width * 430f / 700);
                } else {
                    params.height = (int) (params.width * 690f / 500);
                }
            } else if (weInfoItem.getPicList().size() == 2) {
                // Two pictures take two thirds of the width plus 20dp of gap; with width 900px
                // that is 600px plus 20dp by 300px.
                params.width = (int) (width * 2f / 3) + CommUtils.dp2px(mContext, 10 * 2);
                params.height = width / 3;
            }else if (weInfoItem.getPicList().size() == 3){
                // Three pictures take the full width plus 20dp of gap, with height one third of
                // the width; more than three keep whatever params the layout already had.
                params.width = width + CommUtils.dp2px(mContext, 10 * 2);
                params.height = width / 3;
            }

            ((ListHolder) viewHolder).imgShowLayout.setLayoutParams(params);

            for (int i = 0; i < weInfoItem.getPicList().size(); i++) {
                final ImageBean imageBean = weInfoItem.getPicList().get(i);
                final int index = i;
                final SingleSiteImageCardItemView imgView = (SingleSiteImageCardItemView) LayoutInflater.from(mContext).inflate(R.layout.view_site_list_card_img_item, null);
                setImageViewRadius(imgView, i, i, 0);
                imgView.setImageUrl(false, Glide.with(mContext), imageBean);
                // Removes the 20dp added above, so n pictures split the width evenly; with three
                // pictures and width 900px each child is a 300px square, matching the strip
                // height.
                int allWidth = (params.width - CommUtils.dp2px(mContext, 10 * 2));
                // A single picture keeps its inflated params and is sized only by the strip.
                if (weInfoItem.getPicList().size() > 1) {
                    LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(allWidth / weInfoItem.getPicList().size(), allWidth / weInfoItem.getPicList().size());
                    // A 10dp gap follows every picture except the last.
                    if (i != weInfoItem.getPicList().size() - 1) {
                        parames.rightMargin = CommUtils.dp2px(mContext, 5 * 2);
                    }
                    imgView.setLayoutParams(parames);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when ClickLimitUtils.canClick() is false, so a burst of
                        // taps opens the viewer at most once.
                        if (!ClickLimitUtils.canClick()) {
                            return;
                        }

                        Drawable drawable = imgView.getSrcDrawable();
                        // The viewer needs a decoded image, so until the picture has loaded as a
                        // bitmap, Glide bitmap or GIF drawable, only a loading toast is shown.
                        if (drawable == null || (!(drawable instanceof BitmapDrawable)
                                && !(drawable instanceof GlideBitmapDrawable)
                                && !(drawable instanceof GifDrawable))) {
                            Toast.makeText(mContext, "加载中...", Toast.LENGTH_SHORT).show();
                        } else {
                            // Drawables go through a static field on the viewer activity, so this
                            // must be set before the activity starts.
                            ImageFullScreenActivity.drawables = getDrawables(viewHolder);
                            Intent intent = new Intent(mContext, ImageFullScreenActivity.class);
                            MainListCardBean mainListCardBean = new MainListCardBean();
                            MainListCardContentBean contentBean = new MainListCardContentBean();
                            contentBean.images = weInfoItem.getPicList();
                            mainListCardBean.content =contentBean;
                            intent.putExtra("data", mainListCardBean);
                            intent.putExtra("index", index);
                            // On-screen bounds of each picture, in the same order as the
                            // drawables, so the viewer can start from where the tapped picture
                            // sits.
                            intent.putExtra("rect", getRects(viewHolder));
                            mContext.startActivity(intent);
                            // Turns off the default window animation when the context is an
                            // Activity.
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).overridePendingTransition(0, 0);
                            }
                        }
                    }
                });

                ((ListHolder) viewHolder).imgShowLayout.addView(imgView);
            }

        } else {
            ((ListHolder) viewHolder).imgShowLayout.setVisibility(View.GONE);
        }

        // Cleared when there is no mood, so a recycled row does not keep a previous item's text.
        if (weInfoItem.getMood() != null) {
            ((ListHolder) viewHolder).publicMood.setText("#" + weInfoItem.getMood().getTxt());
        } else {
            ((ListHolder) viewHolder).publicMood.setText("");
        }

        if (weInfoItem.getCtime() != null) {
            // Appending "000" turns a seconds timestamp into milliseconds; "1500000000" becomes
            // 1500000000000.
            Date date = new Date(Long.parseLong(weInfoItem.getCtime() + "000"));
            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
            ((ListHolder) viewHolder).secrectTime.setText(df.format(date));
        }

        // Without an icon, any pending Picasso load into this view is cancelled and the image
        // cleared, so a recycled row shows neither a stale icon nor a late result.
        if (weInfoItem.getMood() != null && weInfoItem.getMood().getIcon() != null) {
            Picasso.with(mContext).load(weInfoItem.getMood().getIcon())
                    .tag(weInfoItem.getMood().getIcon())
                    .into(((ListHolder) viewHolder).infoMoodImg);
        } else {
            Picasso.with(mContext).cancelRequest(((ListHolder) viewHolder).infoMoodImg);
            ((ListHolder) viewHolder).infoMoodImg.setImageDrawable(null);
        }

        if (TextUtils.isEmpty(weInfoItem.getTag())) {
            ((ListHolder) viewHolder).publicContents.setShownClickable(false);
            ((ListHolder) viewHolder).publicContents.setText("");
            ((ListHolder) viewHolder).publicContents.setText(weInfoItem.getContents());
        } else {
            // The visible topic is "#" plus the tag, followed by two spaces and the contents.
            final String topicStr = "#" + weInfoItem.getTag() + "  " +
                    weInfoItem.getContents();
            SpannableString display;
            display = new SpannableString(topicStr);
            // The click handler is empty, so the span only supplies the purple, non-underlined
            // look; the span covers "#" plus the tag, which for tag "abc" is the first 4
            // characters of "#abc  text".
            display.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {//修改样式
                    ds.setColor(mContext.getResources().getColor(R.color.beauty_purple_D7));//设置字体颜色
                    ds.setUnderlineText(false);//设置不显示下划线
                }

            }, 0, weInfoItem.getTag().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Bolds the same range as the colour span.
            display.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    0,
                    weInfoItem.getTag().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((ListHolder) viewHolder).publicContents.setText(display);
            ((ListHolder) viewHolder).publicContents.setHighlightColor(mContext.getResources().getColor
                    (android.R.color.transparent));
        }

        ((ListHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the row and tapping the text do the same thing, because the text view is
                // clickable and would otherwise take the tap.
                ReportAgent.onEvent("My_ScrContentClick_PPC_wxy");
                Intent intent = new Intent(mContext, SecrectDetailActivity.class);
                intent.putExtra("WeInfoItem", weInfoItem);
                mContext.startActivity(intent);

            }
        });

        ((ListHolder) viewHolder).publicContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportAgent.onEvent("My_ScrContentClick_PPC_wxy");
                Intent intent = new Intent(mContext, SecrectDetailActivity.class);
                intent.putExtra("WeInfoItem", weInfoItem);
                mContext.startActivity(intent);

            }
        });

        ((ListHolder) viewHolder).view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ReportAgent.onEvent("My_LongClick_PPC_wxy");
                // One dialog is created on first use and reused for every row afterwards.
                if (deleteListDialog == null) {
                    deleteListDialog = new DeleteListDialog(mContext);
                }
                // Passes the position captured when this row was bound, together with the item id
                // and the owner's handler.
                deleteListDialog.dialogShow(weInfoItem.getId(), position,handler);
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });

        ((ListHolder) viewHolder).publicContents.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ReportAgent.onEvent("My_LongClick_PPC_wxy");
                if (deleteListDialog == null) {
                    deleteListDialog = new DeleteListDialog(mContext);
                }
                deleteListDialog.dialogShow(weInfoItem.getId(), position,handler);
                return true;
            }
        });
    }

    /**
     * The button starts the writing screen for result with request code 101, which requires
     * mContext to be a HomeActivity.
     */
    private void isDefault(RecyclerView.ViewHolder viewHolder) {
        ((DefaultHolder) viewHolder).defaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportAgent.onEvent("My_ScrDefaultClick_PPC_wxy");
                Intent intent = new Intent(mContext, WriteHeartActivity.class);
                // Passes false under the "isSendtoWe" key.
                intent.putExtra("isSendtoWe", false);
                ((HomeActivity) mContext).startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Default mode always has exactly one row; list mode has one row per item plus the footer,
        // so an empty list still returns 1.
        int num = 0;
        if (isDefault) num = 1;
        else num = (dataList != null) ? dataList.size() + 1 : 0;
        return num;
    }

    /**
     * Placeholder row whose title and button text are fixed in the constructor.
     */
    public class DefaultHolder extends RecyclerView.ViewHolder {
        private View view;
        private final TextView title;
        private Button defaultBtn;

        public DefaultHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            title = view.findViewById(R.id.default_title);
            defaultBtn = view.findViewById(R.id.personal_puclic_default_btn);
            title.setText(R.string.personal_nolist_notice_secrect);
            defaultBtn.setText(R.string.personal_nolist_bt_secrect);
        }

        public View getItemView() {
            return view;
        }
    }

    /**
     * Caches the views of a post row, looked up once when the holder is created.
     */
    public class ListHolder extends RecyclerView.ViewHolder {
        private View view;
        private final ImageView infoMoodImg;
        private final TextView secrectTime;
        private final TextView publicMood;
        private final ExpandableTextView publicContents;
        private final LinearLayout imgShowLayout;

        public ListHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            infoMoodImg = view.findViewById(R.id.personal_info_mood_img);
            secrectTime = view.findViewById(R.id.personal_public_time);
            publicMood = view.findViewById(R.id.personal_public_mood);
            publicContents = view.findViewById(R.id.personal_public_contents);
            // Made clickable so the text view handles taps and long presses itself, which is why
            // showList attaches the same listeners to it as to the row.
            publicContents.setClickable(true);
            imgShowLayout = view.findViewById(R.id.we_info_img_layout);
        }

        public View getItemView() {
            return view;
        }
    }

    /**
     * Footer row; its text is changed through updataLoadTxt.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView loadMoreBtn;

        public FooterHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            loadMoreBtn = view.findViewById(R.id.loadmore_btn);
        }

        public View getItemView() {
            return view;
        }
    }


    /**
     * Returns null when the strip has no children; otherwise it returns one Rect per child in
     * child order, matching the index sent to the viewer.
     */
    public ArrayList<Rect> getRects(RecyclerView.ViewHolder viewHolder) {
        ArrayList<Rect> rects = null;
        if (((ListHolder) viewHolder).imgShowLayout != null && ((ListHolder) viewHolder).imgShowLayout.getChildCount() > 0) {
            rects = new ArrayList<>();
            for (int i = 0; i < ((ListHolder) viewHolder).imgShowLayout.getChildCount(); i++) {
                View view = ((ListHolder) viewHolder).imgShowLayout.getChildAt(i);
                Rect rect = new Rect();
                // Fills the rect with the part of the child visible on screen, in screen
                // coordinates.
                view.getGlobalVisibleRect(rect);
                rects.add(rect);
            }
        }

        return rects;
    }

    /**
     * Returns null when the strip is empty; a slot stays null for any child that is not a
     * SingleSiteImageCardItemView, or whose drawable has not loaded.
     */
    public Drawable[] getDrawables(RecyclerView.ViewHolder viewHolder) {
        Drawable[] drawables = null;
        if (((ListHolder) viewHolder).imgShowLayout != null && ((ListHolder) viewHolder).imgShowLayout.getChildCount() > 0) {
            drawables = new Drawable[((ListHolder) viewHolder).imgShowLayout.getChildCount()];
            for (int i = 0; i < ((ListHolder) viewHolder).imgShowLayout.getChildCount(); i++) {
                View view = ((ListHolder) viewHolder).imgShowLayout.getChildAt(i);
                if (view instanceof SingleSiteImageCardItemView) {
                    drawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                }
            }
        }

        return drawables;
    }

    /**
     * showList passes 0 as lenth.
     */
    private void setImageViewRadius(SingleSiteImageCardItemView imgView, int i, int j, int lenth) {
        RoundedCornersTransformation.CornerType type = RoundedCornersTransformation.CornerType.ALL;

        switch (lenth) {
            case 1:
                type = RoundedCornersTransformation.CornerType.ALL;
                break;
            case 2:
            case 3:
                if (i == 0)
                    type = RoundedCornersTransformation.CornerType.LEFT;
                else if (i == lenth - 1)
                    type = RoundedCornersTransformation.CornerType.RIGHT;
                break;
        }
        type = RoundedCornersTransformation.CornerType.ALL;

        imgView.setRadius(type);
    }
}
