/*
 * Wraps android.util.Log and System.out so that output appears only while the string resource
 * debugLog equals "1". Every method reads that resource afresh from MyApplication.mApp on each
 * call, so that field must be set before any logging. When output is off, the Log variants return
 * 0 instead of the byte count Log would return.
 */
package cn.ralrotra.client703021.api;

import android.util.Log;

import cn.ralrotra.client703021.MyApplication;
import cn.ralrotra.client703021.R;

/**
*
* 主要对输入输出的封装，方便正式发布时关闭
*
*/
public class LogPrint {
	public static int v(String tag, String msg) {
		// With debugLog set to "0" this returns 0 and writes nothing; with "1" it returns Log.v's
		// result.
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.v(tag, msg):0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.v(tag, msg, tr):0;
	}
	
	public static int d(String tag, String msg) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.d(tag, msg):0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.d(tag, msg, tr):0;
	}

	public static int i(String tag, String msg) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.i(tag, msg):0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.i(tag, msg, tr):0;
	}

	public static int w(String tag, String msg) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.w(tag, msg):0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.w(tag, msg, tr):0;
	}

	/**
	 * This overload has no message text; only the throwable is logged.
	 */
	public static int w(String tag, Throwable tr) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.w(tag, tr):0;
	}
	
	/**
	 * Errors are gated the same way, so with debugLog off even Log.e output is dropped.
	 */
	public static int e(String tag, String msg) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.e(tag, msg):0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return MyApplication.mApp.getString(R.string.debugLog).equals("1")?Log.e(tag, msg, tr):0;
	}
	
	/**
	 * The print and println methods return nothing, so callers cannot tell whether anything was
	 * written.
	 */
	public static void println() {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.println();
	}
	
	public static void println(String x) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.println(x);
	}

	public static void println(boolean x) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.println(x);
	}
	
	public static void println(int x) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.println(x);
	}
	
	public static void println(Object x) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.println(x);
	}
	
	public static void print(String s) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.print(s);
	}
	
	public static void print(boolean b) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.print(b);
	}
	
	public static void print(int i) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.print(i);
	}

	public static void print(Object obj) {
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))System.out.print(obj);
	}
}
