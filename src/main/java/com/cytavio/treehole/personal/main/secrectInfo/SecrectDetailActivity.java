/*
 * Shows one post passed in the intent as a DetailInfoItem: its mood icon loaded with Picasso, its
 * text with an optional bold, coloured #tag prefix, and its images sized from the screen width for
 * one, two or three pictures. Each image gets a click listener that, once its drawable has loaded,
 * opens ImageFullScreenActivity. It passes the picture list, the tapped index, the on-screen
 * rectangles from getRects and the drawables from getDrawables. Pressing back reports an event
 * through ReportAgent.
 */
package com.cytavio.treehole.personal.main.secrectInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.utils.ClickLimitUtils;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.widget.MXToolbar;
import com.cytavio.treehole.write.ImageFullScreenActivity;
import com.cytavio.treehole.write.bean.ImageBean;
import com.cytavio.treehole.write.bean.MainListCardBean;
import com.cytavio.treehole.write.bean.MainListCardContentBean;
import com.cytavio.treehole.write.transformations.RoundedCornersTransformation;
import com.cytavio.treehole.write.view.SingleSiteImageCardItemView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 发布的有图心情详情界面
 */
public class SecrectDetailActivity extends BaseActivity {


    private MXToolbar toolbar;
    private ImageView detailMood;
    private TextView detailContents;
    private DetailInfoItem weInfoItem;
    private LinearLayout imgShowLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secrect_detail);
        // The extra under "WeInfoItem" must be a DetailInfoItem, because initView dereferences it
        // without a null check.
        weInfoItem = (DetailInfoItem) getIntent().getSerializableExtra("WeInfoItem");
        initView();
    }


    private void initView() {
        toolbar = findViewById(R.id.personal_secrect_detail_toolbar);
        toolbar.setTitleText(getResources().getString(R.string.heart_detail));
        toolbar.setDian("contentpage");
        detailMood = findViewById(R.id.me_secrect_detail_mood);
        detailContents = findViewById(R.id.me_secrect_detail_contents);
        // 表情
        if (weInfoItem.getMood() != null && weInfoItem.getMood().getIcon() != null)
            Picasso.with(this).load(weInfoItem.getMood().getIcon()).tag(weInfoItem.getMood().getIcon()).into(detailMood);
        // 内容
        if (TextUtils.isEmpty(weInfoItem.getTag())) {
            detailContents.setText(weInfoItem.getContents());
        } else {
            // The text is "#", the tag, two spaces, then the contents.
            String str = "#" + weInfoItem.getTag() + "  " + weInfoItem.getContents();
            SpannableString ss = new SpannableString(str);
            final WeTopicInfo weTopicInfo = new WeTopicInfo();
            weTopicInfo.setTag(weInfoItem.getTag());
            weTopicInfo.setId(weInfoItem.getTagId());
            // The span only restyles the tag with the purple colour and no underline; its onClick
            // does nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.beauty_purple_D7));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            };
            // Both spans run from 0 to tag length + 1, covering the "#" and the tag. For a
            // three-character tag that is characters 0 to 3, which leaves the two spaces and the
            // contents unstyled.
            ss.setSpan(clickableSpan, 0, weInfoItem.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, weInfoItem.getTag().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailContents.setText(ss);
            // A transparent highlight keeps the tagged text from showing a press highlight when it
            // is touched.
            detailContents.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }

        // 图片
        imgShowLayout = findViewById(R.id.we_info_img_layout);
        if (weInfoItem.getPicList() != null && weInfoItem.getPicList().size() > 0) {
            imgShowLayout.removeAllViews();
            imgShowLayout.setVisibility(View.VISIBLE);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Every size below is a fraction of this available width. Worked example used below:
            // on a 1080px-wide screen where 70dp is 210px, the available width is 870.
            screenWidth = screenWidth - CommUtils.dp2px(this, 70);
            ViewGroup.LayoutParams params = imgShowLayout.getLayoutParams();
            // 如果是一张图片
            if (weInfoItem.getPicList().size() == 1) {
                // The shape of the single picture, from its info.width and info.height, picks a
                // square, wide or tall box.
                int picWidth = weInfoItem.getPicList().get(0).info.width;
                int picHeight = weInfoItem.getPicList().get(0).info.height;

                // With 870 available, a square picture gets 402 x 402. A wider one gets width 563
                // and height 563*430/700 = 345. A taller one keeps width 402 and gets height
                // 402*690/500 = 554.
                params.width = (int) (screenWidth * 500f / 1080);
                if (picWidth == picHeight) {
                    params.height = params.width;
                } else if (picWidth > picHeight) {
                    params.width = (int) (screenWidth * 700f / 1080);
                    params.height = (int) (params.width * 430f / 700);
                } else {
                    params.height = (int) (params.width * 690f / 500);
                }
            } else if (weInfoItem.getPicList().size() == 2) {
                // Two images, with 20dp at 60px: width 580 + 60 = 640 and height 870 / 3 = 290.
                params.width = (int) (screenWidth * 2f / 3) + CommUtils.dp2px(this, 20);
                params.height = screenWidth / 3;
            } else if (weInfoItem.getPicList().size() == 3) {
                // Three images: width 870 + 60 = 930 and height 290. Four or more pictures match
                // no branch and keep the layout's existing size.
                params.width = screenWidth + CommUtils.dp2px(this, 20);
                params.height = screenWidth / 3;
            }
            imgShowLayout.setLayoutParams(params);
            for (int i = 0; i < weInfoItem.getPicList().size(); i++) {
                final ImageBean imageBean = weInfoItem.getPicList().get(i);
                final int index = i;
                final SingleSiteImageCardItemView imgView = (SingleSiteImageCardItemView) LayoutInflater.from(this).inflate(R.layout.view_site_list_card_img_item, null);
                // The call passes (view, i, i, 0), and setImageViewRadius ends with CornerType.ALL
                // whatever it is given.
                setImageViewRadius(imgView, i, i, 0);
                imgView.setImageUrl(false, Glide.with(this), imageBean);
                // The 20dp added to the layout width is taken off again before splitting. Two
                // images get (640 - 60) / 2 = 290 square, and three get (930 - 60) / 3 = 290,
                // matching the height of 290. Every image but the last gets a 10dp right gap.
                int width = params.width - CommUtils.dp2px(this, 20);
                if (weInfoItem.getPicList().size() > 1) {
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width / weInfoItem.getPicList().size(), width / weInfoItem.getPicList().size());
                    if (i != weInfoItem.getPicList().size() - 1) {
                        imageParams.rightMargin = CommUtils.dp2px(this, 10);
                    }
                    imgView.setLayoutParams(imageParams);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickLimitUtils.canClick()) {
                            // The full-screen view opens only once this image's drawable is a
                            // loaded bitmap, Glide bitmap or GIF. Before that, a loading toast is
                            // shown instead.
                            Drawable drawable = imgView.getSrcDrawable();
                            if (drawable != null
                                    && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                                // Drawables go through the static
                                // ImageFullScreenActivity.drawables field rather than the intent,
                                // and they are set before startActivity.
                                ImageFullScreenActivity.drawables = getDrawables();
                                Intent intent = new Intent(SecrectDetailActivity.this, ImageFullScreenActivity.class);
                                MainListCardBean cardData = new MainListCardBean();
                                MainListCardContentBean content = new MainListCardContentBean();
                                // The full picture list goes with the tapped index. The "rect"
                                // list holds each image's on-screen bounds in the same child
                                // order.
                                content.images = weInfoItem.getPicList();
                                cardData.content = content;
                                intent.putExtra("data", cardData);
                                intent.putExtra("index", index);
                                intent.putExtra("rect", getRects());
                                startActivity(intent);
                                // Passing 0 for both animations turns off the default activity
                                // transition.
                                if (SecrectDetailActivity.this instanceof Activity)
                                    overridePendingTransition(0, 0);
                            } else {
                                Toast.makeText(SecrectDetailActivity.this, "加载中...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                imgShowLayout.addView(imgView);
            }
        } else {
            imgShowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects each child's visible bounds in screen coordinates, in child order, which is the
     * picture order used for "index". Returns null when the layout has no children.
     */
    public ArrayList<Rect> getRects() {
        if (imgShowLayout != null && imgShowLayout.getChildCount() > 0) {
            ArrayList<Rect> rects = new ArrayList<Rect>();
            for (int i = 0; i < imgShowLayout.getChildCount(); i++) {
                View view = imgShowLayout.getChildAt(i);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                rects.add(rect);
            }
            return rects;
        } else {
            return null;
        }
    }

    /**
     * Slot i holds child i's current drawable. A slot stays null when that child is not a
     * SingleSiteImageCardItemView, and the method returns null when there are no children.
     */
    public Drawable[] getDrawables() {
        if (imgShowLayout != null && imgShowLayout.getChildCount() > 0) {
            Drawable[] cardDrawables = new Drawable[imgShowLayout.getChildCount()];
            for (int i = 0; i < imgShowLayout.getChildCount(); i++) {
                View view = imgShowLayout.getChildAt(i);
                if (view instanceof SingleSiteImageCardItemView) {
                    cardDrawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                }
            }
            return cardDrawables;
        } else {
            return null;
        }
    }

    /**
     * The switch picks LEFT for the first and RIGHT for the last of two or three images. The
     * assignment just before setRadius then sets ALL, so every call rounds all corners.
     */
    private void setImageViewRadius(SingleSiteImageCardItemView imgView, int position, int columnNum, int listSize) {
        RoundedCornersTransformation.CornerType type = RoundedCornersTransformation.CornerType.ALL;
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
    public void onBackPressed() {
        super.onBackPressed();
        // 按物理返回键上报
        ReportAgent.onEvent("Phone_ReturnButtonClick_PPC_wxy", "from", "contentpage");
    }

}
