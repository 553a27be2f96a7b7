/*
 * View holder for rows that show a fixed view; bind ignores whatever item it receives.
 */
package com.ebay.app.search.adapters.viewholders;

import android.view.View;

public class GenericViewHolder<Type> extends BaseViewHolder<Type> {

    public GenericViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Type searchItem) {
        // Do nothing here.
    }
}
