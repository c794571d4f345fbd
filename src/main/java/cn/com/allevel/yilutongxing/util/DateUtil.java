package cn.com.allevel.yilutongxing.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil
{

	private static final String TAG = "cn.com.allevel.yilutongxing.util.q";

	private static DateUtil instance;

	private DateUtil()
	{
		//单例构造方法
	}

	/**
	 * Formats as year.month.day in UTC rather than the device zone, so 0 gives "1970.01.01".
	 * Returns null if formatting throws.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(long timeStamp)
	{
		try
		{
			Date date = new Date(timeStamp);
			DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			return dateFormat.format(date);
		}catch (Exception e)
		{
			LogUtils.logException(TAG, e.getMessage(), e);
		}
		return null;
	}
}
