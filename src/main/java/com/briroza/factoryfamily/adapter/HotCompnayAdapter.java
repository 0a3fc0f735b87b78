/*
 * Shows hot-company entries as list rows, each built from one HotCompanyinfoObj. The first three
 * positions show one large logo for the entry's first company. Every later position shows a
 * two-slot layout instead, with one or two logos. The logo URL is Constant.FILE_URL plus the
 * company's hotlogo, and the drawable guanggao is the fallback when hotlogo is null or empty. A
 * click opens RecruitResultActitity, passing the company id and name as extras with an empty
 * keyword and position id.
 */
package com.briroza.factoryfamily.adapter;

import com.briroza.factoryfamily.comm.Constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.HotCompanyinfoObj;
import com.briroza.factoryfamily.recruit.RecruitResultActitity;

import java.util.List;

/**
 * 热门公司公告
 *
 */
public class HotCompnayAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and to start RecruitResultActitity from click listeners.
	 */
	private Context context;
	private List<HotCompanyinfoObj> hotComList;
	
	public HotCompnayAdapter(Context context,List<HotCompanyinfoObj> hotComList) {
		super();
		this.context = context;
		this.hotComList = hotComList;
	}
	
	@Override
	public int getCount() {
		return hotComList == null ? 0 : hotComList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotComList==null ? null : hotComList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every branch below reads getHotCompanies().get(0), so each entry needs at least one
		// company.
		final HotCompanyinfoObj companyobj = hotComList.get(position);
		// A new row is inflated on each call and convertView is not read. The tagged holder only
		// groups this row's own views.
		View view = LayoutInflater.from(context).inflate(R.layout.item_hotcompanygg, null);
		ViewHolder holder = new ViewHolder();
		holder.iv_company=(ImageView)view.findViewById(R.id.iv_ggcompany);
		holder.iv_companyone=(ImageView)view.findViewById(R.id.iv_companyone);
		holder.iv_companytwo=(ImageView)view.findViewById(R.id.iv_companytwo);
		holder.layout_company=(LinearLayout)view.findViewById(R.id.layout_company);
		holder.view=view.findViewById(R.id.view);
		view.setTag(holder);
		
		// Positions 0, 1 and 2 use the single-banner form. For example, position 2 shows one wide
		// logo and position 3 shows the paired layout.
		if(position ==0 ||position ==1 ||position ==2){
			holder.iv_company.setVisibility(View.VISIBLE);
			holder.layout_company.setVisibility(View.GONE);
			// The raw hotlogo is kept apart from the joined URL because the URL is never empty,
			// even when hotlogo is.
			final String hotlogo0=companyobj.getHotCompanies().get(0).getHotlogo();
			final String iv_companyurl =Constant.FILE_URL+companyobj.getHotCompanies().get(0).getHotlogo();
			if(hotlogo0!=null &&!"".equals(hotlogo0)){
				FactoryApplication.aquery.id(holder.iv_company).image(iv_companyurl, true, true);
			}else{
				holder.iv_company.setBackgroundResource(R.drawable.guanggao);
			}
				// The whole row is the click target here, because there is only one company to
				// open.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String companyid = String.valueOf(companyobj.getHotCompanies().get(0).getId());
						// String.valueOf turns an id of 0 into "0", so a company with id 0 makes
						// the click do nothing. Any other id opens the results screen.
						if(!"0".equals(companyid)&&companyid!=null&&!companyid.isEmpty()){
							Intent intent = new Intent(context, RecruitResultActitity.class);
							intent.putExtra(ExtraNames.POSITION_FROM, "POSITION_COMPANY");
							intent.putExtra(ExtraNames.POSITION_KEYWORD,"");
							intent.putExtra(ExtraNames.POSITION_COMPANYID, companyid);
							intent.putExtra(ExtraNames.POSITION_COMPANYNAME,companyobj.getHotCompanies().get(0).getName());
							intent.putExtra(ExtraNames.POSITION_ID, "");
							context.startActivity(intent);
						}
					}
				});
		}else{
			holder.iv_company.setVisibility(View.GONE);
			holder.layout_company.setVisibility(View.VISIBLE);
			// An entry with exactly two companies fills both slots, and each slot gets its own
			// listener. Any other size goes to the else branch.
			if(companyobj.getHotCompanies().size()==2){
				final String hotlogo0=companyobj.getHotCompanies().get(0).getHotlogo();
				final String iv_companyoneurl =Constant.FILE_URL+companyobj.getHotCompanies().get(0).getHotlogo();
				final String hotlogo1=companyobj.getHotCompanies().get(1).getHotlogo();
				final String iv_companytwourl =Constant.FILE_URL+companyobj.getHotCompanies().get(1).getHotlogo();
				if(hotlogo0!=null &&!"".equals(hotlogo0)){
					FactoryApplication.aquery.id(holder.iv_companyone).image(iv_companyoneurl, true, true);
				}else{
					holder.iv_companyone.setBackgroundResource(R.drawable.guanggao);
				}
				if(hotlogo1!=null &&!"".equals(hotlogo1)){
					FactoryApplication.aquery.id(holder.iv_companytwo).image(iv_companytwourl, true, true);
				}else{
					holder.iv_companytwo.setBackgroundResource(R.drawable.guanggao);
				}
				// Each slot's listener opens the company shown in that slot: index 0 here and
				// index 1 below.
				holder.iv_companyone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String companyid = String.valueOf(companyobj.getHotCompanies().get(0).getId());
						Intent intent = new Intent(context, RecruitResultActitity.class);
						intent.putExtra(ExtraNames.POSITION_FROM, "POSITION_COMPANY");
						intent.putExtra(ExtraNames.POSITION_KEYWORD,"");
						intent.putExtra(ExtraNames.POSITION_COMPANYID, companyid);
						intent.putExtra(ExtraNames.POSITION_COMPANYNAME,companyobj.getHotCompanies().get(0).getName());
						intent.putExtra(ExtraNames.POSITION_ID, "");
						context.startActivity(intent);
					}
				});
				// This listener reads index 1, which exists because the size was checked to be 2
				// above.
				holder.iv_companytwo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String companyid = String.valueOf(companyobj.getHotCompanies().get(1).getId());
						Intent intent = new Intent(context, RecruitResultActitity.class);
						intent.putExtra(ExtraNames.POSITION_FROM, "POSITION_COMPANY");
						intent.putExtra(ExtraNames.POSITION_KEYWORD,"");
						intent.putExtra(ExtraNames.POSITION_COMPANYID, companyid);
						intent.putExtra(ExtraNames.POSITION_COMPANYNAME,companyobj.getHotCompanies().get(1).getName());
						intent.putExtra(ExtraNames.POSITION_ID, "");
						context.startActivity(intent);
					}
				});
			}else{
				// For an entry with one company, or with three or more, only the first logo is
				// shown. For example, with three companies the second and third are never
				// displayed.
				final String hotlogo0=companyobj.getHotCompanies().get(0).getHotlogo();
				final String iv_companyoneurl =Constant.FILE_URL+companyobj.getHotCompanies().get(0).getHotlogo();
				if(hotlogo0!=null &&!"".equals(hotlogo0)){
					FactoryApplication.aquery.id(holder.iv_companyone).image(iv_companyoneurl, true, true);
				}else{
					holder.iv_companyone.setBackgroundResource(R.drawable.guanggao);
				}
				// Unlike the banner branch, this listener does not check for an id of "0" before
				// starting the activity.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String companyid = String.valueOf(companyobj.getHotCompanies().get(0).getId());
						Intent intent = new Intent(context, RecruitResultActitity.class);
						intent.putExtra(ExtraNames.POSITION_FROM, "POSITION_COMPANY");
						intent.putExtra(ExtraNames.POSITION_KEYWORD,"");
						intent.putExtra(ExtraNames.POSITION_COMPANYID, companyid);
						intent.putExtra(ExtraNames.POSITION_COMPANYNAME,companyobj.getHotCompanies().get(0).getName());
						intent.putExtra(ExtraNames.POSITION_ID, "");
						context.startActivity(intent);
					}
				});
				
			}
		}
		return view;
	}
	
	
	/**
	 * Holds the row's child views. Only the views found in getView are stored in it.
	 */
	class ViewHolder {
		ImageView iv_company;
		ImageView iv_companyone;
		ImageView iv_companytwo;
		LinearLayout layout_company;
		View view;
	}
}
