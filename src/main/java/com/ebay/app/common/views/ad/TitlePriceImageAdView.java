/*
 * Shows an ad's title, thumbnail and price in a FrameLayout, and implements AdView so a
 * TitlePriceImageAdPresenter can push data into it. Data arrives three ways, all handed to the
 * presenter: a model through setAd, an AdPageSourceEvent from the EventBus while the window is
 * visible, and a conversation stream through subscribeMessages. A click opens the ad's details
 * once setClickHandling has been called. In the layout editor the constructor returns before
 * inflating, so every field stays null.
 */
package com.ebay.app.common.views.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ebay.app.R;
import com.ebay.app.common.activities.SingleAdDetailsActivity;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.glide.GlideListeners;
import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.views.ad.presenters.TitlePriceImageAdPresenter;
import com.ebay.app.p2pPayments.views.P2pInvoiceAdPriceView;
import com.belrevex.messageBox.models.ConversationState;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This view displays the title, price, and image of an ad.
 */
public class TitlePriceImageAdView extends FrameLayout implements AdView {

    private TextView titleView;
    private P2pInvoiceAdPriceView priceView;
    private ImageView thumbnailView;

    private TitlePriceImageAdPresenter presenter;

    public TitlePriceImageAdView(Context context) {
        this(context, null);
    }

    public TitlePriceImageAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitlePriceImageAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In edit mode, nothing is inflated and the presenter and views stay null.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.title_price_image_ad_view, this, true);

        presenter = new TitlePriceImageAdPresenter(this);

        titleView = (TextView) findViewById(R.id.ad_title);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);

        priceView = (P2pInvoiceAdPriceView) findViewById(R.id.ad_price);
        // setAdPrice goes through bindPrice, which never changes the colour, so this secondary
        // colour persists for prices set that way.
        priceView.setPriceAndCurrencySymbolTextColor(ContextCompat.getColor(getContext(), R.color.textSecondaryLightBackground));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        final EventBus bus = EventBus.getDefault();
        if (visibility == VISIBLE) {
            // The check is needed because EventBus rejects registering the same subscriber twice,
            // and this callback can fire VISIBLE more than once.
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } else {
            // Any state other than VISIBLE unregisters, so events are only received while the
            // window is shown.
            bus.unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Every event rebinds the view with the event's ad, whichever ad
     * the view was showing before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AdPageSourceEvent event) {
        presenter.bindModel(new AdSimpleViewModel(event.getAd()));
    }

    public void setAd(AdSimpleViewModel model) {
        presenter.bindModel(model);
    }

    public void subscribeMessages(Observable<ConversationState> conversationIoStream) {
        presenter.observeConversations(conversationIoStream);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setThumbnail(String url) {
        // The request manager uses the application context rather than the view's, and the image
        // cross-fades into the thumbnail when it loads.
        GlideHelper.getRequestManager(getContext().getApplicationContext()).load(url)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(GlideListeners.crossFadeListener(thumbnailView, null))
            .into(thumbnailView);
    }

    @Override
    public void setAdPrice(AdPrice adPrice) {
        priceView.setPrice(adPrice);
    }


    @Override
    public void setClickHandling(Ad ad) {
        // Replaces any earlier click listener; the lambda keeps this ad until the method is called
        // again.
        setOnClickListener(view -> openAdDetails(ad, view));
    }

    private static void openAdDetails(Ad ad, View view) {
        // If no activity can be found from the view's context, the click does nothing.
        final Activity activity = MiscUtils.findActivity(view.getContext());
        if (activity != null) {
            Intent intent = SingleAdDetailsActivity.createIntent(ad);
            // Passes the calling activity's class name as ParentActivity.
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing details activity forward instead
            // of stacking a new one.
            intent.putExtra("ParentActivity", activity.getClass().getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }


    @Override
    public void hide() {
        setVisibility(GONE);
    }
}
