/*
 * Tests how DataHolder loads the history and favorites. It writes the app's private files by hand
 * for a fresh, never-registered username, so no other test's files interfere, then loads them. The
 * static helpers build exercises from the server's earliest rows, compute the file name DataHolder
 * uses, and write and read files. They also reach into MainActivity's tabs and an ItemTouchHelper
 * for other tests.
 */
package com.github.garvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DataHolder's rules for the history file and the identity of exercises across loads. */
public class DataHolderTest extends AppTest {
    private final DataHolder data = DataHolder.INSTANCE;
    /**
     * JUnit makes a new instance for each test, so each test gets its own username and files.
     */
    private final String user = "t" + System.nanoTime() + "@example.com";

    /**
     * Each boundary instant lands in the older section. Today's midnight counts as yesterday,
     * yesterday's midnight as past week, and exactly seven days before now as more than a week.
     * One millisecond or one minute later moves an entry into the newer section.
     */
    @Test
    public void aDateOnABorderGoesToTheOlderSection() throws Exception {
        List<Exercise> ex = exercises(5);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -7);
        long weekAgo = day.getTimeInMillis();
        // Back to now's date before the time is cut to midnight.
        day.add(Calendar.DATE, 7);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        // The midnight that starts yesterday.
        day.add(Calendar.DATE, -1);
        long yesterday = day.getTimeInMillis();
        write(file("history", user), ex.get(0).getId() + " " + today, ex.get(1).getId() + " " + yesterday,
                ex.get(2).getId() + " " + (yesterday + 1), ex.get(3).getId() + " " + weekAgo,
                ex.get(4).getId() + " " + (weekAgo + 60_000));
        data.loadHistory(user);
        assertEquals(ids(ex.get(0), ex.get(2)), ids(data.getYesterday()));
        assertEquals(ids(ex.get(1), ex.get(4)), ids(data.getPastWeek()));
        assertEquals(ids(ex.get(3)), ids(data.getMoreThanAWeekAgo()));
        // No entry is after today's midnight, and that instant itself is not today.
        assertTrue(data.getToday().isEmpty());
    }

    /**
     * One unparsable time makes the whole file unusable: no entry loads, and the file is deleted.
     */
    @Test
    public void aHistoryFileWithABadNumberIsDropped() throws Exception {
        List<Exercise> ex = exercises(2);
        File history = file("history", user);
        write(history, ex.get(0).getId() + " " + System.currentTimeMillis(), ex.get(1).getId() + " yesterday");
        data.loadHistory(user);
        assertTrue(data.isHistoryEmpty());
        assertFalse(history.exists());
    }

    /**
     * Favorites and history each build their own Exercise for the same id. Equality and hashing by
     * id make them match, and removal from history finds an entry by id.
     */
    @Test
    public void exercisesFromSeparateLoadsAreEqualByIdAndRemovedById() throws Exception {
        List<Exercise> ex = exercises(2);
        write(file("favorites", user), ex.get(0).getId(), ex.get(1).getId());
        write(file("history", user), ex.get(0).getId() + " " + System.currentTimeMillis());
        data.loadFavorites(user);
        data.loadHistory(user);
        Exercise favorite = data.getFavorites().get(0);
        Exercise seen = data.getToday().get(0).getFirst();
        assertNotSame(favorite, seen);
        assertEquals(favorite, seen);
        assertEquals(favorite.hashCode(), seen.hashCode());
        assertNotEquals(data.getFavorites().get(1), seen);
        // The other favorite's id is not in history, so nothing is removed.
        assertFalse(data.removeFromHistory(data.getFavorites().get(1)));
        // A different object with the same id removes the entry, which empties the history.
        assertTrue(data.removeFromHistory(favorite));
        assertTrue(data.isHistoryEmpty());
    }

    /** The first n exercises on the server, their books loaded so the app can make them. */
    static List<Exercise> exercises(int n) throws Exception {
        DataHolder.INSTANCE.loadBooksFromNetwork();
        List<Exercise> result = new ArrayList<>();
        // Ordered by creation time, so a given server returns the same n rows on each run.
        for (ParseObject o : ParseQuery.getQuery("Exercise").orderByAscending("createdAt").setLimit(n).find()) {
            result.add(ParseIntegrationUtils.Companion.createExerciseFromParseObject(o));
        }
        return result;
    }

    /** The app's private file of one kind ("favorites", "history") for a username, as DataHolder names it. */
    static File file(String kind, String username) throws Exception {
        // Takes the MD5 of the username's bytes as a signed BigInteger in base 36, so a digest
        // with its top bit set gives a name with a leading minus sign.
        String hash = new BigInteger(MessageDigest.getInstance("MD5").digest(username.getBytes())).toString(36);
        // The name is the kind, an underscore, then the hash, inside the app's files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), kind + "_" + hash);
    }

    static void write(File file, String... lines) throws Exception {
        // Lines are joined with newlines and end with a final newline, in the platform's default
        // charset.
        Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes());
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            // A missing or unreadable file reads as empty text.
            return "";
        }
    }

    /** Whether MainActivity's sync has marked its favorites and history sections. */
    static boolean synced(MainActivity main) {
        for (Fragment tab : new Fragment[] {MainActivity.getFavoritesFragment(main), MainActivity.getHistoryFragment(main)}) {
            RecyclerView list = (RecyclerView) tab.getView();
            // Each tab's first section is the one at position 0. While either is still LOADING,
            // the sync is not done.
            if (((SectionedRecyclerViewAdapter) list.getAdapter()).getSectionForPosition(0).getState() == Section.State.LOADING) {
                return false;
            }
        }
        return true;
    }

    /** The callback of the ItemTouchHelper attached to the list, which it calls on a swipe. */
    static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper is an ItemDecoration, so it is found among the decorations. Its
                // callback sits in the private mCallback field, read here by reflection.
                java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    private static List<String> ids(Exercise... exercises) {
        List<String> ids = new ArrayList<>();
        for (Exercise e : exercises) ids.add(e.getId());
        return ids;
    }

    /**
     * Keeps list order, so the history asserts check order as well as content.
     */
    private static List<String> ids(List<kotlin.Pair<Exercise, Date>> entries) {
        List<String> ids = new ArrayList<>();
        for (kotlin.Pair<Exercise, Date> e : entries) ids.add(e.getFirst().getId());
        return ids;
    }
}
