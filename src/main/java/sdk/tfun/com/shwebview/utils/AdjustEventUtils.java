/*
 * Sends one Adjust event identified by its event token, after logging the token.
 */
package sdk.tfun.com.shwebview.utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * Adjust 打点
 */
public class AdjustEventUtils {

    public static void trackEventToken(String token) {
        LogUtils.logI("Adjust 打点 : " + token, AdjustEventUtils.class);
        Adjust.trackEvent(new AdjustEvent(token));
    }
}
