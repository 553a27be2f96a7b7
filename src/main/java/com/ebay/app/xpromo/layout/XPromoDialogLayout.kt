/*
 * Builds the XPromo dialog's content as an Anko component: a padded vertical column holding a
 * logo, a bold title, body text, a full-width continue button and a link-style cancel button. The
 * two buttons forward clicks to the lambdas passed to the constructor, so the owning dialog
 * decides what each click does, such as dismissing itself. createView must run before the button
 * fields are read.
 */
package com.ebay.app.xpromo.layout

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ebay.app.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * The main layout for the XPromo dialog.
 */
class XPromoDialogLayout(
        private val continueButtonClickListener: () -> Unit,
        private val cancelButtonClickListener: () -> Unit
) : AnkoComponent<Context> {

    /**
     * Both button fields are set only inside createView; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var continueButton: View
    private lateinit var cancelButton: View

    override fun createView(ui: AnkoContext<Context>): View {
        return with(ui) {
            verticalLayout {
                id = R.id.move_xpromo_dialog_layout
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // 24dp on every side; dip converts to pixels for the screen density, e.g. 24dp
                // becomes 72px at 3x density.
                setPadding(dip(24), dip(24), dip(24), dip(24))

                imageView {
                    setImageResource(R.drawable.xpromo_interstitial_autos_logo)
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    bottomMargin = dip(24)
                }

                textView {
                    textColor = ContextCompat.getColor(context, R.color.textPrimaryLightBackground)
                    textSize = 18f
                    // START follows layout direction, so text is left-aligned in left-to-right
                    // locales and right-aligned in right-to-left ones.
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    typeface = Typeface.DEFAULT_BOLD
                    setText(R.string.xpromo_dialog_title)
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    bottomMargin = dip(16)
                }

                textView {
                    textColor = ContextCompat.getColor(context, R.color.textSecondaryLightBackground)
                    textSize = 16f
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    setText(R.string.xpromo_dialog_text)
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    bottomMargin = dip(24)
                }

                // Primary action; the view is kept in continueButton so the click listener below
                // can be attached to it.
                continueButton = button {
                    id = R.id.move_xpromo_dialog_layout_positive_button
                    text = context.getString(R.string.xpromo_dialog_positive_button)
                    textColor = ContextCompat.getColor(context, R.color.white)
                    textSize = 16f
                    backgroundDrawable = context.getDrawable(R.drawable.primary_btn_selector)
                    // Turning off all-caps keeps the label as written in the string resource.
                    isAllCaps = false
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    bottomMargin = dip(8)
                }

                continueButton.setOnClickListener {
                    continueButtonClickListener()
                }

                // Resolves the theme's selectableItemBackground so the cancel button gets standard
                // touch feedback instead of a filled background; the TypedArray is pooled, so
                // recycle must follow once the id is read.
                val a = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
                // Index 0 is the single attribute requested; 0 comes back when the theme does not
                // define it.
                val itemBackground: Int = a.getResourceId(0, 0)
                a.recycle()

                cancelButton = button {
                    id = R.id.move_xpromo_dialog_layout_negative_button
                    text = context.getString(R.string.xpromo_dialog_negative_button)
                    textColor = ContextCompat.getColor(context, R.color.text_link_button_color)
                    textSize = 16f
                    // A resource id of 0 clears the background rather than failing.
                    backgroundResource = itemBackground
                    isAllCaps = false
                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                // The cancel click only calls the supplied lambda; the layout itself never
                // dismisses anything.
                cancelButton.setOnClickListener {
                    cancelButtonClickListener()
                }
            }
        }
    }
}
