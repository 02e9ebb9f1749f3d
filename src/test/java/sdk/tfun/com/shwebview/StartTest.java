package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/**
 * The start (README): launches the game app's Activity against the backend stand-in and prints what the
 * WebView loads and the JS bridges on it.
 */
public class StartTest extends SdkTestBase {

    @Test
    public void launcherLoadsGameUrlFromBackend() {
        launchGame();
        String gameUrl = lastUrl();
        assertEquals(server.baseUrl() + "game.html", gameUrl);
        System.out.println("game URL: " + gameUrl);
        for (String bridge : new String[]{"sdk", "thirdPay", "initsdk", "device", "customer", "logout", "fbshare",
                "fbpage", "admob", "collect"}) {
            if (shadowOf(gameWebView()).getJavascriptInterface(bridge) != null) {
                System.out.println("JS bridge: " + bridge);
            }
        }
    }
}
