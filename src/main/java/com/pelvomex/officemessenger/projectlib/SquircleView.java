/*
 * Clips an image view to a superellipse outline that fills the view's bounds. onSizeChanged
 * rebuilds one shared Path from 121 points each time the size changes. onDraw then clips the
 * canvas to that path before the image view draws, so drawing depends on the path built at the
 * last size change.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view drawn inside a squircle (superellipse |x|^4 + |y|^4 = 1 fitted to the view), used for
 * member photos in the file box menu.
 */
public class SquircleView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public SquircleView(Context context) {
        super(context);
    }

    public SquircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resetting first stops the outline from an earlier size being kept alongside the new one.
        clipPath.reset();
        float rx = w / 2f;
        float ry = h / 2f;
        // Steps of 3 degrees give 121 points, and the point at 360 lands on the starting point
        // before close() joins the outline.
        for (int i = 0; i <= 360; i += 3) {
            double t = Math.toRadians(i);
            double c = Math.cos(t);
            double s = Math.sin(t);
            // x = sign(cos t) * |cos t|^(2/n), y likewise, with n = 4
            float x = rx + (float) (Math.signum(c) * Math.sqrt(Math.abs(c)) * rx);
            // For example, at 45 degrees cos and sin are both about 0.707, whose square root is
            // about 0.841. The point then sits 0.841 of each radius from the center, further out
            // than a circle's 0.707, which squares off the corners.
            float y = ry + (float) (Math.signum(s) * Math.sqrt(Math.abs(s)) * ry);
            if (i == 0) clipPath.moveTo(x, y);
            else clipPath.lineTo(x, y);
        }
        clipPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeping the save count lets restoreToCount undo the clip, so drawing that follows on
        // this canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
