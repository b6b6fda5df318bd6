/*
 * Shows backup entries, held as AppInfo objects, as rows of icon, file name and size, using the
 * same row layout as the app manager list, each with a check image. Tapping the check flips the
 * entry's flag in the shared list and broadcasts "com.backhistory.select". The selection therefore
 * lives in the AppInfo objects, not in the adapter, and whoever holds the list reads it from
 * there.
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

public class BackupHistoryAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<AppInfo> appInfos;
	private LayoutInflater inflater;

	public BackupHistoryAdapter(Context context,ArrayList<AppInfo> appInfos) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.appInfos = appInfos;
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the AppInfo, so callers read the entry from
		// their own reference to the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Drawable icon=appInfos.get(position).icon;
		String fileName=appInfos.get(position).fileName;
		String size=appInfos.get(position).size;
		String codePath=appInfos.get(position).codePath;
		// Child views are cached in the row's tag on first inflation and read back from the tag
		// when the row is recycled.
		BHHolder holder;
		if(convertView == null){
			 convertView = inflater.inflate(R.layout.item_apps_manager, null);
			 holder = new BHHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.appName);
			holder.content = (TextView) convertView.findViewById(R.id.versions);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.more);
			holder.ll_total=(LinearLayout)convertView.findViewById(R.id.ll_am);
			convertView.setTag(holder);
		}else{
			holder = (BHHolder) convertView.getTag();
		}
		
		holder.icon.setImageDrawable(icon);
		// The title is the backup's file name, and the second line holds only the size, with no
		// version suffix.
		holder.title.setText(fileName);
		holder.content.setText(size);
	
		
		// Set on every bind so that a recycled row drops the check state of the entry it showed
		// before.
		if(appInfos.get(position).flag == false)
		   holder.checkImage.setImageResource(R.drawable.check_default);
		else
			holder.checkImage.setImageResource(R.drawable.check_pressed);
		
		// Rebound on each getView so a recycled row acts on its current position. v is the clicked
		// checkImage itself, so it is updated directly. Every toggle broadcasts "com.backhistory.select"
		// with no extras, and receivers recount the selected flags.
		holder.checkImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read when the click happens, not when the row was bound, so the
				// toggle always inverts the list's current value for this position.
				if(appInfos.get(position).flag == false)
				{
					appInfos.get(position).flag=true;
					((ImageView) v).setImageResource(R.drawable.check_pressed);
					Intent it=new Intent("com.backhistory.select");
					context.sendBroadcast(it);
					DLog.i("position", "--->"+position);
				}
			else
			{
				appInfos.get(position).flag=false;
				((ImageView) v).setImageResource(R.drawable.check_default);
				Intent it=new Intent("com.backhistory.select");
				context.sendBroadcast(it);
			}
				
			}
		});

		return convertView;
	}
	
	private static class BHHolder{
		ImageView icon;
		TextView title;
		TextView content;
		ImageView checkImage;
		LinearLayout ll_total;
		
	}
}
