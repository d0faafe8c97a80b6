/*
 * Shows one voting topic as a page: its title, agree and disagree covers, rates and total, plus a
 * layer where comment bullets slide from right to left. Tapping either side sends a vote over
 * Retrofit, or, if this device already voted, shows the stored result. Both paths end in
 * setVoteResult, which starts a stepwise bar growth driven by messages to mHandler. mHandler also
 * receives bullet requests by message code; showTanmu draws each bullet in a row picked by
 * getRandomTopMargin. Rows in use are tracked in existMarginValues and released when a bullet's
 * animation ends.
 */
package com.cytavio.treehole.Fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.cytavio.treehole.Bean.CommentItem;
import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.Bean.TopicEntity;
import com.cytavio.treehole.Interface.Request_Interface;
import com.cytavio.treehole.R;
import com.cytavio.treehole.activity.BannerNewActivity;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.danmu.AnimationHelper;
import com.cytavio.treehole.danmu.DanmuThread;
import com.cytavio.treehole.danmu.DanmuView;
import com.cytavio.treehole.record.RecordUtil;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.PicassoUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PagerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Message codes handled by mHandler. Codes 1 and 5 request a bullet from the comment list or
	 * from the user's own text, codes 2 and 3 step the left or right result bar, and code 4 clears
	 * all bullets.
	 */
	private final int DANMU_TO_SHOW = 1;
	private final int LEFT_HEIGHT_SHOW = 2;
	private final int RIGHT_HEIGHT_SHOW = 3;
	private final int REMOVE_DANMU = 4;
	private static final int SINGLE_DANMU_TO_SHOW = 5;
	private View view;
	private TextView topicTitle;
	private TextView voteAgreeRate;
	private TextView voteDisgreeRate;
	private RecyclingImageView voteRightimg;
	private LinearLayout voteRightbutton;
	private RecyclingImageView voteLeftimg;
	private LinearLayout voteLeftbutton;
	private ImageView greenleafLeft;
	private ImageView greenleafRight;
	private FrameLayout voteResultBg;
	private FrameLayout voteResultLeft;
	private FrameLayout voteResultRight;
	private TopicEntity topicEntity;
	private Context mContext;
	private String votePosition;
	private RelativeLayout containerVG;//弹幕内容父视图
	private TextView voteTotal;
	private int agreeNumber;
	private int diaagreeNumber;
	private int agreeRate;
	private int disagreeRate;
	private final String Agree_Status = "agree";
	private final String Disagree_Status = "disagree";
	private int agreeHeight;
	private int disagreeHeight;
	/**
	 * Bar height in dp at a 100% rate. The bars grow in ITEM_RESULT_HEIGHT steps toward their
	 * rate's share of this height.
	 */
	private int MAX_RESULT_HEIGHT = 200;
	private int ITEM_RESULT_HEIGHT = 30;
	private int showLftHeight;
	private int showRightHeight;
	private final Handler handelr;//上级Handler
	private final int nowPosition;
	
	/**
	 * Stores the topic, the parent's handler and the zero-based page index. The index is only used
	 * for the "(n/total)" part of the title.
	 */
	public PagerFragment(TopicEntity topicEntity, Handler handler,int position) {
		super();
		this.topicEntity = topicEntity;
		this.handelr = handler;
		this.nowPosition = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_pager, container, false);
		// The set is a field and outlives a recreated view, so rows reserved by bullets of an
		// earlier view are dropped here. Without this they would stay taken for good.
		existMarginValues.clear();
		mContext = getActivity();
		// The views must be bound before showData writes into them.
		initView(view);
		
		showData();
		
		return view;
	}
	
	private void showData(){
		// A null rate skips the parse and leaves the field's current value, which is 0 on a fresh
		// fragment.
		if(topicEntity.getTopics().getAgree().getRate()!=null){
			agreeRate = Integer.parseInt(topicEntity.getTopics().getAgree().getRate());
		}
		if(topicEntity.getTopics().getDisagree().getRate()!=null){
			disagreeRate = Integer.parseInt(topicEntity.getTopics().getDisagree().getRate());
		}
		// The counts are parsed with no null check, so a missing or non-numeric count throws.
		agreeNumber = Integer.parseInt(topicEntity.getCount().getAgree());
		diaagreeNumber = Integer.parseInt(topicEntity.getCount().getDisagree());
		voteTotal.setText((agreeNumber + diaagreeNumber)+"票");
		// The host must be a BannerNewActivity or the cast throws. For example, page index 0 of 5
		// topics shows "Title(1/5)".
		topicTitle.setText(topicEntity.getTitle()+"(" + (nowPosition + 1) + "/"
				+ ((BannerNewActivity)mContext).getTotalTipics()
				+ ")");
		
		if(topicEntity.getTopics().getAgree().getCover()!=null&&!topicEntity.getTopics().getAgree().getCover().equals("")){
			PicassoUtils.setImg(mContext, topicEntity.getTopics().getAgree().getCover(), voteLeftimg);
		}
		if(topicEntity.getTopics().getDisagree().getCover()!=null&&!topicEntity.getTopics().getDisagree().getCover().equals("")){
			PicassoUtils.setImg(mContext, topicEntity.getTopics().getDisagree().getCover(), voteRightimg);
		}
		voteAgreeRate.setText(agreeRate+" %");
		voteDisgreeRate.setText(disagreeRate+" %");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time this page becomes the visible one, leftover bullets are cleared and mHandler
		// is registered with DanmuThread, so that bullet messages reach the page on screen.
		if (getUserVisibleHint()) {
			if (containerVG!=null&&containerVG.getChildCount()>0) {
				containerVG.removeAllViews();
			}else{
				if (voteResultBg!=null) {
					voteResultBg.setVisibility(View.GONE);
				}
			}
			//设置Handler
			DanmuThread.setHandler(mHandler);
		} 
	}

	private void initView(View view) {
		
		// A non-empty stored position means this device already voted on the topic, and both
		// hearts are then shown in the off state.
		votePosition = RecordUtil.getVotePosition(mContext, topicEntity.getId());
		
		topicTitle = view.findViewById(R.id.vote_title);
		containerVG = view.findViewById(R.id.danmu_root);
		voteResultBg = view.findViewById(R.id.vote_result);
		voteTotal = view.findViewById(R.id.vote_total);
		voteResultLeft = view.findViewById(R.id.vote_result_left);
		voteResultRight = view.findViewById(R.id.vote_result_right);
		voteAgreeRate = view.findViewById(R.id.vote_agree_rate);
		voteDisgreeRate = view.findViewById(R.id.vote_disagree_rate);
		greenleafLeft = view.findViewById(R.id.greenleaf_left);
		greenleafRight = view.findViewById(R.id.greenleaf_right);
		voteRightimg = view
				.findViewById(R.id.vote_publish_rightimg);
		voteRightbutton = view
				.findViewById(R.id.vote_publish_rightbutton);
		voteLeftimg = view
				.findViewById(R.id.vote_publish_leftimg);
		voteLeftbutton = view
				.findViewById(R.id.vote_publish_leftbutton);
		
		voteRightimg.setOnClickListener(this);
		voteRightbutton.setOnClickListener(this);
		voteLeftimg.setOnClickListener(this);
		voteLeftbutton.setOnClickListener(this);
		
		if(!(votePosition.equals(""))){
			voteRightbutton.setBackgroundResource(R.drawable.vote_heart_off);
			voteLeftbutton.setBackgroundResource(R.drawable.vote_heart_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.vote_publish_rightimg :
			case R.id.vote_publish_rightbutton :
				voteRightbutton.setBackgroundResource(R.drawable.vote_heart_off);
				voteLeftbutton.setBackgroundResource(R.drawable.vote_heart_off);
				// A vote is sent only when the result is hidden and nothing is stored for this
				// topic. If something is stored, the stored side is shown with the rates from
				// showData. If the result is already showing, the tap only turns the hearts off.
				if (voteResultBg.getVisibility() == View.GONE&&RecordUtil.getVotePosition(mContext, topicEntity.getId()).equals("")) {
					// The right side is the disagree side. The left case below sends Agree_Status.
					Vote(Disagree_Status);
				}else if(voteResultBg.getVisibility() == View.GONE){
					Toast toast = Toast.makeText(mContext, "您已经投过票了", 
							Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, -30);
					toast.show(); 
					setVoteResult(RecordUtil.getVotePosition(mContext, topicEntity.getId()));
				}

			break;
			case R.id.vote_publish_leftimg :
			case R.id.vote_publish_leftbutton :
				voteRightbutton.setBackgroundResource(R.drawable.vote_heart_off);
				voteLeftbutton.setBackgroundResource(R.drawable.vote_heart_off);
				if (voteResultBg.getVisibility() == View.GONE&&RecordUtil.getVotePosition(mContext, topicEntity.getId()).equals("")) {
					Vote(Agree_Status);
				}else if(voteResultBg.getVisibility() == View.GONE){
					Toast toast = Toast.makeText(mContext, "您已经投过票了", 
							Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, -30);
					toast.show(); 
					setVoteResult(RecordUtil.getVotePosition(mContext, topicEntity.getId()));
				}
				
			break;

		}
	}

	// 投票交互
	private void Vote(final String status) {
		// Set before the call so the callback's counting and the final result use the chosen side.
		votePosition = status;
		// A new Retrofit client is built for every vote. The base URL can be replaced through a
		// system property.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("treehole.vote.base.url", "http://api.vote-service.example/"))
				.addConverterFactory(GsonConverterFactory.create()).build();
		Request_Interface request = retrofit.create(Request_Interface.class);
		Call<ResponseBase> call = request.sendVote("v1/topic/vote", topicEntity.getId(),status,CommUtils.getMoblieInfo(mContext));
		call.enqueue(new Callback<ResponseBase>() {

			@Override
			public void onResponse(Call<ResponseBase> call,
					Response<ResponseBase> response) {
				if (response.body() == null || !"200".equals(response.body().getCode())) {
					onFailure(call, null);
					return;
				}
				ReportAgent.onEvent("Vote_Click_PPC_wxy");
				// The total counts the new vote on top of the topic's counts. Rates are recomputed
				// only below 30 votes; at 30 or more they keep the values parsed in showData.
				// Example: 10 agree and 4 disagree, then an agree vote, gives a total of 15 and
				// agree 11, so the agree rate is 11*100/15 = 73 and the disagree rate is 4*100/15
				// = 26. Integer division truncates, so the two rates can sum below 100.
				agreeNumber =  Integer.parseInt(topicEntity.getCount().getAgree());
				diaagreeNumber =  Integer.parseInt(topicEntity.getCount().getDisagree());
				int totalCount = (agreeNumber + diaagreeNumber+1);
				voteTotal.setText(totalCount+"票");
				
				if(totalCount<30){
					if (votePosition.equals(Agree_Status)) {
						agreeNumber++;
					}else{
						diaagreeNumber++;
					}
					
					if(agreeNumber != 0){
						agreeRate = agreeNumber*100/totalCount;
					}else{
						agreeRate = 0;
					}
					if(diaagreeNumber != 0){
						disagreeRate = diaagreeNumber*100/totalCount;
					}else{
						disagreeRate = 0;
					}
				}

				// The vote is recorded only after an accepted answer. A failed call or an error
				// answer leaves no record, and the user can vote again.
				RecordUtil.saveVoteInfo(mContext, topicEntity.getId(), votePosition);
				// Uses the status captured with the call rather than votePosition, which a later
				// tap could have changed.
				setVoteResult(status);
				
			}

			@Override
			public void onFailure(Call<ResponseBase> call, Throwable t) {
				// Reached on network errors and, through the check in onResponse, on a missing
				// body or a code other than "200".
				Toast.makeText(mContext, "投票失败，您可以重新进行投票", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 投票结果
	private void setVoteResult(String position) {
		votePosition = position;
		voteResultBg.setVisibility(View.VISIBLE);
		
		// Targets are rate percent of MAX_RESULT_HEIGHT. For example, 73% gives 200*73/100 = 146
		// dp. Both bars start at one step of 30 dp.
		agreeHeight = MAX_RESULT_HEIGHT* agreeRate / 100 ;
		showLftHeight = ITEM_RESULT_HEIGHT;
		disagreeHeight = MAX_RESULT_HEIGHT * disagreeRate / 100;
		showRightHeight = ITEM_RESULT_HEIGHT;
		
		//开启定时器，实现绿叶上升效果
		mHandler.sendEmptyMessage(LEFT_HEIGHT_SHOW);
		// Each side then reschedules itself every 50 ms until it reaches its target, so the two
		// bars grow side by side.
		mHandler.sendEmptyMessage(RIGHT_HEIGHT_SHOW);
	}
	
	/**
	 * @Title: showLeftResult 
	 * @Description: 左边绿叶增长效果显示
	 * @return void    返回类型 
	 */
	public void showLeftResult(){
		// The voted side gets the highlighted shape, a colored rate and a visible leaf. The other
		// side gets the plain shape and white text.
		if (votePosition.equals(Agree_Status)) {
			voteResultLeft.setBackgroundResource(R.drawable.result_agree_shape);
			voteAgreeRate.setTextColor(mContext.getResources().getColor(R.color.beauty_grenn));
			greenleafLeft.setVisibility(View.VISIBLE);
		}else{
			voteResultLeft.setBackgroundResource(R.drawable.result_disagree_shape);
			voteAgreeRate.setTextColor(Color.WHITE);
		}
		
		RelativeLayout.LayoutParams leftParams = null;
		// For a 146 dp target the bar shows 30, 60, 90 and 120 dp, one every 50 ms. At 150 the
		// step would pass the target, so the loop stops and the exact 146 is set. A 0% target
		// skips straight to a zero-height bar.
		if (showLftHeight < agreeHeight) {
			mHandler.sendEmptyMessageDelayed(LEFT_HEIGHT_SHOW, 50);//最小时间间隔50
			leftParams = new RelativeLayout.LayoutParams(
					CommUtils.dp2px(mContext,3), CommUtils.dp2px(mContext,showLftHeight));
			showLftHeight += ITEM_RESULT_HEIGHT;
		}else{
			// Removes any queued step for this side, so that a stray extra message cannot restart
			// the growth.
			mHandler.removeMessages(LEFT_HEIGHT_SHOW);
			leftParams = new RelativeLayout.LayoutParams(
					CommUtils.dp2px(mContext,3), CommUtils.dp2px(mContext,agreeHeight));
		}
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leftParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		voteResultLeft.setLayoutParams(leftParams);
	}
	
	/**
	 * @Title: showRightResult 
	 * @Description: 右边绿叶增长效果显示
	 * @return void    返回类型 
	 */
	public void showRightResult(){
		// Mirror of showLeftResult for the disagree side, using disagreeHeight and
		// showRightHeight.
		if (votePosition.equals(Disagree_Status)) {
			voteResultRight.setBackgroundResource(R.drawable.result_agree_shape);
			voteDisgreeRate.setTextColor(mContext.getResources().getColor(R.color.beauty_grenn));
			greenleafRight.setVisibility(View.VISIBLE);
		}else{
			voteResultRight.setBackgroundResource(R.drawable.result_disagree_shape);
			voteDisgreeRate.setTextColor(Color.WHITE);
		}
		
		RelativeLayout.LayoutParams rightParams = null;
		if (showRightHeight < disagreeHeight) {
			mHandler.sendEmptyMessageDelayed(RIGHT_HEIGHT_SHOW, 50);//最小时间间隔50
			rightParams = new RelativeLayout.LayoutParams(
					CommUtils.dp2px(mContext,3), CommUtils.dp2px(mContext,showRightHeight));
			showRightHeight += ITEM_RESULT_HEIGHT;
		}else{
			mHandler.removeMessages(RIGHT_HEIGHT_SHOW);
			rightParams = new RelativeLayout.LayoutParams(
					CommUtils.dp2px(mContext,3), CommUtils.dp2px(mContext,disagreeHeight));
		}
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		voteResultRight.setLayoutParams(rightParams);
	}
	
	/**
	 * @Title: showTanmu 
	 * @Description: 显示弹幕
	 * @param content
	 * @param isOwn   true：自己的评论
	 * @return void 
	 */
	private void showTanmu(final String content,boolean isOwn) {
		// Reserving the row comes before building the view, because getMarginValue records the row
		// as taken.
		int verticalMargin = getRandomTopMargin(content,isOwn);
		// The start offset is the container's width minus its left padding, so the bullet enters
		// from the right edge.
		int leftMargin = containerVG.getRight() - containerVG.getLeft() - containerVG.getPaddingLeft();
		final View danmuView = DanmuView.getDanmuView(mContext, containerVG, content,verticalMargin,isOwn);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,CommUtils.dp2px(mContext,30));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = verticalMargin;
		danmuView.setLayoutParams(params);
		
		// The end offset is minus the full display width, so the bullet leaves entirely past the
		// left edge before it is removed.
		AnimatorSet anim = AnimationHelper.createTranslateAnim(danmuView, leftMargin, -CommUtils.getDisplayWidth());
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				containerVG.removeView(danmuView);
				// Reads the row from the view's tag, which must hold an Integer for the unboxing
				// cast to work. Removing a row that was never reserved, such as row 0 or a short
				// text's row, leaves the set unchanged.
				int verticalMargin = (int) danmuView.getTag();
				existMarginValues.remove(verticalMargin);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		containerVG.addView(danmuView);
	}

	/**
	 * Computed on the first bullet and then cached. A zero result, as before layout, is computed
	 * again on the next call.
	 */
	private int validHeightSpace;// 弹幕可显示区域高度
	private int randomCount = 5;
	private int totalCount = 8;
	/**
	 * Sentinel returned by getMarginValue when a row is taken. It is not a real margin.
	 */
	private int VALUE_NOT_MARGIN = 10000;
	private Set<Integer> existMarginValues = new HashSet<>();

	/**
	 * @Title: getRandomTopMargin 
	 * @Description: 获取评论显示的高度位置
	 * @param content
	 * @param isOwn  true：自己的评论
	 * @return int 
	 */
	private int getRandomTopMargin(String content,boolean isOwn) {
		// Rows are eighths of the usable height. With 800 px, row 3 sits at 300 px.
		if (validHeightSpace == 0) {
			validHeightSpace = containerVG.getBottom() -
					containerVG.getTop() -
					containerVG.getPaddingTop() -
					containerVG.getPaddingBottom();
		}
		// 产生1-randomCount的随机数
		int verticalMargin;
		if (!isOwn) {// 自己的评论不进入随机高度
			// Others' bullets try two random rows from 1 to 5, then rows 6 and 7, and finally row
			// 0, which is never checked. So a row is always returned, even when all are busy.
			int rand = (int) (Math.random() * randomCount) + 1;
			verticalMargin = getMarginValue(rand, content);// 获取随机数的高度位置
			if (verticalMargin == VALUE_NOT_MARGIN) {// 该高度值已存在，重新进行随机高度位置选择
				rand = (int) (Math.random() * randomCount) + 1;// 产生1-randomCount的随机数
				verticalMargin = getMarginValue(rand, content);// 获取随机数的高度位置
				if (verticalMargin == VALUE_NOT_MARGIN) {// 随机获取的高度位置仍然重复，则寻找可用的高度位置
					verticalMargin = getMarginValue(randomCount + 1, content);
					if (verticalMargin == VALUE_NOT_MARGIN) {
						verticalMargin = getMarginValue(randomCount + 2, content);
						if (verticalMargin == VALUE_NOT_MARGIN) {
							verticalMargin = getMarginValue(0, content);
						}
					}
				}
			}
		} else {
			// The user's own bullet always goes to row 0, the top.
			verticalMargin = getMarginValue(0, content);
		}
		return verticalMargin;
	}

	/**
	 * @Title: getMarginValue 
	 * @Description: 获取上边距高度
	 * @param randomIndex
	 * @param content
	 * @return int 
	 */
	public int getMarginValue(int randomIndex, String content) {
		// Row 0 gives margin 0 and is neither checked nor reserved. Other rows are marked taken
		// only when the text is longer than 7 characters. Short texts may therefore share a row,
		// and they never block one.
		int verticalMargin = randomIndex * (validHeightSpace / totalCount);
		if (randomIndex != 0) {
			//比较该高度是否已使用
			if (!existMarginValues.contains(verticalMargin)) {//未包含
				if (content.length() > 7) {// 过短文字不会占用高度空间
					existMarginValues.add(verticalMargin);
				}
			}else{
				//标识该高度已经被占用
				verticalMargin = VALUE_NOT_MARGIN;
			}
		}
		return verticalMargin;
	}
	
	/**
	 * Runs on the thread that creates the fragment, so every step below touches views from that
	 * thread. Each case calls one of the methods above.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//弹幕全体显示
			case DANMU_TO_SHOW:
				if (containerVG != null) {
					containerVG.setVisibility(View.VISIBLE);
				}
				// msg.arg1 indexes the host activity's comment list. An index past the end, or an
				// empty or null list, shows nothing.
				commentList = ((BannerNewActivity) mContext)
						.getCommentList();
				if (commentList != null && commentList.size() > 0) {
					int index = msg.arg1;
					if (commentList.size()>index) {
						String content = commentList.get(index).getContents();
						showTanmu(content,false);
					}
				}
				break;
				
			//单独弹幕显示
			case SINGLE_DANMU_TO_SHOW:
				// msg.obj must be a String, or the cast throws.
				showTanmu((String)msg.obj,true);
				break;
			case LEFT_HEIGHT_SHOW:
				showLeftResult();
				break;
			case RIGHT_HEIGHT_SHOW:
				showRightResult();
				break;
			case REMOVE_DANMU:
				if (containerVG != null && containerVG.getChildCount() > 0) {
					containerVG.removeAllViews();
					containerVG.removeAllViewsInLayout();
				}
				break;
			}
		}
	};
	/**
	 * Refreshed from the host activity on each DANMU_TO_SHOW message, not kept in step in between.
	 */
	private List<CommentItem> commentList;
}
