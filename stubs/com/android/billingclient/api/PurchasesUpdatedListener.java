// Stand-in for Google Play Billing's PurchasesUpdatedListener: told each purchase's outcome.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
