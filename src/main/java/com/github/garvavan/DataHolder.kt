/*
 * Keeps the app's books, the current user's selected book, favorites and dated history in
 * in-memory lists shared across the app. Books are read from the Parse local datastore pin or
 * queried from the server, and the server result is merged into the list and re-pinned. Per-user
 * data is written by the save*Async methods to private files and read back by the load* methods,
 * which turn stored ids into exercises with one batched fetch. Each load method sets a flag so
 * that it runs once until resetUserDependentData clears the user flags. loadUserData only resolves
 * the saved book against books that are already loaded, so books should be loaded first.
 */
package com.github.garvavan

import android.content.Context
import android.util.Log
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.doAsync

/**
 * Holds the books, the favorites and the history of the app in memory.
 * Books are pinned in the Parse local datastore, while the user data, the favorites and the history are persisted
 * in private files named after a hash of the username.
 */
object DataHolder {
    /**
     * Used only as the log tag for the failures caught below.
     */
    private val TAG = DataHolder::class.simpleName

    /**
     * The pin name under which the server's books are stored in the local datastore.
     */
    private const val BOOKS_PIN_IDENTIFIER = "books"
    /**
     * The next three names are both file-name prefixes and the lock objects that keep a save and a
     * load of the same file from interleaving.
     */
    private const val USER_DATA_IDENTIFIER = "userdata"
    private const val FAVORITES_IDENTIFIER = "favorites"
    private const val HISTORY_IDENTIFIER = "history"

    /**
     * Each flag is written only inside this object, and each is volatile so a set from a worker
     * thread is seen by other threads.
     */
    @Volatile
    var booksLoadedFromLocalDatastore = false
        private set
    @Volatile
    var booksLoadedFromNetwork = false
        private set
    @Volatile
    var userDataLoaded = false
        private set
    @Volatile
    var favoritesLoaded = false
        private set
    @Volatile
    var historyLoaded = false
        private set

    /**
     * Filled by either book loader and never cleared here, since books do not depend on the user.
     */
    val loadedBooks = ArrayList<Book>()
    val favorites = ArrayList<Exercise>()
    /**
     * The four history lists split the viewed exercises by the time each was opened; each entry
     * pairs an exercise with that time.
     */
    val today = ArrayList<Pair<Exercise, Date>>()
    val yesterday = ArrayList<Pair<Exercise, Date>>()
    val pastWeek = ArrayList<Pair<Exercise, Date>>()
    val moreThanAWeekAgo = ArrayList<Pair<Exercise, Date>>()
    /**
     * Restored by loadUserData from the saved objectId and written back by saveUserDataAsync.
     */
    var selectedBook: Book? = null

    /**
     * True only when all four history lists are empty.
     */
    fun isHistoryEmpty() = today.isEmpty() && yesterday.isEmpty() && pastWeek.isEmpty() && moreThanAWeekAgo.isEmpty()

    // Clears all data that belongs to the current user
    fun resetUserDependentData() {
        // Clearing the flags makes the next load calls read the new user's files again instead of
        // returning early.
        favoritesLoaded = false
        historyLoaded = false
        userDataLoaded = false

        favorites.clear()
        today.clear()
        yesterday.clear()
        pastWeek.clear()
        moreThanAWeekAgo.clear()

        selectedBook = null
    }

    // Stops at the first history category that contained the exercise
    fun removeFromHistory(exercise: Exercise) = moreThanAWeekAgo.removeAll { it.first == exercise } ||
            pastWeek.removeAll { it.first == exercise } ||
            yesterday.removeAll { it.first == exercise } ||
            today.removeAll { it.first == exercise }

    /**
     * The early return keeps an earlier network load from being overwritten or duplicated by the
     * local pin.
     */
    @Throws(ParseException::class)
    fun loadBooksFromLocalDatastore() {
        if (booksLoadedFromLocalDatastore || booksLoadedFromNetwork) return

        val bookQuery = ParseQuery.getQuery<ParseObject>("Book")
        bookQuery.fromPin(BOOKS_PIN_IDENTIFIER)
        // Appends without clearing, so the flag set after the loop is what stops a second call
        // from adding the books twice.
        for (parseBook in bookQuery.find()) {
            loadedBooks += createBookFromParseObject(parseBook)
        }
        booksLoadedFromLocalDatastore = true
    }

