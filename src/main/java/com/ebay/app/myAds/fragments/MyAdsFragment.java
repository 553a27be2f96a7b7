package com.ebay.app.myAds.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.MyAdListNudgeEvent;
import com.ebay.app.common.events.ShowEvent;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.FeaturesListener;
import com.ebay.app.featurePurchase.fragments.ToolTipDialogFragment;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.myAds.AdMenuUtil;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.ebay.app.myAds.adapters.AdSwipeCallback;
import com.ebay.app.myAds.adapters.MyAdsAdapter;
import com.ebay.app.myAds.deletion.DeleteAdRequest;
import com.ebay.app.myAds.fragments.dialogs.DeleteReasonDialog;
import com.ebay.app.myAds.options.MyAdsOptions;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.postAd.activities.AbstractEditAdActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.postAd.transmission.PostAdResult;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * My Ads list with multi-select actions for edit, activate, pay and delete, and a page-view report
 * that waits while a deep link is pending.
 */
public class MyAdsFragment extends BaseAdListFragment implements View.OnClickListener {

    public static final String TAG = Logger.tagFor(MyAdsFragment.class);
    private BehaviorProcessor<AdList> adListSubject;

    private MyAdListNudgeEvent p2pPaymentCard;
    private boolean deepLinkPending = false;

    private Disposable subscription;

     {
        adListSubject = BehaviorProcessor.create();
    }

    @Override
    protected PagedAdListAdapter getAdRepoRecyclerViewAdapter(AdRepository adRepository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode actionMode) {
        return createAdapter(adRepository, displayType, actionMode);
    }

    @Override
    protected ItemTouchHelper getItemTouchHelper(PagedAdListAdapter adapter) {
        return createItemTouchHelper((MyAdsAdapter) adapter);
    }

    @Override
    protected AdRepository getRepository() {
        return getMyAdsRepository();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ToolTipDialogFragment.dismissExisting(getFragmentManager());
        super.onSaveInstanceState(outState);

        //saving state of adapter
        outState.putBundle("adapter_state", ((MyAdsAdapter)mRecyclerAdapter).saveInstanceState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Activity activity = getActivity();
        Intent intent = activity != null ? activity.getIntent() : null;

        // While this is true, page-view reports are held back until handleDeepLinkRefresh or
        // onNoAds clears it.
        deepLinkPending = intent != null && intent.getBooleanExtra("com.ebay.app.DeepLink", false);

        // Restores what onSaveInstanceState stored under the same "adapter_state" key.
        if(savedInstanceState != null) {
            ((MyAdsAdapter)mRecyclerAdapter).restoreInstanceState(savedInstanceState.getBundle("adapter_state"));
        }

        if(!UserAccountManager.getInstance().isLoggedIn()) {
            // onNoAds clears deepLinkPending first, so the report below is tracked at once instead
            // of deferred.
            onNoAds();
            // Not logged in: the ad list stays empty, so the page view is reported here
            reportAdListPageViewToGoogleAnalytics(new AdList());
        } else {
            hideNoAds();
        }
        return mRootView;
    }

    @Override
    public void onClick(String tag, int which, Bundle bundle) {
        switch(tag){
            case "errorDialog":
                // Only a failed GetUserAdsRequest logs out and returns home; other error dialogs
                // need nothing here.
                if("GetUserAdsRequest".equals(bundle.getString("requestClass"))) {
                    logoutAndGoToHome(makeDimensions().useDefaultPageName());
                }
                break;
            case "confirmUserAdDelete":
                // The keys "ads" and "ad" must match what confirmDeleteAds puts in the bundle. A
                // null list does nothing.
                List<Ad> adsToDelete = bundle.getParcelableArrayList("ads");
                if (adsToDelete != null) {
                    for (Ad ad : adsToDelete) {
                        // Analytics go out per ad, so cancelling a three-ad delete records three
                        // DeleteAdCancel events.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            new AnalyticsBuilder().setAd(ad).setPageName("MyAdsMain").trackSecondaryAction("DeleteAdCancel");
                        } else if (which == DialogInterface.BUTTON_POSITIVE) {
                            new AnalyticsBuilder().setAd(ad).setPageName("MyAdsMain").trackSecondaryAction("DeleteAdAttempt");
                            getMyAdsRepository().deleteAd(ad);
                        }
                    }
                }
                break;
            case "deleteReasonDialog":
                Ad adToDelete = bundle.getParcelable("ad");
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    new AnalyticsBuilder().setAd(adToDelete).setPageName("MyAdsMain").trackSecondaryAction("DeleteAdCancel");
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The reason request is built only when isFirstRunPending holds; otherwise
                    // deleteAdInternal gets null.
                    DeleteAdRequest adRequest = null;
                    if (AppConfig.instanceOf().isFirstRunPending()){
                        adRequest  = new DeleteAdRequest(bundle);
                    }
                    getMyAdsRepository().deleteAdInternal(adToDelete, adRequest );
                    ((MyAdsAdapter) mRecyclerAdapter).removeAdState(adToDelete);
                }
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
        // Clearing the card lets the first nudge event after resume be tracked again.
        p2pPaymentCard = null;
    }

