// Stand-in for the HTTP library and.pojour.com.shhttp: builder of a POST request with a form body.
package and.pojour.com.shhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostBuilder extends OkHttpRequestBuilder {

    private final Map<String, String> params = new LinkedHashMap<>();

    public PostBuilder(OkHttpClient client) {
        super(client);
    }

    public PostBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
