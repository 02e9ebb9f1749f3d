/*
 * Thin wrappers over android.util.Log that all use the SHLog tag. The class-aware variants prefix
 * the message with the class's simple name, so a GPPayInterface log reads "GPPayInterface : ...".
 */
package sdk.tfun.com.shwebview.lib.base.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "SHLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void logI(String msg, Class<?> clazz) {
        Log.i(TAG, clazz.getSimpleName() + " : " + msg);
    }

    public static void logW(String msg, Class<?> clazz) {
        Log.w(TAG, clazz.getSimpleName() + " : " + msg);
    }

    public static void logE(String msg, Class<?> clazz) {
        Log.e(TAG, clazz.getSimpleName() + " : " + msg);
    }
}
