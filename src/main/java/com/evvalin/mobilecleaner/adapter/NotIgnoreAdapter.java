/*
 * Lists apps that are not yet on the ignore list, one row each with name, icon and an add button.
 * Rows are recycled through a Holder kept in the view tag. Missing icons are fetched from
 * PackageManager on an AsyncTask and cached back into the IgnoreInfo, so later binds skip the
 * lookup. Tapping add passes the item to IgnoreListUtils, removes it from the list this adapter
 * was given, redraws, and broadcasts com.refresh.ignorelist so other screens can reload.
 */
package com.evvalin.mobilecleaner.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import java.util.ArrayList;

public class NotIgnoreAdapter extends BaseAdapter {

	Context context;
	ArrayList<IgnoreInfo> notIgnoreInfos;
	private PackageManager pm;

	/**
	 * Caches one row's views plus the icon task currently bound to it, so a recycled row can
	 * cancel a task that was started for a different app.
	 */
	private class Holder {
		private ImageView app_delete;
		private ImageView app_icon;
		private TextView app_name;
		AsyncTask<Holder, Void, Drawable> imageLoader;
	}

	public NotIgnoreAdapter(Context context, ArrayList<IgnoreInfo> notIgnoreInfos) {
		this.context = context;
		this.notIgnoreInfos = notIgnoreInfos;
		// Resolved once and shown while an icon loads; it is also the result when the package is
		// no longer found.
		defaultIcon = context.getResources().getDrawable(R.drawable.icon_app);
		pm = context.getPackageManager();
	}

	@Override
	public int getCount() {
		return notIgnoreInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return notIgnoreInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ignore_app_item, null);
			holder = new Holder();
			holder.app_delete = (ImageView) convertView.findViewById(R.id.app_delete);
			holder.app_icon = (ImageView) convertView.findViewById(R.id.appicon);
			holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.app_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_gray));
		// A row's earlier icon task is cancelled, so it cannot set its app's icon on this row.
		if (holder.imageLoader != null) {
			holder.imageLoader.cancel(false);
		}
		final IgnoreInfo ignoreInfo = notIgnoreInfos.get(position);
		holder.app_name.setText(ignoreInfo.appName);

		if (ignoreInfo.icon != null) {
			holder.app_icon.setImageDrawable(ignoreInfo.icon);
		} else {
			holder.app_icon.setImageDrawable(defaultIcon);
			// The default icon shows first. The task's result is stored in ignoreInfo.icon, so the
			// next bind of this item takes the branch above and starts no new task.
			holder.imageLoader = new AsyncTask<Holder, Void, Drawable>() {
				private Holder viewHolder;

				@Override
				protected Drawable doInBackground(Holder... params) {
					viewHolder = params[0];
					try {
						return pm.getApplicationIcon(ignoreInfo.packageName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return defaultIcon;
					}
				}

				@Override
				protected void onPostExecute(Drawable result) {
					ignoreInfo.icon = result;
					viewHolder.app_icon.setImageDrawable(result);
				}
			}.execute(holder);
		}
		// position is the one bound when the row was drawn. notifyDataSetChanged rebinds every
		// visible row, so after a removal each listener is replaced with current positions.
		holder.app_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read by index, so it is handed to IgnoreListUtils before it is
				// removed from the list.
				IgnoreListUtils.getInstance().addIgnore(context, notIgnoreInfos.get(position));
				notIgnoreInfos.remove(position);
				notifyDataSetChanged();
				Intent intent = new Intent("com.refresh.ignorelist");
				context.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	private Drawable defaultIcon;
}
