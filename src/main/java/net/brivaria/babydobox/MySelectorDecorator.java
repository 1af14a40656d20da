package net.brivaria.babydobox;

import android.app.Activity;
import android.graphics.drawable.Drawable;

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
        // Matches every shown day; the selector only shows on the selected one.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }
}
