/*
 * Looks up resource ids by name in the app's own package, with one method per resource type, all
 * through Resources.getIdentifier. A name that does not exist yields 0, which callers must check
 * before use, because 0 is never a valid resource id.
 */
package sdk.tfun.com.shwebview.lib.base.util;

import android.content.Context;

/**
 * 按名字获取资源 id
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
