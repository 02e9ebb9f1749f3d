// Stand-in for the HTTP library and.pojour.com.shhttp: listener that gets the answer body parsed
// as a JSON object or a JSON array; a body that is no JSON goes to onFailed.
package and.pojour.com.shhttp.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonResponseListener extends ResponseListener {

    public abstract void onSuccess(int statusCode, JSONObject response, JSONArray arrayResponse);

    @Override
    public final void onResponse(int statusCode, String body) {
        Object json;
        try {
            json = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            onFailed(statusCode, "not json: " + e.getMessage());
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) json, null);
        } else if (json instanceof JSONArray) {
            onSuccess(statusCode, null, (JSONArray) json);
        } else {
            onFailed(statusCode, "not json: " + body);
        }
    }
}
