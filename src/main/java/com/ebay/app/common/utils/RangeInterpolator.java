package com.ebay.app.common.utils;

import android.animation.TimeInterpolator;

/**
 * Maps an input (a scroll fraction, an offset) from an input range onto an output range: inputs
 * before the start give the output start, after the end the output end, and those between follow
 * the curve of the given interpolator (linear when none).
 */
public class RangeInterpolator implements TimeInterpolator {

    private float inputStart;
    private float inputEnd;
    private float outputStart;
    private float outputEnd;
    private final TimeInterpolator curve;

    public RangeInterpolator(float inputStart, float inputEnd, float outputStart, float outputEnd) {
        this(inputStart, inputEnd, outputStart, outputEnd, null);
    }

    public RangeInterpolator(float inputStart, float inputEnd, float outputStart, float outputEnd, TimeInterpolator curve) {
        this.inputStart = inputStart;
        this.inputEnd = inputEnd;
        this.outputStart = outputStart;
        this.outputEnd = outputEnd;
        this.curve = curve;
    }

    @Override
    public float getInterpolation(float input) {
        float fraction;
        if (inputEnd == inputStart) {
            fraction = input < inputStart ? 0f : 1f;
        } else {
            fraction = (input - inputStart) / (inputEnd - inputStart);
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (curve != null) {
            fraction = curve.getInterpolation(fraction);
        }
        return outputStart + fraction * (outputEnd - outputStart);
    }

    public float getInputStart() {
        return inputStart;
    }

    public RangeInterpolator setInputStart(float inputStart) {
        this.inputStart = inputStart;
        return this;
    }

    public RangeInterpolator setInputEnd(float inputEnd) {
        this.inputEnd = inputEnd;
        return this;
    }

    public RangeInterpolator setOutputStart(float outputStart) {
        this.outputStart = outputStart;
        return this;
    }

    public RangeInterpolator setOutputEnd(float outputEnd) {
        this.outputEnd = outputEnd;
        return this;
    }

    /** Same as setInputStart: where, as a fraction of the input, the change begins. */
    public RangeInterpolator setStartPercent(float start) {
        return setInputStart(start);
    }

    /** Same as setInputEnd: where, as a fraction of the input, the change ends. */
    public RangeInterpolator setEndPercent(float end) {
        return setInputEnd(end);
    }

    /** Same as setOutputEnd. */
    public RangeInterpolator setEndValue(float end) {
        return setOutputEnd(end);
    }
}
