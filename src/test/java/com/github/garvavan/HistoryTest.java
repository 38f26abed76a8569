/*
 * Writes four history entries, dated today, yesterday, five days ago and a month ago, to the
 * user's history file, then starts MainActivity on the history tab. After the sync, each of the
 * four date sections holds one entry, and the list alternates header and row, eight items in all.
 * Swiping yesterday's row must empty that section in memory and drop only that id from the file.
 */
package com.github.garvavan;

import static com.github.garvavan.DataHolderTest.file;
import static com.github.garvavan.DataHolderTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.parse.ParseUser;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryTest extends AppTest {

    @Test
    public void aSavedHistoryFillsTheFourSectionsAndASwipeRemovesAnEntryFromTheFile() throws Exception {
        ParseUser user = signUpNewUser();
        List<Exercise> ex = DataHolderTest.exercises(4);
        File saved = file("history", user.getUsername());
        String[] lines = new String[4];
        // Pairs of Calendar field and amount: 0 days, -1 day, -5 days and -1 month, one per
        // section in display order.
        int[][] ago = {{Calendar.DATE, 0}, {Calendar.DATE, -1}, {Calendar.DATE, -5}, {Calendar.MONTH, -1}};
        for (int i = 0; i < 4; i++) {
            Calendar date = Calendar.getInstance();
            date.add(ago[i][0], ago[i][1]);
            // Each line is the exercise id, a space and the time in milliseconds.
            lines[i] = ex.get(i).getId() + " " + date.getTimeInMillis();
        }
        DataHolderTest.write(saved, lines);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_history).performClick();
        waitUntil("the sync", () -> DataHolderTest.synced(main));
        DataHolder data = DataHolder.INSTANCE;
        List<?>[] sections = {data.getToday(), data.getYesterday(), data.getPastWeek(), data.getMoreThanAWeekAgo()};
        int[] titles = {R.string.history_today, R.string.history_yesterday, R.string.history_past_week,
                R.string.history_more_than_a_week_ago};
        RecyclerView list = laidOut(MainActivity.getHistoryFragment(main).getView());
        // Four headers plus four rows gives eight items.
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(1, sections[i].size());
            // With one row per section, header i sits at position 2*i and its row at 2*i+1, so
            // position 3 is yesterday's row.
            TextView header = (TextView) list.findViewHolderForAdapterPosition(2 * i).itemView;
            assertEquals(main.getString(titles[i]), header.getText().toString());
            assertEquals(ex.get(i), list.findViewHolderForAdapterPosition(2 * i + 1).itemView.getTag());
        }

        ItemTouchHelper.Callback swipe = DataHolderTest.swipeCallback(list);
        // A row can be swiped, a section header can't.
        assertTrue(swipe.getMovementFlags(list, list.findViewHolderForAdapterPosition(3)) != 0);
        assertEquals(0, swipe.getMovementFlags(list, list.findViewHolderForAdapterPosition(2)));
        swipe.onSwiped(list.findViewHolderForAdapterPosition(3), ItemTouchHelper.LEFT);
        assertTrue(data.getYesterday().isEmpty());
        // The file must lose the swiped id yet keep the others, checked here through the past-week
        // entry.
        waitUntil("the history saved", () -> !read(saved).contains(ex.get(1).getId()) && read(saved).contains(ex.get(2).getId()));
    }
}
