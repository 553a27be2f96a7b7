package com.ebay.app.messageBoxSdk.viewHolders;

import android.content.Context;
import android.view.View;

import com.ebay.app.messageBox.models.MBMessageInterface;
import com.belrevex.messageBox.models.MessageBoxItem;

/**
 * Casts the bound MessageBoxItem to the MBMessageInterface type H and passes it on to
 * bindModel, which the concrete view holders implement.
 */
public abstract class MessageViewHolder<H extends MBMessageInterface> extends com.belrevex.messageBox.adapters.viewHolders.MessageViewHolder {

    /**
     * Read once from the item view, so presenters can resolve strings through getContext().
     */
    private Context context;

    public MessageViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public <T extends MessageBoxItem> void bind(T item) {
        // The cast is unchecked. An item that is not an H fails with ClassCastException only when
        // bindModel receives it.
        bindModel((H) item);
    }

    protected abstract void bindModel(H model);

    public Context getContext() {
        return context;
    }
}
