/*
 * Logs under one tag and can be switched off by a single flag. format() adds the calling class's
 * simple name, method name and line to each message, e.g. "[Foo.bar:42]:hello".
 */
package com.mitanor.speed.util;

import android.util.Log;

public class ZLog {
	
	public static String TAG = "m5399_log";

	private static boolean enable = true;

	/**
	 * Index 4 is correct only when format is called directly from one of the public log methods;
	 * calling it through another helper would shift the frame.
	 */
	private static final String format(String msg) {
		String ret = msg;
		try {
			StackTraceElement[] sta = Thread.currentThread().getStackTrace();
			// frame of the code that called the log method
			StackTraceElement st = sta[4];
			String clsName = st.getClassName();
			// Keeps only the part after the last dot, e.g. "com.x.Foo" becomes "Foo".
			String[] clss = clsName.split("[.]");
			String name = clss[clss.length - 1];
			String met = st.getMethodName();
			int line = st.getLineNumber();
			ret = String.format("[%s.%s:%s]:%s", name, met, line, msg);
		} catch (Exception e) {
		}
		// If anything above throws, such as a stack too short for index 4, the message is logged
		// without the prefix.
		return ret;
	}

	public static void d(String msg) {
		if (enable) {
			Log.d(TAG, format(msg));
		}
	}

	public static final void d(String msg, Throwable tr) {
		if (enable) {
			Log.d(TAG, format(msg), tr);
		}
	}


	public static void e(String msg) {
		if (enable) {
			Log.e(TAG, format(msg));
		}
	}

	public static void e(String msg, Throwable tr) {
		if (enable) {
			Log.e(TAG, format(msg), tr);
		}
	}

	public static void i(String msg) {
		if (enable) {
			Log.i(TAG, format(msg));
		}
	}

	public static void v(String msg) {
		if (enable) {
			Log.v(TAG, format(msg));
		}
	}

	public static void w(String msg) {
		if (enable) {
			Log.w(TAG, format(msg));
		}
	}
}
