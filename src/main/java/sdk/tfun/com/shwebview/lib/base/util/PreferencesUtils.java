/*
 * Stores strings and booleans in the app's private shsdk preferences file, which is fetched
 * through App on every call. Reads return an empty string or false when a key is absent. Writes
 * use apply, which updates memory at once and saves to disk asynchronously.
 */
package sdk.tfun.com.shwebview.lib.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import sdk.tfun.com.shwebview.lib.base.application.App;

public class PreferencesUtils {
    private static final String NAME = "shsdk";

    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回 "", 调用方直接 equals
     */
    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
