// Stand-in for the Facebook SDK's AppEventsLogger: there is no server here, so each event is
// written with Log.i under the tag "FacebookAppEvents" as "<event name> <params as JSON>".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AppEventsLogger {

    public static final String TAG = "FacebookAppEvents";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Map<String, Object> params = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        Log.i(TAG, eventName + " " + new JSONObject(params));
    }
}
