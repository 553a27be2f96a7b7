/*
 * Runs the first screen of the ad posting and editing form. It binds the form's views, then on the
 * first resume fills the shared ad from defaults, a saved draft or a preview template, or shows a
 * draft choice dialog. Category picks, metadata fetch results, photo processing and permission
 * results arrive as bus events and callbacks, and these move the flags that gate posting:
 * firstPass, categoryLoading, categoryLoaded and feesChecked. A post validates every child view
 * and checks listing fees, then completes the description, stores the ad and the feature order,
 * and hands over to the in-progress activity. The calls must follow the lifecycle: onCreate,
 * onCreateView, onStart (bus registration), onResume (deferred setup) and onStop (unregistration).
 */
package com.ebay.app.postAd.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.ebay.app.R;
import com.ebay.app.abTesting.VehicleValuationAbTest;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.CategoryPostMetadataCache;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.MoveXPromoConfig;
import com.ebay.app.common.events.ResetEvent;
import com.ebay.app.common.models.AdPicture;
import com.ebay.app.common.models.AdPictureList;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.EulaManager;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.PictureProcessor;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.TempImageDirs;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.FeaturePurchaseManager;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.views.listingTypes.ListingTypeLabelBinder;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.permissions.PermissionRationaleSnackbar;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.app.postAd.PreviewAdStore;
import com.ebay.app.postAd.activities.PostAdBaseActivity;
import com.ebay.app.postAd.activities.PostInProgressActivity;
import com.ebay.app.postAd.activities.PreviewAdDetailsActivity;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.events.ActivityResultEvent;
import com.ebay.app.postAd.events.ContactDetailsChangedEvent;
import com.ebay.app.postAd.events.AdDetailsChangedEvent;
import com.ebay.app.postAd.events.AdLoadedEvent;
import com.ebay.app.postAd.events.LocationChangedEvent;
import com.ebay.app.postAd.events.AddPhotoClickEvent;
import com.ebay.app.postAd.events.ApiHolder;
import com.ebay.app.postAd.events.CategoryReloadEvent;
import com.ebay.app.postAd.events.GenderEvent;
import com.ebay.app.postAd.events.ImageUploadCompleteEvent;
import com.ebay.app.postAd.events.JobBannerLinkoutEvent;
import com.ebay.app.postAd.events.PendingCategoryChangeEvent;
import com.ebay.app.postAd.events.PendingPostListingFeeEvent;
import com.ebay.app.postAd.events.PhotoEvent;
import com.ebay.app.postAd.events.PostAdBeginEvent;
import com.ebay.app.postAd.events.PostAdInitializedEvent;
import com.ebay.app.postAd.events.PostCategoryChangeEvent;
import com.ebay.app.postAd.events.PostMetadataFetchSuccessEvent;
import com.ebay.app.postAd.events.RefreshPostAdEvent;
import com.ebay.app.postAd.events.ShowCategoryErrorEvent;
import com.ebay.app.postAd.events.ValueSelectionEvent;
import com.ebay.app.postAd.fragments.dialogs.PostAdDraftSelectionDialog;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.postAd.repositories.PriceAnalysisRepository;
import com.ebay.app.postAd.transmission.PostAdAnalytics;
import com.ebay.app.postAd.utils.AttributeValidator;
import com.ebay.app.postAd.utils.DescriptionLengthRules;
import com.ebay.app.postAd.utils.PostAdDescriptionBuilder;
import com.ebay.app.postAd.utils.PostAdStringSubject;
import com.ebay.app.postAd.utils.PostAdValidator;
import com.ebay.app.postAd.views.DetailsSpokeLabelView;
import com.ebay.app.postAd.views.LocationAndContactSpokeLabelView;
import com.ebay.app.postAd.views.PostAdBaseView;
import com.ebay.app.postAd.views.PostAdBottomButtonBar;
import com.ebay.app.postAd.views.PostAdCategoryView;
import com.ebay.app.postAd.views.PostAdDescriptionView;
import com.ebay.app.postAd.views.PostAdImageScroller;
import com.ebay.app.postAd.views.PostAdTitleView;
import com.ebay.app.postAd.views.PricePropertyView;
import com.ebay.app.postAd.views.SpokeLabelView;
import com.ebay.app.userAccount.LoginPreferences;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.core.logging.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the fee lookup callback, the storage permission listener and the draft dialog
 * listener, so results from all three flows come back into this one form's state.
 */
