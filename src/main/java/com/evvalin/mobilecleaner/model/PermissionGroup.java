/*
 * Named group of PermissionItem entries with expanded and dangerous flags; the list starts empty.
 */
package com.evvalin.mobilecleaner.model;

import java.util.ArrayList;
import java.util.List;

public class PermissionGroup {
    public String groupName;
    public boolean isExpanded;
    public List<PermissionItem> permissionItems = new ArrayList<>();
    public boolean dangerous;
}
