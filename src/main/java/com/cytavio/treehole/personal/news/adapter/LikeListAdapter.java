/*
 * Feeds a ListView with DetailInfoItem rows. setList swaps in a new list and asks the view to
 * redraw, and getView reuses row views through a ListViewHolder kept in each view's tag. Each row
 * shows a formatted time, mood and like text and the item's contents, and tapping a row opens
 * DetailActivity with that item as the "WeInfoItem" extra.
 */
package com.cytavio.treehole.personal.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavio.treehole.R;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LikeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<DetailInfoItem> items;

    public LikeListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is stored by reference, so later changes by the caller only appear after another
     * notifyDataSetChanged.
     */
    public void setList(List<DetailInfoItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until setList has supplied a non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects setList to have been called and position to be within the list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListViewHolder listViewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.like_news_list_item, viewGroup, false);
            listViewHolder = new ListViewHolder();
            listViewHolder.itemLikeCount = view.findViewById(R.id.like_news_item_like_count);
            listViewHolder.itemTime = view.findViewById(R.id.like_news_item_time);
            listViewHolder.itemMoodCount = view.findViewById(R.id.like_news_item_mood_count);
            listViewHolder.itemLikeContents = view.findViewById(R.id.like_news_item_contenets);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            view.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewHolder) view.getTag();
        }
        final DetailInfoItem item = items.get(i);

        // mtime is preferred and ctime is the fallback; both are second counts, and appending
        // "000" makes milliseconds, e.g. "1500000000" becomes 1500000000000 ms.
        if (item.getMtime() != null) {
            Date date = new Date(Long.parseLong(item.getMtime() + "000"));
            // The pattern drops the year, showing only month-day hour:minute in the device's
            // default time zone.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            listViewHolder.itemTime.setText(format.format(date));
        } else {
            Date date = new Date(Long.parseLong(item.getCtime() + "000"));
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            listViewHolder.itemTime.setText(format.format(date));
        }
        // The two format strings take the same values in opposite order: emoji then like count
        // here, like count then emoji on the next line.
        listViewHolder.itemMoodCount.setText(mContext.getString(R.string.like_fragment_list_mood_count, item.getMood().getEmoji(), item.getCount().getLike()));
        listViewHolder.itemLikeCount.setText(mContext.getString(R.string.like_fragment_list_like_count, item.getCount().getLike(), item.getMood().getEmoji()));
        listViewHolder.itemLikeContents.setText(item.getContents());
        // A new listener is attached on every bind, capturing this row's item, so a recycled view
        // opens the item it was last bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                // Passing the item as an extra requires DetailInfoItem to be Serializable or
                // Parcelable.
                intent.putExtra("WeInfoItem", item);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    public class ListViewHolder {
        TextView itemTime;
        TextView itemMoodCount;
        TextView itemLikeCount;
        TextView itemLikeContents;
    }
}
