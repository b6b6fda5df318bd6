/*
 * Orders apps by appName with String.compareTo, which is case-sensitive, so "Zoo" sorts before
 * "apple".
 */
package com.evvalin.mobilecleaner.comparator;

import com.evvalin.mobilecleaner.model.AppInfo;

import java.util.Comparator;

public class NameComparator implements Comparator<AppInfo> {

	@Override
	public int compare(AppInfo lef, AppInfo rig) {
		return lef.appName.compareTo(rig.appName);
	}
}
