/*
 * Holds process-wide mutable settings filled at startup and login, plus fixed keys for intent
 * extras and float-menu fields; every class reading these statics sees the last value written.
 */
package sdk.tfun.com.shwebview.utils;

public class SHConstants {
    // 设备信息, initOkHttp 时生成, 也作为请求头 device-info
    public static String DEVICE_INFO = "";
    public static String AF_CUSTOMER_ID = "";

    // 登录初始化返回
    public static String GOOGLE_KEY = "";
    public static String GAME_NOTICE_URL = "";

    // 是否记住账号, 默认为记住
    public static boolean REMEMBER_ACCOUNT = true;
    public static boolean HAS_ACCOUNT = false;
    public static boolean IS_GOOGLE_LOGIN = false;
    /**
     * GameShellTest expects the game WebView not to be paused while this is true.
     */
    public static boolean OPEN_LOGIN_WINDOW = false;

    // 游戏地址接口返回 collection 为 SUCCESS 时上传 Facebook 打点
    public static boolean COLLECTION_FB = false;

    public static final String FB_SHARE_OPTIONS = "fb_share_options";
    public static final String THIRD_PAY_RESULT_DATA = "third_pay_result_data";

    // 悬浮窗接口的字段
    public static final String FLAG_FLOAT_Fb = "icon_fb";
    public static final String JUMP_URL = "jump_url";
}
