/*
 * Checks sign-up against a running Parse server. It first submits a filled form with an address
 * that is already registered and expects an error on the email field and no new screen. It then
 * retries with a fresh address, expects MainActivity to start, and reads the new user back from
 * the server to compare every field. serverUser queries the server's users endpoint with a
 * username filter and returns the first match.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends AppTest {

    @Test
    public void takenAddressIsShownOnTheEmailFieldAndANewOneMakesTheUser() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.input_email);
        email.setText(SAMPLE_USER);
        ((EditText) activity.findViewById(R.id.input_password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.input_phone_number)).setText("5551234567");
        ((EditText) activity.findViewById(R.id.input_city)).setText("Springfield");
        ((EditText) activity.findViewById(R.id.input_year_of_birth)).setText("2001");
        ((TextView) activity.findViewById(R.id.input_gender)).setText(activity.getString(R.string.gender_female));
        activity.findViewById(R.id.email_sign_up_button).performClick();
        // The error is set only once the server has answered, so it is polled for.
        waitUntil("the taken error", () -> email.getError() != null);
        assertEquals(activity.getString(R.string.response_email_taken), email.getError().toString());
        // A null next activity shows the failed sign-up did not leave the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The nanosecond clock makes the address unique on each run, so the server has no user
        // under it yet.
        String address = "t" + System.nanoTime() + "@example.com";
        email.setText(address);
        activity.findViewById(R.id.email_sign_up_button).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        waitUntil("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The lookup is by username with the email address, so sign-up is expected to use the
        // address as the username. The role "Free" is set by sign-up, not typed into the form.
        JSONObject user = serverUser(address);
        assertEquals("Free", user.getString("role"));
        assertEquals("5551234567", user.getString("phone"));
        assertEquals("Springfield", user.getString("city"));
        assertEquals(2001, user.getInt("yearOfBirth"));
        assertEquals("Female", user.getString("gender"));
        assertEquals(address, user.getString("email"));
    }

    /** The user the server holds under that username, read with the master key. */
    static JSONObject serverUser(String username) throws Exception {
        // The filter is Parse's JSON where clause, {"username": ...}, URL-encoded into the query
        // string.
        String where = URLEncoder.encode(new JSONObject().put("username", username).toString(), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/users?where=" + where).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "garvavan");
        // Parse's master key header bypasses the server's access rules, so the user's fields can
        // be read without a user session.
        c.setRequestProperty("X-Parse-Master-Key", "garvavan-master-key");
        // The delimiter "\\A" makes Scanner return the whole body as one token. An empty "results"
        // array throws JSONException at index 0.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONArray("results").getJSONObject(0);
        }
    }
}
