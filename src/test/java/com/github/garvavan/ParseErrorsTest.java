/*
 * Calls handleCommonParseExceptionErrors with ParseExceptions built from a code and checks the
 * return value and the visible effect. Four connection-related codes each return false and show
 * their own toast, and an unrelated code returns false with no toast. An invalid session token
 * returns true, logs the user out and starts LoginActivity as a new cleared task with its toast,
 * while the calling activity finishes.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ParseErrorsTest extends AppTest {

    private static boolean handle(int code, Activity activity) {
        // Only the code varies between cases; the message is the same for all of them.
        return ParseIntegrationUtils.Companion.handleCommonParseExceptionErrors(new ParseException(code, "test"), activity);
    }

    @Test
    public void knownCodesToastAndUnknownOnesStaySilent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair is an error code and the string its toast must show.
        int[][] cases = {{ParseException.CONNECTION_FAILED, R.string.response_connection_failed},
                {ParseException.TIMEOUT, R.string.response_connection_timed_out},
                {ParseException.REQUEST_LIMIT_EXCEEDED, R.string.response_connection_request_limit_exceeded},
                {ParseException.EXCEEDED_QUOTA, R.string.response_connection_quota_exceeded}};
        for (int[] c : cases) {
            assertFalse(handle(c[0], activity));
            assertEquals(activity.getString(c[1]), ShadowToast.getTextOfLatestToast());
        }
        // OBJECT_NOT_FOUND returns false and shows nothing: the toast count staying at four proves
        // no fifth toast was added.
        assertFalse(handle(ParseException.OBJECT_NOT_FOUND, activity));
        assertEquals(cases.length, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void invalidSessionLogsOutToTheLoginScreen() throws Exception {
        logInSampleUser();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(handle(ParseException.INVALID_SESSION_TOKEN, activity));
        waitUntil("the log out", () -> ParseUser.getCurrentUser() == null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the login screen replaces the
        // whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals(activity.getString(R.string.response_connection_invalid_session_token), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
