/*
 * String helpers: formatCount appends a literal "w" to the number, and isBlank treats null, empty
 * and whitespace-only text as blank.
 */
package cn.com.allevel.yilutongxing.util;

import android.text.TextUtils;

public class TextUtil
{
	private static final String TAG = "cn.com.allevel.yilutongxing.util.TextUtil";

	public static String formatCount(long count)
	{
		return String.valueOf(count) + "w";
	}

	public static boolean isBlank(String input)
	{
		if (TextUtils.isEmpty(input)) return true;

		return input.trim().equals("");
	}
}
