/*
 * Builds in code, with Anko, a white ConstraintLayout holding a hidden Description label above a
 * fixed-height scroll view that wraps a multi-line PostEditText. All validation is delegated to a
 * PostAdDescriptionPresenter that receives this view at construction. The presenter's listeners
 * are bound only while the window is visible and unbound otherwise. isValid, showError, clearError
 * and the first-invalid position all come from the presenter, and validatePost is republished as
 * public while passing straight to the base class.
 */
package com.ebay.app.postAd.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.ebay.app.R
import com.ebay.app.postAd.views.attribute.PostAdDescriptionPresenter
import com.ebay.app.postAd.widgets.PostEditText
import com.ebay.app.postAd.widgets.PostEditText.Companion.textInputField
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class PostAdDescriptionView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0): PostAdBaseView(context, attrs, defStyleAttr) {

    /**
     * Assigned only by the builders in init; the private setters keep outside code from replacing
     * them while still letting it read them.
     */
    lateinit var descriptionText: PostEditText
        private set
    lateinit var descriptionLabel: TextView
        private set

    private val presenter = PostAdDescriptionPresenter(this)

    init {
        constraintLayout {
            // Left and right spoke padding, extra top padding, and no bottom padding.
            setPadding(dimen(R.dimen.postad_spoke_left_padding),
                    dimen(R.dimen.postad_basic_info_description_extra_top_padding),
                    dimen(R.dimen.postad_spoke_right_padding),
                    0)
            lparams {
                width = matchParent
                height = wrapContent
            }
            backgroundResource = R.color.white

            descriptionLabel = textView {
                id = R.id.descriptionLabel
                setPadding(0, 0, 0, dip(2))
                setText(R.string.Description)
                textColorResource = R.color.post_label_views_hint_color
                textSize = 14f
                // INVISIBLE rather than GONE keeps the label's height in the layout, so the scroll
                // view constrained below it does not shift when the label is shown.
                visibility = View.INVISIBLE
            }.lparams(width = matchParent)

            // The scroll view has a fixed height equal to the field's minimum height, so the field
            // fills it at first and longer text scrolls inside it instead of growing the page.
            val nestedScroll = nestedScrollView {
                id = R.id.descriptionNestedScroll
                descriptionText = textInputField {
                    id = R.id.descriptionEditText
                    isFocusableInTouchMode = true
                    hintResource = R.string.Description
                    // LengthFilter stops input at 100000 characters; a longer paste keeps only the
                    // part that fits.
                    filters = arrayOf(InputFilter.LengthFilter(100000))

                    minHeight = dimen(R.dimen.postad_basic_info_description_min_height)
                    minLines = 1
                    gravity = Gravity.TOP
                    setInputPadding(0, 0, 0, dip(8))
                    textSize = 16f

                    setFloatingLabel(0)
                    becomeMultiLine()
                    // OR-ing keeps whatever input type flags are already set and adds sentence
                    // capitalization; assigning the flag alone would drop them.
                    inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    setHideErrorText(false)
                }.lparams(width = matchParent, height = wrapContent)
            }.lparams(width = matchParent, height = dimen(R.dimen.postad_basic_info_description_min_height))

            // Label at the top, scrollable text field below it down to the bottom
            applyConstraintSet {
                descriptionLabel {
                    connect(
                            TOP to TOP of ConstraintSet.PARENT_ID,
                            START to START of ConstraintSet.PARENT_ID,
                            END to END of ConstraintSet.PARENT_ID
                    )
                }
                nestedScroll {
                    connect(
                            START to START of ConstraintSet.PARENT_ID,
                            END to END of ConstraintSet.PARENT_ID,
                            TOP to BOTTOM of descriptionLabel,
                            BOTTOM to BOTTOM of ConstraintSet.PARENT_ID
                    )
                }
            }
        }
    }

    /**
     * Binding follows window visibility: VISIBLE binds the presenter's listeners, while both
     * INVISIBLE and GONE unbind them.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            presenter.bindListeners()
        } else {
            presenter.unbindListeners()
        }
    }

    override fun getFirstInvalidViewPosition(): Int {
        return presenter.validationState
    }

    override fun clearError() {
        presenter.clearError()
    }

    override fun showError() {
        presenter.showError()
    }

    override fun isValid(): Boolean = presenter.isDescriptionValid

    /**
     * Marked public so callers outside the class hierarchy can run it; it adds nothing to the base
     * behaviour.
     */
    public override fun validatePost(showErrors: Boolean): Boolean {
        return super.validatePost(showErrors)
    }
}
