/*
 * Runs a sign-up form that checks email, password, phone, city, year of birth and gender on the
 * device, then creates a Parse user in the background and opens MainActivity when that succeeds.
 * onCreate wires up the button, the links and the gender dropdown. The sign-up button calls
 * attemptRegistration, which either marks the bad fields and focuses one, or builds the ParseUser
 * and calls showProgress to swap the form for a spinner. The sign-up callback either clears the
 * task and starts MainActivity, or restores the form with showProgress(false) and reports the
 * Parse error code as a toast or as an email field error.
 */
package com.github.garvavan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.support.v7.app.AppCompatActivity
import com.parse.ParseException
import com.parse.ParseUser
import java.util.Calendar
import kotlin.concurrent.thread
import android.os.Bundle

/**
 * A registration screen that offers sign up via email/password.
 */
class SignUpActivity : AppCompatActivity() {

    // Genders
    private lateinit var genders: Array<String>

    /**
     * Shows the progress UI and hides the register form.
     */
    private fun showProgress(show: Boolean)
    {
        // hide the keyboard
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus is null when no view holds focus; there is then no window token to pass, so
        // the keyboard is left as it is.
        val view = this.currentFocus
        if (view != null)
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)

        // The system's short animation length in milliseconds, used for both fades below.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // The form and the progress bar always get opposite visibility, set at once and set again
        // in onAnimationEnd. show=true hides the form and fades it to alpha 0 while showing the
        // spinner and fading it to 1, and show=false does the reverse.
        findViewById<LinearLayout>(R.id.registration_form).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.registration_form).animate().setDuration(shortAnimTime.toLong()).alpha(
                if (show) 0.toFloat() else 1.toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.registration_form).visibility = if (show) View.GONE else View.VISIBLE
            }
        })

        findViewById<ProgressBar>(R.id.registration_progress).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ProgressBar>(R.id.registration_progress).animate().setDuration(shortAnimTime.toLong()).alpha(
                if (show) 1.toFloat() else 0.toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<ProgressBar>(R.id.registration_progress).visibility = if (show) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Verifies password.
     */
    private fun isPasswordValid(password: String): Boolean {
        // Only passwords of five or more characters pass: "abcd" (length 4) fails and "abcde"
        // passes.
        return password.length > 4
    }

    private fun hideIme()
    {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token rather than the focused view, so the keyboard is
        // hidden even when currentFocus is null.
        inputManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * Register
     */
    private fun attemptRegistration() {
        // Reset errors.
        findViewById<EditText>(R.id.input_email).error = null
        findViewById<EditText>(R.id.input_password).error = null

        // Store values at the time of the registration attempt.
        val email = findViewById<EditText>(R.id.input_email).text.toString()
        val password = findViewById<EditText>(R.id.input_password).text.toString()
        val phoneNumber = findViewById<EditText>(R.id.input_phone_number).text.toString()
        val city = findViewById<EditText>(R.id.input_city).text.toString()
        // A blank or non-numeric entry becomes -1, which the check below reports as a missing
        // field rather than an out-of-range year.
        val yearOfBirth = findViewById<EditText>(R.id.input_year_of_birth).text.toString().toIntOrNull() ?: -1
        val genderString = findViewById<AutoCompleteTextView>(R.id.input_gender).text.toString()
        // Maps the localized label to a fixed English value stored on the user. Text equal to
        // neither label gives an empty string, which fails the required check.
        val gender: String = when (genderString) {
            getString(R.string.gender_male) -> "Male"
            getString(R.string.gender_female) -> "Female"
            else -> ""
        }

        // cancel records whether any check failed. focusView ends as the last failing field
        // checked, and the checks run from the bottom of the form upward (gender first, email
        // last), so it is the topmost field with an error.
        var cancel = false
        var focusView: View? = null

        // Check for a valid gender
        if (TextUtils.isEmpty(gender)) {
            findViewById<AutoCompleteTextView>(R.id.input_gender).error = getString(R.string.error_field_required)
            focusView = findViewById<AutoCompleteTextView>(R.id.input_gender)
            cancel = true
        }

        // Check for a valid year of birth
        if(yearOfBirth == -1) {
            findViewById<EditText>(R.id.input_year_of_birth).error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.input_year_of_birth)
            cancel = true
        }
        else if (yearOfBirth <= 1900 || yearOfBirth > Calendar.getInstance().get(Calendar.YEAR)) {
            findViewById<EditText>(R.id.input_year_of_birth).error = getString(R.string.error_invalid_year_of_birth)
            focusView = findViewById<EditText>(R.id.input_year_of_birth)
            cancel = true
        }

        // Check for a valid city
        if (TextUtils.isEmpty(city)) {
            findViewById<EditText>(R.id.input_city).error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.input_city)
            cancel = true
        }

        // Check for a valid phone number
        if (TextUtils.isEmpty(phoneNumber)) {
            findViewById<EditText>(R.id.input_phone_number).error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.input_phone_number)
            cancel = true
        }
        else if(!android.util.Patterns.PHONE.matcher(phoneNumber).matches())
        {
            findViewById<EditText>(R.id.input_phone_number).error = getString(R.string.error_invalid_phone_number)
            focusView = findViewById<EditText>(R.id.input_phone_number)
            cancel = true
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            // Empty and too-short passwords get the same invalid-password message.
            findViewById<EditText>(R.id.input_password).error = getString(R.string.error_invalid_password)
            focusView = findViewById<EditText>(R.id.input_password)
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            findViewById<EditText>(R.id.input_email).error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(R.id.input_email)
            cancel = true

        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            findViewById<EditText>(R.id.input_email).error = getString(R.string.error_invalid_email)
            focusView = findViewById<EditText>(R.id.input_email)
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user registration attempt.
            showProgress(true)

            // Username and email are both set to the address, so a username collision reported by
            // Parse means the email is already registered. The role starts as "Free", and the
            // other form values go into custom fields.
            val user = ParseUser()
            user.username = email
            user.email = email
            user.setPassword(password)
            user.put("role", "Free")
            user.put("phone",phoneNumber)
            user.put("city", city)
            user.put("yearOfBirth", yearOfBirth)
            user.put("gender", gender)

            user.signUpInBackground { e ->
                if(cancel)
                {
                    ParseUser.logOutInBackground()
                    finish()
                }

                if (e == null) {
                    // The clear-task and new-task flags empty the back stack, so Back from
                    // MainActivity does not return to this form or to earlier screens.
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                    return@signUpInBackground
                }
                else // an exception occurred
                {
                    // Brings the form back before reporting, so the user can edit it and try
                    // again.
                    showProgress(false)
                    // Each toast branch yields a Toast that the trailing show() displays. The
                    // USERNAME_TAKEN branch returns first, so it marks the email field instead of
                    // showing a toast.
                    when(e.code) {
                        ParseException.CONNECTION_FAILED -> Toast.makeText(baseContext, getString(R.string.response_connection_failed), Toast.LENGTH_LONG)
                        ParseException.TIMEOUT -> Toast.makeText(baseContext, getString(R.string.response_connection_timed_out), Toast.LENGTH_LONG)
                        ParseException.EXCEEDED_QUOTA -> Toast.makeText(baseContext, getString(R.string.response_connection_quota_exceeded), Toast.LENGTH_LONG)
                        ParseException.REQUEST_LIMIT_EXCEEDED -> Toast.makeText(baseContext, getString(R.string.response_connection_request_limit_exceeded), Toast.LENGTH_LONG)
                        ParseException.USERNAME_TAKEN -> {
                            findViewById<EditText>(R.id.input_email).error = getString(R.string.response_email_taken)
                            findViewById<EditText>(R.id.input_email).requestFocus()
                            return@signUpInBackground
                        }
                        else -> Toast.makeText(baseContext, e.toString(), Toast.LENGTH_LONG) // unknown -- show exception message
                    }.show()
                    return@signUpInBackground
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closing the activity returns to the screen that started it, and returning true marks the
        // Up navigation as handled.
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // Built from the same string resources that attemptRegistration compares the gender text
        // with, so any entry picked from the list maps to Male or Female. The adapter below needs
        // this array to be set first.
        genders = arrayOf(getString(R.string.gender_male), getString(R.string.gender_female))

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val displayMetrics = applicationContext.resources.displayMetrics
        val dpHeight = displayMetrics.heightPixels / displayMetrics.density
        // Top padding scales with screen height in dp and is clamped to 5..25 pixels, since
        // setPadding takes pixels. At 1920 px and density 3 the height is 640 dp, giving 128 - 95
        // = 33, clamped to 25. At 800 px and density 1.5 it is about 533 dp, giving round(11.7) =
        // 12.
        var padding = Math.round(dpHeight * 0.2 - 95).toInt()
        if (padding > 25) padding = 25
        else if (padding < 5) padding = 5
        Log.d("DPI height: ",displayMetrics.densityDpi.toString())

        // Keeps the existing left, right and bottom padding and replaces only the top.
        findViewById<LinearLayout>(R.id.registration_form).setPadding(findViewById<LinearLayout>(R.id.registration_form).paddingLeft, padding, findViewById<LinearLayout>(R.id.registration_form).paddingRight, findViewById<LinearLayout>(R.id.registration_form).paddingBottom)

        // Sign up button listener
        findViewById<Button>(R.id.email_sign_up_button).setOnClickListener { attemptRegistration() }

        // Clickable link to terms of use
        findViewById<TextView>(R.id.terms_of_use).movementMethod = LinkMovementMethod.getInstance()

        // Clickable link to log in panel
        findViewById<TextView>(R.id.link_sign_in).setOnClickListener {
            // Go back to log in screen
            finish()
        }

        // Gender dropdown list
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, genders)
        findViewById<AutoCompleteTextView>(R.id.input_gender).setAdapter(adapter)
        // With no key listener the field accepts no typing, so its text can only come from the
        // dropdown list.
        findViewById<AutoCompleteTextView>(R.id.input_gender).keyListener = null
        // Each touch hides the keyboard, then a background thread sleeps 80 ms and posts
        // showDropDown back to the UI thread, because view methods must run there.
        findViewById<AutoCompleteTextView>(R.id.input_gender).setOnTouchListener {v, _ ->
            hideIme()
            thread {
                Thread.sleep(80)
                runOnUiThread {
                    (v as AutoCompleteTextView).showDropDown()
                }
            }
            // Returning false lets the view's own touch handling go on after this listener.
            return@setOnTouchListener false
        }
        // Picking an entry clears a required-field error left by a failed attempt.
        findViewById<AutoCompleteTextView>(R.id.input_gender).setOnItemClickListener { _, _, _, _ ->
            findViewById<AutoCompleteTextView>(R.id.input_gender).error = null
        }
    }
}
