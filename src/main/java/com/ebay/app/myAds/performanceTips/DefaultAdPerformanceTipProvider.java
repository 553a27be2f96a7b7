/*
 * Chooses the single tip shown for an ad on My Ads. selectTip walks the PerformanceCondition
 * constants in declaration order, asks the matching create method for a tip and stops at the first
 * non-null result. When nothing matches, it falls back to DefaultPerformanceTips, which rotates a
 * share tip and a reply-quickly tip. The create methods are protected, so a subclass such as
 * SellerPerformanceTipProvider can change the tip type or enable a condition. Collaborators come
 * from singletons by default, or through the constructor that takes them explicitly.
 */
package com.ebay.app.myAds.performanceTips;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.core.logging.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class to figure out which performance tip to show for an ad.
 */
public class DefaultAdPerformanceTipProvider {

    /**
     * Read for the logged-in guest check and for the current language used in the category
     * exclusion test.
     */
    private AppConfig appConfig;
    private CategoryManager categoryManager;
    /**
     * Asked for the ad's conversation, which decides whether the unanswered-message tip applies.
     */
    private ConversationRepositoryImpl conversationManager;
    /**
     * Supplies the whitelisted category keys that isInPostAdCategory tests against.
     */
    private PostAdConfig2 postAdConfig;

    public DefaultAdPerformanceTipProvider() {
        this(AppConfig.instanceOf(), ConversationRepositoryImpl.getInstance(), CategoryManager.getInstance(), PostAdConfig2.getInstance());
    }

    /**
     * Takes each collaborator explicitly instead of the singletons that the no-argument
     * constructor fetches.
     */
    public DefaultAdPerformanceTipProvider(AppConfig appConfig, ConversationRepositoryImpl conversationManager,
                                           CategoryManager categoryManager, PostAdConfig2 postAdConfig) {
        this.appConfig = appConfig;
        this.categoryManager = categoryManager;
        this.conversationManager = conversationManager;
        this.postAdConfig = postAdConfig;
    }
    
    /**
     * Always returns a tip: either the first matched condition's tip or a low-priority default
     * from DefaultPerformanceTips.nextTip. For example, a paused ad with unread messages gets a
     * PausedAdTip, because AD_PAUSED comes before UNANSWERED_MESSAGE.
     */
    public AdPerformanceTip selectTip(Ad ad) {
        // This is the order that the tips will be evaluated in to select the highest priority Tip for an Ad.
        PerformanceCondition[] conditions = PerformanceCondition.values();

        AdPerformanceTip p = null;
        // The order comes from the enum declaration, not from the switch cases. So AD_PAUSED is
        // checked before AD_PENDING, even though the switch lists them the other way round.
        for (PerformanceCondition condition : conditions) {
            switch (condition) {
                case AD_EXPIRED:
                    p = createExpiredTip(ad);
                    break;
                case AD_PENDING:
                    p = createPendingTip(ad);
                    break;
                case AD_PAUSED:
                    p = createPausedTip(ad);
                    break;
                case AD_PENDING_PAYMENT:
                    p = createPayableTip(ad);
                    break;
                case UNANSWERED_MESSAGE:
                    p = createUnansweredMessageTip(ad);
                    break;
                case NO_PHOTOS:
                    p = createPhotoTip(ad, 0);
                    break;
                case AD_EXPIRES_SOON:
                    p = createSpecialTip(ad);
                    break;
                case MINIMAL_PHOTOS:
                    p = createPhotoTip(ad, 3);
                    break;
                case AD_IS_OLD:
                    p = createOldAdTip(ad);
                    break;
                case MINIMAL_DESCRIPTION:
                    p = createShortDescriptionTip(ad);
                    break;
                case MINIMAL_TITLE:
                    p = createShortTitleTip(ad);
                    break;
            }
            // Stopping at the first non-null result makes earlier constants win. Later conditions
            // are never evaluated for that ad, so their conversation and category lookups are
            // skipped.
            if (p != null) {
                break;
            }
        }

        // The fallback advances the shared rotation counters on every call, so each fallback
        // affects which default tip the next ad receives.
        return (p != null) ? p : DefaultPerformanceTips.nextTip(ad);
    }

