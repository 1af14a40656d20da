/*
 * Marks one calendar day as a day without a chosen meal. MaterialCalendarView asks shouldDecorate
 * for each visible day and calls decorate only for the day that matches. That day gets white text
 * over the ic_not_selected_circle selection drawable.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.LocalDate;

public  class MealNotSelectedDecorator implements DayViewDecorator {

    private static final int color = Color.parseColor("#D3474C");
    private CalendarDay date;

    private final Drawable highlightDrawable;
    private final Drawable drawable;
    public MealNotSelectedDecorator(Activity context, CalendarDay date) {
        this.date = date;
        highlightDrawable = new ColorDrawable(color);
        drawable = context.getResources().getDrawable(R.drawable.ic_not_selected_circle);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // A null date matches no day, and the match uses CalendarDay equality, so year, month and
        // day must all agree.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setSelectionDrawable(drawable);
    }

    /**
     * Converts the LocalDate to a CalendarDay, so later shouldDecorate calls compare against the
     * new day.
     */
    public void setDate(LocalDate date) {
        this.date = CalendarDay.from(date);
    }
}
