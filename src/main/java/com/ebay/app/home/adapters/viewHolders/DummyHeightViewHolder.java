package com.ebay.app.home.adapters.viewHolders;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.models.TransparentCard;

/**
 * View holder used to display a hidden card while the home page is loading.  This adjusts it's size based on it position
 * to allow use to still fill the screen and roughly show where the real cards will be displayed.
 */
public class DummyHeightViewHolder extends WidgetViewHolder<TransparentCard> {
    private View dummyHeightView;

    public DummyHeightViewHolder(View itemView) {
        super(itemView);

        dummyHeightView = itemView.findViewById(R.id.dummy_height_control);
    }

    @Override
    public void bind(TransparentCard card) {
        // Sizes the hidden card so the placeholders fill the screen. For positions 0 and 1, on a
        // 2000px screen with a 400px top margin and 104dp = 208px, the height is 2000 - 400 - 208
        // = 1392px.
        int screenHeightPixels = getContext().getResources().getDisplayMetrics().heightPixels;

        //For positions 0 - 2 (the first 3 visible cards);
        if (getAdapterPosition() <= 1) { //For positions 0, 1
            int expandedToolbarHeight = getResources().getDimensionPixelSize(R.dimen.home_recycler_view_margin_top);
            int estimatedExtraOffset = ViewUtils.dpToPx(getContext(), 104);
            dummyHeightView.getLayoutParams().height = screenHeightPixels - expandedToolbarHeight - estimatedExtraOffset;
        } else if (getAdapterPosition() <= 2) { //For position 2
            //Allow the height to be half of the screen
            dummyHeightView.getLayoutParams().height = screenHeightPixels / 2;
        } else { //All other loading cards
            dummyHeightView.getLayoutParams().height = ViewUtils.dpToPx(getContext(), 1); //The default height
        }
    }
}
