/*
 * Continues SHSDK startup after wallet initialisation. Success fetches the game URL, sets up
 * Facebook sharing and registers the login and pay callbacks. Failure shows a dialog whose confirm
 * button retries initGoogleWallet, repeating until it succeeds.
 */
package sdk.tfun.com.shwebview;

import sdk.tfun.com.shwebview.view.DialogUtils;
import sdk.tfun.com.shwebview.wallet.callback.GoogleWalletInitCallBack;

class SHSDKWalletInitCallback implements GoogleWalletInitCallBack {

    final SHSDK sdk;

    SHSDKWalletInitCallback(SHSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void initSuccess() { // 初始化成功后获取游戏链接, 并初始化分享和监听
        sdk.getGameUrl();
        sdk.initFbShare();
        sdk.initListener();
    }

    @Override
    public void initFail(String errorMsg) { // 初始化失败提示重试
        DialogUtils.showMessageDialog(SHSDK.sActivity, sdk.getString(R.string.dialog_tips),
                sdk.getString(R.string.dialog_retry_message),
                sdk.getString(R.string.dialog_tips_confirm), (dialog, which) -> sdk.initGoogleWallet());
    }
}
