/*
 * Shows a centered dialog whose content view holds a WebView that loads the game notice page. The
 * nested Builder inflates the layout, converts dp sizes to pixels and optionally picks a theme,
 * and build hands those values to the dialog. show() sets up the WebView, loads the page and
 * exposes a JavaScript object named sdk whose closeNoticeView dismisses the dialog, and only then
 * displays it. When the notice URL is empty, the dialog is never shown.
 */
package sdk.tfun.com.shwebview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;
import sdk.tfun.com.shwebview.lib.base.util.ResourceUtil;
import sdk.tfun.com.shwebview.utils.SHConstants;

@SuppressLint("JavascriptInterface")
public class NoticeDialog extends Dialog {

	private Activity mActivity;
	private WebView webView;
	private WebSettings ws = null;
	private View mView;
	private int mWidth, mHeight;

	private NoticeDialog(Builder builder) {
		super(builder.activity);
		mActivity = builder.activity;
		mView = builder.view;
		mWidth = builder.width;
		mHeight = builder.height;
	}

	/**
	 * Differs from the other constructor only in passing a theme resource to Dialog.
	 */
	private NoticeDialog(Builder builder, int resStyle) {
		super(builder.activity, resStyle);
		mActivity = builder.activity;
		mView = builder.view;
		mWidth = builder.width;
		mHeight = builder.height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the first show, so the window size is applied then.
		setContentView(mView);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// Pixel values from the Builder; they stay 0 if widthdp or heightdp was never called.
		params.width = mWidth;
		params.height = mHeight;
		window.setAttributes(params);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// The layout given to Builder.view must contain a WebView with the id wv_notice.
		webView = mView.findViewById(ResourceUtil.getId(mActivity, "wv_notice"));
		ws = webView.getSettings();

		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE fetches the notice from the network on every load.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置可以支持缩放
		ws.setBuiltInZoomControls(true);
		// 设置不自动拉伸/缩小
		ws.setUseWideViewPort(false);
		// 设置可以支持缩放
		ws.setSupportZoom(true);
		// 扩大比例的缩放
		ws.setLoadWithOverviewMode(true);

	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	public void show() {
		initWebView();
		if (!SHConstants.GAME_NOTICE_URL.equals("")) {
			LogUtils.logI("goto load notice url", NoticeDialog.class);
			webView.loadUrl(SHConstants.GAME_NOTICE_URL);
			webView.setBackgroundColor(Color.TRANSPARENT);
			// Page script calls sdk.closeNoticeView(); the @JavascriptInterface annotation is what
			// makes the method visible to JavaScript on API 17 and above.
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void closeNoticeView() {
					LogUtils.logW("dismiss the notice dialog", NoticeDialog.class);
					dismiss();
				}
			}, "sdk");
			
			webView.setWebViewClient(new WebViewClient() {
				
				 @Override
		          public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from following any link, so the notice page
					// cannot navigate away.
					return true;
		          }
				
				 @Override
		          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Any load error closes the dialog instead of showing a broken page.
					dismiss();
					LogUtils.logE("load false", NoticeDialog.class);
		          }
			});
			
			// Shown only after the client and the JavaScript object are in place.
			super.show();
		}
	}

	public static final class Builder {
		private Activity activity;
		private int width, height;
		private View view;
		/**
		 * -1 means no theme was chosen, and build then uses the constructor without one.
		 */
		private int resStyle = -1;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Must be called before addViewOnclick, which looks up views inside this inflated layout.
		 */
		public Builder view(int resView) {
			view = LayoutInflater.from(activity).inflate(resView, null);
			return this;
		}

		public Builder heightdp(int val) {
			// Converts using the activity's screen density, so the same dp value gives more pixels
			// on denser screens.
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

		public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
			view.findViewById(viewRes).setOnClickListener(listener);
			return this;
		}

		public NoticeDialog build() {
			if (resStyle != -1) {
				return new NoticeDialog(this, resStyle);
			} else {
				return new NoticeDialog(this);
			}
		}

	}
}