    @Throws(ParseException::class)
    fun loadBooksFromNetwork() {
        // Re-checks the flag inside the block so that the merge below runs once.
        synchronized(booksLoadedFromNetwork) {
            if (!booksLoadedFromNetwork) {
                // This find is a blocking server query, so the method must run off the main
                // thread; a thrown ParseException leaves the flag false so a later call retries.
                val books = ParseQuery.getQuery<ParseObject>("Book").find()
                doAsync {
                    // Replaces the old pin with the fresh result on a background thread, so the
                    // next start reads these books locally.
                    ParseObject.unpinAll(BOOKS_PIN_IDENTIFIER)
                    ParseObject.pinAll(BOOKS_PIN_IDENTIFIER, books)
                }
                if (loadedBooks.isEmpty()) {
                    for (book in books) {
                        loadedBooks += createBookFromParseObject(book)
                    }
                } else {
                    // Merges by objectId, keeping the existing Book instances so that references
                    // held elsewhere, such as selectedBook, see the new values.
                    for (parseBook in books) {
                        val currentInternalBook = loadedBooks.find { it.parseObject.objectId == parseBook.objectId }
                        val currentExternalBook = createBookFromParseObject(parseBook)

                        if (currentInternalBook == null) { // New book
                            loadedBooks += currentExternalBook
                        } else if (currentInternalBook != currentExternalBook) { // Book modified
                            if (currentInternalBook.name != currentExternalBook.name) {
                                currentInternalBook.name = currentExternalBook.name
                            }
                            if (currentInternalBook.publisher != currentExternalBook.publisher) {
                                currentInternalBook.publisher = currentExternalBook.publisher
                            }
                            if (currentInternalBook.edition != currentExternalBook.edition) {
                                currentInternalBook.edition = currentExternalBook.edition
                            }
                            if (currentInternalBook.grade != currentExternalBook.grade) {
                                currentInternalBook.grade = currentExternalBook.grade
                            }
                            if (currentInternalBook.term != currentExternalBook.term) {
                                currentInternalBook.term = currentExternalBook.term
                            }
                            if (currentInternalBook.coverParseFile?.name != currentExternalBook.coverParseFile?.name) {
                                currentInternalBook.coverParseFile = currentExternalBook.coverParseFile
                            }
                        }
                    }
                }
                booksLoadedFromNetwork = true
            }
        }
    }

    /**
     * Missing text fields fall back to fixed placeholders or empty strings, so a Book always gets
     * non-null values.
     */
    private fun createBookFromParseObject(parseBook: ParseObject): Book {
        val name = parseBook.getString("name") ?: "NAME_MISSING"
        val publisher = parseBook.getString("publisher") ?: ""
        val edition = parseBook.getString("edition") ?: ""
        val grade = parseBook.getString("grade") ?: "GRADE_MISSING"
        val term = parseBook.getString("term") ?: "TERM_MISSING"

        //Check in the asset directory if there is a cover that has the
        //exact same file name as the objectId of the current book, if so use this as the coverPath
        val context = Parse.getApplicationContext()
        val assetCovers = context.resources.assets.list("covers/")
        // A book with objectId "abc" gets "covers/abc.jpg" only if that file is bundled in the
        // assets; the == true also covers a null asset listing.
        val coverPath: String? = if (assetCovers?.contains(parseBook.objectId + ".jpg") == true) {
            "covers/" + parseBook.objectId + ".jpg"
        } else {
            null
        }

        val coverParseFile = parseBook.getParseFile("cover")

        return Book(
            name,
            publisher,
            edition,
            parseBook,
            grade,
            term,
            coverPath,
            coverParseFile
        )
    }

