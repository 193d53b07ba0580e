package com.telsanix.nanjingbbb.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsanix.nanjingbbb.R;
import com.telsanix.nanjingbbb.tuningmodel.TunerView;

/**
 * The meter's pointer trail: each added pointer image moves the older ones down one step; the
 * oldest goes when there are more than the count.
 */
public class AutoFrameLayout extends FrameLayout {
    private int count = 1, avgHeight;

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** At most count images, spread over height pixels. */
    public void setAvgHeight(int count, int height) {
        this.count = count;
        this.avgHeight = height / count;
    }

    /** Adds a pointer at (x, y): green in tune (TunerView.TYPE_IN_TUNE), red off. */
    public void addImageView(int x, int y, int type) {
        ImageView image;
        if (getChildCount() >= count) {
            image = (ImageView) getChildAt(0);
            removeViewAt(0);
        } else {
            image = new ImageView(getContext());
            image.setImageResource(R.mipmap.zz_green);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(getChildAt(i).getTranslationY() + avgHeight);
        }
        if (type == TunerView.TYPE_IN_TUNE) {
            image.clearColorFilter();
        } else {
            image.setColorFilter(Color.RED);
        }
        image.setTranslationY(0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        addView(image, params);
    }
}