    /**
     * Counts an ad as expiring soon when it has three or fewer days left, except for the value -1.
     * For example, 3 gives true and 4 gives false. selectTip in this class never calls it, because
     * createSpecialTip returns null here.
     */
    public boolean isExpiringSoon(Ad ad) {
        long daysUntilAdExpires = ad.daysUntilAdExpires();
        return (daysUntilAdExpires != -1 && daysUntilAdExpires <= 3);
    }

    private AdPerformanceTip createPendingTip(Ad ad) {
        // Pending ads get this tip only while the app config reports a logged-in guest; otherwise
        // the loop moves on to the next condition.
        if (ad.isPending() && appConfig.isLoggedInGuest()) {
            return new PendingAdTip(ad);
        }

        return null;
    }

    protected AdPerformanceTip createShortTitleTip(Ad ad) {
        // A title with fewer than three words, as counted by StringUtils.countWords, gets the tip.
        // "Red bike" qualifies; "Red mountain bike" does not.
        if (StringUtils.countWords(ad.getTitle()) < 3) {
            return new LongTitleTip(ad);
        }

        return null;
    }

    protected AdPerformanceTip createShortDescriptionTip(Ad ad) {
        String description = ad.getDescription();
        // A missing description, or one shorter than 300 characters, yields the tip. A description
        // of 299 characters gets LongDescriptionTip; one of 300 does not.
        if (description != null && description.length() >= 300) {
            return null;
        }

        return new LongDescriptionTip(ad);
    }

    protected AdPerformanceTip createOldAdTip(Ad ad) {
        String priceType = ad.getPriceType();
        // A blank price type returns before equals is called on it.
        if (StringUtils.isBlank(priceType)) {
            return null;
        }

        // Only fixed-amount prices older than 30 days qualify: a post aged 31 days gets
        // AdIsOldTip, while one aged 30 days does not.
        if (priceType.equals("SPECIFIED_AMOUNT") && ad.getPostAgeInDays() > 30) {
            return new AdIsOldTip(ad);
        }

        return null;
    }

    protected AdPerformanceTip createPhotoTip(Ad ad, int count) {
        // count is 0 for NO_PHOTOS and 3 for MINIMAL_PHOTOS, and both create the same
        // AddPhotosTip. An ad with 2 photos fails NO_PHOTOS and matches MINIMAL_PHOTOS; an ad with
        // 5 photos matches neither.
        if (!isInExcludedCategory(ad) && ad.getPictureCount() <= count) {
            return createAddPhotosTip(ad);
        }

        return null;
    }

    /**
     * This method is protected, so a subclass may override it to return its own AddPhotosTip
     * subtype.
     */
    protected AddPhotosTip createAddPhotosTip(Ad ad) {
        return new AddPhotosTip(ad);
    }

    protected AdPerformanceTip createUnansweredMessageTip(Ad ad) {
        Conversation conversation = conversationManager.getConversationForAd(ad);
        // Only a conversation with unread messages triggers the tip; if the ad has no
        // conversation, there is no tip.
        if (conversation != null && conversation.thereAreUnreadMessages()) {
            return new UnansweredMessageTip(ad);
        }
        return null;
    }

    protected AdPerformanceTip createPayableTip(Ad ad) {
        if (ad.isPayable()) {
            return new PendingPaymentTip(ad);
        }

        return null;
    }

    protected AdPerformanceTip createExpiredTip(Ad ad) {
        if (ad.isExpired()) {
            return new RepostExpiredAdTip(ad);
        }

        return null;
    }

