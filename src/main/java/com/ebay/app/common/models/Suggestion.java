package com.ebay.app.common.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * This class models the Suggestions
 */
public class Suggestion implements Parcelable {

    /**
     * Holds either a name/category suggestion or a make/model suggestion. Each constructor sets
     * only its own fields and leaves the others null or 0.
     */
    private String mName;
    private String mCategoryId;
    private int mMakeId = 0;
    private int mModelId = 0;
    private String mMake;
    private String mModel;
    private String mUrlPath;
    private boolean mSelected;

    public Suggestion() { }

    /**
     * Constructor
     *
     * @param name         Name of the Search
     * @param categoryId   ID of the category associated to the suggestion
     */
    public Suggestion(String name, String categoryId) {
        mName = name;
        mCategoryId = categoryId;
    }

    /**
     * Constructor for a make/model suggestion.
     */
    public Suggestion(int makeId, String make, int modelId, String model, String urlPath) {
        mMakeId = makeId;
        mModelId = modelId;
        mMake = make;
        mModel = model;
        mUrlPath = urlPath;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Adding or reordering a field
     * means changing both.
     */
    protected Suggestion(Parcel in) {
        mName = in.readString();
        mCategoryId = in.readString();
        mMakeId = in.readInt();
        mModelId = in.readInt();
        mMake = in.readString();
        mModel = in.readString();
        mUrlPath = in.readString();
        mSelected = in.readByte() != 0;
    }

    /**
     * Method to check whether or not the current {@link com.ebay.app.common.models.Suggestion} is a Cross Promo
     * suggestion
     *
     * @return Cross Promo suggestion
     */
    public boolean isCrossPromoSuggestion() {
        // Only the make, model and URL path strings count. A suggestion with nonzero IDs but empty
        // strings is not cross promo.
        return !TextUtils.isEmpty(mMake) || !TextUtils.isEmpty(mModel) || !TextUtils.isEmpty(mUrlPath);
    }

    /**
     * Get the name of the suggestion
     *
     * @return Name of the suggestion
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the category ID of the suggestion
     *
     * @return Category ID of the suggestion
     */
    public String getCategoryId() {
        return mCategoryId;
    }

    /**
     * Get if the suggestion is selected
     *
     * @return true if the suggestion is selected, false otherwise.
     */
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Method to set the Selected value of the suggestion
     *
     * @param selected true if the suggestion is selected, false otherwise.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getMakeId() {
        return mMakeId;
    }

    public int getModelId() {
        return mModelId;
    }

    public String getMake() {
        return mMake;
    }

    public String getModel() {
        return mModel;
    }

    public String getUrlPath() {
        return mUrlPath;
    }

    /**
     * mSelected is part of equality, so the same suggestion compares unequal when selected and
     * when unselected.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Suggestion that = (Suggestion) o;

        if (mMakeId != that.mMakeId) return false;
        if (mModelId != that.mModelId) return false;
        if (mSelected != that.mSelected) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mMake != null ? !mMake.equals(that.mMake) : that.mMake != null)
            return false;
        if (mModel != null ? !mModel.equals(that.mModel) : that.mModel != null)
            return false;
        if (mUrlPath != null ? !mUrlPath.equals(that.mUrlPath) : that.mUrlPath != null)
            return false;
        return mCategoryId != null ? mCategoryId.equals(that.mCategoryId) : that.mCategoryId == null;

    }

    /**
     * Uses the same fields as equals. setSelected changes the hash, so don't toggle selection
     * while the object sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + mMakeId;
        result = 31 * result + mModelId;
        result = 31 * result + (mMake != null ? mMake.hashCode() : 0);
        result = 31 * result + (mModel != null ? mModel.hashCode() : 0);
        result = 31 * result + (mUrlPath != null ? mUrlPath.hashCode() : 0);
        result = 31 * result + (mCategoryId != null ? mCategoryId.hashCode() : 0);
        result = 31 * result + (mSelected ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mCategoryId);
        dest.writeInt(mMakeId);
        dest.writeInt(mModelId);
        dest.writeString(mMake);
        dest.writeString(mModel);
        dest.writeString(mUrlPath);
        // The boolean is written as one byte, 1 or 0. It is read back as true for any nonzero
        // byte.
        dest.writeByte((byte) (mSelected ? 1 : 0));
    }

    public static final Creator<Suggestion> CREATOR = new Creator<Suggestion>() {
        @Override
        public Suggestion createFromParcel(Parcel in) {
            return new Suggestion(in);
        }

        @Override
        public Suggestion[] newArray(int size) {
            return new Suggestion[size];
        }
    };

    @Override
    public String toString() {
        // Null fields and zero IDs are left out of the output.
        final StringBuilder sb = new StringBuilder("Suggestion{");
        sb.append(mName != null ? "mName='" + mName + '\'' : "");
        sb.append(mCategoryId != null ? ", mCategoryId='" + mCategoryId + '\'' : "");
        sb.append(mMakeId != 0 ? ", mMakeId=" + mMakeId : "");
        sb.append(mModelId != 0 ? ", mModelId=" + mModelId : "");
        sb.append(mMake != null ? ", mMake='" + mMake + '\'' : "");
        sb.append(mModel != null ? ", mModel='" + mModel + '\'' : "");
        sb.append(mUrlPath != null ? ", mUrlPath='" + mUrlPath + '\'' : "");
        sb.append(", mSelected=").append(mSelected);
        sb.append('}');
        return sb.toString();
    }
}
