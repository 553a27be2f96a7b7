/*
 * Feeds a RecyclerView from repository callbacks. attachRepository registers the adapter as a
 * listener. After that, onDeliverAdsList replaces the whole list, onAdAdded appends while the cap
 * allows, onAdRemoved drops an ad and onAdUpdated swaps one in place. Every row has the one view
 * type derived from carouselType. release undoes attachRepository and empties the list, so it
 * belongs at the end of the adapter's use.
 */
package com.ebay.app.carousel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ebay.app.R;
import com.ebay.app.admarkt.view.SponsoredAdViewHolder;
import com.ebay.app.carousel.config.CarouselType;
import com.ebay.app.carousel.holders.AttributeViewHolder;
import com.ebay.app.carousel.holders.CarouselItemViewHolder;
import com.ebay.app.carousel.holders.TitleViewHolder;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of a carousel: at most pageSize ads, shown with the item holder of the
 * carousel's type. It takes its ads from the repository it listens to (or from onDeliverAdsList
 * directly) and never shows a loading row.
 */
public class CarouselAdapter extends AdListRecyclerViewAdapter implements AdRepository.AdRepositoryUpdateListener {

    private final CarouselType carouselType;
    /**
     * Upper bound on shown ads. Zero or less means no bound, since both onDeliverAdsList and
     * onAdAdded test pageSize > 0 first.
     */
    private final int pageSize;
    /**
     * Null until attachRepository is given one, and null again after release.
     */
    private AdRepository repository;

    public CarouselAdapter(@NonNull Activity context, @NonNull ItemInteractionListener listener,
                           CarouselType carouselType, int pageSize) {
        super(context, listener, new ArrayList<Ad>(), CarouselType.getDisplayType(carouselType), ActivationMode.NONE, pageSize);
        this.carouselType = carouselType;
        this.pageSize = pageSize;
    }

    /**
     * Listens to the repository until release().
     */
    void attachRepository(AdRepository repository) {
        this.repository = repository;
        // With null nothing is registered, and a later release has nothing to remove.
        if (repository != null) {
            repository.addAdUpdatedListener(this);
        }
    }

    @Override
    public BaseAdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != getDisplayType().ordinal()) {
            return super.onCreateViewHolder(parent, viewType);
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Both vehicle carousels use the carousel_item layout with different holders. The
        // ad-market carousel has its own layout, and any other type gets the plain item holder.
        switch (carouselType) {
            case PASSENGER_VEHICLES:
                return new AttributeViewHolder(inflater.inflate(R.layout.carousel_item, parent, false), this, mItemInteractionListener);
            case NON_PASSENGER_VEHICLES:
                return new TitleViewHolder(inflater.inflate(R.layout.carousel_item, parent, false), this, mItemInteractionListener);
            case ADMARKT:
                return new SponsoredAdViewHolder(inflater.inflate(R.layout.admarkt_carousel_item, parent, false), this, mItemInteractionListener);
            default:
                View view = inflater.inflate(R.layout.carousel_item, parent, false);
                return new CarouselItemViewHolder(view, this, mItemInteractionListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getDisplayType().ordinal();
    }

    public com.ebay.app.common.models.AdInterface getItem(int position) {
        return getItemAtPosition(position);
    }

    /**
     * Redraws the shown ads.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Stops listening to the repository and empties the list.
     */
    public void release() {
        // Clearing the field makes a second release skip the unregister and only empty the list
        // again.
        if (repository != null) {
            repository.removeAdUpdatedListener(this);
            repository = null;
        }
        removeAllAds();
    }

    @Override
    public void onDeliverAdsList(List<Ad> adList, boolean clearContents) {
        List<Ad> ads = adList == null ? new ArrayList<Ad>() : adList;
        // With pageSize 10 and 15 ads delivered, ads 0 to 9 are shown; a null list leaves no ads
        // shown.
        setData(pageSize > 0 && ads.size() > pageSize ? ads.subList(0, pageSize) : ads);
    }

    @Override
    public void onAdAdded(int position, Ad ad) {
        // With pageSize 5 and five ads shown, a sixth added ad is dropped.
        if (pageSize <= 0 || getActualItemCount() < pageSize) {
            add(ad);
        }
    }

    @Override
    public void onAdRemoved(Ad ad) {
        remove(ad);
    }

    @Override
    public void onAdUpdated(Ad ad) {
        // indexOf matches by Ad.equals, so an ad that is not in the list, such as one cut off by
        // pageSize, is ignored.
        int index = mAdList.indexOf(ad);
        if (index >= 0) {
            mAdList.set(index, ad);
            notifyItemChanged(index);
        }
    }
}
