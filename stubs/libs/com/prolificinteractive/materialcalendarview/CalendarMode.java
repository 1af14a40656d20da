// Stand-in for the unserved material-calendarview 2.x library: the display mode (only a month grid exists here).
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS
}
