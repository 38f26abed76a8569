/*
 * Lets a user request a password-reset email through Parse. onCreate wires both the keyboard GO
 * action and the send button to attemptResetPassword. That method checks the address locally, then
 * swaps the form for a progress bar via showProgress and calls Parse in the background. On success
 * it shows a toast and closes the screen; on failure it restores the form and reports the error as
 * a toast or as an error on the email field. No state is kept in fields: every view is looked up
 * by id each time it is used.
 */
package com.github.garvavan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.parse.ParseException
import com.parse.ParseUser
import android.support.v7.app.AppCompatActivity

class ForgotPassword : AppCompatActivity() {
    /**
     * Form and progress bar always get opposite states for the same flag; visibility is set at
     * once and again in each onAnimationEnd, so the end state holds after the fade.
     */
    private fun showProgress(show: Boolean) {
        // Hide soft input
        if (currentFocus != null) {
            // The keyboard is hidden through whichever view holds focus; with nothing focused
            // there is no window token, so the step is skipped.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }

        // The platform's short animation duration in milliseconds, shared by both fades.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        findViewById<LinearLayout>(R.id.forgot_password_form).visibility = if (show) View.GONE else View.VISIBLE
        // Fades the form to alpha 0 while progress shows and back to 1 otherwise.
        findViewById<LinearLayout>(R.id.forgot_password_form).animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.forgot_password_form).visibility = if (show) View.GONE else View.VISIBLE
            }
        })

        findViewById<ProgressBar>(R.id.password_reset_progress).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ProgressBar>(R.id.password_reset_progress).animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<ProgressBar>(R.id.password_reset_progress).visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
    }

    /**
     * Checks the address before any network call and returns early, with focus on the field, when
     * it is unusable.
     */
    private fun attemptResetPassword() {
        // Store values at the time of the password reset attempt
        val email = findViewById<EditText>(R.id.input_email).text.toString()

        var cancel = false
        var focusView: View? = null

        // Check for a valid email address
        if (email.isEmpty()) {
            // Emptiness is checked before the pattern, so an empty field gets the required message
            // rather than the invalid one; input such as "bob" with no @ fails the pattern
            // instead.
            findViewById<EditText>(R.id.input_email).error = getString(R.string.error_field_required)
            focusView = findViewById(R.id.input_email)
            cancel = true
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            findViewById<EditText>(R.id.input_email).error = getString(R.string.error_invalid_email)
            focusView = findViewById(R.id.input_email)
            cancel = true
        }

        // Every branch that sets cancel also sets focusView, so the later !! never sees null.
        if (cancel) {
            // Focus on field with error
            focusView!!.requestFocus()
        } else {
            // The form is hidden before the request so it cannot be submitted again while one is
            // pending.
            showProgress(true)

            // Send email to reset password to the user
            ParseUser.requestPasswordResetInBackground(email) { exception ->
                if (exception == null) {
                    Toast.makeText(baseContext, getString(R.string.response_reset_password_succeeded), Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    showProgress(false)
                    // Connection failures and timeouts become toasts, an unknown address becomes
                    // an error on the field with focus, and any other code shows the exception
                    // text.
                    when (exception.code) {
                        ParseException.CONNECTION_FAILED -> {
                            Toast.makeText(baseContext, getString(R.string.response_connection_failed), Toast.LENGTH_LONG).show()
                        }
                        ParseException.TIMEOUT -> Toast.makeText(baseContext, getString(R.string.response_connection_timed_out), Toast.LENGTH_LONG).show()
                        ParseException.EMAIL_NOT_FOUND -> {
                            findViewById<EditText>(R.id.input_email).error = getString(R.string.response_email_not_found)
                            findViewById<EditText>(R.id.input_email).requestFocus()
                        }
                        else -> Toast.makeText(baseContext, exception.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * The up arrow simply closes this screen; returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // The action bar can be absent depending on the theme, hence each null check.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.elevation = 0f
        }

        // Attempt to submit form if IME_ACTION_GO action is triggered
        findViewById<EditText>(R.id.input_email).setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_GO) {
                attemptResetPassword()
                return@OnEditorActionListener true
            }
            false
        })

        // Send Forgot Password button back end logic
        findViewById<Button>(R.id.send_forgot_password_button).setOnClickListener { attemptResetPassword() }
    }
}