    @Override
    public void onResume() {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        super.onResume();

    }

    @Override public void onDestroy() {
        // Disposing the pending subscription keeps the deferred page-view report from firing after
        // destroy.
        cancelSubscription();
        super.onDestroy();
    }

    private void cancelSubscription() {
        if (isSubscriptionActive()) {
            subscription.dispose();
        }
    }

    private boolean isSubscriptionActive() {
        return subscription != null && !subscription.isDisposed();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clearing the card lets the first nudge event after a refresh be tracked again.
        p2pPaymentCard = null;
    }

    protected MyAdsRepository getMyAdsRepository() {
        return MyAdsRepository.getInstance();
    }

    protected MyAdsAdapter createAdapter(AdRepository adRepository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode actionMode) {
        // The cast requires the host activity to implement FeaturesListener; otherwise this throws
        // ClassCastException.
        return new MyAdsAdapter(this, getMyAdsRepository(), getDisplayType(), getActionMode(), getFeatureRepository(), (FeaturesListener) getActivity(), AppSettingsManager.getInstance());
    }

    protected ItemTouchHelper createItemTouchHelper(MyAdsAdapter adapter) {
        AdSwipeCallback callback = new AdSwipeCallback(adapter);
        return new ItemTouchHelper(callback);
    }

    protected PurchasableFeatureRepository getFeatureRepository() {
        return PurchasableFeatureRepository.getInstance();
    }

    public void reloadAdapter() {
        if (mRecyclerAdapter != null) {
            ((MyAdsAdapter) mRecyclerAdapter).resetFeatureState();
        }
    }

