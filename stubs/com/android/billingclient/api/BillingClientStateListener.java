// Stand-in for Google Play Billing's BillingClientStateListener: told the connection result.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
