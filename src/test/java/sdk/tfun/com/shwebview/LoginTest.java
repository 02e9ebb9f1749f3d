/*
 * Exercises the login screen end to end under Robolectric: each test launches the game activity,
 * fires the game page's initsdk.opensdk bridge call, builds the LoginActivity it started, then
 * drives the login page's sdk bridge and checks what the login WebView loads, the dialogs and
 * popups shown, and the requests the backend server recorded. open() may run several times in one
 * test; it keeps the first game activity but replaces login and web each time. A finished login is
 * detected by awaitGameLogin, which waits for the game WebView to get TFsdk.isMicroAppLogin
 * carrying the current token. Credentials seeded with remember() turn open() into auto login with
 * the switch-account popup.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.lib.base.util.PreferencesUtils;
import sdk.tfun.com.shwebview.service.FloatViewService;
import sdk.tfun.com.shwebview.view.LoginActivity;
import sdk.tfun.com.shwebview.view.NoticeDialog;
import sdk.tfun.com.shwebview.view.SHWebViewActivity;

/**
 * The login screen opened by the game page's initsdk.opensdk() and driven through its sdk bridge.
 */
public class LoginTest extends SdkTestBase {

    /**
     * Asset folder used for any device language except ja, which loads html_ja instead.
     */
    private static final String EN = "file:///android_asset/html/";
    /**
     * Exact URL the login WebView loads in the default language when no account is remembered; a
     * remembered account appends &account= and &pwd= to it.
     */
    private static final String PAGE = EN + "login.html?type=login&login_mode=tf,google,facebook";

    /**
     * Created once per test on the first open() and reused, so later opens go through the same
     * game WebView.
     */
    private GameActivity game;
    /**
     * Both replaced on every open(), so after a reopen any ShadowActivity taken from the old login
     * must be fetched again.
     */
    private LoginActivity login;
    private WebView web;

    private void open() throws Exception {
        if (game == null) {
            game = launchGame();
        }
        callBridge(gameWebView(), "initsdk", "opensdk");
        // getNextStartedActivity consumes the intent opensdk queued on the game activity, so each
        // open() builds the screen from the start that its own bridge call made.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        web = login.findViewById(R.id.webview);
    }

    private String page() {
        // Null until the login WebView has loaded anything; the Google-only case relies on that.
        return shadowOf(web).getLastLoadedUrl();
    }

    private String awaitPage(String prefix) {
        // String.valueOf turns a null URL into "null", so the condition stays false instead of
        // throwing while nothing has loaded.
        await(() -> String.valueOf(page()).startsWith(prefix));
        return page();
    }

