/*
 * Backs the publish screen's content list, which holds either image items or, after a non-image
 * addData, any other objects. Image items are PublishImageBean. One shared placeholder bean, whose
 * url is "add_image_view", sits last as the add slot while fewer than three images are held. The
 * add, remove and move methods keep that placeholder in place and then call the matching notify
 * method. Binding stores the position in the holder, and refresh hands the bean and the click
 * listener to the card view.
 */
package com.cytavio.treehole.write.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytavio.treehole.R;
import com.cytavio.treehole.write.bean.PublishImageBean;
import com.cytavio.treehole.write.view.PublishImageCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishConentAdapter extends RecyclerView.Adapter<PublishConentAdapter.ViewHolder> {

    public static final int TYPE_VOTE = 1;

    public static final int TYPE_IMAGE = 2;
    /***
     * 目前最大只能传3张
     */
    public static final int MAX_IMAGE_NUM = 3;

    /**
     * Holds images with the placeholder last, or whatever objects a non-image addData passed in.
     */
    private List<Object> mList=new ArrayList<>();

    /**
     * The add-slot placeholder is added and removed by identity, while isAddImageView recognises
     * it by its url string.
     */
    public PublishImageBean mAddImageBean=new PublishImageBean("add_image_view");
    private Context mContext;

    private RecyclerView mRecyclerView;
    private ItemClickListener mListener;


    public PublishConentAdapter(Context context, RecyclerView recyclerView){
        mContext = context;
        mRecyclerView = recyclerView;
    }

    /**
     * 添加一个空的图片item到适配器
     */
    public void addEmptyImageData()
    {
            mList.add(mAddImageBean);
            notifyDataSetChanged();
    }

    /**
     * 所有数据类型数据
     * @param list
     */
    public void addData(List<? extends Object> list,int type){
        // Example: one image plus the placeholder (size 2) and two new images gives 2+2=4, which
        // passes. The images go in before the placeholder, size becomes 4 and the placeholder is
        // dropped, leaving three images. Three new images would give 5 and be rejected.
        if (type==TYPE_IMAGE){
            if (mList.size()==0){
                mList.add(mAddImageBean);
            }

            // Rejects the whole batch instead of adding part of it. Without the add slot three
            // images are already held.
            if (!mList.contains(mAddImageBean)||(mList.size()+list.size())>MAX_IMAGE_NUM+1){
                return;
            }
            // Index size-1 is the placeholder's slot, so new images land just before it in their
            // given order.
            mList.addAll(mList.size()-1, list);

            if (mList.size()>MAX_IMAGE_NUM&&mList.contains(mAddImageBean)){
                mList.remove(mAddImageBean);
            }
        }else {
            // Any other type replaces the whole list, placeholder included.
            mList.clear();
            mList.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * Objects that are not image beans are not added, but the list is still notified.
     */
    public void addData(Object obj){
        if (obj instanceof PublishImageBean){

            if (mList.size()==0){
                mList.add(mAddImageBean);
            }

            // With the placeholder present, a size above three leaves no room. Two images plus the
            // placeholder (size 3) accept one more, reach 4, and the placeholder is then removed.
            if (!mList.contains(mAddImageBean)||mList.size()>MAX_IMAGE_NUM){
                return;
            }

            mList.add(mList.size()-1, obj);
            if (mList.size()>MAX_IMAGE_NUM&&mList.contains(mAddImageBean)){
                mList.remove(mAddImageBean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it skip the notify calls.
     */
    public List<? extends Object> getData(){ return mList; }

    public void removeData(Object obj){
        mList.remove(obj);

        // Removing one of three images leaves two, so the placeholder is appended at the end.
        // Removing the placeholder itself also brings it back when fewer than three items remain.
        if (obj instanceof PublishImageBean&&mList.size()<MAX_IMAGE_NUM&&!mList.contains(mAddImageBean)){
            mList.add(mAddImageBean);
        }

        notifyDataSetChanged();
    }
    public void clearData(){
        mList.clear();
        notifyDataSetChanged();
    }

    public boolean isOnlyAddImage(){
        return mList.size()==1&&mList.contains(mAddImageBean);
    }

    /**
     * Adjacent swaps shift every item in between by one, matching notifyItemMoved. Example: moving
     * 0 to 2 in [a,b,c] gives [b,a,c], then [b,c,a].
     */
    public void moveItem(int fromPostion, int toPostion) {
        if (fromPostion<toPostion){
            for (int i=fromPostion;i<toPostion;i++){
                Collections.swap(mList,i,i+1);
            }
        }else {
            for (int i=fromPostion;i>toPostion;i--){
                Collections.swap(mList,i,i-1);
            }
        }
        notifyItemMoved(fromPostion, toPostion);
    }

    public boolean isItemCanMove(int postion){
        // The placeholder may not move while it is last, and nothing moves unless the content
        // counts as images.
        return getContentType()==PublishConentAdapter.TYPE_IMAGE&&(postion !=(getItemCount()-1)||!isAddImageView(postion));
    }

    public boolean isAddImageView(int index){
        // The item at index is cast to PublishImageBean, so under image content every item must be
        // one.
        return getContentType()==PublishConentAdapter.TYPE_IMAGE&&"add_image_view".equals(((PublishImageBean) getData().get(index)).url);
    }

    public int getContentType(){
        // Judged only by size and the placeholder, not by the items' classes: an empty list or a
        // placeholder-only list gives 0.
        return mList.size()!=0&&(mList.size()!=1||!mList.contains(mAddImageBean))? PublishConentAdapter.TYPE_IMAGE:0;
    }

    public void addItemClickListener(ItemClickListener listener){
        mListener=listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder=null;
        LayoutInflater layoutInflater=LayoutInflater.from(mContext);
        switch (viewType){
            case TYPE_IMAGE:
                viewHolder= new ViewHolder(layoutInflater.inflate(R.layout.publish_image_item, parent,false));
                break;
            default:
                // Items other than images have no card; an empty view stands in for them.
                viewHolder= new ViewHolder(new View(mContext));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // refresh reads the item from the list using this stored position.
        holder.position=position;
        holder.refresh();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_VOTE is never returned here; every non-image object gets 0 and, in
        // onCreateViewHolder, an empty view.
        Object obj = mList.get(position);
        if (obj instanceof PublishImageBean){
            return TYPE_IMAGE;
        }
        return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        int position;
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void refresh(){
            // itemView is cast to PublishImageCardView, so the root of publish_image_item must be
            // that view.
            Object obj = mList.get(position);
            if(obj instanceof PublishImageBean){
                ((PublishImageCardView)itemView).setData((PublishImageBean)obj,this);
                ((PublishImageCardView)itemView).setImageListener(mListener);
            }
        }
    }


    /**
     * Handed to each image card in refresh; the adapter itself never calls these methods.
     */
    public interface ItemClickListener{

        void previewImage(int postion);

        void deleteImage(PublishImageBean imageBean);

        void addImage();
    }

}
