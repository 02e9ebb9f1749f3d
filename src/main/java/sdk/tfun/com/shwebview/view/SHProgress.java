/*
 * A plain ProgressBar subclass with only the XML-inflation constructors, so layouts can create it.
 */
package sdk.tfun.com.shwebview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载界面的进度条, 在 activity_main 中使用
 */
public class SHProgress extends ProgressBar {

    public SHProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
