/*
 * Binds a list of NotificationChild entries to rows showing title, content, date and icon, reusing
 * inflated rows through a HolderView stored in the view tag. The list is held by reference, so a
 * caller that changes it must call notifyDataSetChanged to redraw.
 */
package com.evvalin.mobilecleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.model.NotificationChild;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter{
	Context context;
	ArrayList<NotificationChild> notificationInfos;

	public NotificationsAdapter(Context context,ArrayList<NotificationChild> notificationInfos) {
		this.context = context;
		this.notificationInfos = notificationInfos;
	}

	@Override
	public int getCount() {
		return notificationInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationInfos.get(position);
	}

	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder =null;
		if(convertView == null){
			holder= new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.notification_item,null );
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.rl_notifications = (RelativeLayout) convertView.findViewById(R.id.rl_notifications);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		holder.title.setText(notificationInfos.get(position).title);
		holder.content.setText(notificationInfos.get(position).content);
		holder.date.setText(notificationInfos.get(position).date);
		// The icon is set as the view's background rather than its image. Every bind sets it, so a
		// recycled row never keeps the previous entry's icon.
		holder.icon.setBackground(notificationInfos.get(position).icon);
		return convertView;
		
	}

	/**
	 * Holds the child views found once per inflated row, so recycled rows skip findViewById.
	 */
	class HolderView {
		ImageView icon;
		TextView title, content, date;
		RelativeLayout rl_notifications;
	}

}
