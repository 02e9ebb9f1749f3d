/*
 * Base for the Robolectric tests: before each test it clears cached SDK, Facebook and wallet
 * singletons and static settings by reflection, sets the billing test switches off, grants the
 * permissions the start asks for, starts a BackendServer and points Constants.BASEURL at it; after
 * each test it stops that server. Subclasses use await to pump the main looper while OkHttp
 * threads answer, launchGame to start the game, and callBridge to invoke JS bridge methods as the
 * page would.
 */
package sdk.tfun.com.shwebview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.tfun.com.shwebview.lib.api.ApiManager;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.utils.SHConstants;

/**
 * Starts the backend stand-in on a free port, points the SDK at it and resets the SDK's static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * A fresh server per test, so recorded requests, accounts and events never carry over between
     * tests.
     */
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Static singletons outlive a single test, so each is nulled to force recreation against
        // this test's server and settings.
        setStatic(SHSDK.class, "sSHSDK", null);
        setStatic(sdk.tfun.com.shwebview.view.BigViewFactory.class, "mInstance", null);
        setStatic(sdk.tfun.com.shwebview.module.tapfuns.log.event.http.TapfunsHttpUtils.class, "tapfunsTokenBean", null);
        setStatic(GPPayInterface.class, "sGPPayInterface", null);
        setStatic(sdk.tfun.com.shwebview.wallet.TapfunsPlatform.class, "sTapfunsPlatform", null);
        setStatic(sdk.tfun.com.shwebview.service.FloatViewService.class, "sPopWindowManager", null);
        setStatic(com.facebook.AccessToken.class, "sCurrentAccessToken", null);
        setStatic(com.facebook.login.LoginManager.class, "sInstance", null);
        com.android.billingclient.api.BillingClient.setPurchasePaidForTest(false);
        com.android.billingclient.api.BillingClient.setConnectionFailsForTest(false);
        // These static flags and session values are what each test starts from; tests that change
        // them rely on this reset.
        SHConstants.REMEMBER_ACCOUNT = true;
        SHConstants.OPEN_LOGIN_WINDOW = false;
        SHConstants.IS_GOOGLE_LOGIN = false;
        SHConstants.COLLECTION_FB = false;
        SHConstants.GAME_NOTICE_URL = "";
        Constants.UNAME = "";
        Constants.UID = "";
        Constants.TOKENID = "";
        Constants.TIMESTAMP = "";
        // a user who granted the start's permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new BackendServer();
        server.start();
        // baseUrl is read only after start, once the server is listening.
        Constants.BASEURL = server.baseUrl();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: HTTP answers come from OkHttp's threads. */
    protected static void await(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time, before the wait fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks OkHttp threads posted to the main looper; the short sleep gives those
            // threads time to answer between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the game app's Activity and waits until the game URL from the backend is loaded. */
    protected GameActivity launchGame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // String.valueOf handles a null URL while nothing is loaded yet.
        await(() -> String.valueOf(lastUrl()).startsWith(server.baseUrl() + "game.html"));
        return activity;
    }

    protected static WebView gameWebView() {
        // Comes from ApiManager's static webViewInterface, so it is used only after launchGame.
        return (WebView) ApiManager.webViewInterface.getWebView();
    }

    protected static String lastUrl() {
        return shadowOf(gameWebView()).getLastLoadedUrl();
    }

    /** Calls a JS bridge method the way the page does. */
    protected static Object callBridge(WebView webView, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        // Picks the first public method with the given name and argument count; types are not
        // compared, and boxed arguments such as Integer 1 are unboxed by invoke for an int
        // parameter.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name + "." + method);
    }

    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and the null target
        // works because the field is static.
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
