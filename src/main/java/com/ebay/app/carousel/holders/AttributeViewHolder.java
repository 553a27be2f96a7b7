/*
 * A carousel item holder that shows a vehicle-style title built by TitleAttributeBinder. The base
 * bind runs first, and then the binder sets the title through setTitle on this holder.
 */
package com.ebay.app.carousel.holders;

import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.carousel.adapters.CarouselAdapter;
import com.ebay.app.carousel.binders.TitleAttributeBinder;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.models.ad.Ad;

public class AttributeViewHolder extends CarouselItemViewHolder {

    private TextView titleView;
    private TitleAttributeBinder attributeBinder;

    public AttributeViewHolder(View itemView, CarouselAdapter adapter, BaseRecyclerViewAdapter.ItemInteractionListener listener) {
        super(itemView, adapter, listener);
        // The title view is looked up before the binder is built, so setTitle has a view to write
        // to as soon as bind runs.
        titleView = (TextView) itemView.findViewById(R.id.carousel_item_title);
        attributeBinder = new TitleAttributeBinder(this,this.context,this.getAppConfig());

    }

    @Override
    public void bind(Ad ad) {
        // The base holder and its AdBinder bind the ad first, and then the attribute title is set.
        super.bind(ad);
        attributeBinder.bindAd(ad);
    }

    @Override
    public void setPriceTextSize(int sizeInDp) {
        super.setPriceTextSize(sizeInDp);
    }

    public void setTitle(String adTitle) {
        titleView.setText(adTitle);
    }
}
