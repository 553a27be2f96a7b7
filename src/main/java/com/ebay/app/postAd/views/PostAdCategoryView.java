/*
 * A spoke label for picking the ad's category. A click, when the category is editable, or a
 * ShowCategoryDialogEvent opens a leaf-only CategoryFilterDialog. The chosen id comes back as a
 * ValueSelectionEvent, which this view handles at raised priority. There a change of top-level
 * (L1) category can be refused once an L1 has been remembered; an accepted id is stored on the
 * posting ad, reported to analytics and announced with CategoryChangedEvent. With drafts enabled,
 * the posting-limit service is also queried, which may clear the category and open a limit screen.
 * The spoke is valid only when a leaf category other than the current one is set.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.CategoryFilterDialog;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.postAd.activities.PostAdmarktLimitActivity;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.events.AdLimitInfo;
import com.ebay.app.postAd.events.CategoryChangedEvent;
import com.ebay.app.postAd.events.PostingLimitReachedEvent;
import com.ebay.app.postAd.events.ShowCategoryDialogEvent;
import com.ebay.app.postAd.events.ValueSelectionEvent;
import com.ebay.app.postAd.models.UserPostingRestriction;
import com.ebay.app.postAd.transmission.PostAdAnalytics;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * User interface subcomponent for selecting a category when posting a new ad.
 * It extends SpokeLabelView
 */
public class PostAdCategoryView extends SpokeLabelView {
    /**
     * Kept so showCategoryDialog can skip a second dialog while one is added; dropped when the
     * window stops being visible.
     */
    private CategoryFilterDialog categoryDialog;
    /**
     * Null until rememberL1Category runs with isPostingEnabled() true; while null, any L1 change
     * is allowed.
     */
    private String previousL1CategoryId = null;
    /**
     * Used only for the posting-limit check after a category change.
     */
    private ApiService categoryService;
    private UserAccountManager userManager = UserAccountManager.getInstance();

