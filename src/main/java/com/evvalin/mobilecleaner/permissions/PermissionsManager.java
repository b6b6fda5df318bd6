/*
 * Keeps one list of actions waiting on a permission dialog. requestPermissionsIfNecessaryForResult
 * drops the permissions already granted, registers the rest on the action and asks the system.
 * notifyPermissionsChange then feeds each returned result to every pending action until that
 * action answers. Both methods are synchronized on the single instance, so no two threads change
 * the list at once.
 */
package com.evvalin.mobilecleaner.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks only for the permissions not yet granted and answers the action once the activity passes
 * the result on through notifyPermissionsChange. An action whose permissions are all granted is
 * answered at once.
 */
public final class PermissionsManager {

    /**
     * Every request uses this one code, so results are matched to actions by permission name, not
     * by code.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager mInstance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        String[] toRequest = missing.toArray(new String[0]);
        action.registerPermissions(toRequest);
        // Queued before the dialog opens so the result, which reaches the activity later, can find
        // it.
        mPendingActions.add(action);
        ActivityCompat.requestPermissions(activity, toRequest, REQUEST_CODE);
    }

    /**
     * Called from the activity's onRequestPermissionsResult. Each pending action that has answered
     * is dropped.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
        while (iterator.hasNext()) {
            PermissionsResultAction action = iterator.next();
            // results[i] belongs to permissions[i]. Example: an action that asked for A and B
            // stays queued after A is granted and is removed once B arrives. Empty arrays leave
            // every action pending.
            for (int i = 0; i < permissions.length; i++) {
                Permissions result = results[i] == PackageManager.PERMISSION_GRANTED
                        ? Permissions.GRANTED : Permissions.DENIED;
                if (action.onResult(permissions[i], result)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
