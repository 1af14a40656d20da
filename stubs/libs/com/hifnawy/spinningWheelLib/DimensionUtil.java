// Stand-in for the unserved spinningWheelLib library: pixel to dp conversion with the system display density.
package com.hifnawy.spinningWheelLib;

import android.content.res.Resources;

public final class DimensionUtil {

    private DimensionUtil() {
    }

    public static float convertPixelsToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
