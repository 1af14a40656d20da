/*
 * Renders one cell per CalendarDayCell in a calendar RecyclerView. Each cell is styled by looking
 * up its date string in static collections on MealsSelection: selected, frozen and three_days_skip
 * days, per-day meal flags, the current selected date and the first valid selection date. Each
 * bind also rewrites the shared month/year header and decides whether the cell's close icon is
 * visible and forwards taps to OnCancelListener. Taps on the cell itself reach OnItemListener
 * through CalendarViewHolder. The mode string changes how some dates are styled, and the context
 * string together with the IS_FUTURE_SUBSCRIPTION preference can hide the close icon on every
 * cell.
 */
package net.brivaria.babydobox;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.TextStyle;

import java.util.ArrayList;
import java.util.Locale;

class CalendarAdapter extends RecyclerView.Adapter<CalendarViewHolder>
{
    /**
     * Stored as given by the caller; the cells shown and getItemCount follow that list.
     */
    private final ArrayList<CalendarDayCell> daysOfMonth;
    private final ArrayList<String> daysDisplayName;
    private final OnItemListener onItemListener;
    private final RecyclerView.LayoutManager layoutManager;
    private final String monthYear;
    private final TextView monthYearText;
    private final OnCancelListener onCancelListener;
    private final Context ctx;
    private LocalDate selectedDate;
    String currentMonth = "";
    String currentYear = "";
    String currentMonthYear = "";
    String context = "";
    SharedPreferences sharedPrefs;
    /**
     * Stays "0" until the first onCreateViewHolder reads the preference.
     */
    String is_future_subscription = "0";
    /**
     * An empty mode selects the meal-selection styling for the current date and the greyed
     * first-valid date; any other value uses the plain day-selected border.
     */
    String mode = "";

    public CalendarAdapter(Context ctx, ArrayList<CalendarDayCell> daysOfMonth, ArrayList<String> daysDisplayName, OnItemListener onItemListener,
                           RecyclerView.LayoutManager layoutManager, String monthYear, final TextView monthYearText, OnCancelListener onCancelListener, String _context, String _mode)
    {
        this.ctx = ctx;
        this.daysOfMonth = daysOfMonth;
        this.daysDisplayName = daysDisplayName;
        this.onItemListener = onItemListener;
        this.layoutManager = layoutManager;
        this.monthYear = monthYear;
        this.monthYearText = monthYearText;
        this.onCancelListener = onCancelListener;
        // An empty argument is stored as "".
        this.context = AppHelper.isEmptyString(_context) ? "" : _context;
        this.mode = AppHelper.isEmptyString(_mode) ? "" : _mode;
    }

