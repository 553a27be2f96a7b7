/*
 * Builds a single-line, sentence-capitalised title field in code and hands validation and error
 * display to TitlePresenter. The presenter is subscribed only while the window is visible.
 */
package com.ebay.app.postAd.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.ebay.app.R
import com.ebay.app.postAd.views.attribute.TitlePresenter
import com.ebay.app.postAd.widgets.PostEditText
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class PostAdTitleView : PostAdBaseView {

    /**
     * Created by its initializer before the constructor body runs, so the presenter holds this
     * view before titleText is assigned.
     */
    private val titlePresenter = TitlePresenter(this)

    val titleText: PostEditText

    /**
     * Returns an empty string when the field has no editable text.
     */
    val title: String
        get() = titleText.editableText?.toString().orEmpty()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val hMargin = dimen(R.dimen.postad_spoke_left_padding)
        // Left and right padding both use the same left-padding dimension.
        setPadding(hMargin, 0, dimen(R.dimen.postad_spoke_left_padding), 0)
        backgroundColorResource = R.color.white
        minimumHeight = dimen(R.dimen.postad_spoke_label_view_item_min_height)
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        titleText = PostEditText(getContext()).apply {
            id = R.id.titleEditText
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            gravity = Gravity.BOTTOM
            setHint(R.string.Title)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            setPaddings(0, 0, 0, dip(4))
            isSingleLine = true
            textSize = 16f
            setFloatingLabel(1)
            setHideErrorText(false)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
        addView(titleText)
    }


    /**
     * Any non-visible state, GONE or INVISIBLE, unsubscribes. Unlike PostAdImageScroller there is
     * no registration check here, so every change goes straight to the presenter.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            titlePresenter.subscribe()
        } else {
            titlePresenter.unsubscribe()
        }
    }

    override fun isValid(): Boolean = titlePresenter.isTitleValid

    override fun showError() {
        titlePresenter.showTitleError()
    }

    override fun clearError() {
        titlePresenter.clearTitleError()
    }

    override fun getFirstInvalidViewPosition() = titlePresenter.validationResult

    /**
     * Redeclared public so code outside the view hierarchy can call it; the result comes unchanged
     * from PostAdBaseView.
     */
    public override fun validatePost(showErrors: Boolean) = super.validatePost(showErrors)
}
