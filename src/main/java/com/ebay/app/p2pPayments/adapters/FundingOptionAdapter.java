/*
 * Shows funding options in a RecyclerView. A FundingOptionsPresenter owns the item list, binds
 * each row and handles taps. The adapter forwards binding and clicks to the presenter. The
 * presenter calls back through the Listener interface. A chosen source is posted as a sticky
 * P2pFundingSelection event, and an empty result as a plain event with a null option.
 */
package com.ebay.app.p2pPayments.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.p2pPayments.adapters.viewholders.FundingOptionViewHolder;
import com.ebay.app.p2pPayments.events.P2pFundingSelection;
import com.ebay.app.p2pPayments.models.P2pFundingOption;
import com.ebay.app.p2pPayments.models.P2pFundingSource;
import com.ebay.app.p2pPayments.views.payment.FundingOptionsPresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Bind information from funding option and presented to the user.
 * Sending the user selection back to the parent activity via an event
 */
public class FundingOptionAdapter extends BaseRecyclerViewAdapter implements FundingOptionsPresenter.Listener {

    /**
     * This is null until setFundingOptions runs. getDataList, updateFundingOptions and binding all
     * use it, so setFundingOptions must be called first.
     */
    private FundingOptionsPresenter presenter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFundingOptionViewHolder((FundingOptionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFundingOptionViewHolder(parent, viewType);
    }

    public FundingOptionAdapter() {
        super(ActivationMode.SINGLE);
    }

    @Override
    protected List<FundingOptionsPresenter.FundingSourceItem> getDataList() {
        return presenter.getItems();
    }

    public void setFundingOptions(List<P2pFundingOption> funding) {
        // Each call builds a new presenter. updateFundingOptions keeps the current one.
        presenter = new FundingOptionsPresenter(this);
        presenter.setOptions(funding);
    }
    public void updateFundingOptions(List<P2pFundingOption> funding) {
        presenter.setOptions(funding);
    }

    public FundingOptionViewHolder createFundingOptionViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_funding_option_row, parent, false);
        return new FundingOptionViewHolder(v);
    }

    public void bindFundingOptionViewHolder(final FundingOptionViewHolder holder, int position) {
        presenter.bindViewHolder(holder, position);
        // The listener is set again on each bind, and the holder is passed instead of the position
        // captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onItemClicked(holder);
            }
        });
    }

    @Override
    public void onFundingSourceSelected(P2pFundingOption fundingOption, P2pFundingSource fundingSource) {
        // The event is sticky so a subscriber that registers later still receives it.
        // P2pChooseFundingOptionActivity clears it in onResume before registering.
        EventBus.getDefault().postSticky(new P2pFundingSelection(fundingOption, fundingSource));
    }

    @Override
    public void onNoOptions() {
        // This event is not sticky and carries a null option, so only subscribers registered right
        // now receive it.
        EventBus.getDefault().post(new P2pFundingSelection(null));
    }
}
