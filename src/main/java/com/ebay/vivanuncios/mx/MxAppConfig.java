/*
 * Configuration for the Mexico market: the constructor fills the fields inherited from
 * AbstractAppConfig with fixed values and calls NetworkSetup.install and
 * RefineSourceSetup.install, and the overrides return maps, resource ids and helper objects.
 * Message box, post-ad, favorites and category icon settings come from singletons in this package,
 * so every call returns the same object, while the SSL handler, performance-tip provider, social
 * login, sponsored ad config and each map or list are created anew per call. Callers may therefore
 * change a returned map without affecting later calls.
 */
package com.ebay.vivanuncios.mx;

import android.content.res.Resources;

import com.ebay.app.common.config.AbstractAppConfig;
import com.ebay.app.common.config.Constants;
import com.ebay.app.common.networking.ssl.SslCallbacks;
import com.ebay.app.common.networking.ssl.SslErrorCancelHandler;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DefaultCategoryIconProvider;
import com.ebay.app.favorites.settings.FavoritesSettings;
import com.ebay.app.flagAds.models.FlagAdReason;
import com.ebay.app.home.layouts.FeedHomeConfig;
import com.ebay.app.home.layouts.HomeScreenConfig;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.myAds.performanceTips.DefaultAdPerformanceTipProvider;
import com.ebay.app.myAds.performanceTips.SellerPerformanceTipProvider;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2;
import com.ebay.app.sponsoredAd.config.TestSponsoredAdConfig;
import com.ebay.app.userAccount.login.socialLogin.FacebookSocialLogin;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MxAppConfig extends AbstractAppConfig {

    public MxAppConfig() {
        // Both install calls run inside the constructor, so they repeat on every new MxAppConfig;
        // NetworkSetup runs before any field here is set.
        NetworkSetup.install();
        cityName = "64";
        autosCategoryId = "65";
        vehicleBrandAttributeName = "AlmVehicleBrand";
        vehicleModelAttributeName = "AlmVehicleModel";
        RefineSourceSetup.install();
        isAdStatsEnabled = true;
        isHighlightEnabled = true;
        isSavedSearchAlertsEnabled = true;
        isoDateTimeFormat = "E MMM dd hh:mm:ss 'MST' yyyy";
        adjustDeeplinkEventToken = "64mem7";
        paypalCheckoutType = "146";
        marketCountry = "Mexico";
        dateFormat = "dd/MM/yyyy";
        dateTimeFormat = "dd/MM/yyyy hh:mm a";
        latitude = 23.634501;
        longitude = -102.552784;
        dayOfWeekStart = 5;
        shortLinkCode = "146";
        // 24 * 60 = 1440 minutes, one full day.
        pageSizeMinutes = 24 * 60; // One day
        sessionTimeoutSeconds = 30;
        defaultCategory = "36";
        userEmail = "64";
        sortField = "ForSaleBy";
        defaultSort = "pfnl";
        // 1,000,000 bytes is the decimal megabyte, 48,576 bytes short of 1 MiB (1,048,576).
        maxFileSizeBytes = 1000000;
        optionSearchThreshold = 10;
        isoDateFormat = "yyyyMMdd";
        // Compiled once here; it describes exactly five ASCII digits, so "01000" fits while "1000"
        // or "0100A" do not when the whole string is matched.
        postalCodePattern = Pattern.compile("[0-9]{5}");
        supportEmailAddress = "help.android@classifieds.example";
        timeFormat = "hh:mm a";
        districtName = "6";
        recommendUrl = "https://tinyurl.com/mh43u9p";
        cookiePolicyUrl = "https://static.classifieds.example/fixed/mobile/privacy_tnc.html";
        shortLinkUrl = "https://www.classifieds.example/forgotPassword.html";
        makePaymentUrl = "https://www.classifieds.example/my/ads.html?ad=pd";
        registerUrl = "https://www.classifieds.example/register.html";

        supportEmailAddress = "help.android@classifieds.example";

        // HashSet keeps no order, so code reading these ids can test membership but cannot rely on
        // the listed sequence.
        hiddenFields = new HashSet<>(Arrays.asList(
                "3",
                "1",
                "5",
                "15",
                "1120",
                "17"
        ));

        selectedAttributeIds = new HashSet<>(Arrays.asList(
                "36",
                "64",
                "1120",
                "20",
                "30",
                "53",
                "25"
        ));
        adPostCallbacks = new AddressCleaner();
    }

    @Override
    public SslCallbacks getNetworkingConfig() {
        // A new SslErrorCancelHandler is built on each call.
        return new SslErrorCancelHandler();
    }

    @Override
    public Constants.AppLocale getLocale() {
        return Constants.AppLocale.LocaleMX;
    }

    @Override
    public Map<String, String> getStringMap() {
        // Both codes map to the same "$" sign, so the symbol alone cannot tell dollars from pesos;
        // getIntMap gives the string resources that name each currency.
        Map<String, String> map = new HashMap<>(2);
        map.put("USD", "$");
        map.put("MXN", "$");
        return map;
    }

    @Override
    public Map<String, Integer> getIntMap() {
        Map<String, Integer> map = new HashMap<>(2);
        map.put("USD", R.string.UnitedStatesDollar); // currency
        map.put("MXN", R.string.MexicoPeso);
        return map;
    }


    @Override
    public Map<String, String> getCustomSettings() {
        // LinkedHashMap keeps insertion order, so iteration always yields Production before QA.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Production", "UA-00000000-1");
        map.put("QA", "UA-00000000-2");
        return map;
    }

    @Override
    public DefaultAdPerformanceTipProvider createPerformanceTipProvider() {
        return new SellerPerformanceTipProvider();
    }

    @Override
    public List<FlagAdReason> getFlagAdReasons() {
        // Resources are read on each call, so labels follow the current configuration. The
        // double-brace list is an anonymous ArrayList subclass that also holds a reference to this
        // MxAppConfig; each of the five reasons is built with true and CommentMode.ALLOWED.
        Resources res = AppInstance.getInstance().getResources();
        return new ArrayList<FlagAdReason>() {{
            add(new FlagAdReason("InappropriateContent", res.getString(R.string.flag_ad_inappropriate_conrent), true, FlagAdReason.CommentMode.ALLOWED));
            add(new FlagAdReason("DuplicateSpam", res.getString(R.string.flag_ad_duplicate_spam), true, FlagAdReason.CommentMode.ALLOWED));
            add(new FlagAdReason("PossibleFraud", res.getString(R.string.flag_ad_possible_fraud), true, FlagAdReason.CommentMode.ALLOWED));
            add(new FlagAdReason("NotRelevant", res.getString(R.string.flag_ad_not_relevant), true, FlagAdReason.CommentMode.ALLOWED));
            add(new FlagAdReason("WrongCategory", res.getString(R.string.flag_ad_wrong_category), true, FlagAdReason.CommentMode.ALLOWED));
        }};
    }

    @Override
    public String getAdjustToken() {return "YOUR_ADJUST_APP_TOKEN";}

    @Override
    public Map<String, String> getAdjustParams() {
        // Event names map to short tokens; a new HashMap is built per call, and looking up a name
        // not listed returns null.
        HashMap<String, String> map = new HashMap<>();
        map.put("PostAdGoodsSuccess", "gvmxjs");
        map.put("PostAdFreeSuccess", "8gwxs2");
        map.put("R2SEmailSuccess", "lf0zf6");
        map.put("R2SPhoneBegin", "5dgl80");
        map.put("R2SSMSBegin", "4iflbx");
        map.put("PlayServicesCheck", "c3z0re");
        map.put("FeatureAdSuccess", "ybhj2w");
        map.put("PostAdPaidSuccess", "gafqxt");
        map.put("R2SChatBegin", "tscf0k");
        map.put("R2SExternalBegin", "zgnn3");
        map.put("UserRegistrationSuccess", "pnjjs7");
        map.put("PostAdBegin", "6bz83a");
        map.put("FeatureAdBegin", "wow7x7");
        map.put("LoginSuccess", "od5gkf");
        map.put("ShareAdAttempt", "5w658o");
        map.put("WatchlistAdd", "fk1sgf");
        map.put("WatchlistRemove", "w94ajk");
        map.put("CategorySuggestedSelected", "xeieaw");
        return map;

    }

    @Override
    public Map<String, String> getAdjustEventParams() {
        // ResultsSearchList and SavedSearchResultsList share one token, so a token cannot be
        // mapped back to a single screen name.
        HashMap<String, String> map = new HashMap<>();
        map.put("VIP", "a5kqw2");
        map.put("ResultsBrowseList", "cby6pb");
        map.put("ResultsSearchList", "dcy4xe");
        map.put("SavedSearchResultsList", "dcy4xe");
        return map;

    }

    @Override
    public DefaultCategoryIconProvider getCategoryIconProvider() {
        // Returns the eagerly built icon singleton, so all callers share one mapping.
        return CategoryIconProvider.getVivanunciosMX();
    }

    @Override
    public String getAppName() {return "es-MX";}

    @Override
    public MessageBoxConfig getMessageBoxConfig() {
        return MxMessageBoxConfig.getInstance();
    }

    @Override
    public PostAdConfig2 getPostAdConfig() {
        return PostAdConfig.getInstance();
    }

    @Override
    public FavoritesSettings getFavoritesConfig(){
        return FavoritesConfig.getInstance();
    }

    @Override
    public SocialLoginConfig createSocialLoginConfig() {
        return new FacebookSocialLogin();
    }

    @Override
    public HomeScreenConfig getHomeConfig() {
        return FeedHomeConfig.getFeedInstance();
    }

    /**
     * Returns the raw resource id of the notification sound, not a plain number.
     */
    @Override
    public int getDefaultInt() {return R.raw.notifications_sound;}

    @Override
    public SponsoredAdConfig2 getSponsoredAdConfig() {
        // Builds a fresh TestSponsoredAdConfig on each call, so state set on one instance is not
        // seen by the next.
        return new TestSponsoredAdConfig();
    }

    @Override
    public int getAppTheme() {
        return R.drawable.ic_notify;
    }
}
