/*
 * Keeps every page pinned in place and shrinks the page near the centre, hiding pages more than
 * half a page away.
 */
package com.teltetro.skyhighenglish.transformers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class PopTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View view, float position) {
        // Cancels the pager's slide; position 1 on a 400px page gives -400.
        float x = -position * view.getWidth();
        view.setTranslationX(x);

        // At exactly 0.5 neither branch runs, so visibility stays as it was.
        if (Math.abs(position) < .5) {
            view.setVisibility(View.VISIBLE);
            view.setScaleX(1 - Math.abs(position));
            view.setScaleY(1 - Math.abs(position));
        } else if (Math.abs(position) > .5) {
            view.setVisibility(View.GONE);
        }
    }
}
