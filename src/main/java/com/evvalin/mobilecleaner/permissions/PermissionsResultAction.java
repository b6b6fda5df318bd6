package com.evvalin.mobilecleaner.permissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Answer to one PermissionsManager request: onGranted once every asked permission is granted, or
 * onDenied for the first one that is denied. Only one of the two is called.
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    final void registerPermissions(String[] perms) {
        Collections.addAll(mPermissions, perms);
    }

    /**
     * Returns true when this action has answered and needs no further results. Results for
     * permissions it did not ask for are ignored.
     */
    final boolean onResult(String permission, Permissions result) {
        if (!mPermissions.remove(permission)) {
            return false;
        }
        if (result == Permissions.DENIED) {
            onDenied(permission);
            return true;
        }
        if (mPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
