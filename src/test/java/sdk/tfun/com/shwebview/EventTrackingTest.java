/*
 * Checks how tracking events get their access token: reuse of a cached token, refresh on expiry,
 * and dropping an event when the token request fails. Each test sends events through the tracking
 * interface and counts the stub server's recorded requests.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import sdk.tfun.com.shwebview.lib.api.ApiManager;
import sdk.tfun.com.shwebview.module.tapfuns.log.event.bean.TapfunsTokenBean;
import sdk.tfun.com.shwebview.module.tapfuns.log.event.http.TapfunsHttpUtils;

public class EventTrackingTest extends SdkTestBase {

    private void track(String event) {
        ApiManager.tapfunsLogEventInterface.initTrackEvent(event);
    }

    @Test
    public void firstEventFetchesTokenAndSecondReusesIt() throws Exception {
        track("login");
        await(() -> server.events().size() == 1);
        track("create_role");
        await(() -> server.events().size() == 2);
        assertEquals(Arrays.asList("login", "create_role"), server.events());
        // Two events but one token request means the cached token served the second.
        assertEquals(1, server.requests("api/app_ev/token.php").size());
        // a reply with expiry 0 (as a missing one reads): the token is fetched once and used
        setStatic(TapfunsHttpUtils.class, "tapfunsTokenBean", null);
        server.setTokenExpiresInSec(0);
        track("logout");
        await(() -> server.events().size() == 3);
        track("login");
        await(() -> server.events().size() == 4);
        // The expiry-0 token is fetched once for both events, giving 2 token requests in total.
        assertEquals(2, server.requests("api/app_ev/token.php").size());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheEvent() throws Exception {
        track("login");
        await(() -> server.events().size() == 1);
        java.lang.reflect.Field field = TapfunsHttpUtils.class.getDeclaredField("tapfunsTokenBean");
        field.setAccessible(true);
        TapfunsTokenBean bean = (TapfunsTokenBean) field.get(null);
        // Shifts the obtain time back by the whole lifetime, so a token got at T with lifetime E
        // now reads as got at T−E and counts as expired at once.
        bean.obtainTime -= bean.expiredTime;
        track("logout");
        await(() -> server.events().size() == 2);
        // The second event triggered a second token request before it was sent.
        assertEquals(2, server.requests("api/app_ev/token.php").size());
    }

    @Test
    public void failedRefreshDropsTheEvent() throws Exception {
        server.setTokenFails(true);
        track("login");
        await(() -> server.requests("api/app_ev/token.php").size() == 1);
        // The wait gives any retry time to appear before counting.
        Thread.sleep(200);
        // Runs posted main-thread work so a retry queued there would also have run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, server.requests("api/app_ev/token.php").size());
        // No record request shows the event was dropped, not sent without a token.
        assertTrue(server.requests("api/app_ev/record.php").isEmpty());
    }
}
