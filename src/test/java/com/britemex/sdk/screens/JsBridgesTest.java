/*
 * Drives the JsGameCenter bridge from Java the way a page script would, in two hosts: a
 * full-screen web page activity, whose bridge is a PkJsCallAndroid, and the float panel's embedded
 * WebView, whose bridge is a PkMyWebViewJS. Each test logs in a fresh account, waits for the
 * login's queued tasks and empties the started-activity queue so that later checks see only what
 * the bridge starts. The tests then check the identity getters, toast, clipboard and order info,
 * and the jump to the companion app with it absent and at several installed versions. forum, clip
 * and install are package-visible static helpers, so other classes in this package can call them.
 */
package com.britemex.sdk.screens;

import static com.britemex.sdk.TestSupport.*;
import static com.britemex.sdk.screens.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.PkJsCallAndroid;
import com.britemex.sdk.PkMyWebViewJS;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.PkWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** window.JsGameCenter: a page calls the bridge's methods; each does what the page expects. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgesTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }
    /**
     * Package name the companion app is installed under; jumpToApp's intent is expected to target
     * this package's ui.MainActivity.
     */
    static final String APP = "com.yuwan8.britemex";

    @Test
    public void webPageBridge() {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile);
        // afterTasks lets the login's AsyncTasks finish, and the started() call after it throws
        // away the activities they opened, so the next started() holds only starts made by the
        // bridge.
        afterTasks();
        started();
        PkWebViewActivity.startSelf(game, "页面", "http://sdk.example/www/page.html");
        PkWebViewActivity page = nextStarted(PkWebViewActivity.class);
        // The bridge is fetched from the WebView shadow under the same name pages use, then cast
        // so its methods can be called directly.
        PkJsCallAndroid js = (PkJsCallAndroid) shadowOf(page.getWebView().getWebView()).getJavascriptInterface("JsGameCenter");
        assertEquals("2.4.0", js.getSDKVersionName());
        assertEquals("10001", js.getGameId());
        assertEquals(PkSdkData.getUserId(game), js.getUserId());
        assertTrue(js.getUserId().matches("\\d+"));
        assertEquals(mobile, js.getAccountNo());
        assertFalse(js.isInstalledMM());
        // This page was opened without an order, so gotoPayPage is expected to start nothing and
        // getOrderInfo to return null.
        js.gotoPayPage("alipay", "http://sdk.example/pay");
        assertNull(js.getOrderInfo());
        assertTrue(started().isEmpty());
        js.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        js.setPrimaryClip("GIFT101-1");
        assertEquals("GIFT101-1", clip(page));

        // jumpToApp is checked in three states. With no app it shows a toast and opens the
        // download page in a browser intent. At 10100 it shows an update toast and starts nothing.
        // At 10200 it opens MainActivity with a position of 4 and a CUSTOMER_SERVICE type.
        assertFalse(js.isInstallApp());
        js.jumpToApp();
        assertEquals("请先安装PK玩客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("http://app.gamehub.example/h5/app/download/", started().get(0).getDataString());
        // install replaces any earlier entry of the same package, so these calls move one
        // installed app from version 10100 to 10200.
        install(10100);
        assertTrue(js.isInstallApp());
        js.jumpToApp();
        assertEquals("请先更新到最新APP版本", ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());
        install(10200);
        js.jumpToApp();
        Intent app = started().get(0);
        assertEquals(APP + ".ui.MainActivity", app.getComponent().getClassName());
        assertEquals(4, app.getIntExtra("extra.position", 0));
        assertEquals("CUSTOMER_SERVICE", app.getStringExtra("extra.type"));

        // The forum page gets its own bridge. Calling submitSuccess on that bridge finishes only
        // the forum activity, and the original page stays open until its own finishSelf.
        PkWebViewActivity forum = forum(js::gotoForum);
        PkJsCallAndroid forumJs = (PkJsCallAndroid) shadowOf(forum.getWebView().getWebView()).getJavascriptInterface("JsGameCenter");
        forumJs.submitSuccess();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forum.isFinishing());
        assertFalse(page.isFinishing());
        js.finishSelf();
        assertTrue(page.isFinishing());
    }

    @Test
    public void floatPanelBridge() throws Exception {
        String mobile = newMobile();
        ExampleGameActivity game = gameLoggedIn(mobile);
        afterTasks();
        started();
        // Advancing the main looper by one second lets the delayed float window appear before
        // windowWith looks for its icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The panel's message entry loads the message list into the panel's own WebView, whose
        // bridge is a different class from the web page's.
        View panel = openPanel(game, windowWith(game, "iv_guild_float"));
        view(panel, "msg_container").performClick();
        WebView web = (WebView) view(panel, "webview");
        assertEquals("https://sdk.example/www/message_list.html", shadowOf(web).getLastLoadedUrl());
        PkMyWebViewJS js = (PkMyWebViewJS) shadowOf(web).getJavascriptInterface("JsGameCenter");
        assertEquals("2.4.0", js.getSDKVersionName());
        assertEquals("10001", js.getGameId());
        assertEquals(PkSdkData.getUserId(game), js.getUserId());
        assertEquals(mobile, js.getAccountNo());
        assertFalse(js.isInstalledMM());
        assertNull(js.getOrderInfo());
        js.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        js.setPrimaryClip("GIFT101-1");
        assertEquals("GIFT101-1", clip(game));

        // Without the app both install flags are false and progress is 0. After the download
        // dialog is confirmed, an installer intent with the APK MIME type is started, progress
        // reads 100 and isInstallImmediatly turns true.
        assertFalse(js.isInstallApp() || js.isInstallImmediatly());
        assertEquals(0, js.getProgress());
        js.jumpToApp(); // no companion app: offers to download it
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("需下载PK玩客户端联系客服，是否马上下载?", ((TextView) view(d, "tv_msg_content")).getText().toString());
        assertEquals("下载", ((TextView) view(d, "tv_confirm")).getText().toString());
        view(d, "tv_confirm").performClick();
        waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", started().get(0).getType());
        assertTrue(js.isInstallImmediatly());
        assertEquals(100, js.getProgress());
        assertFalse(sentInClear("GET /package/android/client-official-latest.apk"));
        assertTrue(installCheckPending(js)); // the installer was left: the check goes on while the game is open
        // Finishing the game and advancing a second empties the bridge handler's queue, which
        // shows the pending install check ends with the game. Installing 10500 afterwards makes
        // the next jumpToApp also carry the account extra.
        game.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(installCheckPending(js));
        install(10500);
        assertTrue(js.isInstallApp());
        js.jumpToApp();
        Intent app = started().get(0);
        assertEquals(APP + ".ui.MainActivity", app.getComponent().getClassName());
        assertEquals("CUSTOMER_SERVICE", app.getStringExtra("extra.type"));
        assertEquals(mobile, app.getStringExtra("extra.account"));

        forum(js::gotoForum);
        js.submitSuccess(); // the float panel's page closes the game's own activity
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    /** The page's "forum" link: opens the forum page titled 论坛. */
    static PkWebViewActivity forum(Runnable gotoForum) {
        gotoForum.run();
        // Idling the main looper runs anything gotoForum posted there before the started forum
        // activity is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PkWebViewActivity forum = nextStarted(PkWebViewActivity.class);
        assertEquals("论坛", forum.getTitleView().getText().toString());
        assertEquals("http://bbs.gamehub.example/forum.php?gid=73", shadowOf(forum.getWebView().getWebView()).getLastLoadedUrl());
        return forum;
    }

    static String clip(Context c) {
        // Reads the text of the first item of the primary clip. With an empty clipboard
        // getPrimaryClip returns null, so this fails with a NullPointerException rather than
        // returning null.
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Whether the bridge's check for the installed app is still posted on the main thread. */
    private static boolean installCheckPending(PkMyWebViewJS js) throws Exception {
        // mHandler is private, so it is read by reflection.
        java.lang.reflect.Field f = PkMyWebViewJS.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        // Handler.hasMessagesOrCallbacks is looked up reflectively and reports whether anything at
        // all is queued for that handler, so any posted message or callback counts, not only the
        // install check.
        return (boolean) android.os.Handler.class.getMethod("hasMessagesOrCallbacks").invoke(f.get(js));
    }

    /** Installs (or updates) the companion app at this version. */
    static void install(int version) {
        // versionCode is what jumpToApp compares, and applicationInfo carries the same package
        // name so the package manager shadow holds a complete entry.
        PackageInfo p = new PackageInfo();
        p.packageName = APP;
        p.versionCode = version;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }
}
