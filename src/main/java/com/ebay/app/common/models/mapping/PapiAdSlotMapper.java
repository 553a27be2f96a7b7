/*
 * Converts raw PAPI slot lists into custom-tab AdSlot, TreebayAdSlot and InlineAdSlot lists. Each
 * list method hands every raw entry to a private helper that appends only when the matching
 * sub-object is present, so raw slots lacking it are dropped and order is kept. Custom tabs get
 * their analytics label from the shared label provider by tab id, and their target URL is always
 * "".
 */
package com.ebay.app.common.models.mapping;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.adTabs.AdSlot;
import com.ebay.app.common.models.ad.adTabs.AdSlotAnalyticsLabelProvider;
import com.ebay.app.common.models.ad.adTabs.InlineAdSlot;
import com.ebay.app.common.models.ad.adTabs.TreebayAdSlot;
import com.ebay.app.common.models.ad.raw.RawPapiAdSlot;
import com.ebay.app.common.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps PAPI Ad slots onto domain items.
 */
public class PapiAdSlotMapper {
    @SuppressWarnings("unused")
    private static final String TAG = "PapiAdSlotMapper";

    /**
     * Set once in a constructor, from the AppConfig default or injected, and used for every custom
     * tab's analytics label.
     */
    private AdSlotAnalyticsLabelProvider mLabelProvider;

    public PapiAdSlotMapper() {
        this(AppConfig.instanceOf().getAdSlotLabelProvider());
    }

    public PapiAdSlotMapper(AdSlotAnalyticsLabelProvider labelProvider) {
        mLabelProvider = labelProvider;
    }

    /**
     * Package-private; an empty input gives an empty list, and a null input fails in the for-each.
     */
    List<TreebayAdSlot> mapTreebayAdSlots(List<RawPapiAdSlot> rawSlot) {
        ArrayList<TreebayAdSlot> slots = new ArrayList<TreebayAdSlot>();
        for (RawPapiAdSlot slot : rawSlot) {
            conditionallyAddTreebayAdSlot(slots, slot);
        }
        return slots;
    }

    public List<AdSlot> mapAdSlots(List<RawPapiAdSlot> rawSlot) {
        ArrayList<AdSlot> slots = new ArrayList<AdSlot>();
        for (RawPapiAdSlot slot : rawSlot) {
            conditionallyAddAdSlot(slots, slot);
        }
        return slots;
    }

    public List<InlineAdSlot> mapInlineAdSlots(List<RawPapiAdSlot> rawSlot) {
        ArrayList<InlineAdSlot> slots = new ArrayList<InlineAdSlot>();
        for (RawPapiAdSlot slot : rawSlot) {
            conditionallyAddInlineAdSlot(slots, slot);
        }
        return slots;
    }

    /**
     * Every text field defaults to "", and the label is looked up with the defaulted id, so a
     * missing id queries "".
     */
    private void conditionallyAddAdSlot(List<AdSlot> slots, RawPapiAdSlot rawSlot) {
        RawPapiAdSlot.RawVipCustomTab rawTab = rawSlot.getVipCustomTab();
        if (rawTab == null) {
            return;
        }

        String id = MiscUtils.defaultIfNull(rawTab.id, "");
        String labelIcon = MiscUtils.defaultIfNull(rawTab.labelIcon, "");
        String labelText = MiscUtils.defaultIfNull(rawTab.labelText, "");
        // Always "" here, so every AdSlot built from PAPI data carries an empty URL.
        String url = "";
        String analyticsLabel = MiscUtils.defaultIfNull(mLabelProvider.getLabel(id), "");

        AdSlot slot = new AdSlot(id, labelIcon, labelText, url, analyticsLabel);
        slots.add(slot);
    }

    private void conditionallyAddTreebayAdSlot(List<TreebayAdSlot> slots, RawPapiAdSlot rawSlot) {
        RawPapiAdSlot.RawSrpTreebay srpTreebay = rawSlot.getSrpTreebay();
        if (srpTreebay == null) {
            return;
        }

        TreebayAdSlot treebaySlot = new TreebayAdSlot(srpTreebay.searchUrl, srpTreebay.itemUrl);
        slots.add(treebaySlot);
    }

    private void conditionallyAddInlineAdSlot(List<InlineAdSlot> slots, RawPapiAdSlot rawSlot) {
        RawPapiAdSlot.RawVipInline rawVipInline = rawSlot.getVipInline();
        if (rawVipInline == null) {
            return;
        }

        InlineAdSlot slot = new InlineAdSlot(mapInlineAdPosition(rawVipInline.position));
        slots.add(slot);
    }

    /**
     * Case-sensitive: only "BOTTOM" gives BOTTOM; null, lower case or any other value gives TOP.
     */
    private InlineAdSlot.Position mapInlineAdPosition(String rawPosition) {
        return (rawPosition != null) && rawPosition.equals("BOTTOM") ? InlineAdSlot.Position.BOTTOM : InlineAdSlot.Position.TOP;
    }
}
