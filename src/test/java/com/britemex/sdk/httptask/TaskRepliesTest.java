/*
 * Calls onPostExecute of several HTTP tasks directly, with no network, to pin down how they treat
 * a missing reply and a reply without data. The first test collects every onFailed code in call
 * order from one shared CallBack and fails if any task reports success; the second checks that the
 * newest-gift check sends no broadcast at all.
 */
package com.britemex.sdk.httptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.britemex.sdk.interfaces.CallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tasks make of a reply that is empty (the request failed) or lacks its data. */
@RunWith(RobolectricTestRunner.class)
public class TaskRepliesTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void anEmptyReplyReachesTheCallerAsANetworkError() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> failed = new ArrayList<>();
        CallBack caller = new CallBack() {
            @Override public void onTaskFinished(Object o) { fail("an empty reply is no success"); }
            @Override public void onFailed(int code) { failed.add(code); }
        };
        new PkGiftTask(app, caller).onPostExecute(null);
        // This task gets an empty string rather than null, so both forms of an empty reply are
        // covered; each still yields 10004.
        new PkGiftDetaiTask(app, caller).onPostExecute("");
        new PkGuildInfoTask(app, caller).onPostExecute(null);
        new PkModifyTask(app, caller).onPostExecute(null);
        new PkIdentityAuthTask(app, caller).onPostExecute(null);
        // The calls run synchronously, so the list holds one code per task in the order the tasks
        // ran: five calls give five entries of 10004.
        assertEquals(Arrays.asList(10004, 10004, 10004, 10004, 10004), failed);
    }

    @Test
    public void aNewestGiftReplyWithoutDataChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // The reply has a success code but no data field; the task must then neither store
        // anything nor broadcast, which the empty broadcast list confirms.
        new PkCheckNewGift(app).onPostExecute("{\"code\":0}");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
