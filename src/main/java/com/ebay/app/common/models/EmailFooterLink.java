package com.ebay.app.common.models;

/**
 * A link added below the text of an ad shared by email: its label and address.
 */
public class EmailFooterLink {

    private final String label;
    private final String link;

    public EmailFooterLink(String label, String link) {
        this.label = label;
        this.link = link;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }
}
