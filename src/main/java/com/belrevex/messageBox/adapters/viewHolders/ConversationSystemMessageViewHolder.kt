/*
 * Shows a compact system message in a conversation list. The holder inflates its layout, registers
 * itself as an observer of its own lifecycle, and hands bound data to a lazily built presenter.
 * That presenter can drive the spannable text, the timestamp and the avatar through the setters
 * below. The presenter also serves as the clickHandler for avatar taps.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.lifecycle.DisposableOwner
import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.layouts.CompactMessageLayout
import com.belrevex.messageBox.models.MessageBoxItem
import com.belrevex.messageBox.style.ImageViewStyle
import com.belrevex.messageBox.views.LifecycleContextView
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class ConversationSystemMessageViewHolder(
    private val layout: CompactMessageLayout,
    private val context: Context
) : MessageViewHolder(layout.createView(context)),
    LabelView,
    ProfileImageHolder,
    LifecycleContextView {

  /**
   * The presenter is created on first access, which is normally the first bind, and it receives
   * this holder as its view.
   */
  val presenter: ConversationSystemMessageViewHolderPresenter by lazy { ConversationSystemMessageViewHolderPresenter(this) }
  override val disposable = CompositeDisposable()

  init {
    // Registering here makes the annotated onStart, onStop, onResume and onPause below receive
    // lifecycle events.
    lifecycle.addObserver(this)
  }

  override fun getContext(): Context = context

  @OnLifecycleEvent(Lifecycle.Event.ON_START) override fun onStart() = super.onStart()

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP) override fun onStop() = super.onStop()

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME) override fun onResume() = super.onResume()

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) override fun onPause() = super.onPause()

  override val avatarStyle: ImageViewStyle
    get() = layout.style.messageProfileImageView

  override val imageView: ImageView
    get() = layout.profileImage

  override val profileViewClicks: Observable<Unit>
    get() = imageView.clicks()

  override val clickHandler: ProfileClickHandler
    get() = presenter

  override fun onDestroy() {
    // The disposable is released before the superclass teardown runs.
    DisposableOwner.DisposableHelper.dispose(this)
    super.onDestroy()
  }

  override fun <T : MessageBoxItem> bind(data: T) {
    presenter.bind(data)
  }

  override fun setSpannableText(text: Spannable) {
    layout.message.text = text
    // Without LinkMovementMethod, clickable spans in the text would display but would not respond
    // to taps.
    layout.message.movementMethod = LinkMovementMethod.getInstance()
  }

  override fun setTimeStampVisible(isVisible: Boolean) {
    layout.timeStamp.setVisible(isVisible)
  }

  override fun setTimeStamp(text: String) {
    layout.timeStamp.text = text
  }

  override fun setProfileImageUrl(imageUrl: String) {
    updateProfileImage(imageUrl)
  }
}
