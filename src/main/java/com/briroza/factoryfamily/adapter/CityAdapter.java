/*
 * Lists cities that must already be grouped by sort letter, showing the letter as a header above
 * the first city of each group. Tapping a city forwards it to the handler given at construction.
 * getView calls getPositionForSection to decide whether a row starts a group, and a null list
 * shows as empty.
 */
package com.briroza.factoryfamily.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.CityInfoObj;

import java.util.List;

/**
 * 城市列表，按首字母分组，点击城市通知 handler（what=0，obj=城市）
 */
public class CityAdapter extends BaseAdapter {
	private Context context;
	private List<CityInfoObj> listcity;
	private Handler handler;

	public CityAdapter(Context context, List<CityInfoObj> listcity, Handler handler) {
		this.context = context;
		this.listcity = listcity;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return listcity == null ? 0 : listcity.size();
	}

	@Override
	public Object getItem(int position) {
		return listcity == null ? null : listcity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
			holder = new ViewHolder();
			holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CityInfoObj cityObj = listcity.get(position);
		// Example: with letters A, A, B at positions 0 to 2, row 2 finds B first at 2 and shows
		// the header, while row 1 finds A at 0 and hides it; if a letter's cities are not
		// contiguous, only its first occurrence gets a header.
		String letter = cityObj.getSortLetters();
		// 该组的第一个城市显示字母
		if (position == getPositionForSection(letter.charAt(0))) {
			holder.tv_letter.setVisibility(View.VISIBLE);
			holder.tv_letter.setText(letter);
		} else {
			// Hidden explicitly because a recycled row may still show a header from its previous
			// city.
			holder.tv_letter.setVisibility(View.GONE);
		}
		holder.tv_city.setText(cityObj.getCity());
		// A new listener is set on every bind, so a recycled row reports its current city and not
		// the one it was created for.
		holder.tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = cityObj;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/** 首字母为 ch 的第一个城市的位置，没有则返回-1 **/
	public int getPositionForSection(int ch) {
		// Scans from the start on each call, so every bind costs time linear in the list size; the
		// char is compared with the int argument by character code.
		for (int i = 0; i < getCount(); i++) {
			if (listcity.get(i).getSortLetters().charAt(0) == ch) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView tv_letter;
		TextView tv_city;
	}
}
