/*
 * Drives the float panel's activity pages through ExampleGameActivity under Robolectric. It uses
 * FloatGiftTest's static helpers to open the panel and find rows, and TestSupport for the
 * logged-in game and the log of server requests. Each test opens the activity page, follows a card
 * into its detail and checks what "join" does: an install intent for the APK, an update toast for
 * an old companion app, or an intent into the companion app. The analytics checks read both the
 * SDK's stored event queue and the analytics POSTs in the request log, counted per action for the
 * current user by sent.
 */
package com.britemex.sdk.floatwindow;

import static com.britemex.sdk.TestSupport.*;
import static com.britemex.sdk.floatwindow.FloatGiftTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.britemex.sdk.TestSupport;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The float panel's activity pages, "join" and the analytics queue, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatActivityTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void activitiesShowAsCards() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "activity_container", "Double coins weekend");
        assertEquals("活动", text(panel, "tv_title"));
        View card = row(panel, "Spring festival event");
        assertEquals("进行中", text(card, "tv_activity_state"));
        // The expected date is formatted from the same epoch millis in the JVM's default time
        // zone, so the assertion holds in whatever zone the tests run.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(1735776000000L)), text(card, "tv_update_time"));
        // rows counts the children the list holds at the moment, here exactly two cards.
        assertEquals(2, rows(panel).size());
    }

    @Test
    public void activityDetailAndJoinDownloadTheAppAndInstallIt() throws Exception {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "activity_container", "Double coins weekend");
        row(panel, "Double coins weekend").performClick();
        // The detail replaces the list in the same panel, and the row with the join button text
        // appears only once it has loaded.
        waitUntil("the detail", () -> row(panel, "立即参加") != null);
        // From then on the detail is the list's first row, so its views are looked up under it.
        View detail = rows(panel).get(0);
        assertEquals("活动详情", text(panel, "tv_title"));
        assertEquals("Double coins weekend", text(detail, "tv_msg_title"));
        assertEquals("https://res.example/post/201.html", shadowOf((WebView) view(detail, "webview")).getLastLoadedUrl());
        // Opening a detail sends its event at once, unlike the join events below, which wait in
        // the queue.
        waitUntil("the detail event sent", () -> sent(g, "forum.activity.detail") == 1);
        TestSupport.tasksBack(); // the SDK has cleared its queue

        view(detail, "tv_jump").performClick();
        // The join event is only queued: it sits in the stored event data instead of being sent.
        assertTrue(PkSdkData.getActivityEventData(g).contains("forum.activity.join"));
        // With no companion app installed, join asks to download it first.
        assertEquals("此活动需下载PK玩客户端，是否马上下载?", dialogText());
        confirmDialog();
        Intent install = started("the installer");
        // The expected Uri comes from the same call that gives the SDK's download path, so the
        // installer must point at that very file.
        File apk = PkSdcardData.createAppDownloadFile();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The file on disk must hold all 22 bytes the test expects.
        assertEquals(22, Files.size(apk.toPath()));
        assertFalse(TestSupport.sentInClear("GET /package/android/official-latest.apk"));
    }

    /** "Join" with the APK already on the SD card, with an old and a current companion app; a post given as HTML. */
    @Test
    public void joinInstallsOrOpensTheCompanionApp() throws Exception {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        View panel = openPage(g, "activity_container", "Spring festival event");
        row(panel, "Spring festival event").performClick();
        row(panel, "Spring festival event").performClick(); // a second tap within 500 ms is ignored
        waitUntil("the detail", () -> row(panel, "立即参加") != null);
        View detail = rows(panel).get(0);
        // This post's content is HTML, so it is loaded with loadDataWithBaseURL instead of a URL,
        // and the test searches the loaded data for its text.
        assertTrue(shadowOf((WebView) view(detail, "webview")).getLastLoadDataWithBaseURL().data.contains("Log in every day"));
        waitUntil("the detail event sent", () -> sent(g, "forum.activity.detail") == 1);

        // A file already at the download path, even one of three bytes, makes join go straight to
        // the installer with no download dialog to confirm.
        Files.write(PkSdcardData.createAppDownloadFile().toPath(), new byte[] {1, 2, 3});
        view(detail, "tv_jump").performClick();
        Intent install = started("the installer");
        assertEquals("application/vnd.android.package-archive", install.getType());

        // At version 10100 join gives the update toast. At 10500 it opens the companion app.
        installCompanionApp(10100);
        view(detail, "tv_jump").performClick();
        assertEquals("请先更新到最新APP版本", ShadowToast.getTextOfLatestToast());
        installCompanionApp(10500);
        view(detail, "tv_jump").performClick();
        Intent open = started("the companion app");
        // The post is opened through the extra.uri extra, with the player's user id beside it.
        assertEquals(PkConstant.APP_PACKAGE_NAME + "/com.yuwan8.britemex.ui.ContainerActivity", open.getComponent().flattenToString());
        assertEquals("post://202", open.getStringExtra("extra.uri"));
        assertEquals(PkSdkData.getUserId(g), open.getStringExtra("extra.userid"));
        // The detail event was sent once when the detail opened, and the later joins did not queue
        // it again.
        assertEquals(1, sent(g, "forum.activity.detail"));
        assertFalse(PkSdkData.getActivityEventData(g).contains("forum.activity.detail"));
    }

    /** Events wait in the queue until 30 are queued or half an hour has passed since the last send; a sent queue is cleared. */
    @Test
    public void analyticsQueueIsSentAndCleared() {
        ExampleGameActivity g = gameLoggedIn(newMobile());
        installCompanionApp(10500);
        View panel = openPage(g, "activity_container", "Double coins weekend");
        row(panel, "Double coins weekend").performClick();
        waitUntil("the detail", () -> row(panel, "立即参加") != null);
        // The detail event goes out immediately and records the last report time, which starts the
        // half-hour clock for the queue.
        waitUntil("the first event sent at once", () -> sent(g, "forum.activity.detail") == 1 && PkSdkData.getLatReportTime(g) > 0);
        View join = view(rows(panel).get(0), "tv_jump");
        // These 29 joins stay queued because the queue is below 30 and the last send is recent.
        for (int i = 0; i < 29; i++) join.performClick();
        assertEquals(29, JsonParser.parseString(PkSdkData.getActivityEventData(g)).getAsJsonObject().getAsJsonArray("event-list").size());
        assertEquals(0, sent(g, "forum.activity.join"));
        // The 30th join reaches the limit, so all 30 are sent and the stored queue is emptied.
        join.performClick();
        waitUntil("30 events sent", () -> sent(g, "forum.activity.join") == 30 && PkSdkData.getActivityEventData(g).isEmpty());

        // Join 31 is queued again, so the sent count stays at 30.
        join.performClick();
        assertEquals(30, sent(g, "forum.activity.join"));
        PkSdkData.saveOrUpdateLastReportTime(g, System.currentTimeMillis() - 31 * 60 * 1000); // half an hour later
        // With the last send moved back 31 minutes, join 32 sends the queue of two, which takes
        // the count to 32.
        join.performClick();
        waitUntil("the queue sent", () -> sent(g, "forum.activity.join") == 32 && PkSdkData.getActivityEventData(g).isEmpty());
    }

    /** How many events of this action and user the stand-in received. */
    private static int sent(ExampleGameActivity g, String action) {
        // Scans every recorded request line for analytics POSTs and takes the JSON body after the
        // first "} " in the line. Each event in its event-list is counted only if its action
        // matches and its params.user_id equals the logged-in user's id.
        int n = 0;
        for (String line : requests()) {
            if (!line.startsWith("POST /api/analytics/event ")) continue;
            JsonObject body = JsonParser.parseString(line.substring(line.indexOf("} ") + 2)).getAsJsonObject();
            for (JsonElement e : body.getAsJsonArray("event-list")) {
                JsonObject ev = e.getAsJsonObject();
                if (ev.get("action").getAsString().equals(action)
                        && ev.getAsJsonObject("params").get("user_id").getAsString().equals(PkSdkData.getUserId(g))) n++;
            }
        }
        return n;
    }
}
