// Stand-in for gtomato's CarouselView: a horizontal RecyclerView that centres and selects the item nearest its middle, snaps to items, shapes the children with a ViewTransformer and reports selection changes.
package com.gtomato.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CarouselView extends RecyclerView {

    public interface ViewTransformer {
        void transform(View view, float position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);

        void onItemDeselected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final GestureDetector tapDetector;
    private ViewTransformer transformer;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean enableFling = true;
    private boolean clickToScroll = true;
    private int extraVisibleChilds = -1;
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != 0 && position != state.getItemCount() - 1) return;
                if (view.getMeasuredWidth() == 0) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    view.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.AT_MOST), 0, lp.width),
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.AT_MOST), 0, lp.height));
                }
                int side = Math.max(0, (parent.getWidth() - view.getMeasuredWidth()) / 2);
                boolean rtl = parent.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
                if (position == 0) { if (rtl) outRect.right = side; else outRect.left = side; }
                if (position == state.getItemCount() - 1) { if (rtl) outRect.left = side; else outRect.right = side; }
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child == null) return false;
                smoothScrollToPosition(getChildAdapterPosition(child));
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return clickToScroll && tapDetector.onTouchEvent(e);
            }
        });
    }

    /**
     * The body is empty, so the list never wraps round, unlike gtomato's CarouselView, where
     * setInfinite(true) makes the items loop endlessly.
     */
    public void setInfinite(boolean infinite) {
    }

    public void setTransformer(ViewTransformer transformer) {
        this.transformer = transformer;
        requestLayout();
    }

    public void setScrollingAlignToViews(boolean align) {
        snapHelper.attachToRecyclerView(align ? this : null);
    }

    public void setExtraVisibleChilds(int extraVisibleChilds) {
        this.extraVisibleChilds = extraVisibleChilds;
        requestLayout();
    }

    public void setEnableFling(boolean enableFling) {
        this.enableFling = enableFling;
    }

    public void setClickToScroll(boolean clickToScroll) {
        this.clickToScroll = clickToScroll;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                int position = currentPosition != NO_POSITION ? currentPosition : centredPosition();
                if (position == NO_POSITION && getAdapter() != null && getAdapter().getItemCount() > 0) position = 0;
                if (onItemSelectedListener != null && position != NO_POSITION) {
                    currentPosition = position;
                    onItemSelectedListener.onItemSelected(CarouselView.this, position, position, getAdapter());
                }
            }
        });
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) return;
        if (getChildCount() == 0 || isLayoutRequested()) {
            pendingPosition = position;
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 100f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return enableFling && super.fling(velocityX, velocityY);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformChildren();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformChildren();
        if (pendingPosition != NO_POSITION) {
            final int position = pendingPosition;
            pendingPosition = NO_POSITION;
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollToPosition(position);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) return;
        int position = centredPosition();
        if (position == NO_POSITION || position == currentPosition) return;
        int previous = currentPosition;
        currentPosition = position;
        if (onItemSelectedListener != null) {
            if (previous != NO_POSITION) onItemSelectedListener.onItemDeselected(this, previous, previous, getAdapter());
            onItemSelectedListener.onItemSelected(this, position, position, getAdapter());
        }
    }

    private int centredPosition() {
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(offsetFromCentre(child));
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest == null ? NO_POSITION : getChildAdapterPosition(nearest);
    }

    private float offsetFromCentre(View child) {
        float centre = (child.getLeft() + child.getRight()) / 2f;
        return (centre - getWidth() / 2f) / Math.max(1, child.getWidth());
    }

    private void transformChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float position = offsetFromCentre(child);
            if (extraVisibleChilds >= 0) {
                child.setVisibility(Math.abs(position) > extraVisibleChilds + 0.5f ? INVISIBLE : VISIBLE);
            }
            if (transformer != null) transformer.transform(child, position);
        }
    }
}
