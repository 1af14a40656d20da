/*
 * Unit tests of AppHelper's date rules, digit conversion and null removal, run as plain JUnit.
 * Every expected date is an ISO string built from LocalDate.now(), so each check holds relative to
 * the day the tests run. The tests that read the meal plan fill MealsSelection's static lists and
 * first valid date, and clearPlan empties them after each test.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.time.LocalDate;
import java.util.Locale;

/**
 * AppHelper's date rules and digit conversion, as the date screens use them.
 */
public class AppHelperTest {

    /**
     * ISO yyyy-MM-dd of today shifted by plusDays; from 2024-03-01, plusDays 3 gives "2024-03-04".
     */
    private static String today(int plusDays) {
        return LocalDate.now().plusDays(plusDays).toString();
    }

    /**
     * The MealsSelection fields are static and outlive each test instance, so without this reset a
     * plan set in one test would still be there in the next.
     */
    @After
    public void clearPlan() {
        MealsSelection.arr_selectedDays.clear();
        MealsSelection.arr_freezedDays.clear();
        MealsSelection.first_valid_selection_date = null;
    }

    @Test
    public void checkDatesIsOnOrBefore() {
        assertTrue(AppHelper.CheckDates("2024-03-01", "2024-03-02"));
        assertTrue(AppHelper.CheckDates("2024-03-02", "2024-03-02"));
        assertFalse(AppHelper.CheckDates("2024-03-03", "2024-03-02"));
        // MyEditTextDatePicker passes unpadded dates
        assertTrue(AppHelper.CheckDates("2024-3-5", "2024-03-05"));
    }

    @Test
    public void compareTwoDatesIsStrictlyBefore() {
        assertTrue(AppHelper.compareTwoDates("2024-03-01", "2024-03-02"));
        // Equal dates give false here, where CheckDates gives true.
        assertFalse(AppHelper.compareTwoDates("2024-03-02", "2024-03-02"));
        assertFalse(AppHelper.compareTwoDates("2024-03-03", "2024-03-02"));
    }

    @Test
    public void dateByIncrementRollsOverMonthAndYearEnds() {
        // 2024 is a leap year, so two days after February 28 passes the 29th and lands on March 1.
        assertEquals("2024-03-01", AppHelper.getDateByIncrement("2024-02-28", 2));
        assertEquals("2025-01-02", AppHelper.getDateByIncrement("2024-12-30", 3));
        assertEquals("2023-12-31", AppHelper.getDateByIncrement("2024-01-01", -1));
    }

    @Test
    public void todayIsPaddedAsciiEvenInArabic() {
        // The default locale is JVM-wide; the finally restores it so later tests don't run in
        // Arabic.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals(today(0), AppHelper.getTodayDate());
            assertEquals(today(3), AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 3));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void newSubscriptionStartsAfterEndButNotBeforeTodayPlusThree() {
        // a subscription ending in ten days: the day after it
        assertEquals(today(11), AppHelper.getNewSubscriptionStartingDate(today(10)));
        // ending tomorrow (or already over, or none): the earliest allowed start
        assertEquals(today(3), AppHelper.getNewSubscriptionStartingDate(today(1)));
        // An empty end date is handled like a subscription already over.
        assertEquals(today(3), AppHelper.getNewSubscriptionStartingDate(""));
    }

    @Test
    public void closestValidDateIsFirstEditablePlanDay() {
        // Today+1 is before the first valid date and today+4 is frozen, so today+5 is the first
        // selected day left; with no selected days the first valid date itself comes back.
        MealsSelection.first_valid_selection_date = today(3);
        MealsSelection.arr_selectedDays.add(today(1));
        MealsSelection.arr_selectedDays.add(today(4));
        MealsSelection.arr_selectedDays.add(today(5));
        MealsSelection.arr_freezedDays.add(today(4));
        assertEquals(today(5), AppHelper.getClosestValidDateFromToday());

        MealsSelection.arr_selectedDays.clear();
        assertEquals(today(3), AppHelper.getClosestValidDateFromToday());
    }

    @Test
    public void arabicDigitsBecomeAscii() {
        // Arabic-Indic digits here and Persian-style digits below both map to ASCII, while the
        // plus sign, the space and ASCII digits stay as they are.
        assertEquals("96512345", AppHelper.arabicToDecimal("٩٦٥١٢٣٤٥"));
        assertEquals("+965 1234", AppHelper.arabicToDecimal("+۹۶۵ 1234"));
    }

    @Test
    public void removeNullValuesKeepsOrder() {
        assertArrayEquals(new String[]{"a", "c"}, AppHelper.removeNullValues(new String[]{"a", null, "c", null}));
    }
}
