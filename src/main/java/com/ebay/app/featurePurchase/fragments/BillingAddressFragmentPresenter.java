/*
 * Runs the billing address form. It tracks the chosen country, Canada or US, and the chosen
 * province code, and checks the required fields. On save it builds a BillingAddress, stores it in
 * the user account if asked, posts it as a sticky event and closes the screen. init must run
 * first: it ticks the save option, selects Canada and loads its provinces, then sets the postal
 * code length limit. Switching country reloads the province list, resets the province to the first
 * entry, clears postal code and city, and changes the hint and limit.
 */
package com.ebay.app.featurePurchase.fragments;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.events.BillingAddressSavedEvent;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.BillingAddress;

import java.util.Arrays;
import java.util.List;

public class BillingAddressFragmentPresenter {

    private BillingAddressFragment view;
    private Context context;

    private String province;
    private SelectedCountry country;
    private BillingAddress billingAddress;

    public BillingAddressFragmentPresenter(BillingAddressFragment view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void init() {
        initSaveBillingAddress();
        initCountry();
        updatePostalCodeFilter();
    }

    /**
     * Invalid input does nothing here because validate has already shown the errors. The event is
     * sticky so a subscriber that registers after this screen closes still receives the address.
     */
    public void onSaveClicked() {
        if (validate()) {
            billingAddress = buildBillingAddress();
            if (view.isSaveBillingAddress()) {
                UserAccountManager.getInstance().setBillingAddress(billingAddress);
            }

            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new BillingAddressSavedEvent(billingAddress));

            view.goBack();
        }
    }

    boolean validate() {
        boolean valid = true;

        String addressLine1 = view.getAddressLine1();
        String postalCode = view.getPostalCode();
        String city = view.getCity();

        if (TextUtils.isEmpty(addressLine1)) {
            view.setAddressLine1Error(context.getString(R.string.AddressEmptyError));
            valid = false;
        }

        if (TextUtils.isEmpty(postalCode)) {
            view.setPostalCodeError(context.getString(R.string.PostalCodeEmptyError));
            valid = false;
        } else if (!isValidPostalCode(postalCode)) {
            view.setPostalCodeError(context.getString(R.string.Invalid));
            valid = false;
        }

        if (TextUtils.isEmpty(city)) {
            view.setCityError(context.getString(R.string.CityEmptyError));
            valid = false;
        }

        return valid;
    }

    /**
     * Check if a provided postal code is valid for the country that is currently set
     *
     * @param postalCode the postal code to check
     * @return true if postal code is valid for the set country
     */
    private boolean isValidPostalCode(String postalCode) {
        // Canada expects letter-digit-letter, optional whitespace, then digit-letter-digit, so
        // "A1A 1A1" and "a1a1a1" both pass. The US expects exactly five digits, so "12345-6789"
        // fails. Any other value, including null, accepts any code.
        if (country == SelectedCountry.CA) {
            return postalCode.matches("[a-zA-Z][0-9][a-zA-Z][\\s]?[0-9][a-zA-Z][0-9]");
        } else if (country == SelectedCountry.US) {
            return postalCode.matches("\\d{5}");
        }

        return true;
    }

    private BillingAddress buildBillingAddress() {
        String addressLine1 = view.getAddressLine1();
        String addressLine2 = view.getAddressLine2();
        String postalCode = view.getPostalCode();
        String city = view.getCity();
        // The province comes from the last onProvinceSelected call, not from the view.
        String province = this.province;
        String country = getCountryCode();
        return new BillingAddress(addressLine1, addressLine2, city, province, postalCode, country);
    }

    /**
     * determines the country to be associated with the addressLine.
     * defaults to CANADA
     */
    protected String getCountryCode() {
        // country is null only before initCountry, and then the code falls back to "CA". The enum
        // name is the stored country code.
        SelectedCountry selectedCountry = country;
        if (selectedCountry != null) {
            return selectedCountry.name();
        }
        return SelectedCountry.CA.name();
    }

    public void initSaveBillingAddress() {
        view.setSaveBillingAddress(true);
    }

    /**
     * To ensure the postal code character limit is enforced
     */
    public void updatePostalCodeFilter() {
        // Seven characters fit a Canadian code with its space, such as "A1A 1A1", and five fit a
        // US zip. With no country set, the view's current filters are left unchanged.
        InputFilter.LengthFilter inputFilter = null;
        if (SelectedCountry.CA.equals(country)) {
            //Canada a postal code has a limit of 7 positions
            inputFilter = new InputFilter.LengthFilter(7);

        } else if (SelectedCountry.US.equals(country)) {
            //US a zip code has a limit of 5 positions
            inputFilter = new InputFilter.LengthFilter(5);
        }
        if (inputFilter != null) {
            view.setPostalCodeFilters(new InputFilter[]{inputFilter});
        }
    }

    public void onAddressLine1FocusChanged(boolean hasFocus) {
        String addressLine1 = view.getAddressLine1();
        if (!TextUtils.isEmpty(addressLine1) && !hasFocus && !isValidAddressLine1(addressLine1)) {
            view.setAddressLine1Error(context.getString(R.string.AddressEmptyError));
        }
    }

    private boolean isValidAddressLine1(String addressLine1) {
        return !TextUtils.isEmpty(addressLine1);
    }

    /**
     * An unchecked call does nothing; the country only changes through the checked call for the
     * other country.
     */
    public void onCanadaChecked(boolean isChecked) {
        if (isChecked) {
            country = SelectedCountry.CA;
            updateProvinceOptions();
            clearPostalCodeAndCity();
            view.setPostalCodeHint(R.string.postal_code_label);
            updatePostalCodeFilter();
        }
    }

    public void onUnitedStatesChecked(boolean isChecked) {
        if (isChecked) {
            country = SelectedCountry.US;
            updateProvinceOptions();
            clearPostalCodeAndCity();
            view.setPostalCodeHint(R.string.ZipCode);
            updatePostalCodeFilter();
        }
    }

    private void clearPostalCodeAndCity() {
        view.clearPostalCode();
        view.clearCity();
    }

    private void updateProvinceOptions() {
        switch (country) {
            case CA:
                view.setProvinceOptions(R.array.canada_province_codes);
                break;
            case US:
                view.setProvinceOptions(R.array.us_province_codes);
                break;
        }

        // Resets the province to the first code of the new list so it never keeps a code from the
        // other country, e.g. switching to US picks the first US code.
        onProvinceSelected(0);
    }

    public void initCountry() {
        country = SelectedCountry.CA;
        view.selectCanada();
        updateProvinceOptions();
    }

    /**
     * Reads the same array that updateProvinceOptions loaded. An out-of-range selection, such as
     * -1 for no selection, keeps the previous province.
     */
    public void onProvinceSelected(int selection) {
        String[] items = null;
        switch (country) {
            case CA:
                items = context.getResources().getStringArray(R.array.canada_province_codes);
                break;
            case US:
                items = context.getResources().getStringArray(R.array.us_province_codes);
                break;
        }

        List<String> arrayOfProvinces = Arrays.asList(items);
        if (selection >= 0 && selection < arrayOfProvinces.size()) {
            province = arrayOfProvinces.get(selection);
        }
    }

    /**
     * The constant names are the country codes written into the billing address.
     */
    protected enum SelectedCountry {
        CA, US
    }

}
