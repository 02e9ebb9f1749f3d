/*
 * Maps a backend ret code to an English message for the login page. Codes -1 and -4 through -7
 * have fixed texts, and any other code falls back to a generic message that includes it.
 */
package sdk.tfun.com.shwebview.utils;

/**
 * 后台 ret 对应的提示文字, 显示在登录页上
 */
public class ErrorMessageUtils {

    public static String getErrorMessage(String ret) {
        // String.valueOf turns null into "null", so a missing code reaches default instead of the
        // switch throwing.
        switch (String.valueOf(ret)) {
            case "-1":
                return "Request verification failed, please try again.";
            case "-4":
                return "This account does not exist.";
            case "-5":
                return "Wrong password, please try again.";
            case "-6":
                return "Your login has expired, please log in again.";
            case "-7":
                return "This email is not bound to the account.";
            default:
                return "Something went wrong (" + ret + "), please try again later.";
        }
    }
}
