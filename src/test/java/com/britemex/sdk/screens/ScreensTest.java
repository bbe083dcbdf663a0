/*
 * Robolectric tests for the SDK screens outside login and pay. They cover message fetches that
 * become notifications and popup activities, announcement views added to the game's window, the
 * web page's Back handling, the tabbed personal centre, the toast dialog activity and the float
 * icon's dot. Most tests start from a freshly logged-in example game and call afterTasks before
 * inspecting results, since the SDK's work runs in AsyncTasks. started, windowWith and openPanel
 * read Robolectric's started-activity queue and window manager shadow. JsBridgesTest imports these
 * helpers statically. The two empty @Implements classes replace Robolectric's TabHost shadows for
 * the one test configured with them.
 */
package com.britemex.sdk.screens;

import static com.britemex.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.httptask.PkCheckNewMessageTask;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.PkFloatWindowActivity;
import com.britemex.sdk.ui.PkMsgDialogActivity;
import com.britemex.sdk.ui.PkToastDialogActivity;
import com.britemex.sdk.ui.PkWebViewActivity;
import com.britemex.sdk.ui.widget.PkWebViewLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The other screens: server messages, announcements, the web page, the old personal centre, the toast dialog, the float dot. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void newMessagesBecomeNotificationsAndPopupsOnce() {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        afterTasks();
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by ids 12 and 3. The saveMsgIds step later expects id 12 to
        // be absent, which ties these ids to the saved message ids.
        assertEquals(2, shadowOf(nm).size());
        assertEquals("Server maintenance", shadowOf(nm).getNotification(12).tickerText);
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals("New event", n.tickerText);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0); // a tap opens the popup and clears it
        assertEquals(PkMsgDialogActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // started() gives the popup intents in start order. Only the first one is built into an
        // activity to check its fields, and the second is checked through its title extra.
        List<Intent> popups = started();
        assertEquals(2, popups.size());
        PkMsgDialogActivity popup = Robolectric.buildActivity(PkMsgDialogActivity.class, popups.get(0)).setup().get();
        assertEquals("New event", text(popup, "tv_msg_title"));
        assertEquals("Events", text(popup, "tv_msg_creator"));
        assertEquals("2025-01-01 12:00", text(popup, "tv_msg_create_time"));
        // The message body is loaded with loadDataWithBaseURL, so the raw HTML string is what the
        // WebView receives.
        assertEquals("<p>Double coins.</p>", shadowOf((WebView) view(popup, "web_msg_content")).getLastLoadDataWithBaseURL().data);
        assertEquals("Welcome", popups.get(1).getStringExtra("title"));
        assertFalse(sentInClear("GET /user_message/get_user_message_list") || sentInClear("GET /api/user"));

        // cancelAll clears the first round, so a size of 0 after the second fetch means no
        // notification was posted again, and an empty started() means no popup was started again.
        nm.cancelAll(); // a second fetch shows none again
        PkSdkCore.getInstance().remoteMsgData();
        afterTasks();
        assertEquals(0, shadowOf(nm).size());
        assertTrue(started().isEmpty());

        // With only 12 marked seen, notification 12 must stay absent, while both popups, New event
        // then Welcome, are started again in the same order.
        PkSdkData.saveMsgIds(new ArrayList<>(Arrays.asList("12")), game); // a phone that has seen 12 only
        PkSdkCore.getInstance().remoteMsgData();
        afterTasks();
        assertNull(shadowOf(nm).getNotification(12));
        popups = started();
        assertEquals(Arrays.asList("New event", "Welcome"), Arrays.asList(popups.get(0).getStringExtra("title"), popups.get(1).getStringExtra("title")));
    }

    @Test
    public void announcementsShowAndOpenTheirPage() {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        afterTasks();
        // The notice banner and the announcement dialog are views added to the game's window
        // manager, not activities, so windowWith finds each one by an id it contains.
        View notice = windowWith(game, "tv_annoucement_notice"), dialog = windowWith(game, "rg_annoucement_dialog_bt_details");
        assertEquals("New maps and bug fixes", ((TextView) view(notice, "tv_annoucement_notice")).getText().toString());
        assertEquals("Maintenance", ((TextView) view(dialog, "rg_annoucement_dialog_tv_title")).getText().toString());
        assertEquals("2025-01-02", ((TextView) view(dialog, "rg_annoucement_dialog_tv_time")).getText().toString());
        assertEquals("Servers restart at 2:00", ((TextView) view(dialog, "rg_annoucement_dialog_tv_content")).getText().toString());

        // Details opens the web page activity titled for announcement 2. The notice then starts a
        // page for announcement 1, which is checked only through the intent's URL extra without
        // building it.
        view(dialog, "rg_annoucement_dialog_bt_details").performClick();
        PkWebViewActivity page = nextStarted(PkWebViewActivity.class);
        assertEquals("公告详情", page.getTitleView().getText().toString());
        assertEquals("http://sdk.example/www/announcement.html?id=2", shadowOf(page.getWebView().getWebView()).getLastLoadedUrl());
        view(notice, "tv_annoucement_notice").performClick();
        assertEquals("http://sdk.example/www/announcement.html?id=1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("URL"));

        // Closing both removes their views from the window, so windowWith no longer finds either
        // and returns null.
        view(dialog, "rg_annoucement_dialog_iv_close").performClick();
        view(notice, "iv_annoucement_back").performClick();
        assertNull(windowWith(game, "tv_annoucement_notice"));
        assertNull(windowWith(game, "rg_annoucement_dialog_bt_details"));
    }

    @Test
    public void webPageWalksBackThenCloses() {
        Application app = device();
        PkWebViewActivity.startSelf(app, "论坛", "http://bbs.gamehub.example/forum.php?gid=73");
        PkWebViewActivity page = nextStarted(PkWebViewActivity.class);
        WebView web = page.getWebView().getWebView();
        assertEquals("论坛", page.getTitleView().getText().toString());
        assertTrue(shadowOf(web).getJavascriptInterface("JsGameCenter") instanceof com.britemex.sdk.PkJsCallAndroid);
        // Two pushed history entries let the first Back call goBack once and keep the page open.
        // With no earlier entry left, the second Back finishes the activity.
        shadowOf(web).pushEntryToHistory("http://bbs.gamehub.example/forum.php?gid=73"); // the engine's history: the page, then a link on it
        web.loadUrl("http://bbs.gamehub.example/thread-1.html");
        shadowOf(web).pushEntryToHistory("http://bbs.gamehub.example/thread-1.html");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("http://bbs.gamehub.example/forum.php?gid=73", web.getUrl());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    /** Robolectric's own TabHost shadows keep the tabs aside and leave the TabWidget empty: these let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup { }

    /**
     * Paired with RealTabHost. With no shadow methods the real TabSpec code runs, so the TabWidget
     * gets its tab views.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec { }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void oldPersonalCentreTabsAndAccount() {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile);
        afterTasks();
        started();
        // The KEY_TAG extra set to TAG_ACCOUNT opens the centre on its account tab, index 0.
        PkFloatWindowActivity centre = Robolectric.buildActivity(PkFloatWindowActivity.class,
                new Intent(game, PkFloatWindowActivity.class).putExtra(PkFloatWindowActivity.KEY_TAG, PkFloatWindowActivity.TAG_ACCOUNT)).setup().get();
        TabHost tabs = centre.findViewById(android.R.id.tabhost);
        // The red dot sits on the tab view at index 3. It starts hidden and is shown once
        // PkCheckNewMessageTask's result has come in.
        View redDot = view(tabs.getTabWidget().getChildTabViewAt(3), "red_dot"); // on the message tab
        assertEquals(View.GONE, redDot.getVisibility());
        new PkCheckNewMessageTask(centre).execute(PkSdkData.getUserId(centre)); // the new-message check the float window runs
        afterTasks();
        assertEquals(View.VISIBLE, redDot.getVisibility());

        assertEquals("个人中心", text(centre, "tv_title"));
        assertEquals(mobile, text(centre, "tv_username"));
        assertEquals("用户ID：" + PkSdkData.getUserId(centre), text(centre, "tv_userid"));
        // The coupon count arrives asynchronously, so it is polled instead of read once.
        waitUntil("the coupon count", () -> "0 张".equals(text(centre, "tv_coupon_count")));

        String[] titles = {"星游SDK专区", "客服", "消息"};
        String[] pages = {"announcement.html?app_id=10001", "customer_service.html", "message.html"};
        for (int i = 1; i <= 3; i++) {
            tabs.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i - 1], text(centre, "tv_title"));
            // Each tab's page lives in a ViewPager fragment found by the tag
            // android:switcher:<viewPager id>:<position>. For example, i = 2 reads the fragment at
            // position 2 and expects customer_service.html.
            String url = shadowOf(((PkWebViewLayout) view(centre.getSupportFragmentManager().findFragmentByTag("android:switcher:" + view(centre, "viewPager").getId() + ":" + i).getView(), "webview")).getWebView()).getLastLoadedUrl();
            assertEquals("https://sdk.example/www/" + pages[i - 1], url);
        }
        // Visiting the message tab, index 3, hides the dot and clears the stored new-message flag
        // for this user.
        assertEquals(View.GONE, redDot.getVisibility());
        assertFalse(PkSdkData.getNewMsgStatus(centre, PkSdkData.getUserId(centre)));

        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        view(centre, "tv_payRecord").performClick();
        assertEquals("https://sdk.example/www/user_pay_log.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("URL"));
        view(centre, "tv_coupon").performClick();
        assertEquals("https://sdk.example/www/coupons/coupons.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("URL"));
        // The first Back only shows a toast and does not leave the centre.
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次进入游戏", ShadowToast.getTextOfLatestToast());
        // Switching account asks for confirmation first. Confirming finishes the centre, and the
        // game then receives a logout callback.
        view(centre, "tv_switchAccount").performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("切换账号需要重启游戏，是否确定？", ((TextView) view(d, "tv_msg")).getText().toString());
        view(d, "tv_confirm").performClick();
        assertTrue(centre.isFinishing());
        waitUntil("logout", () -> game.callbacks.contains("logout"));
    }

    @Test
    public void toastDialogButtons() {
        device();
        // The game activity is built first so the SDK is initialised before the dialog activity
        // runs.
        Robolectric.buildActivity(ExampleGameActivity.class).setup(); // the game has initialised the SDK
        // The type extra selects the gift-currency-not-enough variant, and the other three extras
        // carry the message and the two button labels checked below.
        Intent coins = new Intent(RuntimeEnvironment.getApplication(), PkToastDialogActivity.class)
                .putExtra("type", PkToastDialogActivity.TYPE_GIFT_CURRENCY_NOT_ENOUGH).putExtra("cotent", "金币不足").putExtra("cancel-lable", "算了").putExtra("confirm-lable", "去签到");
        PkToastDialogActivity first = Robolectric.buildActivity(PkToastDialogActivity.class, coins).setup().get();
        assertEquals("算了", text(first, "tv_cancel"));
        assertEquals("去签到", text(first, "tv_confirm"));
        view(first, "tv_confirm").performClick(); // no companion app: its own startDownloadToast
        assertTrue(first.isFinishing());
        PkToastDialogActivity download = nextStarted(PkToastDialogActivity.class);
        assertEquals("需要下载PK玩客户端签到领取金币，是否立即下载？", text(download, "tv_msg_content"));
        assertEquals("取消", text(download, "tv_cancel"));
        assertEquals("立即下载", text(download, "tv_confirm"));
        // The download button starts an ACTION_VIEW intent for the download page but leaves the
        // dialog open; only cancel finishes it.
        view(download, "tv_confirm").performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/h5/app/download/", browser.getDataString());
        assertFalse(download.isFinishing());
        view(download, "tv_cancel").performClick();
        assertTrue(download.isFinishing());
    }

    @Test
    public void messageAndGiftBroadcastsFlipTheFloatDot() {
        ExampleGameActivity game = gameLoggedIn(newMobile());
        afterTasks();
        // Requests made before this point are skipped, so the wait below matches only checks made
        // after the float window appeared.
        int seen = requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the float window comes 1 s after showFloatWindow
        View icon = windowWith(game, "iv_guild_float");
        View left = view(icon, "iv_guild_float_left_dot"), right = view(icon, "iv_guild_float_right_dot");
        assertEquals(View.GONE, right.getVisibility());
        // Both checks must have been requested, and afterTasks then lets their results land,
        // before the right dot and the two stored flags are expected to be set.
        waitUntil("the new message and gift checks", () -> requests().stream().skip(seen).anyMatch(l -> l.contains("get_last_expire_message"))
                && requests().stream().skip(seen).anyMatch(l -> l.contains("/api/game/gift/newest")));
        afterTasks();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertTrue(PkSdkData.getNewMsgStatus(game, PkSdkData.getUserId(game)) && PkSdkData.getGiftUpdatedStatus(game));

        // After opening only the message section the right dot stays visible. It hides once the
        // gift section is opened too, and the left dot is hidden as well.
        View panel = openPanel(game, icon);
        view(panel, "msg_container").performClick();
        assertEquals(View.VISIBLE, right.getVisibility());
        view(panel, "gift_container").performClick();
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
    }

    /** Runs an empty AsyncTask after those queued so far (the serial executor): their results are in when it ends. */
    static void afterTasks() {
        // A one-element array holds the flag because the anonymous task and the lambda cannot
        // assign a local variable.
        boolean[] done = {false};
        // AsyncTask.execute uses the serial executor, so this empty task runs only after every
        // task queued before it. Tasks queued later, for example from an earlier task's
        // onPostExecute, are not waited for.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
            protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        waitUntil("the tasks", () -> done[0]);
    }

    /** Every Activity started since the last look, in start order. */
    static List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        // getNextStartedActivity hands back the most recent start first, so each intent is
        // inserted at the front to restore start order. The loop empties the queue, so an
        // immediate second call returns an empty list.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) list.add(0, i);
        return list;
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The view the SDK added to the game's window that holds the given id, or null. */
    static View windowWith(Activity game, String id) {
        // Only views whose context is this game and whose parent is non-null count, so views from
        // other activities and views already removed from the window are skipped. The first match
        // is returned.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews())
            if (v.getContext() == game && v.getParent() != null && view(v, id) != null) return v;
        return null;
    }

    /** Taps the float icon; returns the float panel. */
    static View openPanel(Activity game, View icon) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up with the same timestamp at (5, 5) make a tap with no movement. Idling the
        // main looper then runs whatever the tap posted, and null is returned if no view
        // containing msg_container was added.
        icon.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return windowWith(game, "msg_container");
    }
}
