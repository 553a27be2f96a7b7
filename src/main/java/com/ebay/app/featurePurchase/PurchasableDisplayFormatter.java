/*
 * Turns purchasable features, listing types and their prices into display strings, reading
 * localized text through an Android Context. Most price strings pass through formatCurrency, which
 * converts the item's currency code to a symbol and fills the AdapterAmountFormat resource, and
 * period labels are looked up by resource name at runtime. buildFeatureText composes a full
 * feature line from the name, an optional price with period and an optional subtitle suffix.
 */
package com.ebay.app.featurePurchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableFeatureGroup;
import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.models.PurchasableListingTypeList;
import com.ebay.app.featurePurchase.models.SupportedFeature;

import java.math.BigDecimal;

public class PurchasableDisplayFormatter {

    private Context context;

    /**
     * Without an argument the formatter uses the application instance as its Context.
     */
    public PurchasableDisplayFormatter() {
        this(AppInstance.getInstance());
    }

    public PurchasableDisplayFormatter(Context context) {
        this.context = context;
    }

    public String formatPrice(PurchasableItem item) {
        return formatCurrency(item.getPrice(), item.getType());
    }

    public String formatAmount(PurchasableItem item) {
        return MiscUtils.formatAmount(item.getMonthlyFee().toString());
    }

    /**
     * The setup fee's absolute value is formatted and a minus sign is put in front, so a fee of 5
     * or -5 shows as "-" followed by the formatted 5.
     */
    public String formatNegativeAmount(PurchasableItem item) {
        return "-" + formatCurrency(item.getSetupFee().abs(), item.getType());
    }

    public String getFeatureName(SupportedFeature feature) {
        return context.getString(feature.nameResId);
    }

    public String formatDescriptionSuffix(PurchasableFeature purchasableFeature) {
        // The subtitle is shown after the description, in brackets.
        String suffix = purchasableFeature.getSubtitle();
        if (!TextUtils.isEmpty(suffix)) {
            suffix = " (" + suffix + ")";
        } else {
            suffix = "";
        }
        return suffix;
    }

    /**
     * The item's code is printed with a period word whose string resource is found by the period's
     * own name. If either value is empty, or no resource of that name exists (getIdentifier
     * returns 0), the result is an empty string. For code "7" and a period resolving to "days",
     * displayPeriod true gives " (7 days)" and false gives " 7 days".
     */
    public String formatPriceWithLabel(PurchasableItem item, boolean displayPeriod) {
        String price = item.getCode();
        String period = item.getPeriod();

        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(period)) {
            int periodResource = context.getResources().getIdentifier(period, "string", context.getApplicationContext().getPackageName());
            if (periodResource != 0) {
                if (displayPeriod) {
                    return " (" + price + " " + context.getString(periodResource) + ")";
                } else {
                    return " " + price + " " + context.getString(periodResource);
                }
            }
        }
        return "";
    }

    public String getFeatureDisplayText(SupportedFeature feature) {
        if (feature == null) {
            return "";
        }

        // A resource id of -1 marks a feature with no bundled text, so the feature's own display
        // text is used instead, or an empty string when that is null too.
        if (feature.displayTextResId != -1) {
            return context.getString(feature.displayTextResId);
        }

        if (feature.getDisplayText() != null) {
            return feature.getDisplayText();
        }
        return "";
    }

    public String getFeatureString(SupportedFeature feature) {
        return context.getString(feature.displayTextResId);
    }

    public String getFeatureLabel(PurchasableFeature purchasableFeature, SupportedFeature feature) {
        String label = "";

        // The same -1 sentinel applies to labels; without a label resource the purchasable
        // feature's title is shown.
        if (feature.labelResId != -1) {
            label = context.getString(feature.labelResId);
        } else {
            label = purchasableFeature.getTitle();
        }

        return label;
    }

    /**
     * The format resource receives three arguments: the symbol for the given code, the amount
     * formatted by MiscUtils, and the app's default currency code. The localized pattern decides
     * which of them appear.
     */
    @SuppressLint("StringFormatMatches")
    public String formatCurrency(BigDecimal price, String originalCurrencySymbol) {
        String adjustedPrice = SupportedCurrency.convertCurrencyCodeToSymbol(originalCurrencySymbol);
        String formattedPriceAmount = MiscUtils.formatBigDecimal(price);

        return context.getString(R.string.AdapterAmountFormat, adjustedPrice, formattedPriceAmount, SupportedCurrency.getDefaultCurrencyCode());
    }

    public String appendPurchasedSuffix(String text) {
        return text + " - " + context.getString(R.string.purchased_feature_suffix);
    }

    public String formatPriceRange(PurchasableFeatureGroup featureGroup) {

        BigDecimal max = featureGroup.getMaxPrice();
        BigDecimal min = featureGroup.getMinPrice();

        String currency = featureGroup.getCurrencyCode();

        // Both ends use the group's currency code, and the string puts the maximum first, then the
        // minimum.
        return formatCurrency(max, currency) + " - " + formatCurrency(min, currency);
    }

    public String formatListingPrice(PurchasableListingTypeList availableOptions) {
        String formattedPrice = "";
        // if there is only 1 listing price then show listing price without a range
        if (availableOptions != null && availableOptions.getListingTypeCount() == 1 ) {
            // With exactly one listing type, that type's own price and currency are shown, and if
            // either is null the result stays empty.
            PurchasableListingType purchasableListingType = availableOptions.getListingType(0);
            if ((purchasableListingType != null) && (purchasableListingType.getPrice() != null) && (purchasableListingType.getType() != null))
                formattedPrice = formatCurrency(purchasableListingType.getPrice(), purchasableListingType.getType());
        } else if (availableOptions != null) {
            //If there are multiple exist listing types then calculate min and max to display a price range
            BigDecimal min = availableOptions.getMinPrice();
            BigDecimal max = availableOptions.getMaxPrice();
            String currency = availableOptions.getCurrencyCode();

            // Zero or several listing types use the list's min and max. Equal bounds show one
            // price (10 and 10 give a single formatted 10), while 5 and 10 give the two formatted
            // values joined by " - ". A null bound leaves the result empty.
            if (min != null && max != null) {
                if (min.compareTo(max) == 0)
                    formattedPrice = formatCurrency(min, currency); // min = max

                else
                    formattedPrice = formatCurrency(min, currency) + " - " + formatCurrency(max, currency); //price range
            }
        }
        return formattedPrice;
    }

    public String buildFeatureText(boolean showIcon, boolean showDesc, PurchasableFeature purchasableFeature, SupportedFeature feature) {
        String text = getFeatureName(feature);

        if(showIcon) {
            text += formatPriceWithLabel(purchasableFeature, true);
        }

        if(showDesc) {
            text += formatDescriptionSuffix(purchasableFeature);
        }

        return text;
    }

}
