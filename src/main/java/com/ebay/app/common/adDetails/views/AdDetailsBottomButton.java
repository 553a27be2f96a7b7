/*
 * Shows a card button at the bottom of the ad details page whose click action depends on the ad.
 * It is the view for ContactButtonPresenter. A sticky AdPageSourceEvent binds the ad, and later
 * AdState events rebind it through bindUnlessHidden. The presenter chooses one of the show*Apply
 * methods to set the click handler and calls showButton to fade the card in. clickInProgress is
 * true from the moment showButton is called until the fade-in ends.
 */
package com.ebay.app.common.adDetails.views;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.cardview.widget.CardView;

import com.ebay.app.R;
import com.ebay.app.interest.AdInterestTracker;
import com.ebay.app.common.adDetails.AdCounterTracker;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.DetailTitle;
import com.ebay.app.common.adDetails.views.actions.ContactButtonPresenter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.AdState;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.AdCounterType;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.externalPartner.TreebayAdHandler;
import com.ebay.app.externalPartner.ZipRecruiterLinkHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class shows a button at the bottom of the ad details view connected to some relevant call to action.
 *
 * The presenter decides if there is a relevant action to take from this button.
 */
public class AdDetailsBottomButton extends CardView implements ContactButtonPresenter.ContactButtonView {
    /**
     * These children are looked up in the constructor, so they stay null while field initializers
     * run and inside getPresenter.
     */
    protected FrameLayout buttonContainer;
    protected TextView buttonText;
    private boolean clickInProgress = false;
    /**
     * Tracks click-outs. Each apply handler reports the ad here before it acts.
     */
    protected AdInterestTracker adTracker = AppConfig.instanceOf().getAdLoader();
    /**
     * Field initializers run after the CardView super constructor but before the rest of this
     * constructor, so getPresenter is called before the layout is inflated. A subclass override
     * also runs before that subclass's own fields are set.
     */
    protected ContactButtonPresenter presenter = getPresenter();

    public AdDetailsBottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsBottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ad_details_bottom_button, this, true);
        buttonContainer = (FrameLayout)findViewById(R.id.button);
        buttonText = (TextView)findViewById(R.id.button_text);
        // Starts hidden. showButton is what makes the card visible, through the fade-in animation.
        setVisibility(GONE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus eventBus = EventBus.getDefault();

        // Registers only while the window is visible, with a guard against registering twice.
        if (visibility == VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    @VisibleForTesting
    protected ContactButtonPresenter getPresenter() {
        return new ContactButtonPresenter<>(this);
    }

    @Subscribe (threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        // The sticky subscription makes sure the ad arrives even if it was posted before this view
        // registered.
        presenter.bind(event.getAd());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayContactButtonEvent(@NonNull AdState event) {
        // AdState events are not sticky, so only events posted while the view is registered reach
        // the presenter, together with the ad's active flag.
        presenter.bindUnlessHidden(event.getAd(), event.isActive());
    }

    @Override
    public void setButtonText(@StringRes int resourceId){
        // The text views can be null if the presenter calls back before the constructor has looked
        // them up.
        if (buttonText != null) {
            buttonText.setText(resourceId);
        }
    }

    @Override
    public void setButtonText(String text){
        if (buttonText != null) {
            buttonText.setText(text);
        }
    }

    @Override
    public void showTreebayApply(final Ad ad) {

        // Each show*Apply method replaces the single click listener on the container, so the last
        // one called decides the action.
        if (buttonContainer != null) {
            // Put on click listener on button
            buttonContainer.setOnClickListener(view -> onApplyClicked(ad, view));
        }
    }

    private void onApplyClicked(Ad ad, View view) {
        adTracker.onAdClickedOut(ad);
        // Records the click-out first, then hands the ad to a new TreebayAdHandler.
        new TreebayAdHandler().handleClick(ad);
    }

    @Override
    public void showZipRecruitApply(final Ad ad) {

        if (buttonContainer != null) {
            // Put on click listener on button
            buttonContainer.setOnClickListener(view -> onExternalClicked(ad, view));
        }
    }

    private void onExternalClicked(Ad ad, View view) {
        adTracker.onAdClickedOut(ad);
        // The ad opens on the external ZipRecruiter site, and true is passed as the handler's
        // second argument.
        new ZipRecruiterLinkHandler().openExternalWebsite(ad, true);
    }

    @Override
    public void showJobLinkApply(final Ad ad) {
        if (buttonContainer != null) {
            // Put on click listener on button
            buttonContainer.setOnClickListener(view -> onVipClicked(ad, view));
        }
    }

    private void onVipClicked(Ad ad, View view) {
        adTracker.onAdClickedOut(ad);
        // Sends an analytics secondary action with the label "ApplyOnline" under the ad's default
        // page name.
        new AnalyticsBuilder().setAd(ad).useDefaultPageName().setLabel("ApplyOnline").trackSecondaryAction("R2SExternalBegin");

        // tracking additional ad counter for this VIP click
        AdCounterTracker adCounterTracker = new AdCounterTracker();
        // Also reports a VIP click-out counter for the ad, separate from the interest tracker.
        adCounterTracker.reportCounter(AdCounterType.VIP_CLICK_OUT, ad);

        Uri jobLink = Uri.parse(ad.getJobLink());

        if(jobLink != null) {

            // Instead of opening the link here, the view posts it as a DetailTitle event for
            // another subscriber to handle.
            EventBus.getDefault().post(new DetailTitle(jobLink.toString()));
        }
    }

    @Override
    public void showButton() {
        // Marks a click as in progress until the fade-in finishes, which keeps isButtonShown false
        // in the meantime.
        this.clickInProgress = true;
        // The animation starts 500 ms after the call, and the card only becomes VISIBLE when the
        // animation starts.
        postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationUtils.fadeScaleIn(0.75f, 0, AdDetailsBottomButton.this, new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clears the flag only when the animation ends. A cancelled
                                    // animation leaves it set.
                                    clickInProgress = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // Nothing happens here
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                    // Nothing happens here
                                }
                            });
                        }
                    }, 500L
        );
    }

    @VisibleForTesting
    @Override
    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public boolean isButtonShown() {
        // True only when the view is not currently shown and no delayed fade-in is pending or
        // running.
        return !isShown() && !clickInProgress;
    }
}
