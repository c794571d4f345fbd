/*
 * Disk helpers used by DiskCache: the free space of the file system holding a path, and the app's
 * external cache directory.
 */
package cn.com.allevel.yilutongxing.util.disk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DiskUtil
{

	public static final String TAG = "cn.com.allevel.yilutongxing.util.disk.DiskUtil";

	private DiskUtil()
	{
	}

	/**
	 * Get available size on disk.
	 *
	 * @return available size in bytes
	 */
	@SuppressLint("NewApi")
	public static long getAvailableSize(File file)
	{
		StatFs stats = new StatFs(file.getPath());
		// Casting the block size to long before multiplying keeps the product from overflowing int
		// on large volumes.
		return (long) stats.getBlockSize()
				* stats.getAvailableBlocks();
	}
	
	@SuppressLint("NewApi")
	public static File getDiskCacheDir(Context context)
	{
		if (DiskUtil.isExternalCacheSupported())
		{
			return context.getExternalCacheDir();
		}
		else
		{
			// before SDK 8, getExternalCacheDir() not support
			String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			return new File(Environment.getExternalStorageDirectory().getPath()
					+ cacheDir);
		}
	}
	
	public static boolean isExternalCacheSupported()
	{
		// True on API level 8 (FROYO) and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

}
