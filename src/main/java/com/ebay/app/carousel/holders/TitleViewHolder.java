/*
 * A carousel item holder that shows the ad's plain title through TitleBinder, which calls back
 * into setTitle and setPriceTextSize on this holder.
 */
package com.ebay.app.carousel.holders;

import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.carousel.adapters.CarouselAdapter;
import com.ebay.app.carousel.binders.TitleBinder;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.models.ad.Ad;

public class TitleViewHolder extends CarouselItemViewHolder {

    private TextView titleView;
    private TitleBinder titleBinder;

    public TitleViewHolder(View itemView, CarouselAdapter adapter, BaseRecyclerViewAdapter.ItemInteractionListener listener) {
        super(itemView, adapter, listener);
        titleView = (TextView) itemView.findViewById(R.id.carousel_item_title);
        // The title view is looked up before the binder is made, and super.bind runs before
        // titleBinder.
        titleBinder = new TitleBinder(this);
    }

    @Override
    public void bind(Ad ad) {
        super.bind(ad);
        // For a null ad the title is set to empty rather than left showing the previous ad.
        titleBinder.bindAd(ad);
    }

    @Override
    public void setPriceTextSize(int sizeInDp) {
        super.setPriceTextSize(sizeInDp);
    }

    public void setTitle(String adTitle) {
        titleView.setText(adTitle);
    }
}
