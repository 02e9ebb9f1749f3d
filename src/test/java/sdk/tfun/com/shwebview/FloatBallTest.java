/*
 * Drives the float ball over the game activity through its windows. ballAfterLogin sets a
 * logged-in user and starts the ball, and the helpers find views across all window roots, tap
 * outside windows, advance the clock and send touches. The tests check the half-hide, menus for
 * one, two and five server items, item links and the drag-to-close strip.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.time.Duration;
import java.util.function.Function;

import org.junit.Test;

import sdk.tfun.com.shwebview.lib.base.util.CommonUtils;
import sdk.tfun.com.shwebview.lib.base.util.Constants;
import sdk.tfun.com.shwebview.view.SHWebViewActivity;

public class FloatBallTest extends SdkTestBase {

    /**
     * Set by ballAfterLogin; item and tapItemOpens read strings and started activities from it.
     */
    private GameActivity game;

    private View ballAfterLogin(String... items) {
        // With no arguments the server's item list is left as it is.
        if (items.length > 0) server.setFloatItems(items);
        game = launchGame();
        // The user and timestamp are set before the service starts, and the first test checks that
        // the uname reaches float_ball_init.
        Constants.UNAME = "player1";
        Constants.TIMESTAMP = "1700000000";
        SHSDK.createFloatViewService();
        // The ball appears asynchronously after the init request returns.
        await(() -> ball() != null);
        return ball();
    }

    private static View ball() {
        return find(r -> r.findViewById(R.id.btn_small));
    }

    private static View find(Function<View, View> f) {
        // Returns the first match over all window roots, or null when no window holds it.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = f.apply(root);
            if (v != null) return v;
        }
        return null;
    }

    private View item(int name) {
        // Items are found by a tag equal to their label text, e.g. the string of big_view_help.
        return find(r -> r.findViewWithTag(game.getString(name)));
    }

    private void tapItemOpens(int name, String key) {
        item(name).performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SHWebViewActivity.class.getName(), started.getComponent().getClassName());
        // E.g. key icon_que expects baseUrl + "float/icon_que.html".
        assertEquals(server.baseUrl() + "float/" + key + ".html", started.getStringExtra("url"));
    }

    /** A tap outside every window: the window manager tells those that watch outside touches. */
    private static void tapOutside() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // Only windows with FLAG_WATCH_OUTSIDE_TOUCH get ACTION_OUTSIDE, matching what the
            // window manager would send.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                touch(root, MotionEvent.ACTION_OUTSIDE, 0, 0);
            }
        }
    }

    private static int windowY(View v) {
        // The window's y from its root layout params, so a change means the window moved.
        return ((WindowManager.LayoutParams) v.getRootView().getLayoutParams()).y;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    // the ball shows the server's items, opens one, half-hides; dropped on the close strip it goes.
    @Test
    public void ballShowsServerItemsOpensThemHidesAndIsRemovedOnCloseStrip() {
        View ball = ballAfterLogin();
        assertEquals("player1", server.requests("api/float_ball_init.php").get(0).get("uname"));
        // After 2.5 s idle the ball slides half out: its container's x is −25 dp and it shows the
        // hide drawable.
        idle(2500);
        assertEquals(-CommonUtils.dip2px(game, 25), ((View) ball.getParent()).getX(), 0);
        assertEquals(R.drawable.tf_hide, shadowOf(ball.getBackground()).getCreatedFromResId());

        ball.performClick();
        // The ball is opened, then closed by an outside tap.
        tapOutside();
        idle(300);
        int y = windowY(ball);
        // Seven more seconds must not move the window vertically.
        idle(7000);
        assertEquals(y, windowY(ball));

        ball.performClick();
        // With the server's default items the menu shows account, help, Facebook fans and news.
        for (int name : new int[]{R.string.big_view_account, R.string.big_view_help, R.string.big_view_fb_fans,
                R.string.big_view_news}) {
            assertNotNull(item(name));
        }
        tapItemOpens(R.string.big_view_help, "icon_que");
        idle(300);
        // 300 ms after an item opens, its menu entry is gone.
        assertNull(item(R.string.big_view_help));

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Down, a 600 ms wait, then a move; after this the close strip must exist.
        idle(600);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 200);
        idle(0);
        View close = find(r -> r.findViewById(R.id.btn_close));
        int[] at = new int[2];
        close.getLocationOnScreen(at);
        // Moving to 10 px inside the strip's screen position and lifting there drops the ball on
        // it.
        touch(ball, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 10);
        touch(ball, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
        // After 5 s both the ball and the strip are gone.
        idle(5000);
        assertNull(ball());
        assertNull(find(r -> r.findViewById(R.id.btn_close)));
    }

    // One item: the ball itself opens into the item; two or five items: a menu window.
    @Test
    public void oneTwoAndFiveItemsBuildTheirViews() {
        View ball = ballAfterLogin("icon_fb");
        // With one item, an outside tap leaves the ball in place.
        tapOutside();
        assertNotNull(ball());
        ball.performClick();
        assertNotNull(item(R.string.big_view_fb_fans));
        // The ball's window is replaced by the single item.
        assertNull(ball());
        tapItemOpens(R.string.big_view_fb_fans, "icon_fb");
        // Opening the item brings the ball back.
        assertNotNull(ball());

        server.setFloatItems("icon_usr", "icon_msg");
        // Starting the service again re-reads the items, and waiting for the second init request
        // makes sure the new list is in use.
        SHSDK.createFloatViewService();
        await(() -> server.requests("api/float_ball_init.php").size() == 2);
        await(() -> ball() != null);
        ball().performClick();
        assertNotNull(item(R.string.big_view_account));
        // icon_usr maps to the account label and icon_msg to news.
        tapItemOpens(R.string.big_view_news, "icon_msg");

        // icon_cha maps to the recharge label.
        server.setFloatItems("icon_usr", "icon_que", "icon_fb", "icon_msg", "icon_cha");
        SHSDK.createFloatViewService();
        await(() -> server.requests("api/float_ball_init.php").size() == 3);
        await(() -> ball() != null);
        ball().performClick();
        // Five items give a menu window 230 dp wide.
        assertEquals(CommonUtils.dip2px(game, 230), item(R.string.big_view_recharge).getRootView().getLayoutParams().width);
        tapItemOpens(R.string.big_view_recharge, "icon_cha");
    }
}
