/*
 * Shows notifications as expandable rows in which tapping a title toggles the body and its arrow
 * icon. Collapsing a row sends message 1 to the owner's handler. Expanding an unread row posts a
 * read-mark request to the server, and when the server answers ok, MainActivity reloads the
 * notifications. Rows are recycled through a ViewHolder tag, and the body view also carries the id
 * of the notification it last showed.
 */
package com.briroza.factoryfamily.adapter;

import com.briroza.factoryfamily.comm.Constant;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.MainActivity;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.NotificationObj;
import com.briroza.factoryfamily.utils.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {
	private List<NotificationObj> notificationObjs;
	private Context context;
	/**
	 * Receives message code 1 each time a row is collapsed, so it must be non-null before any
	 * title is tapped.
	 */
	private Handler handler;

	public NotificationAdapter(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public List<NotificationObj> getNotificationObjs() {
		return notificationObjs;
	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged to redraw the list.
	 */
	public void setNotificationObjs(List<NotificationObj> notificationObjs) {
		this.notificationObjs = notificationObjs;
	}

	@Override
	public int getCount() {
		return notificationObjs == null ? 0 : notificationObjs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated.
		if (convertView != null && convertView.getTag()!=null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			// Inflating against the parent without attaching applies the ListView's layout params
			// to the row root.
			convertView = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.notification_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.notification_content);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.notification_img);
			
			convertView.setTag(viewHolder);
		}
		final NotificationObj notificationObj = notificationObjs.get(position);
		// A row reused for another notification starts collapsed; the same one (e.g. reloaded after
		// being read) keeps its body, and the arrow follows the body.
		if (!String.valueOf(notificationObj.getId()).equals(viewHolder.content.getTag())) {
			viewHolder.content.setVisibility(View.GONE);
			viewHolder.content.setTag(String.valueOf(notificationObj.getId()));
		}
		viewHolder.img.setImageResource(viewHolder.content.getVisibility() == View.VISIBLE ? R.drawable.tzshang : R.drawable.tzxia);
		// Final copies let the click listener below act on this row's views.
		final ImageView img = viewHolder.img;
		final View contentView = viewHolder.content;
		
		// A value of "0" marks the notification unread: its title and body are drawn in the darker
		// colour, and expanding it calls updateStatus.
		final String isRead = notificationObj.getIsread();
		if(isRead != null && !"".equals(isRead) && "0".equals(isRead)){
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.grey_black));
			viewHolder.content.setTextColor(context.getResources().getColor(R.color.grey_black));
		}else{
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.grey));
			viewHolder.content.setTextColor(context.getResources().getColor(R.color.grey));
		}
		
		viewHolder.title.setText(notificationObj.getTitle());
		viewHolder.content.setText(notificationObj.getBody());
		// A new listener is set on every bind, so a recycled row always acts for the notification
		// it currently shows. It uses the isRead value captured at bind time.
		viewHolder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contentView.getVisibility()==View.VISIBLE){
					contentView.setVisibility(View.GONE);
					img.setImageResource(R.drawable.tzxia);
					
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					
				}else{
					contentView.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.tzshang);
					
					// Notifications that are already read expand without contacting the server.
					if(isRead != null && !"".equals(isRead) && "0".equals(isRead)){
						updateStatus(notificationObj.getId());
					}
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
	}
	
	/**
	 * Posts the notification id and the logged-in user's id, so FactoryApplication.USERINFO must
	 * be set. The JSON reply's boolean ok decides between reloading through
	 * MainActivity.getNotifications and showing the failure toast.
	 */
	private void updateStatus(String id){
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("uId", FactoryApplication.USERINFO.getId());
		
		FactoryApplication.client.post(Constant.REST_URL + "UnotificationController/readNotification", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					JSONObject json = new JSONObject(arg0);
					boolean isSuccess = json.getBoolean("ok");
					if (isSuccess) {//阅读成功后重新刷新通知列表
						MainActivity.getNotifications();
					} else {
						LogUtil.showFailureTost();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showFailureTost();
				}
			}
		});
	}
}
