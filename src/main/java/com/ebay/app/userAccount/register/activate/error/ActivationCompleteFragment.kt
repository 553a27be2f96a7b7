/*
 * Shows the final activation screen. It inflates the completion layout, fills the welcome title
 * with the app name, and sends the user to HomeActivity when the button is tapped.
 */
package com.ebay.app.userAccount.register.activate.error

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.userAccount.register.fragments.RegistrationBaseFragment

class ActivationCompleteFragment : RegistrationBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_activation_fragment_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val welcomeTitle = requireView().findViewById<TextView>(R.id.registration_complete_welcome)
        welcomeTitle.setText(getString(R.string.Registration_welcome, getString(R.string.app_name)))

        val homeButton = requireView().findViewById<Button>(R.id.registration_complete_button)
        homeButton.setOnClickListener { startHomeActivity() }
    }

    private fun startHomeActivity() {
        val startNewsFeed = Intent(context, HomeActivity::class.java)
        // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above it, this
        // one included, are closed instead of a new copy being stacked on top.
        startNewsFeed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(startNewsFeed)
    }
}
