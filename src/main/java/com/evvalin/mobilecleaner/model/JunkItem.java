/*
 * Named, sized group of JunkInfo entries; its list starts empty.
 */
package com.evvalin.mobilecleaner.model;

import java.util.ArrayList;
import java.util.List;

public class JunkItem {
    public String name;
    public long size;
    public List<JunkInfo> junkInfos = new ArrayList<>();
}
