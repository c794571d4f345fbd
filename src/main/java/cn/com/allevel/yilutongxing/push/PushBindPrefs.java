/*
 * Records whether push binding succeeded by storing the string "ok" or "not" under bind_flag in
 * the default shared preferences. It reads the flag back case-insensitively, and a missing key
 * reads as not bound.
 */
package cn.com.allevel.yilutongxing.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PushBindPrefs {
	public static String defaultBindFlag = "";

	public static void setBindFlag(Context ctx, boolean ok) {
		String bindFlag = ok ? "ok" : "not";
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("bind_flag", bindFlag);
		ed.commit();
	}

	public static boolean isBound(Context ctx) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String bindFlag = sp.getString("bind_flag", "");
		return "ok".equalsIgnoreCase(bindFlag);
	}
}
