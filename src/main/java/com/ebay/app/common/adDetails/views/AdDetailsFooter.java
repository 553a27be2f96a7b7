package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.AdStateEvent;
import com.ebay.app.common.adDetails.views.actions.AdDetailsFooterPresenter;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.flagAds.FlagAdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The foot of the ad page: the ad's id, how often it was viewed, when it was posted (or its
 * status while pending), and the user's action on the ad (reporting it). It listens for the shown ad while its
 * window is visible; the presenter decides what shows.
 */
public class AdDetailsFooter extends LinearLayout {

    protected AdDetailsFooterPresenter presenter;
    private final TextView adIdView;
    private final TextView viewCountView;
    private final TextView notAvailableView;
    private final TextView timeStampView;
    private final TextView userActionsView;

    public AdDetailsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        adIdView = addLine();
        viewCountView = addLine();
        notAvailableView = addLine();
        notAvailableView.setText(R.string.NotAvailable);
        timeStampView = addLine();
        userActionsView = addLine();
        userActionsView.setText(R.string.ReportAd);
        presenter = new AdDetailsFooterPresenter(this);
        setVisibility(View.GONE);
    }

    private TextView addLine() {
        TextView line = new TextView(getContext());
        line.setVisibility(GONE);
        addView(line);
        return line;
    }

    public void setAdId(Ad ad) {
        adIdView.setText(getResources().getString(R.string.AdIdLabel, ad.getId()));
        adIdView.setVisibility(VISIBLE);
    }

    public void setViewCount(int pluralsResId, int count, String formattedCount) {
        viewCountView.setText(getResources().getQuantityString(pluralsResId, count, formattedCount));
    }

    public void showViewCount() {
        viewCountView.setVisibility(VISIBLE);
        notAvailableView.setVisibility(GONE);
    }

    public void hideViewCount() {
        viewCountView.setVisibility(GONE);
    }

    public void showNotAvailableLabel() {
        notAvailableView.setVisibility(VISIBLE);
    }

    /**
     * Shows the status of a pending ad: the entry at statusIndex of the given string array.
     */
    public void setStatus(int arrayResId, int statusIndex) {
        String[] names = getResources().getStringArray(arrayResId);
        if (statusIndex >= 0 && statusIndex < names.length) {
            setTimeStamp(names[statusIndex]);
        }
    }

    public void setTimeStamp(int stringResId) {
        setTimeStamp(getResources().getString(stringResId));
    }

    public void setTimeStamp(String timeStamp) {
        timeStampView.setText(timeStamp);
        timeStampView.setVisibility(VISIBLE);
    }

    public void hideTimeStamp() {
        timeStampView.setVisibility(GONE);
    }

    /**
     * Shows the action to report the ad: it hands the report reasons to the report dialog and asks
     * the ad page to open it (or to say that this device already reported the ad).
     */
    public void showUserActions(Ad ad) {
        userActionsView.setOnClickListener(v -> {
            AppConfig.instanceOf().getFlagAdConfig().reportAd(ad.getId());
            EventBus.getDefault().post(new AdStateEvent(new FlagAdManager().isAdFlagged(ad.getId()), ad));
        });
        userActionsView.setVisibility(VISIBLE);
    }

    public void hideUserActions() {
        userActionsView.setVisibility(GONE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        if (event.getAd() != null) {
            presenter.bindFooter(event.getAd());
        }
    }
}
