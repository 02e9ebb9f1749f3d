/*
 * Reads the order verification response. getRequestSuccess checks ret, parseMsg re-parses the msg
 * value as an object, and the list getters return its comma-separated order numbers.
 */
package sdk.tfun.com.shwebview.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析订单校验接口的应答 {"ret":"0","msg":{"success_list":"..","fail_list":".."}}
 */
public class ParseJsonService {

    public boolean getRequestSuccess(String result) {
        if (result == null) {
            return false;
        }
        try {
            // optString also turns a numeric 0 into "0", so both "ret":0 and "ret":"0" count as
            // success.
            return "0".equals(new JSONObject(result).optString("ret"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public JSONObject parseMsg(String result) {
        try {
            return new JSONObject(new JSONObject(result).getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty object makes both list getters return "", the same as optString gives for
            // missing keys.
            return new JSONObject();
        }
    }

    public String getSuccessList(JSONObject msg) {
        return msg.optString("success_list");
    }

    public String getFailList(JSONObject msg) {
        return msg.optString("fail_list");
    }
}
