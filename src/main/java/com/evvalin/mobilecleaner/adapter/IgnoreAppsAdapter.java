/*
 * Lists ignored apps by name and icon, with a delete button on each row. An icon missing from an
 * IgnoreInfo is fetched from the PackageManager on a background AsyncTask while the default icon
 * is shown, and the result is cached back into the IgnoreInfo so later binds skip the fetch.
 * Deleting removes the package through IgnoreListUtils and from the in-memory list, then refreshes
 * the view.
 */
package com.evvalin.mobilecleaner.adapter;

import android.content.Context;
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

public class IgnoreAppsAdapter extends BaseAdapter {
	Context context;
	ArrayList<IgnoreInfo> ignoreInfos;
	private Drawable defaultIcon;

	private PackageManager pm;

	public IgnoreAppsAdapter(Context context,
			ArrayList<IgnoreInfo> ignoreInfos) {
		super();
		this.context = context;
		this.ignoreInfos = ignoreInfos;
		// Shown while an icon loads, and also used and cached when the package cannot be found.
		defaultIcon = context.getResources().getDrawable(R.drawable.icon_app);
		pm = context.getPackageManager();
	}

	@Override
	public int getCount() {
		return ignoreInfos.size();
	}

	@Override
	public Object getItem(int location) {
		return ignoreInfos.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class Holder {
		private TextView app_name;
		private ImageView app_icon;
		private ImageView app_delete;
		/**
		 * The last icon task started for this row, kept so that a rebind can cancel it.
		 */
		AsyncTask<Holder, Void, Drawable> imageLoader;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if (convertView == null) {
			convertView =LayoutInflater.from(context).inflate(R.layout.ignore_app_item, null);
			holder = new Holder();
			holder.app_delete = (ImageView) convertView
					.findViewById(R.id.app_delete);
			holder.app_icon = (ImageView) convertView.findViewById(R.id.appicon);
			holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// A row's earlier icon task is cancelled, so it cannot set its app's icon on this row.
		if (holder.imageLoader != null) {
			// With cancel(false) a running doInBackground still finishes, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so the result is neither shown nor cached.
			holder.imageLoader.cancel(false);
		}
		final IgnoreInfo ignoreInfo = ignoreInfos.get(position);
		holder.app_name.setText(ignoreInfo.appName);
		if (ignoreInfo.icon != null) {
			holder.app_icon.setImageDrawable(ignoreInfo.icon);
		}
		else {
			holder.app_icon.setImageDrawable(defaultIcon);
			holder.imageLoader = new AsyncTask<Holder, Void, Drawable>() {
				private Holder viewHolder;

				@Override
				protected Drawable doInBackground(Holder... params) {
					// The holder arrives as the execute argument and is kept for onPostExecute,
					// which runs on the main thread.
					viewHolder = params[0];
					try {
						return pm.getApplicationIcon(
								ignoreInfo.packageName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// Reached only when getApplicationIcon throws NameNotFoundException for the
					// package.
					return defaultIcon;
				}

				@Override
				protected void onPostExecute(Drawable result) {
					// Caching even the default icon means each IgnoreInfo triggers at most one
					// lookup once a task completes.
					ignoreInfo.icon = result;
					viewHolder.app_icon.setImageDrawable(result);
				}
			}.execute(holder);

		}
		holder.app_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time; notifyDataSetChanged rebinds the
				// visible rows, so their listeners get fresh positions after the removal shifts
				// later items up.
				IgnoreListUtils.getInstance().deleteIgnoreInfo(context,
						ignoreInfos.get(position).packageName);
				ignoreInfos.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Replaces the list reference and redraws; icons already cached in the new list's IgnoreInfo
	 * objects are shown at once.
	 */
	public void setIgnoreInfos(ArrayList<IgnoreInfo> ignoreInfos) {
		this.ignoreInfos = ignoreInfos;
		notifyDataSetChanged();
	}

}
