/*
 * Selects the sample book in a synced MainActivity and types into the search field. No input shows
 * the no-input empty state, and "1" lists the numbers "1", "10" and "12" with the book name in the
 * book field. "99" shows the no-results empty state, and clearing the input brings the no-input
 * state back.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SearchTest extends AppTest {

    @Test
    public void numbersOfTheSelectedBookWithTheEmptyStates() throws Exception {
        logInSampleUser();
        MainActivity activity = MainScreenTest.startMainAndSync();
        EditText input = activity.findViewById(R.id.input_search);
        RecyclerView list = activity.findViewById(R.id.search_result_list);
        DataHolder.INSTANCE.setSelectedBook(loadedBook("Mathematics 1"));
        assertEmptyState(list, ResourceIds.ViewIds.empty_no_input_text);

        input.setText("1");
        // Only numbers starting with "1" match, so "2" and "21" of the same book are left out.
        waitUntil("the matches", () -> SelectBookTest.texts(list, ResourceIds.ViewIds.name).equals(Arrays.asList("1", "10", "12")));
        assertEquals("Mathematics 1", ((EditText) activity.findViewById(R.id.input_book)).getText().toString());

        input.setText("99");
        // Both the no-results row and the EMPTY state are awaited before the full check.
        waitUntil("no results", () -> SelectBookTest.texts(list, ResourceIds.ViewIds.empty_no_results_text).size() == 1
                && state(list) == Section.State.EMPTY);
        assertEmptyState(list, ResourceIds.ViewIds.empty_no_results_text);

        input.setText("");
        // No wait is used here: clearing the input must show the no-input state at once.
        assertEmptyState(list, ResourceIds.ViewIds.empty_no_input_text);
    }

    private static Section.State state(RecyclerView list) {
        return ((SectionedRecyclerViewAdapter) list.getAdapter()).getSectionForPosition(0).getState();
    }

    /** The list shows one row: the empty state with only the text of that id. */
    private static void assertEmptyState(RecyclerView list, int shownId) {
        assertEquals(Collections.emptyList(), SelectBookTest.texts(list, ResourceIds.ViewIds.name));
        assertEquals(Section.State.EMPTY, state(list));
        // The empty state is the list's only row, so child 0 holds both texts.
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(shownId).getVisibility());
        // Whichever text is not expected must be hidden, so the two states never show together.
        int hiddenId = shownId == ResourceIds.ViewIds.empty_no_input_text
                ? ResourceIds.ViewIds.empty_no_results_text : ResourceIds.ViewIds.empty_no_input_text;
        assertEquals(View.GONE, row.findViewById(hiddenId).getVisibility());
    }
}
