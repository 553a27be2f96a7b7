/*
 * Shows a web page in a WebViewFragment inside the navigation drawer screen. onCreate maps the
 * "WebViewContent" extra to a title and a URL from resources or extras, then calls the parent's
 * onCreate. onResume builds the fragment from that URL the first time. The menu copies the URL or
 * opens it in an external browser, and back moves through the page history before leaving the
 * screen.
 */
package com.ebay.app.common.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.Constants;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.WebViewFragment;
import com.ebay.app.userAccount.UserAccountManager;

public class WebViewActivity extends NavigationDrawerActivity {

    /**
     * The title is returned by getActivityTitle; url is read by the fragment factory, the copy
     * action and the browser action.
     */
    protected String title;
    private String contentKey;
    /**
     * Set only when the locale is LocaleCA and the app name is not "en-CA"; otherwise it keeps its
     * default of false and the standard URLs are used.
     */
    private boolean alternateLocale;
    protected String url;

    protected WebViewFragment webFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no content key, title and url stay null.
        contentKey = intent.getStringExtra("WebViewContent");

        if (AppConfig.instanceOf().getLocale() == Constants.AppLocale.LocaleCA) {
            alternateLocale = !AppConfig.instanceOf().getAppName().equals("en-CA");
        }

        if (contentKey != null) {
            int page;

            // Each known key maps to a page number for the switch below; an unknown key gives -1,
            // which sets an empty title and URL.
            switch(contentKey) {
                case "TermsAndConditions":
                    page = 1;
                    break;
                case "PrivacyPolicy":
                    page = 0;
                    break;
                case "AdmarktLearnMore":
                    page = 2;
                    break;
                case "AdmarktRegister":
                    page = 3;
                    break;
                case "CookiePolicy":
                    page = 4;
                    break;
                case "VehicleReport":
                    page = 5;
                    break;
                case "HelpDesk":
                    page = 6;
                    break;
                case "ExternalWebsite":
                    page = 7;
                    break;
                default:
                    page = -1;
            }

            switch (page) {
                case 0: //Privacy Policy
                    title = getResources().getString(R.string.privacy_policy);
                    if (alternateLocale){
                        url = getResources().getString(R.string.privacyPolicyAlternateURL);
                    } else {
                        url = getResources().getString(R.string.privacyPolicyURL);
                    }
                    break;
                case 1: //Terms And Conditions
                    title = getResources().getString(R.string.terms_of_use);
                    url = getResources().getString(R.string.termsAndConditionsURL);
                    break;
                case 2: //admarktLearnMore
                    title = getString(R.string.admarkt);
                    if (alternateLocale) {
                        url = getResources().getString(R.string.admarktLearnMoreAlternateURL);
                    } else {
                        url = getResources().getString(R.string.admarktLearnMoreURL);
                    }
                    break;
                case 3: //admarktRegister
                    title = getString(R.string.admarkt);
                    if (alternateLocale) {
                        url = getResources().getString(R.string.admarktRegisterAlternateURL);
                    } else {
                        url = getResources().getString(R.string.admarktRegisterURL);
                    }
                    break;
                case 4: //cookiePolicy
                    title = getResources().getString(R.string.cookie_policy);
                    url = getResources().getString(R.string.cookiePolicyURL);
                    break;
                case 5: //vehicleReport
                    title = getResources().getString(R.string.VehicleReportWebViewTitle);
                    // The URL comes from the "WebViewUrl" extra and is null if the caller did not
                    // set it.
                    url = intent.getStringExtra("WebViewUrl");
                    break;
                case 6: // Helpdesk
                    title = getString(R.string.HelpDesk);


                    if (alternateLocale) {
                        url = new StringBuffer(getResources().getString(R.string.helpDeskAlternateURL)).toString();
                    } else {
                        url =  new StringBuffer(getResources().getString(R.string.helpDeskURL)).toString();
                    }

                    // The base URL is followed by "?apptype=android_app&appversion=" and the app
                    // version name.
                    url = buildUrlWithAppParams(new StringBuffer(url));

                    break;
                case 7: //External Website
                    // External pages take both the URL and the title from the caller's extras.
                    url = intent.getStringExtra("WebViewUrl");
                    title = intent.getStringExtra("WebViewTitle");
                    break;
                default:
                    title = "";
                    url = "";
            }
        }



        // The title and url fields are filled before the parent's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * If the package lookup fails the version is "", so the URL ends in "appversion=".
     */
    private String buildUrlWithAppParams(StringBuffer url) {
        url.append("?");
        url.append("apptype=android_app");
        url.append("&");
        url.append("appversion=");
        url.append(getAppVersion(WebViewActivity.this));
        return url.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getInitialFragment stores the new fragment in webFragment, so it is created only once
        // per activity instance.
        if (webFragment == null) {
            replaceStack(getInitialFragment());
        }
        lockLeftDrawer();
    }

    @Override
    protected boolean atTopLevelScreen() {
        // The screen is never treated as top level; the home button acts as Up, as the next two
        // overrides show.
        return false;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean isHomeButtonEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copyLink:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("websiteUrl", url);

                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
                return true;
            case R.id.openInBrowser:
                // Hands the same initial URL to whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Analytics are sent only for users who are not logged in and who are leaving one of the
        // three legal pages.
        if(contentKey != null && !UserAccountManager.getInstance().isLoggedIn()){
            switch (contentKey){
                case "PrivacyPolicy": case "CookiePolicy": case "TermsAndConditions":
                    new AnalyticsBuilder().useDefaultPageName()
                            .setCategoryName("UserRegistrationForm").trackSecondaryAction("UserRegistrationLegalReturnClicked");
                    break;
            }
        }
        // Back steps through the web view history first and leaves the screen only when no earlier
        // page remains.
        if (webFragment.canGoBack()) {
            webFragment.goBack();

        } else {
            super.onBackPressed();
        }
    }

    private static String getAppVersion(Context context) {
        try {
            // Flags of 0 ask only for basic package info, which includes the version name.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected String getActivityTitle() {
        return title;
    }

    @Override
    public BaseFragment getInitialFragment() {
        // The fragment is also kept in webFragment, which onResume and onBackPressed depend on.
        webFragment = WebViewFragment.newInstance(url);
        return webFragment;
    }

}
