/*
 * Holds one calendar day as CalendarAdapter shows it: day number and day name texts, English and
 * Arabic month names, year, and the date string used as the key into MealsSelection's collections.
 */
package net.brivaria.babydobox;

public class CalendarDayCell {


    String dayIndex;
    String dayDisplayName;
    String MonthName;
    String ArabicMonthName;
    String year;
    String date;
    boolean isSelected;
    int position;

    public CalendarDayCell(String dayIndex, String dayDisplayName, String monthName, String arabicMonthName, String year, String date, boolean isSelected, int position) {
        this.dayIndex = dayIndex;
        this.dayDisplayName = dayDisplayName;
        MonthName = monthName;
        ArabicMonthName = arabicMonthName;
        this.year = year;
        this.date = date;
        this.isSelected = isSelected;
        this.position = position;
    }
}
