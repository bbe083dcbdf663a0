package com.britemex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.entity.PkRoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The game's role report reaches the server stand-in with the role and server names. */
@RunWith(RobolectricTestRunner.class)
public class ReportRoleInfoTest {

    @Test
    public void submitPlayerInfoReachesServer() throws Exception {
        waitForServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PkCommplatform.init(activity, new PkAppInfo("10001", "stub-app-key"), state -> { });
        String role = "Hero" + System.nanoTime(), server = "Server 7";
        PkCommplatform.submitPlayerInfo(new PkRoleInfo(role, server));

        File log = new File("target/server-requests.log");
        String line = "";
        for (long end = System.currentTimeMillis() + 10000; line.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String l : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                if (l.startsWith("POST /index.php/user_center/save_role_info ") && l.contains(role)) line = l;
            }
        }
        assertTrue(line, line.contains("\"RoleName\":\"" + role + "\"") && line.contains("\"ServerName\":\"" + server + "\""));
    }

    /** The stand-in starts in its own JVM just before the tests: wait until it listens. */
    static void waitForServer() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (Exception e) {
                // not up yet
            }
        }
    }
}
