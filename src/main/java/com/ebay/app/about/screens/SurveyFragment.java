/*
 * Survey screen that loads a configured survey URL in a JavaScript-enabled WebView.
 * SurveyWebViewClient watches each page start for a completion URL. On completion it stores
 * surveyDone in the same preferences AboutFragment reads, then returns to the About screen.
 * surveyPending decides whether leaving is tracked as a cancel: it is set when the view is created
 * and cleared on completion or in loadConfirmationPage. JavaScript confirm dialogs, window closes
 * and load errors also clear the back stack down to AboutFragment.
 */
package com.ebay.app.about.screens;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.utils.ViewUtils;

public class SurveyFragment extends BaseFragment {

    private static final String LOG_TAG = "c";
    WebView webView;
    private boolean surveyPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays true until the survey completes, so leaving earlier reports FeedbackCancel on
        // pause.
        this.surveyPending = true;
        View view = inflater.inflate(R.layout.survey, container, false);
        // Read before the WebView is set up, then passed to loadSurvey to choose between the
        // confirmation page and the survey page.
        boolean surveyDone = getActivity().getSharedPreferences("EbayPrefs", 0).getBoolean("surveyDone", false);
        this.webView = (WebView) view.findViewById(R.id.SurveyWebView);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // With JavaScript enabled, page confirm() calls reach onJsConfirm below.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new SurveyWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // A page closing its window returns to the About screen.
                SurveyFragment.this.clearStackToFragment(AboutFragment.class.getName());
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Any confirm dialog ends the survey screen. Both clients are detached so no
                // further page callbacks act, and returning true tells the WebView the dialog is
                // handled here.
                Log.d(SurveyFragment.LOG_TAG, "onJsConfirm: url '" + url + "' message '" + message + "'");
                SurveyFragment.this.webView.setWebChromeClient((WebChromeClient) null);
                SurveyFragment.this.webView.setWebViewClient((WebViewClient) null);
                SurveyFragment.this.clearStackToFragment(AboutFragment.class.getName());
                return true;
            }
        });
        // 130 is View.FOCUS_DOWN.
        this.webView.requestFocus(130);
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Grab focus on touch down/up so form fields can receive input
                switch (event.getAction()) {
                    // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Returning false still lets the
                    // WebView handle the touch itself.
                    case 0:
                    case 1:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        loadSurvey(surveyDone);
        return view;
    }

    public void loadSurvey(boolean surveyDone) {
        // A finished survey shows confirmation only with a confirmation URL; otherwise the survey reloads
        // if configured, and with neither nothing loads.
        if (surveyDone && AppConfig.instanceOf().getSurveyConfirmationUrl() != null) {
            loadConfirmationPage();
        } else if (AppConfig.instanceOf().getSurveyUrl() != null) {
            loadSurveyPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fires on every pause while the survey is unfinished, including when the app goes to the
        // background.
        if (this.surveyPending) {
            new AnalyticsBuilder().setPageName("Feedback").trackSecondaryAction("FeedbackCancel");
        }
    }

    protected void loadSurveyPage() {
        // onPageFinished hides the progress bar again.
        showProgressBar();
        this.webView.loadUrl(AppConfig.instanceOf().getSurveyUrl());
    }

    protected void loadConfirmationPage() {
        // Cleared first so the pause caused by leaving is not tracked as a cancel.
        this.surveyPending = false;
        // Without a confirmation URL there is no confirmation page, so this returns straight to About.
        if (AppConfig.instanceOf().getSurveyConfirmationUrl() == null) {
            hideProgressBar();
            clearStackToFragment(AboutFragment.class.getName());
            return;
        }
        showProgressBar();
        this.webView.loadUrl(AppConfig.instanceOf().getSurveyConfirmationUrl());
    }

    private void saveSurveyDone(boolean done) {
        SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("EbayPrefs", 0).edit();
        prefsEditor.putBoolean("surveyDone", done);
        // apply writes in the background. AboutFragment reads this key on resume to hide the
        // survey row.
        prefsEditor.apply();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.TakeOurSurvey);
    }

    public final class SurveyWebViewClient extends WebViewClient {
        private int pageLoadCount = 0;
        /**
         * Once set, shouldOverrideUrlLoading cancels every further navigation in this WebView.
         */
        private boolean surveyCompleted = false;

        @Override
        public final void onPageFinished(final WebView webView, final String url) {
            // Hides the progress bar shown by loadSurveyPage, loadConfirmationPage or
            // shouldOverrideUrlLoading.
            SurveyFragment.this.hideProgressBar();
            Log.d(SurveyFragment.LOG_TAG, "onPageFinished: " + url);
            super.onPageFinished(webView, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            SurveyFragment.this.showProgressBar();
            Log.d(SurveyFragment.LOG_TAG, "shouldOverrideUrlLoading: " + url);
            // Uses the same lock onPageStarted holds while it sets surveyCompleted.
            synchronized (this) {
                if (this.surveyCompleted) {
                    return true;
                }
            }
            // Returning true cancels the navigation. The listed pricing URL is always blocked, and
            // any other URL follows the default WebViewClient decision.
            return url.equals("https://de.surveymonkey.com/pricing/") || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(final WebView webView, final String url, Bitmap favicon) {
            synchronized (this) {
                this.pageLoadCount++;
                Log.d(SurveyFragment.LOG_TAG, "count " + this.pageLoadCount + " url '" + url + "'");
                if (AppConfig.instanceOf().getSurveyConfirmationUrl() != null) {
                    // With a confirmation URL, any page containing Home_Landing or s_thankyou counts as
                    // completion.
                    if (url.contains("Home_Landing") || url.contains("s_thankyou")) {
                        // surveyPending is cleared before leaving, so the pause that follows is
                        // not tracked as a cancel. surveyDone is then stored and the screen
                        // returns to About.
                        this.surveyCompleted = true;
                        SurveyFragment.this.surveyPending = false;
                        SurveyFragment.this.saveSurveyDone(true);
                        SurveyFragment.this.clearStackToFragment(AboutFragment.class.getName());
                    }
                } else if (AppConfig.instanceOf().getHackTestUrl() != null && url.contains(AppConfig.instanceOf().getHackTestUrl())) {
                    this.surveyCompleted = true;
                    // Removing the chrome client stops the window-close and confirm handlers from
                    // acting after completion.
                    SurveyFragment.this.webView.setWebChromeClient((WebChromeClient) null);
                    SurveyFragment.this.saveSurveyDone(true);
                    SurveyFragment.this.loadConfirmationPage();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error description is formatted into the WebPageLoadError text, and then the
            // screen returns to About.
            ViewUtils.showToast(String.format(SurveyFragment.this.getString(R.string.WebPageLoadError), new Object[]{description}), 1);
            SurveyFragment.this.clearStackToFragment(AboutFragment.class.getName());
        }
    }
}
