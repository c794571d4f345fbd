package cn.com.allevel.yilutongxing.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{

	private static final String TAG = "cn.com.allevel.yilutongxing.util.DateUtil";

	private static DateUtil instance;

	private DateUtil()
	{
		//单例构造方法
	}

	/**
	 * Formats as year.month.day in the device zone, as the date picker builds the day.
	 * Returns null if formatting throws.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(long timeStamp)
	{
		try
		{
			Date date = new Date(timeStamp);
			DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
			return dateFormat.format(date);
		}catch (Exception e)
		{
			LogUtils.logException(TAG, e.getMessage(), e);
		}
		return null;
	}
}