    public PostAdCategoryView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }

    public PostAdCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        categoryService = ApiRepositoryImpl.getDefault();
        // The spoke's views come from the label view; only the summary needs the category.
        updateSummary();
    }

    @Override
    protected OnClickListener getOnClickListener() {
        // When the category cannot be edited, no click listener is supplied at all.
        if(!isCategoryEditable()) {
            return null;
        }
        return ((View v) -> this.openCategory(v));
    }

    private void openCategory(View v){
        showCategoryDialog(getPostingAd().getCategoryId());
    }



    @Override
    protected String getSpokeSummaryText() {
        String categoryId = getPostingAd().getCategoryId();
        // A blank id yields a null summary; otherwise the category's hierarchy string is shown.
        if (StringUtils.isBlank(categoryId)) {
            return null;
        } else {
            Category category = CategoryManager.getInstance().getCategory(categoryId);
            return category.getHierarchyString();
        }
    }

    @Override
    public boolean isValid() {
        return isCategorySelectable();
    }

    @Override
    public void clearError() {
        //No need to clear error in PostAdCategoryView instance
    }

    @Override
    public int getFirstInvalidViewPosition() {
        // Always reports the first position.
        return 0;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowCategoryDialogEvent event) {
        showCategoryDialog(getPostingAd().getCategoryId());
    }

    @Override
    @Subscribe(priority = 1)
    public void onEvent(ValueSelectionEvent event) {

        String categoryId = event.getValue();
        // isRequired() is read as whether the user picked the category, which decides the
        // analytics event below.
        boolean userSelected = event.isRequired();

        Category category = CategoryManager.getInstance().getCategory(categoryId);
        String currentL1CategoryId = category.getL1().getId();

        boolean categoryChanged;

        // Changed means a non-null id that differs from the ad's current id; a null id never
        // counts.
        if (categoryId != null) {
            categoryChanged = !categoryId.equals(getPostingAd().getCategoryId());
        } else {
            categoryChanged = false;
        }

        //in edit mode, if not allowed to change the L1, show not-allowed
        if (!(previousL1CategoryId == null
                || previousL1CategoryId.equals(currentL1CategoryId)
                || PostAdConfig2.getInstance().isDescriptionRequired())) {
            showNoCategoryChangeDialog();

            // Cancel delivery of this event
            EventBus.getDefault().cancelEventDelivery(event);
            categoryChanged = false;
        } else {  // valid change of category
            if (categoryId != null) {
                getPostingAd().setCategoryId(categoryId);
                // Refreshes the remembered L1 so later selections are compared with this one.
                rememberL1Category();

                if (categoryChanged && userSelected) {
                    // Example detail string: newCatId=[7];oldCatId=[3];locID=[1];, using the
                    // post-flow ids from the superclass.
                    String categoryDetail = "newCatId=[" + categoryId + "];"
                            + "oldCatId=[" + getPostFlowCategoryId() + "];"
                            + "locID=[" + getPostFlowLocationId() + "];";
                    new PostAdAnalytics().sendEvent(getPostingAd(), "CategorySuggestedSelected", categoryDetail);
                }

                updateSummary();

                if (!isPostingEnabled()) {
                    // Only remember the category when posting a new ad
                    (new StateUtils()).setPostAdCategoryId(categoryId);
                }

            }
        }

        // This sits outside the accept branch, but categoryChanged is reset when the L1 change is
        // rejected. So the restriction lookup and the change notification run only for an
        // accepted change.
        if (PostAdConfig2.getInstance().isDraftEnabledFlag() && categoryId != null && categoryChanged) {
            // Asynchronous check; its result reaches handleCategoryCheck later, possibly after
            // further selections.
            categoryService.checkPostingLimitForCategory(userManager.getUserId(), categoryId).enqueue(new SimpleApiCallback<UserPostingRestriction>() {

                @Override
                public void onSuccess(UserPostingRestriction restriction) {
                    handleRestriction(restriction);
                }

                public void handleRestriction(final UserPostingRestriction restriction) {
                    handleCategoryCheck(categoryId, restriction);
                }

                @Override
                public void onFail(ApiError error) {

                }
            });
        }

        // CategoryChangedEvent is sent right away, before the limit check answers.
        if (categoryChanged) {
            notifyCategoryChanged();
        }

        // Runs on every path, including a refused change, so the view is re-enabled and the
        // summary matches the ad.
        setEnabled(true);
        updateSummary();
    }

    /**
     * Editable only when isPostingEnabled() is false or a description is required, and then only
     * if optional fields are allowed, the ad has no active features, or its single active feature
     * is FEATURE_CODE. Example: posting enabled, description not required gives false.
     */
    private boolean isCategoryEditable() {
        if(!isPostingEnabled() || PostAdConfig2.getInstance().isDescriptionRequired()) {
            if(PostAdConfig2.getInstance().isOptionalFieldsAllowed()
                    || getPostingAd().getActiveFeatures().size() == 0) {
                return true;
            }
            if(getPostingAd().getActiveFeatures().size() == 1
                    && getPostingAd().getActiveFeatures().contains(FeatureConstants.FEATURE_CODE)) {
                return true;
            }
        }
        return false;
    }

    private void showCategoryDialog(String categoryId) {
        // Prevents stacking a second dialog while the first is still attached.
        if (categoryDialog != null && categoryDialog.isAdded()) {
            return;
        }

        // Track navigation into the category dialog
        if (isPostingEnabled()) {
            new PostAdAnalytics().sendScreen(getPostingAd(), "EditAdCategory");
        } else {
            new PostAdAnalytics().sendScreen(getPostingAd(), "PostAdCategory");
        }

        Category category = CategoryManager.getInstance().getCategory(categoryId);
        // For a non-leaf category the dialog receives the error string as its selected id.
        boolean errorMode = !isLeafCategory(category);
        CategoryFilterDialog.Builder builder = CategoryFilterDialog.newBuilder()
                                                                    .withCategoryId(categoryId)
                                                                    .withListKey(getClass().getName())
                                                                    .withMustBeLeaf(true)
                                                                    .withSelectedId(errorMode ? getContext().getString(R.string.CategorySelectionError) : null);
        String title=getPostingAd().getTitle();
        // The ad title is passed only when it is longer than getMaxAttributes().
        if(title.length()>PostAdConfig2.getInstance().getMaxAttributes()) {
            builder.withTitle(title);
        }
        categoryDialog = builder.build();

        categoryDialog.showDialog(getActivity(), getActivity().getSupportFragmentManager(),
                CategoryFilterDialog.class.getName());
    }

    private void notifyCategoryChanged() {
        EventBus.getDefault().post(new CategoryChangedEvent());
    }


    @Override
    protected int getHint() {
        return R.string.Category;
    }

    private void handleCategoryCheck(String categoryId, UserPostingRestriction restriction) {
        // Allowed with a non-empty info message posts a sticky AdLimitInfo; refused posts
        // PostingLimitReachedEvent, clears the category and opens the limit screen with the limit
        // and message as extras.
        if (restriction.isAllowed()) {
            String minDescLengthError = restriction.getInfoMessage();
            if (!TextUtils.isEmpty(minDescLengthError)) {
                postBlockingEvent(categoryId, minDescLengthError);
            }
        } else {
            String blockingScreenMessage = restriction.getBlockingScreenMessage();
            int postingLimit = restriction.getPostingLimit();
            postLimitEvent();
            clearCategoryId();
            showPostingLimit(blockingScreenMessage, postingLimit);
        }
    }

    private void clearCategoryId() {
        getPostingAd().setCategoryId(null);
        updateSummary();
    }

    private void showPostingLimit(String blockingScreenMessage, int postingLimit) {
        Intent intent = new Intent(getContext(), PostAdmarktLimitActivity.class);
        intent.putExtra("postingLimit", postingLimit);
        intent.putExtra("blockingScreenMessage", blockingScreenMessage);
        getActivity().startActivity(intent);
    }

    private void postBlockingEvent(String categoryId, String minDescLengthError) {
        // Sticky, so subscribers that register later still receive the latest AdLimitInfo.
        EventBus.getDefault().postSticky(new AdLimitInfo(categoryId, minDescLengthError));
    }


    private void postLimitEvent() {
        EventBus.getDefault().post(new PostingLimitReachedEvent());
    }


    /**
     * Remember the parent (L1) for the currently selected category.
     * This is used to detect if the L1 category changed.
     */
    private void rememberL1Category() {
        // Only when isPostingEnabled() is true; otherwise the L1 guard in onEvent stays open.
        if (isPostingEnabled()) {
            String categoryId = getPostingAd().getCategoryId();
            Category category = CategoryManager.getInstance().getCategory(categoryId);
            previousL1CategoryId = category.getL1().getId();
        }
    }

    private void showNoCategoryChangeDialog() {
        String title = getResources().getString(R.string.NoCategoryChangeTitle);
        String message = getResources().getString(R.string.NoCategoryChangeMessage);

        AlertDialogFragment alertDialog = new AlertDialogFragment.Builder("noCategoryChange").setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.OK))
                .build();
        alertDialog.showDialog(getActivity(), getActivity().getSupportFragmentManager());
    }

    private boolean isCategorySelectable() {
        // Invalid when empty; otherwise the id must differ from
        // CategoryManager.getCurrentCategoryId() and pass isLeafCategory.
        String categoryId = getPostingAd().getCategoryId();

        if (isCategoryEmpty(categoryId)) {
            return false;
        } else {
            Category category = CategoryManager.getInstance().getCategory(categoryId);
            // The id returned by getCurrentCategoryId() never counts as a selected category.
            return !categoryId.equals(CategoryManager.getCurrentCategoryId())
                    && isLeafCategory(category);
        }
    }

    private boolean isCategoryEmpty(final String categoryId) {
        // The literal string "null" is treated the same as a blank id.
        return StringUtils.isBlank(categoryId)  || "null".equals(categoryId);
    }

    private boolean isLeafCategory(Category category) {
        // The children are checked only when posting is enabled and debug mode is on; otherwise
        // any category counts as a leaf. Example: posting enabled, debug on, two children gives
        // false.
        return !isPostingEnabled()
                || !PostAdConfig2.getInstance().isDebugMode()
                || category.getChildren().size() == 0;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility != VISIBLE) {
            // Dropping the reference lets showCategoryDialog build a fresh dialog once the window
            // is visible again.
            categoryDialog = null;
        }
    }
}
