/*
 * Defines the event names and the one callback through which additions report an event, an integer
 * error code and a string argument map.
 */
package com.privirix.sdk.addition;

public interface IAdditionEventHandle {

	/**
	 * These constants are the values passed as handleEvent's event argument; purchase results, for
	 * example, arrive as EVENT_PURCHASE.
	 */
	public static String EVENT_INIT = "init";

	public static String EVENT_SETTING = "setting";

	public static String EVENT_QUERY = "query";

	public static String EVENT_AUTH = "auth";

	public static String EVENT_CANCELAUTH = "cancelauth";

	public static String EVENT_PURCHASE = "purchase";

	public static String EVENT_SHARE = "share";

	public static String EVENT_AD = "ad";

	public static String EVENT_QUIT = "quit";

	public static String EVENT_NATIVE = "native";

	/**
	 * 事件
	 * 
	 * @param event 事件
	 * @param errorCode 错误码
	 */
	public void handleEvent(final java.lang.String event, final int errorCode,
			java.util.Map<java.lang.String, java.lang.String> args);
}
