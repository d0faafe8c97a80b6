/*
 * Shows a list of topics in a RecyclerView, each row with its tag prefixed by "#", a description,
 * a discussion count and up to four round avatar images. replaceAll swaps the whole backing list
 * and redraws. Tapping a row or its description opens TopicInfoActivity with that topic in the
 * intent, and remembers the row's holder and data. The adapter observes the TopicModel singleton
 * from construction on, and when the model sends a topic-click event carrying a Long count, update
 * writes that count into the remembered data and its count text.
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
import android.widget.TextView;

import com.cytavio.treehole.CustomView.ExpandableTextView;
import com.cytavio.treehole.R;
import com.cytavio.treehole.utils.PicassoUtils;
import com.cytavio.treehole.utils.ViewShowUtils;
import com.cytavio.treehole.wefragment.topic.TopicModel;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.wefragment.topic.ui.TopicInfoActivity;
import com.cytavio.treehole.widget.event.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TopicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {
    private static final int TYPE_HEADER_INFO = 0;
    private static final int TYPE_LIST = 1;
    private Context mContext;
    private List<WeTopicInfo> dataList = new ArrayList<>();
    //click holder
    private TopicListHolder clickHolder;
    /**
     * Both fields are set together on each click and read by update, so clickData is non-null
     * whenever clickHolder is.
     */
    private WeTopicInfo clickData;

    private Handler handler ;

    /**
     * Clearing first means a null or empty list leaves the adapter empty; the elements are copied
     * into dataList, so later changes to the caller's list itself are not seen.
     */
    public void replaceAll(List<WeTopicInfo> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();

    }

    public TopicRecyclerAdapter(Context context) {
        mContext = context;
        // Subscribes to the shared TopicModel so that update is called whenever the model notifies
        // its observers.
        TopicModel.getInstance().addObserver(this);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent's
        // layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.me_zhan_topic_holder_item, parent, false);
        return new TopicListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        showList(holder, position);
    }

    private void showList(RecyclerView.ViewHolder viewholder, int position) {
        final TopicListHolder holder = (TopicListHolder) viewholder;
        final WeTopicInfo data = dataList.get(position);
        // position indexes dataList directly; a tag "abc" shows as "#abc".
        holder.title.setText("#" + data.getTag());
        // With no count object the count text is left untouched.
        if (data.getCount() != null) {
            holder.viewCount.setText(ViewShowUtils.getViewCount(data.getCount().getView()) + "人正在讨论");
        }

        holder.viewContents.setText(data.getDesc());

        // Cleared first because holders are reused: a row with two avatars would otherwise still
        // show the third and fourth images of an earlier row.
        holder.avatar1.setImageBitmap(null);
        holder.avatar2.setImageBitmap(null);
        holder.avatar3.setImageBitmap(null);
        holder.avatar4.setImageBitmap(null);
        if (data.getAvatars() != null && data.getAvatars().size() > 0) {
            // Only the first four URLs are drawn and extra entries are ignored. Each entry is read
            // as a String, so any other type throws.
            for (int i = 0; i < data.getAvatars().size(); i++) {
                if (i == 0) {
                    PicassoUtils.setImgNetCicle(mContext, data.getAvatars().get(i), holder.avatar1);
                } else if (i == 1) {
                    PicassoUtils.setImgNetCicle(mContext, data.getAvatars().get(i), holder.avatar2);
                } else if (i == 2) {
                    PicassoUtils.setImgNetCicle(mContext, data.getAvatars().get(i), holder.avatar3);
                } else if (i == 3) {
                    PicassoUtils.setImgNetCicle(mContext, data.getAvatars().get(i), holder.avatar4);
                }
            }
        }
        // Each bind replaces the listeners, which capture this position's holder and data so the
        // click can record them for update before starting the activity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicInfoActivity.class);
                intent.putExtra("WeTopicBean", data);
                //set clickholder
                clickHolder = holder;
                clickData = data;
                mContext.startActivity(intent);

            }
        });
        // The description needs its own listener because the holder makes it clickable, so it
        // takes taps itself rather than passing them to the row.
        holder.viewContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicInfoActivity.class);
                intent.putExtra("WeTopicBean", data);
                //set clickholder
                clickHolder = holder;
                clickData = data;
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be an Event; any other object from the model throws ClassCastException here.
        Event event = (Event) arg;
        switch (event.code) {

            // refresh the view count of the last opened topic
            case TopicModel.EVENT_TOPIC_CLICK_TYPE:{
                if (clickHolder != null) {
                    if (clickData.getCount() != null) {
                        // The Long is stored as its decimal string, for example 42L becomes "42",
                        // so a later rebind of this item shows the new count.
                        clickData.getCount().setView(((Long)event.data) + "");
                    }
                    // The text is updated even when clickData has no count object; event.data must
                    // be a Long.
                    clickHolder.viewCount.setText(ViewShowUtils.getViewCount((Long)event.data) + "人正在讨论");
                }
            }
            break;
        }

    }

    /**
     * Looks each view up once per inflated row so binding only has to set values.
     */
    public class TopicListHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ExpandableTextView viewContents;
        private final TextView viewCount;
        private final ImageView avatar1;
        private final ImageView avatar2;
        private final ImageView avatar3;
        private final ImageView avatar4;

        public TopicListHolder(View view) {
            super(view);

            title = view.findViewById(R.id.me_zhan_topic_title);
            viewContents = view.findViewById(R.id.topic_info_contents);
            viewContents.setClickable(true);
            viewCount = view.findViewById(R.id.topic_info_count);

            avatar1 = view.findViewById(R.id.topic_info_avatars_img1);
            avatar2 = view.findViewById(R.id.topic_info_avatars_img2);
            avatar3 = view.findViewById(R.id.topic_info_avatars_img3);
            avatar4 = view.findViewById(R.id.topic_info_avatars_img4);
        }
    }
}
