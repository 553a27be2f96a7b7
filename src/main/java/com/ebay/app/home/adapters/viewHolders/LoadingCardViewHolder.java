package com.ebay.app.home.adapters.viewHolders;

import android.view.View;
import android.widget.RelativeLayout;

import com.ebay.app.R;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.models.LandingScreenWidget;

/**
 * View holder used to display a loading card while the home page is loading.  This adjusts it's size based on it position
 * to allow use to still fill the screen and roughly show where the real cards will be displayed.
 */
public class LoadingCardViewHolder extends WidgetViewHolder {
    /**
     * Its layout params are cast to RelativeLayout.LayoutParams, so this view must sit directly in
     * a RelativeLayout.
     */
    private View loadingCardView;

    public LoadingCardViewHolder(View itemView) {
        super(itemView);

        loadingCardView = itemView.findViewById(R.id.loading_card);
    }

    @Override
    public void bind(LandingScreenWidget card) {
        // The bottom margin sets the placeholder's extra height. For positions 0 and 1, on a
        // 2000px screen with a 400px top margin and 200dp = 400px, the margin is 2000 - 400 - 400
        // = 1200px.
        int screenHeightPixels = getContext().getResources().getDisplayMetrics().heightPixels;

        //For positions 0 - 2 (the first 3 visible cards);
        if (getAdapterPosition() <= 1) { //For positions 0, 1
            int expandedToolbarHeight = getResources().getDimensionPixelSize(R.dimen.home_recycler_view_margin_top);
            int estimatedExtraOffset = ViewUtils.dpToPx(getContext(), 200);
            ((RelativeLayout.LayoutParams) loadingCardView.getLayoutParams()).bottomMargin = screenHeightPixels - expandedToolbarHeight - estimatedExtraOffset;
        } else if (getAdapterPosition() <= 2) { //For position 2
            ((RelativeLayout.LayoutParams) loadingCardView.getLayoutParams()).bottomMargin = screenHeightPixels / 2;
        } else { //All other loading cards
            ((RelativeLayout.LayoutParams) loadingCardView.getLayoutParams()).bottomMargin = ViewUtils.dpToPx(getContext(), 1);
        }
    }
}
