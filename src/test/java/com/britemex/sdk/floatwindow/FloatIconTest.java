/*
 * Tests the float icon that ExampleGameActivity shows after a login: its red dot, snapping to a
 * screen side, half-hiding and keeping its place, and then the panel it opens and the panel's menu
 * pages. floatShown logs a new player in and waits for the icon, and openPanel taps the icon and
 * waits for the account page. The tests then drive the icon with raw MotionEvents and advance the
 * main looper with idle. The text helper matches FloatGiftTest's, but window here searches from
 * the newest window, and panel rows are found through FloatAccountTest.row.
 */
package com.britemex.sdk.floatwindow;

import static com.britemex.sdk.TestSupport.view;
import static com.britemex.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.britemex.sdk.PkCommplatform;
import com.britemex.sdk.TestSupport;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkSdkData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The float icon the game shows after a login, the panel it opens and the panel's menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void iconSnapsToASideHalfHidesAndShowsTheRedDotWhileSomethingIsNew() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View icon = window(game, "iv_guild_float"), leftDot = view(icon, "iv_guild_float_left_dot"), rightDot = view(icon, "iv_guild_float_right_dot");
        // The dot shows while a gift update or a new message is flagged.
        waitUntil("the red dot of the new gift and message", () -> rightDot.getVisibility() == View.VISIBLE);
        assertTrue(PkSdkData.getGiftUpdatedStatus(game) || PkSdkData.getNewMsgStatus(game, PkSdkData.getUserId(game)));
        idle(2000); // a new dot: the icon half-hides at its side 2 s later, the dot on its visible right
        // When half-hidden on the left the icon's X is -24, and on the right, further down, it is
        // +24.
        assertEquals(-24f, icon.getX(), 0);
        assertEquals(View.VISIBLE, rightDot.getVisibility());

        // A down at (10, 10) and moves to (200, 300) make a drag. The move is sent twice, and the
        // drop is at x 200, right of the middle.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(320 - 48, ((WindowManager.LayoutParams) icon.getLayoutParams()).x); // dropped right of the middle: snapped to the right side
        assertEquals(0f, icon.getX(), 0);

        waitUntil("half-hidden", () -> icon.getX() == 24); // 5 s (wall clock) without a touch: the timer half-hides it, the dot on its visible left
        assertEquals(View.VISIBLE, leftDot.getVisibility());
        // A touch on the half-hidden icon brings it fully back to X 0, and a touch outside hides
        // it again.
        touch(icon, MotionEvent.ACTION_DOWN, 300, 300);
        assertEquals(0f, icon.getX(), 0);
        touch(icon, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertEquals(24f, icon.getX(), 0);

        View panel = openPanel(game); // seeing the messages and the gifts clears both flags: the dot goes
        view(panel, "msg_container").performClick();
        view(panel, "gift_container").performClick();
        assertEquals(View.GONE, leftDot.getVisibility());
        assertEquals(View.GONE, rightDot.getVisibility());

        closeGame(); // the place is kept for the next time
        // The stored x is the snapped right-side value, 320 - 48.
        assertEquals(320 - 48, PkSdkData.getFloatWindowX(game));
        // Closing the game detaches the icon view from its window.
        assertEquals(null, icon.getParent());
        PkCommplatform.showFloatWindow(game);
        // The new icon appears about a second after showFloatWindow and takes the stored x.
        idle(1000);
        assertEquals(320 - 48, ((WindowManager.LayoutParams) window(game, "iv_guild_float").getLayoutParams()).x);
    }

    @Test
    public void tapOpensThePanelOnTheAccountPageAndATouchOutsideClosesIt() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View icon = window(game, "iv_guild_float");
        View panel = openPanel(game);
        // The icon is hidden while the panel is open.
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals("账号", text(panel, "tv_title"));
        assertEquals("V2.4.0", text(panel, "tv_sdk_versionname"));
        assertEquals(View.GONE, view(panel, "back").getVisibility());
        // The panel is 300 dp wide, converted to pixels with rounding: at density 1.0 that is 300
        // px, and at 1.5 it is (int)(450 + 0.5) = 450.
        assertEquals((int) (300 * game.getResources().getDisplayMetrics().density + 0.5f), panel.getLayoutParams().width);

        touch(panel, MotionEvent.ACTION_OUTSIDE, 0, 0);
        // 300 ms of main-looper time runs before the panel's visibility is checked.
        idle(300);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // Tapping the icon again shows the same panel view, not a new one.
        assertEquals(panel, openPanel(game));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void menuSwitchesPagesAndTheBackArrowReturns() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View panel = openPanel(game);
        view(panel, "msg_container").performClick();
        assertEquals("消息", text(panel, "tv_title"));
        assertEquals(View.VISIBLE, view(panel, "v_msg_left").getVisibility());
        assertEquals(View.VISIBLE, view(panel, "webview_container").getVisibility());
        // The message page is a WebView that loads the message list page by URL.
        assertEquals("https://sdk.example/www/message_list.html", shadowOf((WebView) view(panel, "webview")).getLastLoadedUrl());

        view(panel, "gift_container").performClick();
        assertEquals("礼包", text(panel, "tv_title"));
        assertEquals(View.GONE, view(panel, "v_msg_left").getVisibility());
        assertEquals(View.VISIBLE, view(panel, "v_gift_left").getVisibility());
        // The gift page is shown in fragment_container, not in the WebView.
        assertEquals(View.VISIBLE, view(panel, "fragment_container").getVisibility());
        view(panel, "iv_go_gift_store").performClick();
        assertEquals("存号箱", text(panel, "tv_title"));
        // The gift box opens below the gift page and shows the back arrow, and going back hides
        // the arrow again.
        assertEquals(View.VISIBLE, view(panel, "back").getVisibility());
        view(panel, "back").performClick();
        assertEquals("礼包", text(panel, "tv_title"));
        assertEquals(View.GONE, view(panel, "back").getVisibility());

        view(panel, "activity_container").performClick();
        assertEquals("活动", text(panel, "tv_title"));
        assertEquals(View.GONE, view(panel, "iv_go_gift_store").getVisibility());
        // The account icon leads back to the account page. Its rows are built again, so the test
        // waits for them.
        view(panel, "iv_account_icon").performClick();
        assertEquals("账号", text(panel, "tv_title"));
        assertEquals(View.GONE, view(panel, "v_activity_left").getVisibility());
        waitUntil("the account rows again", () -> FloatAccountTest.row(panel, "注销账号") != null);
    }

    // ---- helpers ----

    /** A new player logs in through the example game; the float icon shows a second later. */
    static ExampleGameActivity floatShown(String mobile) {
        ExampleGameActivity game = TestSupport.gameLoggedIn(mobile);
        // The icon needs both the guild info and the user profile from login.
        waitUntil("the guild and the profile", () -> PkSdkData.getGuildInfo(game) != null && PkSdkData.getUser(game).getUserId() != null);
        // A second of main-looper time covers the icon's delayed add.
        idle(1000);
        assertNotNull("float icon", window(game, "iv_guild_float"));
        return game;
    }

    /** Taps the icon; returns the panel once its account rows are built from both fetches. */
    static View openPanel(Activity game) {
        // This user's /pay/get_count requests are counted before the tap, so the wait can tell
        // when the panel's own fetches have run.
        long before = couponFetches(game);
        View icon = window(game, "iv_guild_float");
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        View panel = window(game, "rcyclr");
        // The first opening of a session's panel makes two fetches and each later one makes one,
        // so the wait asks for that many new requests and the account row.
        waitUntil("the account rows", () -> couponFetches(game) >= before + (before == 0 ? 2 : 1) && FloatAccountTest.row(panel, "注销账号") != null);
        // Another 200 ms of main-looper time runs whatever is still posted before the panel is
        // returned.
        idle(200);
        return panel;
    }

    static long couponFetches(Activity game) {
        // Requests are matched on this user's user_id JSON pair, so another player's fetches are
        // not counted.
        String user = "\"user_id\":\"" + PkSdkData.getUserId(game) + "\"";
        return TestSupport.requests().stream().filter(l -> l.contains("/pay/get_count") && l.contains(user)).count();
    }

    /** The window added through the game's WindowManager that holds a view of this id. */
    static View window(Activity game, String idName) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        // The search starts from the newest window, so a re-added icon is found before an older
        // window.
        for (int i = views.size() - 1; i >= 0; i--) if (view(views.get(i), idName) != null) return views.get(i);
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        // Every event carries down time and event time 0, and it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }
}
