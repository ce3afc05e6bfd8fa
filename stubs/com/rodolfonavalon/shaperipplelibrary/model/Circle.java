// Stand-in for ShapeRipple's Circle: draws a ripple ring as a filled circle.
package com.rodolfonavalon.shaperipplelibrary.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShape {

    @Override
    public void onDraw(Canvas canvas, int x, int y, float radiusSize, int color, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(x, y, radiusSize, paint);
    }
}
