/*
 * Tests the float panel's gift pages: the list, the detail, free and paid claims, the gift box
 * with its codes, and the error toasts once the session is refused. The file also holds the view
 * helpers that the package's other float tests import statically. The helpers read the windows
 * added through the game's WindowManager from Robolectric's shadow and pick the one holding a
 * given view id. They then walk the panel's list rows, matching a row by the text of any TextView
 * inside it. Page changes and network replies arrive asynchronously, so the tests poll with
 * waitUntil on a row, a toast or a stored value instead of reading state right after a click.
 */
package com.britemex.sdk.floatwindow;

import static com.britemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkSdkData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The float panel's gift pages, run from the game's showFloatWindow against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatGiftTest {

    /** The game ends as ExampleGameActivity.onDestroy does, so that no float window outlives its test. */
    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void giftListShowsHeaderBadgesAndStates() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        // openPage waits for the named row, so the list has loaded before any assertion.
        View panel = openPage(g, "gift_container", "Starter pack");
        assertEquals("礼包", text(panel, "tv_title"));
        assertEquals(View.VISIBLE, view(panel, "iv_go_gift_store").getVisibility());
        // The list's first row is the game header, not a gift.
        View header = rows(panel).get(0);
        assertEquals("Example Game", text(header, "tv_gift_title"));
        assertEquals("个人礼包共包括5款,公会礼包请到APP中领取", text(header, "tv_gift_desc"));
        assertEquals("领取", state(panel, "Starter pack"));
        assertEquals("结束", state(panel, "Launch pack"));
        // Each badge is compared by the drawable resource it was created from, which tells
        // personal gifts from guild gifts.
        assertEquals(res("pk_gift_personal"), imageRes(row(panel, "Silver pack"), "iv_gift_identifies"));
        assertEquals(res("pk_gift_guild"), imageRes(row(panel, "Guild pack"), "iv_gift_identifies"));
        // The coin balance reaches the stored data asynchronously. Later tests wait for it before
        // a paid claim, whose dialog quotes it.
        waitUntil("the coins saved", () -> PkSdkData.getCurrency(g) == 100);
    }

    @Test
    public void obtainFreeAndPaidPersonalGifts() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "gift_container", "Starter pack");
        waitUntil("the coins saved", () -> PkSdkData.getCurrency(g) == 100);
        // A free gift is claimed straight from its state label, with no confirm dialog.
        view(row(panel, "Starter pack"), "tv_gift_state").performClick();
        waitUntil("obtained", () -> ShadowToast.showedToast("领取礼包成功"));
        assertEquals("已领", state(panel, "Starter pack"));

        view(row(panel, "Silver pack"), "tv_gift_state").performClick();
        // The paid claim asks first, quoting the 30-coin price and the stored balance of 100.
        assertEquals("您确定花费30金币购买礼包吗？\r\n您的金币剩余：100", dialogText());
        confirmDialog();
        waitUntil("paid gift obtained", () -> "已领".equals(state(panel, "Silver pack")));
        // The 100 coins minus the 30-coin price leaves 70 stored.
        assertEquals(70, PkSdkData.getCurrency(g));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Tapping the gift menu again reloads the list, so the claimed labels must come back from
        // the server, not from the rows already shown.
        view(panel, "gift_container").performClick();
        waitUntil("list from the stand-in", () -> "已领".equals(state(panel, "Starter pack"))
                && "已领".equals(state(panel, "Silver pack")));
        assertEquals("领取", state(panel, "Gold pack"));
    }

    @Test
    public void tooFewCoinsAndGuildGiftsPointToTheCompanionApp() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "gift_container", "Gold pack");
        waitUntil("the coins saved", () -> PkSdkData.getCurrency(g) == 100);
        // This claim leads to the low-balance dialog instead of a purchase.
        view(row(panel, "Gold pack"), "tv_gift_state").performClick();
        assertEquals("您的金币余额不足，是否打开PK玩客户端“我-签到”中签到领取金币？", dialogText());
        confirmDialog(); // the app is missing: offer the download page
        assertEquals("需要下载PK玩客户端签到领取金币，是否立即下载？", dialogText());
        confirmDialog();
        // The download page opens as an intent whose data is the download URL.
        Intent browser = started("the browser");
        assertEquals("http://app.example/h5/app/download/", browser.getDataString());
        view(row(panel, "Guild pack"), "tv_gift_state").performClick();
        // Guild gifts are not claimed in the panel: the dialog points to the companion app.
        // Without the app, confirming leads to the same download dialog.
        assertEquals("公会礼包请打开PK玩APP，进入公会页面—>点击公会商店—>点击领取即可", dialogText());
        confirmDialog();
        assertEquals("需要下载PK玩客户端签到领取金币，是否立即下载？", dialogText());

        // With version 10500 installed, the same confirmations open the app instead of the
        // download dialog.
        installCompanionApp(10500);
        view(row(panel, "Guild pack"), "tv_gift_state").performClick();
        confirmDialog();
        Intent app = started("the companion app");
        assertEquals(PkConstant.APP_PACKAGE_NAME + "/com.yuwan8.britemex.ui.MainActivity", app.getComponent().flattenToString());
        assertEquals("GUILD_GIFT", app.getStringExtra("extra.type"));
        // Only that the link contains 10001 is asserted.
        assertTrue(app.getStringExtra("extra.link").contains("10001"));
        view(row(panel, "Gold pack"), "tv_gift_state").performClick();
        confirmDialog();
        app = started("the companion app");
        assertEquals("MINE", app.getStringExtra("extra.type"));
        // The low-balance path opens the app's MINE page at position 4. The balance stays 100
        // because nothing was bought.
        assertEquals(4, app.getIntExtra("extra.position", -1));
        assertEquals(100, PkSdkData.getCurrency(g));
    }

    @Test
    public void giftDetailShowsContentTermsAndObtains() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "gift_container", "Starter pack");
        row(panel, "Starter pack").performClick();
        // The detail's rows are labelled, and the content row appears once the detail has loaded.
        waitUntil("gift detail", () -> row(panel, "礼包内容") != null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("10 potions", text(row(panel, "礼包内容"), "tv_gift_info_desc"));
        // The validity range is two dates formatted from epoch millis in the JVM's time zone and
        // joined by 至, so the check does not depend on the zone.
        assertEquals(day.format(1704067200000L) + "至" + day.format(2051222400000L), text(row(panel, "礼包兑换期限"), "tv_gift_info_desc"));
        assertEquals("Enter the code in the game's settings", text(row(panel, "使用方法"), "tv_gift_info_desc"));
        View header = rows(panel).get(0);
        assertEquals("Starter pack", text(header, "tv_gift_title"));
        // Claiming from the detail header updates the header label at once, and after going back
        // the list row shows the same state.
        view(header, "tv_gift_state").performClick();
        waitUntil("obtained", () -> ShadowToast.showedToast("领取礼包成功"));
        assertEquals("已领", text(header, "tv_gift_state"));
        view(panel, "back").performClick();
        waitUntil("back on the list", () -> row(panel, "Launch pack") != null);
        assertEquals("已领", state(panel, "Starter pack"));
    }

    @Test
    public void myGiftsShowTheCodeAndCopyIt() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "gift_container", "Starter pack");
        view(row(panel, "Starter pack"), "tv_gift_state").performClick();
        waitUntil("obtained", () -> ShadowToast.showedToast("领取礼包成功"));
        view(panel, "iv_go_gift_store").performClick();
        // The code row is matched by prefix, since its text is the label followed by GIFT101- and
        // the user id.
        waitUntil("my gifts", () -> row(panel, "激活码 : GIFT101-" + PkSdkData.getUserId(g), true) != null);
        assertEquals("存号箱", text(panel, "tv_title"));
        View mine = row(panel, "Starter pack");
        assertEquals("10 potions", text(mine, "textView8"));
        view(mine, "txt_copy").performClick();
        ClipboardManager clip = (ClipboardManager) g.getSystemService(Context.CLIPBOARD_SERVICE);
        // txt_code holds the label and then the code. Dropping its first 6 characters (the label
        // "激活码 : " is 6 long) leaves the code the clipboard should hold.
        assertEquals(text(mine, "txt_code").substring(6), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** An empty gift box, then each page's message once the stand-in no longer knows the token. */
    @Test
    public void emptyGiftBoxAndRefusedRequests() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "gift_container", "Starter pack");
        view(panel, "iv_go_gift_store").performClick();
        // A fresh player has claimed nothing, so the box shows its empty-state row.
        waitUntil("empty gift box", () -> row(panel, "你还没有领过礼包") != null);
        view(panel, "back").performClick();
        waitUntil("gift list", () -> row(panel, "Starter pack") != null);

        // From here the server rejects the token, and each page must show its own error toast.
        revokeToken(g);
        row(panel, "Starter pack").performClick();
        // The detail's toast carries the raw error code 4.
        waitUntil("detail refused", () -> ShadowToast.showedToast("error:4"));
        view(row(panel, "Starter pack"), "tv_gift_state").performClick();
        waitUntil("obtain refused", () -> ShadowToast.showedToast("领取礼包失败"));
        view(panel, "iv_go_gift_store").performClick();
        waitUntil("gift box refused", () -> ShadowToast.showedToast("获取存号箱数据错误"));
        view(panel, "gift_container").performClick();
        waitUntil("gift list refused", () -> ShadowToast.showedToast("获取礼包错误"));
        view(panel, "activity_container").performClick();
        waitUntil("activities refused", () -> ShadowToast.showedToast("获取活动列表错误:4"));
    }

    // ---- helpers shared by the float-window tests of this package ----

    static List<View> windows(Activity a) {
        // The windows are the views added through the activity's WindowManager, as the shadow
        // records them.
        return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
    }

    static View window(Activity a, String idName) {
        // Returns the first window holding a view with this id, or null. Unlike
        // FloatIconTest.window, this one searches from the oldest window.
        for (View w : windows(a)) if (view(w, idName) != null) return w;
        return null;
    }

    /** The float icon (the guild avatar: the stand-in's guild may recharge), added ~1 s after showFloatWindow. */
    static View floatIcon(Activity a) {
        // The icon depends on the guild info stored at login, so that is awaited first.
        waitUntil("the guild info from login", () -> PkSdkData.getGuildInfo(a) != null);
        // The icon is added about a second after showFloatWindow, and 1100 ms of main-looper time
        // covers that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The icon may be a bare ImageView window or a layout containing iv_guild_float, and both
        // forms are accepted.
        waitUntil("the float icon", () -> windows(a).stream().anyMatch(w -> w instanceof ImageView || view(w, "iv_guild_float") != null));
        return windows(a).stream().filter(w -> w instanceof ImageView || view(w, "iv_guild_float") != null).findFirst().get();
    }

    static void tap(View v) {
        // A down and an up at the same point (5, 5), 50 ms apart, with no move between them.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps the float icon, then the panel's menu item, and waits for a row showing {@code rowText}. */
    static View openPage(Activity a, String menuId, String rowText) {
        tap(floatIcon(a));
        // The panel is the window that holds rcyclr.
        View panel = window(a, "rcyclr");
        assertNotNull("the panel", panel);
        // The panel opens on the account page, which has loaded once more than three rows show.
        waitUntil("the account page", () -> rows(panel).size() > 3);
        view(panel, menuId).performClick();
        // A null rowText skips this wait.
        if (rowText != null) waitUntil(rowText, () -> row(panel, rowText) != null);
        return panel;
    }

    static List<View> rows(View panel) {
        // rcyclr's first child is the list, and its children are the rows it holds at the moment.
        ViewGroup list = (ViewGroup) ((ViewGroup) view(panel, "rcyclr")).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static View row(View panel, String text) {
        return row(panel, text, false);
    }

    /** The list row with a TextView reading {@code text} (or starting with it). */
    static View row(View panel, String text, boolean prefix) {
        // Returns the first matching row in list order, or null.
        for (View r : rows(panel)) if (hasText(r, text, prefix)) return r;
        return null;
    }

    private static boolean hasText(View v, String text, boolean prefix) {
        // The search is depth-first: a TextView is checked itself, and a ViewGroup passes the
        // search to each child.
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString();
            if (prefix ? s.startsWith(text) : s.equals(text)) return true;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), text, prefix)) return true;
        return false;
    }

    /** A gift row's state label, or null while the row is not shown. */
    static String state(View panel, String gift) {
        View r = row(panel, gift);
        return r == null ? null : text(r, "tv_gift_state");
    }

    static String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    static int res(String drawable) {
        Context c = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for a drawable name the app does not have, which makes the
        // comparison fail.
        return c.getResources().getIdentifier(drawable, "drawable", c.getPackageName());
    }

    static int imageRes(View root, String idName) {
        // Robolectric records which resource a drawable was created from, and this returns that
        // id.
        return shadowOf(((ImageView) view(root, idName)).getDrawable()).getCreatedFromResId();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing, so text is never read from a dismissed
        // one.
        assertTrue("a dialog shows", d != null && d.isShowing());
        return text(d.getWindow().getDecorView(), "tv_msg_content");
    }

    static void confirmDialog() {
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_confirm").performClick();
        // Idling the main looper lets the confirm click's follow-up run, whether a second dialog
        // or an activity start, before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next Activity the SDK starts, passing over the message pop-ups it opens after login. */
    static Intent started(String what) {
        // The one-slot array lets the lambda hand back the intent, since a lambda cannot assign a
        // local variable.
        Intent[] got = new Intent[1];
        waitUntil(what, () -> {
            // Each poll drains the started intents: message pop-ups are skipped and discarded, and
            // the first other intent is kept, which ends the wait. An intent with no component,
            // such as the browser's, also counts.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() == null || !i.getComponent().getClassName().endsWith("PkMsgDialogActivity")) return (got[0] = i) != null;
            return false;
        });
        return got[0];
    }

    static void installCompanionApp(int versionCode) {
        // The package is registered with this name and version in Robolectric's shadow package
        // manager, so the SDK's lookups of the companion app see it.
        PackageInfo app = new PackageInfo();
        app.packageName = PkConstant.APP_PACKAGE_NAME;
        app.versionCode = versionCode;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = PkConstant.APP_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The session ends at the stand-in (logged out elsewhere): later requests with this token get code 4. */
    static void revokeToken(Context c) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://sdk.example/api/user/logout").openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("token", PkSdkData.getMyToken(c));
            // Any status other than 200 fails the test here, before later steps rely on the token
            // being revoked.
            assertEquals(200, conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            // Checked network exceptions are rethrown unchecked so that tests can call this
            // without a throws clause.
            throw new RuntimeException(e);
        }
    }
}
