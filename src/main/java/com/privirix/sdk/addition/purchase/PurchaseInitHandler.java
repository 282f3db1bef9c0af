/*
 * Callback that PurchaseUtil.init invokes after each load attempt that found a catalog file.
 */
package com.privirix.sdk.addition.purchase;

public interface PurchaseInitHandler {

    public void handle(boolean isSuccess);
}
