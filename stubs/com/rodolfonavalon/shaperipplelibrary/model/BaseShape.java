// Stand-in for ShapeRipple's BaseShape: the shape one ripple ring is drawn with.
package com.rodolfonavalon.shaperipplelibrary.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class BaseShape {

    public abstract void onDraw(Canvas canvas, int x, int y, float radiusSize, int color, Paint paint);
}
