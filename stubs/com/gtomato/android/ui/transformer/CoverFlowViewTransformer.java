// Stand-in for gtomato's CoverFlowViewTransformer: turns and shrinks carousel items by their distance from the centre, like a cover flow.
package com.gtomato.android.ui.transformer;

import android.view.View;

import com.gtomato.android.ui.widget.CarouselView;

public class CoverFlowViewTransformer implements CarouselView.ViewTransformer {

    @Override
    public void transform(View view, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        float scale = 1f - 0.25f * Math.abs(clamped);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotationY(-40f * clamped);
    }
}