    /**
     * BigInteger reads the 16 digest bytes as a signed number, so the base-36 text may start with
     * a minus sign; the same username always maps to the same file suffix.
     */
    private fun usernameToMD5(username: String) = BigInteger(MessageDigest.getInstance("MD5").digest(username.toByteArray())).toString(36)

    fun saveUserDataAsync(username: String) {
        doAsync {
            try {
                synchronized(USER_DATA_IDENTIFIER) {
                    // Opening in private mode replaces the previous file, so with no selected book
                    // the file ends up empty.
                    Parse.getApplicationContext().openFileOutput(USER_DATA_IDENTIFIER + "_" + usernameToMD5(username), Context.MODE_PRIVATE).bufferedWriter().use { writer ->
                        selectedBook?.let {
                            writer.write(it.parseObject.objectId)
                            writer.newLine()
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Saving user data failed - $e")
            }
        }
    }

    /**
     * Reads only the first line, which holds the objectId of the selected book.
     */
    fun loadUserData(username: String) {
        if (userDataLoaded) return

        val userData: String?
        try {
            synchronized(USER_DATA_IDENTIFIER) {
                Parse.getApplicationContext().openFileInput(USER_DATA_IDENTIFIER + "_" + usernameToMD5(username)).bufferedReader().use {
                    userData = it.readLine()
                }
            }
        } catch (e: FileNotFoundException) {
            Log.i(TAG, "Loading user data failed - $e")
            // A missing file leaves the flag false, so a later call tries again.
            return
        }

        // An empty file leaves the selected book unchanged
        userData?.let {
            // An objectId that matches no loaded book sets the selection to null.
            selectedBook = loadedBooks.find { book ->
                book.parseObject.objectId == userData
            }
        }
        userDataLoaded = true
    }

    fun saveFavoritesAsync(username: String) {
        // The ids are copied on the calling thread, so changes to the list after this call do not
        // reach the file.
        val exercisesIds = favorites.map { it.id }
        doAsync {
            try {
                synchronized(FAVORITES_IDENTIFIER) {
                    // Writes one exercise id per line, in list order.
                    Parse.getApplicationContext().openFileOutput(FAVORITES_IDENTIFIER + "_" + usernameToMD5(username), Context.MODE_PRIVATE).bufferedWriter().use {
                        for (exerciseId in exercisesIds) {
                            it.write(exerciseId)
                            it.newLine()
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Saving favorites failed - $e")
            }
        }
    }

    @Throws(ParseException::class)
    fun loadFavorites(username: String) {
        synchronized(favoritesLoaded) {
            // Returns early once loaded, so repeated calls do not add the favorites twice.
            if (favoritesLoaded) return

            //Load exercise's id's from local file
            val exercisesIds: List<String>
            try {
                synchronized(FAVORITES_IDENTIFIER) {
                    Parse.getApplicationContext().openFileInput(FAVORITES_IDENTIFIER + "_" + usernameToMD5(username)).bufferedReader().use {
                        exercisesIds = it.readLines()
                    }
                }
            } catch (e: FileNotFoundException) {
                Log.i(TAG, "Loading favorites failed - $e")
                return
            }

            //Create a shell of each exercise using it's id
            val parseShells = ArrayList<ParseObject>()
            for (exerciseId in exercisesIds) {
                parseShells += ParseObject.createWithoutData("Exercise", exerciseId)
            }

            //Fetch the actual data of all shells at once
            ParseObject.fetchAll(parseShells)

            //Loop again and convert the shells into actual Exercise objects and add them to the favorites
            for (shell in parseShells) {
                // Exercises whose data could not be fetched or converted are skipped, so the
                // favorites may end up shorter than the file.
                if (shell.isDataAvailable) {
                    favorites += ParseIntegrationUtils.Companion.createExerciseFromParseObject(shell) ?: continue
                }
            }

            favoritesLoaded = true
        }
    }

    fun saveHistoryAsync(username: String) {
        // Stored newest category first, so each category keeps its order after a reload.
        val history = today + yesterday + pastWeek + moreThanAWeekAgo
        val historyStrings = history.map { Pair(it.first.id, it.second.time) }
        doAsync {
            try {
                synchronized(HISTORY_IDENTIFIER) {
                    Parse.getApplicationContext().openFileOutput(HISTORY_IDENTIFIER + "_" + usernameToMD5(username), Context.MODE_PRIVATE).bufferedWriter().use {
                        for (pair in historyStrings) {
                            // Each line is the exercise id, a space and the opening time in epoch
                            // milliseconds, for example "abc 1500".
                            it.write(pair.first + " " + pair.second)
                            it.newLine()
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Saving history failed - $e")
            }
        }
    }

    @Throws(ParseException::class)
    fun loadHistory(username: String) {
        synchronized(historyLoaded) {
            if (historyLoaded) return

            //Load exercise's id's and milliseconds from local file, one "id milliseconds" pair per line
            val exercisesIdsAndMilliseconds = mutableListOf<Pair<String, Date>>()
            try {
                synchronized(HISTORY_IDENTIFIER) {
                    Parse.getApplicationContext().openFileInput(HISTORY_IDENTIFIER + "_" + usernameToMD5(username)).bufferedReader().use {
                        it.forEachLine { line ->
                            val idMillisecondsPair = line.split(' ')
                            // The part after the first space must parse as a long.
                            exercisesIdsAndMilliseconds.add(Pair(idMillisecondsPair[0], Date(idMillisecondsPair[1].toLong())))
                        }
                    }
                }
            } catch (e: FileNotFoundException) {
                Log.i(TAG, "Loading history failed - $e")
                return
            } catch (e: NumberFormatException) {
                Log.e(TAG, "Loading history failed - $e")
                Log.i(TAG, "History file deletion result - ${Parse.getApplicationContext()
                    .deleteFile(HISTORY_IDENTIFIER + "_" + usernameToMD5(username))}")
                return
            }

            //Create a shell of each exercise using it's id
            val parseShells = ArrayList<ParseObject>()
            for (ids in exercisesIdsAndMilliseconds) {
                parseShells += ParseObject.createWithoutData("Exercise", ids.first)
            }

            //Fetch the actual data of all shells at once
            ParseObject.fetchAll(parseShells)

            //Get the border days to differentiate between the four history categories
            val calendar = Calendar.getInstance()
            // Exactly seven days before now, with the time of day kept, bounds the past week.
            calendar.add(Calendar.DATE, -7)
            val oneWeekAgo = calendar.time
            calendar.add(Calendar.DATE, 6)
            // Six days forward from there is yesterday, truncated to midnight; the next day at
            // midnight is the start of today. At Wednesday 15:30 the borders are last Wednesday
            // 15:30, Tuesday 00:00 and Wednesday 00:00.
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val twoDaysAgo = calendar.time
            calendar.add(Calendar.DATE, 1)
            val yesterday = calendar.time

            //Loop again and convert the shells into actual Exercise objects and add them to the matching category
            for (shell in parseShells) {
                if (shell.isDataAvailable) {
                    val exercise = ParseIntegrationUtils.Companion.createExerciseFromParseObject(shell) ?: continue
                    // Looks up the stored time by id, using the first matching line of the file.
                    val idAndDate = exercisesIdsAndMilliseconds.find { it.first == exercise.id } ?: continue
                    when {
                        // The local border dates shadow the history lists, so the lists are
                        // reached through this.
                        idAndDate.second.after(yesterday) -> this.today
                        idAndDate.second.after(twoDaysAgo) -> this.yesterday
                        idAndDate.second.after(oneWeekAgo) -> this.pastWeek
                        else -> this.moreThanAWeekAgo
                    }.add(Pair(exercise, idAndDate.second))
                }
            }

            historyLoaded = true
        }
    }

    /**
     * Keeps each exercise once in the history, with its newest opening time first in today.
     */
    fun updateHistoryForOpenedExercise(exercise: Exercise) {
        //The exercise is removed from the history and added again at the top of today with the current date
        removeFromHistory(exercise)
        today.add(0, Pair(exercise, Date()))
    }
}
