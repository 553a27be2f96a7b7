/*
 * Converts raw slot data into three kinds of display slot: custom-tab AdSlot, TreebayAdSlot and
 * InlineAdSlot. Each list method walks the raw list and hands every entry to a private helper,
 * which appends only when the matching sub-object is present, so the result can be shorter than
 * the input and keeps input order. The single-slot methods for TkAdSlot do the same check but
 * return null instead. The label provider is shared by every custom-tab mapping and is queried by
 * tab id.
 */
package com.ebay.app.common.models.mapping;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.adTabs.AdSlot;
import com.ebay.app.common.models.ad.adTabs.AdSlotAnalyticsLabelProvider;
import com.ebay.app.common.models.ad.adTabs.InlineAdSlot;
import com.ebay.app.common.models.ad.adTabs.TreebayAdSlot;
import com.ebay.app.common.models.ad.raw.RawCapiAdSlot;
import com.ebay.app.common.models.ad.raw.TkAdSlot;
import com.ebay.app.common.models.ad.raw.TkAdVipCustomTab;
import com.ebay.app.common.models.ad.raw.TkAdVipInline;
import com.ebay.app.common.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class CapiAdSlotMapper {
	/**
	 * Set once in a constructor, either from the AppConfig default or injected; asked for the
	 * analytics label of each custom tab by its id.
	 */
	private AdSlotAnalyticsLabelProvider mLabelProvider;

	public CapiAdSlotMapper() {
		this(AppConfig.instanceOf().getAdSlotLabelProvider());
	}
	
	public CapiAdSlotMapper(AdSlotAnalyticsLabelProvider labelProvider){
		mLabelProvider = labelProvider;
	}

	/**
	 * Package-private; an empty input gives an empty list, and a null input fails in the for-each.
	 */
	List<TreebayAdSlot> mapTreebayAdSlots(List<RawCapiAdSlot> rawSlot) {
		ArrayList<TreebayAdSlot> slots = new ArrayList<TreebayAdSlot>();
		for (RawCapiAdSlot slot : rawSlot) {
			conditionallyAddTreebayAdSlot(slots, slot);
		}
		return slots;
	}

	public List<AdSlot> mapAdSlots(List<RawCapiAdSlot> rawSlot) {
		ArrayList<AdSlot> slots = new ArrayList<AdSlot>();
		for (RawCapiAdSlot slot : rawSlot) {
			conditionallyAddAdSlot(slots, slot);
		}
		return slots;
	}

	/**
	 * Returns null when the slot has no custom tab; otherwise every string field, including the
	 * analytics label, falls back to "" so the AdSlot never receives a null.
	 */
	public AdSlot mapAdSlot(TkAdSlot rawTkSlot) {
		AdSlot result = null;
		
		TkAdVipCustomTab vipCustomTab = rawTkSlot.getVipCustomTab();
		if (vipCustomTab != null){
			String id = MiscUtils.defaultIfNull(vipCustomTab.getId(), "");
			String labelIcon = MiscUtils.defaultIfNull(vipCustomTab.getLabelIcon(), "");
			String labelText = MiscUtils.defaultIfNull(vipCustomTab.getLabelText(), "");
			String url = MiscUtils.defaultIfNull(vipCustomTab.getTargetURL(), "");
			// The label is looked up after the id is defaulted, so a missing id queries the
			// provider with "" rather than null.
			String analyticsLabel = MiscUtils.defaultIfNull(mLabelProvider.getLabel(id), "");
			
			result = new AdSlot(id, labelIcon, labelText, url, analyticsLabel);
		}
		
		return result;
	}

	public List<InlineAdSlot> mapInlineAdSlots(List<RawCapiAdSlot> rawSlot) {
		ArrayList<InlineAdSlot> slots = new ArrayList<InlineAdSlot>();
		for (RawCapiAdSlot slot : rawSlot) {
			conditionallyAddInlineAdSlot(slots, slot);
		}
		return slots;
	}

	/**
	 * Returns null when the slot has no inline part; the position rule is shared with the list
	 * path through mapInlineAdPosition.
	 */
	public InlineAdSlot mapInlineAdSlot(TkAdSlot rawTkSlot) {
		InlineAdSlot result = null;

		TkAdVipInline vipInline = rawTkSlot.getVipInline();
		if (vipInline != null) {
			result = new InlineAdSlot(mapInlineAdPosition(vipInline.getPosition()));
		}

		return result;
	}

	/**
	 * Mirrors mapAdSlot for the list path: a raw slot without a custom tab is skipped rather than
	 * added as null.
	 */
	private void conditionallyAddAdSlot(List<AdSlot> slots, RawCapiAdSlot rawSlot) {
		RawCapiAdSlot.RawVipCustomTab rawTab = rawSlot.getVipCustomTab();
		if (rawTab == null) { return; }

		String id = MiscUtils.defaultIfNull(rawTab.id, "");
		String labelIcon = MiscUtils.defaultIfNull(rawTab.labelIcon, "");
		String labelText = MiscUtils.defaultIfNull(rawTab.labelText, "");
		String url = MiscUtils.defaultIfNull(rawTab.targetURL, "");
		String analyticsLabel = MiscUtils.defaultIfNull(mLabelProvider.getLabel(id), "");

		AdSlot slot = new AdSlot(id, labelIcon, labelText, url, analyticsLabel);
		slots.add(slot);
	}

	private void conditionallyAddTreebayAdSlot(List<TreebayAdSlot> slots, RawCapiAdSlot rawSlot) {
		RawCapiAdSlot.RawSrpTreebay srpTreebay = rawSlot.getSrpTreebay();
		if (srpTreebay == null) { return; }

		TreebayAdSlot treebaySlot = new TreebayAdSlot(srpTreebay.searchUrl, srpTreebay.itemUrl);
		slots.add(treebaySlot);
	}

	private void conditionallyAddInlineAdSlot(List<InlineAdSlot> slots, RawCapiAdSlot rawSlot) {
		RawCapiAdSlot.RawVipInline rawVipInline = rawSlot.getVipInline();
		if (rawVipInline == null) { return; }

        InlineAdSlot slot = new InlineAdSlot(mapInlineAdPosition(rawVipInline.position));
		slots.add(slot);
	}
	
	/**
	 * Case-sensitive: "BOTTOM" gives BOTTOM, while null, "bottom", "TOP" or any other text gives
	 * TOP.
	 */
	private InlineAdSlot.Position mapInlineAdPosition(String rawPosition) {
		return (rawPosition != null) && rawPosition.equals("BOTTOM") ? InlineAdSlot.Position.BOTTOM : InlineAdSlot.Position.TOP;
	}
}
