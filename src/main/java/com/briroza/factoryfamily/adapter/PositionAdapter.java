/*
 * Binds PositionInfoObj records to item_position rows for the main position listing and sets each
 * row's actions by application status. Status 0 shows an apply button with a fixed price label.
 * That button sends message 2 with the position id to the owner's handler, and the content area
 * opens RecruitDetailActivity. Statuses 1 and 2 show interview or report details, and the whole
 * row opens the same detail screen. Each getView call inflates a new row instead of reusing
 * convertView, so no state or listener carries over between positions.
 */
package com.briroza.factoryfamily.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.PositionInfoObj;
import com.briroza.factoryfamily.recruit.RecruitDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PositionAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Shared by reference with whoever passed it in or set it; getCount reports 0 while it is
	 * null.
	 */
	private List<PositionInfoObj> listpostion;
	
	public List<PositionInfoObj> getListpostion() {
		return listpostion;
	}

	/**
	 * Replacing the list does not notify observers, so call notifyDataSetChanged afterwards.
	 */
	public void setListpostion(List<PositionInfoObj> listpostion) {
		this.listpostion = listpostion;
	}

	/**
	 * Receives message 2, with the position id as a String, when an apply button is tapped.
	 */
	private Handler handler;
	
	public PositionAdapter(Context context, List<PositionInfoObj> listposition, Handler handler) {
		this.context = context;
		this.listpostion = listposition;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return listpostion == null ? 0 : listpostion.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listpostion == null ? null : listpostion.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so the id is not tied to a specific position record.
		return position;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PositionInfoObj positonInfo = listpostion.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is always discarded and a new row inflated. The cost is extra work per row,
		// and in return no row keeps an earlier binding's listeners or visibility.
		convertView = inflater.inflate(R.layout.item_position, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
		holder.tv_salary = (TextView) convertView.findViewById(R.id.tv_salary);
		holder.tv_personnumber = (TextView) convertView.findViewById(R.id.tv_personnumber);
		holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
		holder.tv_faceaddress = (TextView) convertView.findViewById(R.id.tv_faceaddress);
		holder.tv_facetime = (TextView) convertView.findViewById(R.id.tv_facetime);
		holder.layout_face = (RelativeLayout) convertView.findViewById(R.id.layout_face);
		holder.layout_apply = (RelativeLayout) convertView.findViewById(R.id.layout_apply);
		holder.iv_star = (ImageView) convertView.findViewById(R.id.iv_star);
		holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
		holder.layout_all = (FrameLayout) convertView.findViewById(R.id.layout_all);
		convertView.setTag(holder);
		// Both formatters use the default locale and time zone. sdf shows the date only, and
		// sdfone adds hours and minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final SimpleDateFormat sdfone = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		holder.tv_title.setText(positonInfo.getName());
		// The creation value is shown as year-month-day, without the time of day.
		Date creatdate = new Date(positonInfo.getcDate());
		holder.tv_time.setText(sdf.format(creatdate));
		holder.tv_company.setText(positonInfo.getCompanyName());
		holder.tv_salary.setText(positonInfo.getSalary());
		holder.tv_personnumber.setText("招聘人数："+positonInfo.getNum());
		
		// Values 1 to 5 choose a star drawable and 0 hides the image. Because the row is new, any
		// other value leaves the layout's default.
		int starnumber = positonInfo.getStar();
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
		
		// Status is compared as text, so a status of 0 becomes "0" and selects the not-yet-applied
		// branch. 1 and 2 select applied and hired, and any other value sets none of the status
		// views or listeners.
		String status = String.valueOf(positonInfo.getStatus());
		if(status != null && !"".equals(status) && "0".equals(status)){
			holder.layout_apply.setBackgroundResource(R.drawable.yes);
			holder.layout_face.setVisibility(View.GONE);
			holder.tv_status.setText("申请");
			holder.tv_money.setVisibility(View.VISIBLE);
			// The apply button shows a fixed price label, not a value taken from the record.
			holder.tv_money.setText("￥2");
			
			holder.layout_apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Message code 2 and the id converted to a String are what the handler's owner
					// receives. The adapter sends no request itself.
					Message msg = new Message();
					msg.what = 2;
					msg.obj= positonInfo.getId()+"";
					handler.sendMessage(msg);
				}
			});
			
			// For rows not yet applied, only the content area opens the details, and the apply
			// button keeps its own tap action.
			holder.layout_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,RecruitDetailActivity.class);
					Bundle bundle = new Bundle();
					// The record travels as a Serializable under obj inside the data bundle, and
					// DETAIL_FROM marks the main listing as the caller. RecruitDetailActivity must
					// read these same keys.
					bundle.putSerializable("obj", positonInfo);
					intent.putExtra("data", bundle);
					intent.putExtra("DETAIL_FROM","POSITION_MAIN");
					context.startActivity(intent);
				}
			});
		}else if(status != null && !"".equals(status) && "1".equals(status)){
			holder.layout_apply.setBackgroundResource(R.drawable.yshenq);
			holder.layout_face.setVisibility(View.VISIBLE);
			holder.tv_status.setText("已申请");
			holder.tv_money.setVisibility(View.GONE);
			
			holder.tv_faceaddress.setText("面试地点："+positonInfo.getInterviewAddr());
			
			 // The interview range is printed start~end, with both timestamps formatted as
			 // yyyy-MM-dd HH:mm and joined by a tilde.
			 Date facedate = new Date(positonInfo.getInterviewDate());
			 Date expirdate = new Date(positonInfo.getExpirDate());
			holder.tv_facetime.setVisibility(View.VISIBLE);
			holder.tv_facetime.setText("面试时间："+ sdfone.format(facedate) + "~" + sdfone.format(expirdate));
			
			// Applied rows open the details from the whole row, the status panel included.
			holder.layout_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,RecruitDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("obj", positonInfo);
					intent.putExtra("data", bundle);
					intent.putExtra("DETAIL_FROM","POSITION_MAIN");
					context.startActivity(intent);
				}
			});
		}else if(status != null && !"".equals(status) && "2".equals(status)){
			holder.layout_apply.setBackgroundResource(R.drawable.ylq);
			holder.layout_face.setVisibility(View.VISIBLE);
			holder.tv_status.setText("已录用");
			holder.tv_money.setVisibility(View.GONE);
			holder.tv_faceaddress.setText("报到地点："+positonInfo.getReportAddress());
			
			 // Hired rows show a single report time at minute precision and get the same whole-row
			 // detail click.
			 Date reportdate = new Date(positonInfo.getReportTime());
			 holder.tv_facetime.setVisibility(View.VISIBLE);
			 holder.tv_facetime.setText("报到时间："+ sdfone.format(reportdate));
			 
			 holder.layout_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,RecruitDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("obj", positonInfo);
						intent.putExtra("data", bundle);
						intent.putExtra("DETAIL_FROM","POSITION_MAIN");
						context.startActivity(intent);
					}
				});
		}
		return convertView;
	}
	/**
	 * Holds the looked-up child views. Each row here is built fresh, so the holder only gives
	 * shorter access during this bind.
	 */
	class ViewHolder{
		TextView tv_title;
		TextView tv_time;
		TextView tv_company;
		TextView tv_salary;
		TextView tv_personnumber;
		TextView tv_status;
		TextView tv_money;
		TextView tv_faceaddress;
		TextView tv_facetime;
		RelativeLayout layout_face;
		RelativeLayout layout_apply;
		ImageView iv_star;
		LinearLayout layout_content;
		FrameLayout layout_all;
	}

}
