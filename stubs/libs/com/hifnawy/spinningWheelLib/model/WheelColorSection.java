// Stand-in for the unserved spinningWheelLib library: WheelColorSection, a slice filled with a colour resource.
package com.hifnawy.spinningWheelLib.model;

public class WheelColorSection extends WheelSection {

    private final int colorRes;

    public WheelColorSection(int colorRes) {
        this.colorRes = colorRes;
    }

    /** The colour resource id given to the constructor. */
    public int getColor() {
        return colorRes;
    }

    @Override
    public SectionType getType() {
        return SectionType.COLOR;
    }
}
