/*
 * One permission entry: name, description, lable text and a dangerous flag.
 */
package com.evvalin.mobilecleaner.model;

public class PermissionItem {
    public String name;
    public String description;
    public boolean dangerous;
    public String lable;
}
