package com.ebay.app.flagAds.models;

/**
 * A reason a user can give when reporting an ad: the code sent with the report, the text shown,
 * whether the reporter's e-mail is asked for and whether a comment is hidden, allowed or required.
 */
public class FlagAdReason {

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
}
