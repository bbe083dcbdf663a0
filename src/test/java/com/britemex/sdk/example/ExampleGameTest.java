/*
 * Runs the example game's whole cycle: init, an SMS login through TestSupport.gameLoggedIn, then
 * logout from the game's own button. It checks that the three callbacks arrive in exactly that
 * order, and closeGame resets the SDK afterwards.
 */
package com.britemex.sdk.example;

import static org.junit.Assert.assertEquals;

import com.britemex.sdk.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start: runs the example game against the SDK and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

    @After
    public void closeGame() {
        TestSupport.closeGame();
    }

    @Test
    public void gameInitsLogsInAndLogsOut() {
        ExampleGameActivity game = TestSupport.gameLoggedIn(TestSupport.newMobile());
        game.logoutButton.performClick();
        TestSupport.waitUntil("logout", () -> game.callbacks.contains("logout"));
        assertEquals(Arrays.asList("init 1", "login 4", "logout"), game.callbacks);
    }
}
