/*
 * Exercises the client-side validation of the login, sign-up and forgot-password forms. Each case
 * goes through check, which fills the given fields, clicks submit and asserts four things: the
 * form is still shown, no activity was started, the expected field holds focus, and each listed
 * field shows the expected error (null meaning none). Because check only sets the fields it is
 * given, later calls in a test build on the values left by earlier ones.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The field checks of the three forms: each field's error, the focus on the topmost failing one, no request sent. */
public class FormChecksTest extends AppTest {

    @Test
    public void loginChecksEmailAbovePassword() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] fields = {R.id.input_email, R.id.input_password};
        int button = R.id.email_sign_in_button;
        String badPassword = a.getString(R.string.error_invalid_password);
        // A valid email with a four-character password flags only the password.
        check(a, button, fields, new String[] {SAMPLE_USER, "abcd"}, R.id.input_password, null, badPassword);
        // With both fields empty, the email takes the focus, though the password error is set too.
        check(a, button, fields, new String[] {"", ""}, R.id.input_email,
                a.getString(R.string.error_field_required), badPassword);
        // A five-character password passes, so only the email is flagged.
        check(a, button, fields, new String[] {"not-an-email", "abcde"}, R.id.input_email,
                a.getString(R.string.error_invalid_email), null);
    }

    @Test
    public void signUpChecksRunBottomUp() {
        Activity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        int[] fields = {R.id.input_email, R.id.input_password, R.id.input_phone_number,
                R.id.input_city, R.id.input_year_of_birth, R.id.input_gender};
        int button = R.id.email_sign_up_button;
        String required = a.getString(R.string.error_field_required);
        String badYear = a.getString(R.string.error_invalid_year_of_birth);
        // Focus goes to email, the top field, even though all six fail; an empty password gets the
        // invalid-password text, not the required one.
        check(a, button, fields, new String[] {"", "", "", "", "", ""}, R.id.input_email,
                required, a.getString(R.string.error_invalid_password), required, required, required, required);
        // Year 1900 gets the year error, while "Other" as gender is still flagged as required.
        check(a, button, fields, new String[] {"not-an-email", "abcd", "abc", "", "1900", "Other"}, R.id.input_email,
                a.getString(R.string.error_invalid_email), a.getString(R.string.error_invalid_password),
                a.getString(R.string.error_invalid_phone_number), required, badYear, required);
        String[] good = {"t@example.com", "abcde", "5551234567", "Springfield"};
        // Fixes one field at a time from the top: each call sets fields[i] to a good value and
        // expects focus on fields[i + 1], since the fields below still hold bad values; after
        // city, focus lands on the year still set to 1900.
        for (int i = 0; i < good.length; i++) {
            check(a, button, new int[] {fields[i]}, new String[] {good[i]}, fields[i + 1]);
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A year past the current one is refused and keeps the focus on the year field.
        check(a, button, new int[] {R.id.input_year_of_birth}, new String[] {"" + (year + 1)}, R.id.input_year_of_birth, badYear);
        // The current year passes, leaving gender, still "Other", as the only failing field.
        check(a, button, new int[] {R.id.input_year_of_birth}, new String[] {"" + year}, R.id.input_gender);
        assertEquals(required, error(a, R.id.input_gender));
    }

    @Test
    public void forgotPasswordChecksTheEmail() {
        Activity a = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        int[] fields = {R.id.input_email};
        int button = R.id.send_forgot_password_button;
        check(a, button, fields, new String[] {""}, R.id.input_email, a.getString(R.string.error_field_required));
        check(a, button, fields, new String[] {"not-an-email"}, R.id.input_email, a.getString(R.string.error_invalid_email));
    }

    /** Fills the fields and submits; the form must stay with nothing started, the focus and the fields' errors as given. */
    private static void check(Activity a, int button, int[] fields, String[] values, int focused, String... errors) {
        // Only the first values.length fields are filled, so a shorter values array leaves the
        // rest as they were.
        for (int i = 0; i < values.length; i++) {
            ((TextView) a.findViewById(fields[i])).setText(values[i]);
        }
        a.findViewById(button).performClick();
        // The button must still be shown and nothing started, so a failing check stopped the
        // submit.
        assertTrue("form shown", a.findViewById(button).isShown());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.getResources().getResourceEntryName(focused) + " focused", a.findViewById(focused).isFocused());
        // Errors are checked for the first errors.length fields only; a call with no errors skips
        // this loop.
        for (int i = 0; i < errors.length; i++) {
            assertEquals(a.getResources().getResourceEntryName(fields[i]), errors[i], error(a, fields[i]));
        }
    }

    private static String error(Activity a, int field) {
        CharSequence error = ((TextView) a.findViewById(field)).getError();
        // null when the field has no error, so an expected null asserts a clean field.
        return error == null ? null : error.toString();
    }
}
