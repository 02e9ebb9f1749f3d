package sdk.tfun.com.shwebview.lib.base.util;

import android.content.Context;

import java.util.Locale;

import sdk.tfun.com.shwebview.lib.base.application.App;

public class LocaleUtils {

    public static Locale getContextLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static Locale getApplicationLocale() {
        return getContextLocale(App.getInstance());
    }

    public static String getApplicationLocaleString() {
        return getApplicationLocale().getLanguage();
    }
}
