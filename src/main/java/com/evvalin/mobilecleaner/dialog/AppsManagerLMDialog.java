/*
 * Offers open, uninstall and backup actions for one installed app. Each row dismisses the dialog
 * first. Open and uninstall then go through PackageUtils. Backup finds the app's installed APK
 * through PackageManager, copies it into a BackupApp folder on external storage, and shows a toast
 * when the copy finishes.
 */
package com.evvalin.mobilecleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.model.AppInfo;
import com.evvalin.mobilecleaner.utils.PackageUtils;
import com.evvalin.mobilecleaner.utils.SdcardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppsManagerLMDialog extends Dialog {
    AppInfo appInfo = new AppInfo();

    Context context;
    LinearLayout ll_open, ll_delete, ll_backup;

    public AppsManagerLMDialog(Context context, AppInfo appInfo, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.appInfo = appInfo;
    }

    private View.OnClickListener clickListener_backup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed first; the copy then runs on the thread that delivered the
            // click.
            dismiss();
            try {
                backupApp(appInfo.packageName);
            } catch (IOException e) {
                // Errors are only printed; the user sees a toast only after a complete copy.
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener clickListener_open = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            PackageUtils.openApp(context, appInfo.packageName);
        }
    };
    private View.OnClickListener clickListener_uninstall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            PackageUtils.openUninstaller(context, appInfo.packageName);
        }
    };

    /**
     * backup apks for users
     *
     * @param packageName
     */
    private void backupApp(String packageName) throws IOException {
        // An unknown package yields an empty path, so opening the input fails, the error is caught
        // below and no toast is shown.
        String path = getAppPath(context, packageName);
        // Backups are named after the package, e.g. <external storage>/BackupApp/<packageName>.apk,
        // so a repeat backup overwrites the earlier file.
        File backupApk = new File(SdcardUtils.getSdcard1() + "/BackupApp/" + packageName + ".apk");
        File backupPath = new File(SdcardUtils.getSdcard1() + "/BackupApp/");
        if (!backupPath.exists()) {
            // mkdirs also creates missing parent folders. Its result is not checked, so a failure
            // surfaces when the output file fails to open.
            backupPath.mkdirs();
        }
        // Both streams are closed however the copy ends.
        try (FileInputStream input = new FileInputStream(path);
             FileOutputStream output = new FileOutputStream(backupApk)) {
            // Copies in 1024-byte chunks. read returns -1 at end of file, and each write uses len
            // because the last chunk may be shorter.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            // These explicit closes run before the toast; the try-with-resources then closes both
            // streams again, which has no further effect.
            input.close();
            output.flush();
            output.close();
            Toast.makeText(context, appInfo.appName + " backups successful", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the APK path from ApplicationInfo.sourceDir, the literal text NULL when sourceDir is
     * null, or an empty string when the package is not installed. It never throws
     * NameNotFoundException to the caller.
     */
    public static String getAppPath(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo.applicationInfo.sourceDir == null)
                return "NULL";
            return packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_lm_dialog);
        ll_open = (LinearLayout) findViewById(R.id.ll_open);
        ll_delete = (LinearLayout) findViewById(R.id.ll_uninstall);
        ll_backup = (LinearLayout) findViewById(R.id.ll_backup);
        // Listeners are attached here because the rows exist only after setContentView.
        ll_open.setOnClickListener(clickListener_open);
        ll_delete.setOnClickListener(clickListener_uninstall);
        ll_backup.setOnClickListener(clickListener_backup);
    }

}
