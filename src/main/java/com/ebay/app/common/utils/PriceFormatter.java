/*
 * Turns prices and price-filter data into display strings. Static entry points build a
 * PriceFormatter with the default SupportedCurrency, which decides whether the currency symbol
 * goes before or after the amount. Price-range labels are either built from min and max bounds or
 * looked up in a PriceType list, which buildPriceTypes derives from SearchMetaData.
 */
package com.ebay.app.common.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.ebay.app.R;
import com.ebay.app.common.models.PriceType;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.search.models.SearchMetaData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PriceFormatter {

    /**
     * find() matches any single digit, so isNumeric is true for "abc1" and false for "".
     */
    public static final Pattern DIGITS_PATTERN = Pattern.compile("\\d");
    /**
     * The order here fixes the order of entries after "ALL" in buildPriceTypes.
     */
    private static String[] PRICE_TYPE_KEYS = {"PRICE_RANGE", "FREE", "SWAP_TRADE"};
    private SupportedCurrency currency;

    protected PriceFormatter(SupportedCurrency currency) {
        this.currency = currency;
    }

    public PriceFormatter() {
        this(new SupportedCurrency());
    }

    @SuppressLint("StringFormatMatches")
    public static String formatAmount(int amount) {
        // The localized format receives the default symbol, the amount grouped by MiscUtils, and
        // the default currency code, in that order.
        return AppInstance.getInstance().getString(R.string.AdapterAmountFormat, SupportedCurrency.getDefaultCurrencySymbol(), MiscUtils.formatAmount(String.valueOf(amount)), SupportedCurrency.getDefaultCurrencyCode());
    }

    public static String getPriceRangeLabel(String key, int min, int max, SearchMetaData searchMetaData) {
        return getPriceRangeLabel(key, min, max, buildPriceTypes(searchMetaData));
    }

    /**
     * For "PRICE_RANGE", a bound of -1 or less means open. For example, min=100, max=-1 gives the
     * "more than" text plus formatAmount(100), and both open gives the "any" text. Any other key
     * is matched against priceTypes, returning its value, or null when none matches.
     */
    public static String getPriceRangeLabel(String key, int min, int max, List<PriceType> priceTypes) {

        if("PRICE_RANGE".equals(key)) {
            if(min > -1 && max > -1) {
                return String.format("%s - %s", formatAmount(min), formatAmount(max));
            }
            else if(min > -1 && max <= -1) {
                return String.format("%s %s",getResources().getString(R.string.more_than), formatAmount(min));
            }
            else if(min <= -1 && max > -1) {
                return String.format("%s %s",getResources().getString(R.string.less_than), formatAmount(max));
            }
            return getResources().getString(R.string.any);
        }
        else {
            for(PriceType priceType : priceTypes) {
                if(priceType.getKey().equals(key)) {
                    return priceType.getValue();
                }
            }
        }
        return null;
    }

    public static String formatPrice(BigDecimal price) {
        // Rounds to two decimals half-up, so 12.345 becomes "12.35", before possible abbreviation.
        return formatPrice(price.setScale(2, BigDecimal.ROUND_HALF_UP).toString(), true);
    }

    public static String formatPrice(BigDecimal price, String currencySymbol) {
        return formatPrice(price.setScale(2, BigDecimal.ROUND_HALF_UP).toString(), currencySymbol);
    }

    public static String formatPrice(String price, boolean showAbbreviation) {
        PriceFormatter priceFormatter = new PriceFormatter();
        return priceFormatter.formatWithSymbol(price, SupportedCurrency.getDefaultCurrencySymbol(), "", showAbbreviation);
    }


    /**
     * Adds only the default symbol; the price string is not abbreviated or reformatted.
     */
    public static String formatPrice(String price) {
        PriceFormatter priceFormatter = new PriceFormatter();
        return priceFormatter.applyCurrencySymbol(price, SupportedCurrency.getDefaultCurrencySymbol(), "");
    }



    public static String formatPrice(String price, String currencySymbol) {
        PriceFormatter priceFormatter = new PriceFormatter();
        return priceFormatter.formatWithSymbol(price, currencySymbol, "", true);
    }

    public static String formatPrice(String price, String currencySymbol, String priceSuffix) {
        PriceFormatter priceFormatter = new PriceFormatter();
        return priceFormatter.formatWithSymbol(price, currencySymbol, priceSuffix, true);
    }

    public static String formatPriceWithSpace(String price) {
        PriceFormatter priceFormatter = new PriceFormatter();
        return priceFormatter.applyCurrencySymbol(price, SupportedCurrency.getDefaultCurrencySymbol(), "", true);
    }

    protected String formatWithSymbol(String priceValue, String currencySymbol, String priceSuffix, boolean abbreviated) {
        // Abbreviates the value first, then places the symbol with no spaces.
        return applyCurrencySymbol(MiscUtils.formatAbbreviated(priceValue, abbreviated, true),
                currencySymbol, priceSuffix, false);
    }

    protected String applyCurrencySymbol(String price, String currencySymbol, String priceSuffix) {
        return applyCurrencySymbol(price, currencySymbol, priceSuffix, false);
    }

    /**
     * The suffix always comes right before the symbol. With symbol "$", price "10" and suffix
     * "/m", the left layout gives "/m$10" and the right layout gives "10/m$". Explicit spaces go
     * only between the price and the suffix-plus-symbol.
     */
    private String applyCurrencySymbol(String price, String currencySymbol, String priceSuffix,
                                      boolean useExplicitSpaces) {
        String space = useExplicitSpaces ? " " : "";

        return this.currency.showCurrencySymbolOnTheLeft() ? priceSuffix + currencySymbol + space + price :
                price + space + priceSuffix + currencySymbol;
    }

    private static Resources getResources() {
        return AppInstance.getInstance().getResources();
    }

    /**
     * Always starts with "ALL" labelled "any". With price types, each key found in the metadata
     * adds its server value and label. A missing PRICE_RANGE is added with a local label only if
     * range search is supported. Without price types, only range support can add an entry.
     */
    public static List<PriceType> buildPriceTypes(SearchMetaData data){
        List<PriceType> list = new ArrayList<>();
        list.add(new PriceType("ALL",getResources().getString(R.string.any)));

        if(hasPriceTypes(data)) {
            for(String key : PRICE_TYPE_KEYS) {
                SupportedValue supportedValue = data.priceTypes.getForValue(key);
                if(supportedValue != null) {
                    list.add(new PriceType(supportedValue.value, supportedValue.localizedLabel));
                }
                else {
                    if("PRICE_RANGE".equals(key) && hasPriceRangeSearch(data)) {
                        list.add(new PriceType("PRICE_RANGE", getResources().getString(R.string.PriceRange)));
                    }
                }
            }
        }
        else if(hasPriceRangeSearch(data)){
            list.add(new PriceType("PRICE_RANGE", getResources().getString(R.string.PriceRange)));
        }
        return list;
    }

    public static boolean hasPriceTypes(SearchMetaData data) {
        // Needs non-empty supported values and search support; null metadata gives false.
        return data != null && data.priceTypes != null && !data.priceTypes.supportedValues.isEmpty() && data.priceTypes.supportsSearch();
    }

    public static boolean hasPriceRangeSearch(SearchMetaData data) {
        return data != null && data.isPriceRangeSearchSupported();
    }

    public static boolean hasAnyPriceFilter(SearchMetaData data) {
        return hasPriceTypes(data) || hasPriceRangeSearch(data);
    }

    public static boolean isNumeric(String str) {
        return str != null && DIGITS_PATTERN.matcher(str).find();
    }
}
