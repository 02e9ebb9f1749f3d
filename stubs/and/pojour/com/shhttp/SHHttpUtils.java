// Stand-in for the HTTP library and.pojour.com.shhttp: SHHttpUtils, a thin wrapper on OkHttp.
// Requests run on OkHttp's threads; every answer is handed to the listener on the main thread.
package and.pojour.com.shhttp;

import and.pojour.com.shhttp.builder.GetBuilder;
import and.pojour.com.shhttp.builder.PostBuilder;

import okhttp3.OkHttpClient;

public class SHHttpUtils {

    private static SHHttpUtils sInstance;
    private static OkHttpClient sOkHttpClient;

    public static synchronized SHHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SHHttpUtils();
        }
        return sInstance;
    }

    /**
     * 设置请求用的 OkHttpClient (SHSDK.initOkHttp 设置带 device-info 头的 client)
     */
    public static synchronized void setOkHttpClient(OkHttpClient client) {
        sOkHttpClient = client;
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    public GetBuilder get() {
        return new GetBuilder(getOkHttpClient());
    }

    public PostBuilder post() {
        return new PostBuilder(getOkHttpClient());
    }
}
