/*
 * Stateless helpers for hashing, random ids, timestamps, screen metrics, device and package
 * information, and locale-independent formatting. Each reads only its arguments or the platform.
 */
package sdk.tfun.com.shwebview.lib.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CommonUtils {

    /**
     * 32位小写 md5
     */
    public static String getMD5(String str) {
        try {
            // Hashing the UTF-8 bytes keeps the digest independent of the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, and %02x pads it to two hex
                // digits. A byte of -1 becomes ff and 10 becomes 0a, giving 32 characters for the
                // 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every standard Java platform must provide MD5, so this case is unexpected and
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String createUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 当前时间, 秒
     */
    public static String getUnixTimestamp() {
        // Integer division truncates the milliseconds: 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static int getLocalVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 signals that the app's own package info could not be read.
            return 0;
        }
    }

    public static String formatStr(String format, Object... args) {
        // Locale.US keeps digits and decimal separators stable whatever the device language, so
        // %.2f of 1.5 stays 1.50.
        return String.format(Locale.US, format, args);
    }

    public static String mapToString(Map<String, String> map) {
        return String.valueOf(map);
    }
}
