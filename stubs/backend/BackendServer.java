// Stand-in for the game platform's server (Constants.BASEURL + "api/..."): a plain HTTP server on
// 127.0.0.1 (free port) for local runs and tests. It keeps accounts, sessions, event tokens,
// recorded events and confirmed orders in memory, checks the signs the SDK builds and answers
// from the request and that state in the shapes the SDK parses.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    // ret of the "ret"/"msg" answers
    public static final String RET_OK = "0";
    public static final String RET_SIGN_ERROR = "-1";
    public static final String RET_NO_ACCOUNT = "-4";
    public static final String RET_WRONG_PWD = "-5";
    public static final String RET_BAD_TOKEN = "-6";
    public static final String RET_MAIL_NOT_BOUND = "-7";
    // code of the "code"/"data" answers
    public static final int CODE_OK = 200;
    public static final int CODE_SIGN_ERROR = 40001;
    public static final int CODE_BAD_ID_TOKEN = 40002;
    public static final int CODE_BAD_TOKEN = 40003;

    private static final class Account {
        String uname;
        String pwd;
        String uid;
        String email = "";
        final Set<String> games = new HashSet<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final List<String> requestPaths = new ArrayList<>();
    private final List<Map<String, String>> requestParams = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> eventTokens = new HashMap<>();   // token -> uuid
    private final Map<String, String> fbIdTokens = new HashMap<>();    // id_token -> uname
    private final Set<String> revokedFbTokens = new HashSet<>();
    private final Set<String> confirmedOrders = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private int nextUid = 100001;
    private String loginMode = "tf,google,facebook";
    private boolean noticeOn = false;
    private List<String> floatItems = Arrays.asList("icon_usr", "icon_que", "icon_fb", "icon_msg");
    private int tokenExpiresInSec = 3600;
    private boolean tokenFails = false;
    private HttpServer server;

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT/", the form of Constants.BASEURL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Params (query and form merged, plus the "device-info" header when sent) of each request to path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < requestPaths.size(); i++) {
            if (requestPaths.get(i).equals(p)) {
                list.add(new LinkedHashMap<>(requestParams.get(i)));
            }
        }
        return list;
    }

    /** Event names accepted by api/app_ev/record.php, oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Adds an account; email null or "" for none. Returns its uid. */
    public synchronized String addAccount(String uname, String pwd, String email) {
        Account account = createAccount(uname, pwd);
        account.email = email == null ? "" : email;
        return account.uid;
    }

    /** The email bound to uname ("" when none), null for an unknown account. */
    public synchronized String boundEmail(String uname) {
        Account account = accounts.get(uname);
        return account == null ? null : account.email;
    }

    /** login_mode of api/login_ini.php, e.g. "google". */
    public synchronized void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    /** Whether api/login_ini.php gives a game_notice_url. */
    public synchronized void setNoticeOn(boolean noticeOn) {
        this.noticeOn = noticeOn;
    }

    /** Menu item keys api/float_ball_init.php gives (icon_usr, icon_que, icon_fb, icon_msg, icon_cha). */
    public synchronized void setFloatItems(String... keys) {
        this.floatItems = Arrays.asList(keys);
    }

    /** expired_in_sec of the tokens api/app_ev/token.php issues. */
    public synchronized void setTokenExpiresInSec(int seconds) {
        this.tokenExpiresInSec = seconds;
    }

    /** When true, api/app_ev/token.php answers HTTP 500 and issues no token. */
    public synchronized void setTokenFails(boolean fails) {
        this.tokenFails = fails;
    }

    /** api/facebook_login.php rejects this access token from now on (ret -6). */
    public synchronized void revokeFacebookToken(String accessToken) {
        revokedFbTokens.add(accessToken);
    }

    /** api/check_order.php reports this order in success_list from now on. */
    public synchronized void confirmOrder(String orderNo) {
        confirmedOrders.add(orderNo);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String deviceInfo = exchange.getRequestHeaders().getFirst("device-info");
            int status = 200;
            String type = "application/json; charset=utf-8";
            String body;
            synchronized (this) {
                Map<String, String> recorded = new LinkedHashMap<>(params);
                if (deviceInfo != null) {
                    recorded.put("device-info", deviceInfo);
                }
                requestPaths.add(path);
                requestParams.add(recorded);

                if (path.equals("api/app_ev/token.php") && tokenFails) {
                    status = 500;
                    type = "text/plain; charset=utf-8";
                    body = "token service unavailable";
                } else if (path.startsWith("api/")) {
                    body = answer(path, params);
                } else {
                    type = "text/html; charset=utf-8";
                    body = page(path);
                }
                if (body == null) {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    body = "not found: " + path;
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "api/mini_games.php":
                return miniGames(p);
            case "api/login_ini.php":
                return loginIni(p);
            case "api/quick_register.php":
                return quickRegister(p);
            case "api/quick_login.php":
                return quickLogin(p);
            case "api/login.php":
                return login(p);
            case "api/mail_bind.php":
                return mail(p, true);
            case "api/forget_pwd/forget_pwd.php":
                return mail(p, false);
            case "api/float_ball_init.php":
                return floatBallInit(p);
            case "api/google_login.php":
                return googleLogin(p);
            case "api/facebook_login.php":
                return facebookLogin(p);
            case "api/facebook/flow_login.php":
                return flowLogin(p);
            case "api/app_ev/token.php":
                return eventToken(p);
            case "api/app_ev/record.php":
                return eventRecord(p);
            case "api/check_order.php":
                return checkOrder(p);
            default:
                return null;
        }
    }

    private String miniGames(Map<String, String> p) throws JSONException {
        if (!signOk(p, "YOUR_SIGN_SALT" + get(p, "game_code") + get(p, "package_name"))) {
            return ret(RET_SIGN_ERROR, "sign error");
        }
        JSONObject msg = new JSONObject();
        msg.put("game_url", baseUrl() + "game.html");
        msg.put("collection", "SUCCESS");
        return ok(msg);
    }

    private String loginIni(Map<String, String> p) throws JSONException {
        String game = get(p, "game_code");
        if (!signOk(p, game + get(p, "channel_code") + get(p, "device_id") + game)) {
            return ret(RET_SIGN_ERROR, "sign error");
        }
        JSONObject msg = new JSONObject();
        msg.put("google_key", game + ".web-client-id");
        msg.put("game_notice_url", noticeOn ? baseUrl() + "notice.html" : "");
        msg.put("login_mode", loginMode);
        return ok(msg);
    }

    private String quickRegister(Map<String, String> p) throws JSONException {
        if (!signOk(p, get(p, "channel_code") + get(p, "game_code"))) {
            return ret(RET_SIGN_ERROR, "sign error");
        }
        Account account = createAccount("tf" + nextUid, randomHex(4));
        JSONObject msg = new JSONObject();
        msg.put("uid", account.uid);
        msg.put("uname", account.uname);
        msg.put("pwd", account.pwd);
        return ok(msg);
    }

    private String quickLogin(Map<String, String> p) throws JSONException {
        String uname = get(p, "uname");
        String pwd = get(p, "pwd");
        if (!signOk(p, uname + get(p, "channel_code") + get(p, "game_code") + pwd + uname)) {
            return ret(RET_SIGN_ERROR, "sign error");
        }
        return passwordLogin(uname, pwd, get(p, "game_code"));
    }

    private String login(Map<String, String> p) throws JSONException {
        return passwordLogin(get(p, "uname"), get(p, "pwd"), get(p, "game_code"));
    }

    private String passwordLogin(String uname, String pwd, String game) throws JSONException {
        Account account = accounts.get(uname);
        if (account == null) {
            return ret(RET_NO_ACCOUNT, "account does not exist");
        }
        if (!account.pwd.equals(pwd)) {
            return ret(RET_WRONG_PWD, "wrong password");
        }
        JSONObject msg = session(account, game);
        msg.put("bind_mail", account.email.isEmpty() ? "0" : "1");
        return ok(msg);
    }

    /** api/mail_bind.php (bind) binds umail to uname; api/forget_pwd/forget_pwd.php needs it bound. */
    private String mail(Map<String, String> p, boolean bind) throws JSONException {
        String uname = get(p, "uname");
        String mail = get(p, "umail");
        if (!signOk(p, md5(mail).substring(0, 20) + uname)) {
            return ret(RET_SIGN_ERROR, "sign error");
        }
        Account account = accounts.get(uname);
        if (account == null) {
            return ret(RET_NO_ACCOUNT, "account does not exist");
        }
        if (bind) {
            account.email = mail;
        } else if (account.email.isEmpty() || !account.email.equals(mail)) {
            return ret(RET_MAIL_NOT_BOUND, "email is not bound to this account");
        }
        JSONObject msg = new JSONObject();
        msg.put("uname", uname);
        msg.put("umail", mail);
        return ok(msg);
    }

    private String floatBallInit(Map<String, String> p) throws JSONException {
        if (!signOk(p, get(p, "uname") + get(p, "game_code") + get(p, "timestamp"))) {
            return ret(RET_SIGN_ERROR, "sign error");
        }
        JSONObject msg = new JSONObject();
        for (String key : floatItems) {
            JSONObject item = new JSONObject();
            item.put("jump_url", baseUrl() + "float/" + key + ".html");
            msg.put(key, item);
        }
        return ok(msg);
    }

    private String googleLogin(Map<String, String> p) throws JSONException {
        String uname = get(p, "uname");
        if (get(p, "token").isEmpty() || uname.isEmpty()) {
            return ret(RET_BAD_TOKEN, "token not accepted");
        }
        return ok(session(accountOf(uname), get(p, "game_code")));
    }

    private String facebookLogin(Map<String, String> p) throws JSONException {
        String uname = get(p, "uname");
        String token = get(p, "token");
        if (token.isEmpty() || uname.isEmpty() || revokedFbTokens.contains(token)) {
            return ret(RET_BAD_TOKEN, "facebook token not accepted");
        }
        JSONObject msg = session(accountOf(uname), get(p, "game_code"));
        String idToken = randomHex(16);
        fbIdTokens.put(idToken, uname);
        msg.put("id_token", idToken);
        return ok(msg);
    }

    private String flowLogin(Map<String, String> p) throws JSONException {
        String uname = fbIdTokens.get(get(p, "id_token"));
        if (uname == null) {
            return code(CODE_BAD_ID_TOKEN, "invalid id_token", null);
        }
        return code(CODE_OK, "success", session(accounts.get(uname), get(p, "game_code")));
    }

    private String eventToken(Map<String, String> p) throws JSONException {
        String uuid = get(p, "uuid");
        if (uuid.isEmpty()) {
            return code(CODE_BAD_TOKEN, "missing uuid", null);
        }
        String token = randomHex(16);
        eventTokens.put(token, uuid);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("expired_in_sec", tokenExpiresInSec);
        return code(CODE_OK, "success", data);
    }

    private String eventRecord(Map<String, String> p) throws JSONException {
        String uuid = get(p, "uuid");
        String token = get(p, "token");
        if (!md5(uuid + get(p, "report_time") + get(p, "pkg_name") + token).equals(get(p, "sign"))) {
            return code(CODE_SIGN_ERROR, "sign error", null);
        }
        if (!uuid.equals(eventTokens.get(token))) {
            return code(CODE_BAD_TOKEN, "invalid token", null);
        }
        events.add(get(p, "event_name"));
        return code(CODE_OK, "success", new JSONObject());
    }

    private String checkOrder(Map<String, String> p) throws JSONException {
        String list = get(p, "analysic_list");
        if (!signOk(p, "analysic_list=" + list + "&timestamp=" + get(p, "timestamp"))) {
            return ret(RET_SIGN_ERROR, "sign error");
        }
        List<String> success = new ArrayList<>();
        List<String> fail = new ArrayList<>();
        for (String order : list.split(",")) {
            if (!order.isEmpty()) {
                (confirmedOrders.contains(order) ? success : fail).add(order);
            }
        }
        JSONObject msg = new JSONObject();
        msg.put("success_list", String.join(",", success));
        msg.put("fail_list", String.join(",", fail));
        return ok(msg);
    }

    private String page(String path) {
        switch (path) {
            case "game.html":
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Game</title></head><body>\n"
                        + "<h3>Game</h3><button onclick=\"initsdk.opensdk()\">Login</button><pre id=\"log\"></pre>\n"
                        + "<script>\n"
                        + "function show(name, res) { document.getElementById('log').textContent += name + ': ' + res + '\\n'; }\n"
                        + "var TFsdk = {\n"
                        + "  isMicroAppLogin: function (res) { show('login', res); },\n"
                        + "  isMicroAppLogout: function (res) { show('logout', res); },\n"
                        + "  isMicroAppPay: function (res) { show('pay', res); },\n"
                        + "  isMicroAppShare: function (res) { show('share', res); }\n"
                        + "};\n"
                        + "</script></body></html>\n";
            case "notice.html":
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Notice</title></head><body>\n"
                        + "<h3>Notice</h3><p>Server notice.</p>\n"
                        + "<button onclick=\"sdk.closeNoticeView()\">OK</button></body></html>\n";
            default:
                if (path.startsWith("float/") && path.endsWith(".html")) {
                    String key = path.substring("float/".length(), path.length() - ".html".length());
                    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + key
                            + "</title></head><body><h3>" + key + "</h3></body></html>\n";
                }
                return null;
        }
    }

    /** The account named uname, created the first time (Google and Facebook logins). */
    private Account accountOf(String uname) {
        Account account = accounts.get(uname);
        return account != null ? account : createAccount(uname, randomHex(4));
    }

    private Account createAccount(String uname, String pwd) {
        Account account = new Account();
        account.uname = uname;
        account.pwd = pwd;
        account.uid = String.valueOf(nextUid++);
        accounts.put(uname, account);
        return account;
    }

    /** A new session; "first_login" is "1" the first time the account logs into this game. */
    private JSONObject session(Account account, String game) throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("uid", account.uid);
        msg.put("uname", account.uname);
        msg.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        msg.put("tokenid", randomHex(16));
        if (account.games.add(game)) {
            msg.put("first_login", "1");
        }
        return msg;
    }

    private static String ok(JSONObject msg) throws JSONException {
        return new JSONObject().put("ret", RET_OK).put("msg", msg).toString();
    }

    private static String ret(String ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg).toString();
    }

    private static String code(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    private static boolean signOk(Map<String, String> p, String signed) {
        return md5(signed).equals(get(p, "sign"));
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    /** Lowercase 32-char hex MD5 of the UTF-8 bytes, as CommonUtils.getMD5. */
    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
