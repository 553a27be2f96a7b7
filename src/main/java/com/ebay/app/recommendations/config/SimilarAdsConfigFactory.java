/*
 * Chooses the layout config for similar ads. Every call returns a new grid config.
 */
package com.ebay.app.recommendations.config;

import android.content.Context;

import com.ebay.app.common.profile.AdRepository;

public class SimilarAdsConfigFactory {
    public SimilarAdsConfig getConfig(Context context, AdRepository adRepository) {
        return new SimilarAdsGridConfig(context, adRepository);
    }
}
