// Stands for what Kotlin's Android extensions compiler plugin generates from the layout
// activity_exercise_view: the views of that layout as properties of the activity. The plugin does
// not load into kotlin-maven-plugin.
// Each property fails (NullPointerException) when the view is not in the activity.
package kotlinx.android.synthetic.main.activity_exercise_view

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.ProgressBar
import com.github.garvavan.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.progressbar: ProgressBar
    get() = findViewById<ProgressBar>(R.id.progressbar)!!

val Activity.viewpager: ViewPager
    get() = findViewById<ViewPager>(R.id.viewpager)!!
