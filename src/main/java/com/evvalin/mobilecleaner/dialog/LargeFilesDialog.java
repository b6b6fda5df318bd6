/*
 * Shows a dialog listing fixed size thresholds, from 5M to 100M, each row with a check icon. The
 * row equal to the stored "largesize" value, "10M" by default, starts checked. Choosing a size
 * sends a broadcast with action "com.change.filesize" and the chosen label in the "filesize"
 * extra, then closes the dialog; the dialog writes no preference itself. onCreate must load size
 * before it builds the adapter, because the adapter's constructor compares every label against it.
 */
package com.evvalin.mobilecleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * 大文件扫描dialog
 */
public class LargeFilesDialog extends Dialog {
    Context context;
    /**
     * Maps each row position to whether its icon shows as checked. The adapter constructor puts an
     * entry for every index of file_sizes, so the unboxing get(position) calls in getView always
     * find a value.
     */
    private HashMap<Integer, Boolean> isSelected;
    ListView file_Size_List;
    String[] file_sizes = { "5M","10M", "20M", "50M", "100M" };
    String size;

    public LargeFilesDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.large_file_size_list);
        // A stored value that matches no label, such as "15M", leaves every row unchecked.
        size=ConfigUtils.getString(context,"largesize","10M");
        file_Size_List = (ListView) findViewById(R.id.files_size_list);
        file_Size_List.setAdapter(new FilesSizeListAdapter());

        file_Size_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A plain list item click only closes the dialog; it sends no broadcast.
                dismiss();
            }
        });

    }
    class FilesSizeListAdapter extends BaseAdapter{
        public FilesSizeListAdapter(){
            isSelected=new HashMap<Integer, Boolean>();
            for(int i=0;i<file_sizes.length;i++){
                // Exact string match: with size "10M" only index 1 becomes true.
                if(file_sizes[i].equals(size)){
                    isSelected.put(i,true);
                }else{
                    isSelected.put(i, false);
                }
            }
        }
        @Override
        public int getCount() {
            return file_sizes.length;
        }

        @Override
        public Object getItem(int position) {
            return file_sizes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView=null;
            if(convertView==null){
                holderView=new HolderView();
                convertView=LayoutInflater.from(context).inflate(R.layout.file_size_list_item, null);
                holderView.file_size=(TextView) convertView.findViewById(R.id.file_size);
                holderView.file_size_select=(ImageView) convertView.findViewById(R.id.file_size_select);
                holderView.rl_large_files= (RelativeLayout) convertView.findViewById(R.id.rl_large_files);
                convertView.setTag(holderView);
            }else{
                holderView=(HolderView) convertView.getTag();
            }
            holderView.file_size.setText(file_sizes[position]);
            // Listeners are set on every bind because a recycled row may have served another
            // position; each listener captures this call's final position.
            holderView.file_size_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An already checked icon ignores taps; an unchecked one is marked checked,
                    // then the size is broadcast and the dialog closes.
                    if(!isSelected.get(position)){
                        isSelected.put(position, true);
                        Intent intent=new Intent("com.change.filesize");
                        intent.putExtra("filesize", file_sizes[position]);
                        context.sendBroadcast(intent);
                        dismiss();
                    }
                }
            });
            // The background is set on both branches, since a recycled row keeps the look of the
            // position it showed before.
            if(isSelected.get(position)){
                holderView.file_size_select.setBackgroundResource(R.drawable.btn_check_on_selected);
            }else{
                holderView.file_size_select.setBackgroundResource(R.drawable.btn_check_off_selected);
            }

            // Unlike the icon, a row tap broadcasts its size even when that size is already
            // checked.
            holderView.rl_large_files.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent=new Intent("com.change.filesize");
                    intent.putExtra("filesize", file_sizes[position]);
                    context.sendBroadcast(intent);
                    dismiss();
                }
            });

            return convertView;
        }

    }
    class HolderView{
        TextView file_size;
        ImageView file_size_select;
        RelativeLayout rl_large_files;

    }
}
