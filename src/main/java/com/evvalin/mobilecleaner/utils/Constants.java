/*
 * Gathers app-wide constants: storage paths under a PinClean folder on external storage, broadcast
 * action names, ad load result codes, request parameter keys, response codes and the backend base
 * url.
 */
package com.evvalin.mobilecleaner.utils;

import android.os.Environment;

public class Constants {
	
	/**
	 * Evaluated once, when the class is first loaded.
	 */
	public static final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PinClean/";
	public static final String DOWNLOAD_PATH = FILEPATH + "download/";
	public static final String IMAGECACHE_PATH = FILEPATH + "imagecache/";
	/**
	 * A .nomedia file tells the Android media scanner to skip the image cache folder.
	 */
	public static final String nomedia = IMAGECACHE_PATH + ".nomedia";
	public static final boolean showChargScreen = true;
	public static final String ACTION_UPDATE_LOCKER_MESSAGE = "ACTION_UPDATE_LOCKER_MESSAGE";
	public static final String ACTION_UPDATE_LOCKER_MESSAGE_COUNT = "ACTION_UPDATE_LOCKER_MESSAGE_COUNT";

	public static final int AD_LOAD_FAILED = 0;
	public static final int AD_LOAD_SUCCESS = 1;


	public interface Auth {  
		public static final String PACKAGE_NAME = "package_name";
		public static final String ANDROID_ID = "android_id";
	}
	
	public interface ResponseCode {
		//code是1010表示已存在相同的数据记录
		public static final int RECORD_EXIST = 1010;
		public static final int SUCCESS = 200;
	}

	public static boolean isOpenFlight = false;

	/**
	 * The backend's base url; the system property "backend.url" points the requests elsewhere.
	 */
	public static String apiHost() {
		return System.getProperty("backend.url", "https://backend.example");
	}
}
