// Stand-in for the Branch SDK's Branch: there is no Branch server here; a session answers, on
// the main thread, with empty referring params and no error.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {

    private static Branch sInstance;

    private Branch() {
    }

    public static void enableLogging() {
        // the stand-in has no debug log; its events are always written (see BranchEvent)
    }

    public static void disableLogging() {
        // see enableLogging
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    /**
     * getAutoInstance 之前为 null
     */
    public static synchronized Branch getInstance() {
        return sInstance;
    }

    public void initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(new JSONObject(), null));
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
