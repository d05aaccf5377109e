/*
 * Drives finger panning of a TouchImageView and turns a short tap into a click. Every event goes
 * first to the view's gesture detector. The listener then updates the view's shared lastTouch,
 * startTouch, touchMode and matrix fields. A drag starts at ACTION_DOWN, which sets mode 1,
 * continues through ACTION_MOVE steps, and ends at ACTION_UP or ACTION_POINTER_UP, which set mode
 * 0.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片预览画面用的触摸事件监听器
 */
class ImageTouchListener implements View.OnTouchListener {

    final TouchImageView touchImage;
	
	ImageTouchListener(TouchImageView  touchImage) {
		this.touchImage = touchImage;
	}
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchImage.gestureDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchImage.lastTouch.set(current);
                touchImage.startTouch.set(touchImage.lastTouch);
                // 1: 拖动中
                touchImage.touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchImage.touchMode == 1) {
                    float deltaX = current.x - touchImage.lastTouch.x;
                    float deltaY = current.y - touchImage.lastTouch.y;
                    // Each step moves by the finger's delta since the last event, limited by
                    // clampTrans against the scaled content size; fixTrans then corrects the
                    // matrix.
                    float fixTransX = touchImage.clampTrans(deltaX, touchImage.transX, touchImage.contentWidth * touchImage.scale);
                    float fixTransY = touchImage.clampTrans(deltaY, touchImage.transY, touchImage.contentHeight * touchImage.scale);
                    touchImage.matrix.postTranslate(fixTransX, fixTransY);
                    touchImage.fixTrans();
                    touchImage.lastTouch.set(current.x, current.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchImage.touchMode = 0;
                // Distances are truncated to int, so a lift 2.9 px from the start counts as 2 and
                // still clicks.
                int xDiff = (int) Math.abs(current.x - touchImage.startTouch.x);
                int yDiff = (int) Math.abs(current.y - touchImage.startTouch.y);
                if (xDiff < 3 && yDiff < 3) {
                    touchImage.performClick();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:

                touchImage.touchMode = 0;
                break;
        }

        // Applied after every event, and true is returned so the rest of the gesture keeps
        // arriving here.
        touchImage.setImageMatrix(touchImage.matrix);
        touchImage.invalidate();
        return true;
    }
}
