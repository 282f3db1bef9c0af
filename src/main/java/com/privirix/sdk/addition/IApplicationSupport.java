/*
 * Declares the single callback that quits the game, given a map of string arguments.
 */
package com.privirix.sdk.addition;

public interface IApplicationSupport {

	/**
	 * 退出游戏
	 * 
	 * @param args
	 */
	public void quit(java.util.Map<java.lang.String, java.lang.String> args);
}
