/*
 * Scans external storage for large files on a worker thread, plus a second storage volume when one
 * is reported, and lets the user delete the ones they select. onCreate starts a scanning-line
 * animation, registers two broadcast receivers and starts getFileInfosThread. That thread replaces
 * fileInfos and sends message 1 or 2 to mHandler, which stops the animation and shows either the
 * list or the empty state. Deleting takes two steps: onClick stores the unselected entries in
 * fileInfos_reserve and opens DeleteDialog, then broadcastReceiver deletes the selected files.
 * Entries are matched to the adapter's selection flags by list index, so both lists must stay the
 * same length and order.
 */
package com.evvalin.mobilecleaner.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.FileInfoAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.dialog.DeleteDialog;
import com.evvalin.mobilecleaner.model.FileInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.FileUtils;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.utils.SdcardUtils;
import com.evvalin.mobilecleaner.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 大文件清理
 */

public class LargeFilesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown while the scan runs; mHandler hides it once a result arrives, and broadcastReceiver
     * hides it when nothing is left.
     */
    LinearLayout ll_Scaning;
    ImageView scanning_Line, scanning_File;
    /**
     * Result panel with the total size, item count and list; it and ll_No_Large_Files are the two
     * screens a finished scan can show.
     */
    RelativeLayout rl_Large_Files;
    TextView files_Size, size_Unit, file_Count;
    ListView list_Large_Files;
    LinearLayout ll_File_Delete;
    /**
     * Label on the delete bar: plain DELETE, or DELETE(size) while files are selected.
     */
    TextView file_Delete_Size;
    LinearLayout ll_No_Large_Files;

    /**
     * Handles "com.refresh.adpter", sent by DeleteDialog's Delete: deletes the selected files, then
     * rebuilds the list from fileInfos_reserve, which onClick fills with the unselected entries;
     * a selected file that could not be deleted is kept in it too. An empty reserve switches to
     * the "no large files" state.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //查看adapter中的isSelected，删除isSelected为true的文件
            for (int i = 0; i < fileInfoAdapter.getIsSelected().size(); i++) {
                if (fileInfoAdapter.getIsSelected().get(i)) {
                    if (!fileInfos.get(i).getPath().delete()) {
                        fileInfos_reserve.add(fileInfos.get(i));
                    }
                }
            }
            // Empty only when every entry was selected and every delete succeeded, because the
            // reserve holds the unselected entries plus the failed ones.
            if (fileInfos_reserve.size() == 0) {
                ll_Scaning.setVisibility(View.GONE);
                ll_No_Large_Files.setVisibility(View.VISIBLE);
                rl_Large_Files.setVisibility(View.GONE);
            } else {
                fileInfos.clear();
                fileInfos.addAll(fileInfos_reserve);
                file_Count.setText(fileInfos.size() + " items");
                file_Delete_Size.setText("DELETE");
                setTotalFilesSize();
                // A new adapter replaces the old one, whose selection flags were indexed against
                // the longer list.
                fileInfoAdapter = new FileInfoAdapter(LargeFilesActivity.this, fileInfos);
                list_Large_Files.setAdapter(fileInfoAdapter);
            }
        }
    };

    /**
     * Handles "com.refresh.deletesize": it collects the selected entries by index, sums their
     * sizes through fileUtils and FileUtils.getFileSize, and shows the formatted total as
     * DELETE(size), or plain DELETE when nothing is selected.
     */
    BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<FileInfo> selectedList = new ArrayList<>();
            for (int i = 0; i < fileInfoAdapter.getIsSelected().size(); i++) {
                if (fileInfoAdapter.getIsSelected().get(i)) {
                    selectedList.add(fileInfos.get(i));
                }
            }
            if (selectedList.size() > 0) {
                long selectedListSize = FileUtils.getFileSize(fileUtils.getAllFilesPath(selectedList));
                String selectedListSizeTemp = FormatUtils.formatBytesInByte(selectedListSize);
                file_Delete_Size.setText("DELETE(" + selectedListSizeTemp + ")");
            } else {
                file_Delete_Size.setText("DELETE");
            }
        }
    };

    /**
     * Rebuilt after each scan result and each deletion; its selection list is read by index
     * against fileInfos.
     */
    FileInfoAdapter fileInfoAdapter;
    /**
     * Current large-file list; the scan thread replaces this reference, and the main thread reads
     * it in mHandler afterwards.
     */
    ArrayList<FileInfo> fileInfos = new ArrayList<>();
    /**
     * Entries kept after a delete: onClick fills it with the unselected files, and
     * broadcastReceiver adds files whose delete failed.
     */
    ArrayList<FileInfo> fileInfos_reserve = new ArrayList<>();
    FileUtils fileUtils = null;
    /**
     * The endless scanning-line animation; it is cancelled when the scan result arrives and when
     * the screen is destroyed.
     */
    ObjectAnimator scanAnimator;

    @Override
    public void initView() {
        BannerUtils.setTitle(this, R.string.menu_files);

        ll_Scaning = (LinearLayout) findViewById(R.id.ll_scaning);
        scanning_Line = (ImageView) findViewById(R.id.scanning_line);
        scanning_File = (ImageView) findViewById(R.id.scanning_file);

        rl_Large_Files = (RelativeLayout) findViewById(R.id.rl_large_files);
        files_Size = (TextView) findViewById(R.id.files_size);
        size_Unit = (TextView) findViewById(R.id.size_unit);
        file_Count = (TextView) findViewById(R.id.file_count);
        list_Large_Files = (ListView) findViewById(R.id.list_large_files);

        ll_File_Delete = (LinearLayout) findViewById(R.id.ll_file_delete);
        // The whole delete bar is the click target and is handled in onClick.
        ll_File_Delete.setOnClickListener(this);
        file_Delete_Size = (TextView) findViewById(R.id.file_delete_size);

        ll_No_Large_Files = (LinearLayout) findViewById(R.id.ll_no_large_files);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_file_delete:
                //创建一个备份fileInfos_reserve，将不需要删除的文件放入这个集合
                fileInfos_reserve.clear();
                // Unselected entries are copied to the reserve. Nothing is deleted here: the
                // receiver deletes the selected files once the dialog's Delete is pressed.
                for (int i = 0; i < fileInfoAdapter.getIsSelected().size(); i++) {
                    if (!fileInfoAdapter.getIsSelected().get(i)) {
                        fileInfos_reserve.add(fileInfos.get(i));
                    }
                }
                // An unchanged size means no entry was selected, so there is nothing to delete.
                if (fileInfos_reserve.size() == fileInfos.size()) {
                    ToastUtils.show(this,getResources().getString(R.string.select_file_to_delete));
                } else {
                    new DeleteDialog(this, R.style.MyDialog).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);

        // The scanning layout is shown first; startAnimator only queues the animation until a
        // layout pass has given the views their sizes.
        ll_Scaning.setVisibility(View.VISIBLE);
        startAnimator();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.refresh.adpter");
        // Both receivers are registered before the scan starts and stay registered until
        // onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.refresh.deletesize");
        registerReceiver(broadcastReceiver2, intentFilter2);

        // Must be created before the thread starts, because the thread calls
        // fileUtils.getLargeFiles.
        fileUtils = new FileUtils(this);

        new getFileInfosThread().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        // Both receiver fields are set at construction, so both are unregistered here, matching
        // the two registrations in onCreate.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        if (broadcastReceiver2 != null)
            unregisterReceiver(broadcastReceiver2);
    }

    //计算所有文件总大小
    public void setTotalFilesSize() {
        long totalFilesSize = FileUtils.getFileSize(fileUtils.getAllFilesPath(fileInfos));
        String totalFilesSizeTemp = FormatUtils.formatBytesInByte(totalFilesSize);
        if (totalFilesSizeTemp.contains("MB")) {
            files_Size.setText(totalFilesSizeTemp.split("MB")[0]);
            size_Unit.setText(totalFilesSizeTemp.split(totalFilesSizeTemp.split("MB")[0])[1]);
        } else if (totalFilesSizeTemp.contains("GB")) {
            files_Size.setText(totalFilesSizeTemp.split("GB")[0]);
            size_Unit.setText(totalFilesSizeTemp.split(totalFilesSizeTemp.split("GB")[0])[1]);
        }
    }

    //扫描大文件的子线程
    class getFileInfosThread extends Thread {
        @Override
        public void run() {
            super.run();

            //获取外部存储状态
            String state = Environment.getExternalStorageState();
            //状态为mounted就表示sd卡正常
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                //获取外部存储根目录
                File path = Environment.getExternalStorageDirectory();
                //获取大文件列表
                fileInfos.clear();
                // The reference is replaced by the scanner's returned list, so the clear above
                // only empties the previous list.
                fileInfos = fileUtils.getLargeFiles(path);

                // When getSdcard2 returns a non-empty path, that volume is scanned with its own
                // FileUtils and its results are appended.
                String sdcard2 = SdcardUtils.getSdcard2(mContext);
                if (!TextUtils
                        .isEmpty(sdcard2)) {
                    ArrayList<FileInfo> largeSdcard2List = new ArrayList<>();
                    path = new File(sdcard2);
                    largeSdcard2List = new FileUtils(
                            LargeFilesActivity.this).getLargeFiles(path);
                    if (largeSdcard2List.size() > 0) {
                        fileInfos.addAll(largeSdcard2List);
                    }
                }

                //通知主线程根据fileInfos是否有数据刷新界面
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Created as a field on the main thread, so its messages run there. Message 2 means storage
     * was unavailable; any other value shows the list when fileInfos has entries and the empty
     * state when it has none.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The scan is over either way, so the scanning line stops.
            if (scanAnimator != null) {
                scanAnimator.cancel();
            }
            switch (msg.what) {
                case 2:
                    ll_Scaning.setVisibility(View.GONE);
                    ll_No_Large_Files.setVisibility(View.VISIBLE);
                    rl_Large_Files.setVisibility(View.GONE);
                    break;
                default:
                    if (fileInfos.size() > 0) {
                        ll_Scaning.setVisibility(View.GONE);
                        ll_No_Large_Files.setVisibility(View.GONE);
                        rl_Large_Files.setVisibility(View.VISIBLE);
                        fileInfoAdapter = new FileInfoAdapter(LargeFilesActivity.this, fileInfos);
                        list_Large_Files.setAdapter(fileInfoAdapter);
                        // Count and total size are set after the adapter, from the same fileInfos.
                        int count = fileInfos.size();
                        file_Count.setText(count + " items");
                        setTotalFilesSize();
                    } else {
                        ll_Scaning.setVisibility(View.GONE);
                        ll_No_Large_Files.setVisibility(View.VISIBLE);
                        rl_Large_Files.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    //开启扫描动画
    public void startAnimator() {
        // The listener waits for a layout pass so scanning_File has a height to use as the travel
        // distance, and it removes itself so the animator starts only once.
        scanning_File.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scanning_File.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // A scan that ended before the first layout leaves nothing to animate.
                if (ll_Scaning.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Moves the line from its start offset down by the icon height and back, one 3000
                // ms cycle, repeated until the scan ends.
                ObjectAnimator oa = ObjectAnimator.ofFloat(scanning_Line, "translationY", scanning_Line.getTranslationY(), scanning_File.getHeight(), scanning_Line.getTranslationY());
                oa.setDuration(3000);
                oa.setRepeatCount(ValueAnimator.INFINITE);
                oa.start();
                scanAnimator = oa;
            }
        });
    }
}
