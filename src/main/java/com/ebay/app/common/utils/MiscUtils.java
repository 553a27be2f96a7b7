/*
 * Static helpers used across the app: locale-aware number, price, amount and file-size formatting;
 * parsing and reformatting of API dates with AppConfig patterns; location query strings; Parcel
 * reading and writing; file, URI, intent and activity lookups; and clearing of cached data. The
 * formatters share static state: initFormats picks a display NumberFormat, a two-decimal price
 * NumberFormat and the decimal and grouping separator strings from the market country or the
 * device locale. formatNumber, formatPrice, formatAbbreviated and formatFloat run initFormats when
 * a format field is still null, and refreshFormatsIfLocaleChanged re-runs it when the default
 * locale changes. Price text goes through priceFormat and then adjustDecimals, which pads or cuts
 * the fraction at the shared decimalSeparator. The map, list and set readers expect the
 * count-then-strings layout that writeMapToParcel and writeCollectionToParcel produce.
 */
package com.ebay.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.categories.CategoryCache;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.CategoryPostMetadataCache;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.Constants;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.LocationRepository;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.favorites.cache.WatchlistCache;
import com.ebay.app.favorites.data.db.WatchlistStorage;
import com.ebay.app.myAds.repositories.DeleteReasonRepository;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.recentSearch.dao.RecentSearchDao;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtils {

    private static final String TAG = "ba";

    /**
     * Default locale string recorded by the last initFormats run; refreshFormatsIfLocaleChanged
     * compares against it to decide whether the formats must be rebuilt.
     */
    private static String currentLocale;

    /**
     * Format for abbreviated amounts and formatFloat; it keeps the NumberFormat default of up to
     * three fraction digits, unlike priceFormat.
     */
    private static NumberFormat displayFormat;
    private static NumberFormat priceFormat;
    /**
     * The separator strings start as "." and "," and are reassigned by most initFormats branches;
     * adjustDecimals and formatFileSize read them, so they follow whichever market the last
     * initFormats call saw.
     */
    private static String decimalSeparator = ".";
    private static String groupingSeparator = ",";
    /**
     * Lazily filled by hasCameraApp and then kept for the life of the process.
     */
    private static List<ResolveInfo> cameraIntentActivities;

    /**
     * Set up number formatting used in formatNumber
     */
    public static void initFormats() {
        // Every branch below is chosen by this market country string; the device locale only
        // matters in the final fallback branches.
        String paymentSymbol = AppConfig.instanceOf().getMarketCountry();
        currentLocale = Locale.getDefault().toString();

        // The display format and the price format are chosen in two separate if-chains, so a
        // market can use different separators for abbreviated amounts and for prices.
        if ("Italy".equals(paymentSymbol)) {
            displayFormat = NumberFormat.getInstance(Locale.ITALIAN);
        } else if ("Germany".equals(paymentSymbol)) {
            displayFormat = NumberFormat.getInstance(Locale.GERMAN);
        } else if ("Poland".equals(paymentSymbol)) {
            // A non-breaking space is used for grouping here so a formatted number cannot wrap
            // between its digit groups.
            displayFormat = DecimalFormat.getInstance(new Locale("en_US"));
            DecimalFormat decimalFormat = (DecimalFormat) displayFormat;
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setGroupingSeparator('\u00A0');
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        } else if ("Argentina".equals(paymentSymbol) || "Brazil".equals(paymentSymbol)
                || "Chile".equals(paymentSymbol) || "Colombia".equals(paymentSymbol) || "Costa Rica".equals(paymentSymbol)
                || "Ecuador".equals(paymentSymbol) || "Spain".equals(paymentSymbol) || "Peru".equals(paymentSymbol)
                || "Uruguay".equals(paymentSymbol)) {
            // Spanish and Portuguese speaking markets share one display format: "." groups
            // thousands and "," marks decimals, e.g. 1234.5 displays as "1.234,5".
            displayFormat = DecimalFormat.getInstance(new Locale("en_US"));
            DecimalFormat decimalFormat = (DecimalFormat) displayFormat;
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setGroupingSeparator('.');
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        } else {
            // Only locale strings with a region qualify, e.g. "fr_FR" or "fr_CA"; a bare "fr"
            // falls through to the English format.
            if (currentLocale.startsWith("fr_")) {
                // Use Canada French for French.
                displayFormat = NumberFormat.getInstance(Locale.CANADA_FRENCH);
            } else {
                displayFormat = NumberFormat.getInstance(Locale.ENGLISH);
            }
        }
        // Second chain: price format plus the separator strings that adjustDecimals and
        // formatFileSize rely on.
        if ("Italy".equals(paymentSymbol)) {
            priceFormat = NumberFormat.getInstance(Locale.ITALIAN);
            groupingSeparator = ".";
            decimalSeparator = ",";
        } else if ("Germany".equals(paymentSymbol)) {
            // This branch leaves groupingSeparator and decimalSeparator as they were, so they keep
            // the field defaults or the values an earlier initFormats call set.
            priceFormat = NumberFormat.getInstance(Locale.GERMAN);
        } else if ("Poland".equals(paymentSymbol) || "Costa Rica".equals(paymentSymbol)) {
            // DecimalFormat.getInstance() takes the device's default locale; only the two
            // separators are then overridden.
            priceFormat = DecimalFormat.getInstance();
            DecimalFormat decimalFormat = (DecimalFormat) priceFormat;
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setGroupingSeparator(' ');
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            groupingSeparator = " ";
            decimalSeparator = ",";
        } else if ("Argentina".equals(paymentSymbol) || "Brazil".equals(paymentSymbol)) {
            priceFormat = DecimalFormat.getInstance(new Locale("en_US"));
            DecimalFormat decimalFormat = (DecimalFormat) priceFormat;
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setGroupingSeparator('.');
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            groupingSeparator = ".";
            decimalSeparator = ",";
        } else if ("Chile".equals(paymentSymbol) || "Colombia".equals(paymentSymbol)
                || "Ecuador".equals(paymentSymbol) || "Spain".equals(paymentSymbol)
                || "Uruguay".equals(paymentSymbol)) {
            priceFormat = DecimalFormat.getInstance();
            DecimalFormat decimalFormat = (DecimalFormat) priceFormat;
            // Grouping is turned off, so 1234567.5 prints as "1234567,50" even though
            // groupingSeparator is set to ".".
            priceFormat.setGroupingUsed(false);
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            groupingSeparator = ".";
            decimalSeparator = ",";
        } else if ("Peru".equals(paymentSymbol)) {
            // Like the previous branch but with "." as the decimal mark; groupingSeparator keeps
            // its earlier value.
            priceFormat = DecimalFormat.getInstance();
            DecimalFormat decimalFormat = (DecimalFormat) priceFormat;
            priceFormat.setGroupingUsed(false);
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            decimalSeparator = ".";
        } else {
            // Fallback for all other markets: a French device locale gets space grouping and a
            // comma decimal, any other gets English "1,234.56".
            if (currentLocale.startsWith("fr_")) {
                priceFormat = DecimalFormat.getInstance();
                DecimalFormat decimalFormat = (DecimalFormat) priceFormat;
                DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
                decimalFormatSymbols.setGroupingSeparator(' ');
                decimalFormatSymbols.setDecimalSeparator(',');
                decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                groupingSeparator = " ";
                decimalSeparator = ",";
            } else {
                priceFormat = NumberFormat.getInstance(Locale.ENGLISH);
                groupingSeparator = ",";
                decimalSeparator = ".";
            }
        }
        // Every price format prints exactly two fraction digits, so 5 formats as "5.00";
        // adjustDecimals later keeps or strips them.
        priceFormat.setMaximumFractionDigits(2);
        priceFormat.setMinimumFractionDigits(2);
    }

    /**
     * Expects a string containing an integer value.  The string is formatted appropriately for the locale.
     * NOTE: Currently this doesn't round up to the nearest integer, instead it truncates.
     * Also doesn't do the "9M" thing.
     *
     * @param numberString the string representing price to be formatted, e.g., "123456"
     * @return the value formatted for the locale, e.g., "123,456" in the US or "123.456" in Brazil
     */
    public static String formatNumber(String numberString) {
        // Lazy initialisation keyed on priceFormat; a later locale change is only picked up
        // through refreshFormatsIfLocaleChanged.
        if (priceFormat == null) {
            initFormats();
        }

        String stringToFormat = numberString;

        // Trailing zero decimals such as in 123.00 are stripped first.
        if (stringToFormat.endsWith(".00")) {
            // Example: "123.00" becomes "123" and then takes the integer path below.
            stringToFormat = stringToFormat.replace(".00", "");
        } else if (stringToFormat.endsWith(".0")) {
            stringToFormat = stringToFormat.replace(".0", "");
        }

        try {
            String price;
            // Input still holding a decimal point is parsed as a float; otherwise it must fit in
            // an int, and a value above Integer.MAX_VALUE throws and falls to the catch below.
            if (stringToFormat.contains(decimalSeparator) || stringToFormat.contains(".")) {
                price = priceFormat.format(Float.parseFloat(stringToFormat));
            } else {
                int priceInt = Integer.parseInt(stringToFormat);
                price = priceFormat.format(priceInt);
            }
            // Passing false cuts the two fraction digits priceFormat always adds, so the fraction
            // is truncated, not rounded: "123.45" formats as "123.45" and returns "123".
            return adjustDecimals(price, false);
        } catch (Exception e) {
            // On any parse or format failure the text is returned with only the trailing-zero
            // stripping applied.
            return stringToFormat;
        }
    }

    /**
     * Same as formatDecimal, with showDecimalIfZero set true.
     *
     * @param amount String to be formatted.
     * @return Formatted String.
     */
    public static String formatAmount(String amount) {
        return formatDecimal(amount, true);
    }

    /**
     * Formats decimal amount; decimal places are shown only if the fractional part is not zero.
     *
     * @param amount              amount to be formatted.
     * @param showDecimalIfZero   whether large amounts are abbreviated to millions or billions
     * @return Formatted String.
     */
    public static String formatDecimal(String amount, boolean showDecimalIfZero) {
        // Only the fraction after the first "." is examined: "12.50" gives 0.50, so hasDecimal is
        // true, while "12.00" gives 0 and leaves it false.
        boolean hasDecimal = false;

        if (amount != null && amount.contains(".")) {
            try {
                // Non-numeric fractions such as ".5x" throw here and are ignored, leaving
                // hasDecimal false.
                BigDecimal decimalValue = new BigDecimal(amount.substring(amount.indexOf(".")));

                if (decimalValue.compareTo(BigDecimal.ZERO) > 0) {
                    hasDecimal = true;
                }
            } catch (Exception e) {
                // Parsing failed, leave as is
            }
        }
        // hasDecimal goes to formatAbbreviated's second parameter, which decides whether
        // adjustDecimals pads or cuts the fraction, and this method's flag goes to the third,
        // decide, which turns the million and billion abbreviation on.
        return formatAbbreviated(amount, hasDecimal, showDecimalIfZero);
    }

    /**
     * Formats an amount with decimal digits, abbreviating large amounts
     *
     * @param amount the value to format
     * @return the value formatted as a string
     */
    public static String formatBigDecimal(BigDecimal amount) {
        return formatBigDecimalWithFlag(amount, true);
    }

    /**
     * Formats an amount as a string with decimal digits
     *
     * @param amount              amount to be formatted.
     * @param showDecimalIfZero   whether large amounts are abbreviated to millions or billions
     * @return Formatted String.
     */
    public static String formatBigDecimalWithFlag(BigDecimal amount, boolean showDecimalIfZero) {
        // toPlainString avoids exponent notation, e.g. 1E+3 becomes "1000", which keeps the
        // digit-count check in formatAbbreviated correct.
        String amountString = amount.toPlainString();
        // The fraction is always kept here; the flag only controls abbreviation.
        return formatAbbreviated(amountString, true, showDecimalIfZero);
    }

    /**
     * Expects a string containing a decimal value.  The string is formatted appropriately for the locale.
     *
     * @param priceString the string representing price to be formatted, e.g., "123456.78" or "123456,78"
     * @return the value formatted for the locale, e.g., "123,456.78" in the US or "123.456,78" in Brazil
     */
    public static String formatPrice(String priceString) {
        if (priceString == null) {
            return "";
        }

        // This check is keyed on displayFormat, although the formatting below uses priceFormat;
        // initFormats sets both together.
        if (displayFormat == null) {
            initFormats();
        }

        // In some locales we might need to put a suffix on the string to preserve the decimal point
        String stringToFormat = normalizeNumberString(priceString);

        // A string that is still not numeric after normalisation makes the BigDecimal constructor
        // throw NumberFormatException, which is not caught here. Example: "15 000 72" normalises
        // to "15000.72" and an English market prints "15,000.72".
        String price = priceFormat.format(new BigDecimal(stringToFormat));
        return adjustDecimals(price, true);
    }

    /**
     * The second parameter makes adjustDecimals keep or pad the fraction; decide enables
     * abbreviation of values with more than six integer digits.
     */
    public static String formatAbbreviated(String priceString, boolean showDecimalIfZero, boolean decide) {
        if (priceString == null) {
            return "";
        }

        try {
            if (displayFormat == null) {
                initFormats();
            }

            // Only the integer part before "." is counted: "12345678.90" has eight digits, so it
            // takes the million branch.
            if (decide) {
                int decimalIndex = priceString.indexOf(".");
                String priceStringIntegralPart = decimalIndex != -1 ? priceString.substring(0, decimalIndex) : priceString;

                // Example: "1234567890" has ten digits, front "1" and back "234567890" give 1.2
                // followed by the billion suffix.
                if (priceStringIntegralPart.length() > 9) {
                    String suffix = AppInstance.getContext().getString(R.string.billionAbbrev);
                    return formatAbbreviation(priceStringIntegralPart, 9, suffix);
                } else if (priceStringIntegralPart.length() > 6) {
                    String suffix = AppInstance.getContext().getString(R.string.millionAbbrev);
                    return formatAbbreviation(priceStringIntegralPart, 6, suffix);
                }
            }
            // The string must use "." as its decimal point for the BigDecimal constructor. With an
            // English market, "1500.5" formats as "1,500.50" and is then kept or cut to "1,500"
            // depending on showDecimalIfZero.
            return adjustDecimals(priceFormat.format(new BigDecimal(priceString)), showDecimalIfZero);
        } catch (Exception e) {
            // Any failure, including a missing context or resource, returns the input unchanged.
            return priceString;
        }
    }

    /**
     * Some locales have an ambiguity between grouping and decimal separators.  For example, the French locale
     * has "15 000 72" (15000.72).  To be able to parse it, we will apply a suffix to force the decimal
     * to be a period.
     *
     * @param priceString the price string coming from the ad
     * @return the same string, perhaps with a suffix indicating where the decimal point is.
     */
    private static String normalizeNumberString(String priceString) {
        // The last three characters are taken as the fractional tail whether or not they hold a
        // separator, e.g. "1234" splits into "1" and "234" and rejoins as "1234".
        String suffix = "";

        // Strings of two characters or fewer get no tail, so "12" only has separators stripped.
        if (priceString.length() > 2) {
            suffix = priceString.substring(priceString.length() - 3);
        }

        if (suffix.length() > 0) {
            // Any space, comma or period in the tail becomes the decimal point: " 72" turns into
            // ".72", ",5" stays a one-digit fraction, e.g. "1 234,5" yields "1234.5".
            suffix = suffix.replaceAll("[ ,.]", ".");
            priceString = priceString.substring(0, priceString.length() - 3);
        }

        // Every separator before the tail is treated as grouping and dropped, so "1,234,567" gives
        // "1234" plus "567", i.e. "1234567".
        priceString = priceString.replaceAll("[ ,.]", "");
        priceString += suffix;
        return priceString;
    }

    /**
     * Formats the amount abbreviated by removing specific number of places and appends the suffix.
     * amount is rounded to 1 decimal place and then formatted according to the display format.
     * @param amount String to be formatted.
     * @param placesToRemove number of trailing characters to remove indicating the magnitude of the amount
     * @param suffix to be added, can be either million or billion as of now.
     * @return formatted amount abbreviated.
     */
    private static String formatAbbreviation(String amount, int placesToRemove, String suffix) {
        // The caller has already checked the length exceeds placesToRemove, so front keeps at
        // least one character.
        String front = amount.substring(0, amount.length() - placesToRemove);
        String back = amount.substring(amount.length() - placesToRemove);
        // Example: "1250000" with six places removed becomes front "1", back "250000" and the
        // value 1.25.
        double abbreviated = Double.parseDouble(front + "." + back);
        // The BigDecimal holds the exact binary value of the double, so a tie only occurs when the
        // double is exact: 1.25 rounds HALF_EVEN to 1.2, while 1.35 rounds by its binary
        // neighbour.
        BigDecimal big = new BigDecimal(abbreviated);
        // Round to 1 decimal place when displaying.
        big = big.setScale(1, RoundingMode.HALF_EVEN);
        abbreviated = big.doubleValue();

        // displayFormat drops zero fractions, so 1.0 prints as "1"; the suffix comes from a string
        // resource and is joined by a single space.
        return displayFormat.format(abbreviated) + " " +  suffix;
    }

    /**
     * Removes one or more "." or "," followed by one or two digits at the end: "12.50" and "12,5"
     * become "12", while "1,234" keeps its three-digit group and is unchanged.
     */
    public static String stripTrailingDecimals(String price) {
        return price.replaceAll("([\\.\\,])+\\d(|\\d)$", "");
    }

    /**
     * With includeDecimals true, text lacking any decimal mark gets the market separator and "00",
     * e.g. "1,500" becomes "1,500.00"; with false, everything from the first decimalSeparator
     * onward is cut.
     */
    public static String adjustDecimals(String price, boolean includeDecimals) {
        if (includeDecimals) {
            if (!price.contains(decimalSeparator) && !price.contains(".")) {
                price = price + decimalSeparator + "00";
            }
        } else {
            if (price.contains(decimalSeparator) || price.contains(".")) {
                price = price.substring(0, price.indexOf(decimalSeparator));
            }
        }
        return price;
    }

    /**
     * Formats the given string into a normalized numeric value.
     *
     * @param value a numeric string with or without decimal
     * @return the value with normalized decimal places
     */
    public static String formatFloat(String value) {
        // Unlike the price helpers this uses displayFormat, so up to three fraction digits are
        // kept and zeros are dropped: "3.50" gives "3.5".
        if (displayFormat == null) {
            initFormats();
        }

        String numberString = value;
        try {
            // Float parsing can change the last digits of long values because a float holds about
            // seven significant digits.
            numberString = displayFormat.format(Float.parseFloat(value));
        } catch (Exception ex) {
            // On failure the input is returned; a null input throws in parseFloat and is turned
            // into an empty string here.
            if (numberString == null) {
                numberString = "";
            }
        }

        return numberString;
    }

    /**
     * Returns the number of milliseconds that have elapsed since the most recent midnight.
     */
    public static long getMillisSinceMidnight() {
        Calendar midnight = Calendar.getInstance();
        // The current time is read before the fields are zeroed, so the difference is the time
        // elapsed today in the default time zone.
        long millis = midnight.getTimeInMillis();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return millis - midnight.getTimeInMillis();
    }

    public static String reformatDate(String dateString) {
        String returnString = dateString;

        if (dateString != null && dateString.length() != 0) {
            // The input must match the ISO date-time pattern from AppConfig exactly, since lenient
            // parsing is turned off below.
            SimpleDateFormat dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getIsoDateTimeFormat(), Locale.US);

            Date date;
            try {
                dateFormat.setLenient(false);
                date = dateFormat.parse(dateString);
            } catch (Exception e) {
                return returnString;
            }

            // Reformat the date for display
            dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getDateFormat());
            // Output uses AppConfig's display date format with the device's default locale;
            // unparsable input was returned unchanged above.
            return dateFormat.format(date);
        }

        return returnString;
    }

    /**
     * Parses leniently with the ISO date-time pattern and returns the ISO date-only form; empty,
     * null or unparsable input is returned as given.
     */
    public static String reformatDateForDisplay(String dateString) {
        String returnString = dateString;

        if (dateString != null && dateString.length() != 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getIsoDateTimeFormat(), Locale.US);
            Date date;
            try {
                date = dateFormat.parse(dateString);
            } catch (Exception e) {
                return returnString;
            }

            // For these locales the date is rebuilt from its calendar fields
            if ((AppConfig.instanceOf().getLocale() == Constants.AppLocale.LocaleCA
                    && AppSettingsManager.getInstance().getServerKey().contains("Old")) || AppConfig.instanceOf().getLocale() == Constants.AppLocale.LocaleTW) {

                // For these locales the time of day is dropped by rebuilding the date from its
                // local year, month and day.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The deprecated Date constructor expects the year minus 1900 and a zero-based
                // month, and gives local midnight of that day.
                date = new Date(year - 1900, month, dayOfMonth);
            }

            // Reformat the date for display
            dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getIsoDateFormat(), Locale.US);
            return dateFormat.format(date);
        }

        return returnString;
    }

    /**
     * Returns a mutable list, unlike Arrays.asList alone, so callers may add to it; a null value
     * gives a one-element list holding null.
     */
    public static List<String> toSingletonList(String value) {
        return new ArrayList<>(Arrays.asList(value));
    }

    /**
     * Order follows the input; a null list yields an empty list, and each name is looked up
     * through the shared LocationManager.
     */
    public static List<Location> locationsFromNames(List<String> names) {
        List<Location> locations = new ArrayList<>();

        if (names != null) {
            LocationManager locationManager = LocationManager.getOrCreateInstance();

            for (String name : names) {
                // Whatever getLocation returns is added as is, one entry per name.
                Location loc = locationManager.getLocation(name);
                locations.add(loc);
            }
        }

        return locations;
    }

    /**
     * Example: locations named "A" and "B" give "A, B"; an empty list gives "".
     */
    public static String joinLocationNames(List<Location> locations) {
        List<String> names = new ArrayList<>();

        for (Location loc : locations) {
            names.add(loc.getName());
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Produces the form "newLocName=[...];oldLocName=[[...]];" with names joined by ", ".
     */
    public static String buildLocationQuery(List<String> locationIds, List<String> oldLocationsIds) {
        String locationProperty = "";
        // The first old id being "-1" marks a nearby search, and then the old side shows the
        // nearby title instead of names.
        if (isNearbyLocation(oldLocationsIds)) { // old location is nearby: only supply new location
            locationProperty = buildNearbyLocParam(locationsFromNames(locationIds));
        } else {
            locationProperty = buildLocationParam(locationsFromNames(locationIds), locationsFromNames(oldLocationsIds));
        }

        return locationProperty;
    }
    
    /**
     * Only the first element is checked; null or empty lists are not nearby.
     */
    private static boolean isNearbyLocation(List<String> oldLocationIds) {
        return oldLocationIds != null && oldLocationIds.size() > 0 && oldLocationIds.get(0).equals("-1");
    }
    
    /**
     * The reverse of buildNearbyLocParam: the new side is the nearby title and the old side lists
     * the given locations.
     */
    public static String buildNearbyOldLocation(List<String> locationIds) {
        String returnLocationProperty = "";
        String nearByTitle = AppInstance.getContext().getString(R.string.stripe_nearby_title);
        
        String oldLocation = joinLocationNames(locationsFromNames(locationIds));
        returnLocationProperty += "newLocName=[" + nearByTitle + "];";
        returnLocationProperty += "oldLocName=[[" + oldLocation + "]];";

        return returnLocationProperty;
    }

    /**
     * Both lists must be non-null, since size() is called on the old list and the new list is
     * iterated.
     */
    public static String buildLocationParam(List<Location> locationNames, List<Location> oldLocationNames) {
        String returnLocationProperty = "";

        String oldLocation = "";
        if (oldLocationNames.size() > 0 && oldLocationNames.get(0).equals("-1")) { //check if this is nearby loc..
            oldLocation = AppInstance.getContext().getString(R.string.stripe_nearby_title);
        } else {
            oldLocation = joinLocationNames(oldLocationNames);
        }

        returnLocationProperty += "newLocName=[" + joinLocationNames(locationNames) + "];";
        returnLocationProperty += "oldLocName=[[" + oldLocation + "]];";

        return returnLocationProperty;
    }
    
    /**
     * The new side lists the given locations and the old side is the nearby title.
     */
    public static String buildNearbyLocParam(List<Location> locationNames) {
        String nearByTitle = "";
        String returnLocationProperty = "";

        nearByTitle = AppInstance.getContext().getString(R.string.stripe_nearby_title);
        returnLocationProperty += "newLocName=[" + joinLocationNames(locationNames) + "];";
        returnLocationProperty += "oldLocName=[[" + nearByTitle + "]];";

        return returnLocationProperty;
    }

    /**
     * Whitespace around each comma is trimmed and trailing empty entries are dropped, so "a , b,"
     * gives ["a", "b"]. Empty input yields a mutable ArrayList, but any other input gives a
     * fixed-size Arrays.asList view that rejects add and remove.
     */
    public static List<String> splitCommaList(String commaSeparatedString) {
        return TextUtils.isEmpty(commaSeparatedString) ? new ArrayList<String>() : Arrays.asList(commaSeparatedString.split("\\s*,\\s*"));
    }

    /**
     * Same split as splitCommaList; duplicates collapse, so "a, a" gives a single "a".
     */
    public static Set<String> splitCommaSet(String commaSeparatedString) {
        return TextUtils.isEmpty(commaSeparatedString) ? new HashSet<String>() : new HashSet<>(Arrays.asList(commaSeparatedString.split("\\s*,\\s*")));
    }

    /**
     * @return an internal representation of the date, specifically the format provided by getIsoDateTimeFormat()
     */
    public static String formatDate(int year, int monthIndex, int dayOfMonth) {
        // Bring in date
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts from the current time, so any field not set below keeps its
        // current value.
        calendar.set(Calendar.YEAR, year);
        // monthIndex is one-based: 3 becomes Calendar month 2, i.e. March.
        calendar.set(Calendar.MONTH, monthIndex - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Zero time
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The result is local midnight of the chosen day, printed with the ISO date-time pattern
        // in Locale.US.
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getIsoDateTimeFormat(), Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Formats the selected date with the configured display date format
     */
    public static String formatDateDisplay(int year, int monthIndex, int dayOfMonth) {
        // Bring in date
        Calendar calendar = Calendar.getInstance();
        // Same one-based month handling as formatDate, but the time of day is left at the current
        // time, which the display format is expected not to show.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthIndex - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Date date = calendar.getTime();
        // No locale is passed, so month or day names in the pattern follow the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getDateFormat());
        return dateFormat.format(date);
    }

    /**
     * Converts a date returned from the API into a Calendar object.
     */
    public static Calendar parseApiDateToCalendar(final String dateString) {
        // The calendar falls back to the current time for empty input, the resource placeholder
        // texts, or text neither pattern can parse.
        Calendar calendar = Calendar.getInstance();
        // If parsing fails we default to the current date.
        Date date = new Date();
        // The localized placeholder strings are treated the same as a missing date.
        if (dateString == null || dateString.length() <= 0
                || dateString.equals(AppInstance.getContext().getString(R.string.Optional))
                || dateString.equals(AppInstance.getContext().getString(R.string.Required))) {
            calendar.setTime(date);
            return calendar;
        }

        // The plain ISO pattern is tried first and the pattern with milliseconds second.
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getIsoDateTimeFormat(), Locale.US);
        try {
            date = dateFormat.parse(dateString);
        } catch (Exception e) {
            Logger.logDebug(TAG, "convertAPIDateStringToCalendar failed with first date format, trying format #2");

            // If this second parse also fails, date still holds the current time set above.
            dateFormat = new SimpleDateFormat(AppConfig.instanceOf().getIsoDateTimeMillisFormat(), Locale.US);
            try {
                date = dateFormat.parse(dateString);
            } catch (Exception f) {
                // Nothing to do here, we'll use the current date
            }
        }

        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /**
     * Counts a partial day as a whole one: start 10:00 on day one and end 09:00 on day three are
     * 47 hours apart, the remainder of 23 hours pushes endMillis up by one hour, giving 2 days.
     */
    public static long daysBetween(Calendar start, Calendar end) {
        long endMillis = end.getTimeInMillis();
        long startMillis = start.getTimeInMillis();
        long oneDayInMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
        // The remainder is zero or negative when end is not after start, so no rounding up happens
        // then.
        long remainder = (endMillis - startMillis) % oneDayInMillis;

        // if a day boundary is passed between the two dates, we need to add the remainder to endMillis,
        // such that the next number returned by the TimeUnit.toDays() call will be bumped up to the
        // next full whole day that was passed
        if (remainder > 0) {
            endMillis += oneDayInMillis - remainder;
        }

        // toDays truncates toward zero, so an end 47 hours before start gives -1.
        return TimeUnit.MILLISECONDS.toDays(endMillis - startMillis);
    }

    /**
     * Blank input is returned unchanged; on failure the original string is returned and a warning
     * is logged.
     */
    public static String reformatDateWithPatterns(String olds,
            String oldPattern, String newPattern) {
        String
                newsString =
                olds; // That would output what you have now in case of failure

        if (StringUtils.isBlank(olds)) {
            return olds;
        }

        try {
            // Both patterns use the device's default locale, so month or day names in the input
            // must be in the device language.
            Date oldDate = new SimpleDateFormat(oldPattern,
                    Locale.getDefault()
            ).parse(fixTimezoneSuffix(olds));
            SimpleDateFormat newDateFormat = new SimpleDateFormat(newPattern,
                    Locale.getDefault()
            );
            newsString = newDateFormat.format(oldDate);
        } catch (Exception e) {
            Log.w("formatDateString",
                    "Failed to format date: " + olds + "\nException", e
            );
        }

        return newsString;
    }

    /**
     * Turns a trailing "Z" into "GMT", e.g. "…10:00:00Z" becomes "…10:00:00GMT", so a pattern with
     * a time-zone letter can parse it.
     */
    public static String fixTimezoneSuffix(String olds) {
        return olds.replaceAll("Z$", "GMT");
    }

    public static boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            // Surrounding whitespace is ignored before matching the Android email pattern.
            target = target.trim();
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    
    public static boolean matchesConfiguredPattern(String target) {
        // In debug mode every input passes, including null.
        if (AppSettingsManager.getInstance().isDebugEnabled()) {
            return true;
        } else {
            if (target == null) {
                return false;
            } else {
                target = target.trim();
                return AppConfig.instanceOf().getPostalCodePattern().matcher(target).matches();
            }
        }
    }

    /**
     * Layout: entry count, then for each entry the key string followed by either a value count and
     * that many strings when the value is a Collection, or a single string otherwise.
     */
    public static void writeMapToParcel(Parcel p, Map<?, ?> map) {
        if (map == null) {
            // A null map is written as an empty one, so it reads back as an empty map, not null.
            p.writeInt(0);
        } else {
            p.writeInt(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object k = entry.getKey();
                Object v = entry.getValue();

                // String.valueOf turns a null key or value into the text "null", so no null string
                // is ever written.
                p.writeString(String.valueOf(k));
                // Collection values are read back by readStringListHashtable; scalar values match
                // readStringHashtable, readStringLinkedMap and readContactMethodMap. A map mixing
                // both value kinds fits neither reader.
                if (v instanceof Collection) {
                    Collection<?> c = (Collection<?>)v;
                    p.writeInt(c.size());
                    for (Object o : c) {
                        p.writeString(String.valueOf(o));
                    }

                    // Skips the single-string write so the collection form is not followed by an
                    // extra value.
                    continue;
                }
                p.writeString(String.valueOf(v));
            }
        }
    }

    /**
     * Writes the count followed by each element as a string; readStringSet reads this layout back,
     * and null is written as an empty collection.
     */
    public static void writeCollectionToParcel(Parcel p, Collection<?> c) {
        if (c == null) {
            p.writeInt(0);
        } else {
            p.writeInt(c.size());
            for (Object v : c) {
                p.writeString(String.valueOf(v));
            }
        }
    }

    /**
     * Expects key and value strings as written by writeMapToParcel; a value is true only for the
     * text "true", ignoring case, and a repeated key keeps the last value.
     */
    public static Map<Ad.ContactMethod, Boolean> readContactMethodMap(Parcel p) {
        int size = p.readInt();
        Map<Ad.ContactMethod, Boolean> map = new HashMap<>(size);

        for (int i = 0; i < size; i++) {
            map.put(Ad.ContactMethod.fromString(p.readString()), Boolean.valueOf(p.readString()));
        }

        return map;
    }

    /**
     * Expects either a constant's ordinal or a negative number for none; reordering the enum
     * constants changes what stored values decode to, and an index past the last constant throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Ad.SpecialAdType readSpecialAdType(Parcel p) {
        int i = p.readInt();
        if (i >= 0) {
            return Ad.SpecialAdType.values()[i];
        } else {
            return null;
        }
    }

    /**
     * Returns null for null input; otherwise a new HashMap with the same entries.
     */
    public static <T> HashMap<T, T> hashtableToHashMap(Hashtable<T, T> props) {
        if (props == null) {
            return null;
        }

        HashMap<T, T> map = new HashMap<>();

        for (T key : props.keySet()) {
            map.put(key, props.get(key));
        }

        return map;
    }

    /**
     * Returns null for null input.
     */
    public static <T> Hashtable<T, T> hashMapToHashtable(HashMap<T, T> map) {
        if (map == null) {
            return null;
        }

        Hashtable<T, T> props = new Hashtable<>();

        for (T key : map.keySet()) {
            // Hashtable rejects null keys and values, so a HashMap holding either makes this throw
            // NullPointerException.
            props.put(key, map.get(key));
        }

        return props;
    }

    /**
     * Pairs with the scalar form of writeMapToParcel; a null string from some other writer would
     * make Hashtable.put throw NullPointerException.
     */
    public static Hashtable<String, String> readStringHashtable(Parcel p) {
        int size = p.readInt();
        Hashtable<String, String> props = new Hashtable<>(size);

        for (int i = 0; i < size; i++) {
            String key = p.readString();
            String value = p.readString();
            props.put(key, value);
        }

        return props;
    }

    public static Map<String, String> readStringLinkedMap(Parcel in) {
        int size = in.readInt();
        // LinkedHashMap keeps the entries in the order they appear in the parcel.
        Map<String, String> map = new LinkedHashMap<>(size);

        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            map.put(key, value);
        }

        return map;
    }

    public static Hashtable<String, List<String>> readStringListHashtable(Parcel p) {
        int size = p.readInt();
        Hashtable<String, List<String>> props = new Hashtable<>(size);

        for (int i = 0; i < size; i++) {
            String key = p.readString();
            // Each key is followed by its own value count, matching the Collection branch of
            // writeMapToParcel.
            int numValues = p.readInt();
            List<String> valueList = new ArrayList<>(numValues);
            for (int j = 0; j < numValues; ++j) {
                valueList.add(p.readString());
            }
            props.put(key, valueList);
        }

        return props;
    }

    public static Set<String> readStringSet(Parcel p) {
        int size = p.readInt();
        // Duplicate strings collapse, so the set can be smaller than the count read; a count of
        // zero or less yields an empty set.
        Set<String> set = new HashSet<>();

        if (size == 0) {
            return set;
        }

        for (int i = 0; i < size; i++) {
            set.add(p.readString());
        }
        return set;
    }

    public static boolean isRemoteOrGalleryUri(Uri uri) {
        String scheme = uri.getScheme();
        // && binds tighter than ||, so the null check only guards the http/https test; the three
        // gallery provider prefixes are matched against the whole URI text regardless of scheme.
        return scheme != null && (scheme.equals("http") || scheme.equals("https")) || uri.toString().startsWith("content://com.android.gallery3d")
                || uri.toString().startsWith("content://com.google.android.gallery3d.provider") || uri.toString().startsWith("content://com.android.sec.gallery3d.provider");
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A URI with no scheme or a file scheme already carries the path.
        if (scheme == null || scheme.equals("file")) {
            return uri.getPath();
        } else {
            String filePath = null;
            final String dataKey = MediaStore.Images.Media.DATA;
            // Other schemes, such as content, are resolved through the content resolver; a null
            // cursor or an empty result gives a null path.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Throws IllegalArgumentException if the provider has no data column; the
                        // cursor is still closed by the finally block.
                        int dataColumnIndex = cursor.getColumnIndexOrThrow(dataKey);
                        String imagePath = cursor.getString(dataColumnIndex);
                        // The stored value is parsed as a URI and its path part taken, so a plain
                        // path stays the same while a file URI loses its scheme.
                        Uri imageUri = Uri.parse(imagePath);
                        filePath = imageUri.getPath();
                    }
                } finally {
                    cursor.close();
                }
            }

            return filePath;
        }
    }

    /*
     * Builds a path below external storage from two path parts
     */
    public static String buildStoragePath(String basePath, String subfolder) {
        // Joins the external storage root, basePath and subfolder with "/" without normalising
        // repeated slashes.
        return String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), basePath, subfolder);
    }

    /*
     * Creates a file on external storage (optionally creating the directory structure) for a
     * JPEG file. The directory is specified relative to {@link Environment#getExternalStorageDirectory()}.
     */
    public static File createExternalFile(String pathFromExternalDirectory, String prefix) {
        // Missing directories are created; null is returned if that fails.
        File directory = new File(Environment.getExternalStorageDirectory(), pathFromExternalDirectory);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Logger.logDebug(TAG, "failed to create external storage directory '" + pathFromExternalDirectory + "'");
                return null;
            }
        }

        String
                timeStamp =
                Long.toString(new java.util.Date().getTime());

        // Only a File object is built; nothing is written to disk. The name is prefix plus the
        // current time in milliseconds plus ".jpg", so two calls with the same prefix in the same
        // millisecond give the same path.
        return new File(directory.getPath() + File.separator + prefix + timeStamp + ".jpg");
    }

    public static String formatFileSize(long size) {

        StringBuilder fileSizeBuilder = new StringBuilder();
        // "#.#" keeps at most one fraction digit and drops a zero one, e.g. 2,000,000 bytes give
        // "2 MB".
        DecimalFormat dFormat = new DecimalFormat("#.#");
        dFormat.setRoundingMode(RoundingMode.HALF_UP);

        // Switches to megabytes at 999,950 bytes because 999.95 kB would round up to "1000 kB";
        // instead it prints "1 MB".
        if (size >= 999950) {
            // The formatted "." is replaced by the market decimal separator set by initFormats, so
            // 1,536 bytes read "1,5 kB" in a comma market.
            fileSizeBuilder.append((dFormat.format(size / 1_000_000.0)).replace(".", decimalSeparator));
            fileSizeBuilder.append(" MB");
        } else if (size >= 1_000) {
            fileSizeBuilder.append((dFormat.format(size / 1_000.0)).replace(".", decimalSeparator));
            fileSizeBuilder.append(" kB");
        } else {
            // Below 1,000 bytes the raw count is shown, e.g. "999 B".
            fileSizeBuilder.append(size);
            fileSizeBuilder.append(" B");
        }

        return fileSizeBuilder.toString();
    }

    public static String getMimeType(String filename) {
        String[] arrFileName = filename.split("\\.");

        // The text after the last "." is taken as the extension; a name with no dot is used whole.
        // Example: "photo.JPG" gives "jpg" and "image/jpeg"; unknown extensions give null.
        String fileType = arrFileName[arrFileName.length - 1];
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType.toLowerCase());
    }

    /**
     * Returns at once; the clearing runs on a fresh background thread.
     */
    public static void clearAllCaches() {
        ExecutorService t = Executors.newSingleThreadExecutor();
        clearCachesOn(t);
        // shutdown lets the already submitted task finish and then ends the thread.
        t.shutdown();
    }

    /**
     * Runs every clearing step in one task on the given executor, in the order shown; an exception
     * in one step skips the steps after it.
     */
    public static void clearCachesOn(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cached values
                ETagPrefs etag = new ETagPrefs();
                etag.setCategoriesETag("");
                etag.setLocationsETag("");

                // Watchlist
                WatchlistStorage.getInstance().clearAll();
                WatchlistCache.getInstance().destroy();
                MyAdsRepository.getInstance().destroy();

                // Saved searches
                SavedSearchManager.getInstance().reset();

                // Search
                SearchRepositoryCache cache = new SearchRepositoryCache();
                cache.clearAll();

                // Recent search
                RecentSearchDao dao = new RecentSearchDao();
                dao.clearAll();

                // Category and location data
                CategoryManager.getInstance().clearCache();
                new CategoryCache().clearCache();
                LocationManager.getOrCreateInstance().clear();
                new LocationRepository().clearCache();
                CategoryPostMetadataCache.getInstance().clear();
                DeleteReasonRepository.getInstance().invalidateCache();
            }
        });
    }

    public static void dumpStackTrace(String tag) {
        Thread currentThread = Thread.currentThread();
        // The logged frames include the stack-walking calls and this method itself, from the top
        // of the stack downward.
        StackTraceElement[] st = currentThread.getStackTrace();

        Logger.logError(tag, "dumpStackTrace: thread " + currentThread.getId());
        for (StackTraceElement ste : st) {
            String message = ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")";
            Logger.logError(tag, "dumpStackTrace: " + message);
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what startActivity uses.
        List<ResolveInfo> matchingIntents = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean isResolvable = matchingIntents.size() > 0;

        return isResolvable;
    }

    /**
     * Returns the index of the first supported value whose label matches a word, or a pair of
     * adjacent words, of value, ignoring case; -1 when none matches or supportedFields is null.
     */
    public static int indexOfSupportedValue(String value, List<SupportedValue> supportedFields) {

        // Tokens are separated by single spaces only, so a double space produces an empty token.
        String[] tokens = value.split(" ");

        for (int j = 0; j < tokens.length; j++) {
            String token = tokens[j];
            if (supportedFields != null) {
                for (int i = 0; i < supportedFields.size(); i++) {
                    SupportedValue supportedValue = supportedFields.get(i);
                    if (!TextUtils.isEmpty(supportedValue.localizedLabel)) {
                        String candidate = token;
                        // For a label holding a space or hyphen the token is joined with the next
                        // one. Example: value "New York" with labels ["York", "New York"] matches
                        // label 1 at the first token, before "York" is ever tried.
                        if (supportedValue.localizedLabel.contains(" ") || supportedValue.localizedLabel.contains("-")) {
                            // it is a multi-token value
                            if (j != tokens.length - 1 // if j is not at the end
                                    && !token.contains("-")) { // and the token itself contains no hyphen
                                // Only two tokens are joined, so a label of three or more
                                // space-separated words never matches.
                                candidate = token + " " + tokens[j + 1];
                            }
                        }
                        // A hyphenated token such as "Semi-Auto" is compared alone, which lets it
                        // match a hyphenated label directly.
                        if (candidate.equalsIgnoreCase(supportedValue.localizedLabel)) {
                            return i;
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Determines and deletes a file or directory at the target path, recursively deleting any files or
     * directories beneath the initial target.
     * @param targetPath The path of the target file or directory
     * @return True if the target and all files recursively within it were successfully deleted,
     *         or if there is no target; false otherwise
     */
    public static boolean deleteRecursively(String targetPath) {
        // A null path or a path that does not exist counts as already deleted.
        if (targetPath == null) {
            return true;
        }

        File target = new File(targetPath);
        if (!target.exists()) {
            return true;
        }

        if (target.isDirectory()) {
            boolean contentDeleted = true;

            // list() returns null when the directory cannot be read; the directory itself is then
            // still attempted.
            String[] children = target.list();
            if (children != null) {
                for (String child : children) {
                    // Once one child fails, && short-circuits and the remaining children are not
                    // attempted.
                    contentDeleted = contentDeleted && deleteRecursively(target.getPath() + File.separator + child);
                }
            }

            // A directory is removed only after all its contents were removed, since File.delete
            // fails on a non-empty directory.
            if (contentDeleted && target.delete()) {
                return true;
            }
        } else {
            return target.delete();
        }

        // Reached only when a directory or its contents could not be deleted.
        return false;
    }

    public static boolean hasCameraApp(Context context) {

        // The activity list is queried once with the first context passed and reused afterwards,
        // so a camera app installed later is not detected.
        if (cameraIntentActivities == null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntentActivities = context.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }

        return cameraIntentActivities.size() > 0;
    }

    /**
     * Returns the scale digits
     *
     * @return int
     */
    public static int getScaleDigits() {
        // Amounts are handled with two fraction digits, which zeroAmount applies.
        return 2;
    }

    /**
     * Similar to {@link BigDecimal#ZERO} but using scale digits
     *
     * @return BigDecimal
     */
    public static BigDecimal zeroAmount() {
        // Gives 0.00, which compares equal to BigDecimal.ZERO but has scale 2.
        return BigDecimal.ZERO.setScale(getScaleDigits(), BigDecimal.ROUND_HALF_EVEN);
    }

    public static boolean isSmallScreen() {
        return AppInstance.getContext().getResources().getBoolean(R.bool.small_screen);
    }

    public static boolean isTablet() {
        return AppInstance.getContext().getResources().getBoolean(R.bool.tablet);
    }

    /**
     *
     * @param previousCategory previous category id
     * @param currentCategory current category name
     * @return capitalized category name if search category present else localized name of search category
     */

    public static String getCategoryName(String previousCategory, String currentCategory) {
        // With no previous category, or when it matches the current category id, the home
        // category's name is used; it is only capitalised when caching is enabled.
        if (previousCategory == null || previousCategory.equals(CategoryManager.getCurrentCategoryId())) {
            Category category =
                    CategoryManager.getInstance().getHomeCategory();
            final String searchCategoryName = category.getName();
            return AppConfig.instanceOf().isCacheEnabled() ? StringUtils.capitalizeWords(searchCategoryName) : searchCategoryName;
        } else {
            // Otherwise the given current category name is capitalised word by word.
            return StringUtils.capitalizeWords(currentCategory);
        }
    }

    /**
     * If {@link AppConfig#isSellerProfileAllowed()} is true and {@code str} has '.' separators,
     * this returns the part of the string after the last ".". Otherwise it returns {@code str}
     * unchanged.
     *
     * @param str attribute id
     * @return last object separated by dot if splitable else {@code str}
     */
    public static String lastDotSegment(String str) {
        if (str == null) {
            return null;
        }

        if (AppConfig.instanceOf().isSellerProfileAllowed()) {
            // Example: "a.b.c" gives "c"; "a.b." gives "b" because split drops the trailing empty
            // piece; "abc" is returned as it is.
            String[] split = str.split("\\.");
            if (split.length > 1) {
                return split[split.length - 1];
            }
        }
        return str;
    }

    /**
     * Given a {@link Context}, return the activity which wraps the given {@link Context}.
     * Returns "null" if the {@link Context} has no {@link Activity}.
     */
    public static Activity findActivity(Context context) {
        // Unwraps nested ContextWrappers, such as theme wrappers, until an Activity is found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A context that is not a ContextWrapper ends the loop; an application context reaches
            // its base this way and yields null.
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * Returns the {@link androidx.fragment.app.FragmentActivity} of the given context.
     * Returns null if Activity of the given context is not subclass of
     * {@link androidx.fragment.app.FragmentActivity}.
     */
    public static androidx.fragment.app.FragmentActivity findFragmentActivity(Context context) {
        // Uses the same unwrapping as findActivity.
        Activity activity = findActivity(context);

        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            return (androidx.fragment.app.FragmentActivity) activity;
        }

        return null;
    }

    /**
     * Returns the {@link NavigationDrawerActivity} of the given context.
     * Returns null if Activity of the given context is not subclass of
     * {@link NavigationDrawerActivity}.
     */
    public static NavigationDrawerActivity findAppActivity(Context context) {
        // Uses the same unwrapping as findActivity.
        Activity activity = findActivity(context);

        if (activity instanceof NavigationDrawerActivity) {
            return (NavigationDrawerActivity) activity;
        }

        return null;
    }

    /**
     * A context without an Activity counts as gone, as does an activity that is finishing or
     * destroyed.
     */
    public static boolean isActivityGone(Context context) {
        Activity activity = findActivity(context);

        if (activity != null) {
            if (activity.isFinishing()) {
                return true;
            } else if (activity.isDestroyed()) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Parses "min,max" into the text formatRange builds. Examples: "5,10" gives "5 - 10", "5"
     * gives the more-than text with 5, ",10" gives the less-than text with 10, and "abc" gives the
     * any text.
     */
    public static String formatRangeString(String listValue) {
        int min = -1;
        int max = -1;
        if (listValue == null || listValue.isEmpty()) {
            return formatRange(min, max);
        }

        // split drops trailing empty strings, so "5," has one piece and ",," has none.
        String[] pieces = listValue.split(",");
        if (pieces.length == 0) {
            return formatRange(min, max);
        }

        try {
            // An unparsable piece leaves its bound at -1, which formatRange reads as absent.
            min = Integer.parseInt(pieces[0]);
        } catch (NumberFormatException ignored) {
        }
        // Any pieces after the second are ignored.
        if (pieces.length >= 2) {
            try {
                max = Integer.parseInt(pieces[1]);
            } catch (NumberFormatException ignored) {
            }
        }
        return formatRange(min, max);
    }

    /**
     * A bound is present when it is above -1, so 0 counts: (0, -1) gives the more-than text with
     * 0, while a negative bound is treated as missing.
     */
    public static String formatRange(int min, int max) {
        String rangedStr;

        // String.format uses the default locale, so digits follow the device's numbering system.
        if(min > -1 && max > -1) {
            rangedStr = String.format("%d - %d", min, max);
        }else if (min > -1 && max <= -1){
            rangedStr = String.format("%s %d", AppInstance.getContext().getString(R.string.more_than), min);

        }else if (min <= -1 && max > -1){
            rangedStr = String.format("%s %d", AppInstance.getContext().getString(R.string.less_than), max);

        }else{
            // Both bounds missing gives the localized any text.
            rangedStr = AppInstance.getContext().getString(R.string.any);
        }

        return rangedStr;
    }

    public static boolean isPackageLaunchable(String packageName) {
        PackageManager packageManager = AppInstance.getContext().getPackageManager();
        // A null launch intent means the package is not installed or has no launcher activity.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        if (launchIntent == null) {
            return false;
        }

        // Confirms an activity actually resolves for the launch intent before reporting the
        // package as launchable.
        final List resolvedInfo = packageManager.queryIntentActivities(launchIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return resolvedInfo.size() > 0;
    }

    /**
     * Backward compatible version of {@link android.text.Html#fromHtml(String)}
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlCompat(String html) {
        // Android N and newer require a mode flag; the legacy mode matches the older
        // single-argument behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * @return screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display size through WindowManager; only the width is returned.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        return p.x;
    }

    public static void refreshFormatsIfLocaleChanged() {
        // Also runs when initFormats has never been called, since currentLocale is then still
        // null.
        if (currentLocale == null || !currentLocale.equals(Locale.getDefault().toString())) {
            initFormats();
        }
    }

    /**
     * Both bounds are inclusive and read from AppConfig on every call; null is invalid.
     */
    public static boolean isTitleLengthValid(String title) {
        return title != null && title.length() >= AppConfig.instanceOf().getMaxImages() &&
                title.length() <= AppConfig.instanceOf().getMaxTitle();
    }

    /**
     * Both bounds are inclusive and read from AppConfig on every call; null is invalid.
     */
    public static boolean isDescriptionLengthValid(String description) {
        return description != null && description.length() >= AppConfig.instanceOf().getMinImages() &&
                description.length() <= AppConfig.instanceOf().getMaxDescription();
    }

    public static int countFormatSpecifiers(String input) {
        // Matches Formatter-style specifiers with optional argument index, flags, width, precision
        // and date prefix. Example: "%1$s costs %.2f%%" counts 3, since "%%" and "%n" also match.
        Pattern patternObj = Pattern.compile("%(\\d+\\$)?([-#+ 0,(\\<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");
        Matcher matcher = patternObj.matcher(input);
        int count = 0;
        // Each find continues after the previous match, so overlapping specifiers are never
        // counted twice.
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Returns <code>${@link String}</code> passed or <code>${@link String}</code> defaulted with placeholder data if passed <code>${@link String}</code> is null
     *
     * @param input              String
     * @param placeholderDefault String placeholder to default to
     * @return String
     */
    public static String defaultIfNull(String input, String placeholderDefault) {
        return input == null ? placeholderDefault : input;
    }

}
