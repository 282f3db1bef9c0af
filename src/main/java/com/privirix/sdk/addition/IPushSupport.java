/*
 * Declares callbacks to send a push, cancel a single push and cancel all pushes, each taking a map
 * of string arguments.
 */
package com.privirix.sdk.addition;

public interface IPushSupport {

	/**
	 * 取消所有推送
	 * 
	 * @param args
	 */
	public void cancelAllPush(java.util.Map<java.lang.String, java.lang.String> args);

	/**
	 * 发送推送
	 * 
	 * @param args
	 */
	public void push(java.util.Map<java.lang.String, java.lang.String> args);

	public void cancelPush(java.util.Map<java.lang.String, java.lang.String> args);

}
