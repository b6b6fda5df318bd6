/*
 * Feeds a short list of cards that each open another screen of the app, with optional native ad
 * views placed before them. The constructor picks two local cards according to flag: 0 gives boost
 * and cooler, 1 gives junk clean and cooler, and 2 gives junk clean and boost; any other value
 * leaves the list empty. setAdInfos later puts ad entries at the front. getView builds one of two
 * row layouts depending on each entry's adType, which getItemViewType reports so that each kind of
 * row is recycled only for its own kind.
 */
package com.evvalin.mobilecleaner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.CpuCoolerActivity;
import com.evvalin.mobilecleaner.activity.JunkCleanActivity;
import com.evvalin.mobilecleaner.activity.PhoneBoostActivity;
import com.evvalin.mobilecleaner.model.AdInfo;
import com.evvalin.mobilecleaner.model.LocalAd;

import java.util.ArrayList;
import java.util.List;

public class CpuCoolerAdapter extends BaseAdapter {
	/**
	 * These values serve both as the adType stored in each entry and as the view type ids, so they
	 * must stay within 0..getViewTypeCount()-1, that is 0 or 1.
	 */
	private static final int ad_type = 1;
	private static final int resource_type = 0;
	private Context mContext;
	private LayoutInflater inflater;
	private List<AdInfo> adInfos = new ArrayList<AdInfo>();
	private int flag;

