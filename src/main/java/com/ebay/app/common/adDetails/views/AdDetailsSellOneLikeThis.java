/*
 * A row, hidden at first, whose title tap goes to a SimilarAdPresenter. While the window is
 * visible, the view takes the ad from the sticky AdPageSourceEvent and binds the presenter to it.
 * The presenter calls back startPostActivity, and the view launches the given intent with the
 * bundle attached under the "args" extra.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.actions.SimilarAdPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdDetailsSellOneLikeThis extends LinearLayout implements SimilarAdPresenter.SimilarAdView {


    private TextView titleView;
    protected SimilarAdPresenter presenter;

    public AdDetailsSellOneLikeThis(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsSellOneLikeThis(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The presenter is created before inflation. Subclasses can override initPresenter to
        // supply their own.
        initPresenter();
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.ad_details_sell_one_like_this, this, true);
        titleView = (TextView)findViewById(R.id.sell_one_like_this_title);

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPostSimilarClicked();
            }
        });
        //Start hidden
        setVisibility(View.GONE);
    }

    protected void initPresenter() {
        presenter = new SimilarAdPresenter<>(this);
    }

    @Override
    public void startPostActivity(Intent intent, Bundle bundle) {
        // The view's context must itself be a NavigationDrawerActivity, because it is cast
        // directly without unwrapping.
        NavigationDrawerActivity nav = (NavigationDrawerActivity) getContext();
        if (nav != null) {
            intent.putExtra("args", bundle);
            nav.startActivity(intent);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus eventBus = EventBus.getDefault();

        if(visibility == VISIBLE) {
            // Only register if we're not already registered.
            if(!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            // Unregistering while hidden means the sticky subscription rebinds the presenter once
            // the window is visible again.
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        // Being sticky, the subscription receives the last posted event as soon as the view
        // registers.
        presenter.bind(event.getAd());
    }

}
