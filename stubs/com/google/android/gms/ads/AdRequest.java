// Stand-in for AdMob's AdRequest: an empty ad request; ERROR_CODE_NO_FILL is the error a
// load reports when no ad is there.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
