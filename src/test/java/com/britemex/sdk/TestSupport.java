package com.britemex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.britemex.sdk.example.ExampleGameActivity;
import com.britemex.sdk.ui.widget.PkAnnoucementWindow;
import com.britemex.sdk.ui.widget.PkFloatWindow;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: the device as a game's phone has it, waiting, the stand-in's outbox and request log. */
public final class TestSupport {
    public static final Path OUTBOX = Paths.get("target", "sms-outbox.txt");
    public static final Path REQUESTS = Paths.get("target", "server-requests.log");
    public static final Path CLEARTEXT = Paths.get("target", "cleartext-requests.log");
    private static boolean serverUp;
    private static int phoneSeq = (int) (System.nanoTime() % 100000);

    private TestSupport() {}

    /** The game closes as its onDestroy does once the SDK's requests are answered; the next test starts as a new process. */
    public static void closeGame() {
        // Waited for three times, so that tasks queued by earlier tasks' results are waited for
        // too.
        for (int i = 0; i < 3; i++) tasksBack();
        try {
            // A null main context means no game initialized the SDK in this test, so there is
            // nothing to destroy.
            if (PkSdkCore.getInstance().getMainActivityContext() != null) PkCommplatform.destory();
        } finally {
            // In finally, so the singletons are reset even when destory throws.
            freshProcess();
        }
    }

    /** Waits until the SDK's background tasks have run and their results are in. */
    public static void tasksBack() {
        // Idle means no active worker and an empty queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("the SDK's tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** The SDK's singletons as a new process has them, not those of an earlier test's game. */
    private static void freshProcess() {
        try {
            for (Class<?> c : new Class<?>[] {PkSdkCore.class, PkFloatWindow.class, PkAnnoucementWindow.class}) {
                for (Field f : c.getDeclaredFields()) {
                    // Only a static field of the class's own type, the singleton instance, is
                    // replaced; each class needs a no-arg constructor or this throws.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        Constructor<?> k = c.getDeclaredConstructor();
                        k.setAccessible(true);
                        f.setAccessible(true);
                        f.set(null, k.newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Grants what the manifest asks for, gives the phone an IMEI and a mounted SD card, as an installed game has them. */
    public static Application device() {
        for (long end = System.currentTimeMillis() + 20000; !serverUp; ) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                serverUp = true;
            } catch (IOException e) {
                // Fails only once the deadline has passed; before that the loop tries again.
                assertTrue("the server stand-in did not start", System.currentTimeMillis() < end);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }

    /** A fresh phone number, so that tests don't share accounts at the stand-in. */
    public static String newMobile() {
        // Eight digits after "139": with phoneSeq 5 at 123 ms past the second, 5 * 7919 + 123 =
        // 39718 gives 13900039718.
        return "139" + String.format("%08d", (phoneSeq++ * 7919 + (int) (System.currentTimeMillis() % 1000)) % 100000000);
    }

    public static void waitUntil(String what, BooleanSupplier done) {
        // Each round runs the main looper's pending work, then sleeps 30 ms so background threads
        // can progress; it fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(30); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Runs what the last background step posted before the caller checks its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String read(Path file) {
        try {
            // A missing file reads as an empty string, so smsCode then returns null.
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The last SMS code the stand-in "sent" to this phone, or null. */
    public static String smsCode(String mobile) {
        String code = null;
        for (String line : read(OUTBOX).split("\n")) {
            String[] p = line.trim().split(" ");
            // Only lines of exactly two fields count; the last match wins, so the newest code is
            // returned.
            if (p.length == 2 && p[0].equals(mobile)) code = p[1];
        }
        return code;
    }

    public static View view(Activity a, String idName) {
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    public static View view(View root, String idName) {
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    public static void type(Activity a, String idName, String text) {
        ((EditText) view(a, idName)).setText(text);
    }

    /** Builds the Activity the SDK started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextStarted(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the next started intent is checked; an earlier unrelated start fails this assert.
        assertTrue("no activity started", intent != null && intent.getComponent().getClassName().equals(cls.getName()));
        // Built from the intent, so the Activity gets its extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** On the login screen's phone page: types the phone, taps "get code", reads the code from the outbox, types it, taps log in. */
    public static void loginBySms(Activity login, String mobile) {
        type(login, "et_username", mobile);
        // Remembered, so the wait below needs a new code rather than one left from an earlier send
        // to this phone.
        String before = smsCode(mobile);
        view(login, "tv_forgotPassword").performClick();
        waitUntil("the SMS code", () -> smsCode(mobile) != null && !smsCode(mobile).equals(before));
        type(login, "et_password", smsCode(mobile));
        view(login, "btn_login").performClick();
    }

    /** Starts the example game, then logs a new player in through the login screen; returns the game. */
    public static ExampleGameActivity gameLoggedIn(String mobile) {
        device();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.loginButton.performClick();
        loginBySms(nextStarted(com.britemex.sdk.ui.PkAccountActivity.class), mobile);
        // Login finishes in the background; the callback is the sign it is done.
        waitUntil("login 4", () -> game.callbacks.contains("login 4"));
        return game;
    }

    public static List<String> requests() {
        return lines(REQUESTS);
    }

    private static List<String> lines(Path file) {
        return java.util.Arrays.asList(read(file).split("\n"));
    }

    /** Runs the steps with the network down: every connection the SDK opens is refused. */
    public static void offline(Runnable steps) {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        try {
            steps.run();
        } finally {
            for (String scheme : new String[] {"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /** Whether the stand-in got this request ("METHOD path") over plain http. */
    public static boolean sentInClear(String request) {
        // Exact match on the whole logged line.
        return lines(CLEARTEXT).contains(request);
    }
}
