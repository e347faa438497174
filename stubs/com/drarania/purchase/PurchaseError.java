/*
 * Stand-in for the billing library's error type (outside code that can't be had here). The kit only
 * carries it to InitListener.onPurchaseInitFail, so it has no members.
 */
package com.drarania.purchase;

public class PurchaseError {
}
