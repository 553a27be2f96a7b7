package com.ebay.app.p2pPayments.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.AdSimpleViewModel;

/**
 * A payment request that the ad's poster is writing for an ad to the replier of a conversation: the
 * two users, the ad, the app's currency and, once entered, the amount. (Its callers hand in the
 * seller's and the buyer's ids.) The amount is kept as digits whose last two are the cents, beside the text
 * the poster typed. As a {@link P2pPaymentInterface} its subject is the currency code and its
 * reference the typed amount, as for a sent request.
 */
public class P2pInvoice implements P2pPaymentInterface, Parcelable {

    private final String currencyCode;
    private final AdSimpleViewModel ad;
    private final String posterId;
    private final String replierId;
    private String amount = "";
    private String formattedAmount = "";

    public P2pInvoice(String posterId, String replierId, AdSimpleViewModel ad) {
        this.currencyCode = SupportedCurrency.getDefaultCurrencyCode();
        this.ad = ad;
        this.posterId = posterId;
        this.replierId = replierId;
    }

    protected P2pInvoice(Parcel in) {
        currencyCode = in.readString();
        ad = in.readParcelable(AdSimpleViewModel.class.getClassLoader());
        posterId = in.readString();
        replierId = in.readString();
        amount = in.readString();
        formattedAmount = in.readString();
    }

    /** The poster writes the invoice. */
    public Origin getOrigin() {
        return Origin.POSTER;
    }

    public AdSimpleViewModel getAd() {
        return ad;
    }

    public AdSimpleViewModel getAdViewModel() {
        return ad;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrency() {
        return currencyCode;
    }

    public String getPosterId() {
        return posterId;
    }

    public String getReplierId() {
        return replierId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFormattedAmount(String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }

    @Override
    public String getSubject() {
        return currencyCode;
    }

    @Override
    public String getFormattedReference() {
        return formattedAmount;
    }

    public static final Creator<P2pInvoice> CREATOR = new Creator<P2pInvoice>() {
        @Override
        public P2pInvoice createFromParcel(Parcel in) {
            return new P2pInvoice(in);
        }

        @Override
        public P2pInvoice[] newArray(int size) {
            return new P2pInvoice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currencyCode);
        dest.writeParcelable(ad, flags);
        dest.writeString(posterId);
        dest.writeString(replierId);
        dest.writeString(amount);
        dest.writeString(formattedAmount);
    }
}
