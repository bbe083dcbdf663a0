/*
 * Checks the float window's message side after a phone login: the background check for new gifts
 * and messages, the red dot on the float icon, the dotted icons in the panel, and the message
 * page's web view. Each test logs a fresh phone number in with gameLoggedIn, finds the float icon
 * or its panel, and polls stored SDK flags or views with waitUntil, because the checks finish on
 * their own time. TestSupport.closeGame runs after every test so the next one starts with a new
 * game.
 */
package com.britemex.sdk.floatwindow;

import static com.britemex.sdk.TestSupport.*;
import static com.britemex.sdk.floatwindow.FloatGiftTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.PkMyWebViewJS;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.httptask.PkCheckNewGift;
import com.britemex.sdk.httptask.PkCheckNewMessageTask;
import com.britemex.sdk.support.PkSdkData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The messages page and the background check for new gifts and messages, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatMessageTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void newGiftAndMessageAtTheServerTurnTheRedDotOn() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        String uid = PkSdkData.getUserId(g);
        View icon = floatIcon(g);
        // The dot is only set once the background checks have answered, so the test polls for it;
        // the flags and ids asserted next are what those same checks stored.
        waitUntil("the red dot", () -> view(icon, "iv_guild_float_right_dot").getVisibility() == View.VISIBLE);
        assertTrue(PkSdkData.getGiftUpdatedStatus(g) && PkSdkData.getNewMsgStatus(g, uid));
        assertEquals(105, PkSdkData.getLatestGiftId(g));
        assertEquals(12, PkSdkData.getNewMsgId(g, uid));
        // Besides the gift and message checks, the login also asks for the last expiring message,
        // keyed by the user id; each requests() line holds the method, the path and two JSON
        // objects, the first being the parameters.
        assertTrue(requests().contains("GET /index.php/user_message/get_last_expire_message {\"user_id\":\"" + uid + "\"} {}"));
        // Opening the panel while both flags are set must show the dotted image on both the
        // message icon and the gift icon.
        tap(icon);
        View panel = window(g, "rcyclr");
        assertEquals(res("pk_float_msg_icon_dot"), imageRes(panel, "iv_msg_icon"));
        assertEquals(res("pk_float_msg_icon_dot"), imageRes(panel, "iv_gift_icon"));
    }

    @Test
    public void messagesPageShowsTheListAndClearsTheFlag() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        String uid = PkSdkData.getUserId(g);
        tap(floatIcon(g));
        View panel = window(g, "rcyclr");
        // The flag is awaited before the click, so the click is what clears it; otherwise a check
        // finishing later could set it again and the assertFalse would fail.
        waitUntil("a new message", () -> PkSdkData.getNewMsgStatus(g, uid));
        view(panel, "msg_container").performClick();
        assertEquals("消息", text(panel, "tv_title"));
        assertFalse(PkSdkData.getNewMsgStatus(g, uid));
        assertEquals(res("pk_float_msg_icon"), imageRes(panel, "iv_msg_icon"));
        WebView web = (WebView) view(view(panel, "webview_container"), "webview");
        assertEquals("https://sdk.example/www/message_list.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("JsGameCenter") instanceof PkMyWebViewJS);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the page has loaded
        // The finish callback is called by hand because Robolectric does not load pages; 150 ms of
        // main-looper time then lets any posted work that swaps the fragment container for the web
        // view run before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view(panel, "fragment_container").getVisibility());
    }

    /** Once the pages are seen, a check that finds nothing newer at the stand-in leaves the dots off. */
    @Test
    public void nothingNewerKeepsTheDotOff() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        String uid = PkSdkData.getUserId(g);
        View icon = floatIcon(g);
        // Both flags must be set before the pages are opened, otherwise a late first check could
        // turn them back on after the clicks.
        waitUntil("the first check", () -> PkSdkData.getGiftUpdatedStatus(g) && PkSdkData.getNewMsgStatus(g, uid));
        tap(icon);
        View panel = window(g, "rcyclr");
        view(panel, "gift_container").performClick();
        view(panel, "msg_container").performClick();
        // Opening both pages clears both flags, and with both clear the dot on the icon is hidden.
        assertEquals(View.GONE, view(icon, "iv_guild_float_right_dot").getVisibility());
        new PkCheckNewGift(g).execute();
        new PkCheckNewMessageTask(g).execute(uid);
        // Status 2 is the value both checks broadcast when nothing is newer; counting distinct
        // actions needs one such broadcast from each check, and intents without the extra read as
        // 0 and are ignored.
        waitUntil("both checks broadcast: nothing new", () -> shadowOf(g.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra("TAG_STATUS", 0) == 2).map(i -> i.getAction()).distinct().count() == 2);
        // Three more seconds let the receivers and views act on the broadcasts before the flags
        // and the dot are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(PkSdkData.getGiftUpdatedStatus(g) || PkSdkData.getNewMsgStatus(g, uid));
        assertEquals(View.GONE, view(icon, "iv_guild_float_right_dot").getVisibility());
        assertEquals(res("pk_float_msg_icon"), imageRes(panel, "iv_msg_icon"));
    }
}
