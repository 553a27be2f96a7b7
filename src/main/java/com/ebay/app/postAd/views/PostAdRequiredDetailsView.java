/*
 * Builds the required-details section of the posting form: an ad type radio pair (offered or
 * wanted) at the top of contentBlock, followed by any child views added after construction. Once
 * attributes load, the category metadata decides whether the radios show, what they are labelled
 * and which one starts selected. A radio choice writes the ad type to the posting ad and posts a
 * BooleanFlagEvent. Validation and error display cover the ad type plus every child inserted
 * through addView, which childInsertIndex tracks. showError sets the updating flag only while it
 * refreshes, and isEditMode reports that flag.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ebay.app.R;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.postAd.AdTypeValidator;
import com.ebay.app.postAd.events.BooleanFlagEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Top level view used to display all the attributes.
 */
public class PostAdRequiredDetailsView extends AttributeSectionView
{
    /**
     * True only while showError runs refreshAll, so isEditMode reports edit mode just for that
     * refresh.
     */
    private boolean updating;
    private View adTypeLayout;
    private TwoRadiosPropertyView adTypeView;
    /**
     * Next contentBlock slot for an added child. Slot 0 holds the ad type layout, so children
     * occupy slots 1 through childInsertIndex - 1, the range the validation and error loops walk.
     */
    private int childInsertIndex = 1;
    /**
     * Reads as false while the superclass constructor runs, because a final field keeps its
     * default until it is assigned here; addView relies on that so the superclass can build its
     * own layout normally.
     */
    private final boolean initialized;


