// Stand-in for the unserved material-calendarview 2.x library: told when a tap selects or unselects a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
