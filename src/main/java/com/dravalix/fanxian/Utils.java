/*
 * Static helpers for a first-run flag in the default SharedPreferences, debug printing, and
 * storage queries. The singleton's constructor stores the context and looks up StorageManager's
 * getVolumePaths by reflection, caching the Method and manager in static fields; getVolumePaths
 * and getSdcardNumber use those fields, so getInstance must run before them. Free space is
 * reported in whole megabytes.
 */
package com.dravalix.fanxian;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {
	private static Context mContext;
	private static StorageManager mStorageManager;
	private static Method mMethodGetPaths;
	
	// Debugging
	public static final boolean DBG_ENABLED = true;
	
	// Store prefs data
	public static final String PREFS_FIELD_FIRST = "first";
	public static SharedPreferences sPrefs;
	public static SharedPreferences.Editor sEdit;
	
	public static boolean isFirstRun(Context context) {
		sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key counts as a first run, so this returns true until saveFirstRun stores
		// false.
		return sPrefs.getBoolean(PREFS_FIELD_FIRST, true);
	}
	
	public static void saveFirstRun(Context context, boolean isFirstRun) {
		sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		sEdit = sPrefs.edit();
		sEdit.putBoolean(PREFS_FIELD_FIRST, isFirstRun);
		// commit writes synchronously and returns whether it succeeded; the result is ignored
		// here.
		sEdit.commit();
	}
	
	/**
	 * DEBUG LOG
	 */
	public static void DBG_LOG(String msg) {
		if (DBG_ENABLED) {
			System.out.println(msg);
		}
	}
	
	private static Utils mUtils;
	
	private Utils(Context context) {
		mContext = context;
		StorageList(context);
	}
	
	public static Utils getInstance(Context context) {
		// Only the first context is used; later arguments are ignored.
		if (mUtils == null) {
			mUtils = new Utils(context);
		}
		
		return mUtils;
	}
	
	public String[] StorageList(Context context) {
		if (context != null) {
			mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			try {
				// getVolumePaths is a hidden StorageManager method, so it is found by name; if it
				// is missing, mMethodGetPaths stays null and this returns null.
				mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
				return getVolumePaths();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return null;
	}
	
	public String[] getVolumePaths() {
		String[] paths = null;
		try {
			// Any reflective failure is printed and leaves paths null.
			paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return paths;
	}
	
	public int getSdcardNumber() {
		// Starts at 1 if primary external storage is mounted; when the volume list is available it
		// is replaced by the number of volumes with at least 1 MB free, e.g. three paths with 120,
		// 0 and 30 MB give 2.
		int number = 0;
		// Confirm basic sdcard is mounted
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			number = 1;
		}
		
		try {
			// If the lookup failed, mMethodGetPaths is null and the resulting NullPointerException
			// lands in the final catch, leaving the mounted count.
			String paths[] = (String[]) mMethodGetPaths.invoke(mStorageManager);
			if (paths != null) {
				int count = 0;
				for (String str : paths) {
					if (getAvailableMemoryByPath(str) > 0) {
						count++;
					}
				}
				
				number = count;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return number;
	}
	
	public long getUsedSdcardSize() {
		// Returns the free megabytes at FanXian.sdcardPath, not the used space.
		return getAvailableMemoryByPath(FanXian.sdcardPath);
	}
	
   /** 
    * 根据路径得到存储设备的剩余容量（原理：利用Fs的断块*断块数量） 
    */  
    public long getAvailableMemoryByPath(String path) {  
        File file = new File(path);  
        if (file.exists()) {  
            StatFs stat = new StatFs(path);  
            long blockSize = stat.getBlockSize();  
            long availableBlocks = stat.getAvailableBlocks();  
            // Integer division rounds down, so less than 1 MB free reads as 0 and getSdcardNumber
            // won't count that volume.
            return (availableBlocks * blockSize)/1024/1024;  
        } else {  
            return 0;  
        }  
    }  
}
