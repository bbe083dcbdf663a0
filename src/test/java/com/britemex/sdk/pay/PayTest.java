package com.britemex.sdk.pay;

import static com.britemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.PkPayActivity;
import com.britemex.sdk.ui.PkPayDetailActivity;
import com.britemex.sdk.ui.PkWebViewActivity;
import com.britemex.sdk.ui.dialog.PkPayAwardAlertDialog;
import com.britemex.sdk.ui.dialog.PkVipLevelUpAlertDialog;
import com.iapppay.sdk.main.IAppPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

/** Paying: from the example game's pay button through the choose page, a payment page and the result. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Runs after every test, so each test begins from whatever state TestSupport.closeGame leaves
     * behind.
     */
    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    /** The choose page has the signed order, and a card type opens its payment page with title and URL. */
    @Test
    public void choosePageOpensCardPage() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        PkPayActivity pay = choosePage(game).get();
        assertEquals("https://sdk.portal.example/www/choose_pay_type.html", webView(pay).getLastLoadedUrl());
        assertEquals("选择充值方式", text(pay, "tv_title"));
        // The bridge returns the order as a JSON string. The reflective call hands it back as
        // Object, hence the cast.
        JSONObject order = new JSONObject((String) js(pay, "getOrderInfo"));
        String uid = PkSdkData.getUserId(game), id = order.getString("order_id");
        assertTrue(id.startsWith("order-") && !uid.isEmpty());
        assertEquals("10001", order.getString("app_id"));
        assertEquals(6, order.getInt("product_price"));
        assertEquals(uid, order.getString("user_id"));
        // The signature is the MD5 of the fields in key order, joined with &, with app_key
        // appended last. For order "order-1" and user "42" the hashed text is
        // app_id=10001&order_id=order-1&product_price=6&user_id=42&app_key=stub-app-key.
        // Reordering the fields or changing the price changes the hex.
        assertEquals(md5("app_id=10001&order_id=" + id + "&product_price=6&user_id=" + uid + "&app_key=stub-app-key"),
                order.getString("enc_string"));

        PkPayDetailActivity card = payPage(pay, "unicom", "card.html").get();
        assertEquals("联通充值卡", text(card, "tv_title"));
        assertEquals("https://sdk.paysdk.example/www/card.html", webView(card).getLastLoadedUrl());
        // Comparing toString output means the payment page must get the same keys, the same values
        // and the same order of fields as the choose page.
        assertEquals(order.toString(), new JSONObject((String) js(card, "getOrderInfo")).toString());
    }

    /** No pay page before login; a web wallet opens untitled at the page's own URL; an empty type opens nothing. */
    @Test
    public void choosePageEdges() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        PkPayActivity pay = choosePage(game).get();
        PkPayDetailActivity wallet = payPage(pay, "alipay", "https://wallet.example/pay").get();
        assertEquals(View.GONE, view(wallet, "layout_title").getVisibility());
        assertEquals("https://wallet.example/pay", webView(wallet).getLastLoadedUrl());
        // An empty type with an otherwise valid URL must start no page.
        js(pay, "gotoPayPage", "", "x.html");
        // The condition always holds, so this call is used only as a pass over the main thread, as
        // its label says. Anything the bridge posted has run before the check below.
        waitUntil("main thread", () -> true);
        // next() drains every started intent, so null means no payment page was started at all.
        assertNull(next(PkPayDetailActivity.class));

        game.logoutButton.performClick();
        waitUntil("logout", () -> game.callbacks.contains("logout"));
        game.payButton.performClick();
        // Before login the pay button only shows this toast and starts nothing.
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        assertNull(next(PkPayActivity.class));
    }

    /** The iapppay channel fetches its order from the stand-in; the billing stand-in answers unpaid, so the game gets 6. */
    @Test
    public void iapppayUnpaidGivesSix() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        PkPayActivity pay = choosePage(game).get();
        String id = new JSONObject((String) js(pay, "getOrderInfo")).getString("order_id");
        PkPayDetailActivity page = iapppay(pay);
        // The iapppay page loads nothing into its WebView. It fetches its order over HTTP instead,
        // which the request log below shows.
        assertNull(webView(page).getLastLoadedUrl());
        // Each request line starts with the method and path and then a space, so the order id is
        // matched anywhere on the line.
        assertTrue(requests().stream().anyMatch(l -> l.startsWith("GET /pay/iapppay/order ") && l.contains(id)));
        confirmResult(game, pay, page, "支付未成功，请返回游戏重新下单");
        // No billing result was set, so the unpaid answer reaches the game as 6.
        assertEquals(Arrays.asList("init 1", "login 4", "pay 6"), game.callbacks);
    }

    /** A web page's paySuccess / payFailed give 8 / 6; Back asks first, and giving up gives 7, which leaves the choose page open. */
    @Test
    public void paymentPageResults() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        PkPayActivity pay = choosePage(game).get();
        // Each pair is the bridge method a page calls and the result code the page must finish
        // with.
        String[][] cases = {{"paySuccess", "8"}, {"payFailed", "6"}};
        for (String[] c : cases) {
            PkPayDetailActivity page = payPage(pay, "szx", "card.html").get();
            js(page, c[0]);
            assertTrue(page.isFinishing());
            assertEquals(Integer.parseInt(c[1]), shadowOf(page).getResultCode());
        }
        // an iapppay order the page cannot fetch: only logged, the page stays until Back
        PkPayDetailActivity page = payPage(pay, "iapppay", "http://127.0.0.1:9/none").get();
        // Gives the fetch that cannot complete time to fail off the main thread. The pass below
        // then runs whatever it posted back.
        Thread.sleep(500);
        waitUntil("main thread", () -> true);
        assertFalse(page.isFinishing());
        back(page);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定放弃本次支付吗？", text(ask, "tv_msg_content"));
        // Cancelling the question keeps the page open, and no result code is set.
        click(ask, "tv_cancel");
        assertFalse(page.isFinishing());
        back(page);
        click(ShadowDialog.getLatestDialog(), "tv_confirm");
        assertTrue(page.isFinishing());
        assertEquals(7, shadowOf(page).getResultCode());
        // Result 7 reaches the choose page, which stays open and asks the same question itself. No
        // pay callback reaches the game.
        deliver(pay, page);
        assertFalse(pay.isFinishing());
        assertEquals("您确定放弃本次支付吗？", text(ShadowDialog.getLatestDialog(), "tv_msg_content"));
        assertEquals(Arrays.asList("init 1", "login 4"), game.callbacks);
    }

    /** A paid page's result shows the result dialog; its OK closes the choose page and the game gets 8. */
    @Test
    public void paidResultReachesGame() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        PkPayActivity pay = choosePage(game).get();
        PkPayDetailActivity page = payPage(pay, "telecom", "card.html").get();
        js(page, "paySuccess");
        confirmResult(game, pay, page, "支付成功，请返回游戏确认支付结果");
        assertEquals(Arrays.asList("init 1", "login 4", "pay 8"), game.callbacks);
    }

    /** Leaving the choose page by Back or by its title's back button gives 7, and the page reports the cancel. */
    @Test
    public void leavingChoosePageGivesSeven() throws Exception {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile);
        for (int i = 0; i < 2; i++) {
            ActivityController<PkPayActivity> pay = choosePage(game);
            // Round 0 leaves by the Back key; round 1 leaves by the title's back icon.
            if (i == 0) back(pay.get()); else view(pay.get(), "iv_goback").performClick();
            assertTrue(pay.get().isFinishing());
            // Tears the finished choose page down before the next round opens a new one.
            pay.pause().stop().destroy();
        }
        // Four callbacks means init, login and one 7 per round. The reports are counted by the
        // account field, so other tests' accounts do not count.
        waitUntil("pay 7 twice and the cancel reports", () -> game.callbacks.size() == 4
                && requests().stream().filter(l -> l.startsWith("POST /index.php/pay/report_cancel ")
                        && l.contains("\"account\":\"" + mobile + "\"")).count() == 2);
        assertEquals(Arrays.asList("init 1", "login 4", "pay 7", "pay 7"), game.callbacks);
    }

    /** After 8 the order's coins and VIP points are shown and the profile refreshed; a second order lifts the grade. */
    @Test
    public void paidOrderAwardsAndLevelsUp() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        // Waits for the login's profile, so the starting coin count is the server's own value and
        // not one read before it arrived.
        waitUntil("the profile at login", () -> PkSdkData.getUser(game).getUserId() != null);
        int start = PkSdkData.getCurrency(game);
        for (int grade = 0; grade < 2; grade++) {
            PkPayActivity pay = choosePage(game).get();
            // Makes the next billing answer paid. Without it the answer is unpaid, as in
            // iapppayUnpaidGivesSix, and no award follows.
            IAppPay.setNextResult(0);
            confirmResult(game, pay, iapppay(pay), "支付成功，请返回游戏确认支付结果");
            waitUntil("the award", () -> ShadowDialog.getLatestDialog() instanceof PkPayAwardAlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog award = ShadowDialog.getLatestDialog();
            // Every order here gives the same award: 60 coins and 600 VIP points.
            assertEquals("您的PK玩账号+60金币+600VIP成长值", text(award, "tv_pay_award_desc"));
            click(award, "bt_confirm");
            // Coins add up per order. If start is 100, the count is 160 after the first order and
            // 220 after the second.
            int coins = start + 60 * (grade + 1);
            waitUntil("the profile", () -> PkSdkData.getCurrency(game) == coins);
            // The grade stays 0 after the first order and becomes 1 after the second. Only then is
            // the level-up dialog the latest one.
            assertEquals(grade, PkSdkData.getUserGrade(game));
            assertEquals(grade == 1, ShadowDialog.getLatestDialog() instanceof PkVipLevelUpAlertDialog);
        }
        assertEquals("PK玩账号升级到1级", text(ShadowDialog.getLatestDialog(), "tv_vip_level_up_desc"));
        assertEquals(Arrays.asList("init 1", "login 4", "pay 8", "pay 8"), game.callbacks);
    }

    /** The award's way to the app, tapped once the player has logged out and the float window is gone. */
    @Test
    public void awardOffersTheAppAfterLogout() throws Exception {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        PkPayActivity pay = choosePage(game).get();
        IAppPay.setNextResult(0);
        confirmResult(game, pay, iapppay(pay), "支付成功，请返回游戏确认支付结果");
        waitUntil("the award", () -> ShadowDialog.getLatestDialog() instanceof PkPayAwardAlertDialog);
        Dialog award = ShadowDialog.getLatestDialog();
        // The award dialog is kept from before logout, so the tap below lands on a dialog that
        // outlived the session.
        game.logoutButton.performClick();
        waitUntil("logout", () -> game.callbacks.contains("logout"));
        click(award, "tv_start_to_app");
        assertEquals("此活动需下载PK玩客户端，是否马上下载?", text(ShadowDialog.getLatestDialog(), "tv_msg_content"));
    }

    // --- helpers ---

    private static ActivityController<PkPayActivity> choosePage(ExampleGameActivity game) {
        game.payButton.performClick();
        return started(PkPayActivity.class);
    }

    private static ActivityController<PkPayDetailActivity> payPage(PkPayActivity pay, String type, String url) throws Exception {
        js(pay, "gotoPayPage", type, url);
        waitUntil("main thread", () -> true);
        return started(PkPayDetailActivity.class);
    }

    /** The iapppay channel as the choose page opens it, with the order's own id and price; waits for the billing answer. */
    private static PkPayDetailActivity iapppay(PkPayActivity pay) throws Exception {
        JSONObject o = new JSONObject((String) js(pay, "getOrderInfo"));
        // The URL carries the order's own id and price, as the choose page would build it, so the
        // request names this order.
        PkPayDetailActivity page = payPage(pay, "iapppay", "http://sdk.paysdk.example/pay/iapppay/order?order_id="
                + o.getString("order_id") + "&product_price=" + o.getInt("product_price")).get();
        // The page finishes itself once the billing answer has come back, which is why waiting for
        // that is the signal.
        waitUntil("the billing answer", page::isFinishing);
        return page;
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        Intent intent = next(cls);
        assertNotNull("no " + cls.getSimpleName() + " started", intent);
        // setup() drives the activity through create, start and resume, so its WebView and bridge
        // exist before any call.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The next activity of this class started, passing over others (the login's own message dialog). */
    private static Intent next(Class<?> cls) {
        Intent i;
        // Intents of other classes are consumed and dropped, so a later call cannot see them
        // again.
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
        return i;
    }

    /** Hands the finished payment page's result to the choose page, as Android does. */
    private static void deliver(PkPayActivity pay, Activity page) {
        assertTrue(page.isFinishing());
        // The page's own starting intent lets Robolectric match the request code the choose page
        // used when it started the page. The result carries no data intent.
        shadowOf(pay).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
        waitUntil("main thread", () -> true);
    }

    /** Delivers the result, checks the result dialog's text and taps its OK, which closes the choose page. */
    private static void confirmResult(ExampleGameActivity game, PkPayActivity pay, Activity page, String msg) {
        // Counts the callbacks first, so any callback added after the delivery ends the wait.
        int before = game.callbacks.size();
        deliver(pay, page);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(msg, text(d, "tv_msg_content"));
        click(d, "tv_confirm");
        assertTrue(pay.isFinishing());
        waitUntil("the pay callback", () -> game.callbacks.size() > before);
    }

    /** Calls the page's JsGameCenter bridge as the page's script would. */
    private static Object js(PkWebViewActivity a, String method, String... args) throws Exception {
        // The bridge is looked up by the name page scripts use, so a renamed interface fails here.
        Object bridge = shadowOf(a.getWebView().getWebView()).getJavascriptInterface("JsGameCenter");
        // Bridge methods take only Strings, so the number of args alone picks the overload.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Needed when the bridge's class itself is not public. Without it invoke throws even on a
        // public method.
        m.setAccessible(true);
        // The cast makes the array spread into separate arguments. Otherwise it would be passed as
        // one vararg element.
        return m.invoke(bridge, (Object[]) args);
    }

    private static ShadowWebView webView(PkWebViewActivity a) {
        return shadowOf(a.getWebView().getWebView());
    }

    private static void back(Activity a) {
        // Calls onKeyDown directly, so only the activity's own Back handling runs.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("main thread", () -> true);
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static String text(Dialog d, String id) {
        // A dialog's views live under its window's decor view, not under any activity.
        return ((TextView) view(d.getWindow().getDecorView(), id)).getText().toString();
    }

    private static void click(Dialog d, String id) {
        view(d.getWindow().getDecorView(), id).performClick();
        waitUntil("main thread", () -> true);
    }

    private static String md5(String s) throws Exception {
        // %032x pads to 32 digits. BigInteger drops leading zero bytes, so a digest starting 0x0f
        // would otherwise print only 31 digits. Signum 1 keeps the value positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
