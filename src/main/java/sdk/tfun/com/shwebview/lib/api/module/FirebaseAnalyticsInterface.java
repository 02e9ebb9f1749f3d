/*
 * Contract for logging one analytics event by its name.
 */
package sdk.tfun.com.shwebview.lib.api.module;

public interface FirebaseAnalyticsInterface {
    void logEvent(String event);
}
