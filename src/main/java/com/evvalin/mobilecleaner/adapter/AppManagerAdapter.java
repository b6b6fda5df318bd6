/*
 * Binds a list of AppInfo entries to rows showing the app icon, name, size and version, each with
 * a check image that can be tapped to toggle it. The adapter holds the list by reference, so the
 * flag it flips on each AppInfo is visible through getList to whoever reads the selection. Every
 * toggle broadcasts "com.appmanager.select" so that listeners can recount. setAppInfos swaps in a
 * new list and redraws.
 */
package com.evvalin.mobilecleaner.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.model.AppInfo;
import com.evvalin.mobilecleaner.utils.DLog;

import java.util.ArrayList;

public class AppManagerAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<AppInfo> appInfos;
	private LayoutInflater inflater;
	private int flag;
	private int count;
	/**
	 * Sum of totalSize over the list, which setAllsize adds onto its current value.
	 */
	private float allsize;

	public AppManagerAdapter(Context context,ArrayList<AppInfo> appInfos) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.appInfos = appInfos;
		new StringBuilder().append("--->").append(appInfos.size());
		DLog.i("size", context.toString());
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	/**
	 * Returns the backing list itself, so callers see and can change the same AppInfo objects
	 * whose flag the rows toggle.
	 */
	public ArrayList<AppInfo> getList(){
		return appInfos;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private void setAllsize()
	{
		// Adds each item's totalSize into allsize without resetting it to zero first.
		for(int i=0;i<appInfos.size();i++)
		{
			allsize+=appInfos.get(i).totalSize;
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Drawable icon=appInfos.get(position).icon;
		String appName=appInfos.get(position).appName;
		String size=appInfos.get(position).size;
		String versions=appInfos.get(position).versionName;

		// The holder keeps the row's child views in the view's tag, so a recycled row skips the
		// findViewById lookups.
		AMHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_apps_manager, null);
			holder = new AMHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.appName);
			holder.content = (TextView) convertView.findViewById(R.id.versions);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.more);
			holder.ll_am=(LinearLayout)convertView.findViewById(R.id.ll_am);
			convertView.setTag(holder);
		}else{
			holder = (AMHolder) convertView.getTag();
		}
		
		holder.icon.setImageDrawable(icon);
		holder.title.setText(appName);
		// The text is the size, two spaces, a V and the version, for example "12 MB  V1.0.3".
		holder.content.setText(size+"  V"+versions);
	
		// Set on every bind, because a recycled row still shows the previous item's check state.
		if(appInfos.get(position).flag == false)
		   holder.checkImage.setImageResource(R.drawable.check_default);
		else
			holder.checkImage.setImageResource(R.drawable.check_pressed);
		// Captured for the click listener below; the listener is replaced on each bind, so it
		// refers to the holder of the row now showing this position.
		final AMHolder finalHolder = holder;
		holder.checkImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the item's flag and its image together, then broadcasts with no extras on
				// both paths, so receivers have to read the flags from the list to learn the new
				// selection.
				if(appInfos.get(position).flag == false)
				{
					appInfos.get(position).flag=true;
					finalHolder.checkImage.setImageResource(R.drawable.check_pressed);
					Intent it=new Intent("com.appmanager.select");
					context.sendBroadcast(it);
					DLog.i("position", "--->"+position);
				}
			else
			{
				appInfos.get(position).flag=false;
				finalHolder.checkImage.setImageResource(R.drawable.check_default);
				Intent it=new Intent("com.appmanager.select");
				context.sendBroadcast(it);
			}
			}

			
		});

		
		return convertView;
	}

	/**
	 * Replaces the list reference, not its contents, and redraws; getList then returns the new
	 * list.
	 */
	public void setAppInfos(ArrayList<AppInfo> appInfos) {
		this.appInfos = appInfos;
		notifyDataSetChanged();
	}
	
	private static class AMHolder{
		ImageView icon;
		TextView title;
		TextView content;
		ImageView checkImage;	
		LinearLayout ll_am;
	}
}
