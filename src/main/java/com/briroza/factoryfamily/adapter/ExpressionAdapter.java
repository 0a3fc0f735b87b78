package com.briroza.factoryfamily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briroza.factoryfamily.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情、心情图标的网格适配器，数据为图片资源id
 */
public class ExpressionAdapter extends BaseAdapter {

	private Context context;
	private List<Object> fdata = new ArrayList<Object>();

	public ExpressionAdapter(Context context) {
		this.context = context;
	}

	public void setFdata(List<Object> fdata) {
		this.fdata = fdata;
	}

	@Override
	public int getCount() {
		return fdata == null ? 0 : fdata.size();
	}

	@Override
	public Object getItem(int position) {
		return fdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expression_item, parent, false);
		}
		((ImageView) convertView).setImageResource(Integer.parseInt(fdata.get(position).toString()));
		return convertView;
	}
}
