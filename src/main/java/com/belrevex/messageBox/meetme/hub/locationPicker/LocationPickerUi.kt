/*
 * Builds a location-picker screen in code with Anko. The screen is a ConstraintLayout holding a
 * white search row at the top, a Google MapView in the middle and a full-width set-location button
 * at the bottom. createView creates the views and stores them in the lateinit properties, so the
 * hosting Fragment can reach the input, buttons, error text and progress bar afterwards. Reading
 * any of those properties before createView has run throws UninitializedPropertyAccessException.
 * The map options and the fade gradient are built once per instance, on first use, and reused
 * after that.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.unwrapContext
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.themedTintedImageButton
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

/**
 * The map type defaults to the normal road map.
 */
internal class LocationPickerUi(
    private val mapType: Int = GoogleMap.MAP_TYPE_NORMAL
) : AnkoComponent<Fragment> {

    /**
     * Built on first use inside createView. Turning lite mode off gives a full interactive map
     * instead of a static image, and the map type comes from the constructor argument.
     */
    private val mapOptions: GoogleMapOptions by lazy {
        GoogleMapOptions().apply {
            liteMode(false)
            mapType(this@LocationPickerUi.mapType)
        }
    }

    /**
     * Runs from colour 0, which is fully transparent, on the left to opaque white on the right.
     * Laid over the end of the input, it makes long text fade into the white row instead of being
     * cut off sharply.
     */
    private val gradientDrawable: GradientDrawable by lazy {
        GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(0, Color.WHITE)
        )
    }

    /**
     * Assigned in createView. Unlike the properties below, its setter is public.
     */
    lateinit var mapView: MapView
    lateinit var locationInput: EditText
        private set
    lateinit var clearInputButton: ImageButton
        private set
    lateinit var setLocationButton: TextView
        private set
    lateinit var errorText: TextView
        private set
    lateinit var progressBar: ProgressBar
        private set

    override fun createView(ui: AnkoContext<Fragment>) = with(ui) {
        constraintLayout {
            // Copy the theme of the unwrapped context onto this layout's context
            val themeWrapper = context.unwrapContext() as? ContextThemeWrapper
            // If either context is not a ContextThemeWrapper, the safe calls skip the copy and the
            // layout keeps its own theme.
            themeWrapper?.theme?.let {
                (context as? ContextThemeWrapper)?.theme?.setTo(it)
            }
            backgroundColor = ContextCompat.getColor(context, R.color.mb_color_meetme_background)
            id = R.id.mb_id_meetme_hub_container

            // Resolves the borderless ripple attribute from the current theme into a drawable
            // resource id. getResourceId falls back to 0 if the attribute is not found. The
            // TypedArray is recycled right after the single read.
            val attr = intArrayOf(R.attr.selectableItemBackgroundBorderless)
            val typedArray = context.obtainStyledAttributes(attr)
            val selectableItemBackgroundBorderless = typedArray.getResourceId(0, 0)
            typedArray.recycle()

            // Reading the lazy property here builds the options on the first createView call,
            // before the factory lambda captures them.
            val options = mapOptions
            // A theme of 0 makes ankoView use the current context unchanged rather than wrapping
            // it in another theme.
            mapView = ankoView({ MapView(it, options) }, theme = 0) {
                isClickable = false
                id = R.id.mb_id_meetme_hub_mapview
                // A height of 0 means match-constraint in ConstraintLayout. The map's height
                // therefore comes only from the top and bottom constraints applied at the end of
                // createView.
                layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            }

            // Search row with a 2dp elevation so it draws above the map beneath it.
            val searchSpoke = constraintLayout {
                id = R.id.mb_id_meetme_picker_location_input_container
                backgroundColor = Color.WHITE
                ViewCompat.setElevation(this, dip(2).toFloat())
                // Its matchConstraint width lets the constraint set stretch it from the parent
                // start to 8dp before the right container.
                val leftContainer = frameLayout {
                    id = R.id.mb_id_meetme_picker_location_left_container
                    // A single line with no background, and no end padding because the gradient
                    // strip and the right container sit beside it. The IME shows a Done action.
                    locationInput = editText {
                        id = R.id.mb_id_meetme_picker_location_input
                        maxLines = 1
                        background = null
                        ellipsize = TextUtils.TruncateAt.END
                        setPadding(dip(16), dip(16), 0, dip(16))
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        imeOptions = EditorInfo.IME_ACTION_DONE
                        textSize = 16f
                    }.lparams(width = matchParent, height = wrapContent)
                    // A 20dp strip pinned to the end of the left container that carries the fade
                    // gradient.
                    frameLayout {
                        background = this@LocationPickerUi.gradientDrawable
                    }.lparams(width = dip(20), height = matchParent) {
                        gravity = Gravity.END
                    }

                    // Overlaid on the same frame as the input and anchored 2dp above its bottom.
                    // Its 16dp left margin lines it up with the input's start padding.
                    errorText = textView {
                        id = R.id.mb_id_meetme_picker_location_input_error
                        textColor = Color.RED
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 12f
                    }.lparams() {
                        gravity = Gravity.BOTTOM
                        bottomMargin = dip(2)
                        leftMargin = dip(16)
                    }
                }.lparams(width = matchConstraint, height = wrapContent)

                // A 24dp square in which the clear button and the progress bar overlap. The
                // progress bar starts out GONE.
                val rightContainer = frameLayout {
                    id = R.id.mb_id_meetme_picker_location_right_container
                    clearInputButton = themedTintedImageButton(R.style.mb_style_meetme_button_clear_input) {
                        id = R.id.mb_id_sendImageButton
                        backgroundResource = selectableItemBackgroundBorderless
                    }
                    progressBar = progressBar {
                        isIndeterminate = true
                        visibility = View.GONE
                    }
                }.lparams(width = dip(24), height = dip(24))

                // The left container fills the space from the parent start to 8dp before the right
                // container. The right container sits 16dp from the end, and both are centred
                // vertically by constraints to the parent's top and bottom.
                applyConstraintSet {
                    leftContainer {
                        connect(
                            TOP to TOP of PARENT_ID,
                            START to START of PARENT_ID,
                            END to START of rightContainer margin dip(8),
                            BOTTOM to BOTTOM of PARENT_ID
                        )
                    }
                    rightContainer {
                        connect(
                            TOP to TOP of PARENT_ID,
                            END to END of PARENT_ID margin dip(16),
                            BOTTOM to BOTTOM of PARENT_ID
                        )
                    }
                }
            }.lparams(width = matchParent, height = wrapContent)

            // Bottom bar with a 4dp elevation, so it draws above the map and above the 2dp search
            // row.
            val buttonContainer = frameLayout {
                id = R.id.mb_id_meetme_hub_send_button

                ViewCompat.setElevation(this, dip(4).toFloat())
                backgroundColor = Color.WHITE

                // The label text and the style are passed as resource ids. Margins of 10dp on
                // every side inset the button inside the white bar.
                setLocationButton = themedTextView(R.string.mb_string_meetme_hub_setlocation_button, R.style.mb_style_meetme_hub_button).
                    lparams(width = matchParent, height = wrapContent) {
                        horizontalMargin = dip(10)
                        verticalMargin = dip(10)
                    }
            }.lparams(width = matchParent, height = wrapContent)

            // The search row is pinned to the top and the button bar to the bottom, and the map
            // fills the space between them. For example, on an 800dp-tall container with a 56dp
            // row and a 60dp bar, the map gets 684dp.
            applyConstraintSet {
                searchSpoke {
                    connect(
                        START to START of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        END to END of PARENT_ID
                    )
                }
                mapView {
                    connect(
                        START to START of PARENT_ID,
                        END to END of PARENT_ID,
                        TOP to BOTTOM of searchSpoke,
                        BOTTOM to TOP of buttonContainer
                    )
                }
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
