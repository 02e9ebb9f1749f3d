/*
 * Mutable holder for a successful login's uid, timestamp, token and user name, plus a first-login
 * flag kept as a string. ParseJsonUtils turns it into the JSON passed to the game.
 */
package sdk.tfun.com.shwebview.login;

/**
 * 登录成功的结果
 */
public class LoginResult {

    private String uid;
    private String timeStamp;
    private String token;
    private String uname;
    // "1" 为游戏的新用户(算作注册)
    private String is_firstLogin = "0";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * Getter without the get prefix. ParseJsonUtils reads it for first_login, where it yields "0"
     * if never set.
     */
    public String is_firstLogin() {
        return is_firstLogin;
    }

    public void setIs_firstLogin(String is_firstLogin) {
        this.is_firstLogin = is_firstLogin;
    }

    // 不记录token
    @Override
    public String toString() {
        return "LoginResult{uid='" + uid + "', uname='" + uname + "', timeStamp='" + timeStamp
                + "', is_firstLogin='" + is_firstLogin + "'}";
    }
}
