/*
 * Builds share content for an Ad: HTML and plain-text messages, a price line, a public ad URL, and
 * an ACTION_SEND intent aimed at one app package. createShareIntent picks the short or long
 * message by package. It then swaps the ad URL in that message for one carrying UTM parameters,
 * whose utm_source comes from getSocialSource. String resources come from AppInstance, and footer
 * links come from AppConfig.
 */
package com.ebay.app.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.EmailFooterLink;
import com.ebay.app.common.models.ad.Ad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {

    /**
     * Maps known package names to readable labels; getAppLabel falls back to the raw package name.
     */
    private static final Map<String, String> APP_LABELS = new HashMap<>();
    static {
        APP_LABELS.put("com.facebook.katana", "Facebook");
        APP_LABELS.put("com.facebook.orca", "Facebook Messenger");
        APP_LABELS.put("com.twitter.android", "Twitter");
        APP_LABELS.put("com.instagram.android", "Instagram");
        APP_LABELS.put("com.google.android.apps.plus", "Google Plus");
        APP_LABELS.put("com.pinterest", "Pinterest");
        APP_LABELS.put("com.whatsapp", "WhatsApp");
        APP_LABELS.put("com.google.android.gm", "Gmail");
    }

    @SuppressLint("StringFormatMatches")
    public static String buildShareHtml(Ad ad) {
        if (ad == null) {
            return null;
        }

        Context god = AppInstance.getInstance();
        return String.format(
                god.getString(R.string.ShareAdHtml)
                , god.getString(R.string.PleaseViewThisAd)
                , getAdUrl(ad)
                , ad.getTitle()
                , buildPriceLine(ad)
                , god.getString(R.string.product_store_link)
                , god.getString(R.string.ShareAdFooter)
                , buildFooterLinksHtml()
        );
    }

    /**
     * Returns "" when no footer links are configured, otherwise one anchor per link.
     */
    private static String buildFooterLinksHtml() {
        List<EmailFooterLink> emailFooterLinks = AppConfig.instanceOf().getEmailFooterLinks();
        if (emailFooterLinks == null || emailFooterLinks.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (EmailFooterLink link : emailFooterLinks) {
            builder.append("<a href=\"").append(link.getLink()).append("\">").append(link.getLabel()).append("<br>").append("</a>");
        }
        return builder.toString();
    }

    /**
     * The ad must be non-null, since getTitle and getPriceValue are called on it. The price line
     * is empty when the ad has no price value.
     */
    public static String buildShareMessage(Ad ad) {
        StringBuilder shareMessage = new StringBuilder();
        shareMessage.append("\n\n");
        shareMessage.append(AppInstance.getInstance().getString(R.string.PleaseViewThisAd));
        shareMessage.append("\n\n");
        shareMessage.append(ad.getTitle());
        shareMessage.append(",\n");
        shareMessage.append(getAdUrl(ad));
        shareMessage.append("\n\n");        
        shareMessage.append(buildPriceLine(ad));
        shareMessage.append("\n\n");
        shareMessage.append(String.format(AppInstance.getInstance().getString(R.string.ShareAdFooterWithLink), AppInstance.getInstance().getString(R.string.product_store_link)));

        return shareMessage.toString();
    }

    /**
     * Short form used for Twitter: title, bare price text, URL and short footer, one per line.
     */
    public static String buildShortShareMessage(Ad ad) {
        StringBuilder shareMessage = new StringBuilder();
        shareMessage.append(ad.getTitle());
        shareMessage.append("\n");
        shareMessage.append(buildPriceText(ad));
        shareMessage.append("\n");
        shareMessage.append(getAdUrl(ad));
        shareMessage.append("\n");
        shareMessage.append(String.format(AppInstance.getInstance().getString(R.string.ShareAdShortFooterWithLink), AppInstance.getInstance().getString(R.string.product_store_link)));

        return shareMessage.toString();
    }

    /**
     * Yields "" for a null ad or an empty price value, so callers can append it unconditionally.
     */
    public static String buildPriceLine(Ad ad) {
        StringBuilder priceLine = new StringBuilder();
        if(ad != null && !ad.getPriceValue().equals("")){
            priceLine.append(AppInstance.getInstance().getString(R.string.Price));
            priceLine.append(AppInstance.getInstance().getString(R.string.Colon));
            priceLine.append(ad.getDisplayPrice());
        }

        return priceLine.toString();
    }

    /**
     * A price value of "0" produces "", the same as having no price. Other values get the ad's
     * symbol plus the number formatted by MiscUtils.
     */
    public static String buildPriceText(Ad ad) {
        StringBuilder priceLine = new StringBuilder();
        if(ad != null && !ad.getPriceValue().equals("")){
            if (ad.getPriceValue().equals("0")) {
                priceLine.append("");
            } else {
                priceLine.append(ad.getCurrencySymbol());
                priceLine.append(MiscUtils.formatNumber(ad.getPriceValue()));
            }
        }

        return priceLine.toString();
    }

    public static String getAdUrl(Ad ad) {
        if (ad == null) {
            return null;
        }

        StringBuilder url = new StringBuilder();
        String adWebUrl = ad.getLinks().get("self-public-website");
        if (adWebUrl != null) {
            String[] urlSpaces = adWebUrl.split("/");
            String finalUrl = "";

            for (int i = 0; i < urlSpaces.length; i++) {
                if (i ==  urlSpaces.length - 2) {
                    finalUrl += Uri.encode(urlSpaces[i]);
                } else {
                    finalUrl += urlSpaces[i];
                }

                if (i < urlSpaces.length - 1) {
                    finalUrl += "/";
                }
            }

            url.append(finalUrl);
        }

        return url.toString();
    }

    /**
     * One "label: link" line per entry; links must be non-null.
     */
    public static String buildFooterLinksText(List<EmailFooterLink> links) {
        StringBuilder shareMessage = new StringBuilder();
        for (EmailFooterLink link : links) {
            shareMessage.append(link.getLabel()).append(": ").append(link.getLink()).append("\n");
        }
        return shareMessage.toString();
    }

    /**
     * Appends utm_source (the given name) and fixed medium, campaign and content values; a null
     * link returns null.
     */
    public static String addUtmParams(String link, String appName) {
        if (link == null) return null;

        Uri uri = Uri.parse(link);
        Uri.Builder builder  = uri.buildUpon();

        builder.appendQueryParameter("utm_source", appName);
        builder.appendQueryParameter("utm_medium", "social");
        builder.appendQueryParameter("utm_campaign", "socialbuttons");
        builder.appendQueryParameter("utm_content", "app_android");

        return builder.build().toString();
    }

    public static String addUtmParams(String link, ResolveInfo info) {
        return addUtmParams(link, getAppLabel(info));
    }

    /**
     * text is a package name. setPackage targets that single app, and the same value selects the
     * message form and UTM source.
     */
    public static Intent createShareIntent(Ad ad, String text) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setPackage(text);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                String.format(AppInstance.getInstance().getString(R.string.EmailSubjectTitle)
                        , AppInstance.getInstance().getString(R.string.brand_name)
                        , ad.getTitle()));

        emailIntent.putExtra(Intent.EXTRA_TEXT, buildShareMessageFor(ad, text));

        return emailIntent;
    }

    private static String buildShareMessageFor(Ad ad, String text) {

        String shareMessage;

        if (text.equals("com.twitter.android")) {
            shareMessage = buildShortShareMessage(ad);
        } else {
            shareMessage = buildShareMessage(ad);
        }

        // An empty link must be skipped, because replacing "" would insert the UTM URL between
        // every character. Every occurrence of the URL in the message is replaced.
        String link = getAdUrl(ad);
        if (link.isEmpty()) {
            return shareMessage;
        }
        return shareMessage.replace(link, addUtmParams(link, getSocialSource(text)));
    }

    private static String getAppLabel(ResolveInfo info) {
        String packageName = info.activityInfo.packageName;
        if (APP_LABELS.containsKey(packageName)) {
            return APP_LABELS.get(packageName);
        }

        return packageName;
    }

    /**
     * Package names not listed here all map to "android_social".
     */
    private static String getSocialSource(String source) {
        switch (source) {
            case "com.facebook.katana":
                return "facebook";
            case "com.whatsapp":
                return "whatsapp";
            case "com.facebook.orca":
                return "messenger";
            case "com.twitter.android":
                return "twitter";
            default:
                return "android_social";
        }

    }
}
