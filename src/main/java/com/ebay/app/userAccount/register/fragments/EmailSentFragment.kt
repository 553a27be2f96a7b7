/*
 * Final confirmation screen that shows the address the verification email was sent to. Got it
 * launches HomeActivity and then resets the shared RegistrationState. The email is read from
 * RegistrationState when the view is created, so it must be set before this fragment is shown.
 */
package com.ebay.app.userAccount.register.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.userAccount.register.RegistrationState

class EmailSentFragment : RegistrationBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_registration_fragment_email_sent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showEmailText()

        requireView().findViewById<Button>(R.id.registration_get_started_got_it).setOnClickListener {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the front and finishes
            // the activities stacked above it.
            launchHome()
            clearSession()
        }
    }

    private fun launchHome() {
        val launchHomeIntent = Intent(context, HomeActivity::class.java)
        launchHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(launchHomeIntent)
    }

    private fun clearSession() = RegistrationState.reset()

    private fun showEmailText() = with (requireView().findViewById<TextView>(R.id.registration_email_sent_button)) {
        val text = getString(R.string.Registration_CheckYourEmail)
        // The string resource is a format pattern, and the email is substituted for its
        // placeholder.
        this.text = String.format(text, emailAddress)
    }

    private val emailAddress
        get() = RegistrationState.email
}
