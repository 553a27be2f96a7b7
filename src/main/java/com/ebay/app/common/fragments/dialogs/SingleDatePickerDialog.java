/*
 * Wraps the material date picker so that a chosen date is posted on the default EventBus as a
 * DatePickedEvent, carrying the caller's view id and slot position with the month made one-based.
 * newInstance stores the id and slot as arguments and primes the picker with the starting date.
 */
package com.ebay.app.common.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.ebay.app.postAd.events.DatePickedEvent;

import org.greenrobot.eventbus.EventBus;

public class SingleDatePickerDialog extends DatePickerDialog implements DatePickerDialog.OnDateSetListener {
    /**
     * month is zero-based, as the picker expects; DateRangeDialog subtracts one before calling.
     */
    public static SingleDatePickerDialog newInstance(int viewId, int dateSubjectPosition, int year, int month, int day) {
        SingleDatePickerDialog self = new SingleDatePickerDialog();

        Bundle args = new Bundle();
        args.putInt("attributePosition", dateSubjectPosition);
        args.putInt("PostViewID", viewId);
        self.setArguments(args);

        self.initialize((DatePickerDialog.OnDateSetListener) self, year, month, day);

        return self;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the listener again on create covers an instance rebuilt by the framework, which
        // does not pass through newInstance.
        this.setOnDateSetListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear,
                                          int dayOfMonth) {
        // The id and slot come from the arguments, which survive recreation, not from fields.
        int viewId = getArguments().getInt("PostViewID");
        int position = getArguments().getInt("attributePosition");

        // the picker reports a zero-based month
        EventBus.getDefault().post(new DatePickedEvent(viewId, position, year, monthOfYear + 1, dayOfMonth));

        // The picker closes once the pick has been posted.
        dismiss();
    }
}
