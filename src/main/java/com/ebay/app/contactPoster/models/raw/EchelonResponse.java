package com.ebay.app.contactPoster.models.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The classifieds API's answer to an {@link EchelonRequest}: the action it allows ("ALLOW") or
 * not, a message about it and, when allowed, the contact value to use. An empty answer allows
 * nothing.
 */
@Root(name = "tns-response", strict = false)
@Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
public class EchelonResponse {

    private static final String ALLOW = "ALLOW";

    @Element(name = "action", required = false)
    @Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
    public String action;

    @Element(name = "message", required = false)
    @Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
    public String message;

    @Element(name = "value", required = false)
    @Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
    public String value;

    public boolean isAllowed() {
        return ALLOW.equalsIgnoreCase(action);
    }
}
