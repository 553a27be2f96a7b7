/*
 * Binds one saved search into a list row with two text lines and an optional badge. The first line
 * is the search's description, the second the category name in the InCategoryName string, and the
 * badge is shown only when the search has one. bind also attaches click and, when the adapter
 * allows activation, long-press callbacks to the shared listener. It then colors the text from the
 * adapter's activated and selected state. Views are found once in the constructor; any may be
 * missing from a layout, and each setter skips a null view.
 */
package com.ebay.app.search.savedSearch.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.search.adapters.SearchListRecyclerViewAdapter;
import com.ebay.app.search.adapters.viewholders.BaseViewHolder;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.savedSearch.models.SavedSearch;

public class SavedSearchViewHolder extends BaseViewHolder<SavedSearch> {

    protected SearchListRecyclerViewAdapter adapter;
    protected ImageView badgeView;
    protected BaseRecyclerViewAdapter.ItemInteractionListener itemClickListener;
    protected TextView firstLineView, secondLineView;
    protected Context context;

    public SavedSearchViewHolder(View view, BaseRecyclerViewAdapter.ItemInteractionListener itemClickListener, SearchListRecyclerViewAdapter adapter) {
        super(view);

        context = view.getContext();
        firstLineView = (TextView) view.findViewById(R.id.first_line);
        secondLineView = (TextView) view.findViewById(R.id.second_line);
        badgeView = (ImageView) view.findViewById(R.id.badge);
        this.itemClickListener = itemClickListener;
        this.adapter = adapter;
    }

    @Override
    public void bind(SavedSearch savedSearch) {
        // Listeners are attached on every bind and read getAdapterPosition at click time, so they
        // report the row's current position, not its position when bound.
        setupClickListeners();
        setFirstLine(getTitleText(savedSearch));
        setSecondLine(getSecondLineText(savedSearch));
        updateBadge(savedSearch);
        // Runs after the text is set; SavedSearchAlertViewHolder overrides this step to retint its
        // icons before drawing alerts.
        updateSelectionState(getAdapterPosition());
    }

    private void setupClickListeners() {
        if (itemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            // Long press is registered only when the adapter's activation mode is not NONE.
            if (adapter.getActivationMode() != BaseRecyclerViewAdapter.ActivationMode.NONE) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemClickListener.onItemLongPressed(getAdapterPosition());
                        // Returning true consumes the long press, so Android does not also deliver
                        // a normal click for it.
                        return true;
                    }
                });
            }
        }
    }

    private void setFirstLine(String text) {
        if (firstLineView != null) {
            firstLineView.setText(text);
        }
    }

    protected String getTitleText(SavedSearch savedSearch) {
        return savedSearch.getDescription();
    }

    private void setSecondLine(String text) {
        if (secondLineView != null) {
            secondLineView.setText(text);
        }
    }

    protected String getSecondLineText(SavedSearch savedSearch) {
        SearchParameters parameters = savedSearch.getSearchParameters();
        // Looks up the category by the search parameters' category id and formats its name into
        // the InCategoryName string resource.
        Category category = CategoryManager.getInstance().getCategory(parameters.getCategoryId());
        String categoryName = category.getName();

        return String.format(context.getString(R.string.InCategoryName), categoryName);
    }

    private void updateBadge(SavedSearch savedSearch) {
        if (badgeView != null) {
            badgeView.setVisibility(savedSearch.hasBadge() ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateSelectionState(int position) {
        // The adapter's activated state drives the view's activated flag and the text colors. The
        // adapter's isSelected result, held as isRead, only sets the view's selected flag.
        boolean isSelected = adapter.isActivated(position);
        boolean isRead = adapter.isSelected(position);

        itemView.setSelected(isRead);
        itemView.setActivated(isSelected);

        // Activated rows use dark-background text colors, others light-background ones: primary
        // for the first line, secondary for the second.
        applyTextColor(firstLineView, isSelected, R.color.textPrimaryDarkBackground, R.color.textPrimaryLightBackground);
        applyTextColor(secondLineView, isSelected, R.color.textSecondaryDarkBackground, R.color.textSecondaryLightBackground);
    }

    private void applyTextColor(TextView textView, boolean isSelected, int selectedColorId, int unselectedColorId) {
        if (textView != null) {
            int color;
            if (isSelected) {
                color = getThemeColor(selectedColorId);
            }
            else {
                color = getThemeColor(unselectedColorId);
            }

            textView.setTextColor(color);
        }
    }

    /**
     * Resolves a color resource against the holder's context; protected so subclasses can change
     * how colors are resolved.
     */
    protected int getThemeColor(int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
