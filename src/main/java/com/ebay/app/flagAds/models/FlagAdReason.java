/*
 * An immutable report reason that Android can pass between screens as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so both methods must change together.
 */
package com.ebay.app.flagAds.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason a user can give when reporting an ad: the code sent with the report, the text shown,
 * whether the reporter's e-mail is asked for and whether a comment is hidden, allowed or required.
 */
public class FlagAdReason implements Parcelable {

    /**
     * The parcel carries a constant's ordinal, so the writing side and the reading side must share
     * the same constant order.
     */
    public enum CommentMode {
        NONE, ALLOWED, REQUIRED
    }

    private final String code;
    private final String description;
    private final boolean emailRequired;
    private final CommentMode commentMode;

    public FlagAdReason(String code, String description, boolean emailRequired, CommentMode commentMode) {
        this.code = code;
        this.description = description;
        this.emailRequired = emailRequired;
        this.commentMode = commentMode;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEmailRequired() {
        return emailRequired;
    }

    public CommentMode getCommentMode() {
        return commentMode;
    }

    /**
     * Reads in exactly the order writeToParcel writes. An ordinal outside the values() array
     * throws ArrayIndexOutOfBoundsException.
     */
    protected FlagAdReason(Parcel in) {
        code = in.readString();
        description = in.readString();
        // Any non-zero byte reads as true; the writer only ever sends 1 or 0.
        emailRequired = in.readByte() != 0;
        commentMode = CommentMode.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeByte((byte) (emailRequired ? 1 : 0));
        // Requires a non-null commentMode, because ordinal() is called on it.
        dest.writeInt(commentMode.ordinal());
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild reasons from a parcel and to size arrays of them.
     */
    public static final Creator<FlagAdReason> CREATOR = new Creator<FlagAdReason>() {
        @Override
        public FlagAdReason createFromParcel(Parcel in) {
            return new FlagAdReason(in);
        }

        @Override
        public FlagAdReason[] newArray(int size) {
            return new FlagAdReason[size];
        }
    };
}
