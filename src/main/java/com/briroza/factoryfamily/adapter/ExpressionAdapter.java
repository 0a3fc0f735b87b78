/*
 * Grid adapter whose items are drawable resource ids, each shown as the image of an inflated
 * ImageView.
 */
package com.briroza.factoryfamily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briroza.factoryfamily.R;

import java.util.List;

/**
 * 表情、心情图标的网格适配器，数据为图片资源id
 */
public class ExpressionAdapter extends EnhancedAdapter<Object> {

	public ExpressionAdapter(Context context) {
		super(context);
	}

	public void setFdata(List<Object> fdata) {
		// Replaces the list reference without notifying, so the caller must refresh the grid.
		dataList = fdata;
	}

	@Override
	protected View newView(Context context, int viewType, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.expression_item, parent, false);
	}

	/**
	 * Each item is turned into text and parsed, so items must be Integer ids or digit strings; the
	 * layout's root view must be an ImageView.
	 */
	@Override
	protected void bindView(View convertView, Context context, int position) {
		((ImageView) convertView).setImageResource(Integer.parseInt(dataList.get(position).toString()));
	}
}
