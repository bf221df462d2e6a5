/*
 * Each draw is clipped to a rounded rectangle that covers the area inside the padding, and
 * ImageView then draws the image into it. The corner radius is converted from dp once, in the
 * constructor.
 */
package com.belvilin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image with rounded corners (course covers).
 */
public class RoundImageView extends ImageView {

    /** Corner radius in dp. */
    private static final float RADIUS_DP = 6;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is rounded to whole pixels using the context's density: 6 dp at density 2
        // gives 12.5, which becomes 12 px.
        mRadius = UnitConversionUtil.dpToPx(context, RADIUS_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // The save and restore limit the clip to this view's own image draw.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
