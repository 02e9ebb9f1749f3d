/*
 * Drives Google Play in-app purchases: connects a BillingClient, looks up one product, launches
 * the purchase screen and consumes each finished purchase so it can be bought again. Calls must go
 * init, then pay, because mBillingClient and mAccount come from init. One GooglePayCallback is
 * kept for the current purchase, and every later result reports to it: query failure, launch
 * failure, purchase update and consume. The class is itself the purchase listener, so Play results
 * arrive in onPurchasesUpdated.
 */
package sdk.tfun.com.shwebview.wallet;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.utils.GooglePayCallback;
import sdk.tfun.com.shwebview.wallet.callback.GoogleWalletInitCallBack;

/**
 * Google Play 支付: 连接, 购买, 消耗
 */
public class TapfunsPlatform implements PurchasesUpdatedListener {

    /**
     * The single shared instance, created on first getIntance call.
     */
    private static TapfunsPlatform sTapfunsPlatform;
    private BillingClient mBillingClient;
    private String mAccount;
    private GooglePayCallback mPayCallback;     // 当前这笔购买的回调

    public static TapfunsPlatform getIntance() {
        // Creation happens under the class lock so two threads can't each make an instance.
        synchronized (TapfunsPlatform.class) {
            if (sTapfunsPlatform == null) {
                sTapfunsPlatform = new TapfunsPlatform();
            }
        }
        return sTapfunsPlatform;
    }

    /**
     * 连接 Google Play 支付服务
     */
    public void tapfunsInitGoogleBill(Activity activity, String account, final GoogleWalletInitCallBack callBack) {
        // Kept for tapfunsGooglePay, which attaches its MD5 to the purchase.
        mAccount = account;
        // Pending purchases are enabled, so purchases may arrive in a state other than PURCHASED;
        // onPurchasesUpdated handles that case.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.logI("Google 支付初始化结果 : " + errorMessage(billingResult), TapfunsPlatform.class);
                // Only OK counts as ready, and any other code passes its debug message to
                // initFail.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callBack.initSuccess();
                } else {
                    callBack.initFail(billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged here, so the init callback is not told of the disconnect.
                LogUtils.logW("Google 支付服务已断开", TapfunsPlatform.class);
            }
        });
    }

    /**
     * 购买商品, 结果由 onPurchasesUpdated 返回; 在主线程调用
     */
    public void tapfunsGooglePay(final Activity activity, String productId, final String sdkOrderNo, GooglePayCallback callback) {
        // Stored first, since every failure below and every result in onPurchasesUpdated and
        // consumePurchase reports through this field.
        mPayCallback = callback;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The lookup is asynchronous; the lambda runs later with the result for this single in-app
        // SKU.
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mPayCallback.onPayFail(errorMessage(billingResult));
                return;
            }
            // An unknown product id comes back as a null or empty list.
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                mPayCallback.onPayFail("product not found : " + productId);
                return;
            }
            // Only the first detail is used; the account MD5 and the SDK order number are attached
            // to the purchase as its account and profile ids.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.get(0))
                    .setObfuscatedAccountId(CommonUtils.getMD5(mAccount))
                    .setObfuscatedProfileId(sdkOrderNo)
                    .build();
            BillingResult launchResult = mBillingClient.launchBillingFlow(activity, flowParams);
            // OK here only means the purchase screen opened, and the outcome arrives in
            // onPurchasesUpdated.
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mPayCallback.onPayFail(errorMessage(launchResult));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.logI("购买结果 : " + errorMessage(billingResult), TapfunsPlatform.class);
        // A user cancel also arrives as a non-OK code and is reported as a failure.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            mPayCallback.onPayFail(errorMessage(billingResult));
            return;
        }
        // Each purchase reports separately, so a batch of two can call the callback twice.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                consumePurchase(purchase);
            } else {
                // Non-purchased entries are not consumed and are reported as failures with their
                // order id.
                mPayCallback.onPayFail("purchase pending : " + purchase.getOrderId());
            }
        }
    }

    /**
     * 消耗已购买的商品, 成功后才算充值成功
     */
    private void consumePurchase(final Purchase purchase) {
        // Consumes by purchase token; until this succeeds the product stays owned.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            LogUtils.logI("消耗结果 : " + purchase.getOrderId() + " " + errorMessage(billingResult), TapfunsPlatform.class);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // onPaySuccess carries no purchase data, so the caller only learns that it worked.
                mPayCallback.onPaySuccess();
            } else {
                mPayCallback.onPayFail(errorMessage(billingResult));
            }
        });
    }

    public void onDestroy() {
        // The null check lets this run before init or twice, and after it paying needs a new init.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private static String errorMessage(BillingResult billingResult) {
        // E.g. code 1 with debug message "x" gives "responseCode = 1 debugMessage = x".
        return "responseCode = " + billingResult.getResponseCode() + " debugMessage = " + billingResult.getDebugMessage();
    }
}
