/*
 * Pairs a name with a path string.
 */
package com.evvalin.mobilecleaner.model;

public class PathModel {
    public String name;
    public String path;
}
