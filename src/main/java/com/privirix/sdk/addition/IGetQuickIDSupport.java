/*
 * Declares the single callback that requests a QuickID, taking a map of string arguments.
 */
package com.privirix.sdk.addition;

public interface IGetQuickIDSupport {

	/**
	 * 获取QuickID
	 *
	 * @param args
	 */
	public void GetQuickID(java.util.Map<java.lang.String, java.lang.String> args);

}
