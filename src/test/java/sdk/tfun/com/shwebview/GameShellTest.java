/*
 * Runs the game activity against the stub server and checks startup gating, retries, the
 * device-info header, the loading screen, lifecycle handling, the exit dialog and each JavaScript
 * bridge. Bridges are called through callBridge on the game WebView, and answers to the page are
 * read as the last loaded javascript: URL. Activities the game starts are taken from Robolectric's
 * started-intent queue and built for real, so their loaded URL can be checked.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.android.billingclient.api.BillingClient;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.tfun.com.shwebview.db.PurchasedDB;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.utils.SHConstants;
import sdk.tfun.com.shwebview.view.ExitGameDialog;
import sdk.tfun.com.shwebview.view.FBActivity;
import sdk.tfun.com.shwebview.view.SHWebViewActivity;
import sdk.tfun.com.shwebview.view.ThirdPayActivity;

/** GameActivity, SHSDK and the page's bridges. */
public class GameShellTest extends SdkTestBase {

    /**
     * A URL with a query string, expected to reach the opened pages unchanged.
     */
    private static final String PAGE = "https://x.example/p?a=1";

    // a failed billing connection shows a retry dialog whose button connects again.
    @Test
    public void billingFailureRetries() {
        BillingClient.setConnectionFailsForTest(true);
        Robolectric.buildActivity(GameActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No game-URL request may go out while billing is unconnected.
        assertTrue(server.requests("api/mini_games.php").isEmpty());
        BillingClient.setConnectionFailsForTest(false);
        // With the connection now allowed, the retry button must lead to the game page.
        retry();
    }

    // a failed game-URL request shows a retry dialog whose button asks again.
    @Test
    public void gameUrlFailureRetries() throws Exception {
        // Binding port 0 and closing the socket yields a local port nobody listens on, so the
        // request is refused.
        try (ServerSocket dead = new ServerSocket(0)) {
            Constants.BASEURL = "http://127.0.0.1:" + dead.getLocalPort() + "/";
        }
        Robolectric.buildActivity(GameActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The real server is restored before the retry, so exactly one game-URL request reaches
        // it.
        Constants.BASEURL = server.baseUrl();
        retry();
        assertEquals(1, server.requests("api/mini_games.php").size());
    }

    // device.getInfo gives the device JSON; every request carries it as device-info header.
    @Test
    public void deviceInfoReachesPageAndEveryRequest() throws Exception {
        launchGame();
        // Waiting for app_opened makes sure the token and record requests below exist.
        await(() -> server.events().contains("app_opened"));
        String info = (String) callBridge(gameWebView(), "device", "getInfo");
        JSONObject json = new JSONObject(info);
        // The advertising id must match the value stored in the ad-id preferences.
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences(AdvertisingIdClient.PREFS_NAME, 0)
                .getString("advertising_id", null), json.getString("advertising_id"));
        assertEquals("1", json.getString("version_code"));
        for (String path : new String[]{"api/mini_games.php", "api/app_ev/token.php", "api/app_ev/record.php"}) {
            // Each endpoint's first request must carry the exact JSON string the page got, with
            // the path as failure message.
            assertEquals(path, info, server.requests(path).get(0).get("device-info"));
        }
    }

    // progress moves the bar; at 100 loading screen and video go, events and 2 s later order check.
    @Test
    public void pageProgressDrivesLoadingScreen() {
        GameActivity a = launchGame();
        try (PurchasedDB db = new PurchasedDB(a)) {
            // A stored unfinished order, expected to be sent by the order check after loading.
            db.getWritableDatabase().execSQL("INSERT INTO paydata (orderno, amount) VALUES ('SO1', '1')");
        }
        WebView web = gameWebView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ViewGroup loading = a.findViewById(R.id.loading_bg);
        chrome.onProgressChanged(web, 40);
        // The bar is expected to show 70 for page progress 40.
        assertEquals(70, ((ProgressBar) a.findViewById(R.id.loadingProgressBar)).getProgress());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(loading.getChildAt(0) instanceof VideoView);
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, loading.getVisibility());
        // At 100 the loading screen hides and its video view is removed.
        assertFalse(loading.getChildAt(0) instanceof VideoView);
        await(() -> server.events().contains("complete_loading"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1.9 s after complete_loading no order check has been logged yet.
        assertFalse(logged("SHLog", "VerifyUtils"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> !server.requests("api/check_order.php").isEmpty());
        // At 2 s the stored order number goes out as analysic_list.
        assertEquals("SO1", server.requests("api/check_order.php").get(0).get("analysic_list"));
        // Progress reported after loading finished must not show the loading screen again.
        chrome.onProgressChanged(web, 30);
        assertEquals(View.GONE, loading.getVisibility());
    }

    // without permissions the start asks and goes on after the answer; Branch session on start, WebView
    // pause/resume, restart, destroy resets loading, loadUrl.
    @Test
    public void lifecycleReachesWebViewBranchAndLoadingScreen() throws Exception {
        // GET_ACCOUNTS is denied, so start must ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        var c = Robolectric.buildActivity(GameActivity.class).create().start();
        await(() -> shadowOf(c.get()).getLastRequestedPermission() != null);
        // 256 is the request code the activity asks with.
        assertEquals(256, shadowOf(c.get()).getLastRequestedPermission().requestCode);
        assertTrue(server.requests("api/mini_games.php").isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The arrays are empty, yet the test expects start to go on once the permission is
        // granted.
        c.get().onRequestPermissionsResult(256, new String[0], new int[0]);
        String game = server.baseUrl() + "game.html";
        await(() -> game.equals(lastUrl()));
        // One Branch session log line per start.
        assertEquals(1, branchSessions());
        WebView web = gameWebView();
        c.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        SHConstants.OPEN_LOGIN_WINDOW = true;
        c.pause();
        // While the login window flag is set, pause leaves the WebView running.
        assertFalse(shadowOf(web).wasOnPauseCalled());
        c.resume();
        SHConstants.OPEN_LOGIN_WINDOW = false;
        c.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        // Finishing loading first lets the test check that a restart keeps the loading screen
        // hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        c.stop().restart();
        shadowOf(Looper.getMainLooper()).idle();
        // The restart opened a second Branch session.
        assertEquals(2, branchSessions());
        assertEquals(View.GONE, c.get().findViewById(R.id.loading_bg).getVisibility());
        SHSDK sdk = SHSDK.getInstance(c.get());
        // An empty URL reloads the game page.
        sdk.loadUrl("");
        assertEquals(game, lastUrl());
        // A javascript: URL is loaded as given.
        sdk.loadUrl("javascript:f()");
        assertEquals("javascript:f()", lastUrl());
        c.stop().destroy();
        GameActivity next = Robolectric.buildActivity(GameActivity.class).create().get();
        // After destroy, a new activity starts with the loading video again.
        assertTrue(((ViewGroup) next.findViewById(R.id.loading_bg)).getChildAt(0) instanceof VideoView);
        await(() -> game.equals(lastUrl()));
    }

    // back opens the exit dialog, "no" closes it ("yes" kills the process).
    @Test
    public void backKeyOpensExitDialogAndNoClosesIt() {
        launchGame().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitGameDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
    }

    // thirdPay.openPay shows the pay page; an OK result reaches the page, a cancelled one not.
    @Test
    public void thirdPayResultReachesPage() throws Exception {
        GameActivity a = launchGame();
        callBridge(gameWebView(), "thirdPay", "openPay", PAGE);
        // openPay starts ThirdPayActivity for a result, carrying the page URL.
        var started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ThirdPayActivity.class.getName(), started.intent.getComponent().getClassName());
        ThirdPayActivity pay = Robolectric.buildActivity(ThirdPayActivity.class, started.intent).setup().get();
        WebView payWeb = webOf(pay);
        assertEquals(PAGE, shadowOf(payWeb).getLastLoadedUrl());
        String game = lastUrl();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result sends nothing to the page.
        assertEquals(game, lastUrl());
        callBridge(payWeb, "thirdPay", "payResult", "{\"msg\":\"100%\"}");
        shadowOf(a).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("javascript:TFsdk.isMicroAppPay(\"{\\\"msg\\\":\\\"100\\u0025\\\"}\")", lastUrl());
    }

    // customer.showCustomerServiceView shows the page in SHWebViewActivity.
    @Test
    public void customerServiceShowsPage() throws Exception {
        GameActivity a = launchGame();
        callBridge(gameWebView(), "customer", "showCustomerServiceView", PAGE);
        assertEquals(PAGE, shownUrl(a, SHWebViewActivity.class));
    }

    // logout.logoutsdk clears the session and answers the page.
    @Test
    public void logoutClearsSessionAndAnswersPage() throws Exception {
        launchGame();
        Constants.UNAME = "u1";
        Constants.UID = "100001";
        Constants.TOKENID = "tk";
        callBridge(gameWebView(), "logout", "logoutsdk");
        // The concatenation is "" only if each of the three is an empty string.
        assertEquals("", Constants.UNAME + Constants.UID + Constants.TOKENID);
        assertEquals("javascript:TFsdk.isMicroAppLogout('{\"code\":\"0\",\"data\":\"{}\"}')", lastUrl());
    }

    // fbshare.share; success, cancel and error reach the page as 0, 1002, 1001.
    @Test
    public void facebookShareAnswersPage() throws Exception {
        GameActivity a = launchGame();
        String options = "{\"href\":\"https://game.example.com/s\",\"tag\":\"t1\"}";
        Intent share = share(a, options);
        // The share dialog intent carries the href from the options.
        assertEquals("https://game.example.com/s", share.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post1"));
        JSONObject data = shareAnswer("0").getJSONObject("data");
        // A success answer echoes the post id as response and the caller's options.
        assertEquals("post1", data.getString("response"));
        assertEquals("t1", data.getJSONObject("options").getString("tag"));
        shadowOf(a).receiveResult(share(a, options), Activity.RESULT_CANCELED, null);
        // A cancel without data is code 1002.
        shareAnswer("1002");
        Intent error = new Intent().putExtra(ShareDialog.EXTRA_ERROR, "x");
        // A cancel carrying an error extra is code 1001.
        shadowOf(a).receiveResult(share(a, options), Activity.RESULT_CANCELED, error);
        shareAnswer("1001");
    }

    // fbpage.open, admob.open (no fill), collect.point and collect.adjust.
    @Test
    public void facebookPageAdAndEventUploads() throws Exception {
        GameActivity a = launchGame();
        WebView web = gameWebView();
        callBridge(web, "fbpage", "open", PAGE);
        assertEquals(PAGE, shownUrl(a, FBActivity.class));
        callBridge(web, "admob", "open", "pos1");
        // No ad fill here, so only the log line with the position shows the call.
        assertTrue(logged("SHLog", "pos = pos1"));
        callBridge(web, "collect", "point", "9ij7pj");
        for (String tag : new String[]{"AppsFlyer", "Branch", "FirebaseAnalytics", "FacebookAppEvents"}) {
            // The event name with empty params must reach each tracking library's log.
            assertTrue(tag, logged(tag, "9ij7pj {}"));
        }
        callBridge(web, "collect", "point", "purchase");
        // The name "purchase" is mapped to Branch's PURCHASE event with params.
        assertTrue(logged("Branch", "PURCHASE {"));
        callBridge(web, "collect", "adjust", "abc123");
        assertTrue(logged("Adjust", "abc123 {}"));
        // These calls are also expected to produce a create_role tracking event.
        await(() -> server.events().contains("create_role"));
    }

    private void retry() {
        // Clicks the dialog's positive button and waits for the game page to load.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> (server.baseUrl() + "game.html").equals(lastUrl()));
    }

    private static long branchSessions() {
        // Counts SHLog lines starting with "BRANCH SDK", one per Branch session.
        return ShadowLog.getLogsForTag("SHLog").stream().filter(l -> l.msg.startsWith("BRANCH SDK")).count();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private static WebView webOf(Activity activity) {
        // SHWebViewActivity sets its WebView as content, so it is child 0 of the content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String shownUrl(Activity host, Class<? extends Activity> cls) {
        // Consumes the next started intent, checks its class, builds that activity and returns the
        // URL its WebView loaded.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return shadowOf(webOf(Robolectric.buildActivity(cls, intent).setup().get())).getLastLoadedUrl();
    }

    private static Intent share(Activity host, String options) throws Exception {
        callBridge(gameWebView(), "fbshare", "share", options);
        // Takes the intent the bridge started for a result and checks that it is a share action.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ShareDialog.ACTION_SHARE, intent.getAction());
        return intent;
    }

    private static JSONObject shareAnswer(String code) throws Exception {
        String url = lastUrl(), prefix = "javascript:TFsdk.isMicroAppShare(";
        assertTrue(url, url.startsWith(prefix));
        // Strips the call prefix and trailing ")", leaving a JSON string literal.
        String quoted = url.substring(prefix.length(), url.length() - 1);
        // nextValue unquotes the literal into the inner JSON text, which is then parsed as an
        // object.
        JSONObject answer = new JSONObject((String) new JSONTokener(quoted).nextValue());
        assertEquals(code, answer.getString("code"));
        return answer;
    }
}
