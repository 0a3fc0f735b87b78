/*
 * List adapter for wallet exchange items, one row each with an amount and its credit cost. Type
 * "1" shows the amount with an "M" suffix and type "0" with a "￥" prefix. Rows in state 0 are
 * drawn active and, when tapped, send a Message with what = 1 to the owner's Handler. The message
 * obj is "money;credits;type". Other states are drawn greyed and ignore taps.
 */
package com.briroza.factoryfamily.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.UserwalletInfoObj;

import java.util.List;

/**
 * 金币的适配器
 */
public class BlankAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserwalletInfoObj> mListCredits;
	private Handler handler;
	
	public BlankAdapter(Context context, List<UserwalletInfoObj> listCredits, Handler handler) {
		mContext = context;
		mListCredits = listCredits;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for an index.
		return mListCredits == null ? 0 : mListCredits.size();
	}

	@Override
	public Object getItem(int position) {
		return mListCredits == null ? null : mListCredits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserwalletInfoObj creditObj = mListCredits.get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			// Inflated without a parent, so layout params from the row XML's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_blank, null);
			holder = new ViewHolder();
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_jf = (TextView) convertView.findViewById(R.id.tv_jf);
			holder.layout_jf = (LinearLayout) convertView.findViewById(R.id.layout_jf);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: money 10, credits 100, type "0" gives "￥10" and the cost line with 100. A tap
		// then sends "10;100;0".
		final String money = String.valueOf(creditObj.getMoney());
		final String jifen = String.valueOf(creditObj.getCredits());
		if ("1".equals(creditObj.getType())) {
			holder.tv_money.setText(money+"M");
		} else if ("0".equals(creditObj.getType())) {
			holder.tv_money.setText("￥" + money);
		}
		holder.tv_jf.setText("耗费："+jifen + "积分");
		int state = creditObj.getState();
		if(state == 0){
			holder.tv_money.setBackgroundResource(R.drawable.qianbi);
			holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.jf_money));
			holder.tv_jf.setTextColor(mContext.getResources().getColor(R.color.jf_money));
			// The listener captures the final money, jifen and creditObj of this position. The
			// Handler receives the message on its own looper thread.
			holder.layout_jf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = money + ";" + jifen + ";" + creditObj.getType();
					handler.sendMessage(msg);
				}
			});
		}else{
			// Clearing the listener matters because convertView may be recycled from a state-0 row
			// whose click listener would otherwise stay active.
			holder.layout_jf.setOnClickListener(null);
			holder.tv_money.setBackgroundResource(R.drawable.qianbih);
			holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.jf_money_no));
			holder.tv_jf.setTextColor(mContext.getResources().getColor(R.color.jf_money_no));
		}
		
		
		return convertView;
	}

	/**
	 * Cached child views stored in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		LinearLayout layout_jf;
		TextView tv_money;
		TextView tv_jf;
	}

}
