/*
 * Lets the user pick a temperature unit from two labels, in a dialog that reuses the large-file
 * list layouts. The stored "temperature" value, which defaults to the first label, marks which
 * row's icon starts checked. Picking a row, or tapping an unchecked icon, saves that label
 * straight to "temperature" and closes the dialog; no broadcast is sent. onCreate must read unit
 * before it creates the adapter, whose constructor compares each label against it.
 */
package com.evvalin.mobilecleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.utils.ConfigUtils;

import java.util.HashMap;

public class TemperatureDialog extends Dialog {
	Context context;
	ListView unitList;
	/**
	 * Each label is both what the row shows and the exact string saved under "temperature".
	 */
	String[] units = { "华氏", "摄氏" };
	String unit;
	/**
	 * Maps position to checked flag. Every index of units gets an entry, so the unboxing get calls
	 * in getView never meet null.
	 */
	private HashMap<Integer, Boolean> isSelected;

	public TemperatureDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_file_size_list);
		unit = ConfigUtils.getString(context, "temperature", "华氏");
		unitList = (ListView) findViewById(R.id.files_size_list);
		unitList.setAdapter(new FilesSizeListAdapter());
		
		unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A bare item click only closes the dialog, without saving.
				dismiss();
			}
		});

	}

	
	class FilesSizeListAdapter extends BaseAdapter {
		public FilesSizeListAdapter() {
			isSelected = new HashMap<Integer,Boolean>();
			for (int i = 0; i < units.length; i++) {
				// For example, a stored value equal to units[1] marks index 1 true and index 0
				// false; an unknown value leaves both false.
				if (units[i].equals(unit)) {
					isSelected.put(i, true);
				} else {
					isSelected.put(i, false);
				}
			}
		}

		public int getCount() {
			return units.length;
		}

		public Object getItem(int item) {
			return units[item];
		}

		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.file_size_list_item, null);
				holderView.file_size = (TextView) convertView
						.findViewById(R.id.file_size);
				holderView.file_size_select = (ImageView) convertView
						.findViewById(R.id.file_size_select);
				holderView.rl_large_files = (RelativeLayout) convertView
						.findViewById(R.id.rl_large_files);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.file_size.setText(units[position]);
			// Set on every bind because a recycled row may have shown the other position; the
			// listener captures this call's final position.
			holderView.file_size_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the box that is already checked saves nothing.
					if(!isSelected.get(position)){
						 isSelected.put(position, true);
						 ConfigUtils.setString(context,"temperature",units[position]);
						 dismiss();
					}
					
				}
			});
			// Both branches set the background, so a recycled row drops the previous position's
			// look.
			if(isSelected.get(position)){
				holderView.file_size_select.setBackgroundResource(R.drawable.btn_check_on_selected);
			}else{
				holderView.file_size_select.setBackgroundResource(R.drawable.btn_check_off_selected);
			}
			
			// A row tap saves the row's unit and closes the dialog, as the check icon does.
			holderView.rl_large_files.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfigUtils.setString(context,"temperature",units[position]);
					dismiss();
				}
			});
			
			
			return convertView;
		}
	}

	class HolderView {
		TextView file_size;
		ImageView file_size_select;
		RelativeLayout rl_large_files;

	}
}
