/*
 * Static native entry points backed by a library loaded when the class initializes; if loading
 * fails, the class cannot be used.
 */
package dorralin.pro.Utils;

import android.app.Activity;

import dorralin.pro.Strings;

public class JniUtil {
	static {
		System.loadLibrary(Strings.decode(""));
	}

	public native static void init();
	public native static void bindActivity(Activity context, String key);
	public native static String encrypt(String str, String initVector);
	public native static String decrypt(String encrypted, String initVector);
	public native static String getAppKey(String key);
	public native static void setConfig(String config);
}
