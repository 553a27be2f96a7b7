/*
 * Simple XML binding of the tns-request element in the echelon namespace. All four fields are
 * private and have no getters, so they are read only by serializing the object. The session token
 * comes in through the constructor, and the other fields come through setters.
 */
package com.ebay.app.contactPoster.models.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Asks the classifieds API whether this device may contact an ad's poster now (the rate limit
 * that guards the poster's contact details).
 */
@Root(name = "tns-request", strict = false)
@Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
public class EchelonRequest {

    @Element(name = "session-token", required = false)
    @Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
    private String sessionToken;

    @Element(name = "ad-id", required = false)
    @Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
    private String adId;

    @Element(name = "ip", required = false)
    @Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
    private String ip;

    @Element(name = "machine-id", required = false)
    @Namespace(reference = Namespaces.ECHELON, prefix = Namespaces.Prefix.ECHELON)
    private String machineId;

    /**
     * Takes no arguments and leaves every field null, for code that creates the object first and
     * fills it later.
     */
    public EchelonRequest() {
    }

    /**
     * The session token can be given only here, because there is no setter for it.
     */
    public EchelonRequest(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }
}
