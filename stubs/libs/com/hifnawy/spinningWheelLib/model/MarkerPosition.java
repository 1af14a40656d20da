// Stand-in for the unserved spinningWheelLib library: where the wheel's marker sits (the app uses TOP only).
package com.hifnawy.spinningWheelLib.model;

public enum MarkerPosition {
    TOP
}
