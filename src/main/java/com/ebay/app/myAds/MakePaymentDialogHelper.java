/*
 * Asks the user to confirm a payment in a dialog and, on the positive button, opens the configured
 * payment URL in a view intent. showPaymentDialog keeps the activity weakly, registers the shared
 * instance on the default EventBus and shows the dialog; onEvent then unregisters and, for result
 * -1, opens the page through the stored activity, so showPaymentDialog must run before any event
 * arrives.
 */
package com.ebay.app.myAds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.DialogEvent;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MakePaymentDialogHelper {

    /**
     * Weak so the activity can still be collected; once it is, get yields null and openPaymentPage
     * skips the launch.
     */
    private WeakReference<FragmentActivity> activityRef;

    public static MakePaymentDialogHelper instance;

    public static MakePaymentDialogHelper getInstance(){
        if(instance == null) {
            instance = new MakePaymentDialogHelper();
        }
        return instance;
    }

    public void showPaymentDialog(FragmentActivity referenceView){

        activityRef = new WeakReference<>(referenceView);

        AlertDialogFragment dialogFragment = new AlertDialogFragment.Builder("linkToWebDialog")
                                            .setTitle(referenceView.getString(R.string.MakePayment))
                                            .setMessage(referenceView.getString(R.string.MakePaymentMessage))
                                            .setPositiveButton(referenceView.getResources().getString(R.string.Continue))
                                            .setNegativeButton(referenceView.getResources().getString(R.string.Cancel))
                                            .build();
        // Skips registering when an earlier dialog's event has not arrived yet, since EventBus
        // refuses a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        dialogFragment.showDialog(referenceView, referenceView.getSupportFragmentManager());
    }

    public void openPaymentPage(Activity act){
        if(act!=null) {
            // create the payment intent for Payment page
            Intent callToPayment = new Intent(Intent.ACTION_VIEW);
            callToPayment.setData(Uri.parse(AppConfig.instanceOf().getMakePaymentUrl()));
            act.startActivity(callToPayment);
        }
    }

    @Subscribe
    public void onEvent(DialogEvent event) {
        // Unregisters on any result, so another showPaymentDialog call is needed before the next
        // event reaches this instance.
        EventBus.getDefault().unregister(this);
        // -1 is the positive button
        if (event.getResult() == -1) {
            openPaymentPageFromReference();
        }
    }

    private void openPaymentPageFromReference(){
        Activity referenceActivity = activityRef.get();
        openPaymentPage(referenceActivity);
    }

}
