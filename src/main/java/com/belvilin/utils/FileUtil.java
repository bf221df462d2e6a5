/*
 * Static helpers for the app's storage: they check that external storage is mounted, build and
 * create the app folders on it, and copy, delete, measure and size-format files. initDefaultFolder
 * must run first, because it sets the shared appSDHome that getAppSDHome, getAppSDCache and
 * getAppSDFiles read; before that call they return null. Folder creation goes through
 * createFolder, which does nothing unless external storage is mounted.
 */
package com.belvilin.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtil {

	private static final String TAG = FileUtil.class.getName();

	/**
	 * 相机图片存储
	 * 
	 * @param context
	 * @return
	 */
	public static File getCameraPath(Context context) {
		return StorageUtils.getOwnCacheDirectory(context, "/Garravex/BBS/Camera/");
	}

	private static String appSDHome;

	public static void initDefaultFolder() {
		// Example: the home is root/garravex2_0 with cache, files and vid below it. If storage is
		// not mounted, appSDHome is still set but no folder is made.
		appSDHome = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garravex2_0";
		String cachePath = appSDHome + "/cache";
		String filesPath = appSDHome + "/files";
		String videoPath = appSDHome + "/vid";
		createFolder(cachePath);
		createFolder(filesPath);
		createFolder(videoPath);
	}

	public static boolean isExistSD() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			L.d(TAG, "sd卡不存在");
			return false;
		}
	}

	/**
	 * 获取SD内存 或者内存路径 sd卡存在，获取SD卡路径，sd卡不存在，获取系统内存路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getSDPath(Context context) {
		// Falls back to the internal files directory, so unlike the no-argument overload it still
		// gives a path when no card is mounted.
		if (isExistSD()) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			Log.w(TAG, "SD卡存在,路径：" + path);
			return path;
		} else {
			String path = context.getFilesDir().getAbsolutePath();
			Log.w(TAG, "SD卡不存在,使用内存路径：" + path);
			return path;
		}
	}

	/**
	 * 获取sd卡路径
	 * 
	 * @return
	 */
	public static String getSDPath() {
		String path = null;
		if (isExistSD()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	/**
	 * 获取本程序在SD上的文件夹
	 * 
	 * @return
	 */
	public static String getAppSDHome() {
		return appSDHome;
	}

	/**
	 * 获取SD程序缓存
	 * 
	 * @return
	 */
	public static String getAppSDCache() {
		// Only builds the path string; it does not create the folder.
		String cachePath = null;
		if (getAppSDHome() != null)
			cachePath = getAppSDHome() + "/cache";
		return cachePath;
	}

	/**
	 * 获取SD程序文件
	 * 
	 * @return
	 */
	public static String getAppSDFiles() {
		String filesPath = null;
		if (getAppSDHome() != null)
			filesPath = getAppSDHome() + "/files";
		return filesPath;
	}

	/**
	 * 在SD卡上创建文件夹
	 */
	public static boolean createFolder(String folderPath) {
		// Checked first, so false comes back without a card even for a path on internal storage.
		if (!isExistSD()) {
			L.d(TAG, "sd卡不存在");
			return false;
		}
		boolean bol = false;
		try {
			L.d(TAG, "创建文件夹：" + folderPath);
			File file = new File(folderPath);
			// An existing path counts as success, so repeat calls also return true; mkdirs also
			// creates any missing parent folders.
			if (!file.exists()) {
				bol = file.mkdirs();
			} else {
				bol = true;
			}
		} catch (Exception e) {
			L.d(TAG, "创建文件夹失败");
		}
		return bol;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean DeleteFile(File file) {
		// Returns true for a file or for an empty or unlistable directory. For a directory with
		// children it recurses into each child and returns false, and the directory entry itself
		// is not deleted.
		boolean bol = false;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				bol = true;
			} else if (file.isDirectory()) {
				File childFile[] = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					bol = true;
				} else {
					for (File f : childFile) {
						DeleteFile(f);
					}
				}
			}
		}
		return bol;
	}

	/**
	 * 复制文件
	 * 
	 * @param sourceFile
	 *            源文件路径
	 * @param copyToPath
	 *            复制到的路径
	 * @return
	 */
	public static String copyFile(Context context, String sourceFile, String copyToPath) {

		try {
			// When the source is missing nothing is copied, yet copyToPath is still returned; only
			// an exception yields an empty string.
			File oldFile = new File(sourceFile);
			if (oldFile.exists()) {

				InputStream is = new FileInputStream(oldFile);

				FileOutputStream fs = new FileOutputStream(copyToPath);
				byte[] buffer = new byte[1024];
				int byteread = 0;
				while ((byteread = is.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				fs.flush();
				fs.close();
				is.close();
			}
			return copyToPath;
		} catch (Exception e) {
			L.d(TAG, "复制文件异常");
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取文件大小
	 * 
	 * @param f
	 * @return
	 */
	public static long getFileSizes(File f) throws Exception {
		long size = 0;
		// The size comes from available() on a fresh stream. A missing file is created empty and 0
		// is returned.
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			f.createNewFile();
			System.out.println("文件不存在");
		}
		return size;
	}

	/**
	 * 获取文件夹大小
	 * 
	 * @param f
	 * @return
	 */
	public static long getFileSize(File f) throws Exception {
		// Sums length() of every file below f, recursing into folders; a plain file or an
		// unreadable folder lists null and yields 0.
		long size = 0;
		File flist[] = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		// Thresholds are powers of 1024. Example: 1536 gives 1536/1024 = 1.50K and 5242880 gives
		// 5.00M; zero or negative input gives 0K.
		if (fileS <= 0) {
			fileSizeString = "0K";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	public static String FormetFileSize(double fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		if (fileS <= 0) {
			fileSizeString = "0K";
		} else if (fileS < 1024) {
			fileSizeString = df.format(fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format(fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format(fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format(fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 文件夹下的文件数量
	 * 
	 * @param file
	 * @return
	 */
	public static long getlist(File file) {
		// Counts files, not folders. Each subfolder is counted once in flist.length, then its own
		// count is added and one is taken off. Example: a.txt plus sub/ holding b.txt and c.txt
		// gives 2 + 2 - 1 = 3.
		File flist[] = file.listFiles();
		long size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getlist(flist[i]);
				size--;
			}
		}
		return size;
	}

}
