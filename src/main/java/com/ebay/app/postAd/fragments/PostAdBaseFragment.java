package com.ebay.app.postAd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.LocationFilterDialog;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AttributeFilter;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.activities.PostAdBaseActivity;
import com.ebay.app.postAd.activities.PostAdHost;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.transmission.PostAdAnalytics;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for post ad fragments
 */
public abstract class PostAdBaseFragment extends BaseFragment implements PostAdHost
{

    /**
     * Null when the host activity is not a PostAdHost. setCategoryPostMetadata,
     * getContextualFeatures, saveDraft and isEditing check for that. resetAd, getAd, setAd and
     * getCategoryPostMetadata call it directly, so they need a PostAdHost activity.
     */
    private PostAdHost activityListener;

    protected AttributeFilter appUtils;

    protected LinearLayout wrapperLayout;
    protected PostAdFragmentListener childFragmentListener;

    private boolean resumePending = false;
    private boolean errorsHighlighted = false;

    /**
     * Set in ensureLocation and cleared on the UI thread only after the dialog is shown. While it
     * is set, further ensureLocation calls return early, so only one browser is prepared at a
     * time.
     */
    private AtomicBoolean loadingInProgress;

    protected LinearLayout headerLayout;
    protected TextView titleView;
    protected LinearLayout contentBlock;

