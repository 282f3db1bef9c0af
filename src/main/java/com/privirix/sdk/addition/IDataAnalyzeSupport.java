/*
 * Records an analytics event whose arguments arrive as a string map.
 */
package com.privirix.sdk.addition;

public interface IDataAnalyzeSupport {

	public void recordEvent(java.util.Map<java.lang.String, java.lang.String> args);
}
