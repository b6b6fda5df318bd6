/*
 * Collects device facts for display: the Android release, and the CPU name, core count and
 * frequencies from /proc and /sys files. It also reports memory and storage totals and the screen
 * size. Most readers catch their own failures and fall back to an empty string, 1, 0 or the
 * stopped string. getCpuInfo and getAllMemorySize join several readers into one multi-line label.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import com.evvalin.mobilecleaner.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 获取系统各种信息
 */
public class CpuUtils {
	
	/**获取系统版本*/
	public static String systemVersion() {
		return Build.VERSION.RELEASE;
	}
	/**获取cpu名: /proc/cpuinfo 的 Hardware 行，没有时取 model name 或 Processor 行；读不到为空*/
	public static String getCpuName() {
		String name = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Limit 2 keeps colons inside the value. The Hardware line wins and ends the scan;
				// otherwise the first model name or Processor line is kept, because later ones
				// fail the empty-name test.
				String[] pair = line.split(":", 2);
				if (pair.length < 2) {
					continue;
				}
				String key = pair[0].trim();
				if (key.equals("Hardware")) {
					name = pair[1].trim();
					break;
				}
				if (name.length() == 0 && (key.equals("model name") || key.equals("Processor"))) {
					name = pair[1].trim();
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name;
	}
	/**获取内核个数*/
	public static int getNumCores() {
	    try {
	        File dir = new File("/sys/devices/system/cpu/");
	        File[] files = dir.listFiles(new FileFilter() {
	            @Override
	            public boolean accept(File pathname) {
	                // Pattern.matches requires the whole name, so this counts cpu0 to cpu9 only
	                // and skips entries such as cpufreq and cpuidle. A null from listFiles makes
	                // files.length throw, and the catch answers 1.
	                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
	                    return true;
	                }
	                return false;
	            }
	        });
	        return files.length;
	    } catch(Exception e) {
	        e.printStackTrace();
	        return 1;
	    }
	}
	/**获取cpu频率.先置空*/
	private static String getCpuFrequence() {
		return "";
	}

	/**获取cpu最小频率: cpu0 的 cpuinfo_min_freq，没有该文件时为空*/
	public static String getCpuMinFrequence() {
		return readCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
	}
	/**获取cpu最大频率: cpu0 的 cpuinfo_max_freq，没有该文件时为空*/
	public static String getCpuMaxFrequence() {
		return readCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}
	/**cpufreq 文件的 kHz 值，以 MHz 显示 (同 getCurCpuFreq)；读不到为空*/
	private static String readCpuFreq(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			// Integer division truncates: a file holding 1804800 kHz gives "1804MHz". A missing
			// file, an empty file or a non-number all fall to the catch and give the empty string.
			return (Long.parseLong(line.trim()) / 1000) + "MHz";
		} catch (Exception e) {
			return "";
		}
	}
	
	/**获取每个核数的当前频率*/
	public static ArrayList<String> getEveryCpuState(Context context) {
		// One slot per counted core, read in index order; the returned list keeps that order.
		String[] freqs = new String[CpuUtils.getNumCores()];
		int coreNum = freqs.length;
		for (int i =0;i<coreNum;i++ ) {
			freqs[i] = getCurCpuFreq(context, i);
			System.out.println(i+"  : "+freqs[i]);
		}
		ArrayList<String> array = new ArrayList<String>();
		for(String state : freqs) {
			array.add(state);
		}
		return array;
		
	}
	/**获取某一内核的当前频率*/
	private static String getCurCpuFreq(Context context, int coreIndex) {
		String result = "0";
		String path = "/sys/devices/system/cpu/cpu"+coreIndex+"/cpufreq/scaling_cur_freq";
		try {
			File f = new File(path);
			// A core whose scaling_cur_freq file is absent shows the stopped string instead of a
			// frequency.
			if (f.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(path));
				String line = reader.readLine();
				reader.close();
				result = String.valueOf((Long.parseLong(line.trim())/1000))+"MHz";
			} else {
				result = context.getString(R.string.stopped);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			result = context.getString(R.string.stopped);
		} 
		return result;
	}
	
	/**获取cpu信息
	 * @param context 上下文
	 */
	public static String getCpuInfo(Context context) {
			// getCpuFrequence returns "", so the result is the CPU name, a newline, the core count
			// and the cores string.
			return CpuUtils.getCpuName()+"\n"+CpuUtils.getNumCores()+context.getString(R.string.cores)+CpuUtils.getCpuFrequence();
	}
	
	/**
	 * 获取最大内存
	 * @param context 上下文
	 */
	public static String getTotalMemorySize(Context context) {
		// Formats the byte count from BoostUtils.getRuntimeTotalMemory in the platform's size
		// units, such as MB or GB.
		return Formatter.formatFileSize(context, BoostUtils.getRuntimeTotalMemory());
	
	}

    /**
     * 返回当前手机分辨
     */
    public static String screenWidthHeight(Context context) {
        // Gives the default display's width, then height, in pixels, for example "1080x1920".
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight(); 
        return screenWidth+"x"+ screenHeight;
    }

    /**　
     *是否有外存卡
     */
    private static boolean externalMemoryAvailable() {
    	return android.os.Environment.getExternalStorageState().equals(
    			android.os.Environment.MEDIA_MOUNTED);
    	}
    	/**　
    	* 获取手机内部空间大小　
    	* 
    	* @return　
    	* 大小，字节为单位　
    	*/
    private static long getTotalInternalMemorySize() {
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	// Both values are long, so the product stays within long range: 4096-byte blocks times
    	// 1,000,000 blocks give 4,096,000,000 bytes.
    	long blockSize = stat.getBlockSize();
    	long totalBlocks = stat.getBlockCount();
    	return totalBlocks * blockSize;
    	}
    	/**　
    	* 获取手机外部空间大小　
    	* 
    	* @return　
    	* 大小，字节为单位　
    	*/
    private static long getTotalExternalMemorySize() {
    	if (externalMemoryAvailable()) {
    		File path = Environment.getExternalStorageDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long totalBlocks = stat.getBlockCount();
    		return totalBlocks * blockSize;
    	} else {
    		// External storage that is not mounted counts as 0 bytes.
    		return 0;
    		}
    }
    	
    /**　
     * 获取内部及外部存储总大小　
     */
    public static String getAllMemorySize(Context context) {
    	long external = getTotalExternalMemorySize();
    	long internal = getTotalInternalMemorySize();
    	// Equal totals are shown once under the internal label. Otherwise internal and sdcard
    	// lines follow, including an sdcard of 0 when nothing is mounted.
    	if (external == internal) {
    		return context.getString(R.string.internal_size) + Formatter.formatFileSize(context,external);
    	} else {
    		return context.getString(R.string.internal_size) + Formatter.formatFileSize(context,internal) + "\n"+context.getString(R.string.sdcard_size)+Formatter.formatFileSize(context, external);
    		}
    }
}
