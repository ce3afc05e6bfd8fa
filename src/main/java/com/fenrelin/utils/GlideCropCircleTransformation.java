/*
 * Glide bitmap transformation that crops the centre square of the source, sized by its shorter
 * side, and paints it as an anti-aliased circle. It draws onto a transparent ARGB_8888 bitmap
 * taken from the pool when one is free, and newly created otherwise.
 */
package com.fenrelin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class GlideCropCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;

    public GlideCropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public GlideCropCircleTransformation(BitmapPool pool) {
        this.mBitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The output side is the shorter source side: 300x200 gives 200, with offsets width 50 and
        // height 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int width = (source.getWidth() - size) / 2;
        int height = (source.getHeight() - size) / 2;

        Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Shifting the shader by the offsets makes canvas point (0,0) sample source point (50,0)
        // in the 300x200 case, which centres the crop.
        if (width != 0 || height != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Centre and radius are both size/2, so the circle touches every edge and the corners
        // outside it stay transparent.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Wrapping with the pool lets Glide return the bitmap to it when the resource is recycled.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
