/*
 * Shows the result screen after an ad is posted or edited, as a passive view driven by
 * AdmarktPostCompletePresenter. onCreate builds the presenter and hands it both the saved state
 * and the fragment arguments. onCreateView asks the presenter to inflate; the presenter calls back
 * bindViews and then the setters that fill the header, details, icon and limit text. The fragment
 * keeps its own copy of the ad only to post a sticky AdPerformanceTipPair. A "learn more" click
 * goes through the presenter and comes back to openWebView.
 */
package com.ebay.app.admarkt.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.admarkt.post.presenter.AdmarktPostCompletePresenter;
import com.ebay.app.common.activities.WebViewActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.options.AdPerformanceTipPair;
import com.ebay.app.postAd.activities.PostActivity;

import org.greenrobot.eventbus.EventBus;

public class AdmarktPostCompleteFragment extends BaseFragment {

    private AdmarktPostCompletePresenter presenter;

    private View view;
    private TextView statusHeader;
    private TextView statusDetails;
    private ImageView completeIcon;
    private FrameLayout learnMoreButton;
    private TextView limitInfo;

    /**
     * Read from the arguments or the saved state by restoreState and used only for the sticky
     * AdPerformanceTipPair; the presenter keeps its own copy for display.
     */
    private Ad ad;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set the presenter
        presenter = new AdmarktPostCompletePresenter(this, getContext());

        // Arguments are read here only on first creation; after recreation the ad is restored from
        // savedInstanceState in onCreateView instead.
        Bundle bundle = getArguments();
        // read the initial state from the fragment arguments
        if (icicle == null && bundle != null) {
            restoreState(bundle);
        }

        presenter.initialize(icicle, bundle);
    }

    /**
     * presenter.inflateViews must come first: view is assigned only when it calls back bindViews,
     * and the postAnotherAd lookup below needs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View creation is delegated to the presenter
        presenter.inflateViews(inflater, container, savedInstanceState);

        // Handle "Post another Ad" button click
        TextView postAnotherAdButton = (TextView) view.findViewById(R.id.postAnotherAd);
        postAnotherAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoActivity(PostActivity.class);
            }
        });

        // The bundle written by onSaveInstanceState holds the "ad" entry from presenter.saveState,
        // so this restores the same ad the presenter displays.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        EventBus.getDefault().postSticky(new AdPerformanceTipPair(ad, null)); // we should not display any tip here
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the ad and both flags under the keys that restoreState and the presenter read
        // back on recreation.
        presenter.saveState(savedInstanceState);
    }

    /**
     * Called by the presenter from inflateViews; it assigns view and every widget field. A widget
     * missing from the layout stays null, and the null-checked setters then skip it.
     */
    public void bindViews(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.post_ad_complete_with_admarkt_teaser, container, false);

        if (view != null) {
            // Keep the content below the status bar and the toolbar.
            ScrollView scrollView = view.findViewById(R.id.post_ad_complete_scrollview);
            if (scrollView != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                // Edits the layout params object held by the scroll view in place rather than
                // setting a new one.
                params.topMargin = getStatusBarPlusToolbarHeight();
            }

            statusHeader = (TextView) view.findViewById(R.id.post_status_header);
            statusDetails = (TextView) view.findViewById(R.id.post_status_details);
            completeIcon = (ImageView) view.findViewById(R.id.complete_icon);

            learnMoreButton = (FrameLayout) view.findViewById(R.id.learn_more_button);

            if (learnMoreButton != null) {
                learnMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.onLearnMoreClicked();
                    }
                });
            }

            limitInfo = (TextView) view.findViewById(R.id.admarkt_limit_info);
        }
    }

    public void setStatusHeader(String header) {
        if (statusHeader != null) {
            statusHeader.setText(header);
        }
    }

    public void setStatusDetails(String details) {
        if (statusDetails != null) {
            statusDetails.setText(details);
        }
    }

    /**
     * Tints the given icon with the error red colour; the presenter calls this only to show the
     * pending icon for payable ads.
     */
    public void setCompleteIcon(int resourceId) {
        if (completeIcon != null) {
            completeIcon.setImageResource(resourceId);
            completeIcon.setColorFilter(getResources().getColor(R.color.errorRed));
        }
    }

    /**
     * Passes the presenter's key, for example "AdmarktLearnMore", as the "WebViewContent" extra
     * for WebViewActivity to read.
     */
    public void openWebView(String webviewContent) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WebViewContent", webviewContent);
        startActivity(intent);
    }

    /**
     * The presenter calls this only after bindViews has run and only when a sticky AdLimitInfo
     * event is present.
     */
    public void setLimitInfo(String limitInfoText) {
        limitInfo.setText(limitInfoText);
    }

    /**
     * A null bundle leaves ad unchanged; a bundle without an "ad" entry sets it to null.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ad = savedInstanceState.getParcelable("ad");
        }
    }
}
