// Stand-in for the unserved spinningWheelLib library: WheelSection, one slice of the wheel; getType() tells which
// subclass it is.
package com.hifnawy.spinningWheelLib.model;

public abstract class WheelSection {

    public enum SectionType {
        TEXT, BITMAP, DRAWABLE, COLOR
    }

    public abstract SectionType getType();
}
