/*
 * Takes the first, highest-priority locale from a Context's configuration through
 * ConfigurationCompat, which also handles platforms with a single locale. The application variants
 * use App's instance and reduce it to the language code, such as en.
 */
package sdk.tfun.com.shwebview.lib.base.util;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import sdk.tfun.com.shwebview.lib.base.application.App;

public class LocaleUtils {

    public static Locale getContextLocale(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public static Locale getApplicationLocale() {
        return getContextLocale(App.getInstance());
    }

    public static String getApplicationLocaleString() {
        return getApplicationLocale().getLanguage();
    }
}
