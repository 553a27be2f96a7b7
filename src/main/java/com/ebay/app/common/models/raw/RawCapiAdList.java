/*
 * Simple XML binds one page of ads from the XML API to this class by reflection. strict = false
 * lets elements without a matching field pass unread. Every member is optional, so a page missing
 * a section leaves that field null. The getters return the fields as read.
 */
package com.ebay.app.common.models.raw;

import com.ebay.app.common.models.Namespaces;
import com.ebay.app.common.models.ad.raw.RawCapiAd;
import com.ebay.app.common.models.ad.raw.RawCapiAdSlot;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * One page of ads from the XML API, with paging, the category histogram, ad slots and the search
 * options the server applied.
 */
@Root(name = "ads", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
@NamespaceList({
        // Declares the ad and types prefixes on the root element, so the namespaced children below
        // resolve against them.
        @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD),
        @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
})
public class RawCapiAdList {

    // inline means ad entries sit directly under ads with no wrapper. A page with no ads leaves
    // this field null, not an empty list.
    @ElementList(entry = "ad", inline = true, required = false)
    @Namespace(reference = Namespaces.AD)
    private List<RawCapiAd> rawAds;

    // Paging is the one member in the types namespace rather than the ad namespace.
    @Element(name = "paging", required = false)
    @Namespace(reference = Namespaces.TYPES)
    private RawCapiPaging rawPaging;

    @Element(name = "ads-search-histograms", required = false)
    @Namespace(reference = Namespaces.AD)
    private RawCapiAdsSearchHistograms rawCapiAdsSearchHistograms;

    @Element(name = "ads-search-options", required = false)
    @Namespace(reference = Namespaces.AD)
    private RawCapiAdSearchOptions rawCapiAdSearchOptions;

    // Unlike the ads, slots come inside an ad-slots wrapper element, with adSlot entries.
    @ElementList(name = "ad-slots", entry = "adSlot", required = false)
    @Namespace(reference = Namespaces.AD)
    private List<RawCapiAdSlot> rawAdSlots;

    public List<RawCapiAd> getRawAds() {
        return rawAds;
    }

    public RawCapiPaging getRawPaging() {
        return rawPaging;
    }

    public RawCapiAdsSearchHistograms getRawCapiAdsSearchHistograms() {
        return rawCapiAdsSearchHistograms;
    }

    public RawCapiAdSearchOptions getRawCapiAdSearchOptions() {
        return rawCapiAdSearchOptions;
    }

    public List<RawCapiAdSlot> getRawAdSlots() {
        return rawAdSlots;
    }
}
