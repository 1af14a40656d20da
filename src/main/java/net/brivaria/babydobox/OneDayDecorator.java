/*
 * Marks a single calendar day with white text and the today-circle selection drawable. That day is
 * today when constructed, or the day last given to setDate. shouldDecorate compares each day with
 * it by equality.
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

/**
 * Decorate a single day (today by default) with a circle
 */
public class OneDayDecorator implements DayViewDecorator {

    private static final int color = Color.parseColor("#D3474C");
    private CalendarDay date;
    private final Drawable drawable;

    private final Drawable highlightDrawable = new ColorDrawable(color);

    public OneDayDecorator(Activity context) {
        date = CalendarDay.today();
        drawable = context.getResources().getDrawable(R.drawable.today_circle_background);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setSelectionDrawable(drawable);
    }

    /**
     * Converts the LocalDate to a CalendarDay, so later equality checks in shouldDecorate compare
     * like types. Days already drawn keep their look until the calendar asks the decorators again.
     */
    public void setDate(LocalDate date) {
        this.date =  CalendarDay.from(date);
    }
}
