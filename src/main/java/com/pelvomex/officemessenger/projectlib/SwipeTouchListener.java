/*
 * Touch listener that feeds events to a GestureDetector and calls its ActionListener only on a
 * rightward fling; flings in other directions are only logged.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener
{
    private final GestureDetector gestureDetector;
    private ActionListener listener;

    public SwipeTouchListener(Context context, ActionListener listener)
    {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Not consuming the down event leaves it to the view's own handling.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            // Flings slower than 100 on both axes are ignored. The faster axis decides the
            // direction, and ties go to the vertical branch, so velocities 300 and -120 count as a
            // right swipe.
            if (Math.abs(velocityX) < 100 && Math.abs(velocityY) < 100) return false;

            if (Math.abs(velocityX) > Math.abs(velocityY))
            {
                if (velocityX >= 0)
                {
                    Log.i("TAG", "swipe right");

                    if (listener != null) listener.invoke();
                }
                else
                {
                    Log.i("TAG", "swipe left");
                }
            }
            else
            {
                if (velocityY >= 0)
                {
                    Log.i("TAG", "swipe down");
                }
                else
                {
                    Log.i("TAG", "swipe up");
                }
            }

            // The fling is never reported as consumed, even after the listener runs.
            return false;
        }
    }
}
