/*
 * Declares the single callback an addition implements to play an ad, given string arguments.
 */
package com.privirix.sdk.addition;

public interface IAdSupport {

	/**
	 * 播放广告
	 * 
	 * @param args
	 */
	public void playAd(java.util.Map<java.lang.String, java.lang.String> args);
}
