/*
 * Unbound service that owns a single static PopWindowManager. initPopupWindowManager swaps in a
 * new one for a given Activity, and destroying the service tears the current one down.
 */
package sdk.tfun.com.shwebview.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.view.PopWindowManager;

/**
 * 悬浮窗服务, 持有当前的 PopWindowManager
 */
public class FloatViewService extends Service {

    private static PopWindowManager sPopWindowManager;

    /**
     * 为 activity 创建悬浮窗, 先销毁之前的
     */
    public static void initPopupWindowManager(Activity activity) {
        // The previous manager is destroyed before it is replaced, so it does not linger after
        // losing its reference.
        if (sPopWindowManager != null) {
            sPopWindowManager.destroy();
        }
        LogUtils.logI("initPopupWindowManager", FloatViewService.class);
        sPopWindowManager = new PopWindowManager(activity);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service does not support binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logI("onDestroy", FloatViewService.class);
        if (sPopWindowManager != null) {
            sPopWindowManager.destroy();
            sPopWindowManager = null;
        }
    }
}
