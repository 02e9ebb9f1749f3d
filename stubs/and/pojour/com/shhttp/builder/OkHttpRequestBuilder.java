// Stand-in for the HTTP library and.pojour.com.shhttp: the request builder shared by GET and POST.
// enqueue sends the request with OkHttp and hands the answer to the listener on the main thread.
package and.pojour.com.shhttp.builder;

import and.pojour.com.shhttp.response.ResponseListener;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class OkHttpRequestBuilder {

    private final OkHttpClient client;
    protected String url;

    protected OkHttpRequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    protected abstract Request buildRequest();

    /**
     * 异步请求: 任何 HTTP 状态都交给 onResponse, 网络异常交给 onFailed(-1, ...)
     */
    public void enqueue(final ResponseListener listener) {
        client.newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnMain(() -> listener.onFailed(-1, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody.string();
                } catch (IOException e) {
                    runOnMain(() -> listener.onFailed(code, e.toString()));
                    return;
                }
                runOnMain(() -> listener.onResponse(code, body));
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