	public CpuCoolerAdapter(Context mContext, int flag) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.flag = flag;
		// Each card carries a title, a content string, an image resource and the activity class
		// its row opens when tapped.
		if (flag == 0) {
			//boost
			AdInfo adInfo_1 = new AdInfo();
			adInfo_1.adType = resource_type;
			adInfo_1.localAd = new LocalAd();
			adInfo_1.localAd.title=mContext.getResources().getString(R.string.cpu_list_1_title);
			adInfo_1.localAd.content=mContext.getResources().getString(R.string.cpu_list_1_content);
			adInfo_1.localAd.imageRes=R.mipmap.ad_boost;
			adInfo_1.localAd.activityClass=PhoneBoostActivity.class;
			adInfos.add(adInfo_1);
			// cpu cooler
			AdInfo adInfo_2 = new AdInfo();
			adInfo_2.adType = resource_type;
			adInfo_2.localAd = new LocalAd();
			adInfo_2.localAd.title=mContext.getResources().getString(R.string.cpu_list_2_title);
			adInfo_2.localAd.content=mContext.getResources().getString(R.string.cpu_list_2_content);
			adInfo_2.localAd.imageRes=R.mipmap.ad_cooler;
			adInfo_2.localAd.activityClass=CpuCoolerActivity.class;
			adInfos.add(adInfo_2);
		} else if (flag == 1) {
			//junkclean
			AdInfo adInfo_0 = new AdInfo();
			adInfo_0.adType = resource_type;
			adInfo_0.localAd=new LocalAd();
			adInfo_0.localAd.title=mContext.getResources().getString(R.string.cpu_list_0_title);
			adInfo_0.localAd.content=mContext.getResources().getString(R.string.cpu_list_0_content);
			adInfo_0.localAd.imageRes=R.mipmap.ad_clean;
			adInfo_0.localAd.activityClass=JunkCleanActivity.class;
			adInfos.add(adInfo_0);
			// cpu cooler
			AdInfo adInfo_2 = new AdInfo();
			adInfo_2.adType = resource_type;
			adInfo_2.localAd = new LocalAd();
			adInfo_2.localAd.title=mContext.getResources().getString(R.string.cpu_list_2_title);
			adInfo_2.localAd.content=mContext.getResources().getString(R.string.cpu_list_2_content);
			adInfo_2.localAd.imageRes=R.mipmap.ad_cooler;
			adInfo_2.localAd.activityClass=CpuCoolerActivity.class;
			adInfos.add(adInfo_2);
		} else if (flag == 2) {
			//junkclean
			AdInfo adInfo_0 = new AdInfo();
			adInfo_0.adType = resource_type;
			adInfo_0.localAd=new LocalAd();
			adInfo_0.localAd.title=mContext.getResources().getString(R.string.cpu_list_0_title);
			adInfo_0.localAd.content=mContext.getResources().getString(R.string.cpu_list_0_content);
			adInfo_0.localAd.imageRes=R.mipmap.ad_clean;
			adInfo_0.localAd.activityClass=JunkCleanActivity.class;
			adInfos.add(adInfo_0);
			// boost 
			AdInfo adInfo_1 = new AdInfo();
			adInfo_1.adType = resource_type;
			adInfo_1.localAd = new LocalAd();
			adInfo_1.localAd.title=mContext.getResources().getString(R.string.cpu_list_1_title);
			adInfo_1.localAd.content=mContext.getResources().getString(R.string.cpu_list_1_content);
			adInfo_1.localAd.imageRes=R.mipmap.ad_boost;
			adInfo_1.localAd.activityClass=PhoneBoostActivity.class;
			adInfos.add(adInfo_1);
			
		}

	}

	@Override
	public int getCount() {
		return adInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the AdInfo itself, which getView casts back to read either the native view or
		// the local card.
		return adInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the entry's stored adType, so ads supplied through setAdInfos need adType 1 to
		// get the ad layout.
		return adInfos.get(position).adType;

	}

	@Override
	public int getViewTypeCount() {

		// Two kinds of row, 0 for local cards and 1 for ads; the list keeps a separate recycle
		// pool for each.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup p) {

		final int type = getItemViewType(position);
		CpuHolder holder;
		
		AdHolder adHolder;
		// Because the pools are kept per type, a recycled convertView always has the layout for
		// this type, and its tag holds the matching holder class.
		switch (type) {
		case ad_type:
			if (convertView == null) {
				adHolder = new AdHolder();
				convertView = inflater.inflate(R.layout.item_feed_ad, null);
				adHolder.ad_container = (ViewGroup) convertView
						.findViewById(R.id.ad_container);
				convertView.setTag(adHolder);
			} else {
				adHolder = (AdHolder) convertView.getTag();
			}
			// Clears whatever ad the recycled container held before adding this entry's view, so a
			// row never holds two ads at once.
			if (adHolder.ad_container.getChildCount() > 0) {
				adHolder.ad_container.removeAllViews();
			}

			final AdInfo adInfo = (AdInfo) getItem(position);
			// An Android View can have only one parent, so addView throws if nativeView is still
			// attached to another container.
			adHolder.ad_container.addView(adInfo.nativeView);
			break;
		case resource_type:
			if(convertView==null)
			{
				holder=new CpuHolder();
				convertView=inflater.inflate(R.layout.item_cpu_cooler, null);
				holder.icon=(ImageView)convertView.findViewById(R.id.iv_icon);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.content=(TextView)convertView.findViewById(R.id.content);
				holder.btn1=(ImageView)convertView.findViewById(R.id.btn1);
				holder.ll_total=(LinearLayout)convertView.findViewById(R.id.ll_cpu);
				convertView.setTag(holder);
			}
			else
			{
				holder=(CpuHolder)convertView.getTag();
			}
			// Local card rows take their title, text and image straight from the entry's LocalAd.
			final AdInfo adInfo1 = (AdInfo) getItem(position);
			holder.title.setText(adInfo1.localAd.title);
			holder.content.setText(adInfo1.localAd.content);
			holder.icon.setImageResource(adInfo1.localAd.imageRes);
			// The whole row container is the click target, and it starts the card's activity from
			// mContext.
			holder.ll_total.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, adInfo1.localAd.activityClass));
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * Set the ad View List
	 * 
	 * @param list
	 *            nativeView list
	 */
	public void setAdInfos(List<AdInfo> list) {
		/**
		 * Ads are added to the beginning of list
		 */
		adInfos.addAll(0,list);
       
	}

	/**
	 * Holds only the container that each ad's view is placed into.
	 */
	private static class AdHolder {
		ViewGroup ad_container;
	}
	/**
	 * Cached child views of a local card row; btn1 is looked up but never bound here.
	 */
	private static class CpuHolder{
		ImageView icon;
		TextView title;
		TextView content;
		ImageView btn1;
		LinearLayout ll_total;
	}
}
