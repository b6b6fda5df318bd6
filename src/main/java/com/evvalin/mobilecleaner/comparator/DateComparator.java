/*
 * Orders apps by installTimeLong, newest first: install times 200 and 100 compare as -1, so 200
 * sorts ahead, and equal times return 0.
 */
package com.evvalin.mobilecleaner.comparator;

import com.evvalin.mobilecleaner.model.AppInfo;

import java.util.Comparator;

public class DateComparator implements Comparator<AppInfo> {

	@Override
	public int compare(AppInfo lef, AppInfo rig) {
		if (lef.installTimeLong < rig.installTimeLong) {
			return 1;
		} else if (lef.installTimeLong == rig.installTimeLong) {
			return 0;
		} else {
			if (lef.installTimeLong > rig.installTimeLong) {
				return -1;
			}
			return 0;
		}
	}
}
