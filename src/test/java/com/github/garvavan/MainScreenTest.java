/*
 * Checks MainActivity's four tabs. After a sync, the test verifies the empty favorites and history
 * sections and the tab switching; after a recreate, it verifies the fragment count and the
 * selected tab. SearchTest also uses startMainAndSync and firstSectionState. The first builds
 * MainActivity and waits until the books are loaded, both search inputs are enabled and neither
 * the favorites nor the history section is still loading; the second reads the state of the
 * section at position 0 of a fragment's sectioned list.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

    @Test
    public void tabsShowTheirFragmentsAndTheSyncEnablesSearchAndSettlesTheSections() throws Exception {
        logInSampleUser();
        MainActivity activity = startMainAndSync();
        // The user has no favorites or history files: LOADED sections switch themselves to EMPTY.
        assertEquals(Section.State.EMPTY, firstSectionState(MainActivity.getFavoritesFragment(activity)));
        assertEquals(Section.State.EMPTY, firstSectionState(MainActivity.getHistoryFragment(activity)));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        int[] tabs = {R.id.navigation_search, R.id.navigation_favorites, R.id.navigation_history, R.id.navigation_account};
        Fragment[] fragments = {MainActivity.getSearchFragment(activity), MainActivity.getFavoritesFragment(activity),
                MainActivity.getHistoryFragment(activity), MainActivity.getAccountFragment(activity)};
        // The order 0, 3, 1, 2, 0 visits every tab, jumps between tabs that are not neighbours and
        // returns to the first; after each change only that tab's fragment may be visible.
        for (int tab : new int[] {0, 3, 1, 2, 0}) {
            navigation.setSelectedItemId(tabs[tab]);
            // Idling the main looper runs the queued work before visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < fragments.length; i++) {
                assertEquals("tab " + tab + ", fragment " + i, i == tab, fragments[i].isVisible());
            }
        }
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTabAndTheShownTab() throws Exception {
        logInSampleUser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_history);
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating rebuilds the activity from saved state; four fragments afterwards means none
        // was added twice.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        assertSame(MainActivity.getHistoryFragment(activity), MainActivity.getSelectedFragment(activity));
        assertTrue(MainActivity.getHistoryFragment(activity).isVisible());
        waitUntil("the sync", () -> DataHolderTest.synced(activity));
    }

    /** Builds MainActivity for the logged-in user and waits until its background sync is done. */
    static MainActivity startMainAndSync() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All five conditions must hold together, so a loaded book list alone does not end the
        // wait.
        waitUntil("the sync", () -> DataHolder.INSTANCE.getBooksLoadedFromNetwork()
                && activity.findViewById(R.id.input_search).isEnabled()
                && activity.findViewById(R.id.input_book).isEnabled()
                && firstSectionState(MainActivity.getFavoritesFragment(activity)) != Section.State.LOADING
                && firstSectionState(MainActivity.getHistoryFragment(activity)) != Section.State.LOADING);
        return activity;
    }

    static Section.State firstSectionState(Fragment fragment) {
        // Expects the fragment's view to be the RecyclerView itself with a
        // SectionedRecyclerViewAdapter; position 0 falls in the first section.
        return ((SectionedRecyclerViewAdapter) ((RecyclerView) fragment.getView()).getAdapter())
                .getSectionForPosition(0).getState();
    }
}
