/*
 * Binds a list of PositionInfoObj records to item_position rows that show title, creation date,
 * company, salary, head count, a star image and a status panel. Rows are recycled through a
 * ViewHolder kept in each view's tag, so every bind writes over the previous row's values. The
 * status panel is chosen by state first and then by status. No click handlers are attached, so the
 * rows are display only.
 */
package com.briroza.factoryfamily.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.PositionInfoObj;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyPositionAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list show up after
	 * notifyDataSetChanged.
	 */
	private List<PositionInfoObj> listpostion;
	
	public MyPositionAdapter(Context context, List<PositionInfoObj> listposition) {
		this.context = context;
		this.listpostion = listposition;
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
		// Uses the row index as the id, so an id follows the slot in the list, not a particular
		// position record.
		return position;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Indexes the list directly; getCount reports 0 for a null list, so no row is requested in
		// that case.
		final PositionInfoObj positonInfo = listpostion.get(position);
		ViewHolder holder;
		// With no recycled row, the layout is inflated and its child views are looked up once and
		// cached in a ViewHolder tag. Otherwise the cached holder is reused, and any view this
		// bind leaves untouched keeps the earlier row's value.
		if(convertView == null){
			// A null parent inflates without the ListView's layout params, so the root's
			// layout_width and layout_height attributes are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_position, null);
			holder = new ViewHolder();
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
			holder.layout_all = (FrameLayout) convertView.findViewById(R.id.layout_all);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both formatters use the device's default locale and time zone, which is what the
		// SimpleDateFormat lint suppression on this method covers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final SimpleDateFormat sdfone = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		holder.tv_title.setText(positonInfo.getName());
		// The creation value becomes a Date and is shown as year-month-day only, with the time of
		// day dropped.
		Date creatdate = new Date(positonInfo.getcDate());
		holder.tv_time.setText(sdf.format(creatdate));
		holder.tv_company.setText(positonInfo.getCompanyName());
		holder.tv_salary.setText(positonInfo.getSalary());
		// The head count is appended to a fixed label prefix.
		holder.tv_personnumber.setText("招聘人数："+positonInfo.getNum());
		
		// Values 1 to 5 each select a star drawable and make the image visible, and 0 hides it.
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
		
		// Both fields are compared as text. For example, a status of 2 becomes "2" and selects the
		// hired branch below.
		String status = String.valueOf(positonInfo.getStatus());
		String state = String.valueOf(positonInfo.getState());//0,已撤销，1，正常
		
		// Only state "1" reaches the status checks. Every other state, 0 included, shows the
		// revoked panel in the else branch.
		if(state != null && !"".equals(state) && "1".equals(state)){
			if(status != null && !"".equals(status) && "1".equals(status)){//1,已申请
				holder.layout_apply.setBackgroundResource(R.drawable.yshenq);
				holder.layout_face.setVisibility(View.VISIBLE);
				holder.tv_status.setText("已申请");
				holder.tv_money.setVisibility(View.GONE);
				
				holder.tv_faceaddress.setText("面试地点："+positonInfo.getInterviewAddr());
				
				 // The interview window is printed as start~end, with each end formatted as
				 // yyyy-MM-dd HH:mm.
				 Date facedate = new Date(positonInfo.getInterviewDate());
				 Date expirdate = new Date(positonInfo.getExpirDate());
				holder.tv_facetime.setVisibility(View.VISIBLE);
				holder.tv_facetime.setText("面试时间："+ sdfone.format(facedate) + "~" + sdfone.format(expirdate));
			}else if(status != null && !"".equals(status) && "2".equals(status)){//2,已录用
				holder.layout_apply.setBackgroundResource(R.drawable.ylq);
				holder.layout_face.setVisibility(View.VISIBLE);
				holder.tv_status.setText("已录用");
				holder.tv_money.setVisibility(View.GONE);
				holder.tv_faceaddress.setText("报到地点："+positonInfo.getReportAddress());
				
				 // Hired rows show a single report time, not a range.
				 Date reportdate = new Date(positonInfo.getReportTime());
				 holder.tv_facetime.setVisibility(View.VISIBLE);
				 holder.tv_facetime.setText("报到时间："+ sdfone.format(reportdate));
			}else if(status != null && !"".equals(status) && "4".equals(status)){//4,已过期
				holder.layout_apply.setBackgroundResource(R.drawable.guoq);
				holder.layout_face.setVisibility(View.VISIBLE);
				holder.tv_status.setText("已过期");
				holder.tv_money.setVisibility(View.GONE);
				holder.tv_faceaddress.setText("非常抱歉，该职位已过期");
				// Expired rows hide the time line, so a recycled row that showed one does not keep
				// it.
				holder.tv_facetime.setVisibility(View.GONE);
			}
		}else{
			// Revoked rows reuse the same panel views, with the money and time lines hidden.
			holder.layout_apply.setBackgroundResource(R.drawable.chex);
			holder.layout_face.setVisibility(View.VISIBLE);
			holder.tv_status.setText("已撤销");
			holder.tv_money.setVisibility(View.GONE);
			holder.tv_faceaddress.setText("非常抱歉，该职位已被撤销");
			holder.tv_facetime.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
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
		FrameLayout layout_all;
	}

}
