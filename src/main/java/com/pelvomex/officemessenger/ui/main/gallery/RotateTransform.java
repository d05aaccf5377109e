/*
 * Glide transformation that rotates each loaded bitmap by a fixed angle in degrees, set at
 * construction.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片旋转Transformation
 * 用于自定义glide图片的旋转角度
 */
class RotateTransform extends BitmapTransformation {
    private final float rotation;

    public RotateTransform(Context context, int rotation) {
        super(context);
        this.rotation = rotation;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap tempBitmap;
        // A zero angle returns the input bitmap itself; otherwise the whole bitmap is redrawn
        // through the rotation matrix with filtering.
        if (rotation != 0)
            tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        else
            tempBitmap = bitmap;

        return tempBitmap;
    }

    @Override
    public String getId() {
        return "rotate" + rotation;
    }
}
