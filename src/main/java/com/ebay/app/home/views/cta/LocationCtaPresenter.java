/*
 * Decides what each way of closing the location call to action means. Done and a plain dismissal
 * mark location as requested and post an AdsRefreshEvent, while cancel posts an AdsLoadedEvent
 * instead.
 */
package com.ebay.app.home.views.cta;

import com.ebay.app.home.events.AdsLoadedEvent;
import com.ebay.app.home.events.AdsRefreshEvent;
import com.ebay.app.permissions.PermissionsChecker;

import org.greenrobot.eventbus.EventBus;

public class LocationCtaPresenter {

    private final Dismissible view;
    private PermissionsChecker permissionsChecker;
    private EventBus eventBus;

    public LocationCtaPresenter(Dismissible view) {
        this(view, PermissionsChecker.getInstance(), EventBus.getDefault());
    }

    /**
     * Lets the permissions checker and event bus be passed in; the public constructor uses the
     * shared ones.
     */
    LocationCtaPresenter(Dismissible view, PermissionsChecker permissionsChecker, EventBus eventBus) {
        this.view = view;
        this.permissionsChecker = permissionsChecker;
        this.eventBus = eventBus;
    }

    private void notifyLocationChosen() {
        permissionsChecker.markLocationRequested();
        eventBus.post(new AdsRefreshEvent());
    }

    public void onDismissed() {
        notifyLocationChosen();
    }

    public void onDoneClicked() {
        notifyLocationChosen();
        // Dismissing the view can call back into onDismissed, as the bottom sheet's dismiss
        // listener does.
        view.dismiss();
    }

    public void onCancelClicked() {
        eventBus.post(new AdsLoadedEvent());
        view.dismiss();
    }

    public interface Dismissible {
        void dismiss();
    }
}
