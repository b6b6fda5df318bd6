/*
 * Finds the index of the first back- or front-facing camera by scanning Camera info. It also turns
 * a camera's largest supported picture height and width into a megapixel label. HasBackCamera or
 * HasFrontCamera supply the id that getCameraPixels takes. CAMERA_NONE from them makes
 * getCameraPixels return null without opening a camera, and getMaxNumber picks each maximum.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.hardware.Camera;

import com.evvalin.mobilecleaner.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 相机相关工具类
 */
public class CameraUtils {
	//没有相机
	public static final int CAMERA_NONE = -1;
	//后置相机
	public static final int CAMERA_FACING_BACK = 0;
	//前置相机
	public static final int CAMERA_FACING_FRONT = 1;
	
	/**
	 * 是否有后置相机
	 * @return 相机id
	 */
	public static int HasBackCamera() {
		// Returns the index of the first back-facing camera, or CAMERA_NONE (-1) when the loop
		// finds none; callers compare against CAMERA_NONE.
		int cameraCount = 0;
		cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {				
				return i;
			}
		}
		return CAMERA_NONE;
	}

	/**
	 * 是否有前置相机
	 * @return 相机id
	 */
	public static int HasFrontCamera() {
		// Same scan as HasBackCamera, but it matches CAMERA_FACING_FRONT; with several front
		// cameras the lowest index wins.
		int cameraCount = 0;
		cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {				
				return i;
			}
		}
		return CAMERA_NONE;
	}
	
	/**
	 * 获取相机分辨率
	 * @param context 上下文
	 * @param cameraId 相机id
	 */
	public static String getCameraPixels(Context context,int cameraId) {
		
		if(cameraId == CAMERA_NONE)
			return null;
		
		Camera camera = null;
		try {
			camera = Camera.open(cameraId);
			Camera.Parameters params = camera.getParameters();
			params.set("camera-id", 1);
			List<Camera.Size> sizeList = params.getSupportedPictureSizes();
			if (sizeList == null) {
				camera.release();
				return null;
			} else {
				int[] heights = new int[sizeList.size()];
				int[] widths = new int[sizeList.size()];
				for (int i = 0; i < sizeList.size(); i++) {
					Camera.Size size = sizeList.get(i);
					int h = size.height;
					int w = size.width;
					heights[i] = h;
					widths[i] = w;
				}
				// Height and width maxima are taken separately over all sizes. Example: 3000 and
				// 4000 give 12,000,000; divided by 10,000,000 that is 1.2, formatted with "#.0" to
				// "1.2", and times 10 it reads 12.0 before the mega_pixels string.
				float pixels = getMaxNumber(heights) * getMaxNumber(widths);
				camera.release();
				DecimalFormat decimalFormat = new DecimalFormat("#.0");
				String strPixels = decimalFormat.format(pixels / 10000000);
				return Float.parseFloat(strPixels) * 10 + context.getString(R.string.mega_pixels);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null)
				camera.release();
			return null;
		}		
	}
	
	/**
	 * Linear scan seeded with the first element; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getMaxNumber(int[] array) {
		int max = array[0];
		for (int i = 0; i < array.length; i++) {
			if (max < array[i]) {
				max = array[i];
			}
		}
		return max;
	}
	
}
