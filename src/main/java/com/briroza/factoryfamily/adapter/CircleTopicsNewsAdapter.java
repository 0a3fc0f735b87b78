/*
 * Binds a list of topic posts to rows of the topic_news_item_view layout, filling in text, images
 * and tap actions for each post. The list comes in through setListTopicInfos. getView reuses rows
 * through a ViewHolder tag and points the shared AQuery at the row. It then loads the post and
 * avatar images, using a default bitmap decoded in the constructor. Taps open other activities,
 * mark a like on screen and then report it through addNumLikes, or open a share popup whose
 * buttons post through MainActivity's static controller. Each bind resets the click listeners and
 * the view visibilities it uses, so a recycled row reflects its current post.
 */
package com.briroza.factoryfamily.adapter;

import com.briroza.factoryfamily.comm.Constant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.MainActivity;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.ShowImageActivity;
import com.briroza.factoryfamily.circle.CircleCommentActivity;
import com.briroza.factoryfamily.circle.CircleMyTopicsActivity;
import com.briroza.factoryfamily.circle.OpenVideoActivity;
import com.briroza.factoryfamily.entity.TopicpostInfoObj;
import com.briroza.factoryfamily.view.PopupWindowBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

public class CircleTopicsNewsAdapter extends BaseAdapter {
	/**
	 * Holds the row being bound. It is reassigned on every getView call, so it only means
	 * something during that call, and the click listeners capture the post object rather than this
	 * field.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private Context context;
	private List<TopicpostInfoObj> listTopicInfos;
	private int tpid = 0;
	private Drawable img;
	/**
	 * Passed through unchanged to CircleCommentActivity as the FROM_TYPE extra.
	 */
	private String fromType;
	/**
	 * Chooses whether rows show the topic name without an avatar, or the poster's nickname with an
	 * avatar.
	 */
	private boolean isPersonal;
	/**
	 * The anchor view the share popup is shown against.
	 */
	View topView;
	public CircleTopicsNewsAdapter(Context context,boolean isPersonal, View topView, String fromType){
		this.context = context;
		this.fromType = fromType;
		this.isPersonal = isPersonal;
		this.topView=topView;
		// Decoded once and kept in bitmap; every row's image load shows it while loading and uses
		// it again when a download does not return status 200.
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_pic_default_2);
	}
	

	public List<TopicpostInfoObj> getListTopicInfos() {
		return listTopicInfos;
	}

	public void setListTopicInfos(List<TopicpostInfoObj> listTopicInfos) {
		this.listTopicInfos = listTopicInfos;
	}

	@Override
	public int getCount() {
		// Zero until setListTopicInfos has supplied a list, so the list shows nothing instead of
		// reading a null list.
		return listTopicInfos == null ? 0 : listTopicInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A row is inflated only when no recycled view is offered; the ViewHolder stored as the
		// tag spares repeating the findViewById lookups on reuse.
		if(convertView == null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.topic_news_item_view, null);
			holder = new ViewHolder();
			holder.topicNewsTitle = (TextView)convertView.findViewById(R.id.topic_news_title);
			holder.topicNewsImg = (ImageView)convertView.findViewById(R.id.topic_news_img);
			holder.topicNewsTime = (TextView)convertView.findViewById(R.id.topic_news_time);
			holder.topicNewsLikers = (TextView)convertView.findViewById(R.id.topic_news_likers);
			holder.topicNewsComment = (TextView)convertView.findViewById(R.id.topic_news_comment);
			holder.topicNewsShare = (ImageView)convertView.findViewById(R.id.topic_news_share);
			holder.topicNewsAvater = (ImageView)convertView.findViewById(R.id.topic_news_avater);
			holder.topicNewsDesc = (TextView)convertView.findViewById(R.id.topic_news_desc);
			holder.topicNewsLikersIcon = (ImageView)convertView.findViewById(R.id.topic_news_likers_icon);
			holder.iv_bofang = (ImageView) convertView.findViewById(R.id.iv_bofang);
			holder.rangeIcon = (ImageView) convertView.findViewById(R.id.range_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Re-targets the shared AQuery to this row, so its later id(...) calls look up views
		// inside the row being bound.
		aQuery = FactoryApplication.aquery.recycle(convertView);
		
		final TopicpostInfoObj topicpostInfoObj = listTopicInfos.get(position);
		
		//Rank icon for the first three items
		if(topicpostInfoObj.isShowRange()){
			if(position == 0){
				holder.rangeIcon.setVisibility(View.VISIBLE);
				aQuery.id(holder.rangeIcon).image(R.drawable.dym);
			}else if(position == 1){
				holder.rangeIcon.setVisibility(View.VISIBLE);
				aQuery.id(holder.rangeIcon).image(R.drawable.dem);
			}else if(position == 2){
				holder.rangeIcon.setVisibility(View.VISIBLE);
				aQuery.id(holder.rangeIcon).image(R.drawable.dsm);
			}else{
				holder.rangeIcon.setVisibility(View.GONE);
			}
		}else{
			holder.rangeIcon.setVisibility(View.GONE);
		}
		
		
		
		
		// Only "0" and "1" are handled, so any other value keeps the like drawable the recycled
		// row last showed; setBounds is needed because setCompoundDrawables draws each drawable
		// with the bounds it already has.
		if("0".equalsIgnoreCase(topicpostInfoObj.getIslike())){
			img= context.getResources().getDrawable(R.drawable.zan_no);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			
			holder.topicNewsLikers.setCompoundDrawables(img, null, null, null);
		}else if("1".equalsIgnoreCase(topicpostInfoObj.getIslike())){
			img= context.getResources().getDrawable(R.drawable.zan_yes);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.topicNewsLikers.setCompoundDrawables(img, null, null, null);
		}
		
		//类型为"0"时不显示播放图标
		String type = topicpostInfoObj.getType();
		// This reduces to "0".equals(type): any other type, null or empty included, shows the play
		// icon.
		if(type != null && !"".equals(type) && "0".equals(type)){
			holder.iv_bofang.setVisibility(View.GONE);
		}else{
			holder.iv_bofang.setVisibility(View.VISIBLE);
		}
			
		// A new callback is made per bind, so one row's load settings do not carry over to
		// another; on any status other than 200 it puts the default bitmap in place of the failed
		// image.
		callback = new BitmapAjaxCallback() {
			
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				super.callback(url, iv, bm, status);
				if(status.getCode() != 200){
					iv.setImageBitmap(bitmap);
				}
			}
			
		};
		
		// Fade-in applies only to network loads; rotation follows the photo's orientation data,
		// the ratio keeps the image square, and the default bitmap is preset while loading.
		callback.animation(AQuery.FADE_IN_NETWORK);
		callback.rotate(true);
		float ratio=1f;
		callback.ratio(ratio);
		callback.preset(bitmap);
		//帖子图片
		if(topicpostInfoObj.getImgsrc() != null && topicpostInfoObj.getImgsrc().endsWith("jpg")){
			// For a jpg, the medium variant is requested by rewriting every "." to "_m.", e.g.
			// "p/a.jpg" becomes "p/a_m.jpg" (a dot elsewhere in the path is rewritten too); the
			// load uses memory and file caching, a 256-pixel target width and no fallback
			// resource.
			aQuery.id(holder.topicNewsImg).image(Constant.FILE_URL+topicpostInfoObj.getImgsrc().replace(".", "_m."), true, true,256,0, callback);
		}else{
			aQuery.id(holder.topicNewsImg).image(Constant.FILE_URL+topicpostInfoObj.getImgsrc(), true, true,256,0, callback);
		}
		
		
		
		if(topicpostInfoObj.getDescription() != null && !"".equals(topicpostInfoObj.getDescription())){
			holder.topicNewsDesc.setVisibility(View.VISIBLE);
		}else{
			holder.topicNewsDesc.setVisibility(View.GONE);
		}
		holder.topicNewsDesc.setText(topicpostInfoObj.getDescription());
		// Appending "" makes the counts strings, so setText does not treat them as resource ids.
		holder.topicNewsLikers.setText(topicpostInfoObj.getNumLike()+"");
		holder.topicNewsComment.setText(topicpostInfoObj.getNumComments()+"");
		holder.topicNewsTime.setText(topicpostInfoObj.getcDateStr());
		
		//帖子头像
		try{
			
			if(topicpostInfoObj.getAvatarSrc() != null &&  !"".equalsIgnoreCase(topicpostInfoObj.getAvatarSrc())){
				ImageOptions options = new ImageOptions();
				// Rounds the avatar's corners with a radius of 150, so an avatar of ordinary size
				// appears circular.
				options.round=150;
				aQuery.id(holder.topicNewsAvater).image(Constant.FILE_URL+topicpostInfoObj.getAvatarSrc(),options);
			}else{
				aQuery.id(holder.topicNewsAvater).image(R.drawable.mrtx);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
				
		// Personal lists hide the avatar and title each row with the topic name; other lists show
		// the poster's avatar and nickname.
		if(isPersonal){//Personal
			holder.topicNewsAvater.setVisibility(View.GONE);
			holder.topicNewsTitle.setText(topicpostInfoObj.getTopicName());
		}else{//Squre
			holder.topicNewsAvater.setVisibility(View.VISIBLE);
			holder.topicNewsTitle.setText(topicpostInfoObj.getNickName());
		}
		
		// These locals shadow the tpid field and reach the comment listener as strings.
		final String tpid = topicpostInfoObj.getId().toString();
		final String uid = topicpostInfoObj.getuId().toString();
		
		//My topic info
		holder.topicNewsAvater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent i = new Intent();
				i.setClass(context, CircleMyTopicsActivity.class);
				// The whole post object goes along as an extra, which CircleMyTopicsActivity reads
				// under "TOPIC_POST_INFO".
				i.putExtra("TOPIC_POST_INFO", topicpostInfoObj);
				context.startActivity(i);
			}
		});
		
		
		/***
		 * 分享
		 */
		holder.topicNewsShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					
					// The popup is anchored to the view given to the constructor, not to the
					// tapped row.
					showShareWindow(topView);
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		

		// Like and comment taps are wired only while the post is not expired; an expired post's
		// row has them cleared, so a recycled row does not act on its previous post.
		if(topicpostInfoObj.getIsvoerDate()==false){
			//add topic info likes		
			holder.topicNewsLikers.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView likeView = (TextView) v;
					// A like is only ever added; once islike is "1", further taps do nothing. The
					// count and icon change on screen before the request, e.g. numLike 4 shows 5
					// at once, and because this is the list's own object the change survives
					// rebinding.
					if("0".equalsIgnoreCase(topicpostInfoObj.getIslike())){
						topicpostInfoObj.setIslike("1");
						topicpostInfoObj.setNumLike(topicpostInfoObj.getNumLike()+1);
						likeView.setText(topicpostInfoObj.getNumLike()+"");
						
						Drawable img2= context.getResources().getDrawable(R.drawable.zan_yes);
						img2.setBounds(0, 0, img2.getMinimumWidth(), img2.getMinimumHeight());
						likeView.setCompoundDrawables(img2, null, null, null);
						
						// The server's reply is not fed back into the row, so the raised count
						// stays whatever the request returns.
						addNumLikes(v, topicpostInfoObj.getId(), FactoryApplication.USERINFO.getId());
					}		
				}
			});
			
			//Comment info
			holder.topicNewsComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.putExtra("TPID", tpid);
					intent.putExtra("UID", uid);
					intent.putExtra("FROM_TYPE", fromType);
					intent.setClass(context, CircleCommentActivity.class);
					context.startActivity(intent);
				}
			});
		}else{
			holder.topicNewsLikers.setOnClickListener(null);
			holder.topicNewsComment.setOnClickListener(null);
		}
		
		
		holder.topicNewsImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示大图图片
				
				String type = topicpostInfoObj.getType();
				
				// Images open at full size, from the path without "_m". The location array stays
				// zero-filled, so the viewer receives 0,0 and a fixed 300 by 300 size.
				if(type != null && !"".equals(type) && "0".equals(type)){//type为图片格式
					Intent intent=new Intent(context,ShowImageActivity.class);
					intent.putExtra("filePath", Constant.FILE_URL+topicpostInfoObj.getImgsrc());
				    int[] location = new int[2];
				    intent.putExtra("locationX", location[0]);  
				    intent.putExtra("locationY", location[1]);  
				    intent.putExtra("width", 300);  
				    intent.putExtra("height", 300);  
				    context.startActivity(intent);  
				}else{// 其他类型，打开视频页面
					 // Non-image posts take the video address from the post's content rather than
					 // from its image source.
					 String filepath=Constant.FILE_URL+topicpostInfoObj.getContent();
					 Intent intent=new Intent(context, OpenVideoActivity.class);
					 intent.putExtra("fileName", filepath);
					 context.startActivity(intent);
				}
				
			}
		});
		return convertView;
	}
	
	
	
	/**
	 * Builds a new popup on each call and stores it in window before any button can be tapped,
	 * since every handler dismisses through that field; the share buttons post first and then
	 * close the popup.
	 */
	private void showShareWindow(View v){

		window=new PopupWindowBuilder(context)
		.setContentView(R.layout.popupwindow_fenxiang)
		.setLayoutNone(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		})
		.setWexinpengyou(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXShare();
				window.dismiss();
			}
		})
		.setTencent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QQShare();
				window.dismiss();
			}
		})
		.setLayoutCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		})
		.create();
		window.showAtLocation(v, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	public void  QQShare(){

		// Depends on MainActivity's static controller and activity being set; both listener
		// methods are empty, so the share outcome is not reported anywhere.
		MainActivity.mController.postShare(MainActivity.activity,SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				
			}
		});
	}
	public void  WXShare(){
		// Same as QQShare, but the share goes to WeChat moments.
		MainActivity.mController.postShare(MainActivity.activity,SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
			}
		});
	}

	
	//add topic information likers
	private void addNumLikes(View v, int tPid, String uId){
		try{
			// Sends the post id and user id as form fields; both response handlers only call the
			// superclass, and an exception thrown while sending is printed rather than passed on.
			String url = Constant.REST_URL + "TpostController/addnumLike";
			RequestParams params = new RequestParams();
			params.put("tPid", tPid+"");
			params.put("uId", uId+"");
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The cached child views of one row, stored as that row's tag.
	 */
	class ViewHolder{
		TextView topicNewsTitle;
		ImageView topicNewsImg;
		TextView topicNewsTime;
		TextView topicNewsLikers;
		TextView topicNewsComment;
		ImageView topicNewsShare;
		ImageView topicNewsAvater;
		TextView topicNewsDesc;
		ImageView topicNewsLikersIcon;
		ImageView iv_bofang;
		ImageView rangeIcon;
	}
	/**
	 * Re-targeted to the current row by recycle on every bind.
	 */
	AQuery aQuery;
	
	/**
	 * The most recent share popup; its button handlers dismiss it through this field.
	 */
	private PopupWindow window;
	
	/**
	 * Replaced on every bind, so each image load keeps its own instance.
	 */
	BitmapAjaxCallback callback;
	
	Bitmap bitmap ;
}
