// Stand-in for the task library com.tapfuns.utils.task: runs a GET through SHHttpUtils (OkHttp)
// and hands the body to the callback on the main thread (null on a transport failure).
package com.tapfuns.utils.task;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.StringResponseListener;

import android.app.Activity;

public class TapfunsCommandExecute {

    private static TapfunsCommandExecute sInstance;

    public static synchronized TapfunsCommandExecute getInstance() {
        if (sInstance == null) {
            sInstance = new TapfunsCommandExecute();
        }
        return sInstance;
    }

    public void executeGet(Activity activity, String url, final RequestCallBack callBack) {
        SHHttpUtils.getInstance().get().url(url).enqueue(new StringResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                callBack.getRequestResult(response);
            }

            @Override
            public void onFailed(int statusCode, String errorMsg) {
                callBack.getRequestResult(null);
            }
        });
    }
}
