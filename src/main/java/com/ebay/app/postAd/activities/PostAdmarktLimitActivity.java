/*
 * Shows the user the limit on ads they may post. The limit comes from the intent's postingLimit
 * and blockingScreenMessage extras. An AdmarktLimitPresenter is built with this activity as both
 * its context and its view, then finishFlow and updateView run in that order. The public methods
 * fill the subtitle, ad title and register button, or close the screen.
 */
package com.ebay.app.postAd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ebay.app.R;
import com.ebay.app.admarkt.AdmarktConfig;
import com.ebay.app.postAd.activities.admarkt.AdmarktLimitPresenter;
import com.ebay.app.userAccount.register.activities.RegistrationActivity;

/**
 * Shown instead of posting when the user has reached the number of ads they may post in a
 * category: the limit, the server's message and, where allowed, a way to register.
 */
public class PostAdmarktLimitActivity extends AppCompatActivity {

    private AdmarktLimitPresenter presenter;
    private TextView subtitleView;
    private TextView adTitleView;
    private View registerButton;
    private View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the presenter is built, because findViewById in initViews
        // finds nothing until it is.
        setContentView(R.layout.post_admarkt_limit);
        // A missing postingLimit extra reads as 0, and a missing message reads as null.
        presenter = new AdmarktLimitPresenter(this, this, AdmarktConfig.Companion.getInstance(),
                getIntent().getIntExtra("postingLimit", 0), getIntent().getStringExtra("blockingScreenMessage"));
        presenter.finishFlow();
        presenter.updateView();
    }

    /**
     * Must run before initListeners and the show and hide methods, which use these fields without
     * null checks.
     */
    public void initViews() {
        subtitleView = findViewById(R.id.admarktLimitSubtitle);
        adTitleView = findViewById(R.id.admarktLimitAdTitle);
        registerButton = findViewById(R.id.admarktLimitRegister);
        cancelButton = findViewById(R.id.admarktLimitCancel);
    }

    public void initListeners() {
        cancelButton.setOnClickListener(v -> presenter.onCancel());
        // Finishing here removes the limit screen from the back stack, so going back from
        // registration does not show it again.
        registerButton.setOnClickListener(v -> {
            startActivity(new Intent(this, RegistrationActivity.class));
            finish();
        });
    }

    public void showLimitSubtitle(String message) {
        subtitleView.setText(message);
        subtitleView.setVisibility(View.VISIBLE);
    }

    public void hideLimitSubtitle() {
        // GONE rather than INVISIBLE, so the subtitle also gives up its space in the layout.
        subtitleView.setVisibility(View.GONE);
    }

    public void showAdTitle(String adTitle) {
        adTitleView.setText(adTitle);
    }

    public void showRegistrationOption() {
        registerButton.setVisibility(View.VISIBLE);
    }

    public void hideRegistrationOption() {
        registerButton.setVisibility(View.GONE);
    }

    public void closeScreen() {
        finish();
    }
}
