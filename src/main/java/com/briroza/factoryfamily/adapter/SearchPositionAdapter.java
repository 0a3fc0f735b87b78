/*
 * Turns a list of PositionInfoObj job entries into item_position rows showing title, creation
 * date, company, salary, headcount, a star image and a status block chosen by the entry's status
 * code. Rows with status 0 get an apply area that reports the position id to the owning screen
 * through the Handler passed in. Rows with status 1 or 2 show interview or report details instead.
 * Tapping a row opens RecruitDetailActivity with the entry serialized under "obj" inside a Bundle
 * stored as the "data" extra. The list and Handler are held by reference, so the caller must call
 * notifyDataSetChanged after changing the list.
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

public class SearchPositionAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, not copied; null is allowed and counts as an empty list in getCount and
	 * getItem.
	 */
	private List<PositionInfoObj> listpostion;
	/**
	 * Receives a Message with what = 2 and the position id as a String when an unapplied row's
	 * apply area is tapped.
	 */
	private Handler handler;

	public SearchPositionAdapter(Context context,List<PositionInfoObj> listposition,Handler handler){
		super();
		this.context = context;
		this.listpostion = listposition;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return listpostion == null?0:listpostion.size();
	}

	@Override
	public Object getItem(int position) {
		return listpostion == null?null:listpostion.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift if the list is reordered.
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PositionInfoObj positonInfo = listpostion.get(position);
		ViewHolder holder;
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call and convertView is not reused, so a holder is
		// built and tagged for each call.
		view = inflater.inflate(R.layout.item_position, null);
		holder = new ViewHolder();
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.tv_company = (TextView) view.findViewById(R.id.tv_company);
		holder.tv_salary = (TextView) view.findViewById(R.id.tv_salary);
		holder.tv_personnumber = (TextView) view.findViewById(R.id.tv_personnumber);
		holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
		holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
		holder.tv_faceaddress = (TextView) view.findViewById(R.id.tv_faceaddress);
		holder.tv_facetime = (TextView) view.findViewById(R.id.tv_facetime);
		holder.layout_face = (RelativeLayout) view.findViewById(R.id.layout_face);
		holder.layout_apply = (RelativeLayout) view.findViewById(R.id.layout_apply);
		holder.iv_star = (ImageView) view.findViewById(R.id.iv_star);
		holder.layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
		holder.layout_all = (FrameLayout) view.findViewById(R.id.layout_all);
		view.setTag(holder);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfone = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		holder.tv_title.setText(positonInfo.getName());
		// getcDate is read as epoch milliseconds and formatted in the device's default time zone
		// as yyyy-MM-dd.
		Date creatdate = new Date(positonInfo.getcDate());
		holder.tv_time.setText(sdf.format(creatdate));
		holder.tv_company.setText(positonInfo.getCompanyName());
		holder.tv_salary.setText(positonInfo.getSalary());
		holder.tv_personnumber.setText("招聘人数："+positonInfo.getNum());
		// Values 1 to 5 pick one of five drawables and 0 hides the star; any other value leaves
		// iv_star as the layout defines it.
		int starnumber = positonInfo.getStar();
		if(starnumber==1){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpyi);
		}else if(starnumber==2){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xper);
		}else if(starnumber==3){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpsan);
		}else if(starnumber==4){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpsi);
		}else if(starnumber==5){
			holder.iv_star.setVisibility(View.VISIBLE);
			holder.iv_star.setImageResource(R.drawable.xpwu);
		}else if(starnumber==0){
			holder.iv_star.setVisibility(View.GONE);
		}
		// String.valueOf never yields null here, so only the "0", "1" and "2" comparisons decide
		// the branch; any other code leaves the status views as inflated and attaches no click
		// listeners.
		String status = String.valueOf(positonInfo.getStatus());

		//未申请
		if(status != null && !"".equals(status) && "0".equals(status)){
			holder.layout_apply.setBackgroundResource(R.drawable.yes);
			holder.layout_face.setVisibility(View.GONE);
			holder.tv_status.setText("申请");
			holder.tv_money.setVisibility(View.VISIBLE);
			// The amount shown is fixed text, not read from the entry.
			holder.tv_money.setText("￥"+"2");

			holder.layout_apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					// what = 2 is how the owning Handler tells this apply request apart from its
					// other messages; obj carries the id converted to a String.
					msg.what = 2;
					msg.obj = positonInfo.getId()+"";
					handler.sendMessage(msg);
				}
			});
			// In this state the detail listener sits on layout_content, whereas statuses 1 and 2
			// put it on the whole layout_all frame.
			holder.layout_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, RecruitDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("obj", positonInfo);
					intent.putExtra("data", bundle);
					// All three branches send the same DETAIL_FROM value, POSITION_MAIN.
					intent.putExtra("DETAIL_FROM", "POSITION_MAIN");
					context.startActivity(intent);
				}
			});
			
			//待面试
		}else if(status != null && !"".equals(status) && "1".equals(status)){
			holder.layout_apply.setBackgroundResource(R.drawable.yshenq);
			holder.layout_face.setVisibility(View.VISIBLE);
			holder.tv_status.setText("已申请");
			holder.tv_money.setVisibility(View.GONE);
			holder.tv_faceaddress.setText("面试地点："+positonInfo.getInterviewAddr());	
			Date facedate = new Date(positonInfo.getInterviewDate());
			Date expirdate = new Date(positonInfo.getExpirDate());
			holder.tv_facetime.setVisibility(View.VISIBLE);
			// Interview start and expiry are both millisecond values formatted as yyyy-MM-dd HH:mm
			// and joined by ~.
			holder.tv_facetime.setText("面试时间："+sdfone.format(facedate)+"~"+sdfone.format(expirdate));

			holder.layout_all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, RecruitDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("obj", positonInfo);
					intent.putExtra("data", bundle);
					intent.putExtra("DETAIL_FROM", "POSITION_MAIN");
					context.startActivity(intent);
				}
			});
			
			//已录用
		}else if(status != null && !"".equals(status) && "2".equals(status)){
			holder.layout_apply.setBackgroundResource(R.drawable.ylq);
			holder.layout_face.setVisibility(View.VISIBLE);
			holder.tv_status.setText("已录用");
			holder.tv_money.setVisibility(View.GONE);
			// The hired state reuses the interview views for the report address and a single
			// report time.
			holder.tv_faceaddress.setText("报到地点："+positonInfo.getReportAddress());	
			Date reportdate = new Date(positonInfo.getReportTime());
			holder.tv_facetime.setVisibility(View.VISIBLE);
			holder.tv_facetime.setText("报到时间："+sdfone.format(reportdate));
			holder.layout_all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, RecruitDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("obj", positonInfo);
					intent.putExtra("data", bundle);
					intent.putExtra("DETAIL_FROM", "POSITION_MAIN");
					context.startActivity(intent);
				}
			});	

		}

		return view;

	}

	/**
	 * Holds the looked-up child views; it is set as the row's tag, but getView fills it fresh each
	 * time instead of reading it back.
	 */
	class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_company;
		TextView tv_salary;
		TextView tv_personnumber;
		TextView tv_status;
		TextView tv_money;
		TextView tv_faceaddress;
		TextView tv_facetime;
		RelativeLayout layout_apply;
		RelativeLayout layout_face;
		ImageView iv_star;
		LinearLayout layout_content;
		FrameLayout layout_all;
	}
}
