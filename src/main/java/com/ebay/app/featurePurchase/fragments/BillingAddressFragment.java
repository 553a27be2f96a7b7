/*
 * Collects a billing address. The fragment binds Canada and United States radio buttons, address,
 * postal code and city fields, a province spinner and a save checkbox, and forwards radio changes,
 * focus changes on the first address line and province selections to a
 * BillingAddressFragmentPresenter. The presenter drives the view back through the public methods
 * here: it sets errors, hints, postal code filters and province options, and reads the field
 * values. Saving goes from the toolbar save item to presenter.onSaveClicked, and goBack leaves the
 * screen.
 */
package com.ebay.app.featurePurchase.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.widgets.MaterialEditText;

public class BillingAddressFragment extends BaseFragment {

    private RadioButton canadaRadio;
    private RadioButton usRadio;
    private MaterialEditText addressLine1;
    private MaterialEditText addressLine2;
    private MaterialEditText postalCode;
    private MaterialEditText city;
    private Spinner provinceSpinner;
    private CheckBox saveCheckbox;

    private BillingAddressFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.billing_address_layout, container, false);
        bindViews(view);
        setHasOptionsMenu(true);
        // Changes the soft input mode on the activity's whole window, so it stays in effect for
        // the activity beyond this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    private void bindViews(View view) {
        canadaRadio = (RadioButton) view.findViewById(R.id.canadaRadio);
        // Like the other listeners, this one reads the presenter field only when it fires. It
        // therefore relies on the presenter being created later in this method, before any of
        // these events arrive.
        canadaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                presenter.onCanadaChecked(isChecked);
            }
        });

        usRadio = (RadioButton) view.findViewById(R.id.usRadio);
        usRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                presenter.onUnitedStatesChecked(isChecked);
            }
        });

        addressLine1 = (MaterialEditText) view.findViewById(R.id.addressLine1);
        addressLine1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                presenter.onAddressLine1FocusChanged(hasFocus);
            }
        });

        addressLine2 = (MaterialEditText) view.findViewById(R.id.addressLine2);
        postalCode = (MaterialEditText) view.findViewById(R.id.postalCode);
        city = (MaterialEditText) view.findViewById(R.id.city);

        provinceSpinner = (Spinner) view.findViewById(R.id.provinceSpinner);
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the selected position is passed on; the presenter maps it to the options it
                // set through setProvinceOptions.
                presenter.onProvinceSelected(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        saveCheckbox = (CheckBox)view.findViewById(R.id.saveBillingAddressCheckbox);

        // Setup color of unchecked and checked checkbox
        Drawable drawable = CompoundButtonCompat.getButtonDrawable(saveCheckbox);
        if (drawable != null) {
            // Mutating gives this checkbox its own drawable state, so the tint below does not
            // change other views that share the same drawable. When the checkbox has no button
            // drawable, a fresh check box icon is used instead.
            drawable.mutate();
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_check_box_24dp).mutate();
        }

        saveCheckbox.setButtonDrawable(drawable);
        CompoundButtonCompat.setButtonTintList(saveCheckbox, ContextCompat.getColorStateList(getContext(), R.color.accent_primary_control_selector));

        // Created after every listener is attached, and init runs last, so any view changes made
        // during init reach a live presenter.
        presenter = new BillingAddressFragmentPresenter(this, mContext);
        presenter.init();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.BillingAddress);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_promote_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the plain save item is handled here, compared by its fixed id; every other id goes
        // to the base class.
        if (item.getItemId() == R.id.promote_toolbar_save_button) {
            presenter.onSaveClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    public void setSaveBillingAddress(boolean isChecked) {
        saveCheckbox.setChecked(isChecked);
    }

    public void setPostalCodeFilters(InputFilter[] filters) {
        postalCode.setFilters(filters);
    }

    public String getAddressLine1() {
        // These getters return null when the field is not bound yet or holds no text object.
        // Otherwise they return the text, which may be empty.
        return addressLine1 != null && addressLine1.getText() != null ? addressLine1.getText().toString() : null;
    }

    public String getAddressLine2() {
        return addressLine2 != null && addressLine2.getText() != null ? addressLine2.getText().toString() : null;
    }

    public String getPostalCode() {
        return postalCode != null && postalCode.getText() != null ? postalCode.getText().toString() : null;
    }

    public String getCity() {
        return city != null && city.getText() != null ? city.getText().toString() : null;
    }

    public boolean isSaveBillingAddress() {
        return saveCheckbox.isChecked();
    }

    public void setAddressLine1Error(String error) {
        addressLine1.setError(error);
    }

    public void clearCity() {
        city.setText("");
    }

    public void clearPostalCode() {
        postalCode.setText("");
    }

    public void selectCanada() {
        canadaRadio.setChecked(true);
    }

    public void setPostalCodeError(String error) {
        postalCode.setError(error);
    }

    public void setPostalCodeHint(int postalCodeHint) {
        postalCode.setHint(postalCodeHint);
    }

    public void setCityError(String error) {
        city.setError(error);
    }

    public void setProvinceOptions(int cantonsRes) {
        // cantonsRes names a string array resource. Each call builds a new adapter and replaces
        // the spinner's current options.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                cantonsRes, R.layout.view_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        provinceSpinner.setAdapter(adapter);
    }
}
