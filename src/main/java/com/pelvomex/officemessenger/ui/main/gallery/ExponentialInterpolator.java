/*
 * Maps animation progress through curve(x) = 1 - base^-x + slope*x, scaled so that progress 0
 * gives 0 and progress 1 gives exactly 1.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.animation.TimeInterpolator;

@SuppressWarnings("WeakerAccess")
public class ExponentialInterpolator implements TimeInterpolator {

    private final int base;
    private final int slope;
    private final float scale;

    public ExponentialInterpolator(int base, int slope) {
        this.base = base;
        this.slope = slope;
        // For example, base 2 and slope 0 give curve(1) = 0.5, so scale = 2 and
        // getInterpolation(1) = 1.
        scale = 1f / curve(1f, this.base, this.slope);
    }

    private static float curve(float x, int base, int slope) {
        return (float) -Math.pow(base, -x) + 1f + slope * x;
    }

    @Override
    public float getInterpolation(float value) {
        return scale * curve(value, base, slope);
    }

}
