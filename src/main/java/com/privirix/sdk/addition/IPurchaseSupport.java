/*
 * Starts a purchase from a string map of named arguments.
 */
package com.privirix.sdk.addition;

public interface IPurchaseSupport {

	public void purchase(java.util.Map<java.lang.String, java.lang.String> args);
}
