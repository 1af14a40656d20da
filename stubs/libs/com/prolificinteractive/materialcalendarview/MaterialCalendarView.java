// Stand-in for the unserved material-calendarview 2.x library: a month grid of clickable day cells (TextViews
// whose text is the day number) with prev/next paging, multiple selection, min/max dates and day decorators.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<CalendarDay> selected = new ArrayList<>();
    private final TextView title;
    private final TextView prev, next;
    private final TextView[] cells = new TextView[42];
    private YearMonth month = YearMonth.now();
    private CalendarDay minDate, maxDate;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // The calendar attributes in attrs are never read in this stub, while the library reads
        // its own calendar attributes, such as the selection colour, from them.
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        prev = headerText(context, "<");
        title = headerText(context, "");
        next = headerText(context, ">");
        prev.setOnClickListener(v -> page(-1));
        next.setOnClickListener(v -> page(1));
        header.addView(prev, new LayoutParams(dp(48), dp(48)));
        header.addView(title, new LayoutParams(0, dp(48), 1));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays(); // index 1 = Sunday
        for (int i = 1; i <= 7; i++) {
            TextView t = new TextView(context);
            t.setText(names[i]);
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Color.GRAY);
            weekDays.addView(t, new LayoutParams(0, dp(32), 1));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cells[r * 7 + c] = cell;
                row.addView(cell, new LayoutParams(0, dp(40), 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    private TextView headerText(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return t;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /** Selects or unselects a day without calling the listener. */
    public void setDateSelected(CalendarDay day, boolean select) {
        if (day == null) return;
        selected.remove(day);
        if (select) selected.add(day);
        render();
    }

    public List<CalendarDay> getSelectedDates() {
        return new ArrayList<>(selected);
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator == null) return;
        decorators.add(decorator);
        render();
    }

    public void addDecorators(DayViewDecorator... list) {
        decorators.addAll(Arrays.asList(list));
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay min = minDate, max = maxDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        /**
         * The mode is ignored in this stub, while the library can also switch to a week view.
         */
        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            return this; // only the month grid exists
        }

        public void commit() {
            minDate = min;
            maxDate = max;
            YearMonth shown = month;
            if (minDate != null && month.isBefore(monthOf(minDate))) shown = monthOf(minDate);
            else if (maxDate != null && month.isAfter(monthOf(maxDate))) shown = monthOf(maxDate);
            showMonth(shown);
        }
    }

    private static YearMonth monthOf(CalendarDay d) {
        return YearMonth.of(d.getYear(), d.getMonth());
    }

    private boolean inRange(CalendarDay d) {
        return (minDate == null || d.key() >= minDate.key()) && (maxDate == null || d.key() <= maxDate.key());
    }

    private void page(int delta) {
        YearMonth target = month.plusMonths(delta);
        if (minDate != null && target.isBefore(monthOf(minDate))) return;
        if (maxDate != null && target.isAfter(monthOf(maxDate))) return;
        showMonth(target);
    }

    private void showMonth(YearMonth target) {
        boolean changed = !target.equals(month);
        month = target;
        render();
        if (changed && monthListener != null)
            monthListener.onMonthChanged(this, CalendarDay.from(month.getYear(), month.getMonthValue(), 1));
    }

    /**
     * Every tap toggles the day and keeps earlier selections, as in the library's
     * multiple-selection mode; the library's default mode keeps only one selected day.
     */
    private void onDayClicked(CalendarDay day) {
        boolean nowSelected = !selected.contains(day);
        setDateSelected(day, nowSelected);
        if (dateListener != null) dateListener.onDateSelected(this, day, nowSelected);
    }

    private void render() {
        title.setText(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        prev.setEnabled(minDate == null || month.isAfter(monthOf(minDate)));
        next.setEnabled(maxDate == null || month.isBefore(monthOf(maxDate)));
        prev.setTextColor(prev.isEnabled() ? Color.BLACK : Color.LTGRAY);
        next.setTextColor(next.isEnabled() ? Color.BLACK : Color.LTGRAY);

        // Weeks always start on Sunday in this stub, whereas by default the library takes the
        // first day of the week from the locale.
        int offset = month.atDay(1).getDayOfWeek().getValue() % 7; // Sunday first
        int length = month.lengthOfMonth();
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int d = i - offset + 1;
            if (d < 1 || d > length) {
                cell.setText("");
                cell.setBackground(null);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                cell.setSelected(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(month.getYear(), month.getMonthValue(), d);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) decorator.decorate(facade);
            }
            boolean enabled = inRange(day);
            boolean isSelected = selected.contains(day);
            SpannableString label = new SpannableString(String.valueOf(d));
            for (Object span : facade.spans) {
                label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setText(label);
            cell.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
            cell.setSelected(isSelected);
            cell.setEnabled(enabled);
            cell.setBackground(isSelected ? copy(facade.selectionDrawable) : null);
            if (enabled) {
                cell.setOnClickListener(v -> onDayClicked(day));
            } else {
                cell.setOnClickListener(null);
                cell.setClickable(false);
            }
        }
    }

    private Drawable copy(Drawable d) {
        if (d == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(accentColor());
            return circle;
        }
        Drawable.ConstantState cs = d.getConstantState();
        return cs != null ? cs.newDrawable(getResources()).mutate() : d;
    }

    private int accentColor() {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, Color.LTGRAY);
        a.recycle();
        return color;
    }
}
