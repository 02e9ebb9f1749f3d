/*
 * Shows short toasts from any thread by posting them to App's main handler; showToast limits them
 * to debuggable builds.
 */
package sdk.tfun.com.shwebview.lib.base.util;

import android.content.Context;
import android.widget.Toast;

import sdk.tfun.com.shwebview.lib.base.application.App;

public class ToastUtils {

    /**
     * 调试信息, 只在可调试包中显示
     */
    public static void showToast(Context context, String msg) {
        if (App.isDebug()) {
            showRToast(context, msg);
        }
    }

    /**
     * 给用户的提示, 总是显示; 可以在 JS 接口的线程中调用
     */
    public static void showRToast(Context context, String msg) {
        // Using the application context means a pending toast does not hold on to an Activity.
        App.getMainHandler().post(() -> Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
