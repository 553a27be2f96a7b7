/*
 * Builds a default ad description from the logged-in user's display name, the ad's category and
 * location, and today's date. buildDescription picks one of two string resources depending on
 * whether a username is available. It fills in the category and location strings made by the
 * private formatters, then appends the current date in long format after one space. Category and
 * location are each rendered as "Parent, Child" when a parent exists, and otherwise as the item's
 * own name.
 */
package com.ebay.app.postAd.utils;

import android.content.res.Resources;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.userAccount.UserAccountManager;

public class PostAdDescriptionBuilder
{
    private AppInstance context;
    private UserAccountManager userManager;
    private CategoryManager categoryManager;
    private LocationManager locationManager;
    private CurrentDateFormatter dateFormatter;

    /**
     * Default wiring from the getInstance() singletons. The protected constructor lets callers
     * supply their own managers and date formatter.
     */
    public PostAdDescriptionBuilder()
    {
        this(AppInstance.getInstance(), UserAccountManager.getInstance(),
             CategoryManager.getInstance(), LocationManager.getInstance(),
             new CurrentDateFormatter(AppInstance.getInstance()));
    }

    protected PostAdDescriptionBuilder(AppInstance context, UserAccountManager userManager,
                                       CategoryManager categoryManager,
                                       LocationManager locationManager,
                                       CurrentDateFormatter dateFormatter)
    {
        this.context = context;
        this.userManager = userManager;
        this.categoryManager = categoryManager;
        this.locationManager = locationManager;
        this.dateFormatter = dateFormatter;
    }

    public String buildDescription(Ad ad)
    {
        // Starts empty, so a logged-out user, or an empty display name, selects the no-username
        // template.
        String username = "";

        if (userManager.isLoggedIn())
        {
            username = userManager.getCurrentUserDisplayName();
        }

        Resources resources = context.getResources();
        String category = formatCategory(ad.getCategoryId());
        String location = formatLocation(ad.getLocationId());

        // Example: user "Sam", category "Cars, Parts" and location "Kent, Dover" fill the
        // with-username template in that order, and the date follows after a space.
        String description = username.isEmpty()
                ? resources.getString(R.string.DescriptionSmartDefaultNoUsername, category, location)
                : resources.getString(R.string.DescriptionSmartDefaultWithUsername, username, category, location);

        return new StringBuilder(description).append(" ")
                                             .append(dateFormatter.formatCurrentDate())
                                             .toString();
    }

    /**
     * Only one parent level is shown, so a location with a grandparent renders as "Parent,
     * Location" and the grandparent is dropped.
     */
    private String formatLocation(String locationId)
    {
        StringBuilder locationSentence = new StringBuilder();
        Location location = (Location) locationManager.getItem(locationId);
        Location parent = location.getParent();

        if (parent != null)
        {
            locationSentence.append(parent.getName()).append(", ");
        }

        return locationSentence
                .append(location.getName())
                .toString();
    }

    /**
     * Uses the same one-level rule as formatLocation, resolving the id through CategoryManager
     * instead.
     */
    private String formatCategory(String categoryId)
    {
        StringBuilder categorySentence = new StringBuilder();
        Category category = (Category) categoryManager.getItem(categoryId);
        Category parent = category.getParent();

        if (parent != null)
        {
            categorySentence.append(parent.getName()).append(", ");
        }

        return categorySentence
                .append(category.getName())
                .toString();
    }

}
