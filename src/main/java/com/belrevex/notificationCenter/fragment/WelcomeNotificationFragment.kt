/*
 * Shows a welcome notification view whose date label is filled from a view model's date as a
 * relative "time ago" string.
 */
package com.belrevex.notificationCenter.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.belrevex.notificationCenter.extensions.observeNonNull
import com.belrevex.notificationCenter.extensions.timeAgo
import com.belrevex.notificationCenter.welcome.WelcomeNotificationView

class WelcomeNotificationFragment : Fragment() {

    private lateinit var viewModel: WelcomeNotificationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an attached context no view is created.
        val context = this.context ?: return null
        return WelcomeNotificationView(context).also {
            bind(it)
        }
    }

    private fun bind(view: WelcomeNotificationView) {
        // Scoped to this fragment, so the same view model instance survives configuration changes
        // and a recreated view is rebound to it.
        viewModel = ViewModelProviders.of(this).get(WelcomeNotificationViewModel::class.java)
        // Observing through viewLifecycleOwner stops updates once the view is destroyed; the label
        // is recomputed only when a new non-null date arrives.
        viewModel.getStateDate().observeNonNull(viewLifecycleOwner) {
            view.date.text = it.timeAgo(view.context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
