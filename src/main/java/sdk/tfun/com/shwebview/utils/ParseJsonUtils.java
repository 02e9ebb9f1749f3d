/*
 * Interprets backend replies. A reply counts as successful only with HTTP 200 and a ret of 0, and
 * then its msg object is returned. parseLoginResult wraps a LoginResult as the JSON the game
 * receives.
 */
package sdk.tfun.com.shwebview.utils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.login.LoginResult;

/**
 * 解析后台的应答 {"ret":"0","msg":{...}}
 */
public class ParseJsonUtils {

    // 非200的应答或没有ret
    private static final int RET_INVALID = -100;

    /**
     * 请求成功(HTTP 200 且 ret 为 "0")时返回 msg 对象, 否则返回 null
     */
    public static JSONObject getMessage(int statusCode, JSONObject response) {
        if (getRet(statusCode, response) != 0) {
            return null;
        }
        return response.optJSONObject("msg");
    }

    public static int getRet(int statusCode, JSONObject response) {
        if (statusCode != 200 || response == null) {
            // A non-200 status, a null body or a missing ret all give RET_INVALID, so getMessage
            // returns null for each.
            return RET_INVALID;
        }
        // optInt also coerces the string "0" to 0, so ret may arrive as a number or a numeric
        // string.
        return response.optInt("ret", RET_INVALID);
    }

    /**
     * 登录结果转成传给游戏端的 json (TFsdk.isMicroAppLogin)
     */
    public static String parseLoginResult(LoginResult loginResult) {
        JSONObject result = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("uid", loginResult.getUid());
            data.put("uname", loginResult.getUname());
            data.put("token", loginResult.getToken());
            data.put("timestamp", loginResult.getTimeStamp());
            data.put("first_login", loginResult.is_firstLogin());
            // code is the string "0", matching the success code built in PayResultUtils.
            result.put("code", "0");
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