    protected AdPerformanceTip createPausedTip(Ad ad) {
        if (ad.isPaused()) {
            return new PausedAdTip(ad);
        }

        return null;
    }

    protected boolean isInExcludedCategory(Ad ad) {
        Category category = (Category) categoryManager.getCategoryById(ad.getCategoryId());
        return (appConfig.getCurrentLanguage().equals(category.getId()) || category.equalsOrHasParent(appConfig.getCurrentLanguage()));
    }

    /**
     * Returns true when the ad's category equals, or descends from, any whitelisted key. An empty
     * whitelist gives false.
     */
    protected boolean isInPostAdCategory(Ad ad) {
        Category category = (Category) categoryManager.getCategoryById(ad.getCategoryId());
        for (String enabledCategory : postAdConfig.getWhitelistedKeys()) {
            if (category.equalsOrHasParent(enabledCategory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null here, so AD_EXPIRES_SOON never matches in this class;
     * SellerPerformanceTipProvider overrides this method.
     */
    protected AdPerformanceTip createSpecialTip(Ad ad) {
        return null;
    }

    /**
     * Order in which Tips will be evaluated, with the first condition yielding a Tip giving the displayed Tip.
     */
    enum PerformanceCondition {
        AD_EXPIRED,
        AD_PAUSED,
        AD_PENDING,
        AD_PENDING_PAYMENT,
        UNANSWERED_MESSAGE,
        AD_EXPIRES_SOON,
        NO_PHOTOS,
        MINIMAL_PHOTOS,
        AD_IS_OLD,
        MINIMAL_DESCRIPTION,
        MINIMAL_TITLE
    }


    /**
     * Picks the first tip whose share of all times shown is within its percent priority, with sharing the
     * default when no tip has been shown yet.
     */
    public enum DefaultPerformanceTips {
        /**
         * Each constant carries the share of all default showings it may reach. With 0.50 for
         * each, the two constants alternate.
         */
        SHARE_AD(0.50f),
        REPLY_QUICKLY(0.50f);

        private static final List<DefaultPerformanceTips> allTips = Collections.unmodifiableList(Arrays.asList(values()));
        private final float percentPriority;
        /**
         * This mutable count lives on the enum constant, so every provider instance shares it for
         * the life of the process, and nothing here resets it.
         */
        private int timesShown = 0;

        DefaultPerformanceTips(float percentPriority) {
            this.percentPriority = percentPriority;
        }

        private static int countTimesShown() {
            int total = 0;
            for (DefaultPerformanceTips tip : allTips) {
                total += tip.timesShown;
            }

            return total;
        }

        private static DefaultPerformanceTips pickTip() {
            int total = countTimesShown();
            for (DefaultPerformanceTips tip : allTips) {
                // Trace from zero: with total 0, SHARE_AD is taken. At total 1, SHARE_AD's share
                // is 1/1 = 1.0, which is over 0.50, so REPLY_QUICKLY (0/1) is taken. At total 2,
                // SHARE_AD's share is 0.5, so it is taken again, and the pattern repeats.
                if (total == 0 || ((float) tip.timesShown / total) <= tip.percentPriority) {
                    ++tip.timesShown;
                    return tip;
                }
            }

            //The logic in the above loop should ensure that we select one of the tips. For robustness, though,
            // we select the first item if no other tip is chosen.
            return allTips.get(0);
        }

        /**
         * Maps the picked constant to its tip. Both constants have a case, so the result is never
         * null.
         */
        public static AdPerformanceTip nextTip(Ad ad) {
            DefaultPerformanceTips tip = pickTip();
            AdPerformanceTip adPerformanceTip = null;

            switch (tip) {
                case REPLY_QUICKLY:
                    adPerformanceTip = new ReplyQuicklyTip(ad);
                    break;
                case SHARE_AD:
                    adPerformanceTip = new ShareAdTip(ad);
                    break;
            }

            return adPerformanceTip;
        }
    }
}
