/*
 * Checks the favorites flow across MainActivity and ExerciseViewActivity. One favorite is written
 * to the user's favorites file before MainActivity starts, and after the sync it is removed
 * through the long-press context menu. A second exercise is then favorited on the exercise screen,
 * and that screen's result is handed back to MainActivity, whose favorites list must then show
 * just that exercise. A swipe finally removes it, and a reload from the file must find no
 * favorites; each change is confirmed by waiting until the file's contents reflect it.
 */
package com.github.garvavan;

import static com.github.garvavan.DataHolderTest.file;
import static com.github.garvavan.DataHolderTest.read;
import static com.github.garvavan.DataHolderTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.parse.ParseUser;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FavoritesTest extends AppTest {

    @Test
    public void addedOnTheExerciseScreenShowsInTheTabAndMenuOrSwipeRemovalsLast() throws Exception {
        ParseUser user = signUpNewUser();
        List<Exercise> ex = DataHolderTest.exercises(2);
        Exercise saved = ex.get(0), added = ex.get(1);
        File file = file("favorites", user.getUsername());
        // Seeds the file with the first exercise's id so it shows in the tab after the sync.
        write(file, saved.getId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_favorites).performClick();
        RecyclerView list = (RecyclerView) MainActivity.getFavoritesFragment(main).getView();
        waitUntil("the sync", () -> DataHolderTest.synced(main));

        ContextMenuBuilder longPress = new ContextMenuBuilder(main);
        // Builds the row's context menu into a ContextMenuBuilder, so the test can read and
        // trigger its first item the way a long press would.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.createContextMenu(longPress);
        assertEquals(main.getString(R.string.context_menu_remove), longPress.getItem(0).getTitle().toString());
        longPress.performIdentifierAction(longPress.getItem(0).getItemId(), 0);
        waitUntil("the menu removal saved", () -> !read(file).contains(saved.getId()));
        laidOut(list);

        main.onExerciseSelected(added);
        // MainActivity opens the exercise screen for a result; the same intent is reused to build
        // that screen and to return its result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ExerciseViewActivity> screen = Robolectric.buildActivity(ExerciseViewActivity.class, intent).setup();
        Menu menu = ((Toolbar) screen.get().findViewById(R.id.toolbar)).getMenu();
        // The favorite action is only clicked once it is enabled and the pager has its adapter.
        waitUntil("the exercise screen", () -> menu.findItem(R.id.add_favorite).isEnabled()
                && ((ViewPager) screen.get().findViewById(R.id.viewpager)).getAdapter() != null);
        screen.get().onOptionsItemSelected(menu.findItem(R.id.add_favorite));
        // The screen is torn down before its result code is read and passed back to MainActivity.
        screen.pause().stop().destroy();
        waitUntil("the favorites saved", () -> read(file).contains(added.getId()));
        shadowOf(main).receiveResult(intent, shadowOf(screen.get()).getResultCode(), null);

        laidOut(list);
        // Only the exercise added on the exercise screen remains, at row 0, tagged with that
        // exercise and labelled with its number.
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals(added, row.itemView.getTag());
        assertEquals(added.getNumber(), ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());

        DataHolderTest.swipeCallback(list).onSwiped(row, ItemTouchHelper.LEFT);
        waitUntil("the swipe saved", () -> !read(file).contains(added.getId()));
        // Clearing the in-memory data and reloading from the file checks that the swipe removal
        // was persisted, not just shown.
        DataHolder.INSTANCE.resetUserDependentData();
        DataHolder.INSTANCE.loadFavorites(user.getUsername());
        assertEquals(0, DataHolder.INSTANCE.getFavorites().size());
    }
}
