/*
 * Logs in through LoginActivity with the sample account, first with a wrong password and then with
 * the right one. The wrong password must show the account-not-found toast, keep the form visible
 * and start nothing; the right one must start MainActivity.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void wrongPasswordKeepsTheFormAndTheRightOneOpensMain() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_email)).setText(SAMPLE_USER);
        ((EditText) activity.findViewById(R.id.input_password)).setText("wrong-password");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // The wait ends on any toast being shown, so its text is checked next.
        waitUntil("the failure toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.response_account_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        // Reading the started intent here also clears it, so the later wait only sees what the
        // second click starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.input_password)).setText(SAMPLE_PASSWORD);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // peek leaves the started intent queued, so the get below can still read its component.
        waitUntil("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
