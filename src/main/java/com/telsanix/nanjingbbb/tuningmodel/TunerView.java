/*
 * Turns a reading into a needle on a ±50-cent meter and reports it to a listener.
 * setPitchDifference converts the Hz deviation into cents against the closest note's frequency at
 * TunerFragment's current reference pitch. It clamps the result, maps it across the view's width
 * and stores the needle and type, which onDraw reads.
 */
package com.telsanix.nanjingbbb.tuningmodel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telsanix.nanjingbbb.fragment.TunerFragment;
import com.telsanix.nanjingbbb.interfaces.TunerLisenter;
import com.telsanix.nanjingbbb.tuning.NoteFrequencyCalculator;

/**
 * The meter: a scale from 50 cents flat (left) to 50 cents sharp (right) with a needle at the
 * reading's deviation.
 */
public class TunerView extends View {
    /** The pointer types that updatePosition reports. */
    public static final int TYPE_IN_TUNE = 0, TYPE_OFF = 1, TYPE_NONE = 2;
    /**
     * Half-range of the meter and the in-tune tolerance, both in cents.
     */
    private static final double MAX_CENTS = 50, IN_TUNE_CENTS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int needleX, type = TYPE_NONE;

    public TunerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a reading (null for none), and reports where the needle stands and whether the note is
     * in tune.
     */
    public void setPitchDifference(PitchDifference diff, TunerLisenter lisenter) {
        if (diff == null) {
            type = TYPE_NONE;
            lisenter.updatePosition(0, 0, TYPE_NONE, "", null);
            return;
        }
        double reference = new NoteFrequencyCalculator(TunerFragment.getReferencePitch()).getFrequency(diff.closest);
        // Example at 440 Hz: A4 with deviation +5 Hz gives 1200·log2(445/440) ≈ 19.6 cents.
        double cents = 1200 * Math.log((reference + diff.deviation) / reference) / Math.log(2);
        cents = Math.max(-MAX_CENTS, Math.min(MAX_CENTS, cents));
        // −50 cents maps to 0 and +50 to the full width; 19.6 cents on a 400 px view gives
        // 200·1.392 = 278.
        needleX = (int) (getWidth() / 2.0 * (1 + cents / MAX_CENTS));
        // Within 5 cents either side is in tune, so 19.6 cents is TYPE_OFF.
        type = Math.abs(cents) <= IN_TUNE_CENTS ? TYPE_IN_TUNE : TYPE_OFF;
        String name = diff.closest.getName().getScientific() + diff.closest.getSign() + diff.closest.getOctave();
        lisenter.updatePosition(needleX, 0, type, name, diff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2);
        // Eleven ticks, one per 10 cents; the centre one (i = 5) starts at 20% of the height
        // instead of half.
        for (int i = 0; i <= 10; i++) {
            float x = width * i / 10f;
            canvas.drawLine(x, height * (i == 5 ? 0.2f : 0.5f), x, height, paint);
        }
        if (type != TYPE_NONE) {
            paint.setColor(type == TYPE_IN_TUNE ? Color.GREEN : Color.RED);
            paint.setStrokeWidth(6);
            canvas.drawLine(needleX, 0, needleX, height, paint);
        }
    }
}
