/*
 * Receives the billing connection result: success, or failure with its debug message.
 */
package sdk.tfun.com.shwebview.wallet.callback;

/**
 * Google Play 支付初始化结果
 */
public interface GoogleWalletInitCallBack {

    void initSuccess();

    void initFail(String errorMsg);
}
