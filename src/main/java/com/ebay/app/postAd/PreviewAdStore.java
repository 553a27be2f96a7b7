/*
 * Because the ad is stored as a sticky event on the default bus, any code reading that bus sees it
 * until it is removed. A new setPreviewAd replaces the previous one, since the bus keeps one
 * sticky event per class.
 */
package com.ebay.app.postAd;

import com.ebay.app.common.models.AdPictureList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.events.AdSelectedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the ad being previewed as a sticky event on the event bus and creates template copies of it.
 */
public class PreviewAdStore {
    /**
     * The application-wide default bus, shared with every other user of sticky AdSelectedEvent.
     */
    private EventBus eventBus;

    public PreviewAdStore() {
        this.eventBus = EventBus.getDefault();
    }

    public void setPreviewAd(Ad ad) {
        eventBus.postSticky(new AdSelectedEvent(ad));
    }

    public AdSelectedEvent getPreviewEvent() {
        return eventBus.getStickyEvent(AdSelectedEvent.class);
    }

    public boolean hasPreviewAd() {
        return getPreviewEvent() != null;
    }

    public void clearPreviewAd() {
        eventBus.removeStickyEvent(AdSelectedEvent.class);
    }

    /**
     * Returns an empty string when no preview is stored or its ad is null.
     */
    public String getPreviewTitle() {
        AdSelectedEvent event = getPreviewEvent();

        if (event != null) {
            Ad ad = event.getAd();

            if (ad != null) {
                return ad.getTitle();
            }
        }
        return "";
    }

    /**
     * Requires a stored preview, otherwise getPreviewEvent returns null and this throws; the copy
     * keeps fields such as title, category, price and attributes while ids, location, contact
     * details, description, pictures and features are blanked.
     */
    public Ad createTemplateCopy() {
        Ad ad = getPreviewEvent().getAd().makeCopy();
        ad.setId("");
        ad.setFullAddress("");
        ad.setAddressCity("");
        ad.setAddressState("");
        ad.setAddressStreet("");
        ad.setAddressZipCode("");
        ad.setAddressLatitude("");
        ad.setAddressLongitude("");
        ad.setDescription("");
        ad.setLocationId("");
        ad.setLocationLatitude("");
        ad.setLocationLongitude("");
        ad.setPictures(new AdPictureList());
        ad.setUserId("");
        ad.setUserEmail("");
        ad.setPosterContactName("");
        ad.setPhoneNumber("");
        ad.clearActiveFeatures();
        ad.clearPurchasedFeatures();

        // The preview is consumed, so afterwards hasPreviewAd is false and a second call would
        // throw.
        clearPreviewAd();
        return ad;
    }
}
