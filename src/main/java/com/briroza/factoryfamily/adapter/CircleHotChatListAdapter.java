/*
 * Adapter for the hot chat feed. Each row shows city, star-sign text on a gender-coloured
 * background, a mood icon, a relative creation time, the content and an optional media preview.
 * Post type "1" shows an image and type "2" shows the image with a play overlay; any other type
 * hides the preview. Tapping the preview opens ShowImageActivity for type "1" and
 * OpenVideoActivity otherwise. getcDateStr turns the epoch-millisecond createTime into the short
 * label.
 */
package com.briroza.factoryfamily.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.ShowImageActivity;
import com.briroza.factoryfamily.circle.OpenVideoActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.HotChatObj;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 热聊列表适配器
 */
public class CircleHotChatListAdapter extends BaseAdapter {
	/**
	 * Owned by the caller; getCount and getItem treat null as an empty list.
	 */
	private List<HotChatObj> listhotchat;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;
	
	public CircleHotChatListAdapter(Context context, List<HotChatObj> listhotchat){
		this.context = context;
		this.listhotchat = listhotchat;
	}

	@Override
	public int getCount() {
		return listhotchat == null ? 0 : listhotchat.size();
	}

	@Override
	public Object getItem(int position) {
		return listhotchat == null ? null : listhotchat.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.hot_chat_list_item_view, null);
			holder = new ViewHolder();
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.tv_star = (TextView) convertView.findViewById(R.id.tv_star);
			holder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.img = (ImageView) convertView.findViewById(R.id.hot_img);
			holder.iv_bofang = (ImageView) convertView.findViewById(R.id.bofang);
			holder.iv_mood = (ImageView) convertView.findViewById(R.id.iv_mood);
			holder.layout_picture = (FrameLayout) convertView.findViewById(R.id.layout_picture);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
	
		final HotChatObj hotChatObj = listhotchat.get(position);
		holder.tv_city.setText(hotChatObj.getCityname());
		holder.tv_star.setText(hotChatObj.getStar());
		// Sex "0" gets the female label and woman background, "1" the male label and man
		// background.
		if ("0".equals(hotChatObj.getSex())) {
			holder.tv_gender.setText("女");
			holder.tv_star.setBackgroundResource(R.drawable.star_woman);
		} else if ("1".equals(hotChatObj.getSex())) {
			holder.tv_gender.setText("男");
			holder.tv_star.setBackgroundResource(R.drawable.star_man);
		}
		// Constant.FEELING_STR and Constant.FEELING are used as parallel arrays. The index of the
		// mood string picks the FEELING entry, whose text is parsed as a drawable resource id. An
		// unknown or null mood gives -1 and falls back to feeling1.
		int moodindex = Arrays.asList(Constant.FEELING_STR).indexOf(hotChatObj.getMood());
		int drawableId;
		if(moodindex>=0){
			drawableId = Integer.parseInt(Constant.FEELING[moodindex].toString());
		}else{
			drawableId = R.drawable.feeling1;
		}
		holder.iv_mood.setImageResource(drawableId);//心情
		
		//创建时间
		String createTime = hotChatObj.getCreateTime();
		// Only a non-empty createTime is formatted. Its text must be a number of milliseconds, or
		// getcDateStr returns its default label.
		if(createTime!=null&&!"".equals(createTime)){
			String time= getcDateStr(createTime);
			holder.tv_time.setText(time+"");
		}
		
		holder.tv_content.setText(hotChatObj.getContent());
		//1 图片，2 视频
		String type = hotChatObj.getType();
		if(type!=null&&!"".equals(type)&&"1".equals(type)){
			holder.layout_picture.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.VISIBLE);
			holder.iv_bofang.setVisibility(View.GONE);
    		// AQuery arguments are memory cache on, file cache on, target width 200 px and
    		// zone_pic_default as the fallback image.
    		FactoryApplication.aquery.id(holder.img).image(Constant.FILE_URL+hotChatObj.getImgSrc(), true, true, 200, R.drawable.zone_pic_default);
		}else if(type!=null&&!"".equals(type)&&"2".equals(type)){
			holder.layout_picture.setVisibility(View.VISIBLE);
    		holder.img.setVisibility(View.VISIBLE);
    		holder.iv_bofang.setVisibility(View.VISIBLE);
    		FactoryApplication.aquery.id(holder.img).image(Constant.FILE_URL+hotChatObj.getImgSrc(), true, true, 200, R.drawable.zone_pic_default);
		}else{
			holder.layout_picture.setVisibility(View.GONE);
			holder.iv_bofang.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
    		
		}
		
		// Attached on every bind, but reachable only when layout_picture is visible, i.e. types
		// "1" and "2". Every type other than "1" takes the video branch.
		holder.layout_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String type = hotChatObj.getType();
				if(type!=null&&!"".equals(type)&&"1".equals(type)){
					Intent intent = new Intent(context, ShowImageActivity.class);
					intent.putExtra("filePath", Constant.FILE_URL+hotChatObj.getImgSrc());
					int[] location = new int[2];
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", 300);
					intent.putExtra("height", 300);
					context.startActivity(intent);
				}else{
					// The video path is built from getVideo, not getImgSrc, which only supplies
					// the preview frame.
					String filepath = Constant.FILE_URL + hotChatObj.getVideo();
					Intent intent = new Intent(context,OpenVideoActivity.class);
					intent.putExtra("fileName", filepath);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		
		TextView tv_city;
		TextView tv_star;
		TextView tv_gender;
		TextView tv_time;
		TextView tv_content;
		ImageView img;
		ImageView iv_bofang;
		ImageView iv_mood;
		FrameLayout layout_picture;

	}
	
	/**
	 * Formats with the pattern yyyy-MM-dd HH:mm:ss, then uses fixed character ranges: 0–10 is the
	 * date, 0–4 the year, 11–16 HH:mm and 5–16 MM-dd HH:mm. The same day gives the today prefix
	 * plus HH:mm, the same year gives MM-dd HH:mm, and older posts give yyyy-MM-dd.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getcDateStr(String createTime){
        String str = "刚刚";
        try {
        	// A new formatter is made per call and uses the device's default time zone for both
        	// dates compared.
        	SimpleDateFormat sdf =   new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        	// A non-numeric string throws NumberFormatException, which the catch absorbs, so the
        	// preset default label is returned.
        	Long longtime = Long.valueOf(createTime);
        	Date d1 = new Date(longtime);
        	String time  = sdf.format(d1);
        	String today = sdf.format(new Date()).subSequence(0, 10).toString();
        	if(today.equalsIgnoreCase(time.subSequence(0, 10).toString())){
        		str = "今天 "+time.subSequence(11, 16).toString();
        	}else{
        		if(today.subSequence(0, 4).toString().equalsIgnoreCase(time.subSequence(0, 4).toString())){
        			str = time.subSequence(5, 16).toString();
        		}else{
        			str = time.subSequence(0, 10).toString();
        		}
        	}
        }catch (Exception e) {
        	e.printStackTrace();
       
        }
        return str;
    }


}
