/*
 * Drives the book picker end to end and checks that its choice is saved. It signs up a user, opens
 * the main screen, seeds a selected book and runs a search. It then opens the picker from the book
 * field, picks a grade and then a book, and hands the picker's result back to the main screen.
 * Finally it checks the field text, the new search matches and the book read back from the user's
 * saved data. The helpers texts and row read a RecyclerView's rows by view id once it has been
 * laid out.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectBookTest extends AppTest {

    @Test
    public void gradeThenBookFromTheSearchTabBecomesTheSavedSelectedBookAndIsSearched() throws Exception {
        String username = signUpNewUser().getUsername();
        MainActivity main = MainScreenTest.startMainAndSync();
        // Seeding a known book fixes what the search for "1" is expected to match: "1", "10" and
        // "12" for this book.
        DataHolder.INSTANCE.setSelectedBook(loadedBook("Mathematics 1"));
        EditText bookInput = main.findViewById(R.id.input_book);
        RecyclerView results = main.findViewById(R.id.search_result_list);
        ((EditText) main.findViewById(R.id.input_search)).setText("1");
        waitUntil("the first book's matches", () -> texts(results, ResourceIds.ViewIds.name).equals(Arrays.asList("1", "10", "12")));

        bookInput.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectBookActivity activity = Robolectric.buildActivity(SelectBookActivity.class, request).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitUntil("the grades", () -> texts(list, ResourceIds.ViewIds.title).equals(Arrays.asList("1", "2")));
        // Clicking grade "1" replaces the grades with that grade's books. Their order is not
        // checked, only the count and the names.
        row(list, "1").performClick();
        List<String> books = texts(list, ResourceIds.ViewIds.title);
        assertEquals(2, books.size());
        assertTrue(books.containsAll(Arrays.asList("Mathematics 1", "Science 1")));

        row(list, "Science 1").performClick();
        assertEquals("Science 1", DataHolder.INSTANCE.getSelectedBook().getName());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Robolectric does not send results back on its own. receiveResult passes the picker's
        // code and intent to the main screen under the original request.
        shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("Science 1", bookInput.getText().toString());
        // With "Science 1" picked, the same query "1" is expected to match only "1".
        waitUntil("the picked book's matches", () -> texts(results, ResourceIds.ViewIds.name).equals(Arrays.asList("1")));

        // Resetting and then reloading the data for the username makes the check read the saved
        // choice, not the copy in memory. The block is retried until the saved value appears.
        waitUntil("the saved book read back", () -> {
            DataHolder.INSTANCE.resetUserDependentData();
            DataHolder.INSTANCE.loadUserData(username);
            Book book = DataHolder.INSTANCE.getSelectedBook();
            return book != null && book.getName().equals("Science 1");
        });
    }

    /** Lays the list out and gives the texts of the views with that id in its rows. */
    static List<String> texts(RecyclerView list, int id) {
        // Layout runs first so that the adapter's rows exist as child views to read.
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView list, String title) {
        // A title that is not found gives index -1, and getChildAt then returns null. Only rows
        // that are laid out as children are searched.
        return list.getChildAt(texts(list, ResourceIds.ViewIds.title).indexOf(title));
    }
}
