/*
 * Decides which options the draft-selection dialog shows and passes the user's choice on. present
 * binds three rows in order. The create-new row is always shown, with the PreviewAdStore title or
 * with its label hidden. The saved-draft row appears only when DraftAd has content. The shortcut
 * row appears only when the post-ad defaults are enabled. Each choice reports a Selection to the
 * optional listener and then dismisses, while onClose dismisses and also closes the post activity.
 */
package com.ebay.app.postAd.fragments.presenters

import android.content.Context
import com.ebay.app.R
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.app.postAd.config.PostAdDefaults
import com.ebay.app.postAd.fragments.dialogs.PostAdDraftSelectionDialog
import com.ebay.app.postAd.PreviewAdStore
import com.ebay.app.postAd.models.DraftAd

/**
 * The stores and config default to shared instances but can be passed in. With a null listener a
 * choice is dropped, yet the dialog is still dismissed.
 */
class PostAdDraftSelectionPresenter (
    private val view: PostAdDraftSelectionView,
    private val listener: PostAdDraftSelectionDialog.DraftSelectionListener?,
    private val draftAd: DraftAd = DraftAd.getInstance(),
    private val sellOneLikeThis: PreviewAdStore = PreviewAdStore(),
    private val postShortcutConfig: PostAdDefaults = PostAdConfig2.getInstance().createPostAdDefaults()
) {
    interface PostAdDraftSelectionView {
        fun showCreateNewAd()
        fun setCreateNewAdTitle(title: String)
        fun hideCreateNewAdLabel()
        fun showSavedDraft()
        fun hideSavedDraft()
        fun setSavedDraftTitle(title: String)
        fun showShortcutCategory()
        fun hideShortcutCategory()
        fun setShortcutCategoryTitle(title: Int)
        fun setShortcutCategoryIcon(drawableResId: Int)

        fun getContext(): Context?
        fun closePostActivity()
        fun dismiss()
    }

    fun present() {
        bindCreateNewAd()
        bindSavedDraft()
        bindShortcutCategory()
    }

    private fun bindCreateNewAd() {
        view.showCreateNewAd()
        // A null or empty preview title hides the label rather than showing a blank title, while
        // the row itself stays visible.
        if (sellOneLikeThis.previewTitle.isNullOrEmpty()) {
            view.hideCreateNewAdLabel()
        } else {
            view.setCreateNewAdTitle(sellOneLikeThis.previewTitle)
        }
    }

    private fun bindSavedDraft() {
        // The draft row and its title are bound only when DraftAd reports content, so
        // savedDraftTitle runs only in that case.
        if (draftAd.hasContent()) {
            view.showSavedDraft()
            view.setSavedDraftTitle(savedDraftTitle())
        } else {
            view.hideSavedDraft()
        }
    }

    private fun bindShortcutCategory() {
        if (postShortcutConfig.isEnabled()) {
            view.showShortcutCategory()
            view.setShortcutCategoryIcon(postShortcutConfig.getCount())
            view.setShortcutCategoryTitle(postShortcutConfig.getLimit())
        } else {
            view.hideShortcutCategory()
        }
    }

    private fun savedDraftTitle(): String {
        // Falls back in order: a non-empty draft title, then the DraftNoTitle string, then "" if
        // the view has no context. For example, a draft titled "" with a context yields the
        // DraftNoTitle text.
        return draftAd.draftAd?.title?.takeIf { !it.isNullOrEmpty() }
            ?: view.getContext()?.getString(R.string.DraftNoTitle) ?: ""
    }

    fun onCreateNewAd() {
        // The listener hears the choice before the dialog is dismissed.
        listener?.onSelection(PostAdDraftSelectionDialog.Selection.CREATE_NEW_AD)
        view.dismiss()
    }

    fun onSavedDraft() {
        listener?.onSelection(PostAdDraftSelectionDialog.Selection.SAVED_DRAFT)
        view.dismiss()
    }

    fun onCategoryShortcut() {
        listener?.onSelection(PostAdDraftSelectionDialog.Selection.CATEGORY_SHORTCUT)
        view.dismiss()
    }

    fun onClose() {
        // Dismisses the dialog first and then asks the view to close the whole post activity.
        view.dismiss()
        view.closePostActivity()
    }
}
