/*
 * Shows a list of job highlights as bullet points on the ad page, but only for ads that the app
 * configuration marks as eligible for this feature. The view subscribes to the default EventBus
 * while its window is visible. Because the subscription is sticky, it receives the latest
 * AdPageSourceEvent as soon as it registers. showBulletPoints then checks the configured feature
 * list, the ad's premium or featured status and its category before it builds the list. In every
 * case where nothing qualifies, the view is set to GONE.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.views.ad.AdFeatureBulletPoints;
import com.ebay.app.featurePurchase.FeatureConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.core.logging.StringUtils;

/**
 * This view provides bullet point support for special features within the ad page.
 */
public class AdDetailsAdFeatureBulletPoints extends AdFeatureBulletPoints {


    public AdDetailsAdFeatureBulletPoints (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsAdFeatureBulletPoints (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the bus registration tied to window visibility, so no ad events are handled while the
     * window is hidden.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus eventBus = EventBus.getDefault();

        if (visibility == View.VISIBLE) {
            // EventBus rejects a second registration of the same subscriber, so the view registers
            // only if it is not already registered.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    /**
     * Because the subscription is sticky, the most recent AdPageSourceEvent is delivered as soon
     * as the view registers, even if it was posted earlier.
     */
    @Subscribe (threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread (AdPageSourceEvent event) {

        Ad ad = event.getAd();

        // An event without an ad leaves the view in whatever state it already had.
        if (ad != null) {
            showBulletPoints(ad);
        }
    }

    private void showBulletPoints (Ad ad) {

        // The configuration map returns an untyped value that is cast to a list of feature names,
        // and it is null when bullet points are not configured.
        List<String> features = (List<String>) AppConfig.instanceOf().getFeatureDisplayMap().get(FeatureConstants.FeatureDisplay.FEATURE_BULLET_POINTS);

        // The ad qualifies if "SUPER_PREMIUM_AD" is listed and the ad is premium, or if
        // "PREMIUM_AD" is listed and the ad is featured and sits in the featured category or one
        // of its children.
        if (features != null) {
            // Make sure that this feature is available.
            if ((features.contains("SUPER_PREMIUM_AD") && ad.isPremium()) || (features.contains("PREMIUM_AD") &&
                    ad.isFeatured() && isInFeaturedCategory(ad))) {

                List<String> jobHighlights = ad.getJobHighlights();
                List<String> bulletPoints = new ArrayList<>();

                if (jobHighlights != null) {

                    for (String jobHighlight : jobHighlights) {
                        // Empty highlights are skipped, so for example ["Remote", "", "Flexible
                        // hours"] becomes "• Remote" and "• Flexible hours".
                        if (!StringUtils.isEmpty(jobHighlight)) {
                            // Add bullet character and decorate highlights before putting them in the list.
                            bulletPoints.add(String.format(Locale.getDefault(), "\u2022 %s", jobHighlight));
                        }
                    }
                }
                // If every highlight was null or empty, the list stays empty and the view is
                // hidden instead.
                if (bulletPoints.size() > 0) {
                    setFeatureBulletPoints(bulletPoints);
                } else {
                    // Don't display if no highlights to show.
                    setVisibility(GONE);
                }
            } else {
                // Don't show highlights for non-premium ads.
                setVisibility(GONE);
            }
        } else {
            // No feature configuration for bullet points.
            setVisibility(GONE);
        }
    }

    private boolean isInFeaturedCategory(Ad ad) {

        CategoryManager mgr = CategoryManager.getInstance();

        // The ad's category ID is looked up in the CategoryManager singleton.
        Category mainCategory = mgr.getCategory(ad.getCategoryId());

        return isCategoryOrChild(mainCategory);

    }

    /**
     * Expects a non-null category, because the lookup result is passed straight in. The method is
     * true when the category is the configured featured category or has it as an ancestor.
     */
    private boolean isCategoryOrChild(Category category) {
        return (AppConfig.instanceOf().getFeaturedCategoryId().equals(category.getId()) ||
                (category.equalsOrHasParent(AppConfig.instanceOf().getFeaturedCategoryId())));
    }
}
