/*
 * Result of a Google Play purchase: success, or failure with error text.
 */
package sdk.tfun.com.shwebview.utils;

/**
 * Google Play 充值结果
 */
public interface GooglePayCallback {

    void onPaySuccess();

    void onPayFail(String errorInfo);
}
