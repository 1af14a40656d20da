// Stand-in for the unserved material-calendarview 2.x library: collects what decorators set on one day cell.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable selectionDrawable;

    DayViewFacade() {
    }

    /** A span applied to the whole day label. */
    public void addSpan(Object span) {
        if (span != null) spans.add(span);
    }

    /** The cell background while the day is selected. */
    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }
}
