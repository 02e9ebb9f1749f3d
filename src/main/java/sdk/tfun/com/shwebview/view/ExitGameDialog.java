/*
 * Builds a centred dialog from an inflated layout with a fixed pixel size. The Builder inflates
 * the layout, converts dp sizes to pixels and wires clicks before build(). onCreate then sets that
 * view and writes gravity and size into the window attributes.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;

/**
 * 退出游戏的对话框
 */
public class ExitGameDialog extends Dialog {

    private View mView;
    /**
     * Pixels, converted from dp by the Builder, and left at 0 if widthdp or heightdp was never
     * called.
     */
    private int mWidth, mHeight;

    private ExitGameDialog(Builder builder) {
        super(builder.activity, builder.resStyle);
        mView = builder.view;
        mWidth = builder.width;
        mHeight = builder.height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = mWidth;
        params.height = mHeight;
        // The changed attributes only take effect once written back to the window.
        window.setAttributes(params);
    }

    public static final class Builder {
        private Activity activity;
        private int width, height;
        private View view;
        private int resStyle;   // 0 为默认风格

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder view(int resView) {
            // Inflated without a parent, so the root's own layout size is ignored and the window
            // size set in onCreate decides it.
            view = LayoutInflater.from(activity).inflate(resView, null);
            return this;
        }

        public Builder heightdp(int val) {
            height = CommonUtils.dip2px(activity, val);
            return this;
        }

        public Builder widthdp(int val) {
            width = CommonUtils.dip2px(activity, val);
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        /**
         * view(...) must be called first, because view stays null until then.
         */
        public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
            view.findViewById(viewRes).setOnClickListener(listener);
            return this;
        }

        public ExitGameDialog build() {
            return new ExitGameDialog(this);
        }
    }
}
