/*
 * Turns a list of payment funding options into one flat list of selectable funding sources for a
 * list adapter, and reports the user's pick back through Listener. setOptions rebuilds both the
 * id-to-option map and the item list. Each item keeps its option's id, so onItemClicked can look
 * up the owning option again. getItems, bindViewHolder and onItemClicked all read the state left
 * by the last setOptions call.
 */
package com.ebay.app.p2pPayments.views.payment;

import com.ebay.app.p2pPayments.adapters.viewholders.FundingOptionViewHolder;
import com.ebay.app.p2pPayments.models.P2pFundingOption;
import com.ebay.app.p2pPayments.models.P2pFundingSource;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundingOptionsPresenter {

    public interface Listener {
        void onNoOptions();
        void onFundingSourceSelected(P2pFundingOption fundingOption, P2pFundingSource fundingSource);
        void notifyDataSetChanged();
    }

    private final Listener listener;
    /**
     * Holds only options that gave at least one displayed source; if two options share an id, the
     * later one replaces the earlier one here.
     */
    private final Map<String, P2pFundingOption> optionsById = new HashMap<>();
    private final List<FundingSourceItem> items = new ArrayList<>();

    public FundingOptionsPresenter(Listener listener) {
        this.listener = listener;
    }

    public static class FundingSourceItem {
        final P2pFundingSource source;
        final String optionId;

        FundingSourceItem(String optionId, P2pFundingSource source) {
            this.optionId = optionId;
            this.source = source;
        }
    }

    /**
     * Returns the live internal list, which setOptions clears and refills in place, not a copy.
     */
    public List<FundingSourceItem> getItems() {
        return items;
    }

    public void setOptions(List<P2pFundingOption> options) {
        optionsById.clear();
        items.clear();
        // Map out the funding options by their IDs, while also extracting the funding sources
        for (P2pFundingOption option : options) {
            List<P2pFundingSource> sources = option.getSources();
            String optionId = option.getId();
            // An option is skipped when its id is blank or it has no sources at all.
            if (StringUtils.isBlank(optionId) || sources == null || sources.size() <= 0) {
                continue;
            }
            optionsById.put(option.getId(), option);
            List<FundingSourceItem> fundingSources = new ArrayList<>();
            for (P2pFundingSource source : sources) {
                // PayPal Holding funding sources are not displayed
                if (source.isPaypalHolding()) continue;
                fundingSources.add(new FundingSourceItem(optionId, source));
            }
            // Example: option A with a holding source and a card gives one item (A, card) and
            // stays mapped; option B with only a holding source gives no items and is removed
            // again.
            if (fundingSources.size() == 0) {
                // No viable funding sources found in this option
                optionsById.remove(optionId);
            } else {
                items.addAll(fundingSources);
            }
        }
        // No options are reported when the input was empty or every option was filtered out;
        // notifyDataSetChanged still follows so the adapter sees the cleared list.
        if (options.size() == 0 || optionsById.size() == 0) {
            listener.onNoOptions();
        }
        listener.notifyDataSetChanged();
    }

    public void bindViewHolder(FundingOptionViewHolder holder, int position) {
        // The position must lie inside getItems(), since getItemAt returns null otherwise.
        P2pFundingSource item = getItemAt(position).source;
        holder.setHolderLabel(item.getLabel());
        holder.setPaymentType(item.getType());
    }

    public void onItemClicked(FundingOptionViewHolder holder) {
        FundingSourceItem item = getItemAt(holder.getAdapterPosition());
        // A position outside the list, such as a negative one, gives null and the tap is ignored.
        if (item == null) return;
        P2pFundingOption option = getOption(item.optionId);
        P2pFundingSource source = item.source;

        listener.onFundingSourceSelected(option, source);
    }



    FundingSourceItem getItemAt(int position) {
        if (items.size() == 0 || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    P2pFundingOption getOption(String optionId) {
        return optionsById.get(optionId);
    }

}
