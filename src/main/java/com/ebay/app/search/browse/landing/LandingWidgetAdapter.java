/*
 * Drives a RecyclerView of landing-screen widgets. Each widget's type ordinal is its view type,
 * and createWidgetHolder turns that ordinal back into a layout and holder. Binding and the attach,
 * detach and recycle callbacks are passed on to BrowseViewHolder. The owner must call onResume,
 * onPause and onDestroy. onResume swaps sponsored widgets for fresh copies, registers with the
 * default EventBus and attaches the widgets, while onPause pauses them and unregisters. The
 * EventBus handlers then rebind or update the row of a matching widget.
 */
package com.ebay.app.search.browse.landing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.exceptions.UnsupportedViewTypeException;
import com.ebay.app.home.events.WidgetStateChangedEvent;
import com.ebay.app.home.events.WidgetUpdatedEvent;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.search.browse.holders.AttributesViewHolder;
import com.ebay.app.search.browse.holders.BrowseViewHolder;
import com.ebay.app.search.browse.holders.ContainerHolder;
import com.ebay.app.search.browse.holders.FindCarsViewHolder;
import com.ebay.app.search.browse.holders.NearbyAdsViewHolder;
import com.ebay.app.search.browse.holders.XPromoHolder;
import com.ebay.app.search.browse.widgets.BaseLandingWidget;
import com.ebay.app.search.browse.widgets.CarTypeWidget;
import com.ebay.app.search.browse.widgets.DfpCategoryWidget;
import com.ebay.app.search.browse.widgets.FindCarsWidget;
import com.ebay.app.search.browse.widgets.NearLocationWidget;
import com.ebay.app.search.browse.widgets.PartnershipCategoryWidget;
import com.ebay.app.xpromo.model.CategoryXPromoWidget;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LandingWidgetAdapter extends BaseRecyclerViewAdapter {
    private List<BaseLandingWidget> widgets;
    private Context context;

    public LandingWidgetAdapter(Context context, List<BaseLandingWidget> widgets) {
        super(ActivationMode.NONE);
        // A private copy, so the removals and inserts made in replaceWidget never touch the
        // caller's list.
        this.widgets = new ArrayList<>();
        this.context = context;
        this.widgets.addAll(widgets);
    }

    @Override
    protected List<BaseLandingWidget> getDataList() {
        return this.widgets;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWidget((BrowseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWidgetHolder(parent, viewType);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // RecyclerView recycles a holder that failed to recycle only when this returns true, so
        // here that depends on whether the holder is expandable.
        return isHolderExpandable((BrowseViewHolder) holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((BrowseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BrowseViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BrowseViewHolder) holder);
    }

    @SuppressLint("MissingSuperCall")
    public void bindWidget(BrowseViewHolder<BaseLandingWidget> viewHolder, int position) {
        BaseLandingWidget widget = widgets.get(position);
        viewHolder.bind(widget);
    }

    public BrowseViewHolder createWidgetHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reverses getItemViewType by indexing the enum with the ordinal, and an out-of-range
        // value throws ArrayIndexOutOfBoundsException. Both sponsored types share a layout and a
        // ContainerHolder.
        switch (LandingScreenWidget.WidgetType.values()[viewType]) {
            case SPONSORED_AD_CATEGORY_LANDING_DFP:
                return new ContainerHolder(inflater.inflate(R.layout.category_landing_screen_sponsored_ad_widget,
                        parent, false));
            case SPONSORED_AD_CATEGORY_LANDING_PARTNERSHIP:
                return new ContainerHolder(inflater.inflate(R.layout.category_landing_screen_sponsored_ad_widget,
                        parent, false));
            case CATEGORY_LANDING_MOVE_X_PROMO:
                return new XPromoHolder(inflater.inflate(R.layout.category_landing_screen_widget_xpromo_card,
                        parent, false));
            case CAR_TYPE:
                return new AttributesViewHolder(inflater.inflate(
                        R.layout.category_landing_screen_widget_browse_by_attribute_value_card, parent, false));
            case FIND_CARS:
                return new FindCarsViewHolder(inflater.inflate(
                        R.layout.category_landing_screen_widget_find_cars_card, parent, false));
            case NEAR_LOCATION_CARD:
                return new NearbyAdsViewHolder(inflater.inflate(R.layout.category_landing_screen_widget_nearby_ads_card,
                        parent, false));
            default:
                throw new UnsupportedViewTypeException("You have not configured this view type!");
        }
    }

    /**
     * Finds the first widget equal to the event's widget and only rebinds its row. The held widget
     * is not changed.
     */
    private void refreshWidget(LandingScreenWidget widget) {
        for (int index =0;index<widgets.size();index++) {
            if (((LandingScreenWidget)widgets.get(index)).equals(widget)) {
                notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * Unlike refreshWidget, this copies the incoming widget's state into the held instance before
     * rebinding, so the held object stays the same and only its state changes.
     */
    private void updateWidget(LandingScreenWidget widget) {
        for (int index=0;index<widgets.size();index++) {
            if (((LandingScreenWidget)widgets.get(index)).equals(widget)) {
                widgets.get(index).updateState(widget.getState());
                notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * The old widget is paused and destroyed before it is dropped. The copy goes back at the same
     * index, so the item count is unchanged and notifyItemChanged is enough.
     */
    private void replaceWidget(int index) {
        LandingScreenWidget oldWidget = widgets.get(index);
        oldWidget.onPause(context);
        oldWidget.onDestroy(context);

        widgets.remove(index);

        BaseLandingWidget newWidget = copyWidget(oldWidget);

        widgets.add(index, newWidget);

        notifyItemChanged(index);
    }

    /**
     * Builds a fresh instance from the old widget's constructor data, so any runtime state is left
     * behind. For x-promo, a widget configured for the category is reused with its category id
     * reset, and a new one is built only if none is found.
     */
    private BaseLandingWidget copyWidget (LandingScreenWidget w) {
        BaseLandingWidget newWidget = null;
        switch (w.getWidgetType()) {
            case SPONSORED_AD_CATEGORY_LANDING_DFP:
                DfpCategoryWidget dfpWidget = (DfpCategoryWidget) w;
                newWidget = new DfpCategoryWidget(dfpWidget.getAdPosition(), dfpWidget.getCategoryId());
                break;
            case SPONSORED_AD_CATEGORY_LANDING_PARTNERSHIP:
                PartnershipCategoryWidget pWidget = (PartnershipCategoryWidget) w;
                newWidget = new PartnershipCategoryWidget(pWidget.getAdPosition(), pWidget.getCategoryId());
                break;
            case CATEGORY_LANDING_MOVE_X_PROMO:
                CategoryXPromoWidget xpromoWidget = (CategoryXPromoWidget) w;
                String categoryId = xpromoWidget.getCategoryId();
                BaseLandingWidget widget = AppConfig.instanceOf().getSomeConfig().findWidgetByType(categoryId, LandingScreenWidget.WidgetType.CATEGORY_LANDING_MOVE_X_PROMO);

                if (widget instanceof CategoryXPromoWidget) {
                    CategoryXPromoWidget cWidget = (CategoryXPromoWidget) widget;
                    cWidget.setCategoryId(categoryId);
                    newWidget = cWidget;
                } else {
                    newWidget = new CategoryXPromoWidget(categoryId);
                }
                break;
            case CAR_TYPE:
                CarTypeWidget cwidget = (CarTypeWidget) w;
                newWidget = new CarTypeWidget(cwidget.getYear(), cwidget.getTitle(), cwidget.getModels(), cwidget.getMake());
                break;
            case FIND_CARS:
                FindCarsWidget fcTypeWidget = (FindCarsWidget) w;
                newWidget = new FindCarsWidget(fcTypeWidget.getTitle(), fcTypeWidget.getModels(), fcTypeWidget.getMake());
                break;
            case NEAR_LOCATION_CARD:
                NearLocationWidget nearByWidget = (NearLocationWidget) w;
                newWidget = new NearLocationWidget(nearByWidget.getCategoryId());
                break;
            default:
                throw new UnsupportedViewTypeException("You have not configured this view type!");
        }
        return newWidget;
    }

    private void refreshPendingWidgets() {
        List<Integer> positions = new ArrayList<>();
        // Positions are collected before any replacement. Because replaceWidget keeps the list
        // size, the collected indexes stay valid: sponsored widgets at 1 and 4 are replaced in
        // place at 1 and 4.
        for (int index = 0; index < widgets.size(); index++) {
            if (widgets.get(index).isSponsored()) {
                positions.add(index);
            }
        }

        for (int i = 0; i < positions.size(); i++) {
            replaceWidget(positions.get(i));
        }
    }

    public void onResume(Context context) {
        refreshPendingWidgets();

        // The guard stops a repeated onResume from registering the same subscriber a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runs after refreshPendingWidgets, so the newly built sponsored widgets are attached too.
        for (BaseLandingWidget w : widgets) {
            w.onAttach(context);
        }
    }

    public void onPause(Context context) {
        for (BaseLandingWidget w : widgets) {
            w.onPause(context);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    public void onDestroy(Context context) {
        // With a null context no widget gets onDestroy.
        if (context != null) {
            for (BaseLandingWidget w : widgets) {
                w.onDestroy(context);
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        BaseLandingWidget widget = getWidget(position);
        // An invalid position gives a null widget, and the DFP ordinal is then used as a fallback
        // view type.
        if (widget == null) {
            return LandingScreenWidget.WidgetType.SPONSORED_AD_CATEGORY_LANDING_DFP.ordinal();
        }

        return widget.getWidgetType().ordinal();
    }

    public BaseLandingWidget getWidget(int position) {
        BaseLandingWidget widget = null;
        if (isValidPosition(position)) {
            widget = widgets.get(position);
        }
        return widget;
    }

    private boolean isValidPosition(int index) {
        // The upper bound is the base class's getActualItemCount, not widgets.size().
        return (index >= 0 && index < getActualItemCount());
    }
    /**
     * The base class callback runs first, then the holder's own hook. detachHolder and
     * recycleHolder use the same order.
     */
    public void attachHolder(BrowseViewHolder<BaseLandingWidget> holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttach();
    }
    public void detachHolder(BrowseViewHolder<BaseLandingWidget> holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetach();
    }
    public void recycleHolder(BrowseViewHolder<BaseLandingWidget> holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }
    public boolean isHolderExpandable(BrowseViewHolder<BaseLandingWidget> holder) {
        return holder.isExpandable();
    }

    @Subscribe
    public void onEvent(WidgetStateChangedEvent widgetStateChangedEvent) {
        // new Handler() binds to the current thread's Looper, and the refresh is posted as a later
        // message rather than run during event delivery. The thread that posts the event therefore
        // needs a Looper.
        new Handler().post(() -> refreshWidgetFromEvent(widgetStateChangedEvent));
    }

    private void refreshWidgetFromEvent(WidgetStateChangedEvent widgetStateChangedEvent) {
        refreshWidget(widgetStateChangedEvent.getWidget());
    }

    @Subscribe
    public void onEvent(WidgetUpdatedEvent widgetStateChangedEvent) {
        // This runs directly during event delivery, on the thread that posted the event, with no
        // Handler deferral.
        updateWidget(widgetStateChangedEvent.getWidget());
    }
}
