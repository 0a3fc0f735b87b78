/*
 * Shows company comments, one row per entry of the list given to the constructor, each with
 * nickname, text, formatted time, avatar and a star image. getView inflates a fresh row on every
 * call rather than reusing convertView, so no setting from an earlier item carries over. getItem
 * returns the list entry and getItemId returns the position.
 */
package com.briroza.factoryfamily.adapter;

import com.briroza.factoryfamily.comm.Constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.CompannyCommentInfoObj;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	
	private List<CompannyCommentInfoObj> listcomment;
	
	private Context context;
	
	public CommentAdapter(Context context, List<CompannyCommentInfoObj> listcomment) {
		this.context = context;
		this.listcomment = listcomment;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than failing.
		return listcomment == null ? 0:listcomment.size();
	}

	@Override
	public Object getItem(int position) {
		return listcomment == null ? null:listcomment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// A new row is inflated on every call, so the branches below need no else cases to undo
		// earlier settings: a fresh view starts from the layout's defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		holder.iv_star = (ImageView) view.findViewById(R.id.iv_star);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
		view.setTag(holder);
		
		CompannyCommentInfoObj commentInfo = listcomment.get(position);
		//转换时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// getcDate is taken as epoch milliseconds and printed as year-month-day hours:minutes in
		// the device's default time zone.
		Date creatdate = new Date(commentInfo.getcDate());
		
		holder.tv_name.setText(commentInfo.getNickname());
		holder.tv_desc.setText(commentInfo.getContent());
		holder.tv_time.setText(sdf.format(creatdate));
		
		//设置评论是否为最新
		boolean isNew = commentInfo.isNew();
		// Only new comments get the highlight color; the others keep the layout's color.
		if(isNew){
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.recruit_comment_new));
		}
		
		String url = Constant.FILE_URL+commentInfo.getAvatarSrc();
		// The URL is built before the check but used only for a non-empty avatar source; otherwise
		// the default avatar is set as the background, not the image.
		if(commentInfo.getAvatarSrc()!=null&&!"".equals(commentInfo.getAvatarSrc())){
			FactoryApplication.aquery.id(holder.iv_touxiang).image(url, true, true);
		}else{
			holder.iv_touxiang.setBackgroundResource(R.drawable.mrtx);
		}
		
		//星星
		int starnumber = commentInfo.getStar();
		// Ratings 1 to 5 pick the matching star image and 0 hides the star view; any other value
		// leaves it as the layout defines it.
		if(starnumber == 1){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpyi);
		}else if(starnumber == 2){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xper);
		}else if(starnumber == 3){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpsan);
		}else if(starnumber == 4){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpsi);
		}else if(starnumber == 5){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpwu);
		}else if(starnumber == 0){
			holder.iv_star.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	class ViewHolder{
		TextView tv_name;
		
		TextView tv_desc;
		
		ImageView iv_star;
		
		TextView tv_time;
		
		ImageView iv_touxiang;
	}

}
