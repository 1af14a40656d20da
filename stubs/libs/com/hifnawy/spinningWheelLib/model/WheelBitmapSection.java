// Stand-in for the unserved spinningWheelLib library: WheelBitmapSection, a slice showing a picture.
package com.hifnawy.spinningWheelLib.model;

import android.graphics.Bitmap;

public class WheelBitmapSection extends WheelSection {

    private final Bitmap bitmap;

    public WheelBitmapSection(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public SectionType getType() {
        return SectionType.BITMAP;
    }
}
