/*
 * Signs up a fresh account, logs out, and drives the forgot-password form twice. An address with
 * no account must leave the activity open with the not-found error on the field. The real address
 * must finish it, show the success toast and produce a line for that address in the local mail
 * server's log.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.parse.ParseUser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTest {

    @Test
    public void unknownAddressIsShownOnTheFieldAndAKnownOneGetsTheMail() throws Exception {
        // nanoTime in the address gives each run a new account name on the shared server.
        String address = "t" + System.nanoTime() + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(address);
        user.setEmail(address);
        user.setPassword("secret1");
        user.signUp();
        ParseUser.logOut();

        ForgotPassword activity = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        EditText email = activity.findViewById(R.id.input_email);
        // A second nanoTime-based address has no account, which triggers the not-found path.
        email.setText("nobody" + System.nanoTime() + "@example.com");
        activity.findViewById(R.id.send_forgot_password_button).performClick();
        waitUntil("the not-found error", () -> email.getError() != null);
        assertEquals(activity.getString(R.string.response_email_not_found), email.getError().toString());
        assertFalse(activity.isFinishing());

        email.setText(address);
        activity.findViewById(R.id.send_forgot_password_button).performClick();
        waitUntil("the activity to finish", activity::isFinishing);
        assertEquals(activity.getString(R.string.response_reset_password_succeeded), ShadowToast.getTextOfLatestToast());
        waitUntil("the mail to " + address, () -> mailed(address));
    }

    private static boolean mailed(String address) {
        try {
            // Matches "to=", the address and a trailing space, so a longer address that merely
            // starts with this one does not count.
            return Files.readAllLines(Paths.get("/tmp/garvavan-parse-server/mail.log")).stream()
                    .anyMatch(line -> line.contains("to=" + address + " "));
        } catch (IOException e) {
            // A missing or unreadable log counts as not mailed yet, so the wait keeps polling.
            return false;
        }
    }
}
