// Stand-in for the HTTP library and.pojour.com.shhttp: listener that gets the answer body as text.
package and.pojour.com.shhttp.response;

public abstract class StringResponseListener extends ResponseListener {

    public abstract void onSuccess(int statusCode, String response);

    @Override
    public final void onResponse(int statusCode, String body) {
        onSuccess(statusCode, body);
    }
}
