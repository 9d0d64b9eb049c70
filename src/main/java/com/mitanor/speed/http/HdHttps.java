/*
 * Fetches the SDK configuration as a raw string over HTTPS. getConfig builds the URL from base,
 * the config path and the game ID, and sends API-version and OS-type headers. It returns the body
 * only for HTTP 200, and returns null for any other status or any exception.
 */
package com.mitanor.speed.http;

import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HdHttps {
	public static String base = "https://api.sdkhost.example";

	public static String active = "/sdk/active.api";
	public static String config = "/sdk/config.api";

	private static String apiVer = "1.0";
	
	private static String sdkVercode = "3";
	private static String sdkVersion = "3";
                          
	/** 
	 * 拉取SDK配置信息
	 */  
	public static String getConfig(String gameId) {
		HttpsURLConnection httpsConn = null;

		try {
			// The game ID is appended as it is, so "42" gives base + "/sdk/config.api?id=42".
			URL myURL = new URL(base + config + "?id=" + gameId); // 建立链接
			
			httpsConn = (HttpsURLConnection) myURL.openConnection();
			httpsConn.addRequestProperty("ApiVer", apiVer);
			httpsConn.addRequestProperty("OsType", "android");
			
			httpsConn.setRequestMethod("GET"); // 设置请求方式
			
			// 设置连接超时时间
			httpsConn.setConnectTimeout(10 * 1000);
			// 设置读取主机响应超时时间
			httpsConn.setReadTimeout(5 * 1000);
			// 对响应码进行判断
			if (httpsConn.getResponseCode() == 200) {
				// 取得输入流，并使用Reader读取
				InputStreamReader insr = new InputStreamReader(
						httpsConn.getInputStream());
				// Reads one char at a time until -1 (end of stream), decoding with the platform
				// default charset.
				int respInt = insr.read();
				StringBuffer buffer = new StringBuffer();

				while (respInt != -1) {
					buffer.append((char) respInt);
					respInt = insr.read();
				}

				String result = buffer.toString();
				
				// The whole response body is printed to standard output.
				System.out.println("result==>"+result);
				
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
            return null;
		} finally {
			// The finally block runs after the return value has been computed, so the connection
			// is closed on every path.
			if (httpsConn != null) {
				// 断开连接
				httpsConn.disconnect();
			}
		}
	}
}
