/*
 * Eases animation progress: fast at both ends, slower around the midpoint.
 */
package com.evratec.guanhubao.custom;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {
    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        // Example: 0.125 gives 0.25, 0.5 gives 0.5, and 0.875 gives 0.75.
        return input < 0.5 ? (float) Math.pow(input * 2, POW) * 0.5f : (float) Math
                .pow((1 - input) * 2, POW) * -0.5f + 1;
    }
}