    /**
     * Get the feature order held by the adapter, or an empty map when there is no adapter
     */
    public Map<String, List<PurchasableFeature>> getPurchasableFeatures(){
        if (mRecyclerAdapter != null) {
            return ((MyAdsAdapter) mRecyclerAdapter).getFeatureOrder();
        }
        return new HashMap<>();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.noAdsImage) {
            gotoPostAd();
        }

    }

    @Subscribe
    public void onEvent(PostAdResult postAdResult) {
        // No threadMode, so this runs on the posting thread. Only retryable results refresh, and
        // only for a logged-in user.
        if (postAdResult.isRetryable() && UserAccountManager.getInstance().isLoggedIn()) {
            MyAdsRepository.getInstance().forceRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyAdsOptions myAdsOptions) {
        handleDeepLinkRefresh(myAdsOptions.getEnabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyAdListNudgeEvent p2pPaymentCardEvent) {
        // Only the first nudge since the last pause or refresh is tracked; later events just
        // replace the stored card.
        if (p2pPaymentCard == null) {
            Log.d(TAG, "Sending P2PPaymentCardLoaded event");
            new AnalyticsBuilder().setPageName("MyAdsMain").trackSecondaryAction("P2PPaymentCardLoaded");
        }
        p2pPaymentCard  = p2pPaymentCardEvent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowEvent showEvent){
        MyAdsAdapter myadsAdapter = (MyAdsAdapter) mRecyclerAdapter;
        myadsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNoAds() {
        // With no ads the list stays visible but shrinks to its content height; hideNoAds restores
        // MATCH_PARENT.
        mRecyclerView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRecyclerView.setLayoutParams(layoutParams);
        // Clearing the flag lets the empty-list page view go out at once.
        resetDeepLink();
    }

    @Override
    protected void hideNoAds() {
        super.hideNoAds();

        if (mRecyclerView != null) {
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mRecyclerView.setLayoutParams(layoutParams);
        }
    }

    private void gotoPostAd() {
        gotoActivity(PostActivity.class);
    }

    private void payToActivateAd(Ad ad) {
        // Nothing happens for a null or non-payable ad. Both Begin and Attempt are tracked before
        // the purchase starts.
        if (ad != null && ad.isPayable()) {
            new AnalyticsBuilder().setAd(ad)
                    .setPageName("MyAdsMain")
                    .trackSecondaryAction("ActivateAdBegin");
            new AnalyticsBuilder().setAd(ad)
                    .setPageName("MyAdsMain")
                    .trackSecondaryAction("ActivateAdAttempt");
            PurchasableItemOrder purchasableItemOrder = new PurchasableItemOrder(ad.getId(), FeatureConstants.SellingPoint.MY_ADS);
            getPaymentStrategy().startCheckout(purchasableItemOrder);
        }
    }

    private void editAd(Ad ad) {
        // Create and process edit intent.
        new AnalyticsBuilder().setAd(ad).setPageName("MyAdsMain").trackSecondaryAction("EditAdBegin");
        Intent intent = AbstractEditAdActivity.createEditIntent(ad.getId());
        // Request code 24612 links this launch to the result check in onActivityResult.
        startActivityForResult(intent, 24612);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 24612 && resultCode == 88581) {
            showNoNetworkSnackBar();
        }
    }

    private void toggleAdActive(Ad ad) {
        new AnalyticsBuilder().setAd(ad).setPageName("MyAdsMain").trackSecondaryAction(ad.isActive() ? "DeactivateAdAttempt" : "ActivateAdAttempt");
        getMyAdsRepository().toggleAdActive(ad);
    }

    private void confirmDeleteAds(ArrayList<Ad> ads) {
        for (Ad ad : ads) {
            new AnalyticsBuilder().setAd(ad).setPageName("MyAdsMain").trackSecondaryAction("DeleteAdBegin");
        }
        Bundle bundle = new Bundle();

        // A single ad while isFirstRunPending gets the reason dialog, keyed "ad"; any other count
        // gets the plain confirm alert, keyed "ads". onClick reads these keys by dialog tag.
        if(ads.size() == 1 && AppConfig.instanceOf().isFirstRunPending()){
            bundle.putParcelable("ad", ads.get(0));
            DeleteReasonDialog dialog = DeleteReasonDialog.newInstance(bundle,this);
            dialog.show(getActivity(),getFragmentManager(),"deleteReasonDialog");
        }else {

            bundle.putParcelableArrayList("ads", ads);

            AlertDialogFragment alert = new AlertDialogFragment.Builder("confirmUserAdDelete")
                    .setTitle(getString(R.string.deleteAdTitle))
                    .setMessage(getString(ads.size() > 1 ? R.string.deleteAdMessageMulti : R.string.deleteAdMessage))
                    .setPositiveButton(getString(R.string.OK))
                    .setPositiveListener(getClass())
                    .setNegativeButton(getString(R.string.Cancel))
                    .setNegativeListener(getClass())
                    .setCallbackObject(bundle)
                    .build();

            alert.showDialog(getActivity(), getFragmentManager());
        }
    }

    @Override
    protected Class getAdDetailsActivity() {
        return MyAdsAdDetailsActivity.class;
    }

    @Override
    protected BaseRecyclerViewAdapter.ActivationMode getActionMode() {
        return BaseRecyclerViewAdapter.ActivationMode.MULTIPLE;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.my_ad_list_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        int count = ((MyAdsAdapter) mRecyclerAdapter).getActivatedItemCount();
        int[] activatedItemPositions = ((MyAdsAdapter) mRecyclerAdapter).getActivatedItemPositions();

        // Returning false tells the action mode the menu was not updated.
        if (count == 0) {
            // No ad is selected, nothing to prepare
            return false;
        }

        // Edit and Delete are hidden, not removed, because the other branches look them up with
        // findItem and call setVisible on the result. A removed item would give null there.
        if (anyAdUploading(activatedItemPositions)) {
            // Edit/Delete is disabled while ad is uploading.
            menu.findItem(R.id.EditAd).setVisible(false);
            menu.findItem(R.id.DeleteAd).setVisible(false);

            menu.removeItem(R.id.PayToActivateAd);
            menu.removeItem(R.id.ActivateAd);
            menu.removeItem(R.id.DeactivateAd);

        } else if (count > 1) {
            menu.findItem(R.id.EditAd).setVisible(false);
            menu.findItem(R.id.DeleteAd).setVisible(true);

            // Only enable Pay to activate when single ad is selected
            menu.removeItem(R.id.PayToActivateAd);

            // Remove the activate/deactivate options
            menu.removeItem(R.id.ActivateAd);
            menu.removeItem(R.id.DeactivateAd);
        } else { //only 1 ad is selected

            menu.findItem(R.id.DeleteAd).setVisible(true);
            Ad ad = ((MyAdsAdapter) mRecyclerAdapter).getItemAtPosition(activatedItemPositions[0]);

            //show edit ad only for active ads and delayed ads
            menu.findItem(R.id.EditAd).setVisible(ad.isActive() || ad.isDelayed());
            AdMenuUtil.addAdMenuItems(ad, menu);
        }

        mode.setTitle(getResources().getQuantityString(R.plurals.AdSelectionCounter, count, count));
        return true;
    }

    private boolean anyAdUploading(int[] activatedItemPositions) {
        for (int position : activatedItemPositions) {
            // Adapter rows include top ads. getClassifiedAdCountWithTopAdsAt(position) - 1 turns a
            // row into a cached-ads index, e.g. a count of 3 classified ads up to that row gives
            // index 2.
            int adPosition = ((MyAdsAdapter) mRecyclerAdapter).getClassifiedAdCountWithTopAdsAt(position) -1;
            Ad ad = getMyAdsRepository().getCachedAds().get(adPosition);

            if (ad.isUploading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onClick(int position) {
        // Same row-to-index mapping as anyAdUploading. Taps on an uploading ad are ignored.
        int adPosition = ((MyAdsAdapter) mRecyclerAdapter).getClassifiedAdCountWithTopAdsAt(position) -1;
        Ad ad = getMyAdsRepository().getCachedAds().get(adPosition);

        if (!ad.isUploading()) {
            super.onClick(position);
        }
    }

    @Override
    protected boolean allowSwipeRefresh() {
        return UserAccountManager.getInstance().isLoggedIn();
    }
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();

        int[] activatedItemPositions = ((MyAdsAdapter) mRecyclerAdapter).getActivatedItemPositions();

        // With nothing selected, the item goes straight to the base class.
        if (activatedItemPositions.length == 0) {
            return super.onActionItemClicked(mode, item);
        }

        // Edit, activate and pay act only on the first selected ad; Delete gathers every selected
        // one.
        Ad ad = ((MyAdsAdapter) mRecyclerAdapter).getItemAtPosition(activatedItemPositions[0]);

        if (id == R.id.EditAd) {
            editAd(ad);
        } else if (id == R.id.ActivateAd || id == R.id.DeactivateAd) {
            toggleAdActive(ad);
        } else if (id == R.id.PayToActivateAd) {
            payToActivateAd(ad);
        } else if (id == R.id.DeleteAd) {
            ArrayList<Ad> adsToDelete = new ArrayList<>();
            for (int position : activatedItemPositions) {
                adsToDelete.add(((MyAdsAdapter)mRecyclerAdapter).getItemAtPosition(position));
            }

            confirmDeleteAds(adsToDelete);
        }

        return super.onActionItemClicked(mode, item);
    }

    public void onRequestError(ApiError error) {
        showRequestError(error);
    }

    public void showRequestError(ApiError error){
        showErrorDialog(error);
    }

    private void resetDeepLink() {
        deepLinkPending = false;
    }

    protected void handleDeepLinkRefresh(boolean success) {
        if (success) {
            resetDeepLink();
            // resetDeepLink must run before onNext. The emission reports the list captured when
            // the report was deferred, and with the flag still set that report would not be
            // tracked.
            if (isSubscriptionActive()) {
                // The emitted empty list is ignored; onAdListLoaded reports the list captured in
                // subscribeAdList.
                adListSubject.onNext(new AdList());
                cancelSubscription();
            }
        }
    }

    private void subscribeAdList(AdList adList) {
        // Only the first deferred list is kept; later calls return here while subscription is set.
        if (subscription != null)
            return;
        subscription = adListSubject.subscribe(newAdList -> onAdListLoaded(adList, newAdList));
    }

    private void onAdListLoaded(AdList oldAdList, AdList oldAdListNew) {
        reportAdListPageViewToGoogleAnalytics(oldAdList);
    }

    @Override
    protected void reportAdListPageViewToGoogleAnalytics(AdList adList) {
        // While a deep link is pending, the page view is sent once the ad list subject emits
        if (!deepLinkPending) {
            makeDimensions().setAds(adList.getAdList()).track(gaPageName());
            clearDeeplinkPath();
        } else {
            subscribeAdList(adList);
        }
    }

    @Override
    protected AnalyticsBuilder makeDimensions() {
        return new AnalyticsBuilder()
                .setSearchDetails("", "", "",
                        getMyAdsRepository().getCurrentPage(),
                        Integer.toString(20),
                        Integer.toString(getMyAdsRepository().getTotalSize()),"","");
    }


    @Override
    public String gaPageName() {
        return "MyAdsMain";
    }

    @Override
    protected int getNoAdsView() {
        return R.layout.my_ads_no_ads;
    }

    @Override
    protected boolean shouldShowNoAdsView() {
        return false;
    }

    @Override
    protected boolean supportsSavedSearch() {
        return false;
    }
}
