/*
 * Hosts the add-card form. It reads the offered payment methods and a flag from its arguments,
 * builds an AddCreditCardFragmentPresenter over the AddCreditCardView, and forwards focus changes
 * and every text edit to that presenter. The presenter calls back into setSaveButtonVisible,
 * postPaymentMethod and goBack, so the fragment owns the menu and navigation while the presenter
 * owns validation. The save action is one of two menu items, chosen by the flag. It is hidden when
 * the menu is prepared and shown only once the presenter reports the form valid.
 */
package com.ebay.app.featurePurchase.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.featurePurchase.events.PaymentMethodSelectedEvent;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.views.AddCreditCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the UI for the user to add in a new credit card detail.
 * Any validation is shown and the credit card information is posted as an event.
 */
public class AddCreditCardFragment extends BaseFragment {
    private AddCreditCardView cardView;
    private MenuItem saveMenuItem;
    private List<PaymentMethod> paymentMethods;
    private boolean addMorePaymentInfo;

    private AddCreditCardFragmentPresenter presenter;

    /**
     * Callers must pass an ArrayList, because the raw cast to ArrayList fails for any other List
     * type. The list and the flag are read back in onCreateView under the same two keys.
     */
    public static AddCreditCardFragment newInstance(final List<PaymentMethod> paymentMethods, final boolean addMorePaymentInfo) {
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("AvailablePaymentMethods", (ArrayList) paymentMethods);
        args.putBoolean("AddMorePaymentInfo", addMorePaymentInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.add_credit_card_fragment, container, false);
        Bundle args = getArguments();
        // Without arguments, paymentMethods stays null and addMorePaymentInfo stays false, and the
        // presenter is built with that null list.
        if(args != null){
            paymentMethods = args.getParcelableArrayList("AvailablePaymentMethods");
            addMorePaymentInfo = args.getBoolean("AddMorePaymentInfo");
        }

        cardView = (AddCreditCardView) view.findViewById(R.id.local_add_credit_card_layout);
        // The arguments are read first because the presenter keeps the list it receives here. The
        // listeners below read the presenter field when they fire, so the field is set before any
        // of them is attached.
        presenter = new AddCreditCardFragmentPresenter(this, cardView, paymentMethods);
        cardView.setCardNumberFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                presenter.onCardNumberFocusChanged(hasFocus);
            }
        });

        cardView.setSecurityCodeFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                presenter.onSecurityCodeFocusChanged(hasFocus);
            }
        });

        cardView.setExpirationDateFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                presenter.onExpirationDateFocusChanged(hasFocus);
            }
        });

        // Each edit to any input field re-runs the non-strict validation through
        // refreshValidation, which shows or hides the save item.
        setupTextWatcher();

        // Sets up the save-card option, the lock icon tint and the input filters, so it runs only
        // after the view and the presenter both exist.
        presenter.initView();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.CreditCard);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_promote_save, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem saveAndNextButton = menu.findItem(R.id.promote_toolbar_save_and_next_button);
        MenuItem saveButton = menu.findItem(R.id.promote_toolbar_save_button);

        // Both items start hidden on every prepare pass. The chosen one becomes visible only
        // through setSaveButtonVisible after refreshValidation passes.
        saveAndNextButton.setVisible(false);
        saveButton.setVisible(false);

        // When addMorePaymentInfo is true, the save-and-next item serves as the save action;
        // otherwise the plain save item does.
        if(addMorePaymentInfo){
            saveMenuItem = saveAndNextButton;
        }
        else{
            saveMenuItem = saveButton;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // saveMenuItem is assigned in onPrepareOptionsMenu, which runs before any item can be
        // selected. A passing validate posts the card and leaves the screen from inside the
        // presenter.
        if (item.getItemId() == saveMenuItem.getItemId()) {
            presenter.validate();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupTextWatcher() {

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
              presenter.refreshValidation();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        cardView.setInputFieldsTextWatchers(watcher);

    }

    public void setSaveButtonVisible(final boolean visible) {
        // Calls that arrive before the menu has been prepared are ignored instead of failing.
        if (saveMenuItem == null) {
            return;
        }
        saveMenuItem.setVisible(visible);
    }

    /**
     * Wraps the method in a PaymentMethodSelectedEvent.
     */
    public void postPaymentMethod(final PaymentMethod paymentMethod) {
        // The event is posted as sticky, so a subscriber that registers after this screen closes
        // still receives the latest selection.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PaymentMethodSelectedEvent(paymentMethod));
    }

    public void goBack() {
        // Leaves through the activity's back handling, the same path as pressing back.
        getActivity().onBackPressed();
    }
}
