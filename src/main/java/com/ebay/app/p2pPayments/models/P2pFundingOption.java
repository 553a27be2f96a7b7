/*
 * Carries a funding option's id and sources between screens as a Parcelable. The parcel
 * constructor reads fields in the order writeToParcel writes them, the sources using the CREATOR
 * of the P2pFundingSource in this package.
 */
package com.ebay.app.p2pPayments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One way to fund a person-to-person payment, offered by the payment service: its id and the
 * funding sources it draws on.
 */
public class P2pFundingOption implements Parcelable {

    private final String id;
    private final List<P2pFundingSource> sources;

    public P2pFundingOption(String id, List<P2pFundingSource> sources) {
        this.id = id;
        // Copies the list, so later changes to the caller's list do not reach this option.
        this.sources = new ArrayList<>(sources);
    }

    protected P2pFundingOption(Parcel in) {
        id = in.readString();
        // Must stay in step with writeToParcel: id first, then the typed list.
        sources = in.createTypedArrayList(P2pFundingSource.CREATOR);
    }

    public String getId() {
        return id;
    }

    public List<P2pFundingSource> getSources() {
        return sources;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Each source is written with its own writeToParcel, which the CREATOR above reads back.
        dest.writeTypedList(sources);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<P2pFundingOption> CREATOR = new Creator<P2pFundingOption>() {
        @Override
        public P2pFundingOption createFromParcel(Parcel in) {
            return new P2pFundingOption(in);
        }

        @Override
        public P2pFundingOption[] newArray(int size) {
            return new P2pFundingOption[size];
        }
    };
}
