/*
 * Stand-in for the billing library's purchase record (outside code that can't be had here). The kit
 * only carries it to InitListener.onPurchaseRestored, so it has no members; nothing here pays.
 */
package com.drarania.purchase;

public class PurchaseData {
}
