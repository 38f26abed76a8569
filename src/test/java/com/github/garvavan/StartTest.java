/*
 * Finds the activity that the package manager names as the launcher, starts it and walks its
 * visible view tree to collect texts. It then asserts that the launcher is LoginActivity and that
 * the forgot-password link is shown. The collected texts are also printed to the test output.
 */
package com.github.garvavan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher activity that the manifest names, and the texts it shows. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.github.garvavan");
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // The printout is for reading in the test log only; no assertion uses it.
        System.out.println(launcher.getSimpleName() + " shows: " + String.join(" | ", texts));
        assertTrue(activity instanceof LoginActivity);
        assertTrue(texts.contains(activity.getString(R.string.link_forgot_password)));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty text falls back to its hint in brackets, so an empty input still shows up.
            // A view with neither a text nor a hint adds nothing.
            if (text.length() > 0) texts.add(text.toString());
            else if (hint != null) texts.add("[" + hint + "]");
        }
        // The walk is depth-first, so texts follow the order of the children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
