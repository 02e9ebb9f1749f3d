package sdk.tfun.com.shwebview.view;

/**
 * 显示 Facebook 主页, 链接在 extra "link"
 */
public class FBActivity extends SHWebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("link");
    }
}
