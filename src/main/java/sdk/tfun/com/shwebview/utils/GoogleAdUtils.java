/*
 * Fetches the advertising id on a new thread because the lookup blocks. It reports through
 * GetGAIDListener on that same thread, so listeners must post to the main thread before touching
 * UI.
 */
package sdk.tfun.com.shwebview.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * 获取 Google 广告 ID (不能在主线程调用, 回调在子线程)
 */
public class GoogleAdUtils {

    public static void getGoogleAdvertisingId(final Context context, final GetGAIDListener listener) {
        new Thread(() -> {
            String googleAdvertisingId;
            try {
                googleAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                LogUtils.logE("获取 Google 广告 ID 失败 : " + e, GoogleAdUtils.class);
                listener.onFail();
                return;
            }
            listener.onSuccess(googleAdvertisingId);
        }).start();
    }

    public interface GetGAIDListener {
        void onSuccess(String googleAdvertisingId);

        void onFail();
    }
}
