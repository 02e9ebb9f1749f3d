/*
 * Tracking module that App registers in ApiManager; each event name goes straight to
 * TapfunsHttpUtils.uploadEvent.
 */
package sdk.tfun.com.shwebview.module.tapfuns.log.event;

import sdk.tfun.com.shwebview.lib.api.module.TapfunsLogEventInterface;
import sdk.tfun.com.shwebview.module.tapfuns.log.event.http.TapfunsHttpUtils;

public class TapfunsLogEventManager implements TapfunsLogEventInterface {
    @Override
    public void initTrackEvent(String event) {
        TapfunsHttpUtils.uploadEvent(event);
    }
}
