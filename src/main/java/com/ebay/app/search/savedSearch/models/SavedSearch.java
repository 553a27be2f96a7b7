package com.ebay.app.search.savedSearch.models;

import android.text.TextUtils;

import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A search the user saved: its name, the url of the search, a description of its filters and its
 * alerts. The app also keeps, per saved search, whether it has new results and when it last
 * looked. Saved searches with the same id are equal.
 */
public class SavedSearch {

    public enum AlertType {
        SAVED_SEARCH
    }

    /**
     * How long after a look for new results the next one is due.
     */
    static final long CHECK_INTERVAL_MILLIS = 15 * 60 * 1000L;

    private String id;
    private String name;
    private String searchUrl;
    private String description;
    private AlertType alertType = AlertType.SAVED_SEARCH;
    private List<SavedSearchAlertType> alerts = new ArrayList<>();
    private boolean hasNewResults;
    private long lastCheckedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name the user gave the search, or its description when it has none.
     */
    public String getTitle() {
        return TextUtils.isEmpty(name) ? description : name;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public List<SavedSearchAlertType> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<SavedSearchAlertType> alerts) {
        this.alerts = alerts == null ? new ArrayList<SavedSearchAlertType>() : alerts;
    }

    /**
     * The parameters of the saved search, read from its url.
     */
    public SearchParameters getSearchParameters() {
        return SearchParametersFactory.getInstance().createSearchParameters(searchUrl);
    }

    public boolean hasNewResults() {
        return hasNewResults;
    }

    public void setHasNewResults(boolean hasNewResults) {
        this.hasNewResults = hasNewResults;
    }

    /**
     * A search with new results carries a badge.
     */
    public boolean hasBadge() {
        return hasNewResults;
    }

    public void setLastCheckedTime(Date lastCheckedTime) {
        this.lastCheckedTime = lastCheckedTime.getTime();
    }

    public boolean isDueForCheck(Date now) {
        return now.getTime() - lastCheckedTime >= CHECK_INTERVAL_MILLIS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SavedSearch)) {
            return false;
        }
        SavedSearch that = (SavedSearch) o;
        return id != null ? id.equals(that.id) : that.id == null && TextUtils.equals(searchUrl, that.searchUrl);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : (searchUrl != null ? searchUrl.hashCode() : 0);
    }
}
