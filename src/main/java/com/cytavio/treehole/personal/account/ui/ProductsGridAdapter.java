/*
 * Feeds a grid of the products that share one account: each cell inflates account_item_product,
 * shows the product's name and loads its icon with Glide. The list is held as given and read
 * directly by getCount, getItem and getView, so it must not change without the adapter being
 * notified.
 */
package com.cytavio.treehole.personal.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmelio.account.pojo.ProductPojo;
import com.cytavio.treehole.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页底部“同一帐号可登录的产品”列表：图标加名称。
 */
public class ProductsGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductPojo> mProducts = new ArrayList<>();

    public ProductsGridAdapter(Context context) {
        mContext = context;
    }

    /**
     * 替换数据，调用方随后 notifyDataSetChanged；null 视为空列表
     */
    public void setData(List<ProductPojo> products) {
        // Keeps the caller's list itself, not a copy; null becomes an empty list, so getCount
        // returns 0 instead of failing.
        mProducts = products == null ? new ArrayList<ProductPojo>() : products;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public ProductPojo getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell reuses the holder stored in its tag; only new cells inflate a layout and
        // look up their views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.account_item_product, parent, false);
            holder = new ViewHolder();
            holder.mIcon = convertView.findViewById(R.id.account_item_product_icon);
            holder.mName = convertView.findViewById(R.id.account_item_product_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductPojo product = getItem(position);
        holder.mName.setText(product.getName());
        Glide.with(mContext).load(product.getIcon()).into(holder.mIcon);
        return convertView;
    }

    private static class ViewHolder {
        ImageView mIcon;
        TextView mName;
    }
}
