/*
 * Holds a title, model list and subtitle for a find-cars landing widget and reports its type as
 * FIND_CARS.
 */
package com.ebay.app.search.browse.widgets;

import com.ebay.app.home.models.LandingScreenWidget;

import java.util.List;

/**
 * A model class for the "find cars" landing screen widget
 */
public class FindCarsWidget extends BaseLandingWidget {

    private String title;
    private List<String> models;
    private String subtitle;

    public FindCarsWidget(final String title, final List<String> models, final String subtitle) {
        this.title = title;
        this.models = models;
        this.subtitle = subtitle;
    }

    public List<String> getModels() {
        return models;
    }

    /**
     * The make is whatever was passed in as subtitle.
     */
    public String getMake() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public LandingScreenWidget.WidgetType getWidgetType() {
        return LandingScreenWidget.WidgetType.FIND_CARS;
    }
}
