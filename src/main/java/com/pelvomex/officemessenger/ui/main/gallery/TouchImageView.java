package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image preview that fits the picture into the view, zooms with two fingers (1x to 3x) and pans
 * with one (ImageTouchListener). transX/transY hold the view's width and height, contentWidth and
 * contentHeight the fitted picture's size at scale 1.
 */
class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;

    final Matrix matrix = new Matrix();
    final PointF lastTouch = new PointF();
    final PointF startTouch = new PointF();
    // 0 idle, 1 dragging, 2 zooming
    int touchMode = 0;
    float scale = 1f;
    float transX;
    float transY;
    float contentWidth;
    float contentHeight;
    final ScaleGestureDetector gestureDetector;
    private final float[] values = new float[9];

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setOnTouchListener(new ImageTouchListener(this));
    }

    /**
     * The part of a drag step that may be applied: none while the picture fits in the view.
     */
    float clampTrans(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    // Keeps the picture inside the view: centred when smaller, edge to edge when larger.
    private static float fixedTrans(float trans, float viewSize, float contentSize) {
        float min;
        float max;
        if (contentSize <= viewSize) {
            min = 0;
            max = viewSize - contentSize;
        } else {
            min = viewSize - contentSize;
            max = 0;
        }
        if (trans < min) return min - trans;
        if (trans > max) return max - trans;
        return 0;
    }

    void fixTrans() {
        matrix.getValues(values);
        float fixX = fixedTrans(values[Matrix.MTRANS_X], transX, contentWidth * scale);
        float fixY = fixedTrans(values[Matrix.MTRANS_Y], transY, contentHeight * scale);
        if (fixX != 0 || fixY != 0) matrix.postTranslate(fixX, fixY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        transX = MeasureSpec.getSize(widthMeasureSpec);
        transY = MeasureSpec.getSize(heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (scale != 1f || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;

        // Fit centre at scale 1.
        float fit = Math.min(transX / drawable.getIntrinsicWidth(), transY / drawable.getIntrinsicHeight());
        contentWidth = drawable.getIntrinsicWidth() * fit;
        contentHeight = drawable.getIntrinsicHeight() * fit;
        matrix.setScale(fit, fit);
        matrix.postTranslate((transX - contentWidth) / 2, (transY - contentHeight) / 2);
        setImageMatrix(matrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            factor = target / scale;
            scale = target;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTrans();
            return true;
        }
    }
}
