/*
 * Shows a one-button alert that back and outside taps can't close, so only its button ends it.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * 只有一个按钮的提示框, 不可取消; 在主线程调用
     */
    public static void showMessageDialog(Activity activity, String title, String message, String buttonText,
                                         DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener)
                .show();
    }
}
