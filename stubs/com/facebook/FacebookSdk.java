// Stand-in for the Facebook SDK's FacebookSdk: there is no Facebook app or server here, so
// initialising has nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // nothing to initialise in the stand-in
    }
}
