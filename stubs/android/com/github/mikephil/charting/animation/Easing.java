// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// only the easing the app uses.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption { EaseInOutCubic }

    /** Maps linear time 0..1 onto the eased progress 0..1; null means linear. */
    public static float apply(EasingOption option, float t) {
        if (option == null) return t;
        return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
    }
}
