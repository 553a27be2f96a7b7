/*
 * Hosts the meet-me flow in one full-screen frame. start() launches it with an address extra, and
 * onCreate copies that into the shared SavedState. The frame first shows MeetMeHubFragment.
 * showLocationPicker swaps in LocationPickerFragment on the back stack, so Back returns to the
 * hub. sendMessageAndFinish formats the SavedState through MeetMeMapper, sends it as text and
 * closes the activity.
 */
package com.belrevex.messageBox.meetme.hub

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.belrevex.messageBox.R
import com.belrevex.messageBox.meetme.MeetMeMapper
import com.belrevex.messageBox.meetme.hub.locationPicker.LocationPickerFragment
import com.belrevex.messageBox.repositories.MessageCreator
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.intentFor

class MeetMeHubActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, address: String) {
            with(context) { startActivity(createIntent(this, address)) }
        }

        private fun createIntent(context: Context, address: String) =
            context.intentFor<MeetMeHubActivity>().apply {
                putExtra("meetme_place", address)
            }
    }

    /**
     * There is one instance per activity, created on first access; onCreate fills its address and
     * sendMessageAndFinish reads it.
     */
    val meetMeRequest: SavedState by lazy { SavedState() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, or the intent is null, the address becomes empty instead of
        // null.
        meetMeRequest.address = intent?.getStringExtra("meetme_place") ?: ""

        frameLayout {
            id = R.id.mb_id_meetme_hub_content
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // The hub fragment is added only on first creation; after recreation the fragment
            // manager restores the existing one, so replacing again would reset it.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.mb_id_meetme_hub_content, MeetMeHubFragment.create())
                    .commit()
            }
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts exactly like the back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun showLocationPicker() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.mb_id_meetme_hub_content, LocationPickerFragment.newInstance())
            .addToBackStack(LocationPickerFragment::class.java.name)
            .commit()
    }

    fun sendMessageAndFinish() {
        // The message holds whatever the request fields contain at this moment, so updates must
        // happen before this call.
        val message = MeetMeMapper.instance.formatRequest(meetMeRequest)
        MessageCreator.getInstance().sendTextMessage(message)
        finish()
    }

}