    /** The game page's TFsdk.isMicroAppLogin carrying the current session's token. */
    private static String awaitGameLogin() {
        // The empty-token check matters because contains("") is true for any URL; waiting for a
        // non-empty TOKENID ties the match to the session just created.
        await(() -> !Constants.TOKENID.isEmpty() && lastUrl().startsWith("javascript:TFsdk.isMicroAppLogin(")
                && lastUrl().contains(Constants.TOKENID));
        return lastUrl();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until the float ball (the only popup before it) or the switch view shows. */
    private static PopupWindow awaitPopup(boolean switchView) {
        // The float ball has no btn_switch_account in its content view, so the flag picks which of
        // the two popups the wait accepts.
        await(() -> latestPopup() != null && latestPopup().isShowing()
                && switchView == (latestPopup().getContentView().findViewById(R.id.btn_switch_account) != null));
        return latestPopup();
    }

    private static void remember(String uname, String pwd) {
        // Seeds the preference keys the SDK reads on start, so the next open() auto-logs in with
        // the switch view; loginMethod "tf" marks an account login.
        PreferencesUtils.putString("username", uname);
        PreferencesUtils.putString("password", pwd);
        PreferencesUtils.putString("loginMethod", "tf");
    }

    private static void idleFor(int seconds) {
        // Advances the paused main looper's clock so delayed posts fire, such as the notice after
        // 1 s and the auto-login countdown after 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loginInitLoadsPageShowsNoticeOrGoesStraightToGoogle() throws Exception {
        server.setNoticeOn(true);
        open();
        assertEquals(PAGE, awaitPage(EN));
        // Right after the page loads the notice is not up yet; it appears only once a second of
        // looper time has passed.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        idleFor(1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoticeDialog && notice.isShowing());
        // The notice window is sized 300 by 400 dp, converted with the same dip2px the SDK uses.
        assertEquals(CommonUtils.dip2px(login, 300), notice.getWindow().getAttributes().width);
        assertEquals(CommonUtils.dip2px(login, 400), notice.getWindow().getAttributes().height);
        assertEquals(server.baseUrl() + "notice.html", shadowOf((WebView) notice.findViewById(R.id.wv_notice)).getLastLoadedUrl());

        server.setLoginMode("google");
        // Reopens on the same game after the server switches to google-only mode: the screen
        // starts the Google sign-in intent and never loads a login page.
        open();
        await(() -> GoogleSignInClient.ACTION_SIGN_IN.equals(shadowOf(login).peekNextStartedActivityForResult().intent.getAction()));
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The server client id sent to Google is GAME_ID plus ".web-client-id".
        assertEquals(Constants.GAME_ID + ".web-client-id", signIn.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        assertNull(page());
    }

    @Test
    @Config(qualifiers = "ja")
    public void loginPageFollowsDeviceLanguage() throws Exception {
        open();
        assertTrue(awaitPage("file:").startsWith("file:///android_asset/html_ja/login.html?type=login"));
        // Any other language, here fr, falls back to the default html folder and the plain PAGE
        // URL.
        RuntimeEnvironment.setQualifiers("fr");
        open();
        assertEquals(PAGE, awaitPage("file:"));
    }

    @Test
    public void accountLoginReportsErrorThenLogsInAndIsRememberedForAutoLogin() throws Exception {
        // The password holds & and +, so a successful login shows both characters reached the
        // server intact.
        String uid = server.addAccount("player01", "se&cret+1", "");
        open();
        awaitPage(EN);
        // The last argument picks the login kind: 1 account, 2 Google, 3 Facebook, as used across
        // these tests.
        callBridge(web, "sdk", "login", "player01", "wrong1", 1);
        assertEquals("javascript:reportLoginError('login', 0, 'Wrong password, please try again.')", awaitPage("javascript:"));
        callBridge(web, "sdk", "login", "player01", "se&cret+1", 1);
        // The uid the server assigned when creating the account must appear in the URL handed to
        // the game.
        assertTrue(awaitGameLogin().contains(uid));
        assertTrue(login.isFinishing());
        await(() -> server.events().contains("complete_registration"));
        awaitPopup(false);
        // A successful login also starts FloatViewService from the game activity.
        assertEquals(FloatViewService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());

        // The account is now remembered, so this open shows the switch view with the account name
        // and no new session yet; after 4 s of looper time the view closes and the login completes
        // by itself.
        open();
        PopupWindow switchView = awaitPopup(true);
        assertTrue(((TextView) switchView.getContentView().findViewById(R.id.tv_switch_welcome)).getText().toString().contains("player01"));
        assertFalse(lastUrl().contains(Constants.TOKENID));
        idleFor(4);
        assertFalse(switchView.isShowing());
        assertTrue(login.isFinishing());
        awaitGameLogin();
        await(() -> server.events().contains("login"));
    }

    @Test
    public void quickRegistrationShowsNewAccountThenLogsIn() throws Exception {
        open();
        awaitPage(EN);
        // Empty name and password with kind 0 ask for a generated account; the page gets
        // registSuccess(name, pwd), which the regex captures as word characters.
        callBridge(web, "sdk", "quickRegist", "", "", 0);
        Matcher m = Pattern.compile("javascript:registSuccess\\('(\\w+)','(\\w+)'\\)").matcher(awaitPage("javascript:"));
        assertTrue(m.matches());
        callBridge(web, "sdk", "quickRegist", m.group(1), m.group(2), 1);
        assertTrue(awaitGameLogin().contains(m.group(1)));
        // The first quick_login.php request must carry the generated password unchanged.
        assertEquals(m.group(2), server.requests("api/quick_login.php").get(0).get("pwd"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordNeedsTheBoundEmail() throws Exception {
        server.addAccount("player03", "secret3", "p3@example.com");
        open();
        awaitPage(EN);
        callBridge(web, "sdk", "forgetPasswd", "player03");
        // The one-argument forgetPasswd switches pages within the bridge call, so it is checked
        // without waiting.
        assertEquals(EN + "forget-pwd.html", page());
        // The two-argument forgetPwd is rejected unless the email matches the one bound to the
        // account on the server.
        callBridge(web, "sdk", "forgetPwd", "player03", "other@example.com");
        assertEquals("javascript:showError('This email is not bound to the account.')", awaitPage("javascript:"));
        callBridge(web, "sdk", "forgetPwd", "player03", "p3@example.com");
        awaitPage("javascript:showConfirmWeb()");
    }

    @Test
    public void bindEmailFromSwitchViewThenConfirmFinishesLogin() throws Exception {
        server.addAccount("player04", "secret4", "");
        remember("player04", "secret4");
        open();
        PopupWindow switchView = awaitPopup(true);
        // Choosing to bind an email hides the switch view and stops the auto-login countdown,
        // which the 4 s idle below proves by the screen staying open.
        switchView.getContentView().findViewById(R.id.btn_bind_email).performClick();
        assertEquals(EN + "bind-email.html", page());
        assertFalse(switchView.isShowing());
        idleFor(4);
        assertFalse(login.isFinishing());
        callBridge(web, "sdk", "bindMail", "p4@example.com");
        awaitPage("javascript:showConfirm()");
        assertEquals("p4@example.com", server.boundEmail("player04"));
        // Confirming after the bind finishes the screen at once and then completes the game login.
        callBridge(web, "sdk", "bindEmailConfirm");
        assertTrue(login.isFinishing());
        awaitGameLogin();
    }

    @Test
    public void googleSignInLogsInAndCancelDoesNot() throws Exception {
        open();
        awaitPage(EN);
        ShadowActivity screen = shadowOf(login);
        callBridge(web, "sdk", "login", "", "", 2);
        // A canceled Google result logs an SHLog line with that prefix and sends no request, so
        // exactly one google_login.php request is seen after the later successful sign-in.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("SHLog").stream().anyMatch(l -> l.msg.startsWith("SHSDK : 登录失败 : ")));
        callBridge(web, "sdk", "login", "", "", 2);
        Intent signIn = screen.getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        screen.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "g1@example.com")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gid1"));
        assertTrue(awaitGameLogin().contains("g1@example.com"));
        List<Map<String, String>> requests = server.requests("api/google_login.php");
        assertEquals(1, requests.size());
        // The id token from the sign-in result is posted to google_login.php as token.
        assertEquals("gid1", requests.get(0).get("token"));
    }

    @Test
    public void facebookLoginThenLoginGameWithAndWithoutGameInfo() throws Exception {
        Intent fbResult = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb777")
                .putExtra(LoginManager.EXTRA_TOKEN, "fbtoken7").putExtra(LoginManager.EXTRA_EMAIL, "f7@example.com");
        open();
        awaitPage(EN);
        ShadowActivity screen = shadowOf(login);
        callBridge(web, "sdk", "login", "", "", 3);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Runs any main-looper tasks the canceled result posted, then checks the login page was
        // left unchanged.
        idleFor(0);
        assertEquals(PAGE, page());
        callBridge(web, "sdk", "login", "", "", 3);
        Intent fbLogin = screen.getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, fbLogin.getAction());
        screen.receiveResult(fbLogin, Activity.RESULT_OK, fbResult);
        // A successful Facebook result makes the page receive loginFbSuccess with an https
        // argument; nothing reaches the game until loginGame is called.
        assertTrue(awaitPage("javascript:").startsWith("javascript:loginFbSuccess('https"));
        // loginGame with an empty string completes the login through facebook_login.php, which
        // gets the Facebook access token.
        callBridge(web, "sdk", "loginGame", "");
        awaitGameLogin();
        assertEquals(1, server.requests("api/facebook_login.php").size());
        assertEquals("fbtoken7", server.requests("api/facebook_login.php").get(0).get("token"));
        assertTrue(login.isFinishing());
        awaitPopup(false);

        // remembered: auto login, switch account, then loginGame with the id_token the server issued
        open();
        awaitPopup(true).getContentView().findViewById(R.id.btn_switch_account).performClick();
        // open() replaced the login screen, so its shadow is fetched again before the Facebook
        // result is delivered.
        screen = shadowOf(login);
        callBridge(web, "sdk", "login", "", "", 3);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, fbResult);
        awaitPage("javascript:loginFbSuccess(");
        String idToken = null;
        // Scans every SHLog entry and keeps the last id_token found, so the newest server answer
        // wins; it stays null if none matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SHLog")) {
            Matcher m = Pattern.compile("\"id_token\":\"(\\w+)\"").matcher(item.msg);
            idToken = m.find() ? m.group(1) : idToken;
        }
        // With game info passed as JSON, loginGame goes through facebook/flow_login.php and sends
        // that id_token instead.
        callBridge(web, "sdk", "loginGame", "{\"id_token\":\"" + idToken + "\",\"uname\":\"fb777\"}");
        awaitGameLogin();
        assertEquals(idToken, server.requests("api/facebook/flow_login.php").get(0).get("id_token"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginSwitchViewHelpSwitchAccountAndRejectedPassword() throws Exception {
        server.addAccount("player05", "secret5", "");
        remember("player05", "secret5");
        open();
        PopupWindow switchView = awaitPopup(true);
        callBridge(web, "sdk", "getHelp");
        // peekNextStartedActivity leaves the help intent queued for the next line, and
        // String.valueOf covers the moment nothing has started yet.
        await(() -> String.valueOf(shadowOf(login).peekNextStartedActivity()).contains(SHWebViewActivity.class.getSimpleName()));
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals(server.baseUrl() + "float/icon_fb.html", help.getStringExtra("url"));
        switchView.getContentView().findViewById(R.id.btn_switch_account).performClick();
        // Switching account reloads the login page prefilled with the remembered name and password
        // and clears loginMethod, so the 4 s countdown no longer completes a login.
        assertEquals(PAGE + "&account=player05&pwd=secret5", page());
        assertEquals("", PreferencesUtils.getString("loginMethod"));
        idleFor(4);
        assertFalse(login.isFinishing());
        assertFalse(lastUrl().startsWith("javascript:TFsdk"));

        remember("player05", "oldpass");
        open();
        awaitPage(PAGE + "&account=player05&pwd=oldpass");
        // The shadow WebView does not run page loads, so the test fires the client's
        // onPageFinished itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, page());
        // After the finished prefilled page, the rejected remembered password is reported right
        // away, and the game never gets a TFsdk call.
        assertEquals("javascript:reportLoginError('login' , 'Wrong password, please try again.')", page());
        assertFalse(lastUrl().startsWith("javascript:TFsdk"));
    }
}
