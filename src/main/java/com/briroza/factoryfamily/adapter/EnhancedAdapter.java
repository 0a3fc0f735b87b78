/*
 * Base list adapter that keeps its rows in dataList and splits row handling between subclasses.
 * getView asks newView for a row only when there is none to recycle, then always calls bindView to
 * fill it.
 */
package com.briroza.factoryfamily.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器：子类用 newView 创建行、用 bindView 填充行
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> dataList = new ArrayList<T>();

	public EnhancedAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type comes from getItemViewType, which is 0 unless a subclass overrides it.
		if (convertView == null) {
			convertView = newView(mContext, getItemViewType(position), parent);
		}
		// Runs for recycled rows too, so bindView must set every part of the row.
		bindView(convertView, mContext, position);
		return convertView;
	}

	protected abstract View newView(Context context, int viewType, ViewGroup parent);

	protected abstract void bindView(View convertView, Context context, int position);
}
