/*
 * Shows one conversation screen, driven by a presenter through the ConversationView callbacks.
 * Between onStart and onStop it forwards states from the shared CurrentConversationManager into a
 * replaying relay, which the ad and header views from the MessageBox view provider observe, and it
 * also forwards list scroll deltas. Sending an image goes from the picker dialog to the camera or
 * gallery, then through onActivityResult, and waits until the fragment is resumed before it
 * reaches the presenter. Create it only through newInstance, because the conversation identity
 * lives in the manager singleton and not in fragment arguments.
 */
package com.belrevex.messageBox.fragments.conversation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.dialogs.ImagePickerDialog
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.isCameraPermissionGranted
import com.belrevex.messageBox.extensions.hideKeyboard as hideKeyboardFrom
import com.belrevex.messageBox.extensions.isCameraPermissionDeclared
import com.belrevex.messageBox.extensions.whenAtLeast
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.trackScreen
import com.belrevex.messageBox.layouts.ConversationMessageLayout
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationState
import com.belrevex.messageBox.repositories.CurrentConversationManager
import com.belrevex.messageBox.repositories.ImageFileCache
import com.belrevex.messageBox.views.ImageRetriever
import com.jakewharton.rxbinding2.support.v7.widget.scrollEvents
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.support.v4.UI
import java.io.File
import java.io.IOException

@Suppress("DEPRECATION")
class ConversationFragment : Fragment(), ConversationView, ImageRetriever {

    /**
     * Holds the file URI of the photo the camera was asked to write. It is kept in saved state so
     * that a recreated fragment can still send the photo.
     */
    private var photoUri: Uri? = null

    /**
     * Menu visibility flags are read back in onPrepareOptionsMenu after the show and hide methods
     * call invalidateOptionsMenu.
     */
    private var flagVisible: Boolean = false
    private var deleteVisible: Boolean = false

    /**
     * Lazy creation means the presenter is first built when onStart binds its streams.
     */
    private val presenter by lazy { ConversationPresenter(this) }
    private val layout = ConversationMessageLayout()
    private val fileRepository = ImageFileCache()

    private val disposables = CompositeDisposable()
    /**
     * A BehaviorRelay hands each new subscriber the latest state at once. The ad and header views
     * subscribe in onCreateView, before any state is forwarded, and they still see the current
     * conversation.
     */
    private val conversationRelay = BehaviorRelay.create<ConversationState>()
    private val scrollDiffsRelay = PublishRelay.create<Int>()
    private val scrollDiffs: Observable<Int> = scrollDiffsRelay
    val conversationObservable: Observable<ConversationState> = conversationRelay

    override fun setFlaggedText(text: String) {
        layout.flaggedView.setText(text)
    }

    companion object {
        /**
         * Both factories reset the shared manager before seeding it, so whichever newInstance ran
         * last decides the conversation every instance shows.
         */
        fun newInstance(conversationId: String): ConversationFragment {
            CurrentConversationManager.instance.reset()
            CurrentConversationManager.instance.updateConversationId(conversationId)
            return ConversationFragment()
        }

        fun newInstance(conversationAd: ConversationAd): ConversationFragment {
            CurrentConversationManager.instance.reset()
            CurrentConversationManager.instance.updateAd(conversationAd)
            return ConversationFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // This restores the photo URI written under the same key in onSaveInstanceState.
        savedInstanceState?.getString("current_photo_uri")?.let {
            photoUri = Uri.parse(it)
        }
    }

    override fun onStart() {
        super.onStart()

        trackScreen("AdConversation")

        presenter.bindStreams()

        // States are moved to the main thread because relay subscribers update views.
        CurrentConversationManager.instance.conversationObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                conversationRelay.accept(it)

                // Error states are still forwarded to the relay. Here they are only logged as
                // well.
                if (it is ConversationState.Error) {
                    Log.e("MessageBoxError", "Error while ${it.error.errorWhile}")
                }
            }
            .addTo(disposables)

        // Forward the vertical scroll delta of the message list
        layout.recyclerView.scrollEvents()
            .map { it.dy() }
            .subscribe(scrollDiffsRelay)
            .addTo(disposables)
    }