    @NonNull
    @Override
    public CalendarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_cell, parent, false);

        // Recomputed and the preference re-read each time a holder is created, not on each bind,
        // so later flag changes reach only newly created holders.
        selectedDate = LocalDate.now();
        currentMonth = selectedDate.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        currentYear = String.valueOf(selectedDate.getYear());
        currentMonthYear = currentMonth + " " + currentYear;

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        is_future_subscription = sharedPrefs.getString("IS_FUTURE_SUBSCRIPTION", "0");

        return new CalendarViewHolder(view, onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final CalendarViewHolder holder, final int position)
    {
        holder.dayOfMonth.setText(daysOfMonth.get(position).dayIndex);
        holder.tv_day_name.setText(daysOfMonth.get(position).dayDisplayName);

        String monthname =  "";

        // The Arabic month name is shown when AppHelper.isAr is true, otherwise the English
        // MonthName.
        if(AppHelper.isAr(ctx))
            monthname = daysOfMonth.get(position).ArabicMonthName;
        else
            monthname = daysOfMonth.get(position).MonthName;

        // Every bind overwrites this shared header, so it shows the month of the last cell bound;
        // scrolling back to a cell of an earlier month switches it back.
        monthYearText.setText(monthname + " " + daysOfMonth.get(position).year);


        //COLOR SECTION
        if(AppHelper.compareTwoDates(daysOfMonth.get(position).date, AppHelper.getTodayDate()) && MealsSelection.arr_selectedDays.contains(daysOfMonth.get(position).date))
        {
            // Branches are tried top to bottom and the first match wins, so the today checks come
            // before frozen, skip, meal-flag and selection styling. This branch handles a date for
            // which compareTwoDates against today holds and that is in arr_selectedDays.
            holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.redish));
            holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.white));
            holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.white));
            holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
            holder.fl_border.setBackground(null);
        }
        else if(AppHelper.compareTwoDates(daysOfMonth.get(position).date, AppHelper.getTodayDate()) && !MealsSelection.arr_selectedDays.contains(daysOfMonth.get(position).date))
        {
            // Same today comparison, but the date is not selected, giving the default look.
            holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
            holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
            holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
            holder.tv_day_name.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
            holder.fl_border.setBackground(null);
        }
        else if (MealsSelection.arr_freezedDays.contains(daysOfMonth.get(position).date))
        {
            {
                // Frozen styling is reached only when both today comparisons above failed.
                holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(android.R.color.holo_purple));
                holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.white));
                holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.white));
                holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
                holder.fl_border.setBackground(null);
            }
        }
        else if (MealsSelection.three_days_skip.contains(daysOfMonth.get(position).date) && !MealsSelection.arr_selectedDays.contains(daysOfMonth.get(position).date))
        {
            {
                // An unselected skip day looks like the default cell.
                holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
                holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
                holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
                holder.tv_day_name.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
                holder.fl_border.setBackground(null);
            }
        }


        else if(MealsSelection.three_days_skip.contains(daysOfMonth.get(position).date) && MealsSelection.arr_selectedDays.contains(daysOfMonth.get(position).date) && daysOfMonth.get(position).date.equalsIgnoreCase(MealsSelection.curSelectedDate))
        {
            {
                // Has to stay ahead of the next branch, which tests the same first two conditions
                // without curSelectedDate; otherwise the skip-selected border would never be
                // drawn.
                holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(android.R.color.holo_orange_dark));
                holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.white));
                holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.white));
                holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
                holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.bg_three_days_skip_selected));
            }
        }

        else if(MealsSelection.three_days_skip.contains(daysOfMonth.get(position).date) && MealsSelection.arr_selectedDays.contains(daysOfMonth.get(position).date))
        {
            {
                holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(android.R.color.holo_orange_dark));
                holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.white));
                holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.white));
                holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
                holder.fl_border.setBackground(null);
            }
        }

        else
        if(MealsSelection.hashMap_isMealSelected.containsKey(daysOfMonth.get(position).date) && MealsSelection.hashMap_isMealSelected.get(daysOfMonth.get(position).date).equalsIgnoreCase("1") && daysOfMonth.get(position).date.equalsIgnoreCase(MealsSelection.curSelectedDate))
        {

            // containsKey is checked before get, so dates with no entry fall through; only the
            // value "1" counts as a selected meal.
            holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
            holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.bg_meals_selected));
            holder.iv_status.setImageResource(R.drawable.ic_day_meal_selected);
            holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
            holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.black));
        }
        else if(MealsSelection.hashMap_isMealSelected.containsKey(daysOfMonth.get(position).date) && MealsSelection.hashMap_isMealSelected.get(daysOfMonth.get(position).date).equalsIgnoreCase("1"))
        {

            // Meal marked "1" but not the current date: yellow card without a border.
            holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.yellowish));
            holder.iv_status.setImageResource(R.drawable.ic_day_meal_selected);
            holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
            holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.black));
            holder.fl_border.setBackground(null);
        }
        else if(daysOfMonth.get(position).date.equalsIgnoreCase(MealsSelection.curSelectedDate))
        {
            // Current date without a meal flag: empty mode adds the meal-selected border, any
            // other mode the day-selected border.
            if(AppHelper.isEmptyString(mode))
            {
                holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
                holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
                holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.black));
                holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.bg_meals_selected));
                holder.iv_status.setImageResource(R.drawable.ic_day_meal_notselected);
            }
            else{
                {
                    holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
                    holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
                    holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
                    holder.tv_day_name.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
                    holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.bg_day_selected));
                }
            }
        }else if (MealsSelection.arr_selectedDays.contains(daysOfMonth.get(position).date)) {
            {
                // Selected day without a meal flag: yellow card with the meal-not-selected icon.
                holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.yellowish));
                holder.iv_status.setImageResource(R.drawable.ic_day_meal_notselected);
                holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
                holder.tv_day_name.setTextColor(ctx.getResources().getColor(android.R.color.black));
                holder.fl_border.setBackground(null);
            }
        }else if(AppHelper.isEmptyString(mode) && AppHelper.compareTwoDates(daysOfMonth.get(position).date, MealsSelection.first_valid_selection_date))
        {
            // Only in empty mode, dates for which compareTwoDates against
            // first_valid_selection_date holds get grey text.
            holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
            holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
            holder.dayOfMonth.setTextColor(ctx.getResources().getColor(R.color.gray1));
            holder.tv_day_name.setTextColor(ctx.getResources().getColor(R.color.gray1));
            holder.fl_border.setBackground(null);
        }
        else {
            // The default look applies when no other branch matched.
            holder.cv_root.setCardBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
            holder.iv_status.setImageResource(R.drawable.ic_day_notselected);
            holder.dayOfMonth.setTextColor(ctx.getResources().getColor(android.R.color.black));
            holder.tv_day_name.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
            holder.fl_border.setBackground(null);
        }

        //CANCEL SECTION
        if(!AppHelper.CheckDates(daysOfMonth.get(position).date, AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 2)) && !(MealsSelection.arr_freezedDays.contains(daysOfMonth.get(position).date)))
        {
            // Reached only when CheckDates(date, today moved 2 days on by getDateByIncrement) is
            // false and the date is not frozen; then only dates in arr_selectedDays show the close
            // icon.
            if(MealsSelection.arr_selectedDays.contains(daysOfMonth.get(position).date))
            {
                holder.iv_close.setVisibility(View.VISIBLE);
            }
            else{
                holder.iv_close.setVisibility(View.GONE);
            }
        }
        else{
            holder.iv_close.setVisibility(View.GONE);
        }

        // Both tests are evaluated; when the stored flag is "1" and context is
        // "current_subscription", the icon is hidden even if the block above showed it, and no new
        // listener is set.
        if(is_future_subscription.equalsIgnoreCase("1") & context.equalsIgnoreCase("current_subscription"))
        {
            holder.iv_close.setVisibility(View.GONE);
        }
        else{
            holder.iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position this cell was bound at and the close icon view.
                    onCancelListener.onCancelClick(position, holder.iv_close);
                }
            });
        }

    }

    @Override
    public int getItemCount()
    {
        return daysOfMonth.size();
    }

    public interface OnItemListener
    {
        /**
         * Receives the adapter position, the day-number text and the tapped item view.
         */
        void onItemClick(int position, String dayText, View root);
    }

    public interface OnCancelListener
    {
        /**
         * Receives the bound position and the close icon that was tapped.
         */
        void onCancelClick(int position, View imageView);
    }
}
