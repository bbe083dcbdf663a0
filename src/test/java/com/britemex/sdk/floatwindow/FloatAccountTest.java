/*
 * Exercises the account page of the float window's panel: the profile values in its rows, the web
 * pages and dialogs the rows open, voucher codes, real-name checks, phone binding, username and
 * password changes, and the companion app's download and launch. Each test logs a fresh phone
 * number in with FloatIconTest.floatShown and opens the panel. It then finds rows by their label
 * text inside the rcyclr list and reaches their views by resource ID name. Dialog helpers act on
 * ShadowDialog's latest dialog, so each step works on the dialog opened last. SMS codes are read
 * from the test server's outbox file, and requests are checked in its log.
 */
package com.britemex.sdk.floatwindow;

import static com.britemex.sdk.TestSupport.smsCode;
import static com.britemex.sdk.TestSupport.view;
import static com.britemex.sdk.TestSupport.waitUntil;
import static com.britemex.sdk.floatwindow.FloatIconTest.floatShown;
import static com.britemex.sdk.floatwindow.FloatIconTest.idle;
import static com.britemex.sdk.floatwindow.FloatIconTest.openPanel;
import static com.britemex.sdk.floatwindow.FloatIconTest.text;
import static com.britemex.sdk.floatwindow.FloatIconTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.entity.GuildInfo;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkSdkData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Objects;

/** The float panel's account page and what its rows let the player do. */
@RunWith(RobolectricTestRunner.class)
public class FloatAccountTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void accountPageShowsTheProfileAndItsRowsOpenTheirPages() {
        String mobile = TestSupport.newMobile();
        ExampleGameActivity game = floatShown(mobile);
        View panel = openPanel(game);
        String id = PkSdkData.getUserId(game);
        // A new account's nickname is 玩家 followed by its user ID, and its account row shows the
        // phone number it logged in with.
        assertEquals("玩家" + id, right(panel, "昵称"));
        assertEquals(mobile, right(panel, "账号"));
        assertEquals(id, right(panel, "PK玩ID"));
        assertEquals("您还没设置签名", right(panel, "心情签名"));
        // The grade sits in its own tv_grade_right view, not in the tv_right view that right()
        // reads.
        assertEquals("1", text(row(panel, "VIP等级"), "tv_grade_right"));
        assertEquals("100", right(panel, "我的金币"));
        assertEquals(View.VISIBLE, view(row(panel, "我的身份"), "iv_img").getVisibility());
        assertEquals("Stub Guild", right(panel, "我的公会"));
        assertEquals("0", right(panel, "我的代金券"));
        assertEquals("下载PK玩完善个人信息", text(panel, "tv_app_setting"));

        // Each pair is a row label and the page path under the SDK's web base. Tapping the row
        // titles the panel with the label and loads that URL in the panel's own WebView, and the
        // back arrow returns to the 账号 page.
        for (String[] page : new String[][]{{"我的代金券", "coupons/coupons.html"}, {"充值记录", "recharge_log.html"}, {"联系客服", "service.html"}}) {
            row(panel, page[0]).performClick();
            assertEquals(page[0], text(panel, "tv_title"));
            assertEquals(View.VISIBLE, view(panel, "webview_container").getVisibility());
            assertEquals("https://sdk.example/www/" + page[1], shadowOf((WebView) view(panel, "webview")).getLastLoadedUrl());
            back(game, panel);
            assertEquals("账号", text(panel, "tv_title"));
        }

