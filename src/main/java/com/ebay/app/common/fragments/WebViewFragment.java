/*
 * Hosts one WebView that loads a URL passed in the fragment arguments, and shows or hides the
 * progress bar as the page's load progress changes. A retry/cancel dialog can be shown once at a
 * time; its answer reloads the URL or clears the stack. Options-menu callbacks are forwarded to
 * another fragment, found by a tag that is restored from saved state. With no tag, the menu is
 * left alone and item selection returns false.
 */
package com.ebay.app.common.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.core.logging.Logger;

/**
 * The WebView Fragment provides a generic web view with support for showing
 * a progress indicator, and a retry option in the case of connectivity failures.
 */
public class WebViewFragment extends BaseFragment implements BaseDialogFragment.ButtonClickListener {

    /**
     * A simple interface that will allow parents to populate an options menu.
     */
    public interface OptionsMenuListener {
        public void createOptionsMenu(Menu menu, MenuInflater inflater);

        public void prepareOptionsMenu(Menu menu);

        /**
         * The value returned here becomes the result of onOptionsItemSelected, so return true only
         * when the item was consumed.
         */
        public boolean handleOptionsItemSelected(MenuItem item);
    }

    private static final String LOG_TAG = Logger.tagFor(WebViewFragment.class);

    /**
     * Flag indicating that we are already showing the retry dialog.
     */
    protected boolean retryShown = false;

    /**
     * Flag indicating that we are already showing the progress bar.
     */
    protected boolean progressShown = false;

    /**
     * The current WebView.
     */
    protected WebView webView;

    /**
     * The current URL.
     */
    protected String url;

    /**
     * The tag of a listener to call back.
     */
    private String listenerTag;

    /**
     * Creates a new instance.
     *
     * @param url
     *            The url to load.
     * @return The new fragment instance.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate, or url stays null and nothing is loaded.
        args.putString("WebViewFragment.url", url);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, url remains null, and loadUrl then skips loading instead of
            // passing null to the WebView.
            url = args.getString("WebViewFragment.url");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.webView = (WebView) inflater.inflate(R.layout.web_view_fragment, container, false);

        // Configuration must come before loadUrl so that the settings, the chrome client and the
        // web view client already apply to the first page request.
        configureWebView();
        loadUrl();

        if (savedInstanceState != null) {
            // The tag is restored after the load has started, but it is only read later, when the
            // menu callbacks call getListener.
            listenerTag = savedInstanceState.getString("listener");
        }

        return this.webView;
    }

    /**
     * Loads the current URL.
     */
    protected void loadUrl() {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same "listener" key that onCreateView reads back.
        outState.putString("listener", this.listenerTag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        OptionsMenuListener listener = getListener();
        if (listener != null) {
            listener.createOptionsMenu(menu, inflater);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        OptionsMenuListener listener = getListener();
        if (listener != null) {
            listener.prepareOptionsMenu(menu);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        OptionsMenuListener listener = getListener();
        if (listener == null) {
            return false;
        } else {
            return listener.handleOptionsItemSelected(item);
        }
    }

    /**
     * Sets some default configurations for the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView() {
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Example: progress 30 with progressShown false shows the bar and sets the flag. A
                // later 60 does nothing, because the flag is set. Then 100 hides the bar and
                // clears the flag, so the next page load shows it again.
                if ((progress != 100) && (!progressShown))
                {
                    // Show the loading indicator.
                    showProgressBar();
                    progressShown = true;
                }
                else if (progress == 100)
                {
                    // Hide the loading indicator.
                    hideProgressBar();
                    progressShown = false;
                }
            }
        });
        this.webView.setWebViewClient(createWebViewClient());
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient();
    }

    protected OptionsMenuListener getListener() {
        FragmentManager manager = getFragmentManager();

        // A null or empty tag means no parent listener, so every menu callback falls back to its
        // default behaviour.
        if (this.listenerTag == null || this.listenerTag.length() == 0) {
            return null;
        }

        // findFragmentByTag returns null when no fragment has the tag. A fragment that does not
        // implement OptionsMenuListener makes this cast throw ClassCastException.
        return (OptionsMenuListener) manager.findFragmentByTag(this.listenerTag);
    }

    protected void showRetryDialog() {
        // The flag stops a second dialog from stacking on the first until onClick resets it.
        if (retryShown) {
            return;
        }

        // The request id given here is the one onClick compares against. Both buttons route back
        // to a listener of this fragment's class.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder("webViewRetry")
          .setTitle(getString(R.string.NetworkFailureTitle))
          .setMessage(getString(R.string.io_error))
          .setPositiveButton(getString(R.string.Retry)).setPositiveListener(getClass())
          .setNegativeButton(getString(R.string.Cancel)).setNegativeListener(getClass())
          .build();

        retryShown = true;
        dialog.showDialog(getActivity(), getFragmentManager());
    }

    @Override
    public void onClick(String requestId, int buttonId, Bundle results) {
        // The progress bar is hidden for any dialog response, not only for the retry dialog.
        hideProgressBar();

        if (requestId.equals("webViewRetry")) {
            // Positive reloads the stored URL. Any other button, including negative, clears the
            // stack.
            if (buttonId == Dialog.BUTTON_POSITIVE) {
                webView.loadUrl(url);
            } else {
                clearStack();
            }
        }
        // Reset after every dialog response, so a later failure can show the retry dialog again.
        retryShown = false;
    }

    /**
     * Lets a host ask whether back should navigate the WebView's history before it handles back
     * itself.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
