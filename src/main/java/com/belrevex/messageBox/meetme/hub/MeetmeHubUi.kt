/*
 * Builds the meet-me hub screen in code with Anko: a map at the top, three spoke rows stacked
 * below it, and a send button held at the bottom, all inside one ConstraintLayout. The views are
 * created first and placed afterwards in a single applyConstraintSet block, which links them
 * through the ids set at creation. The created views are exposed as lateinit properties, so
 * reading any of them before createView has run throws UninitializedPropertyAccessException.
 */
package com.belrevex.messageBox.meetme.hub

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.fragment.app.Fragment

import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.resolveThemeAttribute
import com.belrevex.messageBox.extensions.unwrapContext
import com.belrevex.messageBox.meetme.MeetMeSpokeView
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class MeetmeHubUi : AnkoComponent<Fragment> {
    lateinit var mapView: MapView
    /**
     * The setter is private, so only createView assigns this view, while callers can still read
     * it.
     */
    lateinit var spokeLocation: MeetMeSpokeView
        private set
    lateinit var spokeDate : MeetMeSpokeView
        private set
    lateinit var spokeTime : MeetMeSpokeView
        private set
    lateinit var sendMeetmeButton: TextView
        private set

    /**
     * Lazy, so the options are built on the first createView and reused if the same instance
     * builds the view again; lite mode shows a static map image rather than an interactive map.
     */
    private val mapOptions by lazy {
        GoogleMapOptions().apply { liteMode(true) }
    }

    override fun createView(ui: AnkoContext<Fragment>): View = with(ui) {
        constraintLayout {
            // Carry the theme of the underlying context over to this layout's context
            val unwrappedTheme = (context.unwrapContext() as? ContextThemeWrapper)?.theme
            // The theme is copied only when the unwrapped context is a ContextThemeWrapper;
            // otherwise the layout keeps its own theme.
            if (unwrappedTheme != null) {
                (context as? ContextThemeWrapper)?.theme?.setTo(unwrappedTheme)
            }
            // This is resolved after the theme copy, so windowBackground comes from the
            // carried-over theme.
            backgroundColor = context.resolveThemeAttribute(android.R.attr.windowBackground)

            // Every child gets an id because the ConstraintSet below connects views by id.
            this.id = R.id.mb_id_meetme_hub_container

            // A theme of 0 builds the view with the layout's own context, with no extra theme
            // wrapper.
            mapView = ankoView({ MapView(it, mapOptions) }, theme = 0) {
                this.isClickable = false
                this.id = R.id.mb_id_meetme_hub_mapview
                // The height is 0 so the "H, 2:1" ratio derives it from the width: for example, a
                // width of 1080px gives a height of 540px.
                this.lparams(ViewGroup.LayoutParams.MATCH_PARENT, 0) {
                    dimensionRatio = "H, 2:1"
                }
            }

            spokeLocation = ankoView({ MeetMeSpokeView(it) }, theme = 0) {
                this.id = R.id.mb_id_meetme_hub_location
                this.setHint(R.string.mb_string_meetme_hub_spoke_location)
                this.setCompoundDrawableRight(R.drawable.mb_image_meetme_chevron_right)
            }.lparams(matchParent, wrapContent)

            spokeDate = ankoView({ MeetMeSpokeView(it) }, theme = 0) {
                this.id = R.id.mb_id_meetme_hub_day
                this.setHint(R.string.mb_string_meetme_hub_spoke_day)
            }.lparams(matchParent, wrapContent)

            spokeTime = ankoView({ MeetMeSpokeView(it) }, theme = 0) {
                this.id = R.id.mb_id_meetme_hub_time
                this.setHint(R.string.mb_string_meetme_hub_spoke_time)
            }.lparams(matchParent, wrapContent)

            // Kept local because only the constraint set below refers to the container.
            val buttonContainer = frameLayout {
                this.id = R.id.mb_id_meetme_hub_send_button
                backgroundColor = Color.WHITE
                sendMeetmeButton = themedTextView(theme = R.style.mb_style_meetme_hub_button) {
                    this.setText(R.string.mb_string_meetme_hub_send_button)
                }.lparams(matchParent, wrapContent) {
                    // Gives an 8dp gap on every side between the button and its white frame.
                    horizontalMargin = dip(8)
                    verticalMargin = dip(8)
                }
            }.lparams(matchParent, wrapContent)

            // Applied after all the children are added, because connect needs each view already in
            // the layout.
            applyConstraintSet {
                // The map has no bottom link, because its height comes from the ratio.
                mapView {
                    connect(
                        START to START of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        END to END of PARENT_ID
                    )
                }
                spokeLocation {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to BOTTOM of mapView
                    )
                }
                // This row sits 8dp below the location row, while the time row sits only 2dp below
                // this one.
                spokeDate {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to BOTTOM of spokeLocation margin dip(8)
                    )
                }
                spokeTime {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to BOTTOM of spokeDate margin dip(2)
                    )
                }
                // The container is tied only to the bottom of the parent, so its position does not
                // depend on the spoke rows above it.
                buttonContainer {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }
}
