/*
 * Holds the funding options offered for a payment, whether an extra verification step is needed
 * first, and where to send the user for it, and parcels all of this between Android components.
 * The builder takes the redirect as a java.net.URI and wraps it in a P2pStepUpRedirect, while
 * callers read it back as an android.net.Uri through getStepUpRedirectUri, so the two URI types
 * meet only inside that wrapper.
 */
package com.ebay.app.p2pPayments.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.util.List;

public class P2pFundingOptionsList implements Parcelable {
    private boolean stepUpRequired;
    private P2pStepUpRedirect stepUpRedirect;
    private List<P2pFundingOption> options;

    public P2pFundingOptionsList() {
    }

    protected P2pFundingOptionsList(Parcel in) {
        // The boolean travels as an int: writeToParcel stores 1 for true and 0 for false, and any
        // value other than 1 reads back as false.
        stepUpRequired = in.readInt() == 1;
        // read in the same order as writeToParcel writes
        stepUpRedirect = in.readParcelable(P2pStepUpRedirect.class.getClassLoader());
        options = in.createTypedArrayList(P2pFundingOption.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stepUpRequired ? 1 : 0);
        dest.writeParcelable(stepUpRedirect, flags);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<P2pFundingOptionsList> CREATOR = new Parcelable.Creator<P2pFundingOptionsList>() {
        @Override
        public P2pFundingOptionsList createFromParcel(Parcel in) {
            return new P2pFundingOptionsList(in);
        }

        @Override
        public P2pFundingOptionsList[] newArray(int size) {
            return new P2pFundingOptionsList[size];
        }
    };

    public boolean isStepUpRequired() {
        return stepUpRequired;
    }

    /**
     * Returns null when no redirect was set, which is always the case when the builder was given a
     * null URI.
     */
    public Uri getStepUpRedirectUri() {
        return stepUpRedirect != null ? stepUpRedirect.getUri() : null;
    }

    public List<P2pFundingOption> getOptions() {
        return options;
    }

    /**
     * The step-up flag is the one required input; it is taken here and kept final in the builder,
     * while options and the redirect URI are optional and stay null if never set.
     */
    public static P2pFundingOptionsListBuilder builder(boolean stepUpRequired) {
        return new P2pFundingOptionsListBuilder(stepUpRequired);
    }

    public static class P2pFundingOptionsListBuilder {
        private final boolean stepUpRequired;
        private URI stepUpRedirectUri;
        private List<P2pFundingOption> options;

        P2pFundingOptionsListBuilder(boolean stepUpRequired) {
            this.stepUpRequired = stepUpRequired;
        }

        public P2pFundingOptionsListBuilder setOptions(List<P2pFundingOption> options) {
            this.options = options;
            return this;
        }

        public P2pFundingOptionsListBuilder setStepUpRedirectUri(URI stepUpRedirectUri) {
            this.stepUpRedirectUri = stepUpRedirectUri;
            return this;
        }

        public P2pFundingOptionsList build() {
            P2pFundingOptionsList list = new P2pFundingOptionsList();
            list.stepUpRequired = stepUpRequired;
            list.options = options;
            list.stepUpRedirect = stepUpRedirectUri != null ? new P2pStepUpRedirect(stepUpRedirectUri) : null;
            return list;
        }
    }
}
