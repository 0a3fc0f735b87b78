/*
 * Shows hot chat topics in a list, each row with a mood icon, star, city, gender label, title and
 * member count, and opens the topic's chat list when tapped. The list is supplied through
 * setHotchats before display. getView reuses rows through the ViewHolder tag and rebinds the row
 * and its click listener for the item it now shows.
 */
package com.briroza.factoryfamily.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.circle.CircleHotChatListActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.HotChatObj;

import java.util.Arrays;
import java.util.List;

public class HotChatAdapter extends BaseAdapter {
	
	private List<HotChatObj> hotchats;
	
	private Context context;
	
	private LayoutInflater inflater;
	private ViewHolder holder;

	public List<HotChatObj> getHotchats() {
		return hotchats;
	}

	public void setHotchats(List<HotChatObj> hotchats) {
		this.hotchats = hotchats;
	}

	public HotChatAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so nothing is drawn before setHotchats is called.
		return hotchats == null ? 0 : hotchats.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		if(convertView == null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.hot_chat_item_view, null);
			holder = new ViewHolder();
			holder.city = (TextView)convertView.findViewById(R.id.city);
			holder.star = (TextView)convertView.findViewById(R.id.star);
			holder.gender = (TextView)convertView.findViewById(R.id.gender);
			holder.mood = (ImageView)convertView.findViewById(R.id.mood);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.num = (TextView)convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final HotChatObj hotChatObj = hotchats.get(position);
		
		// The mood is looked up in FEELING_STR, and the same index in FEELING holds a drawable id
		// as text; e.g. a mood found at index 2 shows FEELING[2], while a mood not found gives -1
		// and keeps feeling1.
		int index = Arrays.asList(Constant.FEELING_STR).indexOf(hotChatObj.getMood());
		
		int pic=R.drawable.feeling1;
		if(index>=0)
			pic = Integer.parseInt(Constant.FEELING[index].toString());
		holder.mood.setImageResource(pic);
		holder.star.setText(hotChatObj.getStar());
		holder.city.setText(hotChatObj.getCityname());
		// The count is shown in parentheses, e.g. 12 becomes "( 12 )".
		holder.num.setText("( "+hotChatObj.getNum()+" )");
		holder.title.setText(hotChatObj.getTitle());
		
		
		// Sex "0" and "1" set the gender label and star background; any other value leaves the
		// recycled row's previous label and background.
		if("0".equals(hotChatObj.getSex())){
			holder.gender.setText("女");
			holder.star.setBackgroundResource(R.drawable.star_woman);
		}else if("1".equals(hotChatObj.getSex())){
			holder.gender.setText("男");
			holder.star.setBackgroundResource(R.drawable.star_man);
		}
		
		
		
		// The listener is replaced on each bind, so a reused row opens the chat of the item it now
		// shows, passing its id, image source and title as extras.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, CircleHotChatListActivity.class);
				intent.putExtra("hotId",hotChatObj.getId());
				intent.putExtra("imgSrc",hotChatObj.getImgSrc());
				intent.putExtra("titleStr",hotChatObj.getTitle());
				context.startActivity(intent);
			}
		});
		
		
		return convertView;
	}

	class ViewHolder{
		TextView city;
		TextView star;
		TextView gender;
		ImageView mood;
		TextView title;
		TextView num;
	}
}
