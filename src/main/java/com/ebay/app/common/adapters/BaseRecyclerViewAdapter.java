package com.ebay.app.common.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Base of the app's list adapters. A subclass hands in its rows through getDataList(); this class
 * adds a trailing loading row while more items can be loaded, and keeps which rows are activated
 * (selected in action mode) according to the adapter's ActivationMode.
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public enum ActivationMode {
        NONE,
        SINGLE,
        MULTIPLE
    }

    /**
     * Clicks and long presses on a row, by adapter position.
     */
    public interface ItemInteractionListener {
        void onItemClick(View view, int position);

        void onItemLongPressed(int position);
    }

    protected boolean mMoreItemsAvailable;

    private ActivationMode mActivationMode;
    private final TreeSet<Integer> mActivatedPositions = new TreeSet<>();

    public BaseRecyclerViewAdapter(ActivationMode activationMode) {
        mActivationMode = activationMode == null ? ActivationMode.NONE : activationMode;
    }

    protected abstract List<T> getDataList();

    /**
     * Whether rows may animate; lists embedded in other screens turn it off.
     */
    protected boolean shouldShowAnimation() {
        return true;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setActivated(isActivated(position));
    }

    /**
     * The rows of the data list, plus the loading row while more items can be loaded.
     */
    @Override
    public int getItemCount() {
        return getActualItemCount() + (canLoadMore() ? 1 : 0);
    }

    /**
     * The rows of the data list alone.
     */
    public int getActualItemCount() {
        List<T> data = getDataList();
        return data == null ? 0 : data.size();
    }

    public boolean canLoadMore() {
        return mMoreItemsAvailable;
    }

    public void setMoreItemsAvailable(boolean moreItemsAvailable) {
        if (mMoreItemsAvailable != moreItemsAvailable) {
            mMoreItemsAvailable = moreItemsAvailable;
            notifyDataSetChanged();
        }
    }

    public ActivationMode getActivationMode() {
        return mActivationMode;
    }

    public void setActivationMode(ActivationMode activationMode) {
        mActivationMode = activationMode == null ? ActivationMode.NONE : activationMode;
        if (mActivationMode == ActivationMode.NONE) {
            clearActivations();
        }
    }

    public boolean isActivated(int position) {
        return mActivatedPositions.contains(position);
    }

    /**
     * In mode SINGLE the activated row is the selected one.
     */
    public boolean isSelected(int position) {
        return mActivationMode == ActivationMode.SINGLE && isActivated(position);
    }

    /**
     * Activates or deactivates a row. Nothing is activated in mode NONE; in mode SINGLE the row
     * activated before is deactivated first.
     */
    public void setActivated(int position, boolean active) {
        if (active) {
            if (mActivationMode == ActivationMode.NONE || position < 0 || position >= getActualItemCount()) {
                return;
            }
            if (mActivationMode == ActivationMode.SINGLE) {
                for (Integer other : new ArrayList<>(mActivatedPositions)) {
                    if (other != position) {
                        mActivatedPositions.remove(other);
                        notifyItemChanged(other);
                    }
                }
            }
            if (mActivatedPositions.add(position)) {
                notifyItemChanged(position);
            }
        } else if (mActivatedPositions.remove(position)) {
            notifyItemChanged(position);
        }
    }

    public void toggleActivation(int position) {
        setActivated(position, !isActivated(position));
    }

    public int getActivatedItemCount() {
        return mActivatedPositions.size();
    }

    /**
     * The activated positions in ascending order.
     */
    public int[] getActivatedItemPositions() {
        int[] positions = new int[mActivatedPositions.size()];
        int i = 0;
        for (Integer position : mActivatedPositions) {
            positions[i++] = position;
        }
        return positions;
    }

    public List<T> getActivatedItems() {
        List<T> items = new ArrayList<>();
        List<T> data = getDataList();
        if (data != null) {
            for (Integer position : mActivatedPositions) {
                if (position < data.size()) {
                    items.add(data.get(position));
                }
            }
        }
        return items;
    }

    /**
     * The activated items that are of the given type.
     */
    public <E> List<E> getActivatedItems(Class<E> type) {
        List<E> items = new ArrayList<>();
        for (T item : getActivatedItems()) {
            if (type.isInstance(item)) {
                items.add(type.cast(item));
            }
        }
        return items;
    }

    public void clearActivations() {
        int[] positions = getActivatedItemPositions();
        mActivatedPositions.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
    }
}
