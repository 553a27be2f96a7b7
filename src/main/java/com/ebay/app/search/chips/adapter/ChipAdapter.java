package com.ebay.app.search.chips.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.search.chips.adapter.holder.ChipViewHolder;
import com.ebay.app.search.chips.builder.RefineChipsBuilder;
import com.ebay.app.search.chips.models.RefineChip;
import com.ebay.app.search.chips.models.RefineSourceId;
import com.ebay.app.search.chips.views.ChipView;
import com.ebay.app.search.models.SearchMetaData;
import com.ebay.app.search.models.SearchParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter used to display currently applied filters as {@link RefineChip}s.
 *
 * The chips are generated with the aid of a {@link RefineChipsBuilder}.
 */
public class ChipAdapter extends RecyclerView.Adapter {

    /**
     * Mirrors what the RecyclerView shows; every change to it must be paired with the matching
     * notify call at the same index.
     */
    List<RefineChip> chips = new ArrayList<>();
    private SearchMetaData searchMetaData;
    private SearchParameters searchParameters;
    private ChipAdapterListener listener;
    private boolean refineFlag = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates ChipViewHolder instances.
        bindChip((ChipViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChipViewHolder(parent, viewType);
    }

    public ChipViewHolder createChipViewHolder(ViewGroup parent, int viewType) {
        View chipHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_chip_holder, parent, false);
        return new ChipViewHolder(chipHolderView);
    }

