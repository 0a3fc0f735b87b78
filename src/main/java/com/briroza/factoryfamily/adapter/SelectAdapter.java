/*
 * Shows SelectInfoObj entries as item_select rows with each entry's name, highlighting rows whose
 * isCheck is true with color_transitbg. Work is split between newView, which inflates a row and
 * tags it with a ViewHolder, and bindView, which reads that tag back and fills it from dataList.
 */
package com.briroza.factoryfamily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.SelectInfoObj;

import java.util.List;

public class SelectAdapter extends EnhancedAdapter<SelectInfoObj> {
	
	public void initData(List<SelectInfoObj> postionList){
		// Replaces the list reference outright, unlike the constructor, which copies entries into
		// the base's existing dataList; later changes to the passed list then show through.
		dataList = postionList;
	}
	public SelectAdapter(Context mcontext, List<SelectInfoObj> postionList) {
		super(mcontext);
		dataList.addAll(postionList);
		
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		SelectInfoObj obj = dataList.get(position);
		holder.tv_name.setText(obj.getName());
		boolean isCheck = obj.isCheck();
		if(isCheck){
			holder.layout.setBackgroundResource(R.color.color_transitbg);
		}else{
			// Resource 0 removes the background, so a row bound earlier as checked loses its
			// highlight.
			holder.layout.setBackgroundResource(0);
		}

	}

	@Override
	protected View newView(Context context, int viewType, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_select, null);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
		convertView.setTag(holder);
		return convertView;
	}

	class ViewHolder {
	  TextView tv_name;
	  LinearLayout layout;

	}
}
