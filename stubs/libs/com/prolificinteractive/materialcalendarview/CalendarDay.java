// Stand-in for the unserved material-calendarview 2.x library: a calendar date value (year, month 1..12, day).
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public final class CalendarDay {

    private final int year, month, day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** month runs 1..12 */
    public static CalendarDay from(int year, int month, int day) {
        // No date check here: an impossible date such as month 13 is kept as given, where the
        // library builds a LocalDate and throws.
        return new CalendarDay(year, month, day);
    }

    public static CalendarDay from(org.threeten.bp.LocalDate date) {
        return date == null ? null : new CalendarDay(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    public static CalendarDay today() {
        Calendar c = Calendar.getInstance();
        return new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDay() { return day; }

    int key() { return year * 10000 + month * 100 + day; }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && ((CalendarDay) o).key() == key();
    }

    @Override
    public int hashCode() { return key(); }

    @Override
    public String toString() { return "CalendarDay{" + year + "-" + month + "-" + day + "}"; }
}
