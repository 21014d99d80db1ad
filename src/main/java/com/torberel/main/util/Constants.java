/*
 * Shared settings: a reassignable app id and a fixed server base address.
 */
package com.torberel.main.util;

public class Constants {
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	
	public static final String SERVER_PATH = "http://m.app.example";
}
