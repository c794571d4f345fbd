/*
 * Picks the cache root: the external cache when storage is mounted, otherwise the internal cache
 * dir. open creates the directory and returns an instance only when it is writable and has more
 * free space than requested. clearExpired resolves a subdirectory via getCacheFile and
 * getCachePath, then passes it to deleteExpiredFiles.
 */
package cn.com.allevel.yilutongxing.util.disk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.allevel.yilutongxing.util.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds cache file paths and removes expired cache files.
 */
public class DiskCache
{

	private static final String			TAG					= "cn.com.allevel.yilutongxing.util.disk.DiskCache";

	private static final FilenameFilter	FILENAME_FILTER		= new FilenameFilter()
															{
																@Override
																public boolean accept(File dir,
																		String name)
																{
																	return name.startsWith("");
																}
															};

	/**
	 * Access-ordered LinkedHashMap (third argument true), wrapped for synchronized access.
	 */
	private final Map<String, String>	lruMap				= Collections
																	.synchronizedMap(new LinkedHashMap<String, String>(
																			32,
																			0.75f, true));
	private final int					maxEntries			= 1024;
	private final File					cacheDir;
	private int							fileCount			= 0;
	private int							byteCount			= 0;

	private long						maxSize				= 41943040L;

	private Bitmap.CompressFormat		compressFormat		= Bitmap.CompressFormat.JPEG;
	private int							compressQuality		= 70;

	private DiskCache(File diskCacheDir, long size)
	{
		this.cacheDir = diskCacheDir;
		this.maxSize = size;
	}

	public static DiskCache open(Context context, File dir, long cacheMustSize)
	{
		if (!dir.exists())
		{
			dir.mkdirs();
		}

		// Returns null when the path is not a writable directory or free space is at or below
		// cacheMustSize. For example, 40 MB requested with exactly 40 MB free fails.
		if (!dir.isDirectory() || !dir.canWrite()
				|| DiskUtil.getAvailableSize(dir) <= cacheMustSize)
		{
			return null;
		}
		return new DiskCache(dir, cacheMustSize);
	}

	public static String getCachePath(Context context)
	{
		String cachePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			cachePath = DiskUtil.getDiskCacheDir(context).getPath();
		}
		else
		{
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath;
	}
	
	public String getFilePath(String fileName)
	{
		return buildFilePath(cacheDir, fileName);
	}
	
	public static String buildFilePath(File dir, String fileName)
	{
		try
		{
			// Asterisks are stripped, then UTF-8 URL-encoding escapes slashes and other separators
			// so the name stays a single file inside dir. For example, "a/b c" becomes "a%2Fb+c".
			fileName = fileName.replace("*", "");
			fileName = URLEncoder.encode(fileName, "UTF-8");
			return dir.getAbsolutePath() + File.separator + fileName;
			
		} catch (UnsupportedEncodingException e)
		{
			LogUtils.logException(TAG, "createFilePath - " + e.getMessage(), e);
		}
		return null;
	}

	public static void clearExpired(Context c, String dir)
	{
		File cacheDir = getCacheFile(c, dir);
		deleteExpiredFiles(cacheDir);
	}

	// Deletes files last modified more than ten days ago
	private static void deleteExpiredFiles(File dir)
	{
		if (dir == null) return;

		File[] files = dir.listFiles(FILENAME_FILTER);
		// listFiles returns null when the directory is missing or unreadable, and then nothing is
		// deleted.
		if (files == null) return;

		long now = System.currentTimeMillis();
		for (int i = 0; i < files.length; i++)
		{
			long time = now - files[i].lastModified();
			// 864000000 ms is 10 days (10 × 86,400,000). A file with a future modification time
			// gets a negative age and is kept.
			if (time > 864000000L)
			{
				files[i].delete();
			}
		}
	}

	public static File getCacheFile(Context c, String dir)
	{
		String cachePath = getCachePath(c);
		return new File(cachePath + File.separator + dir);
	}

}
