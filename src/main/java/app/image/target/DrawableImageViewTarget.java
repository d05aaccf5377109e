/*
 * Shows a loaded Glide drawable in an ImageView and drives its animation, wrapping nearly square
 * still images so they fill the view width. onResourceReady stores the drawable, sets its loop
 * count and starts it. onStart and onStop then restart or pause that same drawable as the host
 * lifecycle changes.
 */
package app.image.target;

import android.graphics.drawable.Animatable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class DrawableImageViewTarget
        extends ImageViewTarget<GlideDrawable> {

    private int loopCount;
    private GlideDrawable resource;

    public DrawableImageViewTarget(ImageView view) {
        // Passes -1 as the loop count, the value Glide treats as looping forever.
        this(view, -1);
    }

    public DrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
        // Animated drawables skip the squaring check and are shown as given.
        if (!drawable.isAnimated()) {
            // Nearly square drawables shown in nearly square views are wrapped to fill the view width.
            float viewRatio = (float) view.getWidth() / (float) view.getHeight();
            float dRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            // Both ratios must lie within 0.05 of 1. A 100x98 view gives about 1.020 and
            // qualifies, while a 100x90 view gives 1.111 and does not. A view with zero height
            // yields an infinite or NaN ratio, so the test fails and nothing is wrapped.
            if (Math.abs(viewRatio - 1f) <= 0.05f && Math.abs(dRatio - 1f) <= 0.05f) {
                drawable = new SquaringDrawable(drawable, view.getWidth());
            }
        }

        super.onResourceReady(drawable, anim);
        // Kept after the view is updated, so onStart and onStop act on the drawable actually
        // shown.
        this.resource = drawable;
        drawable.setLoopCount(loopCount);
        drawable.start();
    }

    @Override
    protected void setResource(GlideDrawable resource) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onStart() {
        // Null until the first load completes, so lifecycle calls before then do nothing.
        Animatable animatable = resource;
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        Animatable animatable = resource;
        if (animatable != null) {
            animatable.stop();
        }
    }
}
