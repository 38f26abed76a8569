/*
 * Checks the Account tab against the test server. It logs in the sample user, opens the tab, and
 * checks the shown email and account type. It then gives DataHolder a selected book, a favorite
 * and a history entry. Confirming the log-out dialog must clear the Parse user and all that data,
 * and start LoginActivity with the new-task and clear-task flags.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Date;

import kotlin.Pair;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {

    @Test
    public void showsTheUserAndConfirmedLogOutOpensLoginAndClearsUserData() throws Exception {
        logInSampleUser();
        MainActivity activity = MainScreenTest.startMainAndSync();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        // Runs pending main-thread work so the tab's fragment exists before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SAMPLE_USER, ((TextView) activity.findViewById(R.id.email_text)).getText().toString());
        // The sample user's role on the server is Free.
        assertEquals("Free", ((TextView) activity.findViewById(R.id.account_type_text)).getText().toString());

        Book book = DataHolder.INSTANCE.getLoadedBooks().get(0);
        Exercise exercise = new Exercise("1", "exercise-id", book, new ParseFile("e.pdf", new byte[1]));
        DataHolder.INSTANCE.setSelectedBook(book);
        DataHolder.INSTANCE.getFavorites().add(exercise);
        // The entries only need to exist; log out must empty them whatever they hold.
        DataHolder.INSTANCE.getToday().add(new Pair<>(exercise, new Date()));

        activity.findViewById(R.id.logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is open but unanswered. Its positive button is Yes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ParseUser.getCurrentUser());
        // Robolectric records started activities instead of launching them.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(DataHolder.INSTANCE.getFavorites().isEmpty());
        assertTrue(DataHolder.INSTANCE.isHistoryEmpty());
        // Clearing the selected book is checked along with the favorites and history.
        assertNull(DataHolder.INSTANCE.getSelectedBook());
    }
}
