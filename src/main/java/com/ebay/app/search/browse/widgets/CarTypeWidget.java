/*
 * Holds the title, model list, subtitle and an integer for a car-type landing widget and reports
 * its widget type as CAR_TYPE.
 */
package com.ebay.app.search.browse.widgets;

import com.ebay.app.home.models.LandingScreenWidget;

import java.util.List;

/**
 * A model class for the car type landing screen widget.
 */
public class CarTypeWidget extends BaseLandingWidget {
    private String title;
    private List<String> models;
    private String subtitle;
    private int position;

    public CarTypeWidget(int position, final String title, final List<String> models, final String subtitle) {
        this.title = title;
        this.models = models;
        this.subtitle = subtitle;
        this.position = position;
    }

    @Override
    public LandingScreenWidget.WidgetType getWidgetType() {
        return LandingScreenWidget.WidgetType.CAR_TYPE;
    }

    public List<String> getModels() {
        return models;
    }

    /**
     * getMake returns the constructor's subtitle, and getYear below returns its position argument.
     */
    public String getMake() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getYear() {
        return position;
    }
}
