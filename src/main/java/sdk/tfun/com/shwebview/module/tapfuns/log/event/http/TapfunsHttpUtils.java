/*
 * Sends named analytics events to a server, first getting a short-lived token when none is held or
 * the held one has expired. uploadEvent asks isTokenInvalid; if a token is needed, refreshToken
 * posts a fresh random uuid and timestamp, stores the returned token in the static
 * tapfunsTokenBean, and passes it to a callback that calls uploadEvent again. With a valid token,
 * uploadEvent builds the parameters, signs them with buildSign and posts them, only logging the
 * reply. The token bean is process-wide static state, written from the HTTP success callback and
 * read by every upload.
 */
package sdk.tfun.com.shwebview.module.tapfuns.log.event.http;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.StringResponseListener;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import sdk.tfun.com.shwebview.lib.base.application.App;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.lib.base.util.LocaleUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.module.tapfuns.log.event.bean.TapfunsTokenBean;

public class TapfunsHttpUtils {

    /**
     * Null until the first successful refresh; each refresh assigns a whole new bean rather than
     * editing this one, so a reader sees either the old token or the new one.
     */
    private static TapfunsTokenBean tapfunsTokenBean;

    public static void uploadEvent(String event) {
        LogUtils.i("TapfunsHttpUtils-uploadEvent : eventName = " + event);
        // Null or empty names return before any token work, so no request of either kind is made.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (isTokenInvalid()) {
            // 刷新失败时不再重试,避免无限循环请求
            refreshToken(tapfunsTokenBean -> {
                // Only onFailed passes null. The repeated call checks isTokenInvalid again, so
                // with a freshly stored token it goes to the upload branch instead of refreshing.
                if (tapfunsTokenBean != null) {
                    uploadEvent(event);
                }
            });
        } else {
            String url = Constants.BASEURL + "api/app_ev/record.php";
            // The TreeMap keeps the keys in sorted order, so the logged and posted parameters come
            // out in a stable order.
            Map<String, String> params = new TreeMap<>();
            params.put("uuid", tapfunsTokenBean.uuid);
            params.put("report_time", CommonUtils.getUnixTimestamp());
            params.put("pkg_name", App.getInstance().getPackageName());
            params.put("game_code", Constants.GAME_ID);
            params.put("channel_code", Constants.CHANNEL_ID);
            params.put("language", LocaleUtils.getApplicationLocaleString());
            params.put("device_id", Constants.GOOGLE_ADVERTISING_ID);
            params.put("user_agent", Constants.SYSTEM_USER_AGENT);
            params.put("platform", Constants.SYS_TYPE);
            params.put("os_version", CommonUtils.getDeviceVersion());
            params.put("device_type", CommonUtils.getSystemModel());
            params.put("event_name", event);
            params.put("token", tapfunsTokenBean.token);
            // uname is optional and is not one of the four values that buildSign reads, so adding
            // or dropping it leaves the signature unchanged.
            if (!TextUtils.isEmpty(Constants.UNAME)) {
                params.put("uname", Constants.UNAME);
            }
            // The signature must be added after uuid, report_time, pkg_name and token are set,
            // because buildSign reads them back from this map.
            params.put("sign", buildSign(params));
            LogUtils.i("TapfunsHttpUtils-refreshToken: url = " + url + " params = "
                    + CommonUtils.mapToString(params));
            // The reply is only logged; a failed upload is not retried, so that event is not sent
            // again.
            SHHttpUtils.getInstance().post().params(params).url(url).enqueue(new StringResponseListener() {
                @Override
                public void onSuccess(int responseCode, String response) {
                    LogUtils.i("TapfunsHttpUtils-uploadEvent-onSuccess : responseCode = " + responseCode + " response = " + response);
                }

                @Override
                public void onFailed(int code, String message) {
                    LogUtils.i("TapfunsHttpUtils-uploadEvent-onFailed : code = " + code + " message = " + message);
                }
            });
        }
    }

    /**
     * Validity is checked again here, so a caller holding a valid token gets the current bean back
     * at once without a request. Each refresh makes a new uuid, and that uuid is then sent with
     * every upload that uses the token.
     */
    private static void refreshToken(TokenRefreshCallback tokenRefreshCallback) {
        LogUtils.i("TapfunsHttpUtils-refreshToken : isTokenInvalid = " + isTokenInvalid());
        if (isTokenInvalid()) {
            String url = Constants.BASEURL + "api/app_ev/token.php";
            String uuid = CommonUtils.createUUID();
            Map<String, String> params = new TreeMap<>();
            params.put("uuid", uuid);
            params.put("ts", CommonUtils.getUnixTimestamp());
            LogUtils.i("TapfunsHttpUtils-refreshToken: url = " + url + " params = "
                    + CommonUtils.mapToString(params));
            SHHttpUtils.getInstance().post().params(params).url(url).enqueue(new StringResponseListener() {
                @Override
                public void onSuccess(int responseCode, String response) {
                    LogUtils.i("TapfunsHttpUtils-refreshToken-onSuccess : responseCode = " + responseCode + " response = " + response);
                    // The token is accepted only when the HTTP status is 200, the body's code is
                    // 200 and a data object is present; in the other cases, and on a parse
                    // exception, the callback is not invoked.
                    if (responseCode == 200 && !TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (code == 200 && data != null) {
                                TapfunsTokenBean tapfunsTokenBean = new TapfunsTokenBean();
                                tapfunsTokenBean.uuid = uuid;
                                tapfunsTokenBean.token = data.optString("token");
                                // Given in seconds. A missing field gives 0, which states no
                                // expiry, so the token is kept (see isTokenInvalid).
                                tapfunsTokenBean.expiredTime = data.optInt("expired_in_sec");
                                // Kept in seconds to match expiredTime: for example, obtainTime
                                // 1000 with expiredTime 3600 makes isTokenInvalid true from second
                                // 4600.
                                tapfunsTokenBean.obtainTime = System.currentTimeMillis() / 1000;
                                // Stored before the callback runs, so the repeated uploadEvent
                                // call finds this bean already in place.
                                TapfunsHttpUtils.tapfunsTokenBean = tapfunsTokenBean;
                                if (tokenRefreshCallback != null) {
                                    tokenRefreshCallback.callback(tapfunsTokenBean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    LogUtils.i("TapfunsHttpUtils-refreshToken-onFailed : code = " + code + " message = " + message);
                    if (tokenRefreshCallback != null) {
                        tokenRefreshCallback.callback(null);
                    }
                }
            });
        } else {
            // This branch runs on the caller's thread and returns the existing bean synchronously.
            if (tokenRefreshCallback != null) {
                tokenRefreshCallback.callback(tapfunsTokenBean);
            }
        }
    }

    /*
    sign：uuid + report_time + pkg_name + token 32位小写
     */
    private static String buildSign(Map<String, String> params) {
        // The four values are joined with no separators. A missing key would add the text "null",
        // because Java string concatenation turns a null reference into that word.
        return CommonUtils.getMD5(params.get("uuid") + params.get("report_time") +
                params.get("pkg_name") + params.get("token")).toLowerCase();
    }

    /**
     * Receives the new or current bean after a successful refresh, or null when the token request
     * fails at the HTTP level.
     */
    public interface TokenRefreshCallback {
        void callback(TapfunsTokenBean tapfunsTokenBean);
    }

    /**
     * Token是否过期
     *
     * @return true:过期 false:没过期
     */
    public static boolean isTokenInvalid() {
        // The comparison is >=, so at exactly obtainTime + expiredTime the token is already
        // expired. An expiry of 0 or less states none, so such a token does not expire here.
        return tapfunsTokenBean == null || (tapfunsTokenBean.expiredTime > 0 && System.currentTimeMillis() / 1000 - tapfunsTokenBean.obtainTime >= tapfunsTokenBean.expiredTime);
    }
}
