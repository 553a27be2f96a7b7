package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ebay.app.common.adDetails.activities.ExtendedInfoActivity;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.actions.ExtendedInfoPresenter;
import com.ebay.app.common.adDetails.views.extendedinfo.AdPropertyViewBuilder;
import com.ebay.app.common.models.ad.Ad;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The extended information of the ad shown on the ad page (e.g. a vehicle's history), one block
 * per item. It listens for the shown ad while its window is visible.
 */
public class AdDetailsExtendedInfo extends LinearLayout {

    protected ExtendedInfoPresenter presenter;

    public AdDetailsExtendedInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsExtendedInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        presenter = new ExtendedInfoPresenter(this);
        setVisibility(View.GONE);
    }

    /**
     * Shows the ad's extended information; tapping an item opens its page.
     */
    public void bind(Ad ad) {
        removeAllViews();
        new AdPropertyViewBuilder(getContext()).populateExtendedInfo(this, ad.getExtendedInfos(),
                info -> getContext().startActivity(ExtendedInfoActivity.createIntent(info, ad)));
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
        post(() -> presenter.bind(event.getAd()));
    }
}