    private boolean complete = false;
    /**
     * Static, so it is shared by every post ad fragment and outlives recreation. A screen is sent
     * only when the name differs from the last one sent, until clearLastScreenName resets it.
     */
    private static String lastScreenName = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof PostAdHost)
        {
            activityListener = (PostAdHost)getActivity();
        }

        loadingInProgress = new AtomicBoolean(false);
        appUtils = AttributeFilter.getInstance();
    }

    @Override
    protected void resumeProgressBarStates() {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateActionBarTitle();

        // The hook runs after the title update, at most once per pending flag. The flag is cleared
        // after the hook, so setting it inside onPendingResume has no effect.
        if (resumePending)
        {
            onPendingResume();
            resumePending = false;
        }
    }

    /**
     * Override this to add any actions to run when a pending resume is handled.
     */
    protected void onPendingResume()
    {
    }

    /**
     * Resets the ad through the host activity and clears the current ad.
     */
    @Override
    public void resetAd() {
        // The host resets first, then the repository's current ad is cleared.
        activityListener.resetAd();

        MyAdsRepository.getInstance().clearCurrentAd();
    }

    @Override
    public Ad getAd() {
        return activityListener.getAd();
    }

    @Override
    public void setAd(Ad updatedAd) {
        activityListener.setAd(updatedAd);
    }

    /**
     * Shortcut method for getting category configuration.
     *
     * @return The category configuration from the host activity
     */
    @Override
    public CategoryPostMetadata getCategoryPostMetadata() {
        return activityListener.getCategoryPostMetadata();
    }

    @Override
    public void setCategoryPostMetadata(CategoryPostMetadata metadata) {
        if (activityListener != null) {
            activityListener.setCategoryPostMetadata(metadata);
        }
    }

    @Override
    public ArrayList<PurchasableFeature> getContextualFeatures() {
        if (activityListener != null) {
            return activityListener.getContextualFeatures();
        }

        // Without a host, a new empty list is returned on each call.
        return new ArrayList<>();
    }

    /**
     * Re-evaluates the step state, saves a draft when creating an ad and notifies the child listener.
     *
     * @return the evaluated state.
     */
    public boolean updateCompleteState(boolean isCreatingAd) {
        // Stores the subclass's isValid() result, which isComplete() later returns.
        // A draft is saved only when creating a new ad, never while editing. The child listener is
        // notified after the save.
        complete = isValid();
        if (!isEditing() && isCreatingAd) {
            saveDraft();
        }

        if (childFragmentListener != null) {
            childFragmentListener.onStateChanged(complete);
        }
        return complete;
    }

    protected abstract boolean isValid();

    @Override
    public void saveDraft() {
        if (activityListener != null) {
            activityListener.saveDraft();
        }
    }

    public boolean isComplete() {
        return complete;
    }


    /**
     * Gets the location Id of the (post edit) ad. Uses the state location if it has not
     * been supplied, saving it in the ad and saving a draft.
     */
    protected String resolveLocationId()
    {
        // When the ad has no id, the state id is written into the ad and a draft is saved. The
        // result is read back from the ad, so it may still be empty if the state holds none.
        String locationId = getAd().getLocationId();
        if (TextUtils.isEmpty(locationId))
        {
            StateUtils stateUtils = new StateUtils();
            locationId = stateUtils.getPostAdLocationId();

            // save the location Id in the ad
            getAd().setLocationId(locationId);

            // Save the new draft if we used the location from the state
            saveDraft();
        }
        return getAd().getLocationId();
    }

    /**
     * Sends the screen if it differs from the last one sent
     */
    protected void sendScreenIfChanged(String screenName)
    {
        // screenName must not be null, since equals is called on it.
        if (screenName.equals(lastScreenName))
        {
            return;
        }

        lastScreenName = screenName;
        new PostAdAnalytics().sendScreen(getAd(), screenName);
    }

    /**
     * Clears the remembered screen name.
     */
    public void clearLastScreenName()
    {
        lastScreenName = "";
    }

    /**
     * Displays a location browser without performing any sort of checks.
     *
     * @param suggestedLocation An ID to start the location browsing at
     */
    protected void showLocationBrowser(String suggestedLocation)
    {
        // The screen is sent on the calling thread, before the background work starts.
        new PostAdAnalytics().sendScreen(getAd(), getBrowseTag());

        final String location = suggestedLocation;

        // The category lookup and dialog building run off the UI thread. Showing the dialog and
        // clearing the loading flag are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // get categoryId to fetch the locationMaxDepth
                String categoryId = getAd().getCategoryId();
                if (categoryId == null) {
                    // fall back to the default id when the ad has no category
                    categoryId = CategoryManager.getCurrentCategoryId();
                }
                Category category = CategoryManager.getInstance().getCategoryById(categoryId);

                final LocationFilterDialog dialog;
                // Roll-up and depth limit apply only when PostAdConfig2 reports a saved draft and
                // the category's max level is not -1. Otherwise the suggested id is used unchanged
                // with no depth limit.
                if (PostAdConfig2.getInstance().isDraftSaved() && category.getMaxLocationLevel() != -1) {
                    String locationIdRolledUp = getRolledUpLocationId(location, category.getMaxLocationLevel());
                    dialog = LocationFilterDialog.newBuilder()
                            .setLocationId(locationIdRolledUp)
                            .setListenerTag(getFragmentClassName())
                            .setDepth(category.getMaxLocationLevel())
                            .build();
                } else {
                    dialog = LocationFilterDialog.newBuilder()
                            .setLocationId(location)
                            .setListenerTag(getFragmentClassName())
                            .build();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show(getActivity(), getFragmentManager(), LocationFilterDialog.class.getName());
                        loadingInProgress.set(false);
                    }
                });
            }
        }).start();

    }

    private String getBrowseTag()
    {
        return isEditing() ? "EditAdLocationBrowse" : "PostAdLocationBrowse";
    }

    private String getFragmentClassName() {
        return getClass().getName();
    }

    /**
     * This gets a locationId to be displayed by the location browser.
     */
    protected void ensureLocation()
    {
        // Repeat calls are ignored until the dialog from the previous call has been shown.
        if (loadingInProgress.get())
        {
            return;
        }

        loadingInProgress.set(true);

        // This may write the state location into the ad and save a draft, even if the id is
        // replaced below.
        String locationId = resolveLocationId();

        // When not editing, or the ad's location has no name, fall back to the state location
        // and then to the default location id.
        if (!isEditing() || !hasLocationName(locationId))
        {
            StateUtils stateUtils = new StateUtils();
            locationId = stateUtils.getPostAdLocationId();

            if (!hasLocationName(locationId))
            {
                locationId = LocationManager.getCurrentLocationId();
            }
        }

        showLocationBrowser(locationId);
    }

    @Override
    public boolean isEditing() {
        // False when there is no PostAdHost.
        return activityListener != null && activityListener.isEditing();
    }

    /**
     * Checks if the locationId has a name.
     */
    protected boolean hasLocationName(String locationId)
    {
        // Null, empty or whitespace-only ids have no name, and no lookup is made for them.
        if (locationId == null || locationId.trim().equals(""))
        {
            return false;
        }

        Location loc = LocationManager.getOrCreateInstance().getById(locationId);
        String locationName = loc.getName();
        // A name made only of whitespace counts as no name.
        return (locationName != null && !locationName.trim().equals(""));
    }

    protected String getRolledUpLocationId(String locationId, int maxDepth) {
        Location loc = LocationManager.getOrCreateInstance().getById(locationId);
        return loc.getLocationIdRolledUpToDepth(maxDepth);
    }

    protected void requestLocationUpdate3()
    {
        saveDraft();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        wrapperLayout = (LinearLayout)inflater.inflate(R.layout.post_ad_base_layout_wrapper, container, false);

        // retrieve the listener if we're being recreated
        if (savedInstanceState != null) {
            // The stored tag is the listener's class name (see onSaveInstanceState). The lookup
            // only finds a fragment added under that tag.
            String fragmentListenerTag = savedInstanceState.getString("postAdChildFragmentListenerTag");
            if (fragmentListenerTag != null && !fragmentListenerTag.isEmpty()) {
                Fragment fragmentCandidate = getFragmentManager().findFragmentByTag(fragmentListenerTag);

                // fall back to the parent fragment when not found by tag
                if (fragmentCandidate == null) {
                    fragmentCandidate = getParentFragment();
                }

                // The activity is used only when the candidate is not a listener. If neither is,
                // childFragmentListener stays null.
                if (fragmentCandidate instanceof PostAdFragmentListener) {
                    childFragmentListener = (PostAdFragmentListener) fragmentCandidate;
                } else if (getActivity() instanceof PostAdFragmentListener) {
                    childFragmentListener = (PostAdFragmentListener) getActivity();
                }
            }
        }

        contentBlock = (LinearLayout)wrapperLayout.findViewById(R.id.content_block);
        headerLayout = (LinearLayout)wrapperLayout.findViewById(R.id.header);
        titleView = (TextView)wrapperLayout.findViewById(R.id.title);

        return wrapperLayout;
    }

    protected boolean hasContactNameSupport() {
        String posterContactNameSupport = getCategoryPostMetadata().getPosterContactNameSupported();
        // Only "optional" and "required" count as support. Null, "unsupported" and any other value
        // mean no support.
        return posterContactNameSupport != null &&
                !"unsupported".equals(posterContactNameSupport) &&
                (posterContactNameSupport.equals("optional") || posterContactNameSupport.equals("required"));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Goes through the activity, so the result arrives in the activity's onActivityResult, not
        // this fragment's.
        getActivity().startActivityForResult(intent, requestCode);
    }

    protected PostAdBaseActivity getPostAdActivity()
    {
        if (getActivity() instanceof PostAdBaseActivity)
        {
            return (PostAdBaseActivity)getActivity();
        }

        // Null when the host is not a PostAdBaseActivity.
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save current listener so we can find it when we're recreated
        if (childFragmentListener != null) {
            // The class name is the tag that onCreateView looks up on recreation.
            outState.putString("postAdChildFragmentListenerTag", childFragmentListener.getClass().getName());
        }
    }

    /**
     * Only records the flag; subclasses show the errors.
     */
    public void highlightErrors() {
        this.errorsHighlighted = true;
    }

    public void clearErrors() {
        this.errorsHighlighted = false;
    }

    public void hideHeader() {
        // Needs onCreateView to have run, since headerLayout is assigned there.
        headerLayout.setVisibility(View.GONE);
    }
}
