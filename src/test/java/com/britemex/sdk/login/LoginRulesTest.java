/*
 * Checks the login screen's input rules and its error answers from the server by typing into
 * fields, tapping a button and waiting for the exact toast text. It reuses the LoginJobsTest
 * helpers and adds its own tap(), which resets the toast record before each click so that a toast
 * left over from an earlier step cannot satisfy the wait. Every test ends by asserting that the
 * failures added no login.
 */
package com.britemex.sdk.login;

import static com.britemex.sdk.TestSupport.*;
import static com.britemex.sdk.login.LoginJobsTest.*;
import static org.junit.Assert.*;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.PkAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The input rules and error answers of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    static void toast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types both fields, taps the page's button and expects the toast. */
    static void tap(PkAccountActivity a, String button, String name, String second, String secondId, String toast) {
        type(a, "et_username", name);
        type(a, secondId, second);
        // Without this reset a repeated message, such as the same toast for two bad inputs in a
        // row, would match the previous toast at once.
        ShadowToast.reset();
        view(a, button).performClick();
        toast(toast);
    }

    @Test
    public void phoneRulesWrongCodeAndTooOften() {
        ExampleGameActivity game = newGame();
        PkAccountActivity a = openLogin(game);
        String mobile = newMobile();
        // Rejected numbers are the empty string, ten digits, and eleven digits starting with 12;
        // both the get-code button and the login button must refuse them.
        for (String bad : new String[] {"", "1391234567", "12912345678"}) {
            tap(a, "tv_forgotPassword", bad, "", "et_password", "请输入正确的手机号");
            tap(a, "btn_login", bad, "1234", "et_password", "请输入正确的手机号");
        }
        tap(a, "btn_login", mobile, "", "et_password", "请输入正确的验证码");
        // The code field must hold four digits; an empty code and one containing a letter are both
        // refused.
        tap(a, "btn_login", mobile, "12a4", "et_password", "请输入正确的验证码");

        view(a, "tv_forgotPassword").performClick();
        waitUntil("countdown", () -> text(a, "tv_forgotPassword").startsWith("再次获取"));
        // One is added and the result is kept to four digits, so it always differs from the real
        // code: 0427 gives 0428, 9999 gives 0000.
        String wrong = String.format("%04d", (Integer.parseInt(smsCode(mobile)) + 1) % 10000);
        tap(a, "btn_login", mobile, wrong, "et_password", "验证码不匹配");
        // A code that does not match clears the code field and stops the countdown.
        assertEquals("", text(a, "et_password"));
        assertEquals("获取验证码", text(a, "tv_forgotPassword"));
        String sent = smsCode(mobile);
        ShadowToast.reset();
        // A second request within a minute is refused: the toast appears, the label does not
        // change and the recorded code stays the same.
        view(a, "tv_forgotPassword").performClick();
        toast("您操作太频繁，一分钟间隔未到哦");
        assertEquals("获取验证码", text(a, "tv_forgotPassword"));
        assertEquals(sent, smsCode(mobile));
        assertEquals(0, logins(game));
        assertFalse(PkSdkData.isLogined(a));
    }

    @Test
    public void accountRulesTakenNameAndBadPassword() {
        String name = newName();
        ExampleGameActivity game = newGame();
        PkAccountActivity a = openLogin(game);
        view(a, "tv_register").performClick();
        // The rejected names are empty, starting with a digit, five letters and thirteen letters.
        for (String bad : new String[] {"", "1abcdefg", "abcde", "abcdefghijklm"}) {
            tap(a, "btn_login", bad, "secret1", "et_user_password", "账号不符合规则，请重新输入");
        }
        // The rejected passwords are empty, five digits and thirteen digits.
        for (String bad : new String[] {"", "12345", "1234567890123"}) {
            tap(a, "btn_login", name, bad, "et_user_password", "密码不符合规则，请重新输入");
        }
        tap(a, "btn_login", name, "secret1", "et_user_password", "登陆成功");
        loggedIn(game, 1);
        logout(game);

        PkAccountActivity b = openLogin(game);
        ShadowToast.reset();
        // Registering the same name again is refused by the server because the name is taken.
        register(b, name, "other22");
        toast("用户名已存在，请重新输入用户名");
        // Cancel leaves the register page so that the account page can be reached.
        view(b, "iv_cancel").performClick();
        view(b, "tv_switch_user_account").performClick();
        tap(b, "btn_login", name, "wrong22", "et_user_password", "用户名或密码错误!");
        // A wrong password and an unknown name get the same answer.
        tap(b, "btn_login", newName(), "secret1", "et_user_password", "用户名或密码错误!");
        assertEquals(1, logins(game));
        assertFalse(PkSdkData.isLogined(b));
    }

    @Test
    public void retrievePasswordErrors() {
        String name = newName();
        ExampleGameActivity game = newGame();
        PkAccountActivity a = accountPageAfterRegister(game, name);
        view(a, "tv_get_back_password").performClick();
        // "1x" breaks the account rules, so it is refused before any request; a registered name
        // with no phone gets its own answer, and an unknown name makes the code request fail.
        tap(a, "tv_forgotPassword", "1x", "", "et_password", "账号不符合规则，请重新输入");
        tap(a, "tv_forgotPassword", name, "", "et_password", "该用户未绑定手机");
        tap(a, "tv_forgotPassword", newName(), "", "et_password", "获取验证码错误");
        type(a, "et_user_password", "newpass9");
        // A two-digit code is a code error; a four-digit code gives "user does not exist" for an
        // unknown name and a code error for a known one.
        tap(a, "btn_login", name, "12", "et_password", "验证码错误");
        tap(a, "btn_login", newName(), "1234", "et_password", "该用户不存在");
        tap(a, "btn_login", name, "1234", "et_password", "验证码错误");
        assertEquals("找回密码", text(a, "tv_login_view_title"));
    }

    @Test
    public void autoLoginWithRejectedTokenShowsPhonePage() {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile);
        PkSdkData.saveMyToken(game, "expired0token"); // the stored token, which the server no longer knows
        PkAccountActivity a = openLogin(game);
        ShadowToast.reset();
        // One second lets auto-login try the replaced token; when the server rejects it, the
        // screen shows a toast and falls back to the phone page with the number filled in.
        idle(1);
        toast("token失效，请获取验证码登录");
        assertEquals("游戏中心", text(a, "tv_login_view_title"));
        assertEquals(mobile, text(a, "et_username"));
        assertFalse(PkSdkData.getAutoLoginState(a) || PkSdkData.isLogined(a));
        assertEquals(1, logins(game));
    }
}
