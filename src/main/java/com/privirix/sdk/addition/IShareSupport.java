/*
 * Shares content described by a string map of named arguments.
 */
package com.privirix.sdk.addition;

public interface IShareSupport {

	public void share(java.util.Map<java.lang.String, java.lang.String> args);
}
