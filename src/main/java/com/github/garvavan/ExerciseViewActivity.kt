/*
 * Shows every exercise of the book that the passed exercise belongs to in a swipeable pager, opens
 * on that exercise, and lets the user toggle it as a favorite or send an error report. onCreate
 * loads books, favorites and history on a background thread, records the opening in history,
 * queries the book's exercises and sorts them. It then builds the pager on the UI thread once the
 * toolbar menu exists. Each list entry pairs an exercise with a loaded flag; fragments set that
 * flag through onExerciseLoaded, and the progress bar follows the flag of the shown page. Favorite
 * edits change DataHolder.favorites in memory and are saved in onPause.
 */
package com.github.garvavan

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import kotlinx.android.synthetic.main.activity_exercise_view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class ExerciseViewActivity : AppCompatActivity(), ExerciseViewFragment.OnExerciseLoadedListener {
    private lateinit var currentExercise: Exercise
    /**
     * Stays -1 until the background load finds the selected exercise, and remains -1 if no entry
     * equals it.
     */
    private var currentExercisePosition = -1
    private lateinit var pagerAdapter: FragmentStatePagerAdapter
    private lateinit var optionsMenu: Menu
    private var exerciseSearchQuery: ParseQuery<ParseObject>? = null
    // Set when the favorites array changes, so the changes get saved when leaving this view.
    private var favoritesHaveChanged = false
    /**
     * Index equals pager position, because the adapter is given this same list instance; it is
     * filled on the background thread and only read on the UI thread after the pager is built.
     */
    private val exerciseListWithLoadStatus = ArrayList<Pair<Exercise, Boolean>>()

    override fun onExerciseLoaded(exercisePosition: Int) {
        // Pair is immutable, so the entry is replaced with a copy at the same index, keeping
        // positions stable.
        exerciseListWithLoadStatus[exercisePosition] = exerciseListWithLoadStatus[exercisePosition].copy(second = true)
        // Pages loaded off screen only record the flag; onPageSelected reads it later when the
        // user swipes to them.
        if (exercisePosition == currentExercisePosition) {
            progressbar.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_view)
        setSupportActionBar(toolbar)
        progressbar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.primaryTextColor), PorterDuff.Mode.SRC_IN)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Block screenshots and screen recording of this view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        progressbar.visibility = View.VISIBLE
        // The favorite actions use currentExercise, which stays uninitialized until a page is
        // selected, so they are disabled until the pager exists.
        toolbar?.post {
            // These become enabled once the exercises have been loaded.
            optionsMenu.findItem(R.id.add_favorite).isEnabled = false
            optionsMenu.findItem(R.id.remove_favorite).isEnabled = false
            optionsMenu.findItem(R.id.report_an_error).isEnabled = false
        }

        // The starting intent must carry an Exercise under EXERCISE; otherwise the !! throws and
        // onCreate fails.
        val selectedExercise = intent.extras!!.getParcelable<Exercise>(EXERCISE)!!

        doAsync {
            try {
                DataHolder.loadBooksFromLocalDatastore()
                DataHolder.loadFavorites(ParseUser.getCurrentUser().username)
                DataHolder.loadHistory(ParseUser.getCurrentUser().username)
                uiThread {
                    // History is updated and saved on the UI thread while this background block
                    // continues with the exercise query.
                    DataHolder.updateHistoryForOpenedExercise(selectedExercise)
                    DataHolder.saveHistoryAsync(ParseUser.getCurrentUser().username)
                }

                // Kept in a field so onDestroy can cancel the blocking find() below if the
                // activity closes first.
                exerciseSearchQuery = ParseQuery.getQuery("Exercise")
                exerciseSearchQuery?.whereEqualTo("book", selectedExercise.book.parseObject)
                val exerciseResults = exerciseSearchQuery?.find()
                if (exerciseResults != null) {
                    for (exercise in exerciseResults) {
                        val exerciseNumber = exercise.getString("number")
                        val exerciseFile = exercise.getParseFile("pdf")
                        if (exerciseNumber != null && exerciseFile != null) { // Skip corrupted exercises.
                            exerciseListWithLoadStatus.add(Pair(Exercise(exerciseNumber, exercise.objectId, selectedExercise.book, exerciseFile), false))
                        }
                    }
                }
                if (exerciseListWithLoadStatus.size > 1) {
                    exerciseListWithLoadStatus.sortWith(Comparator { lhs, rhs -> lhs.first.number.compareTo(rhs.first.number) })
                }
                // Matches by equality against a not-yet-loaded pair, so the rebuilt Exercise must
                // equal the one from the intent. With no match this gives -1, which ViewPager
                // clamps to the first page.
                currentExercisePosition = exerciseListWithLoadStatus.indexOf(Pair(selectedExercise, false))

                if (!DataHolder.booksLoadedFromNetwork) {
                    // The network refresh of books runs as a separate task, so the pager is not
                    // held back by it.
                    doAsync { DataHolder.loadBooksFromNetwork() }
                }
            } catch (e: ParseException) {
                uiThread { it.toast(e.localizedMessage) }
            }

            // This also runs after a ParseException. The pager is then built from whatever entries
            // were collected, possibly none; with none, the favorite actions stay disabled.
            // Posted to the toolbar so that it runs after onCreateOptionsMenu, which the toolbar
            // calls once it is attached.
            uiThread { toolbar.post {
                // An empty list means no page is ever selected and currentExercise is never set,
                // so both favorite actions stay off. Reporting an error does not need an exercise
                // and is always enabled.
                optionsMenu.findItem(R.id.add_favorite).isEnabled = exerciseListWithLoadStatus.isNotEmpty()
                optionsMenu.findItem(R.id.remove_favorite).isEnabled = exerciseListWithLoadStatus.isNotEmpty()
                optionsMenu.findItem(R.id.report_an_error).isEnabled = true
                // Sharing the list lets flags set later by onExerciseLoaded reach onPageSelected.
                pagerAdapter = ExerciseViewPagerAdapter(exerciseListWithLoadStatus, supportFragmentManager)
                with (viewpager) {
                    adapter = pagerAdapter
                    // Set before the listener is added, so the listener does not fire for this
                    // first page; it is applied by hand below.
                    currentItem = currentExercisePosition
                    val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
                        override fun onPageSelected(position: Int) {
                            // A page whose fragment has not reported yet keeps the progress bar
                            // visible until onExerciseLoaded hides it.
                            if (exerciseListWithLoadStatus[position].second) {
                                progressbar.visibility = View.GONE
                            } else {
                                progressbar.visibility = View.VISIBLE
                            }
                            currentExercise = exerciseListWithLoadStatus[position].first
                            currentExercisePosition = position
                            toolbar.title = currentExercise.number

                            val menuItem: MenuItem
                            // Exactly one of add and remove is made visible, chosen by whether the
                            // current exercise is already a favorite.
                            if (DataHolder.favorites.contains(currentExercise)) {
                                optionsMenu.findItem(R.id.add_favorite).isVisible = false
                                menuItem = optionsMenu.findItem(R.id.remove_favorite)
                            } else {
                                optionsMenu.findItem(R.id.remove_favorite).isVisible = false
                                menuItem = optionsMenu.findItem(R.id.add_favorite)
                            }
                            menuItem.isVisible = true
                        }
                    }
                    addOnPageChangeListener(pageChangeListener)
                    // Apply the page state to the initially shown exercise. With no exercise there
                    // is no page to select and nothing left to load.
                    if (exerciseListWithLoadStatus.isEmpty()) progressbar.visibility = View.GONE
                    else pageChangeListener.onPageSelected(currentItem)
                }
            } }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Other methods read this menu through the lateinit field, which would throw before this
        // call; that is why the menu updates in onCreate are posted to the toolbar.
        menuInflater.inflate(R.menu.exercise_view_toolbar_menu, menu)
        optionsMenu = menu
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the exercise query if the background load is still blocked in find().
        exerciseSearchQuery?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_favorite -> {
                // Here we change the state of the favorites, but the changes are saved in onPause.
                val favorites = DataHolder.favorites
                // Only offered while the exercise is not a favorite, because onPageSelected hides
                // this item otherwise.
                favorites.add(currentExercise)
                favoritesHaveChanged = true

                optionsMenu.findItem(R.id.add_favorite).isVisible = false
                optionsMenu.findItem(R.id.remove_favorite).isVisible = true
                // Tells the calling activity that favorites changed, so it can refresh; the save
                // itself happens in onPause.
                setResult(FAVORITE_CHANGED_RESULT_CODE)
            }
            R.id.remove_favorite -> {
                // Here we change the state of the favorites, but the changes are saved in onPause.
                val favorites = DataHolder.favorites
                favorites.remove(currentExercise)
                favoritesHaveChanged = true

                optionsMenu.findItem(R.id.remove_favorite).isVisible = false
                optionsMenu.findItem(R.id.add_favorite).isVisible = true
                setResult(FAVORITE_CHANGED_RESULT_CODE)
            }
            R.id.report_an_error -> {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    // An ACTION_SEND chooser with the report address, subject and body taken from
                    // string resources.
                    type = "plain/text"
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.report_email)))
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_email_subject))
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.report_email_body))
                }
                startActivity(Intent.createChooser(intent, getString(R.string.report_email_chooser)))
            }
        }
        // Every item, handled or not, is also passed to the superclass, and its return value is
        // used.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // A pause with no favorite edits since the last save triggers no save; the flag is reset
        // after each save.
        if (favoritesHaveChanged) {
            DataHolder.saveFavoritesAsync(ParseUser.getCurrentUser().username)
            favoritesHaveChanged = false
        }
    }

    // Keeps track of the instantiated fragments by their position.
    private class ExerciseViewPagerAdapter(val exerciseList: List<Pair<Exercise, Boolean>>,
                                           fragmentManager: FragmentManager): FragmentStatePagerAdapter(fragmentManager) {
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only the fragments the
         * pager currently keeps alive.
         */
        private val registeredFragments = SparseArray<Fragment>()

        override fun getItem(position: Int): Fragment {
            // The position is passed so the fragment can report back through onExerciseLoaded with
            // the matching list index.
            return ExerciseViewFragment.Companion.newInstance(exerciseList[position].first, position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The superclass may return a fragment it already holds instead of calling getItem, so
            // the fragment is recorded here.
            val fragment = super.instantiateItem(container, position) as Fragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            registeredFragments.remove(position)
            super.destroyItem(container, position, any)
        }

        /**
         * onExerciseLoaded only replaces entries in place, so the count stays fixed once the
         * adapter is set.
         */
        override fun getCount() = exerciseList.size
    }

    companion object {
        const val EXERCISE = "exercise"
        /**
         * Result code sent to the caller when a favorite is added or removed.
         */
        const val FAVORITE_CHANGED_RESULT_CODE = 2
    }
}
