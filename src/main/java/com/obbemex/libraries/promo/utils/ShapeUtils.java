/*
 * Builds a filled parallelogram whose top edge is shifted right by half the height. For width 200
 * and height 40, the top runs from 20 to 200 and the bottom from 0 to 180. The bounds match the
 * path size, so the path is drawn unscaled.
 */
package com.obbemex.libraries.promo.utils;

import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.annotation.ColorInt;

public class ShapeUtils {

    public static ShapeDrawable getRectanglePromoShape(final int width, final int height, @ColorInt final int color) {
        int x = height / 2;
        Path path = new Path();
        path.moveTo(x, 0);
        path.lineTo(width, 0);
        path.lineTo(width - x, height);
        path.lineTo(0, height);
        path.lineTo(x, 0);
        PathShape shape = new PathShape(path, width, height);
        ShapeDrawable d = new ShapeDrawable(shape);
        d.getPaint().setColor(color);
        d.setBounds(0, 0, width, height);
        return d;
    }

}
