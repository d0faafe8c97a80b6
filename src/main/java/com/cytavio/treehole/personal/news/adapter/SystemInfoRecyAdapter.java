/*
 * Shows system notices, each row with a title, a message, a time and, for rule notices, an extra
 * notice line. replaceAll copies a new list in and redraws, and onBindViewHolder fills recycled
 * rows from it. Tapping a row either opens MeRuleActivity for removal and rule notices, or asks
 * the server for the related topic and opens DetailActivity once the response arrives.
 */
package com.cytavio.treehole.personal.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.account.AccountFactory;
import com.cytavio.treehole.R;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.bean.HeartDetailResponse;
import com.cytavio.treehole.personal.bean.SystemInfoItem;
import com.cytavio.treehole.personal.news.MeRuleActivity;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.T_StaticMethod;
import com.cytavio.treehole.utils.TimeUtils;
import com.cytavio.treehole.wefragment.detail.DetailActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemInfoRecyAdapter extends RecyclerView.Adapter<SystemInfoRecyAdapter.ViewHolder_SystemInfo> {

    /**
     * Only replaceAll refills this list, and rows read it by position.
     */
    private List<SystemInfoItem> dataList = new ArrayList<SystemInfoItem>();

	 /**
	  * Needed for starting activities, for toasts and for the device info sent with the detail
	  * request.
	  */
	 Context context ;
	
    public SystemInfoRecyAdapter(Context context) {
	  this.context=context;
	}
    
	/**
	 * 更新数据
	 * @param list
	 */
	public void replaceAll(List<SystemInfoItem> list) {
		dataList.clear();
		if (list != null && list.size()>0) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

    //创建 加载新layout时，初始化Viewholder
    @Override
    public ViewHolder_SystemInfo onCreateViewHolder(ViewGroup parent, int viewType) {
    	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_info_list_item, parent, false);
        return new ViewHolder_SystemInfo(view);
    }


    //向对应位置的Viewholder 显示数据
    @Override
    public void onBindViewHolder(final ViewHolder_SystemInfo holder, int position) {
    	
    	final SystemInfoItem data = dataList.get(position);
    	holder.infoTitle.setText(data.getTitle());
    	holder.infoContents.setText(data.getMessage());
    	// The notice line is shown only for rule items and hidden otherwise, because a reused
    	// holder may still show it from an earlier rule row.
    	if(data.getType().equals("rule")){
    		holder.infoContentsNotice.setVisibility(View.VISIBLE);
    		holder.infoTime.setText("11-02 13:14");
    		holder.infoContentsNotice.setText(R.string.personal_sysetm_info_rule_notice);
    	}else{
    		holder.infoContentsNotice.setVisibility(View.GONE);
    	}
    	// When a create time is present, it replaces any time text set above and is formatted by
    	// TimeUtils.
    	if(data.getCtime()!=null){
    		holder.infoTime.setText(TimeUtils.getShowTime(data.getCtime()));
    	}
    	holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// These three types open MeRuleActivity directly with no request, and every other
				// type needs a topic id to fetch.
				if(data.getType().equals("delcon") || data.getType().equals("delcmt") ||  data.getType().equals("rule")){
					Intent intent=new Intent(context,MeRuleActivity.class);
					context.startActivity(intent);
				}else{
					getTopicDetail(data.getTopicId());
				}
			}
		});
    }

	 /**
	  * Makes the same detail request as the comments list but passes no clicked item along. Code
	  * "200" opens DetailActivity with the returned topic, any other code toasts the server's
	  * message, and a missing body or a failed call does nothing.
	  */
	 private void getTopicDetail(String topicId) {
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
	 * Finds the four text views once per holder, and view holds the row root that getItemView
	 * returns.
	 */
	public class ViewHolder_SystemInfo extends RecyclerView.ViewHolder {
		private View view;
		private final TextView infoTime ;
		private final TextView infoTitle ;
		private final TextView infoContents ;
		private final TextView infoContentsNotice ;

		public ViewHolder_SystemInfo(View convertView) {
			super(convertView);
			view = convertView;
			infoTime = convertView.findViewById(R.id.system_info_time);
			infoTitle = convertView.findViewById(R.id.system_info_title);
			infoContents = convertView.findViewById(R.id.system_info_contents);
			infoContentsNotice = convertView.findViewById(R.id.system_info_contents_notice);
		}

		public View getItemView() {
			return view;
		}
	}
}
