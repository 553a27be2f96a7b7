/*
 * Shows a dialog offering three choices (a new ad, a saved draft or a category shortcut) and uses
 * a passive view. The dialog inflates the layout and forwards row clicks and the back key to
 * PostAdDraftSelectionPresenter. The presenter calls the view methods below to show, hide and
 * label each row. The listener is passed in the arguments as a class name and looked up again in
 * onCreateDialog. The presenter is built first, and present() runs only after every lateinit view
 * field is bound.
 */
package com.ebay.app.postAd.fragments.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.ebay.app.postAd.activities.PostActivity
import com.ebay.app.postAd.fragments.presenters.PostAdDraftSelectionPresenter
import com.ebay.app.postAd.fragments.presenters.PostAdDraftSelectionPresenter.PostAdDraftSelectionView
import org.jetbrains.anko.textResource

class PostAdDraftSelectionDialog : BaseDialogFragment(), PostAdDraftSelectionView {

    /**
     * These fields are assigned only in onCreateDialog when inflation succeeds; every view method
     * below reads them.
     */
    private lateinit var createNewAdView: View
    private lateinit var createNewAdTitle: TextView
    private lateinit var createNewAdLabel: View
    private lateinit var savedDraftView: View
    private lateinit var savedDraftTitle: TextView
    private lateinit var shortcutCategoryView: View
    private lateinit var shortcutCategoryIcon: ImageView
    private lateinit var shortcutCategoryTitle: TextView

    private lateinit var presenter: PostAdDraftSelectionPresenter

    private var listenerClassName: String? = null

    companion object Factory {

        private const val ARGUMENT_DRAFT_SELECTION_LISTENER = "draftSelectionListener"

        fun newInstance(draftSelectionListener: DraftSelectionListener): PostAdDraftSelectionDialog {
            val instance = PostAdDraftSelectionDialog()
            val bundle = Bundle()
            // Only the listener's class name goes into the bundle, not the instance, so the
            // arguments stay a plain string and resolveListener finds the object by name later.
            bundle.putString(ARGUMENT_DRAFT_SELECTION_LISTENER, draftSelectionListener.javaClass.name)
            instance.arguments = bundle
            return instance
        }
    }

    /**
     * Values that a listener receives in onSelection to say which row was chosen.
     */
    enum class Selection {
        CREATE_NEW_AD,
        SAVED_DRAFT,
        CATEGORY_SHORTCUT
    }

    interface DraftSelectionListener {
        fun onSelection(selection: Selection)
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        if (arguments != null) {
            // When there are no arguments, listenerClassName stays null and is still handed to
            // resolveListener.
            listenerClassName = arguments!!.getString(ARGUMENT_DRAFT_SELECTION_LISTENER)
        }
        // The presenter exists before the layout is inflated, so the click listeners set below can
        // capture it directly.
        presenter = PostAdDraftSelectionPresenter(this, resolveListener(listenerClassName))

        val dialog = Dialog(requireContext(), R.style.ClassifiedsDialogStyle)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The back key is consumed on both press and release, so the dialog's default cancel never
        // runs. Only the release calls onClose. For example, one press sends DOWN, which just
        // returns true, and then UP, which calls onClose once.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) presenter.onClose()
                true
            } else {
                false
            }
        }
        // If the activity, inflater or inflated view is null, the dialog is returned with no
        // content and present() is never called.
        if (activity != null) {
            val inflater = activity!!.layoutInflater
            if (inflater != null) {
                val view = inflater.inflate(R.layout.post_ad_draft_selection_dialog, null)
                if (view != null) {

                    createNewAdView = view.findViewById(R.id.create_new_ad)
                    createNewAdView.setOnClickListener {
                        presenter.onCreateNewAd()
                    }
                    createNewAdTitle = view.findViewById<View>(R.id.create_new_ad_text) as TextView
                    createNewAdLabel = view.findViewById(R.id.create_new_ad_label)

                    savedDraftView = view.findViewById(R.id.saved_draft)
                    savedDraftView.setOnClickListener {
                        presenter.onSavedDraft()
                    }
                    savedDraftTitle = view.findViewById<View>(R.id.saved_draft_title) as TextView

                    shortcutCategoryView = view.findViewById(R.id.shortcut_category)
                    shortcutCategoryView.setOnClickListener {
                        presenter.onCategoryShortcut()
                    }
                    shortcutCategoryIcon = view.findViewById<View>(R.id.icon_shortcut_category) as ImageView
                    shortcutCategoryTitle = view.findViewById<View>(R.id.shortcut_category_text) as TextView

                    // This must come after all the findViewById assignments, because the presenter
                    // immediately calls view methods that read those lateinit fields.
                    presenter.present()

                    dialog.setContentView(view)
                    dialog.setCancelable(true)
                }
            }
        }
        return dialog
    }

    /**
     * Given a class name, returns the listener matching that class.
     */
    private fun resolveListener(listenerClassName: String?): DraftSelectionListener {
        // Delegates to the base class's findListener and passes the expected interface type so the
        // result is typed as DraftSelectionListener.
        return findListener(listenerClassName, DraftSelectionListener::class.java)
    }

    override fun showCreateNewAd() {
        createNewAdView.visibility = View.VISIBLE
    }

    override fun setCreateNewAdTitle(title: String) {
        createNewAdTitle.text = title
    }

    override fun showSavedDraft() {
        savedDraftView.visibility = View.VISIBLE
    }

    override fun hideSavedDraft() {
        savedDraftView.visibility = View.GONE
    }

    override fun setSavedDraftTitle(title: String) {
        savedDraftTitle.text = title
    }

    override fun showShortcutCategory() {
        shortcutCategoryView.visibility = View.VISIBLE
    }

    override fun hideShortcutCategory() {
        shortcutCategoryView.visibility = View.GONE
    }

    override fun setShortcutCategoryTitle(categoryTitleResourceId: Int) {
        // Anko's textResource setter loads the string for this resource id into the view.
        shortcutCategoryTitle.textResource = categoryTitleResourceId
    }

    override fun setShortcutCategoryIcon(iconResourceId: Int) {
        shortcutCategoryIcon.setImageResource(iconResourceId)
    }

    override fun hideCreateNewAdLabel() {
        createNewAdLabel.visibility = View.GONE
    }

    /**
     * Requires the hosting activity to be a PostActivity, because the cast is unchecked.
     */
    override fun closePostActivity() {
        (this.activity as PostActivity).closeActivity()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
