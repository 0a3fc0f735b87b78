/*
 * Adapter for the topic list. Each row shows an icon, the topic name, and either the participant
 * count or an ended label when isIsoverDate is true. The icon comes from tpostimg when it is
 * non-empty, else from imgsrc, and is loaded through AQuery. Tapping a row starts
 * CircleShareTopicsListActivity with the topic id, its ended flag and the whole TopicInfoObj.
 */
package com.briroza.factoryfamily.adapter;

import com.briroza.factoryfamily.comm.Constant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.circle.CircleShareTopicsListActivity;
import com.briroza.factoryfamily.entity.TopicInfoObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表adapter
 */
public class CircleTopicAdapter extends BaseAdapter {
	
	/**
	 * Starts empty; setObjList replaces the reference, and a null list is reported as zero rows.
	 */
	private List<TopicInfoObj> objList = new ArrayList<TopicInfoObj>();
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;
	
	public CircleTopicAdapter(Context context){
		this.context = context;
	}
	

	

	public List<TopicInfoObj> getObjList() {
		return objList;
	}


	public void setObjList(List<TopicInfoObj> objList) {
		this.objList = objList;
	}

	


	@Override
	public int getCount() {
		return objList == null ? 0 : objList.size();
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
			convertView = inflater.inflate(R.layout.topic_item_view, null);
			holder = new ViewHolder();
			holder.topicDesc = (TextView) convertView.findViewById(R.id.topic_desc);
			holder.topicPersonNumber = (TextView) convertView.findViewById(R.id.topic_person_num);
			holder.topicIcon = (ImageView) convertView.findViewById(R.id.topic_icon);
			holder.normalLine = convertView.findViewById(R.id.normal_line);
			holder.overLine = convertView.findViewById(R.id.over_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final TopicInfoObj topicObj = objList.get(position);
		final String imageUrl;
		// Prefers the post image; an empty or null tpostimg falls back to imgsrc, so
		// Constant.FILE_URL gets whichever path is present.
		if(topicObj.getTpostimg()!=null&&!"".equalsIgnoreCase(topicObj.getTpostimg())){
			imageUrl=topicObj.getTpostimg();
		}else{
			imageUrl=topicObj.getImgsrc();
		}
		final int circleId = topicObj.getId();
		// Loaded with memory and file caching on and a target width of 200 px.
		FactoryApplication.aquery.id(holder.topicIcon).image(Constant.FILE_URL+imageUrl, true, true, 200, 0);	
		
		holder.topicDesc.setText(topicObj.getName()+"");
		if(topicObj.isIsoverDate()){
			
			holder.topicPersonNumber.setText("活动已结束");
			
		}else{
			
			// Shows the participant count followed by the participation suffix, e.g. 12 becomes
			// "12人参与".
			holder.topicPersonNumber.setText(topicObj.getNum()+"人参与");
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Passes the id under "CIRCLE_ID" and the ended flag under "OVERDATE" separately,
				// alongside the full object under "TOPIC_VO".
				i.putExtra("CIRCLE_ID", circleId);
				i.putExtra("OVERDATE", topicObj.isIsoverDate());
				Bundle bundle=new Bundle();
				// putSerializable accepts only Serializable values, so TopicInfoObj is serialized
				// into the intent and the receiving activity gets a copy.
				bundle.putSerializable("TOPIC_VO",topicObj);
				i.putExtras(bundle);
				i.setClass(context, CircleShareTopicsListActivity.class);
				context.startActivity(i);
			}
		});
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView topicDesc;
		TextView topicPersonNumber;
		ImageView topicIcon;
		View normalLine;
		View overLine;
	}
	


}
