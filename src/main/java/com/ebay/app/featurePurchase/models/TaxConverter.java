/*
 * Maps each parsed RawTax to a Tax in the same order, flattening its nested currency code to a
 * string or null.
 */
package com.ebay.app.featurePurchase.models;

import com.ebay.app.featurePurchase.models.raw.RawTax;

import java.util.ArrayList;

public class TaxConverter {

    public ArrayList<Tax> convertTaxes(ArrayList<RawTax> rawTaxes) {
        ArrayList<Tax> taxes = new ArrayList<>();
        // Null or empty input returns an empty list, never null.
        if (rawTaxes != null && !rawTaxes.isEmpty()) {
            for (RawTax tax : rawTaxes) {
                taxes.add(new Tax(tax.taxType, tax.localizedName, tax.amount, (tax.currencyIsoCode != null) ? tax.currencyIsoCode.value : null));
            }
        }
        return taxes;
    }

}
