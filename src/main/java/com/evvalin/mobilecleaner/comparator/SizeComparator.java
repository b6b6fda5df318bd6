/*
 * Orders apps by totalSize, largest first: sizes 500 and 300 compare as -1, so 500 sorts ahead,
 * and equal sizes return 0.
 */
package com.evvalin.mobilecleaner.comparator;

import com.evvalin.mobilecleaner.model.AppInfo;

import java.util.Comparator;

public class SizeComparator implements Comparator<AppInfo>{

	@Override
	public int compare(AppInfo lef, AppInfo rig) {
		if(lef.totalSize>rig.totalSize){
            return -1;
        }else if(lef.totalSize==rig.totalSize){
            return 0;
        }else{
            if(lef.totalSize<rig.totalSize){
                return 1;
            }
        }
        return 0;
	}

}
