package sdk.tfun.com.shwebview.view;

import android.app.Activity;

/**
 * SDK 界面的基类
 */
public class BaseActivity extends Activity {
}
