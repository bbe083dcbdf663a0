/*
 * Drives the example game under Robolectric against the SDK and the local test server, checking
 * what reaches the game's callback list, toasts, started activities, the game's windows,
 * notifications and the server's answers. Each test prepares the device through TestSupport, and
 * most log a new phone number in with gameLoggedIn first. The @After hook closes the game and
 * resets the SDK singletons so the next test starts clean. floatIcon and serverUser are the two
 * local probes: one scans the windows added to the game for the float icon, the other asks the
 * server who a token belongs to.
 */
package com.britemex.sdk;

import static com.britemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.britemex.sdk.entity.PkBuyInfo;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.PkPayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the game calls on PkCommplatform, through the SDK to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallerApiTest {

    /** After the SDK's 1 s delay: the window the float window added to the game's WindowManager, holding the "悬浮窗" icon, or null. */
    private static View floatIcon(Activity game) {
        // Advances the main looper's clock by one second so the SDK's delayed post that adds the
        // float window has run; without it the window list could still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The shadow window manager keeps every root view added through the game's WindowManager,
        // and each one is searched by content description rather than by visible text.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            ArrayList<View> found = new ArrayList<>();
            v.findViewsWithText(found, "悬浮窗", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // Returns the whole added root rather than the matched child, so callers only test it
            // against null.
            if (!found.isEmpty()) return v;
        }
        return null;
    }

    /** The stand-in's answer to "who is this token": its /api/user with the token header. */
    private static String serverUser(String token) throws Exception {
        // Asks the server's user endpoint about the token; the tests compare the raw response
        // body, a JSON starting with code 0 for a live token.
        return PkHttpClientUtil.getAndHead("https://api.gamehub.example/api/user", token, null, null);
    }

    /**
     * Runs after every test, failed ones included, so SDK state from one test never reaches the
     * next.
     */
    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void initCallsBackAndStartsImageLoader() {
        // Destroys the image loader first, so isInited below can only be true if this game's init
        // started it again.
        ImageLoader.getInstance().destroy();
        device();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // init 1 is the state the game's init listener logged, and no other callback may have
        // fired yet.
        assertEquals(Arrays.asList("init 1"), game.callbacks);
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void beforeLoginTokenPayAndLogoutOnlyToast() {
        device();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        assertFalse(PkCommplatform.isLogined(game));
        assertEquals("", PkCommplatform.getToken(game));
        // One toast has already been shown by this point, so each refused call adds exactly one:
        // pay brings the count to 2 and logout to 3.
        assertEquals(1, ShadowToast.shownToastCount());
        game.payButton.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        game.logoutButton.performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        // Neither refused call started a screen.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        assertEquals(Arrays.asList("init 1"), game.callbacks);
    }

    @Test
    public void loginReachesGameWithTheStandInsToken() throws Exception {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile); // opens the login screen, logs in by SMS
        // Code 4 is what the game's login listener logged after the SMS login.
        assertEquals(Arrays.asList("init 1", "login 4"), game.callbacks);
        assertTrue(PkCommplatform.isLogined(game));
        String user = serverUser(PkCommplatform.getToken(game));
        // The server masks the phone in its user JSON: for 13912345678 the check looks for
        // 139****5678, the first three digits, four stars and the digits from index 7 on. The body
        // is the failure message.
        assertTrue(user, user.startsWith("{\"code\":0,") && user.contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));
    }

    @Test
    public void payAfterLoginOpensPayScreenWithOrder() {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        game.payButton.performClick();
        Intent pay; // message dialogs the login brought may be started before it
        // getNextStartedActivity pops intents in start order, so the loop throws away earlier ones
        // until it reaches the pay screen or runs out with null.
        do pay = shadowOf(game.getApplication()).getNextStartedActivity();
        while (pay != null && !pay.getComponent().getClassName().equals(PkPayActivity.class.getName()));
        assertNotNull("pay screen not started", pay);
        // The order arrives as a Serializable extra under KEY_BUY_INFO. The merch ID 10001 is not
        // passed to the PkBuyInfo constructor in the game; it matches ExampleGameActivity.APP_ID.
        PkBuyInfo order = (PkBuyInfo) pay.getSerializableExtra("KEY_BUY_INFO");
        assertTrue(order.getOrderID().startsWith("order-"));
        assertEquals("60元宝 6 10001", order.getItemName() + " " + order.getCredit() + " " + order.getMerchID());
    }

    @Test
    public void showFloatWindowPutsIconOnGame() {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        // floatIcon idles one second on each poll, so every attempt also gives the delayed add
        // time to run.
        waitUntil("the float icon on the game's window", () -> floatIcon(game) != null);
    }

    @Test
    public void submitPlayerInfoReachesStandIn() {
        ExampleGameActivity game = gameLoggedIn(newMobile()); // the game reports "勇者" of "一区" on login
        // Builds the JSON fragment "UserId":"<id>" from the stored user ID, to match the logged
        // request that carries it.
        String user = "\"UserId\":\"" + PkSdkData.getUserId(game) + "\"";
        // Each log line starts with the method and path followed by a space; the role report must
        // name this user and the role and server the game's login callback submitted.
        waitUntil("the role report", () -> requests().stream().anyMatch(l -> l.startsWith("POST /index.php/user_center/save_role_info ")
                && l.contains(user) && l.contains("\"RoleName\":\"勇者\"") && l.contains("\"ServerName\":\"一区\"")));
    }

    @Test
    public void logoutEndsTokenAndEveryListenerHears() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        List<String> second = new ArrayList<>();
        // A second listener added after the game's own; waiting on it shows that logout reached
        // every registered listener.
        PkCommplatform.addOnLogoutListener(() -> second.add("logout"));
        String token = PkCommplatform.getToken(game);
        game.logoutButton.performClick();
        waitUntil("the logout", () -> !second.isEmpty());
        assertEquals(Arrays.asList("init 1", "login 4", "logout"), game.callbacks);
        assertFalse(PkCommplatform.isLogined(game));
        // The token taken before logout is asked about again, and the server now answers code 4
        // for it.
        assertEquals("{\"code\":4}", serverUser(token)); // the stand-in ended that token
    }

    @Test
    public void destoryRemovesFloatWindowAndNotifications() {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for both to exist first, so the assertions after destory show them removed rather
        // than never created.
        waitUntil("the float icon and the message notifications", () -> floatIcon(game) != null && shadowOf(nm).size() > 0);
        PkCommplatform.destory();
        // floatIcon idles another second before looking, so a delayed re-add would also be caught.
        assertNull(floatIcon(game));
        assertEquals(0, shadowOf(nm).size());
        assertFalse(PkCommplatform.isLogined(game));
    }
}
