package com.fenrelin.widgets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom-sheet behavior whose user dragging is off by default. setAllowUserDragging(true) restores
 * normal touch and nested-scroll handling.
 */
public class WABottomSheetBehavior<V extends View> extends BottomSheetBehavior<V>
{

    private boolean mAllowUserDragging = false;

    public WABottomSheetBehavior()
    {

    }

    public WABottomSheetBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAllowUserDragging(boolean allowUserDragging)
    {
        mAllowUserDragging = allowUserDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        // When dragging is not allowed, the sheet never intercepts touches, so its children still
        // receive them.
        if (!mAllowUserDragging)
            return false;

        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        // Touches that no child consumed do not drag the sheet either.
        if (!mAllowUserDragging)
            return false;

        return super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target, int axes, int type)
    {
        // Nor does scrolling a list inside the sheet.
        if (!mAllowUserDragging)
            return false;

        return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type);
    }
}
