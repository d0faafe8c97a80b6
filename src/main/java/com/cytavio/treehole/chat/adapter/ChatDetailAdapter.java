/*
 * Feeds a RecyclerView with chat messages held in mList, choosing one of three row layouts from
 * each message's identity string. Callers replace or extend the list with setData and addData, or
 * insert one message at the head with addDataFirst; each of these posts a matching RecyclerView
 * notification. When a row is bound, a left or right card also receives the ctime of the entry at
 * the next position as preTime, so the card can decide whether to show a timestamp. The code
 * treats position + 1 as the earlier message and index 0 as the slot for the newest one.
 */
package com.cytavio.treehole.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.cytavio.treehole.R;
import com.cytavio.treehole.chat.bean.ChatDetailBean;
import com.cytavio.treehole.chat.view.ChatDetailLeftCardView;
import com.cytavio.treehole.chat.view.ChatDetailRightCardView;
import com.cytavio.treehole.chat.view.ChatDetailTopicCardView;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailAdapter extends RecyclerView.Adapter<ChatDetailAdapter.ItemHolder> {

    /**
     * These are the view-type codes returned by getItemViewType. An identity other than friend,
     * myself or topic maps to 0, which none of these constants match.
     */
    private final static int TYPE_LEFT = 1;
    private final static int TYPE_RIGHT = 2;
    private final static int TYPE_TOPIC = 3;
    /**
     * This list is public and changed in place by every data method here. Edits made to it
     * directly send none of the notifications these methods post.
     */
    public List<ChatDetailBean> mList = new ArrayList<>();
    private Context mContext;
    private RequestManager mGlide;

    public ChatDetailAdapter(Context context, RequestManager glide) {
        this.mContext = context;
        this.mGlide = glide;
    }

    /**
     * Copies the given entries into the existing list instead of keeping the caller's list, then
     * redraws every row.
     */
    public void setData(List<ChatDetailBean> datas) {
        mList.clear();
        mList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current last entry. A full refresh is posted instead of a range insert, so
     * every visible row rebinds.
     */
    public void addData(List<ChatDetailBean> datas) {
        mList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the bean is absent. ChatDetailBean does not override equals, so only the
     * same instance matches.
     */
    public void removeData(ChatDetailBean bean) {
        if (mList.contains(bean)) {
            notifyItemRemoved(mList.indexOf(bean));
            mList.remove(bean);
        }
    }

    /**
     * The entry that was at index 0 moves to index 1 and becomes this entry's preTime source.
     */
    public void addDataFirst(ChatDetailBean bean) {
        mList.add(0, bean);
        notifyItemInserted(0);
    }

    /**
     * Returns -1 when the bean is not in the list, using the same instance matching as removeData.
     */
    public int getDataIndex(ChatDetailBean bean) {
        return mList.indexOf(bean);
    }

    /**
     * Empties the list without any notification, so the caller must refresh the view itself.
     */
    public void clear() {
        mList.clear();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = null;
        if (mList == null) {
            return null;
        }
        // Each layout's root must be the card class that onBindViewHolder casts itemView to.
        // Otherwise the cast at bind time throws.
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_LEFT:
                holder = new ItemHolder(mLayoutInflater.inflate(R.layout.chat_detail_left_item, parent, false));
                break;
            case TYPE_RIGHT:
                holder = new ItemHolder(mLayoutInflater.inflate(R.layout.chat_detail_right_item, parent, false));
                break;
            case TYPE_TOPIC:
                holder = new ItemHolder(mLayoutInflater.inflate(R.layout.chat_detail_topic_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        if (mList == null) {
            return;
        }
        int viewType = getItemViewType(position);
        // preTime stays 0 for the last entry, so that card shows its time whenever its ctime
        // exceeds 300. Example: ctime 1000 at position 3 and ctime 800 at position 4 give a gap of
        // 200, so position 3 hides its time.
        long preTime = 0;
        ChatDetailBean data = mList.get(position);
        if (position + 1 < mList.size()) {
            preTime = mList.get(position + 1).ctime;
        }
        switch (viewType) {
            case TYPE_LEFT:
                ChatDetailLeftCardView mLeftCardView = (ChatDetailLeftCardView) holder.itemView;
                mLeftCardView.setData(mGlide, data, preTime);
                break;
            case TYPE_RIGHT:
                ChatDetailRightCardView mRightCardView = (ChatDetailRightCardView) holder.itemView;
                mRightCardView.setData(mGlide, data, preTime);
                break;
            case TYPE_TOPIC:
                ChatDetailTopicCardView mTopicCardView = (ChatDetailTopicCardView) holder.itemView;
                // Topic cards take nothing from the entry, because their text comes from stored
                // preferences.
                mTopicCardView.setData();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The literal is compared first, so a null identity falls through to 0 instead of
        // throwing.
        String identity = mList.get(position).identity;
        if ("friend".equals(identity)) {
            return TYPE_LEFT;
        }
        if ("myself".equals(identity)) {
            return TYPE_RIGHT;
        }
        if ("topic".equals(identity)) {
            return TYPE_TOPIC;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        ItemHolder(View view) {
            super(view);
        }
    }
}
