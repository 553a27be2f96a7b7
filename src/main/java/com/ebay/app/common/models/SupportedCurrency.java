/*
 * Maps the app's configured market locale to a default currency code and symbol, turns a currency
 * code into a display symbol, and builds the selectable currency list from config maps. It also
 * carries a symbol and code pair across Android parcels. A null code is resolved through
 * getDefaultCurrencyCode, and only the USD case checks the locale again through getDollarSymbol,
 * so one code can show as "$" or "U$S" depending on market. The static lookups read
 * AppConfig.instanceOf() on each call and never touch the instance fields.
 */
package com.ebay.app.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.Constants;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.AppInstance;

import java.util.Locale;
import java.util.Map;

public class SupportedCurrency implements Parcelable{
    public static final String US_DOLLAR_ALT_SYMBOL  = "U$S";
    public static final String US_DOLLAR_SYMBOL = "$";
    public static final String TAIWAN_DOLLAR_SYMBOL = "NT$";
    public static final String BRAZIL_REAL_SYMBOL = "R$";
    public static final String POLAND_ZLOTY_SYMBOL = "Zł";
    public static final String EURO_SYMBOL = "€";
    public static final String BRITISH_POUND_SYMBOL = "£";
    public static final String COSTA_RICA_COLON_SYMBOL = "₡";
    public static final String PERU_NUEVO_SOL_SYMBOL = "s/.";
    public static final String SOUTH_AFRICA_RAND_SYMBOL = "R";

    public static final String ARGENTINA_PESO_CODE = "ARS";
    public static final String AUSTRALIA_DOLLAR_CODE = "AUD";
    public static final String BRAZIL_REAL_CODE = "BRL";
    public static final String CANADA_DOLLAR_CODE = "CAD";
    public static final String CHILE_PESO_CODE = "CLP";
    public static final String COLUMBIA_PESO_CODE = "COP";
    public static final String COSTA_RICA_COLON_CODE = "CRC";
    public static final String EURO_CODE = "EUR";
    public static final String MEXICO_PESO_CODE = "MXN";
    public static final String PERU_NUEVO_SOL_CODE = "PEN";
    public static final String POLAND_ZLOTY_CODE = "PLN";
    public static final String TAIWAN_DOLLAR_CODE = "TWD";
    public static final String URUGUAY_PESO_CODE = "UYU";
    public static final String SOUTH_AFRICA_CODE = "ZAR";
    public static final String US_DOLLAR_CODE = "USD";
    public static final String BRITISH_POUND_CODE = "GBP";

    /**
     * Public, mutable pair filled by the constructors or from a parcel; no static lookup reads or
     * writes them.
     */
    public String currencyCode;
    public String localizedSymbol;

    public SupportedCurrency() {
    }

    public SupportedCurrency(String localizedSymbol, String currencyCode) {
        this.localizedSymbol = localizedSymbol;
        this.currencyCode = currencyCode;
    }

