// Stand-in for the HTTP library and.pojour.com.shhttp: the listener type enqueue takes.
// Both calls come on the main thread.
package and.pojour.com.shhttp.response;

public abstract class ResponseListener {

    /**
     * 收到 HTTP 应答(任何状态码)
     */
    public abstract void onResponse(int statusCode, String body);

    /**
     * 网络异常(statusCode 为 -1)或应答无法解析
     */
    public abstract void onFailed(int statusCode, String errorMsg);
}
