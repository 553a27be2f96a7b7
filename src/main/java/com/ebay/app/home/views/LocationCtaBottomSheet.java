/*
 * Shows the location call-to-action layout in a bottom sheet and passes both button clicks and
 * every dismissal to a LocationCtaPresenter, which closes the sheet through the dismiss() the
 * dialog already has.
 */
package com.ebay.app.home.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.home.views.cta.LocationCtaPresenter;
import com.ebay.app.home.views.cta.LocationCtaPresenter.Dismissible;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet for the home screen location call to action, with cancel and done buttons.
 */
public class LocationCtaBottomSheet extends BottomSheetDialog implements Dismissible {
    private LocationCtaPresenter presenter;

    public LocationCtaBottomSheet(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        // The listener fields are set by field initializers, which run before this constructor
        // body, and they read presenter only when a click arrives.
        presenter = new LocationCtaPresenter(this);
        setContentView(R.layout.home_location_cta_bottom_sheet_inner);
        findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
        findViewById(R.id.done).setOnClickListener(doneClickListener);
        setOnDismissListener(dismissListener);
    }

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.onDoneClicked();
        }
    };

    private final View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.onCancelClicked();
        }
    };

    /**
     * Fires on every dismissal, including the dismiss() the presenter makes after a button tap, so
     * a tap reaches the presenter twice.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            presenter.onDismissed();
        }
    };
}
