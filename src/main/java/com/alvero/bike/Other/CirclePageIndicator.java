/*
 * Draws one outline per page of the attached ViewPager and one filled circle over the current
 * page. setViewPager registers the indicator as the pager's page-change listener and records the
 * current item. onPageSelected then moves the fill and redraws. Sizes come from mRadius, and
 * onMeasure and onDraw use the same spacing of three radii between centres, so the measured width
 * fits the drawn row. The setters change paints or the radius, and only the radius needs a new
 * layout.
 */
package com.alvero.bike.Other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle a page of the ViewPager, in a centred row; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * In pixels. The constructor sets it to 3dp, and setRadius takes pixels directly.
     */
    private float mRadius;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        // Fully transparent by default, so onDraw skips the page fill until setPageColor gives it
        // alpha.
        mPaintPageFill.setColor(0x00000000);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0xFFDDDDDD);
        mPaintStroke.setStrokeWidth(1 * density);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The measured size depends on the radius, so a layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Needs a non-null pager. Calling this again with another pager does not remove the
        // listener from the first one.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or adapter the count is 0, so onDraw draws nothing and onMeasure asks only
        // for the padding plus 1.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centres sit three radii apart, leaving one radius of gap between circles.
        float threeRadius = mRadius * 3;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Centres the row inside the padding. For example, with r = 6, 3 pages and a content width
        // of 49, the span is 36 and startX is pad + 6.5, giving centres at 6.5, 24.5 and 42.5.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * threeRadius) / 2f;

        for (int i = 0; i < count; i++) {
            float cx = startX + i * threeRadius;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
            }
            if (mPaintStroke.getStrokeWidth() > 0) {
                // The radius shrinks by half the stroke width, so the stroke's outer edge lands on
                // mRadius, like the fills.
                canvas.drawCircle(cx, cy, mRadius - mPaintStroke.getStrokeWidth() / 2f, mPaintStroke);
            }
        }
        // Drawn after the outlines so the current page's fill lies on top. It jumps between pages
        // because onPageScrolled does nothing.
        canvas.drawCircle(startX + mCurrentPage * threeRadius, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Count circles of 2r plus (count - 1) gaps of r, plus 1 so the fractions are not lost in
        // the cast. For example, r = 6 and 3 pages give 36 + 12 + 1 = 49 plus padding. Math.max
        // keeps the gap term at 0 when there are no pages.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(count - 1, 0) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
