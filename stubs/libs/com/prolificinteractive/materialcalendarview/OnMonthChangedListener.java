// Stand-in for the unserved material-calendarview 2.x library: told when the calendar pages to another month.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
