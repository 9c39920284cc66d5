package com.teltetro.skyhighenglish.transformers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class ZoomInTransformer implements ViewPager2.PageTransformer {
    public static final float MAX_ROTATION = 90f;

    @Override
    public void transformPage(@NonNull View view, float position) {
        // Shrinks the page the same way on either side of centre: position -0.5 and 0.5 both give
        // 0.5, and position 0 gives 1.
        float scalefactor = position < 0 ? position + 1f : Math.abs(1f - position);

        // Scale the view image based on the scalefactor
        view.setScaleX(scalefactor);
        view.setScaleY(scalefactor);

        // Keep the pivot point at the center of the view
        view.setPivotX(view.getWidth() * .5f);
        view.setPivotY(view.getHeight() * .5f);

        // Pages outside [-1, 1] are hidden; otherwise alpha derives from the scalefactor
        view.setAlpha((position < -1f || position > 1f) ? 0f : (1f - (scalefactor - 1)));
    }
}
