/*
 * Callback that receives an error code and the purchase transaction it concerns.
 */
package com.privirix.sdk.addition.purchase;

public interface PrePurchaseHandler {

    public void handle(int errorCode, PurchaseTransaction trans);
}
