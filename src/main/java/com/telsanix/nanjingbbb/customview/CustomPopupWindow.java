/*
 * Builds a PopupWindow from the view, pixel size and focus flag collected by the Builder, then
 * gives it a fully transparent background.
 */
package com.telsanix.nanjingbbb.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up through its Builder.
 */
public class CustomPopupWindow extends PopupWindow {

    private CustomPopupWindow(Builder builder) {
        super(builder.view, builder.width, builder.height, builder.focusable);
        // Colour 0 is fully transparent, so only the content view shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public static class Builder {
        private View view;
        private int width, height;
        private boolean focusable;

        public Builder(Context context) {
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder widthpx(int width) {
            this.width = width;
            return this;
        }

        public Builder heightpx(int height) {
            this.height = height;
            return this;
        }

        public Builder isFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * Fields never set reach the window as a null view, zero width and height, and not
         * focusable.
         */
        public CustomPopupWindow build() {
            return new CustomPopupWindow(this);
        }
    }
}
