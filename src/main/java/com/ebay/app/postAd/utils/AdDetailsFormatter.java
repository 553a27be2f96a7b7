/*
 * Turns an Ad into display strings for the post-ad screens: a comma-separated address and contact
 * line, a location-only line, and an attribute summary that starts with the ad type label. Each
 * builder starts from an empty StringBuilder and joins pieces through appendSeparator, which adds
 * ", " only after something has been written, so a skipped field never leaves a stray comma.
 * Whether email and phone appear depends on PostAdConfig2 flags, the StateUtils contact choices
 * and the PhoneNumberOnHubAbTest variant. The location manager turns a location id into its name
 * when no free-text address is set.
 */
package com.ebay.app.postAd.utils;

import android.text.TextUtils;

import com.ebay.app.abTesting.PhoneNumberOnHubAbTest;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.postAd.config.PostAdConfig2;

public class AdDetailsFormatter
{

    private LocationManager locationManager;
    private PostAdConfig2 config;
    private StateUtils stateUtils;
    private PhoneNumberOnHubAbTest abTest;

    public AdDetailsFormatter()
    {
        this(LocationManager.getInstance(), PostAdConfig2.getInstance(),
             new StateUtils(), new PhoneNumberOnHubAbTest());
    }

    /**
     * Injection constructor. The public constructor passes the getInstance() results and fresh
     * StateUtils and test objects, and callers such as tests can pass their own instead.
     */
    protected AdDetailsFormatter(LocationManager locationManager, PostAdConfig2 config,
                                 StateUtils stateUtils, PhoneNumberOnHubAbTest abTest)
    {
        this.locationManager = locationManager;
        this.config = config;
        this.stateUtils = stateUtils;
        this.abTest = abTest;
    }

    /**
     * Fields always appear in this order: address (or location name), postcode, email, name,
     * phone. Example: address "12 High St", postcode "AB1" and name "Sam", with email and phone
     * hidden, gives "12 High St, AB1, Sam".
     */
    public String buildFullAddress(Ad ad)
    {
        StringBuilder fullAddress = new StringBuilder();

        String addr = ad.getFullAddress();
        String postCode = ad.getAddressZipCode();
        String name = ad.getPosterContactName();
        String phone = ad.getPhoneNumber();
        String locationId = ad.getLocationId();
        String email = ad.getPosterEmail();
        // The poster email is used first, and the account email is the fallback when the poster
        // email is null or empty.
        if (TextUtils.isEmpty(email))
        {
            email = ad.getUserEmail();
        }

        if (!TextUtils.isEmpty(addr))
        {
            fullAddress.append(addr);
        }

        // The location name replaces the address only when no address is set, the
        // isMultiPhotoEnabled flag is on and a location id exists.
        if (TextUtils.isEmpty(addr) && PostAdConfig2.getInstance().isMultiPhotoEnabled()
            && !TextUtils.isEmpty(locationId))
        {
            Location location = (Location) locationManager.getItem(locationId);
            fullAddress.append(location.getName());
        }

        // A postcode is added only when the address is non-null and does not already contain it,
        // so "12 High St AB1" does not become "12 High St AB1, AB1".
        if (!TextUtils.isEmpty(postCode) && (addr != null && !addr.contains(postCode)))
        {
            appendSeparator(fullAddress);
            fullAddress.append(postCode);
        }

        if (!TextUtils.isEmpty(email) && shouldShowPosterEmail())
        {
            appendSeparator(fullAddress);
            fullAddress.append(email);
        }

        if (!TextUtils.isEmpty(name))
        {
            appendSeparator(fullAddress);
            fullAddress.append(name);
        }

        if (!TextUtils.isEmpty(phone) && shouldShowPhone())
        {
            appendSeparator(fullAddress);
            fullAddress.append(phone);
        }

        return fullAddress.toString();
    }

    /**
     * Email is shown whenever isNewFeatureEnabled is off. When that flag is on, email is shown
     * only if the user chose email contact.
     */
    private boolean shouldShowPosterEmail()
    {
        return !config.isNewFeatureEnabled() || stateUtils.isUseEmailContact();
    }

    /**
     * Phone is hidden outright when isExtraEnabled is on and the test reports variant B or C.
     * Otherwise the email rule applies, using the phone-contact choice.
     */
    private boolean shouldShowPhone()
    {
        if (config.isExtraEnabled() && abTest.isVariantBOrC())
        {
            return false;
        }

        return !config.isNewFeatureEnabled() || stateUtils.isUsePhoneContact();
    }

    /**
     * Unlike buildFullAddress, this falls back to the location name with no config check and adds
     * no contact fields. It returns an empty string when both the address and the location id are
     * empty.
     */
    public String buildLocationAddress(Ad ad)
    {
        StringBuilder locationAddress = new StringBuilder();

        String fullAddress = ad.getFullAddress();
        String locationId = ad.getLocationId();

        if (!TextUtils.isEmpty(fullAddress))
        {
            locationAddress.append(fullAddress);
        }
        else if (!TextUtils.isEmpty(locationId))
        {
            Location location = (Location) locationManager.getItem(locationId);
            locationAddress.append(location.getName());
        }

        return locationAddress.toString();
    }

    /**
     * Checks the builder's current text, so the first piece appended never gets a leading
     * separator.
     */
    private void appendSeparator(StringBuilder builder)
    {
        if (!builder.toString().isEmpty())
        {
            builder.append(", ");
        }
    }

    /**
     * Example: ad type "OFFERED" with label "For sale", plus one attribute whose display string is
     * "Colour" and whose option shows as "red", gives "For sale, Colour: red".
     */
    public String buildAttributeSummary(Ad ad, CategoryPostMetadata metadata)
    {
        StringBuilder summary = new StringBuilder();

        // A null ad type is treated as "OFFERED". The first supported value that matches supplies
        // the label, and nothing is written when none matches.
        String adType = ad.getAdType() != null ? ad.getAdType() : "OFFERED";

        if (metadata.isAdTypeSupported())
        {
            for (SupportedValue value : metadata.getAdTypes())
            {
                if (value.value.equals(adType))
                {
                    summary.append(value.localizedLabel);
                    break;
                }
            }
        }

        for (AttributeData each : ad.getAttributeDataList())
        {
            String previewDateDisplay = each.getPreviewDateDisplayData();
            // The value shown comes from the preview text first, then from a reformatted option
            // for DATETIME attributes, then from the raw selected option. An attribute that is
            // empty in all three is skipped.
            if (TextUtils.isEmpty(previewDateDisplay)
                    && AttributeData.AttributeType.DATETIME == each.getType())
            {
                previewDateDisplay = MiscUtils.reformatDate(each.getSelectedOption());
            }

            if (TextUtils.isEmpty(previewDateDisplay))
            {
                previewDateDisplay = each.getSelectedOption();
            }

            if (!TextUtils.isEmpty(previewDateDisplay))
            {
                appendSeparator(summary);
                summary.append(each.getDisplayString())
                       .append(": ")
                       .append(each.getOptionDisplayFromOption(previewDateDisplay));
            }
        }

        return summary.toString();
    }
}
