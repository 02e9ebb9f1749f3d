/*
 * Handles the asynchronous game-URL request started by SHSDK.getGameUrl. A non-null JSON object
 * goes to parseJson; a failure shows a dialog whose confirm button calls getGameUrl again, so
 * retries repeat until one succeeds.
 */
package sdk.tfun.com.shwebview;

import and.pojour.com.shhttp.response.JsonResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.view.DialogUtils;

class SHSDKGameUrlListener extends JsonResponseListener {

    final SHSDK sdk;

    SHSDKGameUrlListener(SHSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response, JSONArray arrayResponse) {
        // A success without a JSON object is ignored, and nothing is loaded.
        if (response != null) {
            sdk.parseJson(response);
        }
    }

    @Override
    public void onFailed(int requestCode, String errorMsg) {
        DialogUtils.showMessageDialog(SHSDK.sActivity, sdk.getString(R.string.dialog_tips),
                sdk.getString(R.string.dialog_retry_message) + "g", sdk.getString(R.string.dialog_tips_confirm), (dialogInterface, i) -> sdk.getGameUrl());
    }
}
