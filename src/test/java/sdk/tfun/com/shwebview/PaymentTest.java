/*
 * Tests the payment path from the game page's sdk.pay bridge call through the billing client to
 * the paydata table PurchasedDB opens, and on to order checks sent to the backend. A static
 * BillingClient test switch, reset to unpaid before each test, decides whether a purchase is paid.
 * pay() checks the answer handed back to the game page, stored() reads the table, and checked()
 * lists what each check_order.php request carried.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdk.tfun.com.shwebview.db.PurchasedDB;

public class PaymentTest extends SdkTestBase {

    /**
     * Opened lazily once per test and shared with the SDK through the same database, so rows
     * inserted here are what it reads on launch.
     */
    private SQLiteDatabase db;

    private SQLiteDatabase db() {
        if (db == null) db = new PurchasedDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        return db;
    }

    private String stored() {
        // Builds "orderno:amount" pairs separated by spaces in row order, for example "o2:4.99",
        // and an empty string when the table is empty.
        StringBuilder s = new StringBuilder();
        try (Cursor c = db().rawQuery("SELECT orderno, amount FROM paydata", null)) {
            while (c.moveToNext()) s.append(c.getString(0)).append(':').append(c.getString(1)).append(' ');
        }
        return s.toString().trim();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pay(String order, String answer) throws Exception {
        callBridge(gameWebView(), "sdk", "pay", "gold_100", order, "4.99");
        // Runs the main-thread tasks the purchase queued, so the answer to the page is checked
        // without any HTTP wait.
        idle(0);
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:TFsdk.isMicroAppPay(") && lastUrl().contains(answer));
    }

    private List<String> checked() {
        // One entry per check request; a request checking several orders carries them
        // comma-joined, as in "o1,o2".
        return server.requests("api/check_order.php").stream().map(r -> r.get("analysic_list"))
                .collect(Collectors.toList());
    }

    // unpaid -> failure, nothing stored; paid -> success, order stored and checked 3 s later.
    @Test
    public void pagePaysThroughSdkBridgeAndPaidOrderIsStoredAndChecked() throws Exception {
        launchGame();
        pay("o1", "1001");
        // An unpaid purchase answers the page with a failure and stores nothing.
        assertEquals("", stored());

        BillingClient.setPurchasePaidForTest(true);
        pay("o2", "Payment completed");
        assertEquals("o2:4.99", stored());
        // The check runs 3000 ms after the paid order is stored, so the clock is advanced before
        // waiting on the HTTP request.
        idle(3000);
        await(() -> checked().size() == 1);
        assertEquals(List.of("o2"), checked());
    }

    // 2 s after loading stored orders are checked; the confirmed one goes to Branch, both deleted.
    @Test
    public void storedOrdersAreCheckedAfterLoadingAndConfirmedOneIsReported() throws Exception {
        for (String order : new String[]{"o1", "o2"}) {
            ContentValues values = new ContentValues();
            values.put("orderno", order);
            values.put("amount", "4.99");
            db().insert("paydata", null, values);
        }
        // Only o1 is confirmed by the server, while both orders sit stored before the game
        // launches.
        server.confirmOrder("o1");
        launchGame();
        // Reporting 100 percent progress counts as the page having loaded, which starts the 2000
        // ms delay before stored orders are checked.
        shadowOf(gameWebView()).getWebChromeClient().onProgressChanged(gameWebView(), 100);
        idle(2000);
        await(() -> stored().isEmpty());
        // Both orders go out in one request, and the table is emptied whether or not an order was
        // confirmed.
        assertEquals(List.of("o1,o2"), checked());
        assertEquals(List.of("PURCHASE {\"revenue\":4.99,\"transaction_id\":\"o1\"}"),
                ShadowLog.getLogsForTag("Branch").stream().map(l -> l.msg).filter(m -> m.startsWith("PURCHASE"))
                        .collect(Collectors.toList()));
    }
}
