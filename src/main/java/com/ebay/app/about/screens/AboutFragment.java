/*
 * About screen that inflates optional rows from layout stubs, picking which rows appear from app
 * config flags. Every row tap goes through a single onClick. The support action builds an e-mail
 * with device, version, location and category details. For the Australia market it instead opens a
 * web form that carries the same details as URL parameters. The category names and version string
 * are computed while the view is created and reused by both support paths. On each resume the
 * survey row is hidden once the stored surveyDone flag is set.
 */
package com.ebay.app.about.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.about.activities.CopyrightActivity;
import com.ebay.app.common.activities.WebViewActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.Constants;
import com.ebay.app.common.config.EulaLinkProvider;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.ShareDialog;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.StateUtils;

import java.net.URLEncoder;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both category names are resolved once in onCreateView. The e-mail body reads both, and the
     * web form reads only the search category.
     */
    private String postCategoryName;
    private String searchCategoryName;
    private CustomTabClient navigator;
    private View rootView;
    /**
     * Starts empty so getVersionSuffix can still split it if showAppVersion fails to read the
     * package version.
     */
    private String versionName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AnalyticsBuilder().track("About");
        // rootView must be set before any inflateOptionalRow call, because the stubs are looked up
        // inside it.
        this.rootView = inflater.inflate(R.layout.about_fragment, container, false);
        this.navigator = new CustomTabClient(getContext());
        // The same terms row is labelled as the privacy notice when ad split is enabled. Either
        // way, a tap opens the EULA link.
        if (AppConfig.instanceOf().isAdSplitEnabled()) {
            inflateOptionalRow(R.id.termConditionStub, R.id.termCondition, R.id.aboutText, R.string.MobilePrivacyNotice);
        } else {
            inflateOptionalRow(R.id.termConditionStub, R.id.termCondition, R.id.aboutText, R.string.TermsOfUse);
        }
        // The survey row depends on getSurveyUrl, which SurveyFragment loads as the survey
        // page.
        if (AppConfig.instanceOf().getSurveyUrl() != null) {
            inflateOptionalRow(R.id.surveyStub, R.id.survey, R.id.aboutText, R.string.TakeOurSurvey);
        }
        inflateOptionalRow(R.id.recommendStub, R.id.recommend, R.id.aboutText, R.string.RecommendAppCell);
        if (AppConfig.instanceOf().isVisibleAd()) {
            inflateOptionalRow(R.id.contactUsStub, R.id.contactUs, R.id.aboutText, R.string.ContactAppSupport);
        }
        if (AppConfig.instanceOf().isFeaturedAd()) {
            inflateOptionalRow(R.id.helpDeskStub, R.id.helpDesk, R.id.aboutText, R.string.HelpDesk);
        }
        inflateOptionalRow(R.id.copyrightStub, R.id.copyright, R.id.aboutText, R.string.Copyright);
        // The version row's view is handed to showAppVersion, which also sets versionName before
        // either support action reads it.
        showAppVersion(inflateOptionalRow(R.id.versionStub, R.id.version, R.id.aboutText, R.string.Version));
        // Category ids come from StateUtils at the moment the screen is created. Later changes are
        // not picked up until the view is created again.
        this.postCategoryName = getPostCategoryName();
        this.searchCategoryName = getSearchCategoryName();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on every resume hides the row after the user comes back from a finished survey.
        // SurveyFragment writes the same EbayPrefs key. Visibility 8 is View.GONE, so the row is
        // removed from the layout.
        if (getActivity().getSharedPreferences("EbayPrefs", 0).getBoolean("surveyDone", false)) {
            this.rootView.findViewById(R.id.survey).setVisibility(8);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contactUs) {
            // Australia uses a web form instead of a support e-mail
            if (AppConfig.instanceOf().getMarketCountry().equals("Australia")) {
                openSupportWebForm();
            } else {
                sendSupportEmail();
            }
        } else if (v.getId() == R.id.copyright) {
            startActivity(new Intent(getActivity(), CopyrightActivity.class));
        } else if (v.getId() == R.id.survey) {
            // One tap records both FeedbackBegin and FeedbackAttempt before the survey screen is
            // pushed.
            new AnalyticsBuilder().setPageName("About").trackSecondaryAction("FeedbackBegin");
            new AnalyticsBuilder().setPageName("About").trackSecondaryAction("FeedbackAttempt");
            pushToStack(new SurveyFragment());
        } else if (v.getId() == R.id.termCondition) {
            this.navigator.openUrl(new EulaLinkProvider().getEulaLink());
        } else if (v.getId() == R.id.recommend) {
            // The body format receives the brand name and then the recommend URL, in that order.
            String recommendBody = String.format(getResources().getString(R.string.RecommendBodyFormat), new Object[]{getResources().getString(R.string.brand_name), AppConfig.instanceOf().getRecommendUrl()});
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.RecommendSubjectFormat));
            intent.putExtra("android.intent.extra.TEXT", recommendBody);
            intent.putExtra("SHARE_FROM_KEY", false);
            // The chooser title and the RecommendApp tag go to ShareDialog, which is shown under
            // its class name as the fragment tag.
            ShareDialog shareDialog = ShareDialog.newInstance(intent, getString(R.string.Select), "RecommendApp");
            shareDialog.show(getActivity(), getFragmentManager(), shareDialog.getClass().getName());
        } else if (v.getId() == R.id.helpDesk) {
            new AnalyticsBuilder().setPageName("About").trackSecondaryAction("HelpDesk");
            openHelpDesk();
        }
    }

    private void openHelpDesk() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WebViewContent", "HelpDesk");
        startActivity(intent);
    }

    private void sendSupportEmail() {
        new AnalyticsBuilder().setPageName("About").trackSecondaryAction("CSEmailBegin");
        // The address and subject are added unencoded. Their spaces are turned into %20 just
        // before the URI is parsed.
        final StringBuilder mailtoUri = new StringBuilder("mailto:" + AppConfig.instanceOf().getSupportEmailAddress() + "?subject=" + getEmailSubject());
        // The body starts with two blank lines, then device, OS release and app version with build
        // suffix. Location and categories are added later on the worker thread.
        final StringBuilder body = new StringBuilder(Constants.NEWLINE + Constants.NEWLINE + "Device: Android" + Constants.NEWLINE + "OS: " + Build.VERSION.RELEASE + Constants.NEWLINE + "App: " + this.versionName + getVersionSuffix() + Constants.NEWLINE);
        // Location lookups run off the UI thread; the chooser is shown back on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The country name runs straight into the location text, with no separator between
                // them.
                body.append("Area: ").append(AppInstance.getInstance().getCountryName());
                // Exactly one selected location gives its hierarchy string; any other count uses
                // getSelectedNamesCommaSeparated's value.
                if (LocationManager.getOrCreateInstance().getLocationIds().size() == 1) {
                    body.append(((Location) LocationManager.getOrCreateInstance().getItem(LocationManager.getOrCreateInstance().getLocationIds().get(0))).getHierarchyString());
                } else {
                    body.append(LocationManager.getOrCreateInstance().getSelectedNamesCommaSeparated());
                }
                body.append(Constants.NEWLINE + "Search Category: " + AboutFragment.this.searchCategoryName + Constants.NEWLINE);
                body.append("Post Category: " + AboutFragment.this.postCategoryName + Constants.NEWLINE);
                body.append(Constants.NEWLINE);
                // The body is percent-encoded with Uri.encode, so only the address and subject
                // still hold raw spaces for the later replace.
                mailtoUri.append("&body=");
                mailtoUri.append(Uri.encode(body.toString()));
                AboutFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing spaces keeps the unencoded subject valid inside the mailto
                        // URI.
                        Uri uri = Uri.parse(mailtoUri.toString().replace(" ", "%20"));
                        Intent intent = new Intent("android.intent.action.SENDTO");
                        // Intent.setData clears the type set just before it, so the chooser
                        // resolves on the mailto data alone.
                        intent.setType("message/rfc822");
                        intent.setData(uri);
                        AboutFragment.this.startActivity(Intent.createChooser(intent, AboutFragment.this.getResources().getString(R.string.Select)));
                    }
                });
            }
        }).start();
    }

    protected String getEmailSubject() {
        // The format receives versionName and then the build suffix. Both are already resolved by
        // the time a tap can reach here.
        return String.format(this.mContext.getString(R.string.EmailSupportSubjectTitle), new Object[]{this.versionName, getVersionSuffix()});
    }

    private void openSupportWebForm() {
        new AnalyticsBuilder().setPageName("About").trackSecondaryAction("CSEmailBegin");
        String osVersion = URLEncoder.encode(Build.VERSION.RELEASE);
        String location = LocationManager.getOrCreateInstance().getSelectedNamesCommaSeparated();
        // The area and search-category parameters are left out when their value is null. Unlike
        // the e-mail, the web form carries no post category.
        String bodyQueryParams = "device=" + URLEncoder.encode("Android") + "&os=" + osVersion + "&appVersion=" + URLEncoder.encode(this.versionName + getVersionSuffix()) + (location == null ? "" : "&area=" + URLEncoder.encode(location)) + (this.searchCategoryName == null ? "" : "&searchCategory=" + URLEncoder.encode(this.searchCategoryName));
        Intent intent = new Intent("android.intent.action.VIEW");
        // The parameters are added after a literal & directly onto the configured support form
        // URL.
        intent.setData(Uri.parse(AppConfig.instanceOf().getSupportWebFormUrl() + "&" + bodyQueryParams));
        // The form opens only if some activity can handle the URL. Otherwise the tap does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * A null id from StateUtils gives the All Ads label without any category lookup. A non-null id
     * is resolved to its category name.
     */
    private String getPostCategoryName() {
        String categoryID = new StateUtils().getPostAdCategoryId();
        if (categoryID != null) {
            return getCategoryName(categoryID);
        }
        return getString(R.string.AllAds);
    }

    private String getSearchCategoryName() {
        String categoryID = new StateUtils().getSearchCategoryId();
        if (categoryID != null) {
            return getCategoryName(categoryID);
        }
        return getString(R.string.AllAds);
    }

    /**
     * An empty id is replaced by CategoryManager.getCurrentCategoryId() before the lookup.
     */
    private String getCategoryName(String categoryID) {
        if (TextUtils.isEmpty(categoryID)) {
            categoryID = CategoryManager.getCurrentCategoryId();
        }
        return CategoryManager.getInstance().getCategoryById(categoryID).getName();
    }

    private void showAppVersion(View aboutView) {
        try {
            // On NameNotFoundException, versionName keeps its previous value and the version
            // TextView is left as it was.
            this.versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            if (AppSettingsManager.getInstance().isTestMode()) {
                // In test mode the build suffix and DEBUG become part of versionName. This stops
                // getVersionSuffix from adding the build number a second time later.
                this.versionName += getVersionSuffix() + " DEBUG";
            }
            ((TextView) aboutView.findViewById(R.id.aboutVersion)).setText(this.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), "Can't get the version number", e);
        }
    }

    // Appends the build number unless the version name already has more than three parts
    private String getVersionSuffix() {
        if (this.versionName.split("\\.").length > 3) {
            return "";
        }
        String buildNumber = AppInstance.buildNumber;
        // A null build number adds no suffix.
        return buildNumber != null ? "." + buildNumber : "";
    }

    private View inflateOptionalRow(int stubId, int rowId, int textId, int stringId) {
        View view;
        // A ViewStub replaces itself with its layout on inflate. Later calls no longer find the
        // stub, so they fall back to the inflated row's id.
        if (this.rootView.findViewById(stubId) != null) {
            view = ((ViewStub) this.rootView.findViewById(stubId)).inflate();
        } else {
            view = this.rootView.findViewById(rowId);
        }
        ((TextView) view.findViewById(textId)).setText(getResources().getString(stringId));
        // Every row sends its taps to onClick, which tells the rows apart by view id.
        view.setOnClickListener(this);
        return view;
    }
}
