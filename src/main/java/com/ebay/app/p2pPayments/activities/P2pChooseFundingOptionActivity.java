/*
 * Lists the funding options passed in the intent so the user can pick one to pay with. Once the
 * user picks, the screen closes. The adapter turns a pick into a sticky P2pFundingSelection event
 * on the default EventBus. This activity subscribes while resumed and finishes on any such event.
 * A null or empty list closes the screen at creation, and a new intent with options refreshes the
 * list in place. A missing extra key throws.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adapters.decorations.DrawableItemDecoration;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.p2pPayments.adapters.FundingOptionAdapter;
import com.ebay.app.p2pPayments.events.P2pFundingSelection;
import com.ebay.app.p2pPayments.models.P2pFundingOption;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lets the user pick the funding option to pay with
 */
public class P2pChooseFundingOptionActivity extends NavigationDrawerActivity {
    private RecyclerView fundingOptionsList;
    private FundingOptionAdapter fundingOptionAdapter;

    public static void start(Context context, ArrayList<P2pFundingOption> fundingOptions) {
        Intent intent = new Intent(context, P2pChooseFundingOptionActivity.class);
        intent.putParcelableArrayListExtra("FundingOptions", fundingOptions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so the base class already sees the new value while it
        // creates itself.
        mFirstPass = false;
        super.onCreate(savedInstanceState);
        trackScreenView();

        // The layout is attached into the base class's main content container, not set as the
        // whole content view.
        LayoutInflater.from(this).inflate(R.layout.p2p_choose_funding_option_activity, (ViewGroup)getMainContentView(), true);

        // If the p2p payment feature is not enabled, then remove the paypal logo
        ((ImageView) findViewById(R.id.p2p_payment_logo)).setVisibility(!AppConfig.instanceOf().createP2pPaymentConfig().isSellerPaymentsEnabled() ? View.GONE : View.VISIBLE);

        Intent intent = getIntent();
        // A missing intent or extra key is a programming error and throws. An extra that is
        // present but empty is handled by the check further down.
        if (intent == null || !intent.hasExtra("FundingOptions")) {
            throw new IllegalArgumentException("ArrayList<P2pFundingOption> needs to be passed in intent");
        }

        fundingOptionsList = (RecyclerView) findViewById(R.id.choose_funding_options_list);

        fundingOptionAdapter = new FundingOptionAdapter();

        fundingOptionsList.setHasFixedSize(true);

        // use a linear layout manager
        fundingOptionsList.setLayoutManager(new LinearLayoutManager(this));

        // Each item is separated by the mild gray divider drawable, with a 5dp value converted to
        // pixels for this screen's density.
        fundingOptionsList.addItemDecoration(
                new DrawableItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider_mild_gray_background), ViewUtils.dpToPx(this, 5))
        );

        // The list and its decoration are set up, but when there are no options no adapter is
        // attached before finish().
        if (hasNoFundingOptions(intent)) {
            finish();
        } else {
            ArrayList<P2pFundingOption> funding = intent.getParcelableArrayListExtra("FundingOptions");
            fundingOptionAdapter.setFundingOptions(funding);
            fundingOptionsList.setAdapter(fundingOptionAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the register call in onResume, so selection events are
        // only handled while the screen is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final EventBus eventBus = EventBus.getDefault();
        // The old sticky selection is removed before registering. Registration delivers sticky
        // events at once, so a leftover selection from an earlier pick would otherwise close this
        // screen as soon as it resumed.
        eventBus.removeStickyEvent(P2pFundingSelection.class);
        eventBus.register(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The existing presenter is reused through updateFundingOptions. setIntent is not called,
        // so getIntent() still returns the first intent.
        if (intent == null || hasNoFundingOptions(intent)) {
            finish();
        } else{
            ArrayList<P2pFundingOption> funding = intent.getParcelableArrayListExtra("FundingOptions");
            fundingOptionAdapter.updateFundingOptions(funding);
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.PayingWith);
    }

    @Override
    protected BaseFragment getInitialFragment() {
        return null;
    }

    /**
     * This finishes on any selection. That includes the sticky event posted when an option is
     * picked and the non-sticky event with a null option from onNoOptions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(P2pFundingSelection fundingSelection) {
        finish();
    }

    private boolean hasNoFundingOptions(Intent intent) {
        List<P2pFundingOption> funding = intent.getParcelableArrayListExtra("FundingOptions");
        // Both a null list and an empty list count as having no options.
        return funding == null || funding.size() == 0;
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    private void trackScreenView() {
        new AnalyticsBuilder().track("P2PPaymentSendMethod");
    }
}
