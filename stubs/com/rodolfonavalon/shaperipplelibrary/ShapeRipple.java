// Stand-in for ShapeRipple: a view that, while attached, keeps drawing rings of its shape growing from the centre and fading out, in the theme's accent colour, until stopRipple.
package com.rodolfonavalon.shaperipplelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.rodolfonavalon.shaperipplelibrary.model.BaseShape;
import com.rodolfonavalon.shaperipplelibrary.model.Circle;

/**
 * The attributes from a layout reach only the View superclass here, so ripple settings such as
 * colour, duration or count given in XML are ignored, unlike the real library, which reads them;
 * this stub always draws three rings per 1500 ms cycle in the theme's accent colour.
 */
public class ShapeRipple extends View {

    private static final int RIPPLE_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private BaseShape rippleShape = new Circle();
    private ValueAnimator animator;
    private float progress;

    public ShapeRipple(Context context) {
        this(context, null);
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        color = a.getColor(0, 0xff3f51b5);
        a.recycle();
    }

    public void setRippleShape(BaseShape shape) {
        rippleShape = shape;
        invalidate();
    }

    public void startRipple() {
        stopRipple();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRipple();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) return;
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            float step = (progress + i / (float) RIPPLE_COUNT) % 1f;
            int alpha = Math.round((1f - step) * Color.alpha(color));
            rippleShape.onDraw(canvas, x, y, step * maxRadius, (color & 0x00ffffff) | (alpha << 24), paint);
        }
    }
}
