// Stand-in for the unserved spinningWheelLib library: WheelDrawableSection, a slice showing a drawable resource.
package com.hifnawy.spinningWheelLib.model;

public class WheelDrawableSection extends WheelSection {

    private final int drawableRes;

    public WheelDrawableSection(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    @Override
    public SectionType getType() {
        return SectionType.DRAWABLE;
    }
}
