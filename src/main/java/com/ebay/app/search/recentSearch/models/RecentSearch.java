/*
 * Holds one remembered search: a key, a timestamp, a title and a SearchParameters, with display
 * text derived from those parameters. The description getters use the keyword when it is non-empty
 * and otherwise fall back to a category name from MiscUtils and CategoryManager. Equality and
 * hashing rest only on the key. Instances travel between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in the same order: key, date,
 * parameters, title.
 */
package com.ebay.app.search.recentSearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.Date;

public class RecentSearch implements Parcelable {
    private String searchKey;
    private Date date;
    private String title;
    private SearchParameters searchParameters;

    /**
     * Builds a default SearchParameters so every getter that reads searchParameters has an object
     * to read before setSearchParameters is called.
     */
    public RecentSearch() {
        searchParameters = new SearchParametersFactory.Builder().build();
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setDate(Date createdDate) {
        this.date = createdDate;
    }

    public Date getDate() {
        return date;
    }

    public void setTitle(String newTitle) {
        this.title = newTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setSearchParameters(SearchParameters searchParameters) {
        this.searchParameters = searchParameters;
    }

    public SearchParameters getSearchParameters() {
        return searchParameters;
    }

    /**
     * Same as getDescription but wraps the keyword in single quotes, so the keyword cars gives
     * 'cars'. A whitespace-only keyword counts as non-empty here, unlike hasKeyword, which trims
     * first.
     */
    public String getQuotedDescription() {
        return !searchParameters.getKeyword().isEmpty() ? String.format(
                "'%s'", searchParameters.getKeyword()
            ) :
                MiscUtils.getCategoryName(searchParameters.getCategoryId(), getCategoryName());
    }

    public String getDescription() {
        return !searchParameters.getKeyword().isEmpty() ? searchParameters.getKeyword() :
                MiscUtils.getCategoryName(searchParameters.getCategoryId(), getCategoryName());
    }

    /**
     * Looks up the category by the parameters' category id through the CategoryManager singleton;
     * the description getters call it only on their empty-keyword branch.
     */
    public String getCategoryName() {
        return CategoryManager.getInstance().getCategory(searchParameters.getCategoryId()).getName();
    }

    /**
     * Turns the parameter location ids into location objects via MiscUtils and joins their names
     * into one string.
     */
    public String getLocationName() {
        return MiscUtils.joinLocationNames(MiscUtils.locationsFromNames(searchParameters.getLocationIds()));
    }

    public int getLocationCount() {
        return searchParameters.getLocationIds().size();
    }

    /**
     * Trims before testing, so a keyword of only spaces counts as no keyword.
     */
    public boolean hasKeyword() {
        return !searchParameters.getKeyword().trim().isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on searchKey alone; date, title and parameters are ignored, and a null
        // key matches nothing.
        return (obj instanceof RecentSearch) && searchKey != null && searchKey.equals(((RecentSearch) obj).searchKey);
    }

    @Override
    public int hashCode() {
        // Matches equals: the key's hash, or 0 when the key is null.
        return searchKey != null ? searchKey.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchKey);
        // A Parcel long cannot hold null, so a missing date is written as -1, and the Parcel
        // constructor turns -1 back into null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeParcelable(searchParameters, 0);
        dest.writeString(title);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts and corrupts every later field.
     */
    protected RecentSearch(Parcel in) {
        searchKey = in.readString();

        long tmpDate = in.readLong();
        date = tmpDate == -1 ? null : new Date(tmpDate);

        // Passes SearchParameters' class loader so the nested Parcelable can be instantiated while
        // reading.
        searchParameters = in.readParcelable(SearchParameters.class.getClassLoader());

        title = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances; its helpers call the Parcel constructor or
     * allocate an array of the requested size.
     */
    public static final Creator<RecentSearch> CREATOR = new Creator<RecentSearch>() {
        @Override
        public RecentSearch createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public RecentSearch[] newArray(int size) {
            return newRecentSearchArray(size);
        }

        public RecentSearch parseParcel(Parcel source) {
            return new RecentSearch(source);
        }

        public RecentSearch[] newRecentSearchArray(int size) {
            return new RecentSearch[size];
        }
    };
}
