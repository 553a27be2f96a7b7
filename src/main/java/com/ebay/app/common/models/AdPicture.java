package com.ebay.app.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A picture of an ad: the URLs of its sizes on the server, keyed by size name, or, while it is
 * not uploaded yet (dirty), the path of the local file.
 */
public class AdPicture implements Parcelable {

    private HashMap<String, String> imageUrls = new HashMap<>();
    private String localPath;
    private String papiImageUrl;
    private boolean dirty;

    public AdPicture() {
    }

    /**
     * A picture taken or picked on the device, to be uploaded.
     */
    public AdPicture(String localPath) {
        this.localPath = localPath;
        this.dirty = true;
    }

    public Map<String, String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(Map<String, String> imageUrls) {
        this.imageUrls = imageUrls != null ? new HashMap<>(imageUrls) : new HashMap<String, String>();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPapiImageUrl() {
        return papiImageUrl;
    }

    public void setPapiImageUrl(String papiImageUrl) {
        this.papiImageUrl = papiImageUrl;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * The URL for ad lists: the search-results size, else the normal one, else any.
     */
    public String getAdListUrl() {
        AppConfig config = AppConfig.instanceOf();
        return firstUrl(config.getSrpImageSize(), config.getNormalImageSizeName(), config.getLargeImageSize());
    }

    /**
     * The URL for the ad's details: the large size, else the normal one, else any.
     */
    public String getDetailsUrl() {
        AppConfig config = AppConfig.instanceOf();
        return firstUrl(config.getLargeImageSize(), config.getNormalImageSizeName(), config.getSrpImageSize());
    }

    /**
     * The URL for the full-screen picture: the largest size known.
     */
    public String getAdZoomUrl() {
        return getDetailsUrl();
    }

    private String firstUrl(String... sizeNames) {
        for (String sizeName : sizeNames) {
            String url = imageUrls.get(sizeName);
            if (url != null && !url.isEmpty()) {
                return url;
            }
        }
        for (String url : imageUrls.values()) {
            if (url != null && !url.isEmpty()) {
                return url;
            }
        }
        return papiImageUrl;
    }

    protected AdPicture(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            imageUrls.put(in.readString(), in.readString());
        }
        localPath = in.readString();
        papiImageUrl = in.readString();
        dirty = in.readByte() != 0;
    }

    public static final Creator<AdPicture> CREATOR = new Creator<AdPicture>() {
        @Override
        public AdPicture createFromParcel(Parcel in) {
            return new AdPicture(in);
        }

        @Override
        public AdPicture[] newArray(int size) {
            return new AdPicture[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageUrls.size());
        for (Map.Entry<String, String> entry : imageUrls.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(localPath);
        dest.writeString(papiImageUrl);
        dest.writeByte((byte) (dirty ? 1 : 0));
    }
}