        row(panel, "注销账号").performClick();
        // Logging out from the panel asks for confirmation first, because the game has to restart.
        assertEquals("注销账号需要重启游戏，是否确定？", content());
        tap("tv_confirm");
        waitUntil("logout", () -> game.callbacks.contains("logout"));
        // After logout the panel's window is gone from the game's windows.
        assertNull(window(game, "rcyclr"));
    }

    @Test
    public void companionAppRowDownloadsTheApkForTheInstallerThenOpensTheApp() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View panel = openPanel(game);
        TextView app = (TextView) view(panel, "tv_app_setting");
        // Drops intents started earlier, so the first one seen after the tap is the installer's.
        clearStarted();
        app.performClick();
        waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer intent's data is a file URI, and its path is the downloaded APK.
        File apk = new File(install.getData().getPath());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("client-official-latest.apk", apk.getName());
        // 22 bytes is the size of the file the test server serves.
        assertEquals(22, apk.length()); // the stand-in's APK
        assertEquals("安装", app.getText().toString());
        // The download must not appear in the server's cleartext log, so it went over https.
        assertFalse(TestSupport.sentInClear("GET /client/package/android/client-official-latest.apk"));

        // Registering the package with the shadow package manager makes the SDK see the companion
        // app as installed. After 600 ms of idling, the label changes and the downloaded APK has
        // been deleted.
        installCompanionApp();
        idle(600);
        assertEquals("打开PK玩个性化设置", app.getText().toString());
        assertFalse(apk.exists());
        app.performClick();
        // Now the tap launches the app instead of downloading it, with the MINE page type and this
        // user's ID as extras.
        assertOpensApp("MINE", PkSdkData.getUserId(game));
    }

    @Test
    public void companionAppDownloadThatFailsCanBeTriedAgain() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        TextView app = (TextView) view(openPanel(game), "tv_app_setting");
        // offline points the http and https proxy properties at a refused port only while the
        // lambda runs, so the download fails and toasts its network error.
        TestSupport.offline(() -> {
            app.performClick();
            waitUntil("the error", () -> "下载游戏包出错，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The row returns to its first label and stays clickable, so the download can be started
        // again.
        assertEquals("下载PK玩完善个人信息", app.getText().toString());
        assertTrue(app.isClickable());
    }

    @Test
    public void rowDialogsTellTheGradeIdentityAndGuildAndOpenTheCompanionApp() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View panel = openPanel(game);
        // Without the app, confirming the grade dialog leads to a second dialog that offers the
        // download, and confirming that one starts the installer.
        row(panel, "VIP等级").performClick(); // without the app: its download is offered
        assertEquals("您当前的等级为0;距离下一级还需消费11元,打开PK玩APP可以享受更多特权", content());
        tap("tv_confirm");
        assertEquals("此活动需下载PK玩客户端，是否马上下载?", content());
        clearStarted();
        tap("tv_confirm");
        waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

        installCompanionApp();
        // With the app installed, the same confirm launches the app's MINE page instead.
        row(panel, "VIP等级").performClick();
        tap("tv_confirm");
        assertOpensApp("MINE", PkSdkData.getUserId(game));
        row(panel, "我的金币").performClick();
        assertEquals("您当前拥有100金币，金币可在PK玩客户端兑换商品，是否前去兑换？", content());
        tap("tv_confirm");
        // The coins dialog's confirm opens the app's CURRENCY_STORE page for this user.
        assertOpensApp("CURRENCY_STORE", PkSdkData.getUserId(game));

        row(panel, "我的身份").performClick();
        assertTrue(content().startsWith("您还不是PK玩贵宾俱乐部成员"));
        assertEquals("知道了", text(dialogView(), "tv_confirm"));
        tap("tv_confirm");
        // The identity dialog only informs: its single button reads 知道了, and tapping it closes the
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The stored guild info is edited and saved before the row is tapped, so the dialog shows
        // this contact string.
        GuildInfo info = PkSdkData.getGuildInfo(game);
        info.setKefuInfo("QQ:10001;Tel:4000001;Fax:400-000-2"); // a number written in groups
        PkSdkData.saveOrUpdateGuildInfo(game, info);
        row(panel, "我的公会").performClick();
        TextView content = (TextView) view(dialogView(), "tv_msg_content");
        assertTrue(content.getText().toString().endsWith("QQ:10001;Tel:4000001;Fax:400-000-2"));
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[1].onClick(content);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        tap("tv_confirm");
        Intent guild = assertOpensApp("GUILD_DETAIL", PkSdkData.getUserId(game));
        // The guild launch also carries a link extra naming guild g1.
        assertTrue(guild.getStringExtra("extra.link").contains("g1"));
    }

    @Test
    public void rechargeByCodeAddsAVoucher() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View panel = openPanel(game);
        redeem(panel, "VOUCHER10", "兑换成功");
        // A successful redemption clears the code field; a refused one leaves it, as
        // rechargeCodeRefusals shows.
        assertEquals("", text(panel, "et_converting_num"));
        assertEquals("1", right(panel, "我的代金券"));
        redeem(panel, "VOUCHER1", "兑换成功");
        // Opening a row's page and going back is how the account page is made to fetch its counts
        // again.
        row(panel, "我的代金券").performClick();
        back(game, panel); // the account page is fetched again: the server counts vouchers, not their worth
        assertEquals("2", right(panel, "我的代金券"));
        PkSdkData.saveUserId(game, "900000001"); // a user the server doesn't know: it answers with a message, not a count
        row(panel, "我的代金券").performClick();
        back(game, panel);
        // With the unknown user, the voucher row shows 0.
        assertEquals("0", right(panel, "我的代金券"));
    }

    @Test
    public void rechargeCodeRefusals() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View panel = openPanel(game);
        // Each step waits for its exact toast: an empty code, an unknown code, a first redemption,
        // then the same code again from the same player.
        redeem(panel, "", "您还未输入兑换码");
        redeem(panel, "NO-SUCH-CODE", "兑换码不存在,请重新确认!");
        redeem(panel, "VOUCHER5", "兑换成功");
        redeem(panel, "VOUCHER5", "您已经领取过该代金券!");
        assertEquals("VOUCHER5", text(panel, "et_converting_num"));
        // anotherPlayer logs the first player out and a new phone number in, so the code is tried
        // by a different account.
        panel = openPanel(anotherPlayer(game, TestSupport.newMobile()));
        redeem(panel, "VOUCHER5", "该兑换码已被兑换!");
        // The refused code added no voucher for the second player.
        assertEquals("0", right(panel, "我的代金券"));
    }

    @Test
    public void realNameAuthenticationIsSavedAndThenReadOnly() {
        ExampleGameActivity game = floatShown(TestSupport.newMobile());
        View panel = openPanel(game);
        row(panel, "实名认证").performClick();
        // The dialog is kept so that its closing can be awaited after submit.
        Dialog auth = ShadowDialog.getLatestDialog();
        assertEquals("提交", text(dialogView(), "tv_confirm"));
        type("et_real_name", "张三");
        type("et_real_id_num", "11010519491231002X");
        tap("tv_confirm");
        waitUntil("the dialog closes", () -> !auth.isShowing());
        assertEquals("张三", PkSdkData.getUser(game).getRealname());
        assertEquals("11010519491231002X", PkSdkData.getUser(game).getIDNumber());
        // The server log must hold the PUT to the real-name binding path carrying the ID number.
        assertTrue(TestSupport.requests().stream().anyMatch(l -> l.startsWith("PUT /api/user/bind/realname") && l.contains("11010519491231002X")));

        row(panel, "实名认证").performClick();
        // Once a name is saved the dialog is read-only. Its button reads 关闭, and the ID is masked:
        // for 11010519491231002X the first ten characters stay, the next four become stars, and
        // 002X stays. The name field no longer takes focus.
        assertEquals("关闭", text(dialogView(), "tv_confirm"));
        assertEquals("1101051949****002X", text(dialogView(), "et_real_id_num"));
        assertFalse(view(dialogView(), "et_real_name").isFocusable());
        tap("tv_confirm");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void idNumberRules() {
        View panel = openPanel(floatShown(TestSupport.newMobile()));
        row(panel, "实名认证").performClick();
        type("et_real_name", "张三");
        // Each submitId first sleeps 1.5 s so the dialog's double-tap guard lets the tap through.
        // The inputs are empty, 17 characters, a letter before the last place, and then 18 digits
        // whose last one fails the check.
        submitId("", "姓名或身份证号码未输入");
        submitId("11010519491231002", "二代身份证号应为18位");
        submitId("1101051949123100AX", "请输入正确的身份证号码");
        submitId("110105194912310021", "请输入正确的身份证号码"); // wrong check digit
        // The toast count is reset and the tap comes at once: inside the guard window no toast
        // appears and the dialog stays open.
        ShadowToast.reset();
        tap("tv_confirm"); // again within 1.5 s: ignored
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unbindThePhoneThenBindAnother() {
        String mobile = TestSupport.newMobile(), other = TestSupport.newMobile();
        ExampleGameActivity game = floatShown(mobile);
        View panel = openPanel(game);
        // A username and password are set first, because unbinding needs them; the unbind row
        // shows the masked phone.
        setUsername(panel, "u" + mobile.substring(3), "secret1");
        assertEquals(hint(mobile), right(panel, "解绑手机"));

        // phoneDialog fetches a fresh code from the outbox and submits it; true means the correct
        // code.
        phoneDialog(panel, "解绑手机", mobile, true);
        waitUntil("unbound", () -> "手机解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PkSdkData.getBindPhoneState(game));
        // After unbinding, the 解绑手机 row is gone, and the 绑定手机 row is used next.
        assertNull(row(panel, "解绑手机"));
        // The unbind request must not appear in the cleartext log.
        assertFalse(TestSupport.sentInClear("DELETE /api/user/unbind/mobile"));

        phoneDialog(panel, "绑定手机", other, true);
        // A successful binding shows a message dialog naming the masked new phone.
        waitUntil("bound", () -> content().equals("恭喜！！！已经绑定手机" + hint(other) + "您可以用手机追回密码"));
        assertTrue(PkSdkData.getBindPhoneState(game));
        assertEquals(hint(other), PkSdkData.getBindMobile(game));
        assertEquals(hint(other), right(panel, "解绑手机"));
        assertNull(row(panel, "绑定手机"));
    }

    @Test
    public void setUsernameReplacesThePhoneAccount() {
        String mobile = TestSupport.newMobile(), account = "u" + mobile.substring(3);
        ExampleGameActivity game = floatShown(mobile);
        View panel = openPanel(game);
        setUsername(panel, account, "secret1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The username replaces the phone number both on the account row and in the stored
        // username and account, and the 设置用户名 row disappears.
        assertEquals(account, right(panel, "账号"));
        assertNull(row(panel, "设置用户名"));
        assertEquals(account, PkSdkData.getUsername(game));
        assertEquals(account, PkSdkData.getAccount(game));
    }

    @Test
    public void phoneAndUsernameRefusals() {
        String first = TestSupport.newMobile(), second = TestSupport.newMobile(), taken = "u" + first.substring(3);
        ExampleGameActivity firstGame = floatShown(first);
        View panel = openPanel(firstGame);
        // Unbinding on an account without a username and password is refused by the server with a
        // toast.
        phoneDialog(panel, "解绑手机", first, true); // no username and password yet
        waitUntil("refused", () -> "用户未设置用户名和密码".equals(ShadowToast.getTextOfLatestToast()));
        // A five-digit number is refused both when asking for a code and on confirm.
        type("et_mobile", "12345");
        expectToast("tv_account_dialog_get_sms", "请输入正确的手机号");
        expectToast("tv_confirm", "请输入正确的手机号");
        type("et_mobile", first);
        // A code containing a letter is refused with its own toast.
        type("et_sms", "12a4");
        expectToast("tv_confirm", "请输入正确的验证码");
        ShadowDialog.getLatestDialog().dismiss();

        row(panel, "设置用户名").performClick();
        // An account name starting with a digit is refused; with a valid name, a five-character
        // password is refused.
        type("et_account", "1abcdef");
        type("et_password", "secret1");
        expectToast("tv_confirm", "账号不符合规则，请重新输入");
        type("et_account", taken);
        type("et_password", "12345");
        expectToast("tv_confirm", "密码不符合规则，请重新输入");
        ShadowDialog.getLatestDialog().dismiss();
        // The first player takes this name, so the second player can be refused it.
        setUsername(panel, taken, "secret1");

        ExampleGameActivity game = anotherPlayer(firstGame, second);
        View again = openPanel(game);
        setUsername(again, taken, "secret1");
        waitUntil("refused", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        ShadowDialog.getLatestDialog().dismiss();
        setUsername(again, "u" + second.substring(3), "secret1");
        // A wrong code is refused and leaves the phone bound.
        phoneDialog(again, "解绑手机", second, false);
        waitUntil("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PkSdkData.getBindPhoneState(game));
        ShadowDialog.getLatestDialog().dismiss();
        phoneDialog(again, "解绑手机", second, true);
        waitUntil("unbound", () -> row(again, "绑定手机") != null);
        // A phone already bound to another account is refused with a dialog naming the masked
        // phone, not with a toast.
        phoneDialog(again, "绑定手机", first, true); // the first player's phone
        waitUntil("refused", () -> content().equals("手机号" + hint(first) + "已绑定其他账号，请更换手机号，需要帮助请联系客服"));
        tap("tv_confirm");
        // A wrong code while binding is also refused in a dialog, and the account stays unbound.
        phoneDialog(again, "绑定手机", TestSupport.newMobile(), false);
        waitUntil("refused", () -> content().equals("验证码错误"));
        assertFalse(PkSdkData.getBindPhoneState(game));
    }

    @Test
    public void changePasswordThenLogOut() {
        String mobile = TestSupport.newMobile();
        ExampleGameActivity game = floatShown(mobile);
        View panel = openPanel(game);
        setUsername(panel, "u" + mobile.substring(3), "secret1");
        row(panel, "修改密码").performClick();
        changePassword("secret1", "secret2", "secret2");
        waitUntil("done", () -> content().startsWith("新登录密码设置成功!"));
        // The success dialog has no cancel button and ignores back; its only button restarts the
        // game, which ends in logout.
        assertEquals(View.GONE, view(dialogView(), "tv_cancel").getVisibility());
        ShadowDialog.getLatestDialog().onBackPressed(); // not cancelable
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("重启游戏", text(dialogView(), "tv_confirm"));
        tap("tv_confirm");
        // Lets the button's posted work run before waiting for the logout callback.
        idle(200);
        waitUntil("logout", () -> game.callbacks.contains("logout"));
    }

    @Test
    public void changePasswordRefusals() {
        String mobile = TestSupport.newMobile();
        View panel = openPanel(floatShown(mobile));
        row(panel, "修改密码").performClick();
        // A five-character new password is refused by its length rule.
        changePassword("secret1", "12345", "12345");
        assertEquals("密码不符合规则，请重新输入", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        changePassword("secret1", "secret1", "secret1"); // within 1.5 s: ignored
        assertEquals(0, ShadowToast.shownToastCount());
        // Each later attempt waits out the 1.5 s guard first.
        pause(1500);
        changePassword("secret1", "secret1", "secret1");
        assertEquals("新密码与现有密码重复，请重新输入", ShadowToast.getTextOfLatestToast());
        pause(1500);
        changePassword("secret1", "secret2", "secret3");
        assertEquals("新设置密码不一致", ShadowToast.getTextOfLatestToast());
        pause(1500);
        changePassword("secret1", "secret2", "secret2");
        waitUntil("refused", () -> "用户没有用户名或密码".equals(ShadowToast.getTextOfLatestToast())); // a phone account has no password
        ShadowDialog.getLatestDialog().dismiss();

        setUsername(panel, "u" + mobile.substring(3), "secret1");
        row(panel, "修改密码").performClick();
        // With a username and password set, a wrong current password is refused by the server.
        changePassword("wrong12", "secret2", "secret2");
        waitUntil("refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** The player logs out through the game, and another logs in by SMS. */
    private static ExampleGameActivity anotherPlayer(ExampleGameActivity game, String mobile) {
        // Waits for the SDK's background tasks, so that the first player's requests have finished
        // before the logout.
        TestSupport.tasksBack();
        game.logoutButton.performClick();
        waitUntil("logout", () -> game.callbacks.contains("logout"));
        // floatShown logs the new phone number in and shows the float window again.
        return floatShown(mobile);
    }

    static View row(View panel, String label) {
        // The rows are the children of rcyclr's first child. A row matches if any TextView inside
        // it, at any depth, has exactly the label text. Null means no row matches, which tests use
        // to show a row was removed.
        ViewGroup list = (ViewGroup) ((ViewGroup) view(panel, "rcyclr")).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), label)) return list.getChildAt(i);
        return null;
    }

    private static boolean has(View v, String label) {
        // Searches depth-first and stops at the first exact match.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    private static String right(View panel, String label) {
        return text(row(panel, label), "tv_right");
    }

    private static String hint(String mobile) {
        // For 13900001234 this gives 139****1234: the first three digits, four stars, and the
        // digits from index 7 on.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private static String content() {
        View v = view(dialogView(), "tv_msg_content");
        // Empty when the latest dialog has no message view, so waitUntil conditions that compare
        // it keep polling instead of failing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static View dialogView() {
        // ShadowDialog tracks only the latest dialog, so every dialog helper acts on the one
        // opened last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tap(String idName) {
        view(dialogView(), idName).performClick();
    }

    private static void type(String idName, String text) {
        ((TextView) view(dialogView(), idName)).setText(text);
    }

    private static void expectToast(String idName, String toast) {
        // The reset keeps a toast from an earlier step from being read as this tap's toast.
        ShadowToast.reset();
        tap(idName);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The back arrow; the account page is fetched again. */
    private static void back(android.app.Activity game, View panel) {
        // The coupon-fetch count taken before the tap lets the wait require a new fetch, as well
        // as the 注销账号 row being back.
        long before = FloatIconTest.couponFetches(game);
        view(panel, "back").performClick();
        waitUntil("the account rows", () -> FloatIconTest.couponFetches(game) > before && row(panel, "注销账号") != null);
        idle(100);
    }

    private static void redeem(View panel, String code, String toast) {
        ShadowToast.reset();
        ((TextView) view(panel, "et_converting_num")).setText(code);
        view(panel, "tv_converting").performClick();
        waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void submitId(String id, String toast) {
        // Sleeps past the dialog's 1.5 s guard before each submission.
        pause(1500);
        type("et_real_id_num", id);
        expectToast("tv_confirm", toast);
    }

    private static void changePassword(String current, String next, String again) {
        type("et_old_password", current);
        type("et_new_password", next);
        type("et_repeat_new_password", again);
        tap("tv_confirm");
    }

    /** The 设置用户名 row's dialog, filled and confirmed; on success it closes and the rows change. */
    private static void setUsername(View panel, String account, String password) {
        pause(500); // the row's guard against a double tap
        row(panel, "设置用户名").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type("et_account", account);
        type("et_password", password);
        ShadowToast.reset();
        tap("tv_confirm");
        // Either the dialog closes, which is success, or a toast appears, which is a refusal; the
        // caller checks which.
        waitUntil("set or refused", () -> !d.isShowing() || ShadowToast.shownToastCount() > 0);
    }

    /** The bind/unbind phone dialog: the phone, its SMS code from the outbox (or a wrong one), confirm. */
    private static void phoneDialog(View panel, String rowLabel, String mobile, boolean rightCode) {
        row(panel, rowLabel).performClick();
        // The dialog's title is the same text as the row that opened it.
        assertEquals(rowLabel, text(dialogView(), "tv_dialog_title"));
        type("et_mobile", mobile);
        String before = smsCode(mobile);
        tap("tv_account_dialog_get_sms");
        // Waits for a new code in the outbox, compared with the one there before, and for the
        // get-code button to show its countdown text. before is null on a phone with no code yet,
        // hence Objects.equals.
        waitUntil("the countdown", () -> !Objects.equals(before, smsCode(mobile)) && text(dialogView(), "tv_account_dialog_get_sms").startsWith("再次获取"));
        String code = smsCode(mobile);
        // A wrong code is the real one plus one, kept to four digits: 0427 becomes 0428, and 9999
        // becomes 0000.
        type("et_sms", rightCode ? code : String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        ShadowToast.reset();
        tap("tv_confirm");
    }

    /** The SDK's double-tap guards read the wall clock. */
    private static void pause(long ms) {
        // An interrupt becomes an AssertionError, which fails the test.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    private static void installCompanionApp() {
        PackageInfo app = new PackageInfo();
        // Only the package name, version code and application info are filled in, enough for the
        // shadow package manager to list the app as installed.
        app.packageName = PkConstant.APP_PACKAGE_NAME;
        app.versionCode = 10403;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static Intent assertOpensApp(String type, String userId) {
        // Takes the next started intent. It must target the companion app's package and carry the
        // page type and user ID as string extras.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PkConstant.APP_PACKAGE_NAME, i.getComponent().getPackageName());
        assertEquals(type, i.getStringExtra("extra.type"));
        assertEquals(userId, i.getStringExtra("extra.userid"));
        // Returned so callers can check further extras.
        return i;
    }
}
