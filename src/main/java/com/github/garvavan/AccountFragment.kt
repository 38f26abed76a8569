/*
 * Shows the signed-in user's email and role on the Account tab and logs out after a confirmation
 * dialog. onCreateView fills both texts from the current ParseUser and wires the button to
 * confirmLogout. The dialog's Yes button calls logOut. logOut clears Parse's current user and
 * DataHolder's user data, then starts LoginActivity in a new, cleared task, so back cannot return
 * to the signed-in screens.
 */
package com.github.garvavan

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import com.parse.ParseUser

/**
 * The Account tab: the user's address and account type, and the log out.
 */
class AccountFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_account, container, false)
        // With no signed-in user, both texts are set to null, which a TextView shows as empty.
        val user = ParseUser.getCurrentUser()
        view.findViewById<TextView>(R.id.email_text).text = user?.email
        view.findViewById<TextView>(R.id.account_type_text).text = user?.getString("role")
        view.findViewById<Button>(R.id.logout_button).setOnClickListener { confirmLogout() }
        return view
    }

    private fun confirmLogout() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.logout_confirm_title)
            .setMessage(R.string.logout_confirm_message)
            .setPositiveButton(R.string.yes) { _, _ -> logOut() }
            .setNegativeButton(R.string.no) { dialog, _ -> DialogClickHandler.INSTANCE.invoke(dialog) }
            .show()
    }

    private fun logOut() {
        ParseUser.logOut()
        DataHolder.resetUserDependentData()
        val intent = Intent(context, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    fun scrollToTop() {
        // Does nothing before the view exists or after it is destroyed.
        view?.findViewById<ScrollView>(R.id.scroll_view)?.scrollTo(0, 0)
    }

    companion object {
        fun newInstance() = AccountFragment().apply {
            arguments = Bundle()
        }
    }
}
