/*
 * Login screen activity that checks an email and password entered by the user, then signs in
 * through Parse in the background. onCreate wires the password field's Go key and the sign-in
 * button to attemptLogin, and two links open the forgot-password and sign-up screens. attemptLogin
 * clears old field errors, validates both fields, and either focuses a failing field or hides the
 * form behind a progress bar via showProgress. On success the task is replaced by MainActivity; on
 * failure the form returns and a toast picked from the Parse error code is shown.
 */
package com.github.garvavan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser

import android.support.v7.app.AppCompatActivity

/**
 * A login screen that offers login via email/password.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Toggles between the form and the progress bar; show=true hides the form and shows the
     * spinner, false does the reverse.
     */
    private fun showProgress(show: Boolean) {
        // The soft keyboard is hidden from whichever view holds focus; with no focused view this
        // step is skipped.
        val view = this.currentFocus
        if(view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        // Visibility is set at once and again when the alpha fade ends, so each view is left in
        // the right state after the animation.
        findViewById<LinearLayout>(ResourceIds.ViewIds.login_form).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(ResourceIds.ViewIds.login_form).animate().setDuration(shortAnimTime).alpha(
                (if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(ResourceIds.ViewIds.login_form).visibility = if (show) View.GONE else View.VISIBLE
            }
        })

        findViewById<ProgressBar>(ResourceIds.ViewIds.login_progress).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ProgressBar>(ResourceIds.ViewIds.login_progress).animate().setDuration(shortAnimTime).alpha(
                (if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<ProgressBar>(ResourceIds.ViewIds.login_progress).visibility = if (show) View.VISIBLE else View.GONE
            }
        })
    }

    private fun isPasswordValid(password: String): Boolean {
        // Needs at least five characters: "abcd" fails, "abcde" passes.
        return password.length > 4
    }

    /**
     * Validates both fields and starts the Parse login only when neither check fails.
     */
    private fun attemptLogin() {
        findViewById<EditText>(ResourceIds.ViewIds.input_email).error = null
        findViewById<EditText>(ResourceIds.ViewIds.input_password).error = null

        val email = findViewById<EditText>(ResourceIds.ViewIds.input_email).text.toString()
        val password = findViewById<EditText>(ResourceIds.ViewIds.input_password).text.toString()

        var cancel = false
        var focusView: View? = null

        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            findViewById<EditText>(ResourceIds.ViewIds.input_password).error = getString(R.string.error_invalid_password)
            focusView = findViewById<EditText>(ResourceIds.ViewIds.input_password)
            cancel = true
        }

        // The email check runs after the password check, so when both fail focusView ends on the
        // email field; with only a bad password it stays on the password field.
        if (TextUtils.isEmpty(email)) {
            findViewById<EditText>(ResourceIds.ViewIds.input_email).error = getString(R.string.error_field_required)
            focusView = findViewById<EditText>(ResourceIds.ViewIds.input_email)
            cancel = true
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            findViewById<EditText>(ResourceIds.ViewIds.input_email).error = getString(R.string.error_invalid_email)
            focusView = findViewById<EditText>(ResourceIds.ViewIds.input_email)
            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            showProgress(true)
            // The callback runs later, so the form stays hidden behind the progress bar until done
            // is called.
            ParseUser.logInInBackground(email, password, object : LogInCallback {
                override fun done(user: ParseUser?, e: ParseException?) {
                    if (e == null) {
                        val i = Intent(applicationContext, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task with the
                        // old back stack cleared, and finish also ends this screen, so Back does
                        // not return to the login form.
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                        finish()
                    } else {
                        showProgress(false)

                        // Known network, quota and account-not-found codes map to string
                        // resources; any other code shows the exception's own text.
                        val toastMsg = when (e.code) {
                            ParseException.TIMEOUT                  -> getString(R.string.response_connection_timed_out)

                            ParseException.CONNECTION_FAILED        -> getString(R.string.response_connection_failed)
                            ParseException.OBJECT_NOT_FOUND         -> getString(R.string.response_account_not_found)
                            ParseException.EXCEEDED_QUOTA           -> getString(R.string.response_connection_quota_exceeded)
                            ParseException.REQUEST_LIMIT_EXCEEDED   -> getString(R.string.response_connection_request_limit_exceeded)
                            else                                    -> e.toString()
                        }

                        Toast.makeText(baseContext, toastMsg, Toast.LENGTH_LONG).show()

                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<EditText>(ResourceIds.ViewIds.input_password).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(textView: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
                // Only the Go action starts a login; returning false for other actions leaves them
                // to the default handling.
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin()
                    return true
                }
                return false
            }
        } )

        findViewById<Button>(ResourceIds.ViewIds.email_sign_in_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                attemptLogin()
            }
        })

        findViewById<TextView>(ResourceIds.ViewIds.link_forgot_password).setOnClickListener( object : View.OnClickListener{
            override fun onClick(view: View) {
                // The forgot-password and sign-up screens open on top of this one without
                // finishing it, so Back returns to the login form.
                val i = Intent(applicationContext, ForgotPassword::class.java)
                startActivity(i)
            }
        })

        findViewById<TextView>(ResourceIds.ViewIds.link_signup).setOnClickListener( object : View.OnClickListener {
            override fun onClick(view: View) {
                val i = Intent(applicationContext, SignUpActivity::class.java)
                startActivity(i)
            }
        })
    }
}
