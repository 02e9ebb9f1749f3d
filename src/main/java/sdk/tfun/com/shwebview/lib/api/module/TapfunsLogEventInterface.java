/*
 * Contract for tracking a single named event; TapfunsLogEventManager hands it to
 * TapfunsHttpUtils.uploadEvent.
 */
package sdk.tfun.com.shwebview.lib.api.module;

/**
 * 事件打点
 */
public interface TapfunsLogEventInterface {
    void initTrackEvent(String event);
}
