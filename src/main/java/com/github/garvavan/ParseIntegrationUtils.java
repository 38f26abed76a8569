/*
 * Converts Parse records into Exercise objects and turns common Parse errors into user feedback,
 * all through the static Companion. createExerciseFromParseObject looks up the exercise's book
 * among DataHolder's loaded books by object id. getExercise then builds the Exercise only when the
 * book, title and PDF are all present. handleCommonParseExceptionErrors shows a toast for known
 * error codes; on an invalid session it also logs out and restarts at LoginActivity.
 */
package com.github.garvavan;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import kotlin.jvm.internal.Intrinsics;

public final class ParseIntegrationUtils {

    public static final ParseIntegrationUtilsCompanion Companion;

    public static final class ParseIntegrationUtilsCompanion {

        public final Exercise createExerciseFromParseObject(ParseObject parseObjectExercise) {
            // Null when the record has no value in its "book" column.
            ParseObject parseObjectBook = parseObjectExercise.getParseObject("book"); //get the parse record that is in the "book" column
            Book book = null;
            // Linear scan of books already loaded; if the book isn't loaded yet, book stays null
            // and the method returns null.
            for (Book loadedBook : DataHolder.INSTANCE.getLoadedBooks()) {
                // Intrinsics.areEqual is null-safe, so an exercise without a book matches only a
                // loaded book whose id is also null.
                if (Intrinsics.areEqual(parseObjectBook != null ? parseObjectBook.getObjectId() : null, loadedBook.getParseObject().getObjectId())) {
                    book = loadedBook;
                    break;
                }
            }

            return getExercise(parseObjectExercise, book);
        }

        private Exercise getExercise(ParseObject parseObjectExercise, Book book) {
            String exerciseTitle = parseObjectExercise.getString("number");
            ParseFile exercisePdf = parseObjectExercise.getParseFile("pdf");
            Exercise exercise = null;
            // Any missing piece yields null instead of an exception, so callers must null-check
            // the result.
            if (book != null && exerciseTitle != null && exercisePdf != null) {
                String objectId = parseObjectExercise.getObjectId();
                exercise = new Exercise(exerciseTitle, objectId, book, exercisePdf);
            }
            return exercise;
        }

        //method to handle some common parse exception errors
        public final boolean handleCommonParseExceptionErrors(ParseException parseException, Activity activity) {
            // The return value tells the caller whether the activity was finished.
            switch (parseException.getCode()) {
                case ParseException.CONNECTION_FAILED:
                    Toast.makeText(activity, R.string.response_connection_failed, Toast.LENGTH_SHORT).show();
                    return false;
                case ParseException.INVALID_SESSION_TOKEN:
                    // Logout runs in the background; the login screen is started without waiting
                    // for it to complete.
                    ParseUser.logOutInBackground();
                    Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing back stack, so
                    // pressing back cannot return to screens of the ended session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    Toast.makeText(activity, R.string.response_connection_invalid_session_token, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    // The only case that returns true; the caller's activity is finishing and
                    // shouldn't be used further.
                    return true;
                case ParseException.TIMEOUT:
                    Toast.makeText(activity, R.string.response_connection_timed_out, Toast.LENGTH_SHORT).show();
                    return false;
                case ParseException.REQUEST_LIMIT_EXCEEDED:
                    Toast.makeText(activity, R.string.response_connection_request_limit_exceeded, Toast.LENGTH_SHORT).show();
                    return false;
                case ParseException.EXCEEDED_QUOTA:
                    Toast.makeText(activity, R.string.response_connection_quota_exceeded, Toast.LENGTH_SHORT).show();
                    return false;
                // Unlisted codes get no feedback and return false.
                default:
                    return false;
            }
        }

        private ParseIntegrationUtilsCompanion() {
        }

    }

    static {
        Companion = new ParseIntegrationUtils.ParseIntegrationUtilsCompanion();
    }
}