    /**
     * The symbol is chosen per locale directly and is not always the symbol of that locale's
     * default code: LocaleAU gives "$" with code AUD, and LocaleMX gives "$" with code MXN. Any
     * locale not listed returns an empty string.
     */
    public static String getDefaultCurrencySymbol() {
        Constants.AppLocale locale = AppConfig.instanceOf().getLocale();
        switch (locale) {
            case LocaleUS:
                return US_DOLLAR_SYMBOL;
            case LocaleUK:
                return BRITISH_POUND_SYMBOL;
            case LocaleAU:
                return US_DOLLAR_SYMBOL;
            case LocaleAR:
                return US_DOLLAR_SYMBOL;
            case LocaleBR:
                return BRAZIL_REAL_SYMBOL;
            case LocaleMX:
                return US_DOLLAR_SYMBOL;
            case LocaleCA:
                return US_DOLLAR_SYMBOL;
            case LocaleZA:
                return SOUTH_AFRICA_RAND_SYMBOL;
            case LocaleCR:
                return US_DOLLAR_ALT_SYMBOL;
            case LocaleUY:
                return US_DOLLAR_ALT_SYMBOL;
            case LocaleES:
                return EURO_SYMBOL;
            case LocaleIT:
                return EURO_SYMBOL;
            case LocaleDE:
                return EURO_SYMBOL;
            case LocaleIE:
                return EURO_SYMBOL;
            case LocaleTW:
                return TAIWAN_DOLLAR_SYMBOL;
            case LocaleCL:
                return US_DOLLAR_ALT_SYMBOL;
            case LocalePL:
                return POLAND_ZLOTY_SYMBOL;
            case LocaleCO:
                return US_DOLLAR_ALT_SYMBOL;
            case LocalePE:
                return US_DOLLAR_ALT_SYMBOL;
            case LocaleEC:
                return US_DOLLAR_ALT_SYMBOL;
            case LocaleSG:
                return US_DOLLAR_SYMBOL;
        }

        return "";
    }
    /**
     * Reads the device default Locale, not the app's configured market. Locale.equals compares
     * every locale field, so only fr_CA, bare pl and pl_PL put the symbol on the right; a pl_PL
     * locale carrying a variant still returns true.
     */
    public boolean showCurrencySymbolOnTheLeft() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.equals(Locale.CANADA_FRENCH) ||
                currentLocale.equals(new Locale("pl")) ||
                currentLocale.equals(new Locale("pl", "PL"))) {
            return false;
        }
        return true;
    }

    /**
     * Builds one SupportedValue per key of the config string map, in that map's key-set iteration
     * order. The value is the code, and the label is the CurrencyChoice format filled with the
     * display string from the int map and the string map's entry for that code. Returns an empty
     * array if either map is null or empty.
     */
    public SupportedValue[] getSupportedCurrenciesForLocale(AppConfig appConfig, AppInstance appInstance) {
        Map<String, String> currencyCodes = appConfig.getStringMap();
        Map<String, Integer> currencyDisplayStrings = appConfig.getIntMap();
        if (currencyCodes == null || currencyCodes.size() == 0 ||
                currencyDisplayStrings == null || currencyDisplayStrings.size() == 0) {
            return new SupportedValue[0];
        }
        SupportedValue[] currencies = new SupportedValue[currencyCodes.size()];
        int counter = 0;
        for (String currencyCode : currencyCodes.keySet()) {
            currencies[counter] = new SupportedValue();
            currencies[counter].value = currencyCode;
            // Each code in the string map needs an entry in the int map, because the Integer found
            // there is unboxed to a resource id for getString.
            currencies[counter].localizedLabel = appInstance.getString(R.string.CurrencyChoice,
                                                                      appInstance.getString(currencyDisplayStrings.get(currencyCode)),
                                                                      currencyCodes.get(currencyCode));
            counter++;
        }
        return currencies;
    }



    /**
     * Covers the same locales as getDefaultCurrencySymbol; CR, UY, CL, CO, PE, EC and SG default
     * to USD. An unlisted locale gives an empty string, which convertCurrencyCodeToSymbol then
     * turns into an empty symbol.
     */
    public static String getDefaultCurrencyCode() {
        Constants.AppLocale locale = AppConfig.instanceOf().getLocale();
        switch (locale) {
            case LocaleUS:
                return US_DOLLAR_CODE;
            case LocaleUK:
                return BRITISH_POUND_CODE;
            case LocaleAU:
                return AUSTRALIA_DOLLAR_CODE;
            case LocaleAR:
                return ARGENTINA_PESO_CODE;
            case LocaleBR:
                return BRAZIL_REAL_CODE;
            case LocaleMX:
                return MEXICO_PESO_CODE;
            case LocaleCA:
                return CANADA_DOLLAR_CODE;
            case LocaleZA:
                return SOUTH_AFRICA_CODE;
            case LocaleCR:
                return US_DOLLAR_CODE;
            case LocaleUY:
                return US_DOLLAR_CODE;
            case LocaleES:
                return EURO_CODE;
            case LocaleIT:
                return EURO_CODE;
            case LocaleDE:
                return EURO_CODE;
            case LocaleIE:
                return EURO_CODE;
            case LocaleTW:
                return TAIWAN_DOLLAR_CODE;
            case LocaleCL:
                return US_DOLLAR_CODE;
            case LocalePL:
                return POLAND_ZLOTY_CODE;
            case LocaleCO:
                return US_DOLLAR_CODE;
            case LocalePE:
                return US_DOLLAR_CODE;
            case LocaleEC:
                return US_DOLLAR_CODE;
            case LocaleSG:
                return US_DOLLAR_CODE;
        }

        return "";
    }

    /**
     * Delegates to the static conversion and ignores this object's own currencyCode field.
     */
    public String currencyCodeToSymbol(final String currencyCode) {
        return convertCurrencyCodeToSymbol(currencyCode);
    }
    
    /**
     * A null code is replaced by the market's default code before matching. Example: under
     * LocaleCR, null becomes USD and getDollarSymbol returns "U$S"; under LocaleUS the same call
     * gives "$". Matching is exact and case-sensitive, so "usd" or any unlisted code returns an
     * empty string.
     */
    public static String convertCurrencyCodeToSymbol(final String currencyCode) {
        String convertCurrencyCodeToUse = currencyCode;

        if (convertCurrencyCodeToUse == null) {
            convertCurrencyCodeToUse = getDefaultCurrencyCode();
        }

        switch (convertCurrencyCodeToUse) {
            case ARGENTINA_PESO_CODE:
                // Every code except USD maps to a fixed symbol whatever the locale, so ARS, AUD,
                // CAD, MXN, CLP, COP and UYU all render as "$".
                return US_DOLLAR_SYMBOL;
            case AUSTRALIA_DOLLAR_CODE:
                return US_DOLLAR_SYMBOL;
            case BRAZIL_REAL_CODE:
                return BRAZIL_REAL_SYMBOL;
            case CANADA_DOLLAR_CODE:
                return US_DOLLAR_SYMBOL;
            case MEXICO_PESO_CODE:
                return US_DOLLAR_SYMBOL;
            case SOUTH_AFRICA_CODE:
                return SOUTH_AFRICA_RAND_SYMBOL;
            case EURO_CODE:
                return EURO_SYMBOL;
            case CHILE_PESO_CODE:
                return US_DOLLAR_SYMBOL;
            case POLAND_ZLOTY_CODE:
                return POLAND_ZLOTY_SYMBOL;
            case COLUMBIA_PESO_CODE:
                return US_DOLLAR_SYMBOL;
            case COSTA_RICA_COLON_CODE:
                return COSTA_RICA_COLON_SYMBOL;
            case URUGUAY_PESO_CODE:
                return US_DOLLAR_SYMBOL;
            case PERU_NUEVO_SOL_CODE:
                return PERU_NUEVO_SOL_SYMBOL;
            case BRITISH_POUND_CODE:
                return BRITISH_POUND_SYMBOL;
            case TAIWAN_DOLLAR_CODE:
                return TAIWAN_DOLLAR_SYMBOL;
            case US_DOLLAR_CODE:
                return getDollarSymbol();
            default:
                return "";
        }
    }

    /**
     * The first group of locales gets "U$S"; the US-style group and every other locale, UK
     * included, fall through to "$". Under LocaleES this gives "U$S" for USD, while the default
     * symbol there is the euro.
     */
    private static String getDollarSymbol() {

        Constants.AppLocale locale = AppConfig.instanceOf().getLocale();
        switch (locale) {

            case LocaleAR:
            case LocaleBR:
            case LocaleCL:
            case LocaleCO:
            case LocaleCR:
            case LocaleES:
            case LocaleEC:
            case LocalePE:
            case LocaleUY:
                return US_DOLLAR_ALT_SYMBOL;
            case LocaleUS:
            case LocaleCA:
            case LocaleAU:
            case LocaleMX:
            case LocaleSG:
            default:
                return US_DOLLAR_SYMBOL;
        }
    }




    /**
     * Reads the symbol, then the code, in the same order writeToParcel writes them; changing only
     * one of the two orders swaps the fields.
     */
    public SupportedCurrency(Parcel in){
        localizedSymbol = in.readString();
        currencyCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localizedSymbol);
        dest.writeString(currencyCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory that Android uses to rebuild instances and arrays from a parcel.
     */
    public static final Creator<SupportedCurrency> CREATOR = new Creator<SupportedCurrency>() {
        @Override
        public SupportedCurrency createFromParcel(Parcel in) {
            return new SupportedCurrency(in);
        }

        @Override
        public SupportedCurrency[] newArray(int size) {
            return new SupportedCurrency[size];
        }
    };

}
