/*
 * Drives ExerciseViewActivity through Robolectric against a Parse backend. The first test signs up
 * a user, loads the books and fetches one exercise row by book and number. It then checks four
 * things: the pager lists the book's exercises with the chosen one selected, the viewer on that
 * page shows the downloaded PDF, the visit lands in today's history both in memory and after a
 * reload, and the report menu item starts a mail chooser. The second test hands the activity an
 * exercise whose book has no rows and expects an empty pager, a disabled favorite action and a
 * hidden progress bar.
 */
package com.github.garvavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExerciseViewTest extends AppTest {

    @Test
    public void pagesTheBookShowsThePdfAndSavesTheHistory() throws Exception {
        // The user name is kept because the history reload later queries by it.
        String username = signUpNewUser().getUsername();
        DataHolder.INSTANCE.loadBooksFromNetwork();
        Book book = loadedBook("Mathematics 1");
        // Picks the row with number "10", so the expected current page below is index 1 and not
        // simply the first page.
        ParseObject row = ParseQuery.getQuery("Exercise").whereEqualTo("book", book.getParseObject())
                .whereEqualTo("number", "10").getFirst();
        Exercise exercise = ParseIntegrationUtils.Companion.createExerciseFromParseObject(row);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseViewActivity.class).putExtra("exercise", exercise);
        ExerciseViewActivity activity = Robolectric.buildActivity(ExerciseViewActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitUntil("the pages", () -> pager.getAdapter() != null);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each page fragment carries its exercise as the "exercise" parcelable argument;
            // collecting the numbers gives the page order.
            numbers.add(((Exercise) adapter.getItem(i).getArguments().getParcelable("exercise")).getNumber());
        }
        // The order is by string, not numeric value: "10" and "12" come before "2", and "21" after
        // it.
        assertEquals(Arrays.asList("1", "10", "12", "2", "21"), numbers);
        // "10" sits at index 1 of that list, so the pager opens on the exercise passed in the
        // intent.
        assertEquals(1, pager.getCurrentItem());

        // The viewer text stays empty until the PDF is shown, so this waits on a non-empty text.
        waitUntil("the PDF in the viewer", () -> pdfText(activity, 1).length() > 0);
        File file = exercise.getPdf().getFile();
        // The viewer's text equals the name of the file the exercise's PDF was fetched to.
        assertEquals(file.getName(), pdfText(activity, 1));
        // The file's first four bytes, read as ISO-8859-1 so that each byte maps to one char, must
        // be the PDF signature.
        assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").substring(0, 4));

        // The visit is already first in today's history in memory; the wait below checks that it
        // was also persisted.
        assertEquals(exercise, DataHolder.INSTANCE.getToday().get(0).getFirst());
        waitUntil("the saved history read back", () -> {
            // Each poll drops the in-memory user data and reloads the history, so a true result
            // can only come from what was saved; a ParseException fails the test at once instead
            // of being retried.
            DataHolder.INSTANCE.resetUserDependentData();
            try {
                DataHolder.INSTANCE.loadHistory(username);
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
            return !DataHolder.INSTANCE.getToday().isEmpty() && DataHolder.INSTANCE.getToday().get(0).getFirst().equals(exercise);
        });

        // Clicking the report item must start a chooser wrapping an ACTION_SEND intent addressed
        // to the report address string alone.
        shadowOf(activity).clickMenuItem(R.id.report_an_error);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {activity.getString(R.string.report_email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aBookWithNoExercisesLeftGivesAnEmptyPagerWithTheFavoriteActionsDisabled() throws Exception {
        signUpNewUser();
        // The book object is made without data, for an id no exercise row points to, so the
        // activity finds no exercises for it.
        Book removed = new Book("Removed", "", "", ParseObject.createWithoutData("Book", "removedBook"), "1", "1", null, null);
        // An empty-byte PDF file is enough here, since the test only checks the pager, the menu
        // and the progress bar.
        Exercise exercise = new Exercise("1", "removedExercise", removed, new ParseFile("exercise-1.pdf", new byte[0]));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseViewActivity.class).putExtra("exercise", exercise);
        ExerciseViewActivity activity = Robolectric.buildActivity(ExerciseViewActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitUntil("the pages", () -> pager.getAdapter() != null);
        // No exercise rows means a pager with zero pages, even though an exercise was passed in.
        assertEquals(0, pager.getAdapter().getCount());
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_favorite).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    /** The text of the PDF viewer on the page at that position, empty while there is none. */
    private static String pdfText(ExerciseViewActivity activity, int position) {
        // Matches on the "position" argument rather than the list index; a fragment whose view
        // isn't created yet is skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("position") == position && fragment.getView() != null) {
                return ((TextView) fragment.getView().findViewById(R.id.pdfview)).getText().toString();
            }
        }
        // Empty both when no fragment has that position and when its view is not created, which
        // the PDF wait above treats as not ready.
        return "";
    }
}
