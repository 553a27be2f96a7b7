/*
 * Shows the title block at the top of an ad's details page: a "wanted" label, the ad title, a
 * partner tag and an optional disclaimer, all inflated from one layout into a vertical
 * LinearLayout that starts hidden. While its window is visible the view is registered on the
 * default EventBus and receives the sticky AdPageEvent on the main thread. It passes that event's
 * ad and page type to an AdDetailsHeaderPresenter, which calls back into the public setters here
 * to fill in and show or hide each part.
 */
package com.ebay.app.common.adDetails.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdPageEvent;
import com.ebay.app.common.adDetails.views.actions.AdDetailsHeaderPresenter;
import com.ebay.app.common.views.ad.AdPartnerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdDetailsHeader extends LinearLayout  {

    private TextView wantedLabelView;
    private TextView adTitleView;
    private AdPartnerView partnerTagView;
    private TextView disclaimerTextView;
    private LinearLayout disclaimerContainer;
    /**
     * Field initializers run right after the superclass constructor and before the constructor
     * body, so the presenter already exists, holding this view, before any child view has been
     * looked up.
     */
    protected AdDetailsHeaderPresenter presenter = getPresenter();

    public AdDetailsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        // Attaching to this view puts the layout's children inside the header, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_details_header, this, true);

        wantedLabelView = (TextView)findViewById(R.id.wanted_label);
        adTitleView = (TextView)findViewById(R.id.adTitle);
        partnerTagView = (AdPartnerView)findViewById(R.id.partner_tag);
        disclaimerTextView = (TextView)findViewById(R.id.disclaimer_text_view);
        disclaimerContainer = (LinearLayout) findViewById(R.id.disclaimer_container);


        //Start hidden
        setVisibility(View.GONE);
    }


    protected AdDetailsHeaderPresenter getPresenter() {
        if (presenter == null)
            presenter = new AdDetailsHeaderPresenter(this);
        return presenter;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();

        // Because the subscription is sticky, registering again after the window returns delivers
        // the last posted AdPageEvent at once, so the header binds again without a new post.
        if (visibility == VISIBLE) {
            // Only register if we're not already registered.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            // Unregistering whenever the window is not visible stops events from reaching a header
            // that cannot be seen.
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageEvent event) {
        // Runs on the main thread, so the presenter may touch the child views directly.
        presenter.bindHeader(event.getAd(), event.getPageType());
    }

    /**
     * Walks the chain of ContextWrapper base contexts until one is an Activity, and returns null
     * if none is.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * The boxed argument is unboxed for the check, so it must not be null.
     */
    public void setWantedLabelVisibility(Boolean visibility) {
        if (null != wantedLabelView) {
            wantedLabelView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public void setTitle(String title) {
        if (adTitleView != null) {
            adTitleView.setVisibility(View.VISIBLE);
            adTitleView.setText(title);
            // Lets the user select and copy the title text.
            adTitleView.setTextIsSelectable(true);
        }
    }

    public void setPartnerLabel(int partnerId) {
        if (partnerTagView != null) {
            partnerTagView.setPartnerTag(partnerId);
        }
    }

    public void showPartnerTag(int packageId, int awaId) {
        if (partnerTagView != null) {
            partnerTagView.showPartnerTag(packageId, awaId);
        }
    }

    /**
     * The URL is parsed only when the tag is tapped, and is opened with an ACTION_VIEW intent
     * started from this view's context.
     */
    public void setPartnerTagUrl(final String url) {
        if (partnerTagView != null) {
            partnerTagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                }
            });
        }
    }

    public void hidePartnerTag() {
        if (partnerTagView != null) {
            partnerTagView.setVisibility(GONE);
        }
    }

    /**
     * Takes a string resource id, and makes the container visible before setting the text.
     */
    public void setDisclaimerText(int disclaimerTextId) {

        disclaimerContainer.setVisibility(VISIBLE);
        disclaimerTextView.setText(disclaimerTextId);

    }
}
