/*
 * Three states for a permission: denied, granted or not found.
 */
package com.evvalin.mobilecleaner.permissions;

public enum Permissions {
    DENIED, // Permission denied
    GRANTED,
    NOT_FOUND
}
