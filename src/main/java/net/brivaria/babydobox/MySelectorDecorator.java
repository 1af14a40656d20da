package net.brivaria.babydobox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Use a custom selector
 */
public class MySelectorDecorator implements DayViewDecorator {

    private final Drawable drawable;

    public MySelectorDecorator(Activity context) {
        // Loaded once and shared by every decorated day.
        drawable = context.getResources().getDrawable(R.drawable.selected_circle_background);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matches days 1 to 10 of every shown month, regardless of what the user selected.
        return day.getDay() <= 10;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setSelectionDrawable(drawable);
    }
}
