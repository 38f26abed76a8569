package com.github.garvavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the Parse server that start.sh brings up. Parse and
 * DataHolder are process-wide, so each test leaves them as a new start finds them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String SAMPLE_USER = "student@example.com";
    static final String SAMPLE_PASSWORD = "password1";

    @After
    public void resetParse() throws Exception {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        DataHolder.INSTANCE.resetUserDependentData();
        java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs the main looper until done holds, while background work goes on. */
    static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lays a list out, so that its rows exist. */
    static RecyclerView laidOut(View list) {
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 1080, 5000);
        return (RecyclerView) list;
    }

    /** Signs up and logs in a new user, whose saved files no other test reads. */
    static ParseUser signUpNewUser() throws ParseException {
        ParseUser user = new ParseUser();
        String address = "t" + System.nanoTime() + "@example.com";
        user.setUsername(address);
        user.setEmail(address);
        user.setPassword(SAMPLE_PASSWORD);
        user.signUp();
        return user;
    }

    /** The loaded book of that name. */
    static Book loadedBook(String name) {
        for (Book book : DataHolder.INSTANCE.getLoadedBooks()) {
            if (book.getName().equals(name)) return book;
        }
        throw new AssertionError("no loaded book " + name);
    }

    static ParseUser logInSampleUser() throws ParseException {
        return ParseUser.logIn(SAMPLE_USER, SAMPLE_PASSWORD);
    }
}
