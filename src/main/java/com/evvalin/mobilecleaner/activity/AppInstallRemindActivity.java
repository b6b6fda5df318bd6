/*
 * Shows a dialog-style page after a package is installed and, if the user asks, scans that
 * package's declared services and dangerous requested permissions. The static start method limits
 * launches with a per-day counter kept through ConfigUtils, then passes the package and app names
 * as intent extras. initView reads those extras, loads the PackageInfo and prepares both the scan
 * and result views at once. When the dialog is dismissed with the scan button, showScanView starts
 * ScanPermissionThread. That thread fills the shared service list and permission map off the UI
 * thread and posts progress and results to its Handler, which copies them into the adapters. The
 * goHome and finishing flags, set along the dismiss path, decide what the back key and onDestroy
 * do.
 */
package com.evvalin.mobilecleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseFragmentActivity;
import com.evvalin.mobilecleaner.model.CircleAnimation;
import com.evvalin.mobilecleaner.model.PermissionGroup;
import com.evvalin.mobilecleaner.model.PermissionItem;
import com.evvalin.mobilecleaner.model.ServiceModel;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.CustomEventUtils;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.widget.NoScrollListView;
import com.evvalin.mobilecleaner.widget.PinnedHeaderExpandableListView;
import com.evvalin.mobilecleaner.widget.RotateLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInstallRemindActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Both come from the intent extras put by start; packageName is the key for every
	 * PackageManager lookup below.
	 */
	private String appName;
	private String packageName;
	
	/**
	 * Root layout; it fades in with the dialog and fades out when the dialog shrinks.
	 */
	private View bg;
	private View iv_close_dialog;
	private View ll_dialog;
	private Button btn_scan;
	
	private View ll_data_layout;
	
	private ImageView iv_app_icon;
	private TextView tv_app_name;
	private ImageView iv_app_image;
	private TextView tv_app_lable;
	private TextView tv_app_package;
	private TextView tv_app_version;
	private TextView tv_app_size;
	private PinnedHeaderExpandableListView lv_permission;
	private TextView tv_empty_pms;
	
	private NoScrollListView lv_service;
	
	private ScrollView scroll_view;
	
	private View rl_banner_permission;
	
	private View rl_banner_service;
	private ImageView iv_arrow_service;
	private ImageView iv_arrow_permission;
	private TextView tv_service_count;
	private TextView tv_permission_count;
	
	private View ll_scan_layout;
	private View ll_service_layout;
	private View ll_result_layout;
	
	/**
	 * Loaded once in initScanView and reused in the result header and as the fallback icon for
	 * services.
	 */
	private Drawable icon;
	
	private PackageManager pm;
	/**
	 * Fetched with GET_PERMISSIONS so requestedPermissions is filled for the scan thread; it stays
	 * null if the package is missing, and then the page finishes.
	 */
	private PackageInfo packageInfo;

	private RotateLoadingView view_loading;
	private ImageView iv_search;
	
	private ProgressBar pb_bottom_progressbar;
	
	/**
	 * Becomes true once the scan view is shown; onDestroy then opens HomeActivity.
	 */
	private boolean goHome;
	/**
	 * Set as soon as the dialog starts to dismiss; the back key can only finish the page while
	 * this is false.
	 */
	private boolean finishing;
	
	/**
	 * Two-level adapter over the permission groups. It keeps the list it is given by reference, so
	 * groups the Handler adds later appear after notifyDataSetChanged.
	 */
	private class PermissionAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter{

		private List<PermissionGroup> permissionGroups;
		private LayoutInflater inflater;
		/**
		 * Click status per group position, written by setGroupClickStatus when the groups are
		 * expanded.
		 */
		private SparseIntArray groupStatusMap = new SparseIntArray();

		public PermissionAdapter(List permissionGroups){
			this.permissionGroups = permissionGroups;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			PermissionGroup group = permissionGroups.get(groupPosition);
			return group.permissionItems.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, which is what hasStableIds reports as stable.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// View-holder reuse; the tag is keyed by the layout id so it does not clash with other
			// tags on the same view.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_permission_item, parent, false);
				holder = new ItemHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
				holder.tv_lable =(TextView) convertView.findViewById(R.id.tv_lable);
				convertView.setTag(R.layout.item_permission_item, holder);
			}else{
				holder =(ItemHolder) convertView.getTag(R.layout.item_permission_item);
			}

			PermissionItem item = (PermissionItem) getChild(groupPosition, childPosition);
			holder.tv_name.setText(item.name);
			holder.tv_lable.setText(item.lable);
			holder.tv_description.setText(item.description);
			// Dangerous items are drawn in red. The else branch resets the colors because a
			// recycled row may still be red from an earlier item.
			if(item.dangerous){
				holder.tv_lable.setTextColor(getResources().getColor(R.color.red));
				holder.tv_name.setTextColor(getResources().getColor(R.color.red));
				holder.tv_description.setTextColor(getResources().getColor(R.color.red));
			}else{
				holder.tv_lable.setTextColor(getResources().getColor(R.color.primary_textcolor));
				holder.tv_name.setTextColor(getResources().getColor(R.color.primary_textcolor));
				holder.tv_description.setTextColor(getResources().getColor(R.color.secondary_textcolor));
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
		    // Returns 0 for an empty list instead of indexing into it.
		    if(permissionGroups.size() == 0 )return 0;	
			PermissionGroup group = permissionGroups.get(groupPosition);
			return group.permissionItems.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return permissionGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return permissionGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_permission_group, parent, false);
				holder = new GroupHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				convertView.setTag(R.layout.item_permission_group, holder);
			}else{
				holder = (GroupHolder) convertView.getTag(R.layout.item_permission_group);
			}

			PermissionGroup group = permissionGroups.get(groupPosition);
			// The group object records the expanded state the list reports each time its header is
			// bound.
			group.isExpanded = isExpanded;
			if(isExpanded){
			    holder.iv_arrow.setImageResource(R.drawable.arrow_up);
			}else {
			    holder.iv_arrow.setImageResource(R.drawable.arrow_down);
			}
			holder.tv_name.setText(group.groupName);
			int childSize =  group.permissionItems.size();
			// The count badge is the number of child items in the group.
			holder.tv_count.setText(childSize + "");
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class GroupHolder{
			private TextView tv_name;
			private TextView tv_count;
			private ImageView iv_arrow;
		}

		class ItemHolder{
			private TextView tv_name;
			private TextView tv_description;
			private TextView tv_lable;
		}

		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			// Pinned header rule: on a group's last child the header is pushed up, at a collapsed
			// group's own row it is gone, and otherwise it is visible; e.g. with 3 children,
			// childPosition 2 gives PUSHED_UP.
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return PINNED_HEADER_PUSHED_UP;
			} else if (childPosition == -1
					&& !lv_permission.isGroupExpanded(groupPosition)) {
				return PINNED_HEADER_GONE;
			} else {
				return PINNED_HEADER_VISIBLE;
			}
		}

		@Override
		public void configureHeader(View header, int groupPosition,
				int childPosition, int alpha) {

		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			if (groupStatusMap.keyAt(groupPosition) >= 0) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}

	}

	/**
	 * Reads the extras and wires the clicks. The dialog's entrance animation waits for the first
	 * global layout so it runs on a laid-out view.
	 */
	@Override
	public void initView() {

		appName = getIntent().getStringExtra("appName");
		packageName = getIntent().getStringExtra("packageName");
		
		bg = findViewById(R.id.root_layout);
		iv_close_dialog = findViewById(R.id.iv_close_dialog);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		
		iv_close_dialog.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		
		ll_dialog = findViewById(R.id.ll_dialog);
		// The listener removes itself on its first call so the entrance runs only once.
		// removeOnGlobalLayoutListener exists from API 16; older devices need the deprecated name.
		ll_dialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			           ll_dialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			       } else {
			           ll_dialog.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			       }
				// Background fades in while the dialog becomes visible and grows from its middle.
				bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_in));
				ll_dialog.setVisibility(View.VISIBLE);
				ll_dialog.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow_from_middle));  
			}
		});
		
		initScanView();
		// initScanView has already finished the page when the package is gone.
		if (packageInfo != null) {
			initResultView();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Close ends the page after the shrink animation; scan shrinks the dialog and then shows
		// the scan view, and disabling the button stops a second tap from starting that again.
		switch (v.getId()) {
		case R.id.iv_close_dialog:
			finishPage(true);
			break;
		case R.id.btn_scan:
			finishPage(false);
			btn_scan.setEnabled(false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Binds the scan views and loads the package. On NameNotFoundException packageInfo stays null
	 * and finish() is called, but initView still returns normally, which is why it checks
	 * packageInfo before building the result view.
	 */
	private void initScanView(){
		ll_data_layout = findViewById(R.id.ll_data_layout);
		ll_scan_layout = findViewById(R.id.ll_scan_layout);
		view_loading = (RotateLoadingView) findViewById(R.id.view_loading);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		
		pb_bottom_progressbar = (ProgressBar) findViewById(R.id.pb_bottom_progressbar);
		
		iv_app_icon = (ImageView) findViewById(R.id.iv_app_icon);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_app_name.setText(appName);
		try {
			pm = getPackageManager();
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			icon = packageInfo.applicationInfo.loadIcon(pm);
			iv_app_icon.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageInfo == null){
			finish();
		}
	}
	
	/**
	 * Binds the result views, wires the collapse banners and fills the app header; it reads
	 * packageInfo, so it must run only after a successful initScanView.
	 */
	private void initResultView(){
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		ll_result_layout = findViewById(R.id.ll_result_layout);
		tv_empty_pms = (TextView) findViewById(R.id.tv_empty_pms);
		iv_app_image = (ImageView) findViewById(R.id.iv_app_image);
		tv_app_lable = (TextView) findViewById(R.id.tv_app_lable);
		tv_app_package = (TextView) findViewById(R.id.tv_app_package);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		tv_app_size = (TextView) findViewById(R.id.tv_app_size);
		tv_permission_count = (TextView) findViewById(R.id.tv_permission_count);
		
		ll_service_layout = findViewById(R.id.ll_service_layout);
		lv_service = (NoScrollListView) findViewById(R.id.lv_service);
		tv_service_count = (TextView) findViewById(R.id.tv_service_count);
		
		iv_arrow_service = (ImageView) findViewById(R.id.iv_arrow_service);
		iv_arrow_permission = (ImageView) findViewById(R.id.iv_arrow_permission);
		
		rl_banner_permission = findViewById(R.id.rl_banner_permission);
		rl_banner_service = findViewById(R.id.rl_banner_service);
		
		// Each banner toggles its list between visible and gone and flips its arrow to match.
		rl_banner_permission.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lv_permission.getVisibility() == View.VISIBLE){
					lv_permission.setVisibility(View.GONE);
					iv_arrow_permission.setImageResource(R.drawable.arrow_down);
				}else {
					lv_permission.setVisibility(View.VISIBLE);
					iv_arrow_permission.setImageResource(R.drawable.arrow_up);
				}
			}
		});
		
		rl_banner_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lv_service.getVisibility() == View.VISIBLE){
					lv_service.setVisibility(View.GONE);
					iv_arrow_service.setImageResource(R.drawable.arrow_down);
				}else {
					lv_service.setVisibility(View.VISIBLE);
					iv_arrow_service.setImageResource(R.drawable.arrow_up);
				}
			}
		});
		
		iv_app_image.setImageDrawable(icon);
		tv_app_lable.setText(appName);
		tv_app_package.setText(packageName);
		tv_app_version.setText("Version: " + packageInfo.versionName);
		// Size is the byte length of the installed APK at sourceDir, passed to the formatter.
		tv_app_size.setText("Size: " + FormatUtils.formatBytesInByte((new File(packageInfo.applicationInfo.sourceDir)).length()));
		
		// The adapter gets the same permissionGroups instance that the Handler fills when the scan
		// ends.
		lv_permission = (PinnedHeaderExpandableListView) findViewById(R.id.lv_permission);
		permissionAdapter = new PermissionAdapter(permissionGroups);
		lv_permission.setAdapter(permissionAdapter);
	}
	
	/**
	 * Filled on the worker thread and keyed by group label, so permissions with the same label
	 * merge; the Handler reads it only after the final message.
	 */
	private Map<String , PermissionGroup> permissionGroupMap = new HashMap<String, PermissionGroup>();
	private List<PermissionGroup> permissionGroups = new ArrayList<PermissionGroup>();
	/**
	 * Filled on the worker thread before message 2 is sent; ServiceAdapter reads it on the UI
	 * thread.
	 */
	private List<ServiceModel> serviceModels = new ArrayList<ServiceModel>();
	private PermissionAdapter permissionAdapter;
	
	/**
	 * The constructor runs on the caller's thread, the UI thread in showScanView. It resets the
	 * progress bar to 0 of 3000 and starts the loading and search animations before run begins.
	 */
	private class ScanPermissionThread extends Thread{

		public ScanPermissionThread() {
			pb_bottom_progressbar.setMax(3000);
			pb_bottom_progressbar.setProgress(0);
			view_loading.start();
			iv_search.startAnimation(new CircleAnimation(mContext));
		}

		/**
		 * Created when the thread object is built, so it is bound to the constructing thread's
		 * Looper and run can post to it. what 0 is progress, 1 is the final result, and 2 means
		 * services are ready.
		 */
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Bundle resultData = msg.getData();
					pb_bottom_progressbar.setMax(resultData.getInt("max"));
					pb_bottom_progressbar.setProgress(resultData.getInt("progress"));
					view_loading.stop();
					iv_search.clearAnimation();
					
					// Orders the groups: dangerous groups go to the front and the others to the
					// end. The unknown-label group is left out of the list, but its items still
					// count; e.g. Phone with 2 items plus unknown with 1 shows count 3 and one
					// group.
					if(permissionGroupMap.size() > 0){
						tv_empty_pms.setVisibility(View.GONE);
						lv_permission.setVisibility(View.VISIBLE);
						int count = 0;
						for (String key : permissionGroupMap.keySet()) {
							PermissionGroup permissionGroup = permissionGroupMap.get(key);
							count += permissionGroup.permissionItems.size();
							if(permissionGroup.groupName.equals(getResources().getString(R.string.pms_grouping_unknown))){
								continue;
							}
							if(permissionGroup.dangerous){
								permissionGroups.add(0, permissionGroup);
							}else{
								permissionGroups.add(permissionGroup);
							}
						}
						tv_permission_count.setText(count + "");
						permissionAdapter.notifyDataSetChanged();
						// Every shown group is marked with status 1 and expanded, so all
						// permissions are visible at once.
						for (int i = 0; i < permissionAdapter.getGroupCount(); i++) {
							permissionAdapter.setGroupClickStatus(i, 1);
							lv_permission.expandGroup(i);
						}
					}else{
						tv_empty_pms.setVisibility(View.VISIBLE);
						lv_permission.setVisibility(View.GONE);
					}
					// Runs for both the real and the simulated scan, since each ends with message
					// 1.
					showResultView();
					break;
				case 2:
					// The service adapter is created only here, and message 2 is only sent when at
					// least one service was found.
					lv_service.setAdapter(new ServiceAdapter());
					tv_service_count.setText(serviceModels.size() + "");
					ll_service_layout.setVisibility(View.VISIBLE);
					break;
				case 0:
				default:
					Bundle bundle = msg.getData();
					pb_bottom_progressbar.setMax(bundle.getInt("max"));
					pb_bottom_progressbar.setProgress(bundle.getInt("progress"));
					break;
				}
			}
		};

		/**
		 * Searches all permission groups on the device for one whose name matches. It returns its
		 * label, or null when the group is null or not found, because equals(null) is false.
		 */
		private String getGroupName(Context context,String group) {
			PackageManager pm = context.getPackageManager();
			List<PermissionGroupInfo> permissionGroupInfoList = pm.getAllPermissionGroups(0);
			PermissionGroupInfo groupInfo = null;
			for(PermissionGroupInfo permissionGroupInfo : permissionGroupInfoList){
				if(permissionGroupInfo.name.equals(group)){
					groupInfo = permissionGroupInfo;
					break;
				}
			}
			CharSequence label = null;
			if(groupInfo != null){
				label = groupInfo.loadLabel(pm);
			}

			return label != null ? label.toString() : null;
		}

		/**
		 * Collects services first, then walks the requested permissions, pacing the progress bar
		 * over 3000 ms. With no permissions it shows a simulated 2000 ms scan instead.
		 */
		@Override
		public void run() {
			super.run();
			int len = 0;
			int timeCount = 0;
			try {
				PackageInfo servicePackageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
				ServiceInfo[] services = servicePackageInfo.services;
				len = 0;
				if( services != null){
					len = services.length;
					for (int i = 0; i < len; i++) {
						ServiceInfo serviceInfo = services[i];
						ServiceModel serviceModel = new ServiceModel();
						// Keeps the text after the last dot, e.g. "a.b.SyncService" becomes
						// "SyncService"; a name with no dot gives lastIndexOf -1 and stays whole.
						serviceModel.name = serviceInfo.name.substring(serviceInfo.name.lastIndexOf(".") + 1);
						serviceModel.service = serviceInfo.processName;
						// Falls back to the app icon when the service yields no icon.
						Drawable drawable = serviceInfo.loadIcon(pm);
						if(drawable != null){
							serviceModel.icon = drawable;
						}else{
							serviceModel.icon = icon;
						}
						serviceModels.add(serviceModel);
					}
				}
				if(serviceModels.size() > 0){
					mHandler.sendEmptyMessage(2);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final int totalTime = 3000;

			int sleepTimes = 0;

			String[] requestedPermissions = packageInfo.requestedPermissions;
			String permission = null;
			Bundle data;
			Message msg;


			if (requestedPermissions != null && requestedPermissions.length > 0) {
				// Integer division spreads 3000 ms across the permissions; e.g. 4 gives 750 ms
				// each, and more than 3000 gives 0, so there is no pause.
				sleepTimes = totalTime / requestedPermissions.length;
				for (int p = 0; p < requestedPermissions.length; p++) {
					permission = requestedPermissions[p];
					// The counter goes up for every permission, skipped ones included, so progress
					// can jump; e.g. with [normal, dangerous] and 1500 ms, the first reports
					// nothing and the second reports 3000.
					timeCount++;

			try {
				PermissionInfo pinfo = pm.getPermissionInfo(permission, 0);
				CharSequence label = pinfo.loadLabel(pm);
				CharSequence description = pinfo.loadDescription(pm);
				String permissionName = pinfo.name;
				String labelText = (TextUtils.isEmpty(label) ? getString(R.string.unknow_pms) : label.toString());
				String descriptionText = (TextUtils.isEmpty(description) ? getString(R.string.no_description) : description.toString());
				String groupName = getGroupName(mContext, pinfo.group);
				if(TextUtils.isEmpty(groupName)){
					groupName = getString(R.string.pms_grouping_unknown);
				}
				// PROTECTION_MASK_BASE strips the flag bits, so a dangerous permission with extra
				// flags still compares equal to PROTECTION_DANGEROUS.
				int permissionBasePermissionProtectionLvl = pinfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
				boolean isDangerous = permissionBasePermissionProtectionLvl == PermissionInfo.PROTECTION_DANGEROUS;
				// A non-dangerous permission is skipped without a progress message.
				if(!isDangerous){
					continue;
				}
				// Reuses the group already stored under this label so items collect under one
				// entry.
				PermissionGroup permissionGroup = permissionGroupMap.get(groupName);
				if(permissionGroup == null){
					permissionGroup = new PermissionGroup();
					permissionGroup.dangerous = true;
					permissionGroup.groupName = groupName;
				}
				PermissionItem item = new PermissionItem();
				item.lable = labelText;
				item.name = permissionName;
				item.description = descriptionText;
				item.dangerous = true;
				permissionGroup.permissionItems.add(item);
				permissionGroupMap.put(groupName, permissionGroup);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				final String labelText = getString(R.string.unknow_pms);
				final String description = getString(R.string.no_description);
				final String groupName = getString(R.string.pms_grouping_unknown);
				PermissionGroup permissionGroup = permissionGroupMap.get(groupName);
				if(permissionGroup == null){
					permissionGroup = new PermissionGroup();
					permissionGroup.groupName = groupName;
				}
				PermissionItem item = new PermissionItem();
				item.lable = labelText;
				item.name = permission;
				item.description = description;
				item.dangerous = false;
				permissionGroup.permissionItems.add(item);
				permissionGroupMap.put(groupName, permissionGroup);
			}

			
			try {
				Thread.sleep(sleepTimes);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			data = new Bundle();
			data.putInt("max", totalTime);
			// Progress is permissions seen times the per-step pause; e.g. the 3rd of 4 gives 3 ×
			// 750 = 2250 of 3000.
			data.putInt("progress", timeCount * sleepTimes);
			msg = new Message();
			msg.what = 0;
			msg.setData(data);
			mHandler.sendMessage(msg);
				}

			// After the loop a final message 1 reports full progress, which triggers the result
			// view.
			data = new Bundle();
			data.putInt("max", totalTime);
			data.putInt("progress", totalTime);
			

			msg = new Message();
			msg.what = 1;
			msg.setData(data);
			mHandler.sendMessage(msg);
			} else {

			DLog.d(TAG, "No permission");
			Message simulatedMsg;
			// simulated scan progress
			sleepTimes = 40;
			final int simulatedTotalTime = 2000;

			data = new Bundle();
			data.putInt("max", simulatedTotalTime);
			data.putInt("progress", 0);
			msg = new Message();
			msg.what = 0;
			msg.setData(data);
			mHandler.sendMessage(msg);
			timeCount = simulatedTotalTime / sleepTimes;
			for (int i = 0; i < timeCount; i++) {
				try {
					Thread.sleep(sleepTimes);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				data = new Bundle();
				data.putInt("max", simulatedTotalTime);
				data.putInt("progress", i * sleepTimes );
				simulatedMsg = new Message();
				simulatedMsg.what = 0;
				simulatedMsg.setData(data);
				mHandler.sendMessage(simulatedMsg);
			}
			data = new Bundle();
			data.putInt("max", simulatedTotalTime);
			data.putInt("progress", simulatedTotalTime);
			simulatedMsg = new Message();
			simulatedMsg.what = 1;
			simulatedMsg.setData(data);
			mHandler.sendMessage(simulatedMsg);
			}
		}
	}
	
	/**
	 * goHome is set here, so leaving after a scan opens home. The root background changes only
	 * after the slide-in ends. The thread is built here on the UI thread because its constructor
	 * touches views.
	 */
	private void showScanView(){
		goHome = true;
		ll_data_layout.setVisibility(View.VISIBLE);
		ll_scan_layout.setVisibility(View.VISIBLE);
		Animation animation =  AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.root_layout).setBackgroundResource(R.color.activity_bg);
			}
		});
		ll_scan_layout.startAnimation(animation);
		new ScanPermissionThread().start();
	}
	
	/**
	 * Slides the result in. After it ends, it scrolls to the top, hides the scan layout and
	 * switches the backgrounds and banner.
	 */
	private void showResultView(){
		ll_result_layout.setVisibility(View.VISIBLE);
		Animation animation =  AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				scroll_view.scrollTo(0, 0);
				ll_scan_layout.setVisibility(View.GONE);
				findViewById(R.id.root_layout).setBackgroundResource(R.color.activity_white_bg);
				ll_data_layout.setBackgroundResource(R.color.white);
				BannerUtils.setBlackBanner(mActivity);
			}
		});
		ll_result_layout.startAnimation(animation);
	}
	
	/**
	 * Adapter for service list
	 */
	private class ServiceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return serviceModels.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service, null);
				holder = new Holder();
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_service = (TextView) convertView.findViewById(R.id.tv_service);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			ServiceModel serviceModel = (ServiceModel) getItem(position);
			holder.tv_name.setText(serviceModel.name);
			holder.tv_service.setText(serviceModel.service);
			holder.iv_icon.setImageDrawable(serviceModel.icon);
			return convertView;
		}
		
		private class Holder{
			private ImageView iv_icon;
			private TextView tv_name;
			private TextView tv_service;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(-1, -1);
		setContentView(R.layout.activity_app_install_remind);
		// Keeps touches outside the window from closing the page, so it only closes through the
		// dialog buttons or the back key.
		setFinishOnTouchOutside(false);
		
		BannerUtils.setTitle(mActivity, R.string.app_name);
	}

	private boolean canExit = false;
	
	/**
	 * The back key is always consumed; it only finishes when canExit is set and no dismiss is in
	 * progress.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canExit && !finishing) {
				finishActivity();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * The transition is overridden right after finish so the close uses the same transition
	 * setting as onCreate.
	 */
	private void finishActivity(){
		finish();
		overridePendingTransition(-1, -1);
	}
	
	/**
	 * Runs at the end of the dialog's shrink: it either finishes the page or switches to the scan
	 * view. goHome is cleared there, and showScanView sets it again right away.
	 */
	private class dismissAnimationListener implements Animation.AnimationListener{

		private boolean finish;
		
		public dismissAnimationListener(boolean finish) {
			this.finish = finish;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if(finish){
				finishActivity();
			}else{
				finishing = true;
				goHome = false;
				showScanView();
			}
		}
		
	}
	
	/**
	 * Marks the page as finishing, hides the dialog and plays the shrink and fade-out; the chosen
	 * path runs in the listener once the shrink ends.
	 */
	private void finishPage(boolean finish){
		finishing = true;
		ll_dialog.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_from_middle);  
		animation.setAnimationListener(new dismissAnimationListener(finish));
		ll_dialog.startAnimation(animation); 
		bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_out));
	}
	
	/**
	 * Opens HomeActivity only if the scan view was shown, and stops the loading view if it was
	 * ever bound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(goHome){
			startActivity(HomeActivity.class);
		}
		if(view_loading != null)
			view_loading.stop();
	}
	
	// resets the stored show counter whenever the day of month changes
	private static boolean installRemindCanShow(Context context) {
		// Compares only the stored day of month; e.g. stored 14 and today 15 resets the count to
		// 0, so one more reminder may show.
		int day = ConfigUtils.getInt(context, "install_remind_show_day");
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (day != currentDay) {
			ConfigUtils.setInt(context, "install_remind_show_day", currentDay);
			ConfigUtils.setInt(context, "install_remind_show_count", 0);
		}
		// at most one reminder a day
		return ConfigUtils.getInt(context, "install_remind_show_count", 0) < 1;
	}
	
	
	/**
	 * Launches only when today's count is still 0. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
	 * context start it. After launch the count goes up by one and an event is logged.
	 */
	public static void start(Context context, String packageName, String appName){
		if(installRemindCanShow(context)){
			Intent intent = new Intent(context, AppInstallRemindActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("packageName", packageName);
			intent.putExtra("appName", appName);
			context.startActivity(intent);
			ConfigUtils.setInt(context, "install_remind_show_count", ConfigUtils.getInt(context, "install_remind_show_count", 0) + 1);
			CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_INSTALL);
		}
	}
}
