/*
 * Shows an ad's extended info as a scrolling list of property groups, and fetches the groups over
 * the network when the ExtendedInfo it received has not loaded them yet. The ExtendedInfo and Ad
 * come from the arguments in onCreate and are replaced by saved state in onCreateView. If the
 * properties are already loaded, onCreateView builds the views at once. Otherwise onResume starts
 * loadExtendedInfo, whose callback maps the response into the same ExtendedInfo object and then
 * builds the views. Expanding a group scrolls it into view.
 */
package com.ebay.app.common.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.views.extendedinfo.AdPropertyViewBuilder;
import com.ebay.app.common.adDetails.views.extendedinfo.PropertyGroupView;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.extendedInfo.ExtendedInfo;
import com.ebay.app.common.models.ad.extendedInfo.ExtendedInfoMapper;
import com.ebay.app.common.models.ad.extendedInfo.raw.RawAdPropertyGroup;
import com.ebay.app.common.models.ad.extendedInfo.raw.RawCapiExtendedInfo;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.ViewUtils;

public class ExtendedInfoFragment extends BaseFragment implements PropertyGroupView.GroupClickListener {

    /**
     * Must be non-null by onCreateView, which dereferences it without a check. It receives the
     * loaded properties in place.
     */
    private ExtendedInfo extendedInfo;
    private Ad ad;

    private ScrollView scrollArea;
    private LinearLayout contentArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            extendedInfo = args.getParcelable("extended_info");
            ad = args.getParcelable("ad");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments read in onCreate.
        if (savedInstanceState != null) {
            extendedInfo = savedInstanceState.getParcelable("extended_info");
            ad = savedInstanceState.getParcelable("ad");
        }
        View root = inflater.inflate(R.layout.extended_info_fragment, container, false);
        contentArea = root.findViewById(R.id.content_area);
        scrollArea = root.findViewById(R.id.scroll_area);
        if (extendedInfo.arePropertiesLoaded()) {
            addPropertyViews();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("extended_info", extendedInfo);
        outState.putParcelable("ad", ad);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (extendedInfo != null) {
            if (!TextUtils.isEmpty(extendedInfo.getName())) {
                // The event name is the ad's VIP status string followed by the group name with its
                // spaces removed. For example, "Vehicle History" contributes "VehicleHistory".
                new AnalyticsBuilder()
                        .setAd(ad)
                        .track(AnalyticsUtils.getVipStatus(ad) + extendedInfo.getName().replace(" ", ""));
            }

            // The fetch starts on every resume until the properties are loaded. Because mapping
            // fills this same object, later resumes skip it.
            if (!extendedInfo.arePropertiesLoaded()) {
                loadExtendedInfo();
            }
        }
    }

    private void addPropertyViews() {
        // Clearing first keeps repeated calls from adding duplicate groups.
        contentArea.removeAllViews();
        AdPropertyViewBuilder viewBuilder = new AdPropertyViewBuilder(getActivity());
        for (RawAdPropertyGroup rawGroup : extendedInfo.getRawAdPropertyGroups()) {
            // The second argument is true only when there is exactly one group.
            contentArea.addView(viewBuilder.buildPropertyGroup(rawGroup, extendedInfo.getRawAdPropertyGroups().size() == 1, this));
        }
    }

    private void loadExtendedInfo() {
        ApiRepositoryImpl.getDefault().getExtendedAdInfo(extendedInfo.getPath())
                .enqueue(new SimpleApiCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        handleLoaded((RawCapiExtendedInfo) data);
                    }

                    public void handleLoaded(RawCapiExtendedInfo data) {
                        if (!isAdded()) {
                            return;
                        }

                        // Fills extendedInfo in place, so a later onSaveInstanceState saves the
                        // loaded properties.
                        new ExtendedInfoMapper().mapInto(extendedInfo, data);

                        // Checked again after mapping because the views may only be built while
                        // the fragment is attached.
                        if (!isAdded()) {
                            return;
                        }

                        addPropertyViews();
                        hideProgressBar();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        if (!isAdded()) {
                            return;
                        }

                        hideProgressBar();
                        handleNetworkError(error, null);
                    }
                });

        // The bar is shown after the request is queued and is hidden in both callbacks.
        showProgressBar();
    }


    // region NetworkFailureListener overrides
    @Override
    public void onNetworkFailureDialogClick(Bundle data) {
        // Clears the progress bar that was still showing from the failed load.
        hideProgressBar();
    }
    // endregion

    // region overrides
    @Override
    public String getActionBarTitle() {
        return extendedInfo.getName();
    }

    // endregion

    @Override
    public void onGroupViewClick(boolean expanded, View view) {
        if (!expanded) {
            return;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int actionBarHeight = ViewUtils.getActionBarHeight(getActivity());
        // Scroll target is current scroll + view top in window − action bar height − view height.
        // For example, 200 + 900 − 150 − 100 gives 850, reached over 300 ms. Collapsing a group
        // returns early and does not scroll.
        int needsToScrollTo = scrollArea.getScrollY() + location[1] - actionBarHeight - view.getHeight();
        ViewUtils.smoothScrollTo(scrollArea, needsToScrollTo, 300);
    }
}
