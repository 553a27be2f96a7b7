/*
 * A horizontal max-distance slider that hands value mapping to a PriceSliderPresenter. The seek
 * bar sends its 0–1000 progress to the presenter only when a drag ends. The presenter drives the
 * view back through the SliderView callbacks: showPrice updates the distance text and posts a
 * ValueState on the default EventBus, and setProgress moves the bar. setSeekBarDistance goes the
 * other way, feeding a distance into the presenter. Distance labels under the bar are added once,
 * after layout, when the bar width is known.
 */
package com.ebay.app.search.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.search.widgets.event.ValueState;
import com.ebay.app.search.widgets.maxdistance.PriceSliderPresenter;

import org.greenrobot.eventbus.EventBus;

public class LocationSearchMaxDistanceView extends LinearLayout implements PriceSliderPresenter.SliderView {
    private static final String TAG = "LocationSearchMaxDistanceView";

    FrameLayout seekBarFrame;
    FrameLayout labelsLayout;

    private TextView distanceDisplay;
    private AppCompatSeekBar seekBar;
    
    private PriceSliderPresenter presenter;

    public LocationSearchMaxDistanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationSearchMaxDistanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        presenter = new PriceSliderPresenter(this);
        LayoutInflater.from(getContext()).inflate(R.layout.location_search_distance_seek_bar, this, true);
        seekBarFrame = (FrameLayout) findViewById(R.id.seek_bar_frame);
        labelsLayout = (FrameLayout) findViewById(R.id.labels_layout);
        distanceDisplay = (TextView) findViewById(R.id.distance_display);
        seekBar = (AppCompatSeekBar) findViewById(R.id.location_search_seek_bar);
        // Progress runs from 0 to 1000, the scale the presenter receives.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent, so a drag produces one update rather than one
                // per step.
                presenter.onSliderProgress(seekBar.getProgress());
            }
        });
        // Posted so it runs after layout, when seekBar.getWidth() is no longer zero.
        post(new Runnable() {
            @Override
            public void run() {
                // Six intervals produce seven labels.
                addDistanceLabels(6);
            }
        });
    }

    @Override
    public void showPrice(int maxDistance) {
        Log.d(TAG, "maxDistance=" + maxDistance);
        showDistance(maxDistance);
        // Broadcasts the new maximum distance to other components.
        EventBus.getDefault().post(new ValueState(maxDistance));

    }

    private void addDistanceLabels(int increment) {
        createDistanceLabels(increment, seekBar.getWidth());
    }

    private void createDistanceLabels(int increment, int width) {
        TextView label;
        int leftMargin;
        double multiplier;
        double gap = 0.02;
        double margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        // Makes increment + 1 labels, so priceSteps needs at least that many entries.
        for (int loop = 0; loop <= increment; loop++) {
            // Each label sits at its fraction of the track minus 2% for every step past the first.
            // With increment 6, label 0 lands at 0.02, label 3 at 0.5-0.04 = 0.46, and label 6 at
            // 1-0.1 = 0.9.
            multiplier = ((double) loop / increment) - (gap * (loop - 1));
            label = new TextView(getContext());
            label.setText(getResources().getString(R.string.distance_format, priceSteps.get(loop), getResources().getString(R.string.kilometer_unit)));
            // The setTextAppearance(int) overload exists only from API 23, so older versions use
            // the Context overload.
            if (Build.VERSION.SDK_INT < 23) {
                label.setTextAppearance(getContext(), R.style.Label1);
            } else {
                label.setTextAppearance(R.style.Label1);
            }
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimaryLightBackground));
            labelsLayout.addView(label);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) label.getLayoutParams();
            // Adds a fixed 16 dp offset. For example, width 600 px at density 2 puts label 3 at
            // 0.46*600+32 = 308 px.
            leftMargin = (int) ((multiplier * width) + margin);
            params.setMargins(leftMargin, 0, 0, 0);
        }
    }

    public void setSeekBarDistance(double distance) {
        // The text is updated directly here and no ValueState is posted, unlike showPrice.
        presenter.onPriceChanged(distance);
        showDistance(distance);
    }

    private void showDistance(double distance) {
        // The distance is truncated to an int, so 12.9 shows as 12.
        distanceDisplay.setText(getResources().getString(R.string.distance_format, (int) distance, getResources().getString(R.string.kilometer_unit)));
    }

    @Override
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
