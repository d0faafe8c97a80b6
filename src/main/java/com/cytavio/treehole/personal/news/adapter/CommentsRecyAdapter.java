/*
 * Shows a list of comment, reply and like notifications, each row with an avatar, a time, an
 * action label, the user's own text and the text it targets. The owner passes a list to
 * replaceAll, which copies it into the adapter's own list and redraws, and onBindViewHolder then
 * fills recycled rows from that list. Tapping a row clears its new mark and calls getTopicDetail.
 * That method asks the server for the topic and, on success, starts DetailActivity from the
 * response callback.
 */
package com.cytavio.treehole.personal.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.R;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.bean.HeartDetailResponse;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.detail.DetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsRecyAdapter extends RecyclerView.Adapter<CommentsRecyAdapter.ViewHolder_Comments> {

    /**
     * Rows are read from this list by position, and only replaceAll refills it.
     */
    private List<DetailInfoItem> dataList = new ArrayList<DetailInfoItem>();

	/**
	 * Used for images, intents, toasts and the device info sent with requests; inflation uses the
	 * parent's context instead.
	 */
	Context context ;
	
    public CommentsRecyAdapter(Context context) {
	  this.context=context;
	}
    
	/**
	 * 更新数据
	 * @param list
	 */
	public void replaceAll(List<DetailInfoItem> list) {
		dataList.clear();
		if (list != null && list.size()>0) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

    @Override
    public ViewHolder_Comments onCreateViewHolder(ViewGroup parent, int viewType) {
    	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_news_list_item, parent, false);
        return new ViewHolder_Comments(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder_Comments viewHolder, int position) {
    	
    	final DetailInfoItem data = dataList.get(position);
    	
    	// A missing or empty avatar URL falls back to a built-in image, picked at random from
    	// indices 0 to imgs.length - 1 each time the row binds, so the same item may show a
    	// different image after scrolling.
    	if(data.getAuthor() !=null && data.getAuthor().getAvatar()!= null&&!data.getAuthor().getAvatar().equals("")){
    		PicassoUtils.setImgNetCicle(context,data.getAuthor().getAvatar(),viewHolder.itemAvatar);
    	}else{
    		 int number= new Random().nextInt(BaseDataConfig.imgs.length);
    		 PicassoUtils.setImgLocalCicle(context,BaseDataConfig.imgs[number],viewHolder.itemAvatar);
    	}
    	// modify  time
    	if(data.getMtime()!=null){
    		// Times are in seconds, and appending "000" turns them into milliseconds for Date, so
    		// "12" becomes 12000. The modify time wins, and the create time is used only when it
    		// is null.
    		java.util.Date  date=new java.util.Date(Long.parseLong(data.getMtime()+"000"));
    	    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");
    	 	viewHolder.itemTime.setText(sdf.format(date));
    	}else{
    		java.util.Date  date=new java.util.Date(Long.parseLong(data.getCtime()+"000"));
    	    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");
    	    viewHolder.itemTime.setText(sdf.format(date));
    	}
    	
    	// comment content
    	viewHolder.replyContent.setVisibility(View.VISIBLE);
    	viewHolder.replyContent.setText(data.getContents());
    	
    	// Cleared first so a recycled row never shows a previous item's target text, including
    	// when the type matches no case below.
    	viewHolder.targetContents.setText("");
    	
    	// type rep :reply  cmt: comment   like :like  cmtlike : comment like
    	if(data.getType()!=null){
    		// A type not listed here sets no label and leaves the target text blank.
    		switch (data.getType()) {
			case "rep":
				viewHolder.itemReply.setText(R.string.commnet_fragment_reply);
				viewHolder.targetContents.setText(data.getTarget().getContents());
				break;
			case "cmt":
				viewHolder.itemReply.setText(R.string.commnet_fragment_publish);
				viewHolder.targetContents.setText(data.getTopicCtx());
				break;
				
			case "like":
				viewHolder.itemReply.setText(R.string.commnet_fragment_like);
				//  like operate just has title not  comment 
				viewHolder.replyContent.setVisibility(View.GONE);
				viewHolder.targetContents.setText(data.getTopicCtx());
				break;
			case "cmtlike":
				viewHolder.itemReply.setText(R.string.commnet_fragment_cmtlike);
				viewHolder.replyContent.setVisibility(View.GONE);
				viewHolder.targetContents.setText(data.getTopicCtx());
				break;

			}
    	}else if(data.getTarget()!= null){
    		// when type is  null ,then it equals cmt or rep 
			viewHolder.itemReply.setText(R.string.commnet_fragment_reply);
			viewHolder.targetContents.setText(data.getTarget().getContents());
    	}else{
			viewHolder.itemReply.setText(R.string.commnet_fragment_publish);
			viewHolder.targetContents.setText(data.getTopicCtx());
    	}
    	
    	// when isNew true, show the new mark
    	viewHolder.itemIsNew.setVisibility(View.GONE);
    	if(data.isNew()){
    		viewHolder.itemIsNew.setVisibility(View.VISIBLE);
    	}
    	
    	// to detailActivity
	    viewHolder.view.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Changing the item itself keeps the mark hidden when the row is bound again, and
	    		// the view is hidden at once without waiting for a rebind.
	    		data.setNew(false);
	    		viewHolder.itemIsNew.setVisibility(View.GONE);
	    		getTopicDetail(data.getTopicId(),data,data.getType());
	    	}
	    });
    }

	 /**
	  * The detail request is asynchronous, so the activity starts from the callback. Only code
	  * "200" opens the detail. Any other code shows the server's message as a toast. An error
	  * status, without a body, does nothing, as a failed request does.
	  */
	 private void getTopicDetail(String topicId, final DetailInfoItem info,final String type) {
			// Sends the topic id with the current account token and device info to the detail
			// endpoint.
			Call<HeartDetailResponse> call = NetRequest.getHttpRequst().getHeartDeatil("v1/hole/detail",topicId,AccountFactory.getJalmelioAccount().getToken(),CommUtils.getMoblieInfo(context));
			call.enqueue(new Callback<HeartDetailResponse>() {
				@Override
				public void onResponse(Call<HeartDetailResponse> call, Response<HeartDetailResponse> response) {
					if (response.body() == null) {
						return;
					}
					if (response.body().getCode().equals("200")) {
						Intent intent = new Intent(context, DetailActivity.class);
						intent.putExtra("WeInfoItem", response.body().getData().getTopic());
						// Items of type like are never attached as resid, so their detail opens
						// with the topic alone.
						if(!info.equals("")&&!"like".equals(type)){
							intent.putExtra("resid", info);
 						}
						context.startActivity(intent);

					}else{
						T_StaticMethod.toast(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Call<HeartDetailResponse> call, Throwable t) {
				}
			});
		}
    
    
	@Override
	public int getItemCount() {
		return dataList != null ? dataList.size() : 0;
	}
	
	/**
	 * Looks up each child view once when the holder is made, so binding only sets values.
	 */
	public class ViewHolder_Comments extends RecyclerView.ViewHolder {
		private View view;
		private final TextView itemReply ;
		private final ImageView itemAvatar ;
		private final TextView itemTime ;
		private final TextView replyContent;
		private final TextView targetContents;
		private final TextView itemIsNew;
		
		public ViewHolder_Comments(View convertView) {
			super(convertView);
			view = convertView;
			itemReply = convertView.findViewById(R.id.comment_news_item_reply);
			itemAvatar = convertView.findViewById(R.id.news_show_comment_item_avatar);
			itemTime = convertView.findViewById(R.id.comment_news_item_time);
			replyContent = convertView.findViewById(R.id.comment_news_item_reply_content);
			targetContents = convertView.findViewById(R.id.comment_news_item_contenets);
			itemIsNew = convertView.findViewById(R.id.comment_news_item_is_new);

		}

		public View getItemView() {
			return view;
		}
	}
	

}
