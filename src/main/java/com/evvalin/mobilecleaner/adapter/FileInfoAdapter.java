/*
 * Lists FileInfo entries as rows with a type icon, name, size and check box, and keeps the check
 * state in isSelected, keyed by row position. The map is filled with false for every position when
 * the adapter is built, read when a row binds, and written when a box changes. Each change
 * broadcasts "com.refresh.deletesize" so a listener can recompute the chosen total from
 * getIsSelected.
 */
package com.evvalin.mobilecleaner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.model.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FileInfoAdapter extends BaseAdapter {

	Context context;
	/**
	 * Maps position to checked state and needs an entry for every position, because getView
	 * unboxes get(position) and a missing key throws NullPointerException.
	 */
	public HashMap<Integer, Boolean> isSelected;
	ArrayList<FileInfo> fileInfos ;
	class HolderView {
		ImageView file_icon;
		TextView file_title, file_size;// 文件名，文件大小
		CheckBox file_selector;
	}

	public FileInfoAdapter(Context context, ArrayList<FileInfo> fileInfos) {
		this.context = context;
		this.fileInfos = fileInfos;
		// Built from the list size at construction, so it covers positions 0 to size-1 of the list
		// as it was then.
		this.isSelected= new HashMap<Integer, Boolean>(fileInfos.size()) ;
		for(int i = 0; i < fileInfos.size(); i++)
		{
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return fileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.file_item, null);
			holderView.file_icon = (ImageView)convertView.findViewById(R.id.file_icon);
			holderView.file_title = (TextView)convertView.findViewById(R.id.file_title);
			holderView.file_size = (TextView)convertView.findViewById(R.id.file_size);
			holderView.file_selector = (CheckBox)convertView.findViewById(R.id.file_selector);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		holderView.file_size.setText(fileInfos.get(position).getFile_size());
		holderView.file_title.setText(fileInfos.get(position).getFile_name());
		// Takes everything after the last dot. With no dot, lastIndexOf returns -1, so the whole
		// name becomes the type. For example, "Notes.TXT" gives "TXT", which matches the text icon
		// ignoring case, while "README" gives "README" and falls through to the other-type icon.
		String type = fileInfos.get(position).getFile_name().substring(fileInfos.get(position)
				.getFile_name().lastIndexOf(".") + 1);
		// A name ending in a dot yields an empty type, so no icon is set and a recycled row keeps
		// its previous background.
		if(!type.equalsIgnoreCase(""))
		{
			if(type.equalsIgnoreCase("word")||type.equalsIgnoreCase("lnk")||type.equalsIgnoreCase("doc")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_doc);
			}
			else if(type.equalsIgnoreCase("txt")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_txt);
			}
			else if(type.equalsIgnoreCase("apk")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_app);
			}
			else if(type.equalsIgnoreCase("pdf")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_pdf);
			}
			else if(type.equalsIgnoreCase("ppt")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_ppt);
			}
			else if(type.equalsIgnoreCase("zip")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_zip);
			}
			else if(type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_image);
			}
			else if(type.equalsIgnoreCase("xlsx")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_xls);
			}else if(type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("wma") || type.equalsIgnoreCase("ogg")
					 		||type.equalsIgnoreCase("AAC")||type.equalsIgnoreCase("AMR-NB")||type.equalsIgnoreCase("WAV")||type.equalsIgnoreCase("MIDI")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_music);
			}
			else if(type.equalsIgnoreCase("mp4") || type.equalsIgnoreCase("3gp") || type.equalsIgnoreCase("mov")){
				holderView.file_icon.setBackgroundResource(R.drawable.icon_video);
			}else{
				holderView.file_icon.setBackgroundResource(R.drawable.icon_other_type);
			}
		}
		
		
		// The listener is attached before setChecked below, so restoring the box state runs this
		// row's listener for the current position rather than the one left over from the recycled
		// row.
		holderView.file_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					isSelected.put(position, true);
				}else{
					isSelected.put(position, false);
				}
				setIsSelected(isSelected);
				Intent it=new Intent("com.refresh.deletesize");
				context.sendBroadcast(it);
			}
			
		});
		// If the stored state differs from what the recycled box showed, this fires the listener
		// above, which writes back the same value and still sends the broadcast.
		holderView.file_selector.setChecked(isSelected.get(position));
			
		return convertView;
	}
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected=isSelected;
		
	}

	public HashMap<Integer, Boolean> getIsSelected() {

		return isSelected;
	}

	
}