    override fun onStop() {
        super.onStop()
        presenter.unbind()
        // clear rather than dispose keeps the composite reusable, so the next onStart can add new
        // subscriptions.
        disposables.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        layout.createView(UI {}).apply {
            // The ad and header views are added once the layout has built its containers.
            setupAdapters(inflater)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The compose view calls pickImage on this fragment when the user wants to attach an
        // image.
        layout.composeMessage.viewImageRetriever = this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoUri?.let {
            outState.putString("current_photo_uri", it.path)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mb_conversation_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu?.findItem(R.id.mb_menu_conversation_flag)?.isVisible = flagVisible
        menu?.findItem(R.id.mb_menu_conversation_delete)?.isVisible = deleteVisible
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when {
        item == null -> false
        item.itemId == R.id.mb_menu_conversation_flag -> {
            presenter.emitFlagRequest()
            true
        }
        item.itemId == R.id.mb_menu_conversation_delete -> {
            presenter.refreshConversation()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun pickImage() {
        context?.let {
            // The first callback takes the camera path and the second opens the gallery.
            ImagePickerDialog.create(it, { launchCameraIfPermitted() }, { openGalleryPicker() })
        }
    }

    private fun openGalleryPicker() {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.type = "image/*"
        getIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // With multiple selection, results can arrive as clipData; request 101 in onActivityResult
        // handles both shapes.
        getIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(getIntent, 101)
    }

    private fun launchCameraIfPermitted() {
        context?.let {
            when {
                // The permission is requested only when the manifest declares CAMERA and it is not
                // yet granted. Otherwise the capture intent starts directly.
                it.isCameraPermissionDeclared() -> when {
                    it.isCameraPermissionGranted() -> launchCameraIntent()
                    else -> requestCameraPermission()
                }
                else -> launchCameraIntent()
            }
        }
    }

    private fun requestCameraPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA), 102)
    }

    private fun launchCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        activity?.let {
            // If no app can handle image capture, nothing happens.
            if (intent.resolveActivity(it.packageManager) != null) {
                var photoFile: File? = null
                // If the file cannot be created, the failure is logged and photoFile stays null,
                // so the camera is not launched.
                try {
                    photoFile = fileRepository.createOutputFile()
                } catch (ex: IOException) {
                    Log.w("MessageBox", "Could not create a file for the picture!", ex)
                }

                photoFile?.let { output ->
                    photoUri = Uri.fromFile(output)
                    intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                            it,
                            "${it.packageName}.messageBox.fileprovider",
                            output
                        )
                    )
                    startActivityForResult(intent, 100)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            102 -> when {
                // Only CAMERA is requested, so index 0 is its result. A denial or an empty result
                // array leaves the camera unopened.
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> launchCameraIntent()
            }
        }
    }

    @Suppress("NestedBlockDepth")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            100 -> when (resultCode) {
                // onActivityResult runs before the fragment resumes, so sending is routed through
                // whenAtLeast for the RESUMED state.
                Activity.RESULT_OK -> lifecycle.whenAtLeast(Lifecycle.State.RESUMED) {
                    photoUri?.let { sendImage(it) }
                }
            }
            101 -> when (resultCode) {
                Activity.RESULT_OK -> when {
                    data != null -> {
                        val clipData = data.clipData
                        // Several picks arrive in clipData and a single pick in data. For example,
                        // three images give three URIs, one image gives a one-item list, and
                        // neither gives an empty list.
                        val paths = when (clipData) {
                            null -> data.data?.let { listOf(it) } ?: listOf()
                            else -> (0 until clipData.itemCount)
                                .map { clipData.getItemAt(it).uri }
                                .filterNotNull()
                        }
                        // Like the camera branch, sending waits until the fragment is RESUMED.
                        lifecycle.whenAtLeast(Lifecycle.State.RESUMED) {
                            sendImages(paths)
                        }
                    }
                }
            }
        }
    }

    override fun showFlaggedView() {
        layout.flaggedView.setVisible(true)
    }

    override fun hideFlaggedView() {
        layout.flaggedView.setVisible(false)
    }

    override fun hideComposeMessage() {
        layout.composeMessage.setVisible(false)
    }

    override fun showComposeMessage() {
        layout.composeMessage.setVisible(true)
    }

    override fun hideKeyboard() {
        hideKeyboardFrom()
    }

    override fun showFlagMenuItem() {
        flagVisible = true
        // Invalidating makes the system call onPrepareOptionsMenu again, which applies the new
        // flag.
        activity?.invalidateOptionsMenu()
    }

    override fun hideFlagMenuItem() {
        flagVisible = false
        activity?.invalidateOptionsMenu()
    }

    override fun showDeleteMenuItem() {
        deleteVisible = true
        activity?.invalidateOptionsMenu()
    }

    override fun hideDeleteMenuItem() {
        deleteVisible = false
        activity?.invalidateOptionsMenu()
    }

    override fun closeScreen() {
        activity?.finish()
    }

    private fun setupAdapters(inflater: LayoutInflater) {
        // Both views receive conversationObservable, so they can follow state changes on their
        // own.
        val renderer = MessageBox.instance.provider.viewProvider
        renderer.addAdView(inflater, layout.adViewContainer, conversationObservable)
        renderer.addHeaderView(inflater, layout.stickyTopView, conversationObservable)
    }

    private fun sendImages(paths: List<Uri>) {
        // compressAll calls back once per compressed image, and each one is sent as a separate
        // message.
        fileRepository.compressAll(paths) { sendImage(it) }
    }

    private fun sendImage(path: Uri) {
        // The localized prefix goes out as the message text along with the image URI.
        val imageString = getString(R.string.mb_string_send_image_prefix)

        presenter.sendMessageWithUri(path, imageString)
    }
}