    public void bindChip(final ChipViewHolder holder, int position) {
        final RefineChip chip = chips.get(position);
        holder.bind(chip);
        // The listener is replaced on every bind and captures the chip bound at that moment.
        holder.setInteractionListener(new ChipView.OnChipInteractionListener() {
            @Override
            public void onRemove(String refineId) {
                // Locked chips stay in the list, but the removal is reported to the listener
                // either way.
                if (!chip.isLocked()) {
                    // Uses the holder's current position, not the bind-time one, because earlier
                    // removals shift indices; NO_POSITION means the holder is no longer bound, so
                    // the list is left alone.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        chips.remove(adapterPosition);
                        notifyItemRemoved(adapterPosition);
                    }
                }
                dispatchRemoved(chip.getSourceId());
            }

            @Override
            public void onChipClick(String refineId) {
                dispatchAdded(chip.getSourceId());
            }
        });
    }

    private void dispatchAdded(RefineSourceId refineSource) {
        if (listener != null) {
            listener.onRefineAdded(refineSource);
        }
    }

    private void dispatchRemoved(RefineSourceId refineSource) {
        if (listener != null) {
            listener.onRefineRemoved(refineSource);
        }
    }

    private void dispatchRemovedAll(List<RefineSourceId> refineSources){
        if (listener != null) {
            listener.onRefinesRemoved(refineSources);
        }
    }

    private void dispatchCleared() {
        if (listener != null) {
            listener.onChipsCleared();
        }
    }

    @Override
    public int getItemCount() {
        return chips.size();
    }

    /**
     * Set the listener notified of chip interactions and changes.
     */
    public void setListener(ChipAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Set the search parameters from which the chips should be generated.
     *
     * @see RefineChipsBuilder#buildChips(SearchParameters, SearchMetaData, boolean)
     */
    public void setSearchParameters(SearchParameters searchParameters) {
        this.searchParameters = searchParameters;
        refreshChips();
    }

    /**
     * Rebuilds the chips and updates the adapter.
     *
     * Perform a check on each local data-set chip, then if data has changed either; replace the existing view holder
     * or add a new view holder. If there are more view holders than data; remove them.
     */
    public void refreshChips() {

        boolean contentChanged = false;
        Category selectedCategory;
        boolean refineChipExitst = false;

        // Generate a new list of chips.
        RefineChipsBuilder chipBuilder = new RefineChipsBuilder();
        List<RefineChip> newChips = chipBuilder.buildChips(searchParameters, searchMetaData, refineFlag);
        selectedCategory = CategoryManager.getInstance().getCategory(searchParameters != null ? searchParameters.getCategoryId() : null);

        int currentChipIndex = 0;
        // Walks the new chips in step with the local list. Where the source id matches, the chip
        // is replaced only if its content differs. On a mismatch the new chip is inserted and the
        // local chip is compared again at the next index. Past the end, the new chip is appended.
        // Example: local [A,B,C] and new [A,C] insert C at index 1, giving [A,C,B,C]. The loop
        // below then removes the old B and C.
        for (RefineChip chip : newChips) {

            // Check if a chip shows the selected category.
            if(!TextUtils.isEmpty(selectedCategory.getName()) && TextUtils.equals(selectedCategory.getName(), chip.getValueLabel())){
                refineChipExitst = true;
            }

            // Check if local chips model have enough items.
            if (chips.size() > currentChipIndex) {
                RefineChip localChip = chips.get(currentChipIndex);
                if (localChip.getSourceId().equals(chip.getSourceId())) {
                    // Check if chip view holders have the same content.
                    if (!localChip.equals(chip)) {
                        contentChanged = true;
                        // Removing and re-adding at the same index keeps positions aligned for
                        // notifyItemChanged.
                        chips.remove(currentChipIndex);
                        chips.add(currentChipIndex, chip);
                        notifyItemChanged(currentChipIndex);
                    }
                } else {
                    contentChanged = true;
                    // Simply add an extra chip into the list at the correct index and notify the adapter.
                    chips.add(currentChipIndex, chip);
                    notifyItemInserted(currentChipIndex);
                }
            } else {
                // Add chip to the end of list.
                contentChanged = true;
                chips.add(chip);
                // The list was exactly currentChipIndex long, so the appended chip sits at that
                // index.
                notifyItemInserted(currentChipIndex);
            }
            currentChipIndex++;
        }

        // Check if existing chip holder view size is the same as the chip model size.
        List<RefineSourceId> chipsToDispatch = new ArrayList<>();
        // Everything past the last new chip is stale; removing at a fixed index lets the next
        // stale chip slide into that slot.
        while (chips.size() > currentChipIndex) {
            // Remove the extra chip and notify the adapter.
            contentChanged = true;
            RefineChip removedChip = chips.remove(currentChipIndex);
            if(removedChip != null){
                chipsToDispatch.add(removedChip.getSourceId());
            }

            notifyItemRemoved(currentChipIndex);
        }

        // Removed source ids are reported only when some new chip's label equals the selected
        // category's name.
        if(refineChipExitst && chipsToDispatch.size() > 0){
            dispatchRemovedAll(chipsToDispatch);
        }

        // Fires after any insert, replace or removal, not only when the list becomes empty.
        if (contentChanged) {
            dispatchCleared();
        }
    }

    /**
     * Set the search meta data from which the chips should be generated.
     *
     * @see RefineChipsBuilder#buildChips(SearchParameters, SearchMetaData, boolean)
     */
    public void setSearchMetaData(SearchMetaData searchMetaData) {
        SearchMetaData oldMetaData = this.searchMetaData;
        this.searchMetaData = searchMetaData;
        // Null metadata always triggers a rebuild, even if the previous value was null too; equal
        // non-null metadata skips it.
        if (searchMetaData == null ||
                (searchMetaData != null && !searchMetaData.equals(oldMetaData))) {
            refreshChips();
        }
    }

    /**
     * @param refineFlag Flag passed to the chip builder.
     * @see RefineChipsBuilder#buildChips(SearchParameters, SearchMetaData, boolean)
     */
    public void setRefineFlag(boolean refineFlag) {
        // Rebuilds even when the flag is unchanged.
        this.refineFlag = refineFlag;
        refreshChips();
    }

    /**
     * Listener for chip adapter events.
     */
    public interface ChipAdapterListener {
        void onRefineAdded(RefineSourceId refine);

        void onRefineRemoved(RefineSourceId refine);

        void onRefinesRemoved(List<RefineSourceId> refines);

        void onChipsCleared();
    }
}
