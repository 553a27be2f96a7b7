/*
 * Builds a vertical bar of contact buttons (chat, email, SMS, phone and buy) below the ad. It is
 * the view for ContactButtonBarPresenter, which calls the set*Visible methods to show buttons and
 * attach their click handlers. A sticky AdPageSourceEvent stores the ad and binds it together with
 * the inherited shouldShow flag. Later AdState events rebind that stored ad. Clicks on chat,
 * email, SMS and phone post a ContactOption event, while buy goes to the external CAS site.
 * shouldShow is kept across state restore through a custom SavedState.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.interest.AdInterestTracker;
import com.ebay.app.cas.CasExternalLinkHandler;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.actions.ContactButtonBarPresenter;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.AdState;
import com.ebay.app.common.events.ContactOption;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.widgets.ContactButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A bar of wrapped buttons placed at the bottom of the ad view.
 */
public class AdDetailsContactButtonBar extends AnimatedSlideLayout {
    /**
     * Records a click-out when the buy button is pressed.
     */
    protected AdInterestTracker adTracker = AppConfig.instanceOf().getAdLoader();
    private ContactButton chatButton;
    private ContactButton emailButton;
    private ContactButton smsButton;
    private ContactButton phoneButton;
    private ContactButton buyButton;
    /**
     * The ad from the last AdPageSourceEvent. The AdState handler and the buy click both use it,
     * and it stays null until that event arrives.
     */
    private Ad ad;
    private ContactButtonBarPresenter presenter;

    public AdDetailsContactButtonBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsContactButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ad_details_contact_button_bar, this, true);

        // The presenter is created before the buttons are looked up, so it exists before any bus
        // event can reach this view.
        presenter = getPresenter();

        // The other buttons get an icon, the accent colour and centred gravity. The buy button
        // gets a text label instead of an icon.
        chatButton = (ContactButton) findViewById(R.id.ad_details_bottom_button_chat);
        chatButton.setImageResource(R.drawable.ic_fab_chat_24dp);
        chatButton.setColor(ContextCompat.getColor(context, R.color.accentPrimary));
        chatButton.setGravity(Gravity.CENTER);

        emailButton = (ContactButton) findViewById(R.id.ad_details_bottom_button_email);
        emailButton.setImageResource(R.drawable.ic_fab_email_24dp);
        emailButton.setColor(ContextCompat.getColor(context, R.color.accentPrimary));
        emailButton.setGravity(Gravity.CENTER);

        smsButton = (ContactButton) findViewById(R.id.ad_details_bottom_button_sms);
        smsButton.setImageResource(R.drawable.ic_fab_sms_30dp);
        smsButton.setColor(ContextCompat.getColor(context, R.color.accentPrimary));
        smsButton.setGravity(Gravity.CENTER);

        phoneButton = (ContactButton) findViewById(R.id.ad_details_bottom_button_phone);
        phoneButton.setImageResource(R.drawable.ic_fab_phone_24dp);
        phoneButton.setColor(ContextCompat.getColor(context, R.color.accentPrimary));
        phoneButton.setGravity(Gravity.CENTER);

        buyButton = (ContactButton) findViewById(R.id.ad_details_bottom_button_buy);
        buyButton.setText(R.string.cas_buy_button_text);
        buyButton.setColor(ContextCompat.getColor(context, R.color.accentPrimary));
        buyButton.setGravity(Gravity.CENTER);

        setOrientation(VERTICAL);
        // The bar starts hidden.
        setVisibility(View.GONE);
    }

    @VisibleForTesting
    protected ContactButtonBarPresenter getPresenter() {
        // Created lazily and cached, so the constructor and the AdState handler share the same
        // presenter instance.
        if(presenter == null) {
            presenter = new ContactButtonBarPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onWindowVisibilityChanged (int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus eventBus = EventBus.getDefault();

        // Bus registration follows window visibility, with a guard against registering twice.
        if (visibility == VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        // The ad is stored before binding so that later AdState events and buy clicks refer to
        // this same ad.
        this.ad = event.getAd();
        presenter.bind(ad, shouldShow);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull AdState event) {
        // Uses the stored ad, which is null if no AdPageSourceEvent has arrived yet, together with
        // shouldShow and the event's active flag.
        getPresenter().bindIfAllowed(ad, shouldShow, event.isActive());
    }

    public void setChatVisible(boolean visible) {
        chatButton.setVisibility(visible ? VISIBLE : GONE);
        // A hidden button also loses its listener. A visible one posts a ContactOption for its
        // contact method.
        chatButton.setOnClickListener(visible ? new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ContactOption(Ad.ContactMethod.CHAT));
            }
        } : null);
    }

    public void setEmailVisible(boolean visible) {
        emailButton.setVisibility(visible ? VISIBLE : GONE);
        emailButton.setOnClickListener(visible ? new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ContactOption(Ad.ContactMethod.EMAIL));
            }
        } : null);
    }

    public void setSmsVisible(boolean visible) {
        smsButton.setVisibility(visible ? VISIBLE : GONE);
        smsButton.setOnClickListener(visible ? new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS and phone options also carry the button that was tapped.
                EventBus.getDefault().post(new ContactOption(Ad.ContactMethod.SMS, smsButton));
            }
        } : null);
    }

    public void setPhoneVisible(boolean visible) {
        phoneButton.setVisibility(visible ? VISIBLE : GONE);
        phoneButton.setOnClickListener(visible ? new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ContactOption(Ad.ContactMethod.PHONE, phoneButton));
            }
        } : null);
    }

    public void setBuyVisible(boolean visible) {
        buyButton.setVisibility(visible ? VISIBLE : GONE);
        // The colour is set to white on every call, whether the button is being shown or hidden.
        buyButton.setColor(ContextCompat.getColor(getContext(), R.color.white));
        // Hiding the button removes its click listener.
        buyButton.setOnClickListener(visible ? view -> onBuyClicked(view) : null);
    }

    private void onBuyClicked(View view) {

        // The click-out is tracked for every buy click, but only CAS ads go on to launch the
        // external site.
        adTracker.onAdClickedOut(ad);

        if (ad.isCASAd()) {
            CasExternalLinkHandler action = new CasExternalLinkHandler();
            action.launchExternalWebsite(ad);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();

        SavedState ss = new SavedState(parcelable);
        // Only shouldShow is saved on top of the superclass state.
        ss.setFlag(shouldShow);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not this SavedState goes straight to the superclass, and shouldShow is
        // left unchanged.
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restores the flag that onSaveInstanceState stored.
        shouldShow = ss.getFlag();
    }

    /**
     * Parcelable wrapper that carries shouldShow as a string next to the superclass state.
     */
    private static class SavedState extends BaseSavedState {
        private Boolean restoredFlag;
        SavedState(Parcel in) {
            super(in);
            // The flag is read back from its string form. A null flag is written as "null", which
            // Boolean.valueOf reads as false.
            restoredFlag = Boolean.valueOf(in.readString());
        }
        SavedState(Parcelable superState) {
            super(superState);
        }

        Boolean getFlag() {
            return restoredFlag;
        }
        void setFlag(Boolean flag) {
            restoredFlag = flag;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state, which matches the order the Parcel constructor
            // reads it in.
            out.writeString(String.valueOf(restoredFlag));
        }

        /**
         * Android uses this creator to rebuild SavedState from a Parcel when state is restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
