/*
 * Maps the ad-stats root to a list of RawAdStat entries that sit directly under it, with no
 * wrapping element.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The counters of the user's ads.
 */
@Root(name = "ad-stats", strict = false)
@Namespace(reference = Namespaces.STAT, prefix = Namespaces.Prefix.STAT)
public class RawAdStatList {

    /**
     * Has no initial value, so it remains null when the response holds no ad-stat entries.
     */
    @ElementList(entry = "ad-stat", inline = true, required = false)
    @Namespace(reference = Namespaces.STAT)
    public List<RawAdStat> stats;
}
