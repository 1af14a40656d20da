// Stand-in for the unserved spinningWheelLib library: the events of a wheel spin.
package com.hifnawy.spinningWheelLib;

public interface WheelEventsListener {
    /** A fling has started. */
    void onWheelFlung();

    /** Another section has come under the marker; angle is the wheel's rotation in degrees. */
    void onWheelSectionChanged(int index, double angle);

    /** The wheel has come to rest with section index under the marker. */
    void onWheelSettled(int index, double angle);

    /** The spin is over (called right after onWheelSettled). */
    void onWheelStopped();
}
