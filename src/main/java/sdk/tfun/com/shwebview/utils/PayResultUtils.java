/*
 * Builds the JSON results passed to the game after a payment. Success is code "0" with a fixed
 * message under data. Failure is code "1001" with the error text and the request name onPay under
 * error.
 */
package sdk.tfun.com.shwebview.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成回调给游戏端的充值结果
 */
public class PayResultUtils {

    public static String generatedPaySuccessResult() {
        JSONObject resJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("msg", "Payment completed");
            resJson.put("code", "0");
            resJson.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resJson.toString();
    }

    public static String generatedPayFailResult(String errorInfo) {
        JSONObject resJson = new JSONObject();
        JSONObject errJson = new JSONObject();
        try {
            // JSONObject.put removes the key for a null value, so a null errorInfo leaves msg out
            // of the error object.
            errJson.put("msg", errorInfo);
            errJson.put("req", "onPay");
            resJson.put("code", "1001");
            resJson.put("error", errJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resJson.toString();
    }
}
