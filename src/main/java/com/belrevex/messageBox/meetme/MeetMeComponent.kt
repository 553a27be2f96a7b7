/*
 * Builds the meet-me card in code as a vertical stack. The stack holds a lite-mode map 160dp high,
 * three text lines, and a horizontal row of five buttons in the order accept, decline, new time,
 * cancel, retry. createView assigns every lateinit view field, so callers may read those fields
 * only after it has run. The component only creates views: it sets no text on the three lines and
 * attaches no listeners.
 */
package com.belrevex.messageBox.meetme

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belrevex.messageBox.R
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * The card of a meet-me message: a small map of the place, the status line, the place and the
 * time, and the answer buttons.
 */
class MeetMeComponent : AnkoComponent<Context> {

    lateinit var mapView: MapView
    lateinit var subTitle: TextView
    lateinit var location: TextView
    lateinit var dayTime: TextView
    lateinit var buttonAccept: Button
    lateinit var buttonDecline: Button
    lateinit var buttonCancel: Button
    lateinit var buttonNewTime: Button
    lateinit var buttonRetry: Button

    override fun createView(ui: AnkoContext<Context>): View {
        val context = ui.ctx
        // Converts 160dp to pixels. At density 2.0 this gives 320 px, at 1.5 it gives 240, and
        // toInt drops any fraction.
        val mapHeight = (160 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setBackgroundResource(R.color.mb_color_meetme_background)
            mapView = MapView(context, GoogleMapOptions().liteMode(true))
            addView(mapView, LinearLayout.LayoutParams(MATCH_PARENT, mapHeight))
            subTitle = TextView(context)
            addView(subTitle)
            location = TextView(context)
            addView(location)
            dayTime = TextView(context)
            addView(dayTime)
            // The row is filled first and added to the stack last, so it sits below the map and
            // the three text lines.
            val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            buttonAccept = button(context, R.string.mb_string_meetme_accept, buttons)
            buttonDecline = button(context, R.string.mb_string_meetme_decline, buttons)
            buttonNewTime = button(context, R.string.mb_string_meetme_new_time, buttons)
            buttonCancel = button(context, R.string.mb_string_meetme_cancel, buttons)
            buttonRetry = button(context, R.string.mb_string_meetme_retry, buttons)
            addView(buttons)
        }
    }

    /**
     * Adds the new button to parent as a side effect and returns it, so the caller can keep a
     * reference. The text argument is a string resource id.
     */
    private fun button(context: Context, text: Int, parent: LinearLayout) =
        Button(context).apply {
            setText(text)
            parent.addView(this)
        }
}
