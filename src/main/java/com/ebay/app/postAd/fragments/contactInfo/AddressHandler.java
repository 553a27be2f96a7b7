/*
 * Turns messages with what code 1 into calls on an AddressListener, which is held weakly so the
 * handler does not keep it alive. A non-null "address" parcelable in the message bundle gives
 * onAddressFound, and a null one gives onAddressNotFound. Any other message, or a listener that is
 * already gone, goes to the default Handler handling.
 */
package com.ebay.app.postAd.fragments.contactInfo;

import android.location.Address;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AddressHandler extends Handler
{
    private WeakReference<AddressListener> listenerRef;

    public AddressHandler(AddressListener listener)
    {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message message)
    {

        if(message.what == 1)
        {
            Address address = message.getData().getParcelable("address");
            AddressListener listener = listenerRef.get();

            if (listener != null)
            {
                if (address != null)
                {
                    listener.onAddressFound(address);
                }
                else
                {
                    listener.onAddressNotFound();
                }
                // Returning here skips the default handling once the listener has been told.
                return;
            }

        }

        super.handleMessage(message);

    }
}
