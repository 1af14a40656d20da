// Stand-in for the unserved spinningWheelLib library: WheelTextSection, a slice showing a text on a colour
// (both colours are colour values, not resource ids).
package com.hifnawy.spinningWheelLib.model;

import android.graphics.Color;

public class WheelTextSection extends WheelSection {

    private final String text;
    private int backgroundColor = Color.WHITE;
    private int foregroundColor = Color.BLACK;

    public WheelTextSection(String text) {
        this.text = text;
    }

    public WheelTextSection setSectionBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public WheelTextSection setSectionForegroundColor(int color) {
        foregroundColor = color;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    @Override
    public SectionType getType() {
        return SectionType.TEXT;
    }
}
