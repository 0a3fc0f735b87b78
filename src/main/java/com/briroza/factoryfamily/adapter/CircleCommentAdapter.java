/*
 * Comment list adapter. Each row shows the comment text with spans, a header naming the commenter
 * and possibly the reply target plus the date, and an avatar. The list is replaced through
 * setListCommentInfos; ownerId comes from the two-argument constructor or setUid. Tapping a row
 * stores its index in CircleCommentActivity.commentIndex and changes that activity's static
 * mEditText hint to reply to the commenter. That activity's static fields must therefore exist
 * while rows can be tapped.
 */
package com.briroza.factoryfamily.adapter;

import com.briroza.factoryfamily.comm.Constant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.circle.CircleCommentActivity;
import com.briroza.factoryfamily.entity.CommentInfoObj;
import com.briroza.factoryfamily.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class CircleCommentAdapter extends BaseAdapter {
	
	/**
	 * Starts empty; the setter may replace it with null, which getCount reports as zero rows.
	 */
	List<CommentInfoObj> listCommentInfos = new ArrayList<CommentInfoObj>();
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;
	/**
	 * getView compares against this with equalsIgnoreCase, so it must be non-null before any row
	 * is drawn. The one-argument constructor leaves it unset.
	 */
	private String ownerId;
	
	public CircleCommentAdapter(Context context){
		this.context = context;
	}

	public CircleCommentAdapter(Context context, String uid){
		this.context = context;
		ownerId = uid;
	}
	

	

	public List<CommentInfoObj> getListCommentInfos() {
		return listCommentInfos;
	}

	public String getUid() {
		return ownerId;
	}

	public void setUid(String uid) {
		this.ownerId = uid;
	}

	public void setListCommentInfos(List<CommentInfoObj> listCommentInfos) {
		this.listCommentInfos = listCommentInfos;
	}



	@Override
	public int getCount() {
		return listCommentInfos == null ? 0 : listCommentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.circle_comment_item_view, null);
			holder = new ViewHolder();
			holder.commentTitle = (TextView) convertView.findViewById(R.id.comment_title);
			holder.commentAvater = (ImageView) convertView.findViewById(R.id.comment_avater);
			holder.commentPerson = (TextView) convertView.findViewById(R.id.comment_person);
			holder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentInfoObj commentInfoObj = listCommentInfos.get(position);
		// The title's current text size plus 10 is passed to CommonUtils along with the raw
		// content to build the spannable text.
		CharSequence charSeq = CommonUtils.convertNormalStringToSpannableString(context, commentInfoObj.getContent(), true, (int)holder.commentTitle.getTextSize()+10);
		holder.commentTitle.setText(charSeq);
		
		  
		
		// Three cases for the header. If the reply target is the owner, or the commenter replied
		// to themself, it shows "name - date". Otherwise it shows "name回复target - date". For
		// example, owner "u1" with toUser "u1" shows the plain form.
		if(ownerId.equalsIgnoreCase(commentInfoObj.getToUser().toString())){
		  holder.commentPerson.setText(commentInfoObj.getUserName()+" - "+commentInfoObj.getcDateStr());
		}else if(commentInfoObj.getuId()!=null&&commentInfoObj.getuId().toString().equalsIgnoreCase(commentInfoObj.getToUser().toString())){
          holder.commentPerson.setText(commentInfoObj.getUserName()+" - "+commentInfoObj.getcDateStr());
		}else{
		  holder.commentPerson.setText(commentInfoObj.getUserName()+ "回复"+commentInfoObj.getToUserName()+" - " +commentInfoObj.getcDateStr() );	
		}
		
		if(commentInfoObj.getAvatarSrc()!=null&&!"".equalsIgnoreCase(commentInfoObj.getAvatarSrc())){
        	ImageOptions options = new ImageOptions();
      		// AQuery ImageOptions.round sets a corner radius; 150 rounds the avatar.
      		options.round = 150;
      		FactoryApplication.aquery.id(holder.commentAvater).image(Constant.FILE_URL+commentInfoObj.getAvatarSrc(), options);
        }else{
      	  holder.commentAvater.setImageResource(R.drawable.mrtx);
        }
		// Copied so the click listener records the row this view showed when it was bound.
		final int index = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleCommentActivity.commentIndex = index;
				CircleCommentActivity.mEditText.setHint("回复" + commentInfoObj.getUserName() + ":");
				
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView commentTitle;
		ImageView commentAvater;
		TextView commentPerson;
		TextView commentTime;
	}
	
	
	/**
	 * Builds the name part of the header like getView's first and last cases, without the date and
	 * without the self-reply case.
	 */
	private String commentStr(CommentInfoObj commentInfoObj){
		if(ownerId.equalsIgnoreCase(commentInfoObj.getToUser().toString())){
			return commentInfoObj.getUserName();
	    }else{
			return commentInfoObj.getUserName()+ "回复"+commentInfoObj.getToUserName();
	    }
		
	}
}
