/*
 * Notification bell button whose icon, unread count and visibility are set by a
 * NotificationBadgePresenter through the view interface implemented here. The view registers
 * itself as an observer of its own lifecycle. The presenter is reloaded in onStart and disposed in
 * onStop. A tap is forwarded to the presenter, which may call back openNotificationCenter.
 */
package com.ebay.app.home.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.ebay.app.R
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.home.views.cta.NotificationBadgePresenter
import com.ebay.app.messageBoxSdk.activities.LifecycleHost
import com.ebay.app.notificationCenter.activities.NotificationCenterActivity
import org.jetbrains.anko.internals.AnkoInternals

class NotificationBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr),
    NotificationBadgePresenter.NotificationBadgeView, LifecycleHost {

    private val icon: ImageView
    private val countText: TextView

    override fun getLifecycle(): Lifecycle = super.getLifecycle()

    init {
        LayoutInflater.from(context).inflate(R.layout.notification_badge_button, this, true)

        icon = findViewById(R.id.image)
        countText = findViewById(R.id.count)
        // Registers this view as an observer of its own lifecycle. The annotated handlers below
        // depend on this registration.
        lifecycle.addObserver(this)
    }

    private val presenter = NotificationBadgePresenter(this)


    /**
     * Kept in a second init block because properties and init blocks run in declaration order, and
     * presenter only exists after the declaration above.
     */
    init {
        setOnClickListener { presenter.onBadgeTapped() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        super.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        presenter.reload()
    }

    override fun onStop() {
        super.onStop()
        presenter.dispose()
    }

    override fun showBadgeLayout() {
        visibility = View.VISIBLE
    }

    override fun hideBadgeLayout() {
        // GONE hides the whole button and frees its space in the layout.
        visibility = View.GONE
    }

    override fun hideBadge() {
        countText.visibility = View.GONE
    }

    override fun showUnreadBadge() {
        countText.visibility = View.VISIBLE
    }

    override fun setBadgeText(text: String) {
        countText.text = text
    }

    override fun openNotificationCenter() {
        AnkoInternals.createIntent(
            context,
            NotificationCenterActivity::class.java,
            arrayOf("ParentActivity" to HomeActivity::class.java.name)
        )
            .apply {
                // SINGLE_TOP reuses the notification center if it is already on top of the task,
                // instead of stacking a second copy.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(this)
            }
    }

    override fun showEmptyBadge() {
        // The empty state uses the tinted icon, while showPriorityBadge below shows the same
        // drawable untinted.
        icon.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.ic_notification, R.color.notificationIconTint))
    }

    override fun showPriorityBadge() {
        icon.setImageDrawable(context.getDrawable(R.drawable.ic_notification))
    }
}
