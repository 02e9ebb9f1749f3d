// Stand-in for Google Play Billing's BillingClient: connects, lists any product id asked for,
// and answers every purchase unpaid (USER_CANCELED) on the main thread. Only a test may make it
// pay (setPurchasePaidForTest) or make the connection fail (setConnectionFailsForTest).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean sPurchasePaidForTest = false;
    private static boolean sConnectionFailsForTest = false;

    /** For tests only: true makes the next purchases answer paid. */
    public static void setPurchasePaidForTest(boolean paid) {
        sPurchasePaidForTest = paid;
    }

    /** For tests only: true makes startConnection answer BILLING_UNAVAILABLE. */
    public static void setConnectionFailsForTest(boolean fails) {
        sConnectionFailsForTest = fails;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final BillingResult result = sConnectionFailsForTest
                ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")
                : new BillingResult(BillingResponseCode.OK, "");
        // Answers at once on the main looper, with no service to bind, so
        // onBillingServiceDisconnected is never called here.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Gives one empty SkuDetails for each requested id, even ids that are not real
            // products; Play Billing lists only products it knows.
            list.add(new SkuDetails());
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * Shows no purchase screen and ignores params; the outcome reaches the app only through the
     * listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (sPurchasePaidForTest) {
            final Purchase purchase = new Purchase("GPA.test-" + UUID.randomUUID(), UUID.randomUUID().toString());
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""),
                params.getPurchaseToken()));
    }

    /**
     * Empty body: nothing is closed, unlike Play Billing, which ends its service connection here.
     */
    public void endConnection() {
    }
}
