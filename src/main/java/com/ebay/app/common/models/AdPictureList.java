package com.ebay.app.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an ad, in display order.
 */
public class AdPictureList extends ArrayList<AdPicture> implements Parcelable {

    public AdPictureList() {
        super();
    }

    protected AdPictureList(Parcel in) {
        super();
        in.readTypedList(this, AdPicture.CREATOR);
    }

    /**
     * The pictures not uploaded yet.
     */
    public List<AdPicture> getDirtyImages() {
        List<AdPicture> dirtyImages = new ArrayList<>();
        for (AdPicture picture : this) {
            if (picture != null && picture.isDirty()) {
                dirtyImages.add(picture);
            }
        }
        return dirtyImages;
    }

    /**
     * The pictures already uploaded.
     */
    public List<AdPicture> getCleanImages() {
        List<AdPicture> cleanImages = new ArrayList<>();
        for (AdPicture picture : this) {
            if (picture != null && !picture.isDirty()) {
                cleanImages.add(picture);
            }
        }
        return cleanImages;
    }

    /**
     * The URLs the ad's picture pager shows, one per picture that has one, in order.
     */
    public List<String> getImagePanelPictureList() {
        List<String> urls = new ArrayList<>();
        for (AdPicture picture : this) {
            String url = picture != null ? picture.getDetailsUrl() : null;
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * The details URL of the first picture, or null when there is none.
     */
    public String getFirstDetailsUrl() {
        return isEmpty() || get(0) == null ? null : get(0).getDetailsUrl();
    }

    /**
     * The list URL of the first picture, or null when there is none.
     */
    public String getFirstListUrl() {
        return isEmpty() || get(0) == null ? null : get(0).getAdListUrl();
    }

    public static final Creator<AdPictureList> CREATOR = new Creator<AdPictureList>() {
        @Override
        public AdPictureList createFromParcel(Parcel in) {
            return new AdPictureList(in);
        }

        @Override
        public AdPictureList[] newArray(int size) {
            return new AdPictureList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }
}
