/*
 * Shows a dialog for picking a start date and an end date, which arrive as arguments and leave
 * through an EventBus DateRangeSelectedEvent. Tapping either date row opens a
 * SingleDatePickerDialog tagged with this fragment's id and with slot 0 for the start date or slot
 * 1 for the end date. That picker's DatePickedEvent comes back to onEvent, which updates the
 * matching fields and label and re-checks the range to decide whether Done is enabled. Months are
 * held one-based here and shifted to zero-based only for Calendar and the picker. The bus
 * registration lasts from onStart to onStop, so picks posted outside that window are not received.
 */
package com.ebay.app.common.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.postAd.events.DatePickedEvent;
import com.ebay.app.postAd.events.DateRangeSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;

public class DateRangeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Start and end date parts, with one-based months (1 = January), are seeded from the arguments
     * and overwritten by picks that arrive in onEvent.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    private Button doneButton;
    private TextView startDateView;
    private TextView endDateView;
    private String title;

    /**
     * viewId and attributePosition are not used by this dialog except to echo them back in the
     * DateRangeSelectedEvent, so the receiver can tell which field and row the range belongs to.
     */
    public static DateRangeDialog newInstance(int viewId,
                                              String title,
                                              int attributePosition,
                                              int startYear,
                                              int startMonth,
                                              int startDay,
                                              int endYear,
                                              int endMonth,
                                              int endDay) {
        DateRangeDialog dialog = new DateRangeDialog();
        Bundle args = new Bundle();
        args.putInt("attributePosition", attributePosition);
        args.putString("title", title);
        args.putInt("start_year", startYear);
        args.putInt("start_month", startMonth);
        args.putInt("start_day", startDay);
        args.putInt("end_year", endYear);
        args.putInt("end_month", endMonth);
        args.putInt("end_day", endDay);
        args.putInt("PostViewID", viewId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        // Registration happens only while the fragment is started, after onCreateView, so the
        // views that onEvent touches already exist.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);

        // retrieve the title and date range to populate the dialog
        Bundle args = getArguments();
        title = args.getString("title");
        startYear = args.getInt("start_year");
        startMonth = args.getInt("start_month");
        startDay = args.getInt("start_day");
        endYear = args.getInt("end_year");
        endMonth = args.getInt("end_month");
        endDay = args.getInt("end_day");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentContent = inflater.inflate(R.layout.date_range_dialog, container, false);

        TextView titleView = (TextView) fragmentContent.findViewById(R.id.title);
        titleView.setText(title);

        LinearLayout startDateLayout = (LinearLayout) fragmentContent.findViewById(R.id.start_date_layout);
        startDateView = (TextView) fragmentContent.findViewById(R.id.start_date_value);
        startDateLayout.setOnClickListener(this);

        LinearLayout endDateLayout = (LinearLayout) fragmentContent.findViewById(R.id.end_date_layout);
        endDateView = (TextView) fragmentContent.findViewById(R.id.end_date_value);
        endDateLayout.setOnClickListener(this);

        doneButton = (Button) fragmentContent.findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        doneButton.setAllCaps(true);

        Button cancellButton = (Button) fragmentContent.findViewById(R.id.cancel);
        cancellButton.setOnClickListener(this);
        cancellButton.setAllCaps(true);

        String startDateStr = MiscUtils.formatDateDisplay(startYear, startMonth, startDay);
        String endDateStr = MiscUtils.formatDateDisplay(endYear, endMonth, endDay);

        startDateView.setText(startDateStr);
        startDateView.setAllCaps(true);
        endDateView.setText(endDateStr);
        endDateView.setAllCaps(true);
        // Done starts disabled when the initial range fails isRangeValid, for example when the
        // start date is already in the past.
        doneButton.setEnabled(isRangeValid());

        return fragmentContent;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.done) {
            submit();
        } else if (view.getId() == R.id.cancel) {
            dismiss();
        } else if (view.getId() == R.id.start_date_layout) {
            // The picker wants a zero-based month, so a stored 3 (March) is passed as 2; the first
            // argument is the slot that onEvent checks, with 0 meaning the start date.
            showDatePicker(0, startYear, startMonth - 1, startDay);
        } else if (view.getId() == R.id.end_date_layout) {
            showDatePicker(1, endYear, endMonth - 1, endDay);
        }
    }

    private void showDatePicker(int dayType, int year, int month, int day) {
        // getId() is this fragment's id, which the picker echoes back as the event's view id;
        // onEvent drops any event whose id differs.
        SingleDatePickerDialog dateDialog = SingleDatePickerDialog.newInstance(getId(), dayType, year, month, day);
        dateDialog.show(getFragmentManager(), dateDialog.getClass().getName());
    }

    private void submit() {
        // The posted event carries the PostViewID and attributePosition arguments along with the
        // current one-based date parts.
        int option = getArguments().getInt("attributePosition");
        boolean isRangeValid = !isRangeValid();
        EventBus.getDefault().post(new DateRangeSelectedEvent(getArguments().getInt("PostViewID"), option, startYear, startMonth, startDay,
                endYear, endMonth, endDay, isRangeValid));

        // The dialog is dismissed right after posting, whatever the range check returned.
        dismiss();
    }

    private boolean isRangeValid() {
        // start and end keep the current time of day from getInstance and are built after today,
        // so a date equal to today never compares as earlier. For example, with today as 10 May, a
        // start of 10 May and an end of 12 May pass, while a start of 9 May fails.
        Calendar today = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        start.set(Calendar.YEAR, startYear);
        // Calendar months are zero-based, so the stored one-based month is reduced by one.
        start.set(Calendar.MONTH, startMonth - 1);
        start.set(Calendar.DAY_OF_MONTH, startDay);

        end.set(Calendar.YEAR, endYear);
        end.set(Calendar.MONTH, endMonth - 1);
        end.set(Calendar.DAY_OF_MONTH, endDay);

        return start.compareTo(today) >= 0 && end.compareTo(today) >= 0 && end.compareTo(start) >= 0;
    }

    @Subscribe
    public void onEvent(DatePickedEvent event) {
        // Other dialogs may also be listening on the default bus; only pickers opened by this
        // fragment carry its id.
        if (event.getViewId() != getId()) {
            return;
        }
        int type = event.getAttributePosition();
        int year = event.getYear();
        int month = event.getMonth();
        int day = event.getDay();

        TextView dateView = null;

        // Types 0 and 1 match the slots passed to showDatePicker; any other value leaves the
        // fields and labels unchanged, although the Done state is still recomputed.
        if (type == 0) {
            startYear = year;
            startMonth = month;
            startDay = day;
            dateView = startDateView;
        } else if (type == 1) {
            endYear = year;
            endMonth = month;
            endDay = day;
            dateView = endDateView;
        }

        String dateStr = MiscUtils.formatDateDisplay(year, month, day);
        if (dateView != null) {
            dateView.setText(dateStr);
            dateView.setAllCaps(true);
        }

        doneButton.setEnabled(isRangeValid());
    }
}
