/*
 * Shows the ad's text on the ad page through a chain of calls: while its window is visible the
 * view sits on the default EventBus. It gets the sticky AdPageSourceEvent on the main thread and
 * passes the event's ad to a DescriptionPresenter built around this view.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.actions.DescriptionPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The description of the ad shown on the ad page. It listens for the shown ad while its window is
 * visible; the presenter fills or hides it.
 */
public class AdDetailsDescription extends AppCompatTextView {

    protected DescriptionPresenter presenter;

    public AdDetailsDescription(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        presenter = new DescriptionPresenter(this);
        // Starts hidden, and this class never shows itself, so showing the text is left to the
        // presenter.
        setVisibility(View.GONE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            // The check is needed because visibility can become VISIBLE again while still
            // registered, and EventBus throws on a second register.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    /**
     * Being sticky, the last AdPageSourceEvent posted is delivered as soon as the view registers,
     * so a view shown after the ad was posted still gets it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        presenter.bind(event.getAd());
    }
}
