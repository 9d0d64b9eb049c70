/*
 * Shared integer result codes: 1 reports success, and 2 to 4 each report a distinct failure case.
 */
package com.fendelix.jswebview.engine;

public class WConstants {
	// 注册Android接口成功
	public static final int SUCCESSED = 1;
	// 参数转换失败
	public static final int FAILED_TRANS_DATA = 2;
	// 方法不存在
	public static final int FAILED_NO_FUNCTION = 3;
	// 找不到js指定的Android方法
	public static final int FAILED_FUNCTION_NO_FOUND = 4;
}
