// Stand-in for the AppsFlyer SDK's AppsFlyerLib: there is no server here, so each event is
// written with Log.i under the tag "AppsFlyer" as "<event name> <values as JSON>".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AppsFlyerLib {

    public static final String TAG = "AppsFlyer";

    private static AppsFlyerLib sInstance;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + new JSONObject(new TreeMap<>(eventValues)));
    }
}
