/*
 * Builds the contact panel on a CAS ad's details page: a merchant logo, then one button for each
 * available action (call, email, the merchant's other ads, website, map), with dividers between
 * them. The view starts hidden and gets its ad from a sticky AdPageSourceEvent. It receives that
 * event only while its window is visible, because it registers with the EventBus and
 * UserProfileManager then and unregisters otherwise. Each event, and each profile load for the
 * ad's owner, triggers refreshViews, which rebuilds the whole panel. Buttons that depend on
 * profile data (other ads, website, logo) therefore appear once the profile arrives. Every button
 * reports its click through AdClickListener before running its own action.
 */
package com.ebay.app.cas.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.interest.AdInterestTracker;
import com.ebay.app.common.adDetails.AdCounterTracker;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.DetailTitle;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.glide.GlideListeners;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.AdCounterType;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.EulaManager;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.ContactButton;
import com.ebay.app.common.widgets.UrlImageView;
import com.ebay.app.contactPoster.actions.ContactAction;
import com.ebay.app.contactPoster.actions.ContactLauncher;
import com.ebay.app.search.activities.PostersAdListActivity;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdDetailsCasLayout extends LinearLayout {

    /**
     * Fetched once at construction from AppConfig; AdClickListener reports every button click to
     * it.
     */
    private AdInterestTracker adActions = AppConfig.instanceOf().getAdLoader();
    private static final String logTag = Logger.tagFor(AdDetailsCasLayout.class);

    private UrlImageView merchantLogoView;

    /**
     * Set only by the sticky event handler; while it is null, refreshViews hides the view.
     */
    Ad ad;

    /**
     * Registered only while the window is visible. A profile load refreshes the panel only when
     * its user id matches the ad owner's id, compared case-insensitively; loads for other users
     * are ignored.
     */
    private RepositoryListener.RepositoryListenerAdapter<UserProfile> profileListener = new RepositoryListener.RepositoryListenerAdapter<UserProfile>() {

        @Override
        public void onLoaded(String userId, UserProfile item) {
            refreshIfChanged(userId);
        }

        private void refreshIfChanged(String userId) {
            if (StringUtils.equalsIgnoreCase(userId, UserProfileManager.getUserIdFromAd(ad))) {
                refreshViews();
            }
        }
    };

    /**
     * Starts gone so nothing shows until refreshViews has a loaded CAS ad; children stack
     * vertically.
     */
    public AdDetailsCasLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setVisibility(View.GONE);
    }

    public AdDetailsCasLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rebuilds only for a non-null CAS ad whose details have loaded; any other state hides the
     * panel. All children are cleared first, so repeated calls from events and profile loads never
     * pile up duplicate buttons.
     */
    final void refreshViews() {
        if (ad != null && ad.isCASAd() && ad.getDetailsLoaded()) {
            removeAllViews();
            // Inflating with attachToRoot true adds the layout's views, logo included, directly to
            // this view.
            LayoutInflater.from(getContext()).inflate(R.layout.ad_details_cas_layout, this, true);

            // Looked up again after every inflate because removeAllViews discarded the previous
            // logo view.
            merchantLogoView = (UrlImageView) findViewById(R.id.cas_merchant_logo);
            setCasMerchantLogoImage(ad);

            // The call click counts a phone contact before asking ContactAction for the number.
            if (ad.acceptsPhoneCalls()) {
                ContactButton contactButton = createContactButton();
                contactButton.setImageResource(R.drawable.ic_fab_phone_24dp);
                contactButton.setText(R.string.RespondCall);
                contactButton.setColor(ActivityCompat.getColor(getContext(), R.color.primary));
                contactButton.setOnClickListener(new AdClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);

                        new AdCounterTracker().incrementCounter(AdCounterType.phone, ad);
                        callMerchant(ad);
                    }
                });
                addView(contactButton);
            }

            if (ad.isContactMethodEnabled(Ad.ContactMethod.EMAIL)) {
                ContactButton contactButton = createContactButton();
                contactButton.setImageResource(R.drawable.ic_fab_email_24dp);
                contactButton.setText(R.string.Email);
                contactButton.setColor(ActivityCompat.getColor(getContext(), R.color.primary));
                contactButton.setOnClickListener(new AdClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);

                        ContactLauncher contactLauncher = new ContactLauncher(getContext());
                        contactLauncher.contact(ad, Ad.ContactMethod.EMAIL, null);
                    }
                });
                addView(contactButton);
            }

            // Shown only when the owner's profile reports more than one active ad; a count of 1, a
            // null count or no profile yet hides it.
            if (hasMultipleActiveAds(ad)) {
                ContactButton contactButton = createContactButton();
                contactButton.setImageResource(R.drawable.ic_person);
                contactButton.setText(R.string.merchant_other_ads);
                contactButton.setColor(ActivityCompat.getColor(getContext(), R.color.primary));
                contactButton.setOnClickListener(new AdClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);

                        new AnalyticsBuilder()
                            .setAd(ad)
                            .setPageName(AnalyticsUtils.getVipStatus(ad))
                            .trackSecondaryAction("RelatedAdSearch");

                        Intent intent = PostersAdListActivity.createIntent(ad);
                        getContext().startActivity(intent);
                    }
                });
                addView(contactButton);
            }

            if (hasWebsite(ad)) {
                ContactButton contactButton = createContactButton();
                contactButton.setImageResource(R.drawable.ic_click_out_24dp);
                contactButton.setText(R.string.merchants_website);
                contactButton.setColor(ActivityCompat.getColor(getContext(), R.color.primary));
                contactButton.setOnClickListener(new AdClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);

                        // The website is read again at click time from the current profile, and
                        // nothing is posted if that lookup returns null.
                        String merchantWebsite = getMerchantWebsite(ad);
                        if (merchantWebsite != null) {
                            EventBus.getDefault().post(new DetailTitle(merchantWebsite));
                        }
                    }
                });
                addView(contactButton);
            }

            if (hasLocation(ad)) {
                ContactButton contactButton = createContactButton();
                contactButton.setImageResource(R.drawable.ic_location_24dp);
                contactButton.setText(R.string.view_map);
                contactButton.setColor(ActivityCompat.getColor(getContext(), R.color.primary));
                contactButton.setOnClickListener(new AdClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);

                        // The map counter is incremented only in listing-based configurations.
                        if (AppConfig.instanceOf().isListingBased()) {
                            new AdCounterTracker().incrementCounter(AdCounterType.map, ad);
                        }
    
                        Intent mapIntent = ad.getMapIntent();
                        // resolveActivity checks that some app can handle the map intent, which
                        // avoids the ActivityNotFoundException startActivity would otherwise
                        // throw; if none can, a toast reports the failure.
                        if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(mapIntent);
                        } else {
                            ViewUtils.showToast(getResources().getString(R.string.StartMapError), Toast.LENGTH_LONG);
                        }
                    }
                });
                addView(contactButton);
            }

            // Dividers are added only after every button exists, because their placement depends
            // on the final child order.
            addDividers();
            setVisibility(VISIBLE);

        } else {
            setVisibility(View.GONE);
        }
    }

    private ContactButton createContactButton() {
        // With attachToRoot false, the button gets layout params from this parent without being
        // added yet; the caller adds it after configuring it.
        ContactButton button = (ContactButton) LayoutInflater.from(getContext()).inflate(R.layout.cas_button, this, false);
        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return button;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
                UserProfileManager.getInstance().addListener(profileListener);
            }
        } else {
            ContactAction.getInstance().dispose();
            eventBus.unregister(this);
            UserProfileManager.getInstance().removeListener(profileListener);
        }
    }
    
    /**
     * Because the subscription is sticky, the last AdPageSourceEvent posted before registering is
     * delivered as soon as register runs. It is handled on the main thread because it rebuilds
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        this.ad = event.getAd();
        refreshViews();
    }

    private boolean hasMultipleActiveAds(Ad ad) {
        UserProfile profile = UserProfileManager.getInstance().getProfileForUser(ad.getUserId());
        return profile != null && profile.getActiveAdCount() != null && profile.getActiveAdCount() > 1;
    }
    
    private boolean hasWebsite(Ad ad) {
        // A null or blank website hides the website button.
        return !StringUtils.isBlank(getMerchantWebsite(ad));
    }

    /**
     * Returns null when UserProfileManager has no profile for the ad's owner.
     */
    final String getMerchantWebsite(Ad ad) {
        UserProfile profile = UserProfileManager.getInstance().getProfileForUser(ad.getUserId());
        return profile != null ? profile.getUserWebsite() : null;
    }

    private boolean hasLocation(Ad ad) {
        return ad.getLocation() != null;
    }

    /**
     * Inserts a divider after each ContactButton that is not the last child; buttons call, email,
     * map become call, divider, email, divider, map. Each insert at i + 1 raises getChildCount,
     * and the loop then visits the new divider, which is not a ContactButton, so it is skipped.
     */
    private void addDividers() {
        for (int i = 0; i < getChildCount(); i++) {
            View currentChild = getChildAt(i);
            if (currentChild instanceof ContactButton && (i + 1) < getChildCount()) {
                addView(LayoutInflater.from(getContext()).inflate(R.layout.cas_button_divider, this, false), i + 1);
            }
        }
    }

    /**
     * Hands the number lookup to the shared ContactAction. The callback shows a toast when there
     * is no number, opens the dialer once a non-null URI arrives, and shows the EULA when one is
     * required; onLoadingStarted does nothing.
     */
    final void callMerchant(final Ad ad) {
        ContactAction.getInstance().contact(ad, getContext(), ContactAction.ContactActionType.PHONE_CALL, new ContactAction.ContactCallback() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onNoNumber() {
                ViewUtils.showToast(R.string.PhoneNumberNotAvailable, Toast.LENGTH_LONG);
            }

            @Override
            public void onUriReady(final Uri phone) {
                if (phone != null) {
                    dialPhone(phone, ad);
                }
            }

            @Override
            public void onEulaRequired() {
                EulaManager eulaManager = new EulaManager();
                // The cast requires this view to be hosted in a FragmentActivity for the EULA path
                // to work.
                eulaManager.showEula((FragmentActivity) getContext());
            }
        });
    }

    /**
     * Tracks the phone start before launching. ACTION_DIAL only opens the dialer with the number
     * filled in and places no call. On devices with no dialer, a warning is logged instead of the
     * app crashing.
     */
    private void dialPhone(Uri phoneUri, final Ad ad) {
        new AnalyticsBuilder().setAd(ad).setPageName("VIP").trackSecondaryAction("R2SPhoneBegin");
        Intent dialer = new Intent(Intent.ACTION_DIAL);
        dialer.setData(phoneUri);
        try {
            getContext().startActivity(dialer);
        } catch (ActivityNotFoundException e) {
            Logger.logWarningWithError(logTag, "Attempt to dial on a device which does not support phone", e);
        }
    }

    /**
     * Uses the logo URL from the owner's profile whenever a profile exists, even if that URL is
     * blank, and falls back to the ad's own logo URL only when there is no profile.
     */
    private void setCasMerchantLogoImage(final Ad ad){
        UserProfile profile = UserProfileManager.getInstance().getProfileForUser(ad.getUserId());
        String merchantLogoURL;

        if (profile != null) {
            merchantLogoURL = profile.getCasVipLogoURL();
        } else {
            merchantLogoURL = ad.getCasMerchantLogoURL();
        }

        if (merchantLogoView != null) {
            if (!StringUtils.isBlank(merchantLogoURL)) {
                // Reloads only when the URL differs, ignoring case, from the one the view already
                // holds; a blank URL hides the logo instead.
                if (!StringUtils.equalsIgnoreCase(merchantLogoURL, merchantLogoView.getUrl())) {
                    merchantLogoView.setUrl(merchantLogoURL);
                    // Glide loads the logo with automatic disk caching, shows a placeholder
                    // meanwhile, and cross-fades the image in through the listener.
                    GlideHelper.getRequestManager(getContext())
                            .load(merchantLogoURL)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                            .listener(GlideListeners.crossFadeListener(merchantLogoView, null))
                            .placeholder(R.drawable.image_placeholder)
                            .into(merchantLogoView);
                }
            } else {
                merchantLogoView.setVisibility(GONE);
            }
        }
    }

    /**
     * Base class for every button listener. Each subclass calls super.onClick first, so adActions
     * receives the current ad before the button's own action runs.
     */
    class AdClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            adActions.onCasButtonClicked(ad);
        }

    }

}
