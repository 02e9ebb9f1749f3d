/*
 * Mutable global settings. App.onCreate fills the server and game ids from resources, while the
 * device and session fields hold empty strings until something assigns them.
 */
package sdk.tfun.com.shwebview.lib.base.util;

/**
 * 全局配置及当前会话
 */
public class Constants {
    // 由 App 从配置资源读取
    public static String BASEURL = "";
    public static String GAME_ID = "";
    public static String CHANNEL_ID = "";

    public static final String SYS_TYPE = "android";

    public static String GOOGLE_ADVERTISING_ID = "";
    public static String SYSTEM_USER_AGENT = "";

    // 当前登录的会话
    public static String UNAME = "";
    public static String UID = "";
    public static String TOKENID = "";
    public static String TIMESTAMP = "";
}
