// Stand-in for Google Play Billing's SkuDetails: a product the billing flow is launched for.
package com.android.billingclient.api;

public class SkuDetails {

    SkuDetails() {
    }
}
