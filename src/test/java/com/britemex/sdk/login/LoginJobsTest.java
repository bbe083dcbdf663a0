/*
 * Drives the SDK's login activity from the example game's buttons through to a finished login, and
 * checks the outcome in four places: the game's callback list, the log of server requests, the
 * stored SDK data, and the SD-card files decrypted by sd(). The static helpers here (opening the
 * login screen, registering, logging out, counting logins and requests) are also imported by
 * LoginRulesTest. A test either builds a fresh game with newGame or starts one already logged in
 * through gameLoggedIn, then uses waitUntil and idle to let background requests and timers run on
 * the main looper.
 */
package com.britemex.sdk.login;

import static com.britemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.entity.PublicKey;
import com.britemex.sdk.httptask.PkRsaPublicKeyTask;
import com.britemex.sdk.httptask.PkSetUsernameTask;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkEncryptor;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.PkAccountActivity;
import com.britemex.sdk.ui.PkRegisterProtocolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** What the login screen does, each from the game's login button to its result, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    static ExampleGameActivity newGame() {
        device();
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    /** The player registers this name and logs out; the next login screen is switched to its account page. */
    static PkAccountActivity accountPageAfterRegister(ExampleGameActivity game, String name) {
        register(openLogin(game), name, "secret1");
        loggedIn(game, 1);
        logout(game);
        PkAccountActivity a = openLogin(game);
        view(a, "tv_switch_user_account").performClick();
        return a;
    }

    static PkAccountActivity openLogin(ExampleGameActivity game) {
        game.loginButton.performClick();
        return nextStarted(PkAccountActivity.class);
    }

    /**
     * Each finished login adds one "login 4" entry to the game's callbacks, so the count of those
     * entries is the number of logins since the game started.
     */
    static int logins(ExampleGameActivity game) {
        return Collections.frequency(game.callbacks, "login 4");
    }

    static void loggedIn(ExampleGameActivity game, int n) {
        // Waits for exactly n logins, so callers must know how many came before, e.g. 2 after
        // gameLoggedIn plus one more login.
        waitUntil("login 4 #" + n, () -> logins(game) == n);
    }

    static String text(PkAccountActivity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void logout(ExampleGameActivity game) {
        game.logoutButton.performClick();
        waitUntil("logout", () -> game.callbacks.contains("logout"));
        // The entry is removed once seen, so a later logout() waits for a new logout instead of
        // matching this one; remove(Object) drops only the first match.
        game.callbacks.remove("logout");
    }

    /** Phone page → register page, then the player's name and password. */
    static void register(PkAccountActivity a, String name, String password) {
        view(a, "tv_register").performClick();
        type(a, "et_username", name);
        type(a, "et_user_password", password);
        view(a, "btn_login").performClick();
    }

    static String newName() {
        // The name is "u" plus the last eight decimal digits of nanoTime: 1234567890123 gives
        // "u67890123", so names differ between runs.
        return "u" + System.nanoTime() % 100000000;
    }

    /** An SD-card file of the SDK, decrypted. */
    static String sd(String name) {
        try {
            // The file is read raw and trimmed; empty content returns "" without decrypting, so
            // contains() checks on a file that has not been written yet simply fail.
            String s = read(PkSdcardData.createShareTokenFileByName(name).toPath()).trim();
            return s.isEmpty() ? "" : PkEncryptor.decryptWithAES("SDCARD_AES_KEY", s);
        } catch (PkEncryptor.EncryptException e) {
            // Wrapped unchecked so sd() can be called inside waitUntil conditions.
            throw new RuntimeException(e);
        }
    }

    static int count(String pathPrefix) {
        int n = 0;
        // Callers pass the path with a trailing space, so "GET /api/user/login/token " does not
        // also count a longer path that starts the same way.
        for (String l : requests()) if (l.startsWith(pathPrefix)) n++;
        return n;
    }

    @Test
    public void phoneAndSmsCodeWithCountdown() {
        String mobile = newMobile();
        ExampleGameActivity game = newGame();
        PkAccountActivity a = openLogin(game);
        type(a, "et_username", mobile);
        view(a, "tv_forgotPassword").performClick();
        // On the phone page this text view is the get-code button; once a code is sent its label
        // becomes a countdown and it stops taking clicks.
        waitUntil("countdown", () -> text(a, "tv_forgotPassword").startsWith("再次获取"));
        assertFalse(view(a, "tv_forgotPassword").isClickable());
        idle(3);
        // After three more seconds the pattern accepts 56 to 58, leaving slack for the time
        // waitUntil itself used; sixty more seconds bring back the original label.
        assertTrue(text(a, "tv_forgotPassword"), text(a, "tv_forgotPassword").matches("再次获取\\(5[6-8]\\)"));
        idle(60);
        assertEquals("获取验证码", text(a, "tv_forgotPassword"));
        type(a, "et_password", smsCode(mobile));
        view(a, "btn_login").performClick();
        loggedIn(game, 1);
        assertEquals(mobile, PkSdkData.getUsername(a));
        assertTrue(PkSdkData.isLogined(a) && PkSdkData.getAutoLoginState(a));
    }

    @Test
    public void smsCodeRequestThatFails() {
        PkAccountActivity a = openLogin(newGame());
        type(a, "et_username", newMobile());
        // With the network off the code request fails: an error toast appears, no dialog stays
        // open, and the label never turns into a countdown.
        offline(() -> {
            view(a, "tv_forgotPassword").performClick();
            waitUntil("the error", () -> "获取验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("获取验证码", text(a, "tv_forgotPassword"));
    }

    @Test
    public void phonePageWithoutAnSdCard() {
        ExampleGameActivity game = newGame();
        // External storage is removed before the login screen opens; the phone page must still
        // open with its usual title and button label.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PkAccountActivity a = openLogin(game);
        assertEquals("游戏中心", text(a, "tv_login_view_title"));
        assertEquals("获取验证码", text(a, "tv_forgotPassword"));
    }

    @Test
    public void autoLoginWithStoredTokenAndSwitchIcon() {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile);
        // gameLoggedIn may already call the token endpoint, so later counts are taken relative to
        // this baseline.
        int tokenLogins = count("GET /api/user/login/token ");
        PkAccountActivity a = openLogin(game);
        assertEquals(mobile, text(a, "tv_username"));
        // Auto-login starts after a short delay, so one second of idle runs it; it adds exactly
        // one token request and a second login.
        idle(1);
        loggedIn(game, 2);
        assertEquals(tokenLogins + 1, count("GET /api/user/login/token "));

        PkAccountActivity b = openLogin(game);
        // Tapping the switch icon before the delay ends cancels auto-login: the screen stays on
        // the phone page, no token request is made and the login count stays at 2.
        view(b, "iv_switchAccount").performClick();
        idle(2);
        assertEquals("游戏中心", text(b, "tv_login_view_title"));
        assertFalse(PkSdkData.getAutoLoginState(b));
        assertEquals(tokenLogins + 1, count("GET /api/user/login/token "));
        assertEquals(2, logins(game));
    }

    @Test
    public void quickLoginWithSharedToken() {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile);
        // The shared token is written to the SD card in the background after login, so the test
        // waits for it before logging out.
        waitUntil("shared token saved", () -> sd("account_share.txt").contains(mobile));
        logout(game);
        PkAccountActivity a = openLogin(game);
        assertEquals(mobile, text(a, "et_username"));
        // The shared token lets the screen pre-fill the number and a four-digit code, so one tap
        // logs in through the shared-token endpoint.
        assertTrue(text(a, "et_password").matches("\\d{4}"));
        view(a, "btn_login").performClick();
        loggedIn(game, 2);
        assertTrue(requests().stream().anyMatch(l -> l.startsWith("GET /api/user/login/shared-token ") && l.contains(mobile)));
    }

    static ListView dropDown(PkAccountActivity a) {
        view(a, "open_poupwindow").performClick();
        // The popup is taken from the application's latest popup window, which is the one the
        // opener button just showed.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return (ListView) view(p.getContentView(), "tv_list");
    }

    @Test
    public void chooseAndDeleteSavedAccounts() {
        String mobile = newMobile(), name = newName();
        ExampleGameActivity game = gameLoggedIn(mobile);
        waitUntil("shared token saved", () -> sd("account_share.txt").contains(mobile));
        logout(game);
        register(openLogin(game), name, "secret1");
        loggedIn(game, 2);
        logout(game);

        PkAccountActivity a = openLogin(game);
        // The username field is cleared before the drop-down is opened on each page.
        type(a, "et_username", "");
        ListView phones = dropDown(a);
        // The phone page lists only the phone account and the account page only the name, so each
        // drop-down has one row.
        assertEquals(1, phones.getAdapter().getCount());
        // getView builds a new row each time; clicking it fills the username, and clicking its
        // delete icon removes the entry from the list and from login_history.txt.
        phones.getAdapter().getView(0, null, phones).performClick();
        assertEquals(mobile, text(a, "et_username"));
        view(phones.getAdapter().getView(0, null, phones), "iv_delete").performClick();
        assertEquals(0, phones.getAdapter().getCount());
        assertFalse(sd("login_history.txt").contains(mobile));

        view(a, "tv_switch_user_account").performClick();
        assertEquals(name, text(a, "et_username"));
        type(a, "et_username", "");
        ListView names = dropDown(a);
        assertEquals(1, names.getAdapter().getCount());
        names.getAdapter().getView(0, null, names).performClick();
        assertEquals(name, text(a, "et_username"));
        view(names.getAdapter().getView(0, null, names), "iv_delete").performClick();
        assertEquals(0, names.getAdapter().getCount());
        // After both deletions the history file holds an empty JSON array.
        assertEquals("[]", sd("login_history.txt"));
    }

    @Test
    public void usernameAndPassword() {
        String name = newName();
        ExampleGameActivity game = newGame();
        PkAccountActivity a = accountPageAfterRegister(game, name);
        assertEquals("登录", text(a, "tv_login_view_title"));
        assertEquals(name, text(a, "et_username"));
        assertTrue(((TextView) view(a, "et_user_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(a, "et_user_password", "secret1");
        view(a, "btn_login").performClick();
        loggedIn(game, 2);
        // The login request must name the RSA key id and must not contain the plain password,
        // which shows the password was sent encrypted.
        assertTrue(requests().stream().anyMatch(l -> l.startsWith("GET /api/user/login/username ") && l.contains(name)
                && l.contains("\"rsa-key-id\":\"stub-key-1\"") && !l.contains("secret1")));
    }

    @Test
    public void registerNewAccount() {
        String name = newName();
        ExampleGameActivity game = newGame();
        PkAccountActivity a = openLogin(game);
        register(a, name, "secret1");
        // The title is read right after the tap, before the login has finished, so the register
        // page is still shown.
        assertEquals("注册", text(a, "tv_login_view_title"));
        loggedIn(game, 1);
        assertEquals(name, PkSdkData.getUsername(a));
        assertTrue(PkSdkData.isLogined(a) && PkSdkData.getAutoLoginState(a));
    }

    @Test
    public void oneClickTrialAccount() {
        ExampleGameActivity game = newGame();
        PkAccountActivity a = openLogin(game);
        view(a, "tv_random_account").performClick();
        assertEquals("一键试玩", text(a, "tv_login_view_title"));
        String name = text(a, "et_username");
        // A trial account gets a generated name of "pk" plus six digits and a nine-digit password
        // before the login tap.
        assertTrue(name.matches("pk\\d{6}") && text(a, "et_user_password").matches("\\d{9}"));
        view(a, "btn_login").performClick();
        loggedIn(game, 1);
        assertEquals(name, PkSdkData.getUsername(a));
    }

    @Test
    public void retrievePassword() {
        String mobile = newMobile(), name = newName();
        ExampleGameActivity game = gameLoggedIn(mobile);
        // A one-element array, because the callback can only change state that the lambda captures
        // as effectively final.
        boolean[] bound = {false};
        // A public key is fetched first and the password is RSA-encrypted with it before the
        // username is set, so the phone account also gets a name and password.
        new PkRsaPublicKeyTask(game, new CallBack<PublicKey>() { // the float window's "set a username", as setup
            public void onTaskFinished(PublicKey key) {
                new PkSetUsernameTask(game, new CallBack<Integer>() {
                    public void onTaskFinished(Integer r) { bound[0] = true; }
                    public void onFailed(int code) { fail("bind username " + code); }
                }).execute(name, PkUtils.rsaEncrypt("secret1".getBytes(), key.getPublicKey()));
            }
            public void onFailed(int code) { fail("public key " + code); }
        }).execute();
        waitUntil("username bound", () -> bound[0]);
        logout(game);

        PkAccountActivity a = openLogin(game);
        view(a, "tv_switch_user_account").performClick();
        view(a, "tv_get_back_password").performClick();
        assertEquals("找回密码", text(a, "tv_login_view_title"));
        type(a, "et_username", mobile);
        // The code before the request is kept, so the wait below only passes once a new code has
        // been issued.
        String before = smsCode(mobile);
        view(a, "tv_forgotPassword").performClick();
        waitUntil("SMS code", () -> !smsCode(mobile).equals(before) && text(a, "tv_forgotPassword").startsWith("再次获取"));
        type(a, "et_user_password", "newpass9");
        type(a, "et_password", smsCode(mobile));
        view(a, "btn_login").performClick();
        // The dialog and its message view may appear at different times, so both are awaited.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && msg() != null);
        assertTrue(msg().getText().toString(), msg().getText().toString().contains("新密码为：newpass9"));
        // Confirming the dialog returns the screen to the phone page.
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_confirm").performClick();
        assertEquals("游戏中心", text(a, "tv_login_view_title"));
    }

    static TextView msg() {
        return (TextView) view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_msg_content");
    }

    @Test
    public void registrationAgreement() {
        PkAccountActivity a = openLogin(newGame());
        view(a, "tv_register").performClick();
        TextView tips = (TextView) view(a, "tv_login_tips");
        Spanned s = (Spanned) tips.getText();
        // The first clickable span in the register tips opens the agreement screen.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(tips);
        PkRegisterProtocolActivity p = nextStarted(PkRegisterProtocolActivity.class);
        assertEquals("用户注册服务协议", ((TextView) view(p, "tv_title")).getText().toString());
        assertEquals("http://m.gameportal.example/h5/app/protocol/", shadowOf(p.getWebView().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void afterLoginSuccess() {
        String mobile = newMobile(), event = "ev" + System.nanoTime();
        // An activity event with a unique action is stored before the login, so its upload can be
        // found afterwards in the request log.
        PkSdkData.saveOrUpdateActivityEventData(device(), "{\"event-list\":[{\"action\":\"" + event + "\"}]}");
        ExampleGameActivity game = gameLoggedIn(mobile);
        // Several jobs run in the background after login: the event list is uploaded and emptied,
        // the shared token is saved, and the guild info, user id and message ids are stored; the
        // test waits for all of them.
        waitUntil("after-login work", () -> PkSdkData.getActivityEventData(game).isEmpty() && sd("account_share.txt").contains(mobile)
                && PkSdkData.getGuildInfo(game) != null && PkSdkData.getUser(game).getUserId() != null && PkSdkData.getMsgIds(game) != null);
        assertTrue(sd("login_history.txt").contains("\"mobile\":\"" + mobile + "\""));
        assertTrue(requests().stream().anyMatch(l -> l.startsWith("POST /api/analytics/event ") && l.contains(event)));
        assertFalse(PkSdkData.isLogout(game));
        assertEquals(1, logins(game));
    }
}