public class PostAdFragment extends PostAdBaseFragment implements FeaturePurchaseManager.FeatureSelectionCallback,
        PermissionsChecker.PermissionListener, PostAdFragmentListener, PostAdDraftSelectionDialog.DraftSelectionListener {

    private static final String LOG_TAG = "d";
    /**
     * Time in milliseconds that the failed-post banner stays visible before it is hidden.
     */
    private static final int FADE_DELAY = 4000;
    /**
     * Request code for the preview activity, matched in onActivityResult.
     */
    private static final int PREVIEW_REFINED = 19;
    /**
     * Set on the image preview overlay by enableOverlayClick; a click asks for the storage
     * permission again.
     */
    private View.OnClickListener retryClickListener = this::retryClick;
    private boolean isDraftAd = false; //Determines if the ad is the DraftAd
    /**
     * When false, shared images passed in the arguments are ignored; onResume and ResetEvent set
     * it back to true.
     */
    private boolean shouldHandleSharedIntent = true;
    /**
     * True until the first runDeferredSetup pass has chosen between edit, draft and new ad; it is
     * saved so a recreated fragment does not run that choice again.
     */
    private boolean firstPass = true;
    /**
     * categoryLoading blocks a second fetch from the post button, and categoryLoaded is one of the
     * three conditions in isComplete.
     */
    private boolean categoryLoading = false;
    private boolean categoryLoaded = false;
    /**
     * Set when a processed photo is dropped because the ad already holds the maximum, and reported
     * once ImageUploadCompleteEvent arrives.
     */
    private boolean pictureLimitReached;
    /**
     * Saved in onSaveInstanceState and scrolled back to when the view is created again.
     */
    private int scrollPosition = 0;
    /**
     * Measured height of the active listing type label, used to push the image scroller down in
     * edit mode.
     */
    private int activeListingTypeHeight = 0;
    /**
     * Fee feature from the last successful lookup; a non-null value is posted as a pending listing
     * fee on submit and reused when the fee inputs are unchanged.
     */
    private PurchasableFeature postingFeeFeature;
    /**
     * Summary views listed in PostAdConfig2 that updateFieldStates refreshes; the list is rebuilt
     * on every onCreateView.
     */
    private List<SpokeLabelView> refreshableViews = new ArrayList<>();
    private TextView feeText;
    private ProgressBar categoryProgressBar;
    private View rootView;
    private NestedScrollView scrollArea;
    private PostAdTitleView adTitleView;
    private PostAdDescriptionView descriptionView;
    private LocationAndContactSpokeLabelView locationContactSpoke;
    private View hubDetailsView;
    private View imagePreviewOverlay;
    private PricePropertyView priceProperty;
    private DetailsSpokeLabelView requiredDetailsSpoke;
    private PermissionRationaleSnackbar permissionRequester;
    private PostAdImageScroller imageScroller;
    private LinearLayout addPhotoPrompt;
    private PostAdValidator metadataHelper;
    /**
     * Becomes true as soon as requestFeatureFees starts. While it is false, edit events trigger a
     * lookup and posting is blocked if highlights are enabled.
     */
    private boolean feesChecked = false;
    /**
     * Set by findFirstInvalidPosition; true only when the first invalid view found is an invalid
     * category view.
     */
    private boolean hasInvalidFields;
    /**
     * lastFeatureAttributes, lastFeatureEmail, lastLocationId and lastCategoryId hold the inputs
     * of the last fee request, so the same inputs reuse postingFeeFeature and make no new request.
     */
    private List<AttributeData> lastFeatureAttributes;
    private String lastFeatureEmail;
    private String lastLocationId;
    private String lastCategoryId;
    /**
     * Set on later deferred setups so that the next applyCategoryMetadata skips its automatic
     * scroll to the description.
     */
    private boolean scrollPending = false;
    private boolean draftSelectionCompleted = false;
    /**
     * Value from the last ValueSelectionEvent. It starts empty, so the first non-null pick counts
     * as a change.
     */
    private String selectedCategory = "";
    private boolean hasAttributes = false;
    private boolean showMoreDetailsOnLoad =false;
    /**
     * Decides whether a EULA dialog must be accepted before submitAd goes on.
     */
    private final EulaManager eulaGate = new EulaManager();
    /**
     * Guards trackPostAdBegin so the begin event is sent at most once; a resumed draft sets it in
     * advance.
     */
    private boolean postAdBegun = false;
    /**
     * Set by an OK result from the preview and consumed in onResume, which then submits the ad.
     */
    private boolean returnedFromActivity = false;
    /**
     * True while a permission request started from the add-photo flow is waiting, so a grant opens
     * the picker instead of processing shared images.
     */
    private boolean storagePermissionPending = false;
    /**
     * Holds the string subject subscription; onDestroyView clears it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private void retryClick(View v) {
        requestStoragePermission();
    }

    /**
     * Marking a draft also marks posting as begun, so opening the picture picker for a resumed
     * draft sends no PostAdBegin event.
     */
    private void setDraftAd(boolean draftAd) {
        isDraftAd = draftAd;
        if(draftAd){
            postAdBegun = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Flags are restored before initPostAd runs. A recreated fragment restores firstPass as
        // false by default, which skips the reset of the ad.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            firstPass = savedInstanceState.getBoolean("firstPass", false);
            setDraftAd(savedInstanceState.getBoolean("isDraftAd", false));
            categoryLoaded = savedInstanceState.getBoolean("categoryLoaded", false);
            showMoreDetailsOnLoad = savedInstanceState.getBoolean("showMoreDetailsOnMetadataLoad", false);
            draftSelectionCompleted = savedInstanceState.getBoolean("draftAdSelectionCompleted", false);
            selectedCategory = savedInstanceState.getString("selectedCategory", "");
        }
        initPostAd();
    }

    /**
     * The part of the form setup that needs no views: on the first pass a fresh start clears the
     * ad (consuming the flag). The draft dialog and defaults follow in runDeferredSetup.
     */
    private void initPostAd() {
        // isFreshStart removes its argument, so a fresh start resets the ad only here, once. The
        // same check in runDeferredSetup then finds the flag gone.
        if (firstPass && isFreshStart()) {
            resetAd();
        }
    }

    /**
     * Logs whether all child views are complete.
     */
    @Override
    public void onStateChanged(boolean isComplete) {
        // The incoming flag is replaced by a fresh isComplete check, so the log reflects this
        // fragment's own view tree rather than the caller's value.
        isComplete = isComplete();
        Log.i(LOG_TAG, isComplete ? "All child fragments are complete." : "Not all child fragments are complete.");
    }

    @Override
    public boolean isComplete() {
        // All three parts must hold: metadata applied or forced loaded, the price view valid, and
        // every PostAdBaseView in the tree valid. priceProperty is bound in onCreateView, so this
        // needs a created view.
        return categoryLoaded && isPriceReady() && areChildViewsValid(getView());
    }

    private boolean isPriceReady() {
        return priceProperty.isValid();
    }

    private PermissionRationaleSnackbar getPermissionRequester() {
        if (this.permissionRequester == null) {
            this.permissionRequester = new PermissionRationaleSnackbar();
        }
        return permissionRequester;
    }

    /**
     * Walks the tree depth first. A null view, or one that is neither a PostAdBaseView nor a
     * ViewGroup, counts as valid, so an empty tree yields true.
     */
    private boolean areChildViewsValid(View view) {

        boolean childrenValid = true;

        // First check validity of this view
        if (view instanceof PostAdBaseView) {
            PostAdBaseView postAdView = (PostAdBaseView) view;
            if (!postAdView.isValid()) {
                childrenValid = false;
            }
        }

        // Then check children
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                // Force it to evaluate all views, batch assignment is & not &&.
                childrenValid &= areChildViewsValid(viewGroup.getChildAt(i));
            }
        }

        return childrenValid;
    }

    @Override
    public void highlightErrors() {
        // After the base class has run, every PostAdBaseView in the tree is set to show or clear
        // its error, based on its current validity.
        super.highlightErrors();
        updateValidationState(getView());
    }

    /**
     * Updates the view and its children with their invalid status.
     * The update starts by a given ancestor and checks its children first.
     *
     * @param view any view to be tested
     */
    private void updateValidationState(View view) {

        // The view itself is marked before its children are visited.
        if (view instanceof PostAdBaseView) {
            PostAdBaseView postAdView = (PostAdBaseView) view;
            if (!postAdView.isValid()) {
                postAdView.showError();
            } else {
                postAdView.clearError();
            }
        }

        // Then check children
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                updateValidationState(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void clearErrors() {
        // Unlike highlightErrors, this pass only removes errors from views that are now valid;
        // invalid views keep any error they show.
        super.clearErrors();
        clearErrorsOfValidViews(getView());
    }

    /**
     * Clears the error state of the view and its valid children.
     *
     * @param view any view to be tested
     */
    private void clearErrorsOfValidViews(final View view) {

        if (view instanceof PostAdBaseView) {
            PostAdBaseView postAdView = (PostAdBaseView) view;
            if (postAdView.isValid()) {
                postAdView.clearError();
            }
        }

        // Then check children
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                clearErrorsOfValidViews(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Details, location and contact edits each try a fee lookup, but only until one lookup has
     * started; after that, edits here no longer start new lookups.
     */
    @Subscribe
    public void onEvent(AdDetailsChangedEvent e) {
        if (!feesChecked) {
            requestFeeIfValid();
        }
    }

    @Subscribe
    public void onEvent(LocationChangedEvent e) {
        if (!feesChecked) {
            requestFeeIfValid();
        }
    }

    @Subscribe
    public void onEvent(ContactDetailsChangedEvent e) {
        if (!feesChecked) {
            requestFeeIfValid();
        }
    }

    @Subscribe
    public void onEvent(ValueSelectionEvent event) {
        // A category counts as changed only when it differs from the last pick. For example,
        // selectedCategory "" and value "12" post a sticky PendingCategoryChangeEvent and flag the
        // details spoke to open after the coming metadata fetch. A failed post error suppresses
        // this.
        if (event.getValue() != null) {
            boolean categoryChanged = !event.getValue().equals(selectedCategory);
            if (categoryChanged && !hasFailedPost()) {
                EventBus.getDefault().postSticky(new PendingCategoryChangeEvent());
                //This sets a flag to open required details on the next metadata fetch since it's about to be requested
                showMoreDetailsOnLoad = true;
            }
        }
        selectedCategory = event.getValue();
        // A cleared pick drops the metadata so that the validator and the field states fall back
        // to no category.
        if (selectedCategory == null) {
            setCategoryPostMetadata(null);
        }
        // The zip code is synced and the fetch started before the field states are refreshed
        // against the current metadata.
        refreshAdState();
        updateFieldStates();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PostMetadataFetchSuccessEvent event) {
        // This is a sticky main-thread handler, so a fetch result that came while the fragment was
        // unregistered arrives on the next register. A null metadata result is left on the bus.
        if (!isAdded() || event.getMetadata() == null) {
            return;
        }
        // Applying is posted to the root view's queue, and the sticky event is removed so a later
        // register does not apply the same metadata twice.
        rootView.post(() -> applyPostMetadataEvent(event));
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void applyPostMetadataEvent(PostMetadataFetchSuccessEvent event) {
        applyCategoryMetadata(event.getMetadata());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ApiHolder holder) {
        // Failure path of the metadata fetch: progress is hidden, a network failure shows a
        // snackbar, any other code shows the error dialog, and the sticky event is removed so it
        // is not shown again on the next register.
        if (!isAdded() || holder.getApi() == null) {
            return;
        }
        // Both flags are cleared so that isComplete stays false until a later fetch succeeds.
        categoryLoading = false;
        categoryLoaded = false;
        hideCategoryProgress();
        if (holder.getApi().getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            showNoNetworkSnackBar();
        } else {
            showErrorDialog(holder.getApi(), null, null, null);
        }
        EventBus.getDefault().removeStickyEvent(holder);
    }

    /**
     * Marks the category metadata as not loaded.
     */
    @Subscribe
    public void onEvent(CategoryReloadEvent event) {
        // Only clears the flag. isComplete then stays false until the next applyCategoryMetadata
        // sets it again.
        categoryLoaded = false;
    }

    private void showCategoryProgress() {
        categoryProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideCategoryProgress() {
        categoryProgressBar.setVisibility(View.GONE);
    }

    /**
     * The zip code is synced before the fetch, so the summary matches the ad's category before the
     * new metadata arrives.
     */
    private void refreshAdState() {
        syncZipCode();

        fetchCategoryIfChanged();
    }

    private void syncZipCode() {
        Ad ad = getAd();
        // Restricted-category ads take the stored postal code when they have none. Any other ad
        // has its zip code removed. The location summary is redrawn only when the value actually
        // changes.
        boolean isJobsCategory = PostAdValidator.isCategoryRestrictedAd(ad);
        if (isJobsCategory) {
            if (TextUtils.isEmpty(ad.getAddressZipCode())) {
                ad.setAddressZipCode(new LoginPreferences().getPostalCode());
                locationContactSpoke.updateSummary();
            }
        } else {
            if (!TextUtils.isEmpty(ad.getAddressZipCode())) {
                ad.setAddressZipCode(null);
                locationContactSpoke.updateSummary();
            }
        }
    }

    /**
     * A fetch starts only for a non-empty category id that differs from
     * CategoryManager.getCurrentCategoryId(). The flags stay loading and not loaded until
     * applyCategoryMetadata or the ApiHolder handler resets them.
     */
    private void fetchCategoryIfChanged() {
        Ad ad = getAd();
        // Example: category "7" with current id "7" starts no fetch, nor does an empty id.
        // Category "9" with current id "7" shows progress and loads "9" through the cache, whose
        // result arrives as a bus event.
        boolean hasValidCategory = !TextUtils.isEmpty(ad.getCategoryId()) && !CategoryManager.getCurrentCategoryId().equals(ad.getCategoryId());
        if (hasValidCategory) {
            showCategoryProgress();
            categoryLoading = true;
            categoryLoaded = false;
            CategoryPostMetadataCache.getInstance().load(ad.getCategoryId());
        }
    }


    /**
     * Runs on the UI queue after a fetch. A destroyed view ends it here. Otherwise the loading
     * flags settle even for null metadata, but attributes are applied only once
     * PostAdInitializedEvent is sticky, that is after the ad has been set up.
     */
    private void applyCategoryMetadata(CategoryPostMetadata metadata) {
        if (rootView == null) {
            return;
        }
        hideCategoryProgress();
        categoryLoading = false;
        categoryLoaded = true;
        if (metadata != null && EventBus.getDefault().getStickyEvent(PostAdInitializedEvent.class) != null) {
            Ad ad = getAd();
            // New attributes go onto the ad before the metadata is stored and announced, so
            // listeners of PostCategoryChangeEvent see the updated ad.
            ad.setAttributesForNewCategory(metadata.getAttributesList());
            setCategoryPostMetadata(metadata);
            EventBus.getDefault().post(new PostCategoryChangeEvent(metadata));
            updateFieldStates();
            if (shouldShowMoreDetails(metadata, ad)) {
                requiredDetailsSpoke.post(this::openRequiredDetails);
            } else {
                requestFeeIfValid();
            }
            showMoreDetailsOnLoad = false;
            // Only categories that support ad types count those types. Example: 0 attributes and 2
            // ad types show the hub when ad types are supported, and hide it otherwise.
            if(metadata.isAdTypeSupported()) {
                hasAttributes = (metadata.getAttributesList().size() > 0 || metadata.getAdTypes().size() > 0);
            } else {
                hasAttributes = (metadata.getAttributesList().size() > 0);
            }
             setAdTypesVisible(hasAttributes);
        }

        // Scroll to description if required
        if (scrollPending) {
            scrollPending = false;
        } else {
            int currentScroll = scrollArea.getScrollY();
            int descrBottom = descriptionView.getBottom();
            if (currentScroll < descrBottom) {
                scrollToPosition(descrBottom);
            }
        }
    }

    private void openRequiredDetails() {
        openRequiredDetailsIfNeeded();
    }

    private boolean shouldShowMoreDetails(CategoryPostMetadata metadata, Ad ad) {
        // The details spoke opens only when all of these hold: the flag set by a category change,
        // the registration-posting exclusion, required attributes that are still empty, no car
        // report for the ad, and a PendingCategoryChangeEvent still sticky on the bus.
        AttributeValidator attributeValidator = new AttributeValidator();
        return showMoreDetailsOnLoad &&
                (!new VehicleValuationAbTest().isVariantB() || !PostAdConfig2.getInstance().getPostByRegistrationConfig().isRequiredFor(selectedCategory)) &&
                attributeValidator.hasRequiredAttributes(metadata) &&
                !attributeValidator.areRequiredAttributesFilled(ad) &&
                !PostAdConfig2.getInstance().getCarReportConfig().isReportAvailable(ad) &&
                !hasNoPendingRefresh();
    }

    /**
     * The hub is shown by metadata with attributes or ad types, and by each value from the string
     * subject.
     */
    void setAdTypesVisible(boolean areAdTypesVisible) {
        if(areAdTypesVisible) {
            hubDetailsView.setVisibility(View.VISIBLE);
        } else {
            hubDetailsView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks for a pending event - if so then the category has changed
     *
     * @return a boolean value indicating whether a refresh is pending
     */
    private boolean hasNoPendingRefresh() {
        return EventBus.getDefault().getStickyEvent(PendingCategoryChangeEvent.class) == null;
    }

    /**
     * Opens the spoke by simulating a click, and only while a category change is pending.
     */
    private void openRequiredDetailsIfNeeded() {
        if (!hasNoPendingRefresh()) {
            requiredDetailsSpoke.performClick();
        }
    }

    @Override
    public void setCategoryPostMetadata(CategoryPostMetadata categoryPostMetadata) {
        // The validator is rebuilt before the base class stores the metadata, so both stay on the
        // same metadata; null is passed through as well.
        metadataHelper = new PostAdValidator(categoryPostMetadata);
        super.setCategoryPostMetadata(categoryPostMetadata);
    }

    private void scrollToPosition(int position) {
        ViewUtils.smoothScrollTo(scrollArea, position, 700);
    }

    /**
     * Sends the page view for the given page name.
     */
    private void trackPageView(String pageName) {
        new AnalyticsBuilder().track(pageName);
    }

    /**
     * A stored date (the API's ISO form) in the market's display date format; the text as given
     * when it is not such a date.
     */
    private static String formatDisplayDate(String isoDate) {
        // Null or empty input comes back unchanged. Otherwise the text is parsed with the
        // configured ISO pattern in a US locale and printed with the display pattern in the device
        // locale. Text that does not parse is returned as given.
        if (isoDate == null || isoDate.isEmpty()) {
            return isoDate;
        }
        try {
            java.util.Date date = new java.text.SimpleDateFormat(AppConfig.instanceOf().getIsoDateTimeFormat(), java.util.Locale.US).parse(isoDate);
            return new java.text.SimpleDateFormat(AppConfig.instanceOf().getDateFormat(), java.util.Locale.getDefault()).format(date);
        } catch (java.text.ParseException e) {
            return isoDate;
        }
    }

    private void openPhotoPicker() {
        // The begin event fires here, and page views are named by mode. The pictures fragment gets
        // isEditAd from the same mode.
        trackPostAdBegin();
        trackPageView(
                (isEditing()) ?
                        "EditAdImages" :
                        "PostAdImages"
        );
        Bundle args = new Bundle();
        args.putBoolean("isEditAd", isEditing());
        PostAdPicturesFragment fragment = new PostAdPicturesFragment();
        fragment.setArguments(args);
        pushToStack(fragment);
    }

    /**
     * Requests the storage permission before the photo picker is opened.
     *
     * @param event the event provided by the UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddPhotoClickEvent event) {
        requestStoragePermission();
    }

    /**
     * The pending flag makes a later grant open the photo picker instead of processing shared
     * images.
     */
    private void requestStoragePermission() {
        storagePermissionPending = true;
        handleStoragePermission(true);
    }

    /**
     * Selects the PermissionsChecker entry point. The add-photo path passes true, and the
     * shared-content path passes false to call requestSystemPermission.
     */
    private void handleStoragePermission(boolean request) {
        if (request) {
            PermissionsChecker.getInstance()
                    .requestPermission(getActivity(), PermissionsChecker.PermissionType.STORAGE);
        } else {
            PermissionsChecker.getInstance()
                    .requestSystemPermission(getActivity(), PermissionsChecker.PermissionType.STORAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restore instance state if necessary
        if (savedInstanceState != null) {
            // Fee state is restored here rather than in onCreate; onSaveInstanceState writes it
            // under these keys.
            postingFeeFeature = savedInstanceState.getParcelable("postingFeeFeature");
            feesChecked = savedInstanceState.getBoolean("haveCheckedForFees");
        }

        rootView = inflater.inflate(R.layout.post_ad_step_one, container, false);

        // A logged-in user without a loaded profile triggers a profile load, whose callback fills
        // the poster email.
        if(UserProfileManager.getInstance().getCurrentProfile() == null && UserAccountManager.getInstance().isLoggedIn()){
            UserProfileManager.getInstance().loadProfile(this::fillPosterEmail);
        }

        // Listing feee is initially hidden - it becomes visible when we have a fee and entered an email
        feeText = (TextView) rootView.findViewById(R.id.fee_text);
        hideListingFee();
        adTitleView = (PostAdTitleView) rootView.findViewById(R.id.post_ad_title);
        descriptionView = (PostAdDescriptionView) rootView.findViewById(R.id.post_ad_description);
        hubDetailsView = rootView.findViewById(R.id.post_ad_hub_details);
        // The hub stays hidden until metadata or the string subject shows it.
        hubDetailsView.setVisibility(View.GONE);
        addPhotoPrompt = (LinearLayout) rootView.findViewById(R.id.add_photo_prompt);
        setPromptVisibility(View.VISIBLE);
        imageScroller = (PostAdImageScroller) rootView.findViewById(R.id.post_ad_image_scroller);
        // The scroller is bound before initListingTypeView, which shifts it down in edit mode.
        imageScroller.setPostAdHost(this);
        categoryProgressBar = (ProgressBar) rootView.findViewById(R.id.category_progress_bar);
        scrollArea = (NestedScrollView) rootView.findViewById(R.id.scroll_area);

        initListingTypeView(rootView, getAd());

        imagePreviewOverlay = rootView.findViewById(R.id.postad_image_preview_overlay);
        locationContactSpoke = (LocationAndContactSpokeLabelView) rootView.findViewById(R.id.post_ad_location_contact_spoke);
        // The location, details and price views start disabled; updateFieldStates enables them
        // once the ad and metadata are known.
        locationContactSpoke.setEnabled(false);
        requiredDetailsSpoke = (DetailsSpokeLabelView) rootView.findViewById(R.id.post_ad_required_details_spoke);
        requiredDetailsSpoke.setEnabled(false);
        priceProperty = (PricePropertyView) rootView.findViewById(R.id.post_price);
        priceProperty.setEnabled(false);

        // A saved bundle wins. Without one, a position kept from an earlier view of this same
        // instance is still replayed.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("scrollPosition");
            scrollToPosition(scrollPosition);
        } else if (scrollPosition > 0) {
            scrollToPosition(scrollPosition);
        }

        setupBottomBar();

        showFailedPostError();

        // Configured ids that do not resolve to a SpokeLabelView are skipped.
        for (Integer id : PostAdConfig2.getInstance().getRefreshableViewIds()) {
            View view = rootView.findViewById(id);
            if (view instanceof SpokeLabelView) {
                refreshableViews.add((SpokeLabelView) view);
            }
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Each value from the string subject shows the hub details. Errors go to ignoreError, and
        // the subscription is released in onDestroyView.
        disposables.add(
                PostAdStringSubject.INSTANCE.observeValues()
                        .subscribe(this::onPostUpdated, PostAdFragment::ignoreError)
        );

        return rootView;
    }

    /**
     * Fills the poster email only when the ad has none. The profile argument is not read;
     * getPosterEmail looks up the current profile itself.
     */
    private void fillPosterEmail(UserProfile userProfile) {
        Ad ad = getAd();
        if(TextUtils.isEmpty(ad.getPosterEmail())){
            ad.setPosterEmail(getPosterEmail());
        }
    }

    private void onPostUpdated(String sanitisedString) {
        setAdTypesVisible(true);
    }

    private void showFailedPostError() {
        // The banner shows the error text from the arguments as HTML. Dismissing it, or the 4000
        // ms timer, hides it and removes the message, so hasFailedPost turns false afterwards.
        if (hasFailedPost()) {
            final View errorMessageView = rootView.findViewById(R.id.postGeneralApiError);
            final View.OnClickListener errorClickListener = view1 -> dismissError(view1, errorMessageView);

            errorMessageView.setVisibility(View.VISIBLE);
            TextView errorText = (TextView) rootView.findViewById(R.id.postGeneralApiErrorText);
            ViewUtils.setHtmlText(getFailedPostError(), errorText);
            rootView.findViewById(R.id.postGeneralApiErrorDismiss).setOnClickListener(errorClickListener);

            new Handler().postDelayed(() -> hideErrorBanner(errorMessageView), FADE_DELAY);
        }
    }

    private void dismissError(View view, View errorMessageView) {
        errorMessageView.setVisibility(View.GONE);
        clearFailedPostError();
    }

    private void hideErrorBanner(View errorMessageView) {
        errorMessageView.setVisibility(View.GONE);
        clearFailedPostError();
    }

    private void clearFailedPostError() {
        if (getArguments() != null) {
            getArguments().remove("failedPostErrorMessage");
        }
    }

    private Boolean hasFailedPost() {
        // Without arguments the error is "", so hasFailedPost returns false and category changes
        // are not suppressed.
        String error = getArguments() != null ?
                getArguments().getString("failedPostErrorMessage") : "";
        return !TextUtils.isEmpty(error);
    }

    private String getFailedPostError() {
        return getArguments() != null ?
                getArguments().getString("failedPostErrorMessage") : "";
    }

    /**
     * Both buttons move focus to the bar first. Preview also disables the buttons for a while,
     * which guards against repeated taps.
     */
    private void setupBottomBar() {
        final PostAdBottomButtonBar bottomBar = (PostAdBottomButtonBar) rootView.findViewById(R.id.bottom_button_bar_shown);
        bottomBar.showButtons();
        bottomBar.setPostAdButtonClickListener(v -> onPostAdClicked(bottomBar, v));
        bottomBar.setPreviewAdButtonClickListener(v -> onPreviewClicked(bottomBar, v));
        bottomBar.show();
    }

    private void onPostAdClicked(PostAdBottomButtonBar bottomBar, View v) {
        // The fee lookup runs before the post check because requestFeatureFees sets feesChecked at
        // once. With highlights on, a complete form can then post on the same click.
        focusBottomBar(bottomBar);
        requestFeeIfNotChecked();
        onPostButtonClicked();
    }

    private void onPreviewClicked(PostAdBottomButtonBar bottomBar, View v) {
        focusBottomBar(bottomBar);
        bottomBar.disableButtonsTemporarily();
        openPreview();
    }

    public void focusBottomBar(PostAdBottomButtonBar bottomBar) {
        bottomBar.requestFocus();
    }

    private void onPostButtonClicked() {
        // The ad is not posted while the fee is unchecked and ad highlights are enabled.
        boolean feeReady = feesChecked || !AppConfig.instanceOf().isHighlightEnabledFlag();
        if (isComplete() && feeReady) {
            clearErrors();
            updatePhoneNumber(getAd().getPhoneNumber());
            submitAd();
        } else {
            // Run the validator to highlight errors in red.
            highlightErrors();
            // The scroll to the first invalid view also sets hasInvalidFields, so it must run
            // before the choice below between the category error and the toast.
            refreshValidation();

            // Ensure category is loaded if not already loading.
            if (!categoryLoaded && !categoryLoading) {
                fetchCategoryIfChanged();
            }

            if (hasInvalidFields && isEditing()) {
                EventBus.getDefault().post(new ShowCategoryErrorEvent());
            } else {
                final String message = getString(R.string.PostHighlightErrorsToast);
                ViewUtils.showToast(message, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * The profile phone is updated only when the profile exists, already has a phone number and
     * that number differs. A profile with no phone keeps none.
     */
    private void updatePhoneNumber(final String phoneNumber) {
        final UserAccountManager userAccountManager = UserAccountManager.getInstance();
        final String userId = userAccountManager.getUserId();
        final UserProfileManager userProfileManager = UserProfileManager.getInstance();
        final UserProfile userProfile = userProfileManager.getProfileForUser(userId);

        if (userProfile != null && userProfile.getPhoneNumber() != null) {
            if (!TextUtils.equals(userProfile.getPhoneNumber(), phoneNumber)) {
                userProfile.setPhoneNumber(phoneNumber);
                userAccountManager.onUserProfileUpdated(userId, userProfile);
            }
        }
    }

    private void openPreview() {
        // The ad is only previewed as postable once the fee is checked when ad highlights are enabled.
        boolean feeReady = feesChecked || !AppConfig.instanceOf().isHighlightEnabledFlag();
        String adId;
        Intent previewIntent;
        // Both paths preview the same ad id; a form that can be posted opens the required-fields
        // preview and first clears errors. An OK result comes back through onActivityResult.
        if (isComplete() && feeReady) {
            //if we can post, we can preview
            clearErrors();
            adId = getAd().getId();
            previewIntent = PreviewAdDetailsActivity.createRequiredFieldsPreviewIntent(adId, isEditing());
        } else {
            adId = getAd().getId();
            previewIntent = PreviewAdDetailsActivity.createPreviewIntent(adId, isEditing());
        }
        startActivityForResult(previewIntent, PREVIEW_REFINED);
    }

    /**
     * The EULA check comes first. Accepting it leads back here through onClick and
     * submitAfterEula, so everything below runs only after acceptance.
     */
    void submitAd() {
        if (eulaGate.shouldShowEula()) {
            eulaGate.showEulaDialog(getClass(), getActivity());
            return;
        }

        Ad ad = getAd();
        String description = ad.getDescription();
        // Gender and contact name are settled before the ad is stored, so the stored ad already
        // carries these changes.
        applyGenderPreference();
        //Do not save the contact name if the ad does not support it
        if (!hasContactNameSupport()) {
            ad.setPosterContactName(null);
        }

        // Get the metadata for this category.
        final CategoryPostMetadata metadata = CategoryPostMetadataCache.getInstance().getCached(ad.getCategoryId());
        // The rules for description length come from the cached metadata of the ad's category.
        DescriptionLengthRules descriptionLengthRules = new DescriptionLengthRules();
        descriptionLengthRules.setMetadata(metadata);

        description = buildDescription(ad, description, descriptionLengthRules);
        ad.setDescription(description);
        // Filled optional attributes are counted before the ad is handed to the repository.
        ad.setOptionalAttributesCount(getFilledOptionalAttributes(metadata).size());
        postFeatureSelected();

        //carries the ad over to the postinprogress activity
        MyAdsRepository.getInstance().addOrUpdateAd(ad);

        savePurchaseOrder();
        startInProgressActivity();
    }

    private void postFeatureSelected() {
        // The fee feature is posted as a sticky event so that the next screen can pick it up after
        // this fragment finishes.
        if ((postingFeeFeature != null)) {
            EventBus.getDefault().postSticky(new PendingPostListingFeeEvent(postingFeeFeature));
        }
    }

    private List<AttributeData> getOptionalAttributes(final CategoryPostMetadata metadata) {
        final List<AttributeData> list = new ArrayList<>();
        for (AttributeData attribute : metadata.getAttributesList()) {
            if (!attribute.isRequiredToPost()) {
                list.add(attribute);
            }
        }
        return list;
    }


    /**
     * An optional attribute counts once for each ad attribute with the same name that has a
     * selected option. Example: optional A and B, with A selected and B unset, gives a count of 1.
     */
    private List<AttributeData> getFilledOptionalAttributes(final CategoryPostMetadata metadata) {
        final List<AttributeData> list = new ArrayList<>();
        for (AttributeData attribute : getOptionalAttributes(metadata)) {
            for (AttributeData newAttribute : getAd().getAttributeDataList()) {
                if (attribute.getName().equals(newAttribute.getName()) && newAttribute.getSelectedOption() != null) {
                    list.add(attribute);
                }
            }
        }
        return list;
    }

    private void applyGenderPreference() {
        // UNKNOWN leaves the stored gender alone but still marks the request as shown. The sticky
        // event is removed in every case, so it applies to one submission only.
        GenderEvent gEvent = EventBus.getDefault().getStickyEvent(GenderEvent.class);
        if (gEvent != null) {
            UserProfile.Gender gender = gEvent.getGender();
            UserAccountManager userAccountManager = UserAccountManager.getInstance();
            if (gender != UserProfile.Gender.UNKNOWN) {
                userAccountManager.setGender(gender);
            }
            userAccountManager.markGenderRequestShown();
        }
        EventBus.getDefault().removeStickyEvent(GenderEvent.class);
    }

    @Override
    public void onClick(String tag, int which, Bundle extras) {
        // Only the EULA dialog result is handled; after acceptance the gate calls submitAfterEula.
        switch (tag) {
            case "eulaDialog" :
                eulaGate.onDialogResult(which, this::submitAfterEula);
                break;
            default:
                break;
        }
    }

    private void submitAfterEula() {
        submitAd();
    }

    private PurchasableItemOrder buildFeatureOrder() {
        // The selling point says whether the ad is new or edited; the contextual features are
        // filed under the ad id.
        PurchasableItemOrder order = new PurchasableItemOrder(getAd().getId(), isEditing() ? FeatureConstants.SellingPoint.EDIT_AD : FeatureConstants.SellingPoint.POST_AD);
        // Whether the ad is new or edited travels in the selling point.
        // The order carries the features chosen while posting, filed under the ad.
        order.putFeatures(getAd().getId(), getContextualFeatures());
        return order;
    }

    private void savePurchaseOrder() {
        // The order is stored as JSON in the PostAdPrefs preferences. apply writes in the
        // background, and a JsonIOException leaves the earlier value in place.
        PurchasableItemOrder order = buildFeatureOrder();
        try {
            String orderJson = new Gson().toJson(order);
            AppInstance.getInstance().getSharedPreferences("PostAdPrefs", Context.MODE_PRIVATE).edit().putString("PostPurchaseItemOrder", orderJson).apply();
        } catch (JsonIOException e) {
        }
    }

    private void startInProgressActivity() {
        // The intent is built on the application instance's context and carries isNewAd inside a
        // nested "args" bundle. finish then closes this screen, so the back button does not return
        // to the form.
        Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), PostInProgressActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isNewAd", !isEditing());
        intent.putExtra("args", args);
        startActivity(intent);
        finish();
    }

    private String buildDescription(final Ad ad, String description, final DescriptionLengthRules descriptionLengthRules) {
        // An acceptable description is returned as is, and null is treated as "". Text over the
        // maximum is truncated. Otherwise an analytics event is sent and generated text is
        // appended, with a space before it when the builder already holds text, for as long as
        // isMinLengthMet returns true.
        if (!descriptionLengthRules.isDescriptionAcceptable(description)) {
            if (descriptionLengthRules.isExceedingMaxLength(description == null ? "" : description)) {
                description = descriptionLengthRules.truncateToMaxLength(description == null ? "" : description);
            } else {
                new PostAdAnalytics().sendLocationEvent(ad, "DefaultDescriptionEntered");
                StringBuilder descriptionBuilder = new StringBuilder((description == null ? "" : description));
                while (descriptionLengthRules.isMinLengthMet(descriptionBuilder.toString())) {
                    if (!descriptionBuilder.toString().isEmpty()) {
                        descriptionBuilder.append(" ");
                    }
                    descriptionBuilder.append(new PostAdDescriptionBuilder().buildDescription(ad));
                }
                description = descriptionBuilder.toString();
            }
        }
        return description;
    }

    private void showListingFee(PurchasableFeature fee) {
        // The fee text is made visible for any fee, but it is only filled for FEATURE_CODE.
        // Example: unit "$" and price "4.99" give "<label>: $4.99".
        if (feeText != null) {
            feeText.setVisibility(View.VISIBLE);
            String feePriceString = fee.getUnit() + fee.getPrice();
            if (fee.getCode().equals(FeatureConstants.FEATURE_CODE)) {
                feeText.setText(String.format("%s: %s", getString(R.string.PromoteListingFee), feePriceString));
            }
        }
    }

    private void hideListingFee() {
        if (feeText != null) {
            feeText.setVisibility(View.GONE);
        }
    }

    private void initListingTypeView(View rootView, Ad ad) {
        // Only edits of ads with a paid listing type show the label. measure(0, 0) gives an
        // unconstrained height before layout, and the image scroller is moved down by that height.
        if (isAdded() && (isEditing())) {
            if (ad.hasPaidListingType()) {
                ViewStub activeListingTypeStub = (ViewStub) rootView.findViewById(R.id.edit_active_listing_type_stub);
                new ListingTypeLabelBinder().bindLabel(rootView, activeListingTypeStub, getActivity(), ad);
                View activeListingTypeContainer = rootView.findViewById(R.id.active_listing_type_container);
                if (activeListingTypeContainer != null) {
                    activeListingTypeContainer.measure(0, 0);
                    activeListingTypeHeight = activeListingTypeContainer.getMeasuredHeight();
                    imageScroller.setTranslationY(activeListingTypeHeight);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // View references are dropped with the view. clear leaves the composite usable for the
        // subscription added in the next onCreateView, and emptying refreshableViews stops the
        // next view from adding its views twice.
        rootView = null;
        feeText = null;
        scrollArea = null;
        adTitleView = null;
        descriptionView = null;
        imageScroller = null;
        locationContactSpoke = null;
        hubDetailsView = null;
        priceProperty = null;
        hubDetailsView = null;
        imagePreviewOverlay = null;
        requiredDetailsSpoke = null;
        categoryProgressBar = null;
        addPhotoPrompt = null;
        permissionRequester = null;

        disposables.clear();
        refreshableViews.clear();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result is first posted sticky for other subscribers. Only an OK from the preview
        // sets the flag, and onResume then submits the ad.
        EventBus.getDefault().postSticky(new ActivityResultEvent(requestCode, resultCode, intent));
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case PREVIEW_REFINED:
                if (resultCode == Activity.RESULT_OK) {
                    //set a flag to submit the ad in onResume
                    returnedFromActivity = true;
                }
                break;
            default:
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate and onCreateView. The fee feature must be
        // Parcelable to travel in the bundle.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("firstPass", firstPass);
            outState.putBoolean("isDraftAd", isDraftAd);
            outState.putInt("scrollPosition", scrollPosition);
            outState.putBoolean("categoryLoaded", categoryLoaded);
            outState.putBoolean("draftAdSelectionCompleted", draftSelectionCompleted);
            outState.putBoolean("showMoreDetailsOnMetadataLoad", showMoreDetailsOnLoad);
            outState.putString("selectedCategory", selectedCategory);
            outState.putParcelable("postingFeeFeature", postingFeeFeature);
            outState.putBoolean("haveCheckedForFees", feesChecked);
        }
    }

    private void refreshValidation() {
        if (getView() != null) {
            // Scrolls to the first invalid position found, or passes -1 when no view reports one.
            scrollToPosition(findFirstInvalidPosition(getView()));
        }
    }

    private int findFirstInvalidPosition(View view) {
        // Depth first, the first PostAdBaseView that reports a non-negative position wins. The
        // result is that position plus the view's own top. Example: a view at top 300 reporting 40
        // gives 340.
        if (view instanceof PostAdBaseView) {
            PostAdBaseView fragment = (PostAdBaseView) view;
            int inPos = fragment.getFirstInvalidViewPosition();
            if (inPos >= 0) {
                hasInvalidFields = view instanceof PostAdCategoryView && !((PostAdCategoryView) view).isValid();
                return inPos + view.getTop();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                int inPos = findFirstInvalidPosition(group.getChildAt(i));
                if (inPos >= 0) {
                    return inPos;
                }
            }
        }
        return -1;
    }

    @Override
    public void onSelection(PostAdDraftSelectionDialog.Selection selection) {
        // The sticky initialized event is posted before any branch, so metadata that arrives next
        // is applied to the ad.
        enableOverlayClick();
        EventBus.getDefault().postSticky(new PostAdInitializedEvent());
        switch (selection) {
            case CREATE_NEW_AD:
                setDraftAd(false);
                // A new ad ignores shared images and deletes the temporary share images.
                shouldHandleSharedIntent = false;
                TempImageDirs.clearShareTmpImages();
                startNewAd();
                trackDrawerSuccess();
                break;
            case SAVED_DRAFT:
                setDraftAd(true);
                // An empty draft leaves the current ad in place. A non-empty one gets display text
                // for its date attributes before it becomes the ad.
                if (DraftAd.getInstance().hasContent()) {
                    PostAdAnalytics postAdAnalytics = new PostAdAnalytics();
                    postAdAnalytics.sendEventWithExtras(getAd(), "PostAdResume", "", 1, postAdAnalytics.buildTrackingPair("Notify-1Day-NotifiedToPost-OpenedFlow"));
                    Ad draft = DraftAd.getInstance().getDraftAd();
                    formatDatePreviews(draft.getAttributeDataList());
                    setAd(draft);
                }
                onAdReady();
                new PreviewAdStore().clearPreviewAd();
                break;
            case CATEGORY_SHORTCUT:
                setDraftAd(false);
                resetAd();
                DraftAd.getInstance().clear();
                // The title of createPostAdDefaults is used as the category id. The event is
                // delivered to this fragment's own ValueSelectionEvent handler while it is posted,
                // before fillAdDefaults runs.
                String categoryId = PostAdConfig2.getInstance().createPostAdDefaults().getTitle();
                EventBus.getDefault().post(new ValueSelectionEvent(categoryId, false));
                new PreviewAdStore().clearPreviewAd();
                fillAdDefaults();
                onAdReady();
                trackCarSuccess();
                break;
            default:
                setDraftAd(false);
        }
    }

    private void formatDatePreviews(final List<AttributeData> attributeDataList) {
        // Only DATE and DATETIME attributes with a value but no preview text are filled. A RANGE
        // value "a,b" becomes each part formatted and joined by " - ". A RANGE value with fewer
        // than two parts stays without a preview.
        for (final AttributeData attributeData : attributeDataList) {
            // This attributeData is of type date but with no preview date data
            if ((AttributeData.AttributeType.DATE.equals(attributeData.getType())
                    || (AttributeData.AttributeType.DATETIME.equals(attributeData.getType())))) {

                final String selectedOption = attributeData.getSelectedOption();
                if (!TextUtils.isEmpty(selectedOption) && TextUtils.isEmpty(attributeData.getPreviewDateDisplayData())) {
                    if ("RANGE".equals(attributeData.getSubType())) {
                        final String[] values = selectedOption.split(",");
                        if (values.length >= 2) {
                            final String startDate = values[0];
                            final String endDate = values[1];
                            final String displayDate = formatDisplayDate(startDate) + " - "
                                    + formatDisplayDate(endDate);
                            attributeData.setPreviewDateDisplayData(displayDate);
                        }
                    } else {
                        final String displayDate = formatDisplayDate(selectedOption);
                        attributeData.setPreviewDateDisplayData(displayDate);
                    }
                }
            }
        }
    }

    private void startNewAd() {
        // Price defaults and the ad are reset first. A stored preview ad then serves as the
        // template for the new ad before the defaults fill any gaps.
        priceProperty.resetPriceDefaults();
        resetAd();
        PreviewAdStore manager = new PreviewAdStore();
        if (manager.hasPreviewAd()) {
            setAd(manager.createTemplateCopy());
        }
        fillAdDefaults();
        onAdReady();
    }

    private void fillAdDefaults() {
        //fill in details
        Ad ad = getAd();
        String defaultLocationId = new StateUtils().getPostAdLocationId();
        String zipCode = new LoginPreferences().getAddress();
        String lat = new LoginPreferences().getLatitude();
        String lng = new LoginPreferences().getLongitude();
        String userEmail = UserAccountManager.getInstance().getUserEmail();
        String phone = UserAccountManager.getInstance().getUserStore().getPhoneNumber();
        String locationId = ad.getLocationId();
        String address = ad.getFullAddress();
        String adLat = ad.getAddressLatitude();
        String adLng = ad.getAddressLongitude();
        String adUserEmail = ad.getUserEmail();
        String adPhone = ad.getPhoneNumber();
        ad.setFullAddress(!StringUtils.isEmpty(address) ? address : zipCode);
        ad.setAddressLatitude(!StringUtils.isEmpty(adLat) ? adLat : lat);
        ad.setAddressLongitude(!StringUtils.isEmpty(adLng) ? adLng : lng);
        ad.setLocationId(!StringUtils.isEmpty(locationId) ? locationId : defaultLocationId);
        // An invalid ad email is replaced by the account email. The poster email is overwritten in
        // every case.
        ad.setUserEmail(MiscUtils.isValidEmail(adUserEmail) ? adUserEmail : userEmail);
        ad.setPosterEmail(getPosterEmail());

        // The radius is "0" when the full address is used and "400" otherwise. The phone is filled
        // only when phone contact is enabled.
        ad.setRadius(new StateUtils().isUniversalLocationUseFullAddress() ? "0" : "400");
        if (new StateUtils().isUsePhoneContact()) {
            ad.setPhoneNumber(!StringUtils.isEmpty(adPhone) ? adPhone : phone);
        }
    }

    private String getPosterEmail() {
        // Returns an empty poster email when email contact is off.
        return new StateUtils().isUseEmailContact() ? getPrimaryEmail() : "";
    }

    private String getPrimaryEmail() {
        // Uses the profile's primary email when there is one; otherwise it falls back to the ad's
        // user email.
        String email = "";
        UserProfile profile = UserProfileManager.getInstance().getCurrentProfile();
        if (profile != null) {
            email = profile.getPrimaryContactEmail();
        }
        if(!TextUtils.isEmpty(email)){
            return email;
        }
        return getAd().getUserEmail();
    }

    private void onAdReady() {
        // The ad has been set up by the time this runs. Shared images are handled first, listeners
        // are told the ad is loaded, then the fields, fee, photos and price analysis catch up.
        enableOverlayClick();
        handleSharedContent();

        EventBus.getDefault().post(new AdLoadedEvent());
        updateFieldStates();

        requestFeeIfValid();
        updatePhotoVisibility();
        PriceAnalysisRepository.getPriceAnalysisRepository().analyze(getAd());
    }

    private void updateFieldStates() {
        // The hub check runs on every refresh, and the location spoke is enabled on each refresh.
        hideHubIfNeeded();
        locationContactSpoke.setEnabled(true);
        locationContactSpoke.updateSummary();

        final CategoryPostMetadata metadata = getCategoryPostMetadata();
        final AttributeValidator attributeValidator = new AttributeValidator();

        // The details spoke is usable when the metadata has required or optional attributes, and
        // the price view when it has a price type.
        if (attributeValidator.hasRequiredAttributes(metadata) || attributeValidator.hasOptionalAttributes(metadata)) {
            requiredDetailsSpoke.setEnabled(true);
        } else {
            requiredDetailsSpoke.setEnabled(false);
        }

        priceProperty.setEnabled(attributeValidator.hasPriceType(metadata));

        requiredDetailsSpoke.updateSummary();
        for (SpokeLabelView view : refreshableViews) {
            view.updateSummary();
        }
    }

    private void updatePhotoVisibility() {
        // The scroller and the add-photo prompt are shown in turn: pictures show the scroller, no
        // pictures show the prompt.
        if (!getAd().getPictures().isEmpty()) {
            setImageScrollerVisibility(View.VISIBLE);
            setPromptVisibility(View.GONE);
        } else {
            setImageScrollerVisibility(View.GONE);
            setPromptVisibility(View.VISIBLE);
        }
    }

    public void setImageScrollerVisibility(int visibility) {
        imageScroller.setVisibility(visibility);
    }

    public void setPromptVisibility(int visibility) {
        addPhotoPrompt.setVisibility(visibility);
    }

    private void handleSharedContent() {
        // Shared images are read from the arguments only when the flag allows it. Without the
        // storage permission, and with no request pending, a system request is made and the grant
        // calls this method again.
        boolean hasSharedContent = getArguments() != null && getArguments().containsKey(Intent.EXTRA_STREAM);
        if (shouldHandleSharedIntent && hasSharedContent) {
            if (needsStoragePermission()) {
                handleStoragePermission(false);
                return;
            }

            // ACTION_SEND or ACTION_SEND_MULTIPLE in the arguments selects between one stream and
            // a list.
            if (getArguments().containsKey(Intent.ACTION_SEND)) {
                uploadSingleImage((Uri) getArguments().getParcelable(Intent.EXTRA_STREAM));
            } else if (getArguments().containsKey(Intent.ACTION_SEND_MULTIPLE)) {
                uploadImages(getArguments().getParcelableArrayList(Intent.EXTRA_STREAM));
            }
        }
    }

    private boolean needsStoragePermission() {
        return !PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.STORAGE)
                && !PermissionsChecker.getInstance().isPermissionPending(PermissionsChecker.PermissionType.STORAGE);
    }

    private void uploadSingleImage(Uri imageUri) {
        List<Uri> uriList = new ArrayList<>(1);
        uriList.add(imageUri);
        uploadImages(uriList);
    }

    /**
     * The fragment registers itself because the results come back as PhotoEvent and
     * ImageUploadCompleteEvent. Every item but the last is a partial run. Example: [u1, u2, null]
     * runs u1 and u2 as partial and posts completion for the null tail. An empty list posts
     * nothing.
     */
    private void uploadImages(List<Uri> imageList) {
        showProgressBar();
        pictureLimitReached = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        PictureProcessor pictureProcessor = PictureProcessor.getInstance();
        for (int i = 0; i < imageList.size(); i++) {
            Uri uri = imageList.get(i);
            if (i == imageList.size() - 1 && uri == null) {
                EventBus.getDefault().post(new ImageUploadCompleteEvent());
            } else if (uri != null) {
                boolean partialRun = i < imageList.size() - 1;
                pictureProcessor.execute(pictureProcessor.newUriTask(uri, partialRun));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhotoEvent event) {
       String fileName = event.getName();
        AdPictureList pictures = getAd().getPictures();
        // The limit is checked before adding. Example: with a maximum of 10 and 10 pictures held,
        // the flag is set and the photo is dropped. Empty names are ignored.
        if(pictures.size() >= PostAdConfig2.getInstance().getMaxValues()) {
            pictureLimitReached = true;
            return;
        }
        if (!StringUtils.isEmpty(fileName)) {
            AdPicture pic = new AdPicture(fileName);
            pictures.add(pic);
            getAd().setPictures(pictures);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageUploadCompleteEvent event) {
        // The stream is removed from the arguments so the same images are not processed again on
        // the next resume.
        updatePhotoVisibility();
        hideProgressBar();
        getArguments().remove(Intent.EXTRA_STREAM);
        if(pictureLimitReached) {
            String maxPics = String.format(getString(R.string.PostMaxUploadPhotos), PostAdConfig2.getInstance().getMaxValues());
            ViewUtils.showToast(maxPics, Toast.LENGTH_LONG);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResetEvent e) {
        shouldHandleSharedIntent = true;
        handleSharedContent();
    }

    /**
     * The overlay stays unclickable until the ad is ready. Refresh runs for an edit once its
     * details are loaded, or for a new ad unless the activity is about to finish.
     */
    @Override
    public void onResume() {
        super.onResume();
        shouldHandleSharedIntent = true;
        disableOverlayClick();
        if ((isEditing() && getAd().getDetailsLoaded()) ||
                (!isEditing() && getPostAdActivity() != null && !getPostAdActivity().isFinishOnResume())) {
            refreshOnResume();
        }
        // A confirmed preview submits right away.
        if(returnedFromActivity) {
            returnedFromActivity = false;
            submitAd();
        }
        // A non-payable edit marks fees as checked so that posting is not blocked. A new ad asks
        // for fees on later resumes only when highlights are enabled; otherwise the fee is hidden.
        if (isEditing()) {
            if (getAd().isPayable()) {
                requestFeeIfValid();
            } else {
                feesChecked = true;
            }
        } else {
            if (AppConfig.instanceOf().isHighlightEnabledFlag() && !feesChecked && !firstPass) {
                requestFeeIfValid();
            } else {
                hideListingFee();
            }
        }
    }

    private void requestFeeIfNotChecked() {
        if (!feesChecked) {
            requestFeeIfValid();
        }
    }

    /**
     * No request is made until the form is complete.
     */
    private void requestFeeIfValid() {
        if (isComplete()) {
            requestFeatureFees();
        }
    }

    private boolean isEditMode() {
        return isEditing();
    }

    /**
     * Applies only to edits, when the ad has the promotion feature or PostAdConfig2's
     * isDescriptionRequired is false.
     */
    private boolean needsFeeRefresh() {
        return (isEditing() && (hasActiveFeature() || !isFeatureConfigEnabled()));
    }

    private boolean isFeatureConfigEnabled() {
        return PostAdConfig2.getInstance().isDescriptionRequired();
    }

    private boolean hasActiveFeature() {
        boolean hasFeature = false;
        for(String feature : getAd().getActiveFeatures()){
            if(feature.equals(FeatureConstants.FEATURE_CODE)){
                hasFeature = true;
            }
        }
        return hasFeature;
    }

    private void requestFeatureFees() {
        // The flag is set before any branch, including the case where no identifier is found and
        // no request is made.
        feesChecked = true;
        String emailObject = getAd().getUserEmail();
        final List<AttributeData> newAttributes = getAd().getAttributeDataList();
        // Edits identify the fee request by ad id. New ads use the ad's user email and fall back
        // to the account email.
        if (needsFeeRefresh() || isEditMode()) {
            emailObject = getAd().getId(); //pass unique identifier
        } else if (TextUtils.isEmpty(emailObject)) {
            emailObject = getAd().getUserEmail();
            if (emailObject == null || emailObject.equals("")) {
                emailObject = UserAccountManager.getInstance().getUserEmail();
            }
        }
        if (!TextUtils.isEmpty(emailObject)) {

            // Edits with ad sorting allowed ask by identifier and attributes. All other cases ask
            // by location, category, identifier and attributes. When every input matches the last
            // request, the stored result is replayed instead.
            if (isEditMode() && AppConfig.instanceOf().isAdSortAllowed()) {
                if (matchesString(lastFeatureEmail, emailObject) && matchesAttributes(lastFeatureAttributes, newAttributes)) {
                    applyFeatureState();
                } else {
                    FeaturePurchaseManager.getInstance().purchaseFeatures(emailObject, newAttributes, this);
                    lastFeatureEmail = emailObject;
                    lastFeatureAttributes = newAttributes;
                }
            } else {
                final String locationId = getAd().getLocationId();
                final String categoryId = getAd().getCategoryId();
                if ( matchesString(lastLocationId, locationId) &&  matchesString(lastCategoryId, categoryId) && matchesString(lastFeatureEmail, emailObject) && matchesAttributes(lastFeatureAttributes, newAttributes)) {
                    applyFeatureState();
                } else {
                    FeaturePurchaseManager.getInstance().purchaseFeatureForItem(locationId, categoryId, emailObject, getAd().getAttributeDataList(), this);
                    lastFeatureEmail = emailObject;
                    lastFeatureAttributes = newAttributes;
                    lastLocationId = locationId;
                    lastCategoryId = categoryId;
                }
            }
        }
    }

    /**
     * A null old value never matches, so the first request is always sent. Example: old "a@x" and
     * new "a@x" match, and old null with new "a@x" does not.
     */
    private boolean matchesString(final String oldValue, final String newValue) {
        return ((oldValue != null) && oldValue.equals(newValue));
    }

    private boolean matchesAttributes(final List<AttributeData> oldValue, final List<AttributeData> newValue) {
        // Uses List.equals, so the lists match when they hold equal elements in the same order.
        return ((oldValue != null) && oldValue.equals(newValue));
    }

    private void applyFeatureState() {
        // Replays the last result: no stored feature acts as a failure and hides the fee.
        if (postingFeeFeature == null) {
            onFailure();
        } else {
            onFeatureSelected(postingFeeFeature);
        }
    }

    @Override
    public void onFeatureSelected(PurchasableFeature feature) {
        // A null feature clears the stored one and leaves the fee text as it is. The fee is drawn
        // only while the fragment is attached.
        postingFeeFeature = feature;
        if(postingFeeFeature != null) {
            Log.d(LOG_TAG, "Posting fee required: " + postingFeeFeature.getPrice());
            getAd().setAdHasListingFee(true);
            if (isAdded()) {
                showListingFee(postingFeeFeature);
            }
        }
    }

    @Override
    public void onFailure() {
        postingFeeFeature = null;
        hideListingFee();
    }

    /**
     * Reloads the ad state when a refresh is requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshPostAdEvent e) {
        // Performs the same deferred refresh as onResume.
        refreshOnResume();
    }

    private void refreshOnResume() {
        // Setup waits on the view's message queue. Without a view, only the overlay click is
        // restored.
        View view = getView();
        if (view != null) {
            view.post(this::runDeferredSetup);
        } else {
            enableOverlayClick();
        }
    }

    private void runDeferredSetup() {
        if (!isAdded()) {
            return;
        }
        // The first pass picks edit, resumed draft, pending reload, or the dialog or a new ad, and
        // then clears firstPass. Later passes only refresh the ad and set scrollPending so the
        // metadata apply keeps the scroll.
        if (firstPass) {
            // initPostAd already consumed the fresh-start flag in onCreate when firstPass was
            // true, so this resets only when the argument is present again.
            if (isFreshStart()) {
                resetAd();
            }
            final PostAdBaseActivity postActivity = getPostAdActivity();
            if (isEditing()) {
                fillAdDefaults();
                onAdReady();
                // Edits are treated as loaded without a fetch, and the sticky initialized event
                // lets later metadata apply.
                categoryLoaded = true;
                EventBus.getDefault().postSticky(new PostAdInitializedEvent());
            } else if ((postActivity != null) && postActivity.isResumeRequested()) {
                onSelection(PostAdDraftSelectionDialog.Selection.SAVED_DRAFT);
            } else if ((postActivity != null) && postActivity.isPendingReload()) {
                // Load the saved draft, then clear the pending reload flag
                onSelection(PostAdDraftSelectionDialog.Selection.SAVED_DRAFT);
                postActivity.clearPendingReload();
            } else {
                showDraftDialogOrStart();
            }
            firstPass = false;
        } else {
            scrollPending = true;
            onAdReady();
        }

        trackPageView((isEditing() ? "EditAdDetails" : "PostAdDetails"));
        ViewUtils.hideKeyboard(getActivity(), rootView, 2);
    }

    private void hideHubIfNeeded() {
        // Hide the price for configured categories while the price analysis promo is enabled
        if (PostAdConfig2.getInstance().getSelectedKeys().contains(selectedCategory)
                && MoveXPromoConfig.getSharedInstance().isPriceAnalysisPromoEnabled()) {
            priceProperty.setVisibility(View.GONE);
        }
    }

    /**
     * Click handling on the overlay is removed on resume and pause, and restored once the ad is
     * ready or a draft choice is made.
     */
    public void disableOverlayClick() {
        imagePreviewOverlay.setOnClickListener(null);
    }

    public void enableOverlayClick() {
        imagePreviewOverlay.setOnClickListener(retryClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        disableOverlayClick();
    }

    @Override
    public void onStop() {
        // Unregistering on stop mirrors onStart. Sticky events posted meanwhile are delivered
        // again on the next register, which is why the sticky handlers remove what they consume.
        super.onStop();
            PermissionsChecker.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
            PermissionsChecker.getInstance().addListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void showDraftDialogOrStart() {
        // The dialog cannot be cancelled, so the flow goes on only through onSelection. Without a
        // draft or defaults, a new ad starts directly.
        if (shouldShowDraftDialog()) {
            trackDrawerStart();
            final PostAdDraftSelectionDialog draftSelectionDialog = PostAdDraftSelectionDialog.Factory.newInstance(this);
            draftSelectionDialog.setCancelable(false);
            draftSelectionDialog.show(getActivity(), getFragmentManager(), PostAdDraftSelectionDialog.class.getName());
        } else {
            // Make category selection sticky
            EventBus.getDefault().postSticky(new PostAdInitializedEvent());
            startNewAd();
        }
    }

    private boolean shouldShowDraftDialog() {
        return DraftAd.getInstance().hasContent() || PostAdConfig2.getInstance().createPostAdDefaults().isEnabled();
    }

    @Override //Permissions Checker Callback
    public void onPermissionGranted(PermissionsChecker.PermissionType permissionRequestType) {
        // The result is handled 500 ms later on the inherited handler.
        mHandler.postDelayed(() -> handlePermissionResult(permissionRequestType), 500);
    }

    private void handlePermissionResult(PermissionsChecker.PermissionType permissionRequestType) {
        // Only storage grants matter. A grant waiting from the add-photo flow opens the picker;
        // any other grant processes shared images. The pending flag is cleared either way.
        if (permissionRequestType != PermissionsChecker.PermissionType.STORAGE) {
            return;
        }
        //in case it was pending, otherwise it's the shared photos being processed
        if (storagePermissionPending) {
            openPhotoPicker();
        } else {
            handleSharedContent();
        }
        storagePermissionPending = false;
    }

    @Override
    public void onPermissionResult(PermissionsChecker.PermissionType permissionRequestType, boolean rationale) {
        // Rationale is shown only for storage and only while attached.
        if (!isAdded() || permissionRequestType != PermissionsChecker.PermissionType.STORAGE) {
            return;
        }
        getPermissionRequester()
                .showRationale((BaseActivity) getActivity(), permissionRequestType, rationale);
    }

    @Override //Permissions Checker Callback
    public void onPermissionRationale(PermissionsChecker.PermissionType permissionRequestType) {
        if (!isAdded() || permissionRequestType != PermissionsChecker.PermissionType.STORAGE) {
            return;
        }
        getPermissionRequester()
                .showRationale((BaseActivity) getActivity(), permissionRequestType, false);

    }

    /**
     * A one-shot read: the argument is removed, so a second call returns false.
     */
    public boolean isFreshStart() {
        boolean result = false;
        if (getArguments() != null && getArguments().getBoolean("FreshStart", false)) {
            getArguments().remove("FreshStart");
            result = true;
        }
        return result;
    }

    //track the start of posting only once
    private void trackPostAdBegin() {
        if (!postAdBegun) {
            postAdBegun = true;
            new PostAdAnalytics().sendEvent(getAd(), "PostAdBegin", "", 1);
        }
    }

    private void trackDrawerStart() {
        // The drawer events are sent only when post ad defaults are enabled.
        if (PostAdConfig2.getInstance().createPostAdDefaults().isEnabled()) {
            new AnalyticsBuilder().trackSecondaryAction("PostAdDrawerStart");
        }
    }

    private void trackDrawerSuccess() {
        if (PostAdConfig2.getInstance().createPostAdDefaults().isEnabled()) {
            new AnalyticsBuilder().trackSecondaryAction("PostAdDrawerSuccess");
        }
    }

    private void trackCarSuccess() {
        if (PostAdConfig2.getInstance().createPostAdDefaults().isEnabled()) {
            new AnalyticsBuilder().trackSecondaryAction("PostAdDrawerCarSuccess");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostAdBeginEvent(PostAdBeginEvent event) {
        trackPostAdBegin();
    }

    /**
     * Tracks a click on the jobs banner link.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JobBannerLinkoutEvent event) {
        new PostAdAnalytics().sendLocationEvent(getAd(),"JobBannerLinkoutClick");
    }

    /**
     * Errors from the string subject are dropped. Under RxJava rules an error still ends the
     * subscription, so no later values arrive.
     */
    private static void ignoreError(Throwable throwable) {
    }

    @Override
    protected boolean isValid() {

        return false;
    }

}
