/*
 * Shows one conversation message in a list row. The item layout is inflated through createView,
 * and bind passes the data to a lazily built presenter that holds this holder as its view. The
 * show and set methods below are what the presenter can drive to fill in the text, timestamp,
 * sending progress, status icon and avatar. Body taps and long presses are sent to the presenter.
 * Avatar taps are exposed as profileViewClicks, with the presenter as clickHandler. The body-tap
 * subscription lives in one CompositeDisposable, which onDestroy releases before the inherited
 * teardown.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.content.Context
import android.text.util.Linkify
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxRouter
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.copyToClipboard
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.layouts.MessageItemLayout
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.MessageBoxItem
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.State
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import com.belrevex.messageBox.style.ImageViewStyle
import com.belrevex.messageBox.views.LifecycleContextView
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

open class ConversationMessageViewHolder(
    private val layout: MessageItemLayout,
    private val context: Context,
    private val router: MessageBoxRouter = MessageBox.instance.provider.router
) : MessageViewHolder(layout.createView(context)),
    ConversationMessageView,
    StateIconHolder,
    ProfileImageHolder,
    DisposableOwner,
    LifecycleContextView {

  /**
   * The presenter is created on first access, which is the first bind or the first tap, and it
   * receives this holder as its view.
   */
  val presenter: ConversationMessageViewHolderPresenter by lazy { ConversationMessageViewHolderPresenter(this) }
  /**
   * Holds the body-tap subscription so that DisposableHelper can dispose it in onDestroy.
   */
  override val disposable = CompositeDisposable()

  init {
    // Runs once per holder at construction, so later rebinds of a recycled holder do not stack
    // extra listeners.
    setupListeners()
  }

  override fun getContext(): Context = context

  /**
   * These annotations let lifecycle events reach the inherited handlers whenever this holder is
   * registered as an observer.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START) override fun onStart() = super.onStart()

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP) override fun onStop() = super.onStop()

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME) override fun onResume() = super.onResume()

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) override fun onPause() = super.onPause()

  override val style: MessageBoxMessageStyle
    get() = layout.style

  override val avatarStyle: ImageViewStyle
    get() = layout.style.messageProfileImageView

  override val imageView: ImageView
    get() = layout.profileImage

  override val stateIconView: ImageView
    get() = layout.messageStatus

  override val profileViewClicks: Observable<Unit>
    get() = imageView.clicks()

  override val clickHandler: ProfileClickHandler
    get() = presenter

  private fun setupListeners() {
    setItemClick()
    setupLongClickListener()
  }

  private fun setItemClick() {
    // Ignore repeated taps within one second
    layout.constraintLayout.clicks()
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribeWithErrorLog { presenter.resend() }
        .addTo(disposable)
  }

  private fun setupLongClickListener() {
    itemView.setOnLongClickListener {
      presenter.onTimeClick()
      // Returning true marks the long press as handled, so the view does not also fire a click.
      true
    }
  }

  override fun onDestroy() {
    // Subscriptions are disposed before the superclass teardown runs.
    DisposableOwner.DisposableHelper.dispose(this)
    super.onDestroy()
  }

  override fun <T : MessageBoxItem> bind(data: T) {
    presenter.bind(data)
  }

  override fun setSendingVisible(isVisible: Boolean) {
    layout.sendProgressBar.setVisible(isVisible)
  }

  override fun showMessage(text: String) {
    layout.message.text = text
    // addLinks scans the text that is already set, so it must run after the assignment. Only web
    // URLs, phone numbers and map addresses become links.
    Linkify.addLinks(layout.message, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS or Linkify.MAP_ADDRESSES)
  }

  override fun setTimeStampVisible(isVisible: Boolean) {
    layout.timeStamp.setVisible(isVisible)
  }

  override fun showTimestamp(text: String) {
    layout.timeStamp.text = text
  }

  override fun showStatus(state: State, sender: MessageSender) {
    // The icon choice is delegated to the shared StateIconHelper, which gets both the state and
    // the sender.
    StateIconHolder.StateIconHelper.bind(this, state, sender)
  }

  override fun loadProfileImage(imageUrl: String) {
    updateProfileImage(imageUrl)
  }

  override fun copyMessage(text: String) {
    // The clipboard write and the confirmation toast both use the application context.
    val appContext = context.applicationContext
    appContext.copyToClipboard(text)
    Toast.makeText(appContext, R.string.mb_string_message_copy, Toast.LENGTH_SHORT).show()
  }

  override fun openUserProfile(user: ConversationUser) {
    router.openUserProfile(context, user)
  }
}
