/*
 * Shows a user's own posts in a ListView. Each row gets shortened text, a like count with the
 * mood's emoji, and an avatar that falls back to a random local image. setList swaps the data and
 * redraws. Tapping a row opens DetailActivity for that post, and a long press shows one shared
 * delete dialog that receives the post id, the row position and the handler given to the
 * constructor.
 */
package com.cytavio.treehole.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.dialog.DeleteListDialog;
import com.cytavio.treehole.utils.PicassoUtils;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;

import java.util.List;
import java.util.Random;

public class PersonalListAdapter extends BaseAdapter {

    private Context mContext;

    private List<DetailInfoItem> items;

    /**
     * The adapter only passes this on to DeleteListDialog at each long press.
     */
    private Handler handler;

    private DeleteListDialog deleteListDialog;

    public PersonalListAdapter(Context mContext, Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
    }

    public void setList(List<DetailInfoItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setList has run; with no list, getCount reports 0.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        // View lookups run once per inflated row, and recycled rows get them back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_list_item, null);
            holder = new ListViewHolder();
            holder.itemMood = convertView.findViewById(R.id.personal_item_mood);
            holder.itemContents = convertView.findViewById(R.id.personal_item_contents);
            holder.itemTime = convertView.findViewById(R.id.personal_item_time);
            holder.itemLike = convertView.findViewById(R.id.personal_item_like);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        final DetailInfoItem item = items.get(position);
        // A 45-character post shows its first 30 characters plus "...", while 30 or fewer show in
        // full.
        if (item.getContents().length() > 30) {
            holder.itemContents.setText(item.getContents().substring(0, 30));
            holder.itemContents.append("...");
        } else {
            holder.itemContents.setText(item.getContents());
        }
        if (item.getMood() != null) {
            // With a mood, 5 likes read "5个" followed by the emoji; without one, "5个抱抱".
            holder.itemLike.setText(item.getCount().getLike() + "个" + item.getMood().getEmoji());
        } else {
            holder.itemLike.setText(item.getCount().getLike() + "个抱抱");
        }

        if (item.getAvatar() != null && !item.getAvatar().equals("")) {
            PicassoUtils.setImgNetCicle(mContext, item.getAvatar(), holder.itemMood);
        } else {
            // A new random index is drawn on each bind, so a row scrolled back into view may show
            // a different image. setNumber stores the latest pick on the item, which then travels
            // with it to DetailActivity.
            int number = new Random().nextInt(BaseDataConfig.imgs.length);
            PicassoUtils.setImgLocalCicle(mContext, BaseDataConfig.imgs[number], holder.itemMood);
            item.setNumber(number);
        }

        // Listeners are replaced on every bind so a recycled row acts on its current item and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("WeInfoItem", item);
                mContext.startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ReportAgent.onEvent("My_LongClick_PPC_wxy");
                // Created on the first long press and reused for later ones.
                if (deleteListDialog == null) {
                    deleteListDialog = new DeleteListDialog(mContext);
                }
                deleteListDialog.dialogShow(item.getId(), position, handler);
                // Consumed, so lifting the finger does not also open the detail.
                return true;
            }
        });

        return convertView;
    }


    public class ListViewHolder {
        RecyclingImageView itemMood;
        TextView itemContents;
        TextView itemTime;
        TextView itemLike;
    }


}
