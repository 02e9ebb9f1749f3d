// Stand-in for the HTTP library and.pojour.com.shhttp: builder of a GET request.
package and.pojour.com.shhttp.builder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder {

    public GetBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(url).get().build();
    }
}
