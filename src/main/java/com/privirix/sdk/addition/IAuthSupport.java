/*
 * Auth requests and their cancellation, each taking a string map of arguments.
 */
package com.privirix.sdk.addition;

public interface IAuthSupport {

	public void auth(java.util.Map<java.lang.String, java.lang.String> args);

	public void cancelAuth(java.util.Map<java.lang.String, java.lang.String> args);
}