    public PostAdRequiredDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        twoColumns = true;
        viewType = PostAdRequiredDetailsView.class;
        adTypeLayout = inflate(context, R.layout.post_ad_type, null);
        // Inserted at slot 0 so it stays above every child that addView routes into contentBlock.
        contentBlock.addView(adTypeLayout, 0);
        // From here on addView redirects children into contentBlock.
        initialized = true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(!initialized) {
            super.addView(child, index, params);
        }
        else {
            // Children go in order after the ad type layout: the first one added lands in slot 1,
            // the next in slot 2, and so on.
            contentBlock.addView(child, childInsertIndex++, params);
        }
    }

    @Override
    protected void onAttributesLoaded() {
        super.onAttributesLoaded();

        // adTypeView is first looked up here, so setupAdTypeRadios and getFirstInvalidViewPosition
        // depend on attributes having loaded.
        adTypeView = (TwoRadiosPropertyView) adTypeLayout.findViewById(R.id.post_ad_type);
        boolean allOptionsValid = allOptionsValid();
        setupAdTypeRadios(allOptionsValid);
    }

    private boolean allOptionsValid() {
        return getMetadata().isAdTypeSupported();
    }

    @Override
    protected void refreshAttributeViews() {
        super.refreshAttributeViews();

    }

    @Override
    protected void initSubclassViews() {
        // Hide the category header if nothing is shown
        if (attributeBlock.getChildCount() != 0 || allOptionsValid()) {
            setVisibility(VISIBLE);
        }
        else {
            setVisibility(GONE);
        }
    }

    private void setupAdTypeRadios(final boolean showAdType) {

        if(showAdType) {
            final String leftLabel = getLocalizedAdTypeLabel("OFFERED");
            final String rightLabel = getLocalizedAdTypeLabel("WANTED");

            adTypeView.setVisibility(View.VISIBLE);
            adTypeView.setFirstLabel(leftLabel);
            adTypeView.setSecondLabel(rightLabel);

            if (leftLabel.equals("") || rightLabel.equals("")) {
                // hide the radios when either label is missing
                adTypeView.setVisibility(View.GONE);
            }

            // The listener and the saved selection below are set even when a missing label has
            // hidden the radios.
            adTypeView.setRadioClickedListener(new TwoRadiosPropertyView.RadioSelectionListener() {
                @Override
                public void onOptionSelected(int option) {
                    ViewUtils.hideKeyboard(getActivity());
                    onChanged();

                    // Option 1 is the left (offered) radio and option 2 the right (wanted); each
                    // writes the ad type, revalidates and posts true for offered or false for
                    // wanted. Any other option only hides the keyboard and marks the section
                    // changed.
                    switch (option) {
                        case 1:
                            getPostingAd().setAdType("OFFERED");
                            validatePost(true);
                            EventBus.getDefault().post(new BooleanFlagEvent(true));
                            break;
                        case 2:
                            getPostingAd().setAdType("WANTED");
                            validatePost(true);
                            EventBus.getDefault().post(new BooleanFlagEvent(false));
                            break;
                    }
                }
            });

            // getSavedAdType yields only OFFERED or WANTED, replacing a missing or unknown stored
            // type with OFFERED in the posting ad itself.
            String savedAdType = getSavedAdType();


            switch(savedAdType) {
                case "OFFERED":
                    adTypeView.setSelection(1);
                    break;
                case "WANTED":
                    adTypeView.setSelection(2);
                    break;
                default:
                    adTypeView.setSelection(0);
                    break;
            }
        }
        else {
            adTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getFirstInvalidViewPosition() {
        // A negative result passes through unchanged. A real position is shifted down by the
        // radios' height when they take space, e.g. 120 plus a 48 pixel radio row gives 168.
        int adviewPosition = super.getFirstInvalidViewPosition();
        if(adviewPosition >= 0) {
            adviewPosition += adTypeView.getVisibility() == GONE ? 0 : adTypeView.getHeight();
        }
        return adviewPosition;
    }

    private String getSavedAdType() {
        String adType = getPostingAd().getAdType();
        // Null, empty, or any value other than the two known types is replaced and also written
        // back, so calling this has a side effect on the posting ad.
        if(adType == null || adType.length() == 0 || (!"OFFERED".equals(adType) && !"WANTED".equals(adType))) {
            adType = "OFFERED";
            getPostingAd().setAdType("OFFERED");
        }
        return adType;
    }

    private String getLocalizedAdTypeLabel(String type) {
        // Returns an empty label when the metadata has no ad types or none match, which
        // setupAdTypeRadios treats as a reason to hide the radios.
        if(getMetadata().getAdTypes() == null) return "";
        for(SupportedValue value : getMetadata().getAdTypes()) {
            if(value.value.equals(type)) {
                return value.localizedLabel;
            }
        }
        return "";
    }

    @Override
    protected void reload() {
        super.reload();

        CategoryPostMetadata meta = getMetadata();

        // Clears a stored ad type that the new metadata cannot accept; the empty value then
        // becomes OFFERED the next time getSavedAdType runs.
        if(!meta.isAdTypeSupported() || !isAdTypeInList(getPostingAd().getAdType(), meta.getAdTypes())) {
            getPostingAd().setAdType("");
        }
    }

    @Override
    public void showError()
    {
        // Show the error states of this section and its children
        updating = true;
        refreshAll();
        activateChildren();
        // Reset right after the refresh so later refreshes are not in edit mode.
        updating = false;
    }

    @Override
    public void clearError()
    {
        // Clear the error states of this section and its children
        updating = false;
        refreshAll();
        deactivateChildren();
    }

    private boolean isAdTypeInList(String value, List<SupportedValue> list) {
        if(list == null || value == null) return false;
        for(SupportedValue v : list) {
            if(value.equals(v.value)) return true;
        }
        return false;
    }

    private boolean isAdTypeValid() {
        String adType = getSavedAdType();
        AdTypeValidator fieldValidator = new AdTypeValidator(adType, getMetadata());
        return fieldValidator.isValid();
    }

    @Override
    public boolean isValid() {
        // All three checks run before they are combined, rather than through a short-circuit, so
        // every child is validated and isAdTypeValid may write OFFERED into the posting ad even
        // when an earlier check fails.
        boolean childrenValid = validateChildren();
        boolean basevalid = super.isValid();
        boolean adTypeValid = isAdTypeValid();

        return childrenValid && basevalid && adTypeValid;
    }

    private boolean validateChildren() {
        boolean valid = true;
        // Only slots 1 through childInsertIndex - 1 are checked, the views added after
        // construction; e.g. three added children give childInsertIndex 4 and slots 1 to 3.
        // Children that are not PostAdBaseView are skipped.
        for(int ii = 1; ii < childInsertIndex; ii++) {
            View child = contentBlock.getChildAt(ii);
            if(child instanceof PostAdBaseView) {
                valid &= ((PostAdBaseView)child).isValid();
            }
        }
        return valid;
    }

    /**
     * Activate all child views (which should show their error states)
     */
    private void activateChildren() {
        for(int ii = 1; ii < childInsertIndex; ii++) {
            View child = contentBlock.getChildAt(ii);
            if(child instanceof PostAdBaseView) {
                ((PostAdBaseView)child).showError();
            }
        }
    }

    /**
     * Walks the same slots as activateChildren, clearing each PostAdBaseView child's error.
     */
    private void deactivateChildren() {
        for(int ii = 1; ii < childInsertIndex; ii++) {
            View child = contentBlock.getChildAt(ii);
            if(child instanceof PostAdBaseView) {
                ((PostAdBaseView)child).clearError();
            }
        }
    }

    /**
     * This overrides a method from {@link AttributeSectionView}.
     *
     * @return False if ad types are supported and the category offers at least one, otherwise true.
     */
    @Override
    protected boolean hasNoAttributes() {
        CategoryPostMetadata metadata = getMetadata();
        List<SupportedValue> adTypes = metadata.getAdTypes();
        return !(metadata.isAdTypeSupported() && adTypes != null && !adTypes.isEmpty());
    }

    @Override
    protected boolean isEditMode() {
        // True only during the refreshAll inside showError.
        return updating;
    }

    @Override
    protected int getHeaderResourceId() {
        return R.string.PostRequiredDetails;
    }



}
