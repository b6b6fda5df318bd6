/*
 * Acts on one backed-up APK whose file path is appInfo.codePath. Install opens the file with the
 * system package installer. Delete removes the file and broadcasts deletebackup so a listing can
 * refresh. The dialog reuses the app manager layout, hiding the backup row and relabelling the
 * other two rows.
 */
package com.evvalin.mobilecleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.model.AppInfo;

import java.io.File;

public class BackupHistoryDialog extends Dialog {
    AppInfo appInfo;

    Context context;
    LinearLayout ll_delete, ll_install, ll_backup;
    TextView tv_install, tv_delete;

    public BackupHistoryDialog(Context context, AppInfo appInfo, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.appInfo = appInfo;
    }

    private View.OnClickListener clickListener_delete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteFile(appInfo.codePath);
            dismiss();
        }
    };
    private View.OnClickListener clickListener_install = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFile(appInfo.codePath);
            dismiss();
        }
    };

    private void deleteFile(String path) {
        File file = new File(path);
        // The broadcast follows every delete attempt, so receivers can reload from whatever is on
        // disk.
        file.delete();
        Intent intent = new Intent("deletebackup");
        context.sendBroadcast(intent);
    }

    private void openFile(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent();
        // NEW_TASK lets this dialog's context start the installer even when that context is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Android 7 and later refuse file links to other apps, so the file goes out through this
        // app's FileProvider with read access for the installer.
        Uri data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        // Read permission lets the installer open the content URI. It is added on every version.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_lm_dialog);
        ll_install = (LinearLayout) findViewById(R.id.ll_open);
        ll_delete = (LinearLayout) findViewById(R.id.ll_uninstall);
        ll_backup = (LinearLayout) findViewById(R.id.ll_backup);
        tv_install = (TextView) findViewById(R.id.tv_open);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        // The shared layout's backup row is hidden, and the other two rows become Install and
        // Delete.
        ll_backup.setVisibility(View.GONE);
        tv_install.setText("Install");
        tv_delete.setText("Delete");
        ll_install.setOnClickListener(clickListener_install);
        ll_delete.setOnClickListener(clickListener_delete);
    }

}
