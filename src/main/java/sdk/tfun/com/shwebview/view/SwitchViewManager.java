/*
 * Wraps a popup with a welcome line and switch-account and bind-email buttons. The constructor
 * builds the view and popup. The caller sets both listeners, calls showView, and later dismiss.
 * Clicks go to whichever listener was set last.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

/**
 * 自动登录成功后在登录界面顶部显示 "Welcome, uname", 可切换帐号或绑定邮箱
 * (不抢焦点, 返回键仍由 LoginActivity 处理)
 */
public class SwitchViewManager {

    /**
     * It must be an Activity, because showView casts it to reach the window's decor view.
     */
    private Context mContext;
    private PopupWindow mPopupWindow;
    private BindEmailClickListener mBindEmailClickListener;
    private SwitchAccountClickListener mSwitchAccountClickListener;

    /**
     * @param isBindEmail 已绑定邮箱时不显示绑定按钮
     */
    public SwitchViewManager(Context context, boolean isBindEmail, String uname) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.switch_view, null);
        TextView tvWelcome = view.findViewById(R.id.tv_switch_welcome);
        // The uname fills the format argument of switch_view_welcome.
        tvWelcome.setText(context.getString(R.string.switch_view_welcome, uname));
        view.findViewById(R.id.btn_switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logI("切换帐号", SwitchViewManager.class);
                // setOnSwitchAccountClickListener must be called before the user can tap, since
                // the field is read here without a check.
                mSwitchAccountClickListener.click();
            }
        });
        View btnBindEmail = view.findViewById(R.id.btn_bind_email);
        btnBindEmail.setVisibility(isBindEmail ? View.GONE : View.VISIBLE);
        btnBindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logI("绑定邮箱", SwitchViewManager.class);
                // Likewise, the bind-email listener must be set before the popup is shown.
                mBindEmailClickListener.click();
            }
        });
        // Wrap-content size, so the popup is as large as the inflated layout.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showView() {
        View parent = ((Activity) mContext).getWindow().getDecorView();
        // Shown top-centre over the activity window, 20 dp below the top; the decor view must
        // already be attached to give the popup a window token.
        mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dip2px(mContext, 20));
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnBindEmailClickListener(BindEmailClickListener listener) {
        mBindEmailClickListener = listener;
    }

    public void setOnSwitchAccountClickListener(SwitchAccountClickListener listener) {
        mSwitchAccountClickListener = listener;
    }

    public interface BindEmailClickListener {
        void click();
    }

    public interface SwitchAccountClickListener {
        void click();
    }
}
