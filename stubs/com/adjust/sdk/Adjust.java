// Stand-in for the Adjust SDK's Adjust: there is no server here, so each event is written with
// Log.i under the tag "Adjust" as "<event token> {}".
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    public static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, event.eventToken + " {}");
    }
}
