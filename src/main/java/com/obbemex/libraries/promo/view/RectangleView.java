/*
 * Draws a filled parallelogram that spans the view, in a color that can be changed at run time.
 * init builds a path-based ShapeDrawable for a given size, applies the stored color and sets the
 * drawable's bounds. onSizeChanged calls init again so the shape follows the view's real size, and
 * onDraw paints the drawable. setColor updates the stored color and the current paint, then
 * redraws.
 */
package com.obbemex.libraries.promo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class RectangleView extends View {

    private ShapeDrawable mDrawable;
    /**
     * Kept as a field so each rebuild in init reapplies the color last passed to setColor rather
     * than resetting it.
     */
    private int mColor = 0xff74ac23;

    public RectangleView(Context context) {
        super(context);
        init(300, 50);
    }

    public RectangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Before layout, getWidth and getHeight return 0, so the shape has zero size until
        // onSizeChanged rebuilds it.
        init(getWidth(), getHeight());
    }

    void init(int width, int height) {
        mDrawable = new ShapeDrawable(getPathShape(width, height));
        mDrawable.getPaint().setColor(mColor);
        mDrawable.setBounds(0, 0, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init(getWidth(), getHeight());
    }

    // Parallelogram slanted by half the height on each side
    private PathShape getPathShape(int width, int height) {
        // With width 300 and height 50, x is 25 and the corners are (25,0), (300,0), (275,50) and
        // (0,50).
        int x = height / 2;
        Path path = new Path();
        path.moveTo(x, 0);
        path.lineTo(width, 0);
        path.lineTo(width - x, height);
        path.lineTo(0, height);
        path.lineTo(x, 0);
        return new PathShape(path, width, height);
    }

    public void setColor(@ColorInt int color) {
        mColor = color;
        // Both constructors run init, so mDrawable is already set by the time this is called.
        mDrawable.getPaint().setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }
}
