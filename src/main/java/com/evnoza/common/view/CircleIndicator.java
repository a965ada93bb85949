/*
 * Draws page dots for a ViewPager straight onto a canvas. setViewPager stores the pager, seeds the
 * current page and registers a page listener that repaints on each selection. The page count comes
 * from the pager's adapter and drives both onMeasure and onDraw.
 */
package com.evnoza.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under a ViewPager: one dot per page, the current page's dot drawn in the
 * selected colour. It follows the pager given to setViewPager.
 */
public class CircleIndicator extends View {

    /**
     * Colours are ARGB ints with full alpha: dark grey for the current dot, light grey for the
     * rest.
     */
    private static final int COLOR_SELECTED = 0xFF444444;
    private static final int COLOR_UNSELECTED = 0xFFBDBDBD;

    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;

    private ViewPager viewPager;
    private int currentPage;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Radius is 4dp and gap 8dp, converted to pixels by density. At density 2 that gives
        // radius 8px and gap 16px.
        radius = 4 * density;
        gap = 8 * density;
        paintSelected.setStyle(Paint.Style.FILL);
        paintSelected.setColor(COLOR_SELECTED);
        paintUnselected.setStyle(Paint.Style.FILL);
        paintUnselected.setColor(COLOR_UNSELECTED);
    }

    /**
     * Call after the pager has its adapter: the dot count is the adapter's page count.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The listener fires only on later page changes, so the current page is read once here.
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The width depends on the page count, so a new layout pass is needed as well as a
        // repaint.
        requestLayout();
        invalidate();
    }

    /**
     * Returns 0 with no pager or adapter. onMeasure then gives a padding-only width, and onDraw
     * draws nothing.
     */
    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = getPaddingLeft() + getPaddingRight();
        if (count > 0) {
            // Width is one diameter per dot plus a gap between each pair. For 3 pages at density
            // 2: 3*16 + 2*16 = 80px.
            width += (int) Math.ceil(count * 2 * radius + (count - 1) * gap);
        }
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row in the content area; x is the first dot's centre, hence the added
        // radius.
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? paintSelected : paintUnselected);
            x += 2 * radius + gap;
        }
    }
}
