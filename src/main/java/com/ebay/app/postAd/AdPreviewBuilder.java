/*
 * Turns an ad into a read-only preview by copying it and changing only the copy. `buildPreview`
 * stamps the current user id and marks the copy as loaded, as a preview and as inactive. It clears
 * the price type of a zero specified price and fills city and coordinates from the ad's location.
 * It then sets the category name from the category manager and rewrites each attribute's display
 * value. The category and location ids must both resolve in their managers, otherwise the lookups
 * return an item that is dereferenced and the call throws.
 */
package com.ebay.app.postAd;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.userAccount.UserAccountManager;

import java.text.NumberFormat;

public class AdPreviewBuilder {
    /**
     * Used only to read string resources, namely the car-kms attribute name and the Required and
     * Optional placeholder values.
     */
    private Context context;

    public AdPreviewBuilder(Context context) {
        this.context = context;
    }

    public Ad buildPreview(Ad ad) {
        // All later setters act on this copy, not on the ad the caller passed in.
        Ad previewAd = ad.makeCopy();

        previewAd.setUserId(UserAccountManager.getInstance().getUserId());
        previewAd.setDetailsLoaded(true);
        previewAd.setPreviewAd(true);

        // if price is 0 remove price type
        clearZeroPrice(previewAd);

        // Some fields need to be read from the selected location
        fillLocation(previewAd);

        previewAd.setCategoryName(
                ((Category) CategoryManager.getInstance().getItem(previewAd.getCategoryId())).getName());
        // A preview is never shown as a live ad, whatever state the source ad had.
        previewAd.setActive(false);

        formatAttributeValues(previewAd);

        return previewAd;
    }

    /**
     * Computes a display value for every attribute from its selected option and stores the pair on
     * the attribute; a null selection skips formatting and is stored as both value and label.
     */
    private void formatAttributeValues(final Ad ad) {
        for (AttributeData attribute : ad.getAttributeDataList()) {
            String selectedOption = attribute.getSelectedOption();
            String value = selectedOption;

            if (value != null) {
                switch (attribute.getType()) {
                    case STRING:
                    case LONG:
                    case SHORT:
                    case INTEGER:
                    case FLOAT:
                        // Only INTEGER attributes whose name equals the car-kms string, ignoring
                        // case, get locale grouping, e.g. "150000" becomes "150,000" in a US
                        // locale; non-numeric text makes Double.valueOf throw
                        // NumberFormatException.
                        if (!value.isEmpty() && attribute.getType() == AttributeData.AttributeType.INTEGER &&
                                attribute.getName().equalsIgnoreCase(context.getString(R.string.carKms))) {
                            value = NumberFormat.getInstance().format(Double.valueOf(value));
                        }
                        break;
                    case ENUM:
                        // Placeholder and empty selections are kept unchanged; otherwise the label
                        // of the last option whose value equals the selection is used, and with no
                        // match the raw value stays.
                        if (!value.equals(context.getResources().getString(R.string.Required))
                                && !value.equals(context.getResources().getString(R.string.Optional))
                                && !value.isEmpty() && attribute.getOptionsList() != null) {
                            for (SupportedValue supportedValue : attribute.getOptionsList()) {
                                if (selectedOption.equals(supportedValue.value)) {
                                    value = supportedValue.localizedLabel;
                                }
                            }
                        }
                        break;
                    case DATE:
                        // Dates use the ready-made preview text when one exists, else the raw
                        // selection.
                        if (attribute.getPreviewDateDisplayData() != null) {
                            value = attribute.getPreviewDateDisplayData();
                        }
                        break;
                    default:
                        // use the value as is, ranges get a readable separator
                        if (attribute.getType() == AttributeData.AttributeType.RANGE) {
                            value = value.replace(",", " - ");
                        }
                        break;
                }
            }

            attribute.setAttributeValueAndLabelForPreview(selectedOption, value);
        }
    }

    private void fillLocation(Ad previewAd) {
        Location location = (Location) LocationManager.getInstance().getItem(previewAd.getLocationId());

        // The city is taken from the location name only when getL1OrNull is non-null, and the
        // state is left as it was; otherwise both are cleared.
        if (location.getL1OrNull() != null) {
            previewAd.setAddressCity(location.getName());
        } else {
            previewAd.setAddressCity(null);
            previewAd.setAddressState(null);
        }

        String latitude = previewAd.getAddressLatitude();
        String longitude = previewAd.getAddressLongitude();

        // Coordinates already on the ad take priority; a null or empty value falls back to the
        // location's coordinate as text.
        if (latitude == null || latitude.isEmpty()) {
            previewAd.setAddressLatitude(String.valueOf(location.getLatitude()));
        } else {
            previewAd.setAddressLatitude(latitude);
        }
        if (longitude == null || longitude.isEmpty()) {
            previewAd.setAddressLongitude(String.valueOf(location.getLongitude()));
        } else {
            previewAd.setAddressLongitude(longitude);
        }
    }

    private void clearZeroPrice(Ad ad) {
        // Only the SPECIFIED_AMOUNT type is cleared, to an empty string, when the price counts as
        // zero; other price types stay.
        if ("SPECIFIED_AMOUNT".equals(ad.getPriceType()) && ad.priceValueShouldBeConsideredZero()) {
            ad.setPriceType("");
        }
    }
}
