/*
 * Static helpers that copy an asset into the files directory, read an asset or file into bytes or
 * text, and write bytes to a path. Each method catches IOException itself and prints it, so
 * callers never see the exception. After an error they return a partial or empty result instead,
 * or null in the case of getAssetsFileBytes.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetsUtils {

	public static void write(String msg, String outPath) {

	}

	/**
	 * Copy an asset file to the app's files directory
	 */
	public static void copyAssetFile(Context context, String fileName) {

		// The destination has the same name under getFilesDir; FileOutputStream truncates any
		// existing file there.
		String pathOfOutput = context.getFilesDir() + File.separator + fileName;

		// Both streams are closed on every path, an error included.
		try (InputStream in = context.getAssets().open(fileName);
				OutputStream out = new FileOutputStream(pathOfOutput)) {

			// Copies in 100-byte chunks until read returns -1.
			byte[] buf = new byte[100];
			int len;
			while ((len = in.read(buf, 0, buf.length)) > 0) {
				out.write(buf, 0, len); // write output
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null if the asset cannot be opened or read, otherwise its full contents.
	 */
	public static byte[] getAssetsFileBytes(Context context, String fileName) {
		byte[] buffer = null;
		try (InputStream inputStream = context.getAssets().open(fileName)) {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] temp = new byte[100];

			int len = 0;
			while ((len = inputStream.read(temp, 0, temp.length)) > 0) {
				byteArrayOutputStream.write(temp, 0, len);
			}
			buffer = byteArrayOutputStream.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	public static String getAssetsFileString(Context context, String fileName) {
		StringBuilder sb = new StringBuilder();

		AssetManager am = context.getAssets();
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					am.open(fileName)));
			String line = null;
			while ((line = bf.readLine()) != null) {
				// readLine strips each line ending and "\n" is appended, so "\r\n" endings become
				// "\n" and the result always ends with a newline when the input has any text.
				sb.append(line + "\n");
			}

			bf.close();
			bf = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Same line handling as getAssetsFileString, reading the file with the platform's default
	 * charset.
	 */
	public static String getFileString(File f) {
		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)));
			String line = null;
			while ((line = bf.readLine()) != null) {
				sb.append(line + "\n");
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Writes the whole array in one call, replacing any existing file at the path.
	 */
	public static void writeFileByBytes(String path, byte[] bytes) {
		InputStream is;
		is = new ByteArrayInputStream(bytes);
		try {
			FileOutputStream fos = new FileOutputStream(new File(path));
			fos.write(bytes);
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
