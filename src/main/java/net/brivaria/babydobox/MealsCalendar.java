/*
 * Shows the user's meal days on a month calendar, lets them swap days for others, and saves the
 * result to the server. onCreateView reads the API token and calls initViews, which works out
 * today, the two blocked days after it and the first valid day, then fetches the user's days with
 * call_api_getUserDays. That response selects every returned day, sets the earliest one as the
 * minimum date and points sys_calendar_obj at the day after the last one. onDateSelected then
 * decides each tap against arr_selected_dates, str_first_selected_date and
 * first_valid_selection_date. A deselected day is replaced by the next day from sys_calendar_obj,
 * and the save dialog posts the widget's current selection through call_api_setUserDays.
 */
package net.brivaria.babydobox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealsCalendar extends Fragment implements OnDateSelectedListener,OnMonthChangedListener,View.OnClickListener {

    /**
     * Set to the host activity in onCreateView and used for preferences, strings, dialogs and
     * AppHelper calls, so nothing that uses it may run before onCreateView.
     */
    Context ctx;

    View rootView;
    MaterialCalendarView mcv_meals_calendar;
    TextView tv_next_month;
    /**
     * str_calc_date ends up holding the second blocked day in d/M/yyyy form, and
     * str_calc_date_format holds the same day as y-M-d, which is the form onDateSelected compares
     * against.
     */
    String str_calc_date = "", str_calc_date_format = "";
    /**
     * Cursor for replacement days. After initViews it sits on the second day after today. The
     * user-days response moves it to the day after the last returned day, and each deselection
     * hands out its date and then advances it by one day.
     */
    Calendar sys_calendar_obj;
    /**
     * curMonth and coming_month are 1-based (1 to 12), unlike Calendar.MONTH, and coming_month is
     * only used for the next-month label.
     */
    int curYear, curMonth, coming_month, curDay, packageDaysCount, starting_month;
    String json_url, curDate = "", curDateFormat = "", api_token = "", content, title, language,str_start_date, str_first_selected_date, first_valid_selection_date, last_updated_selected_date,last_updated_selected_date_format;
    Dialog dialog_date_selection_notice;
    FrameLayout fl_drawer, fl_back;
    TextView toolbarTextView, tv_content;
    int flag_lock = 1, flag_selection_direction = 1;
    SharedPreferences sharedPrefs;
    /**
     * Key under which the login token is stored in this app's shared preferences.
     */
    private static final String API_TOKEN ="API_TOKEN";
    /**
     * Selection in yyyy-M-d form without zero padding, rebuilt from the widget by
     * getSelectedDates. This is exactly the list call_api_setUserDays posts as "days".
     */
    String[] arr_days;
    String[] arr_days_format;
    /**
     * arr_out_of_selection_dates holds the two days after today. arr_selected_dates is the working
     * list of the user's days that onDateSelected checks taps against. The other two lists are
     * snapshots of the widget's selection, with arr_sorted_selected_dates in chronological order.
     * All of them use unpadded d/M/yyyy strings.
     */
    List<String> arr_out_of_selection_dates, arr_sorted_selected_dates = new ArrayList<String>(), arr_selected_dates, arr_selected_dates_updated;
    List<String> arr_prev_selected_dates;
    Button btn_save;
    ProgressDialog pd;
    /**
     * Shared d/M/yyyy formatter. Formatting gives unpadded strings, so they match the keys built
     * by hand elsewhere, such as "7/3/" plus the year.
     */
    SimpleDateFormat sdf1;
    /**
     * user_days_count is set to the number of entries in the last user-days response.
     */
    int timesCalled = 1, user_days_count;
    FragmentManager fragmentManager;
    SharedPreferences.Editor editor;
    String context;


    /**
     * Initialised empty in initViews; getSelectedDates and getUpdatedSelectedDates each declare a
     * local with the same name, which hides this field.
     */
    ArrayList<CalendarDay> dates;

    /**
     * Public no-argument constructor, which the fragment framework needs so it can recreate the
     * fragment after a configuration change or process restart.
     */
    public MealsCalendar() {

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // When a pager-style host shows this fragment while it is already resumed, onResume runs
        // again so the toolbar buttons are switched for the page now in view.
        if (visible && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page changes the shared toolbar, so a preloaded but hidden instance
        // leaves the host's buttons alone.
        if (!getUserVisibleHint()) {
            return;
        }

        // The back and drawer buttons belong to the activity. This swap shows back instead of
        // drawer, and onPause undoes it through these same fields, which are only assigned here.
        fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_back.setVisibility(View.VISIBLE);
        fl_drawer.setVisibility(View.GONE);
        AppHelper.flipIcon(ctx, fl_back);

    }

    @Override
    public void onPause() {
        super.onPause();

        if (fl_back != null && fl_drawer != null) {
            fl_back.setVisibility(View.GONE);
            fl_drawer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.meals_calendar_screen, container, false);
        ctx = getActivity();
        // The token has to be read before initViews, because initViews starts the user-days
        // request that puts api_token into the URL and the body.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        initViews();
        // The toolbar title is an activity view, so it is found through the activity and not
        // through rootView.
        toolbarTextView = (TextView)((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.meals_calendar));

        return rootView;

    }

    private void initViews() {
        btn_save = rootView.findViewById(R.id.btn_save);
        mcv_meals_calendar = (MaterialCalendarView) rootView.findViewById(R.id.mcv_meals_calendar);
        tv_next_month = (TextView) rootView.findViewById(R.id.tv_next_month);
        arr_out_of_selection_dates = new ArrayList<String>();
        arr_selected_dates = new ArrayList<String>();
        arr_prev_selected_dates = new ArrayList<>();
        arr_selected_dates_updated = new ArrayList<String>();
        dates = new ArrayList<>();

        // Locale.ENGLISH keeps the calendar and the formatters below on Western digits, so strings
        // built here can be split and parsed with Integer.parseInt.
        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        curYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so +1 gives the 1 to 12 month numbers used in every date
        // string in this class. starting_month keeps that first value.
        starting_month = curMonth = cal.get(Calendar.MONTH) + 1;
        curDay = cal.get(Calendar.DAY_OF_MONTH);

        // The parts are joined with no separator; for day 7 of month 3 this gives the year
        // followed by "37". curDateFormat is the readable d/M/yyyy form that openAlertBox puts
        // into its notice.
        curDate = String.valueOf(curYear) + curMonth +  curDay;
        curDateFormat = curDay+ "/"+curMonth + "/"+ curYear;
        coming_month = curMonth+1;

        // After month 12 the next month wraps to 1, so the label shows January.
        if(coming_month == 13)
        {
            coming_month = 1;
        }

        tv_next_month.setText(getMonth(coming_month)+ " "+(coming_month == 1 ? curYear + 1 : curYear));


        // Today is rebuilt as an unpadded y-M-d string and parsed with the matching pattern, which
        // puts the cursor at midnight today. If parsing fails, the cursor keeps the current time
        // of day.
        str_start_date = curYear + "-" + curMonth + "-"+curDay;
        Log.d("DEBUGAPI","test str_start_date >>>" +str_start_date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);
        try {
            sys_calendar_obj.setTime(formatter.parse(str_start_date));
        } catch (
                ParseException e) {
            e.printStackTrace();
        }

        // the next two days are out of the selection range
        sdf1 = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
        // Two passes move the cursor to tomorrow and then to the day after, and record each one.
        // If today is the 30th of a 31-day month, the list gets the 31st and the 1st of the next
        // month, with Calendar handling the rollover.
        for (int i = 0; i <= 1; i++) {
            sys_calendar_obj.add(Calendar.DATE, 1);
            str_calc_date = sdf1.format(sys_calendar_obj.getTime());
            arr_out_of_selection_dates.add(str_calc_date);
        }


        // Reorders the second blocked day from d/M/yyyy into y-M-d, because getNextDate parses
        // yyyy-MM-dd. Its numeric parsing accepts the unpadded parts. first_valid_selection_date
        // is therefore the third day after today, in zero-padded yyyy-MM-dd form.
        str_calc_date_format = str_calc_date.split("/")[2]+"-"+ str_calc_date.split("/")[1]+"-"+ str_calc_date.split("/")[0];
        first_valid_selection_date = getNextDate(str_calc_date_format);
        Log.d("DEBUGAPI","str_calc_date_format >>" +str_calc_date_format);
        Log.d("DEBUGAPI","first_valid_selection_date >>" +getNextDate(str_calc_date_format));

        TextUtils.join(", ", arr_out_of_selection_dates);
        try {
            // The request is asynchronous. arr_selected_dates stays empty and
            // str_first_selected_date stays null until the response arrives, and onDateSelected
            // reads both of them.
            call_api_getUserDays();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        TextUtils.join(", ", arr_selected_dates);


        // Taps go to onDateSelected and page changes go to onMonthChanged. Both listeners are
        // registered while the user-days request may still be in flight.
        mcv_meals_calendar.setOnDateChangedListener(this);
        mcv_meals_calendar.setOnMonthChangedListener(this);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConfirmationDialog();
            }
        });

    }

    /**
     * Builds a title-less dialog with a transparent background around dialog_confirmation. No and
     * the close icon only dismiss it; only yes saves.
     */
    private void openConfirmationDialog() {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Rebuilds arr_days from the widget right before posting, so the server receives
                // what the calendar shows now and not the contents of arr_selected_dates.
                getSelectedDates();

                Log.d("DEBUGAPI","Final selection >>"+ Arrays.asList(arr_days));
                Log.d("DEBUGAPI","Final selection >>"+ Arrays.asList(arr_sorted_selected_dates));
                try {
                    // arr_days is null only if getSelectedDates has never run. After that it is at
                    // least an empty array, so an empty selection is still posted as an empty
                    // list.
                    if(arr_days!=null)
                    {
                        call_api_setUserDays();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the notice for taps on days that cannot be changed. The layout's text holds the
     * placeholders "xxx" and "fff", which are replaced with today and with the second blocked day,
     * so it relies on initViews having filled both entries of arr_out_of_selection_dates.
     */
    private void openAlertBox() {
        dialog_date_selection_notice = new Dialog(ctx);
        dialog_date_selection_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_date_selection_notice.setContentView(R.layout.dialog_date_selection_notice);
        dialog_date_selection_notice.setCancelable(true);
        dialog_date_selection_notice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog_date_selection_notice.show();
        Button btn_done = (Button) dialog_date_selection_notice.findViewById(R.id.btn_done);
        TextView tv_instruction = (TextView) dialog_date_selection_notice.findViewById(R.id.tv_instruction);
        tv_instruction.setText(tv_instruction.getText().toString().replace("xxx",curDateFormat));
        tv_instruction.setText(tv_instruction.getText().toString().replace("fff",arr_out_of_selection_dates.get(1)));

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_date_selection_notice.dismiss();
            }
        });
    }

    /**
     * Goes back to the last day of the month before the given yyyy-MM-dd date. For day 15 of month
     * 3, day 1 of month 3 minus one day gives the last day of month 2, with leap years handled by
     * Calendar.
     */
    private String getPreviousMonthDate(String str_date)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date convertedDate = null;
        try {
            convertedDate = sdf.parse(str_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // last day of the previous month
        Calendar c = Calendar.getInstance();
        c.setTime(convertedDate);
        c.set(Calendar.DATE, 1);
        c.add(Calendar.DATE, -1);

        return sdf.format(c.getTime());
    }

    /**
     * Subtracts two days, not one, and returns zero-padded yyyy-MM-dd. Day 3 of a month gives day
     * 1, and day 1 rolls back into the previous month. Any failure returns "".
     */
    private String getPreviousDate(String str_date)
    {
        String selected_date = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String dateInString = str_date;
            Date date = format.parse(dateInString);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, -2);
            selected_date = format.format(calendar.getTime());
            Log.d("asd", "selected date : " + selected_date);

            System.out.println(date);
        } catch (Exception e) {
            e.printStackTrace();
            selected_date = "";
        }

        return selected_date;
    }

    /**
     * Adds one day and returns zero-padded yyyy-MM-dd, so the last day of a month rolls to day 1
     * of the next. An unparsable input returns "", which is what first_valid_selection_date would
     * then hold.
     */
    private String getNextDate(String str_date)
    {
        String selected_date = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String dateInString = str_date;
            Date date = format.parse(dateInString);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            selected_date = format.format(calendar.getTime());
            Log.d("asd", "selected date : " + selected_date);

            System.out.println(date);
        } catch (Exception e) {
            e.printStackTrace();
            selected_date = "";
        }

        return selected_date;
    }

    /**
     * Runs when the user taps a day, with selected giving the widget's new state for it. The
     * method first refreshes the snapshots, then reverts, keeps, replaces or swaps the day
     * according to the branches below.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        if (arr_selected_dates.isEmpty()) {
            widget.setDateSelected(date, false);
            return;
        }
        int year = date.getYear();
        int month = date.getMonth();
        int dayOfMonth = date.getDay();
        String cur_selected_date_format = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
        String cur_selected_date_format2 = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();
        Log.d("DEBUGAPI","test cur_selected_date_format >>>" +cur_selected_date_format);
        // Refreshes arr_days, arr_days_format and arr_sorted_selected_dates from the widget before
        // any branch reads them. The result is used right away through get(0) and size() - 1, so
        // it must not be empty.
        List<CalendarDay> selectedDates = getSelectedDates();
        Log.d("DEBUGAPI","arr_selected_dates >>>" + Arrays.asList(arr_selected_dates));
        Log.d("DEBUGAPI","str_calc_date >>>" + str_calc_date);
        Log.d("DEBUGAPI","arr_days.length start >>>" + arr_days.length);
        int last_selection_day = selectedDates.get(selectedDates.size() - 1).getDay();
        int last_selection_month = selectedDates.get(selectedDates.size() - 1).getMonth();
        int last_selection_year = selectedDates.get(selectedDates.size() - 1).getYear();
        // The widget's last selected day, in unpadded y-M-d form, is the upper bound that the swap
        // branch checks the tapped day against.
        String last_selection = last_selection_year+"-"+last_selection_month+"-"+last_selection_day;
        int first_selection_day1 = selectedDates.get(0).getDay();
        int first_selection_month1 = selectedDates.get(0).getMonth();
        int first_selection_year1 = selectedDates.get(0).getYear();

        // These indexes expect arr_selected_dates to already hold the server's days. The values
        // parsed here are only logged.
        int starting_day = Integer.parseInt(arr_selected_dates.get(0).split("/")[0]);
        int starting_month = Integer.parseInt(arr_selected_dates.get(0).split("/")[1]);
        int starting_year = Integer.parseInt(arr_selected_dates.get(0).split("/")[2]);
        int ending_day = Integer.parseInt(arr_selected_dates.get(arr_selected_dates.size() - 1).split("/")[0]);
        int ending_month = Integer.parseInt(arr_selected_dates.get(arr_selected_dates.size() - 1).split("/")[1]);
        int ending_year = Integer.parseInt(arr_selected_dates.get(arr_selected_dates.size() - 1).split("/")[2]);

        Log.d("DEBUGAPI","first_selection_day1 >>>" + first_selection_day1);
        Log.d("DEBUGAPI","first_selection_month1 >>>" + first_selection_month1);
        Log.d("DEBUGAPI","first_selection_year1 >>>" + first_selection_year1);

        Log.d("DEBUGAPI","starting_day >>>" + starting_day);
        Log.d("DEBUGAPI","starting_month >>>" + starting_month);
        Log.d("DEBUGAPI","starting_year >>>" + starting_year);

        Log.d("DEBUGAPI","last_selection_day >>>" + last_selection_day);
        Log.d("DEBUGAPI","last_selection_month >>>" + last_selection_month);
        Log.d("DEBUGAPI","last_selection_year >>>" + last_selection_year);

        Log.d("DEBUGAPI","ending_day >>>" + ending_day);
        Log.d("DEBUGAPI","ending_month >>>" + ending_month);
        Log.d("DEBUGAPI","ending_year >>>" + ending_year);

        Log.d("DEBUGAPI","selected >>>" + selected);
        Log.d("DEBUGAPI","first_selection_month1 >>>" + first_selection_month1);
        Log.d("DEBUGAPI","coming_month >>>" + coming_month);
        Log.d("DEBUGAPI","CURTEST >>>" + !AppHelper.CheckDates(str_first_selected_date, cur_selected_date_format));


        // When AppHelper.CheckDates returns false for the first server day and the tapped day, the
        // tap is undone and nothing else changes.
        if(!AppHelper.CheckDates(str_first_selected_date, cur_selected_date_format)) {
            mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
        }
        else
        {
            // First branch: the check against first_valid_selection_date fails and the tapped day
            // is not one of the user's days. The day is unselected, marked with
            // DateNotSelectedDecorator, and the notice explains the restriction.
            if(!AppHelper.CheckDates(first_valid_selection_date, cur_selected_date_format) && !arr_selected_dates.contains(cur_selected_date_format2)) {
                mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
                widget.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(date.getYear(), date.getMonth(), date.getDay())));
                openAlertBox();
            }
            else if(!AppHelper.CheckDates(first_valid_selection_date, cur_selected_date_format) && arr_selected_dates.contains(cur_selected_date_format2)) {
                mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), true);
                Log.d("DEBUGAPI","First condition triggered >>>");
                widget.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(date.getYear(), date.getMonth(), date.getDay())));
                openAlertBox();
            }
            else if (!selected && arr_selected_dates.contains(cur_selected_date_format2)) {
                // a deselected day moves to the next free day after the last one
                Log.d("DEBUGAPITEST", "Second condition triggered >>>");
                Log.d("DEBUGAPI", "selected >>>" + selected);
                Log.d("DEBUGAPI", "arr_selected_dates >>>" + Arrays.asList(arr_selected_dates));
                widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
                // Third branch: the user unselects one of their days. It leaves
                // arr_selected_dates, and the cursor's day takes its place, so the number of days
                // stays the same.
                arr_selected_dates.remove(cur_selected_date_format2);
                // Takes the cursor's date and then advances the cursor, so the next removal gets
                // the following day. If the last day is the 20th, removing the 12th selects the
                // 21st, and removing another day then selects the 22nd.
                String  str_selected_date = sdf1.format(sys_calendar_obj.getTime());

                String cur_day_str = str_selected_date.split("/")[0];
                String cur_month_str = str_selected_date.split("/")[1];
                String cur_year_str = str_selected_date.split("/")[2];

                sys_calendar_obj.add(Calendar.DATE, 1);
                // The maximum date is raised to the replacement day first, so the widget allows
                // that day to be shown as selected.
                widget.state().edit().setMaximumDate(CalendarDay.from(Integer.parseInt(cur_year_str),Integer.parseInt(cur_month_str),Integer.parseInt(cur_day_str))).commit();
                widget.setDateSelected(CalendarDay.from(Integer.parseInt(cur_year_str), Integer.parseInt(cur_month_str), Integer.parseInt(cur_day_str)), true);
                arr_selected_dates.add(str_selected_date);
                // getSelectedDates also refreshes arr_days here, so a save straight after this tap
                // sends the replacement day and not the removed one.
                CalendarDay last_selection_updated = getSelectedDates().get(selectedDates.size() - 1);
                int last_selection_day2 = last_selection_updated.getDay();
                int last_selection_month2 = last_selection_updated.getMonth();
                last_updated_selected_date = str_selected_date;
                last_updated_selected_date_format = last_selection_year+"-"+last_selection_month2+"-"+last_selection_day2;
                Log.d("DEBUGAPI","selected_date >>>" + str_selected_date);
                Log.d("DEBUGAPI","Removed >>>");
                Log.d("DEBUGAPI", "arr_selected_dates >>>" + Arrays.asList(arr_selected_dates));
                // Removing every decorator also clears the red and grey marks from earlier
                // branches. The red SelectionDecorator is then rebuilt from the fresh selection.
                widget.removeDecorators();
                widget.addDecorator(new SelectionDecorator(Color.RED,getSelectedDates()));
                flag_selection_direction = 1;
            }
            else if (selected && !AppHelper.CheckDates(cur_selected_date_format, str_calc_date_format) && AppHelper.CheckDates(cur_selected_date_format,last_selection)) {
                Log.d("DEBUGAPITEST", "Third condition triggered >>>");
                String  str_selected_date = sdf1.format(sys_calendar_obj.getTime());
                String cur_day_str = str_selected_date.split("/")[0];
                String cur_month_str = str_selected_date.split("/")[1];
                String cur_year_str = str_selected_date.split("/")[2];

                // cur_day_str_selected is built from the cursor date but is only logged here; this
                // branch does not move the cursor.
                String cur_day_str_selected = cur_year_str+"-"+cur_month_str+"-"+cur_day_str;

                widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), true);
                arr_selected_dates.add(cur_selected_date_format2);
                Log.d("DEBUGAPI","getPreviousDate >>>" + getPreviousDate(cur_day_str_selected));

                Collections.sort(arr_sorted_selected_dates, new StringDateComparator());
                Log.d("DEBUGAPITEST", "sort sort_list >>>" + Arrays.asList(arr_sorted_selected_dates));

                last_updated_selected_date = str_selected_date;
                Log.d("DEBUGAPI","selected_date >>>" + str_selected_date);
                widget.removeDecorators();
                // This getSelectedDates call rebuilds arr_sorted_selected_dates including the
                // tapped day, so the maximum read below is the latest day in the new selection.
                widget.addDecorator(new SelectionDecorator(Color.RED,getSelectedDates()));
                flag_selection_direction = 0;
                // the latest selected day is dropped to keep the day count
                Collections.sort(arr_sorted_selected_dates, new StringDateComparator());
                // With five days ending on the 20th, tapping the 10th makes six. The 20th is the
                // last sorted entry, so it is greyed out and unselected, and the count goes back
                // to five.
                int max_ending_day = Integer.parseInt(arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[0]);
                int max_ending_month = Integer.parseInt(arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[1]);
                int max_ending_year = Integer.parseInt(arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[2]);
                mcv_meals_calendar.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(max_ending_year, max_ending_month, max_ending_day)));
                widget.setDateSelected(CalendarDay.from(max_ending_year, max_ending_month, max_ending_day), false);
                Log.d("DEBUGAPITEST", "sort2 sort_list >>>" + Arrays.asList(arr_sorted_selected_dates));
                Log.d("DEBUGAPITEST", "max date >>>" + max_ending_year + "-" +max_ending_month+ "-" +max_ending_day);
                Log.d("DEBUGAPI","date.getMonth() >>>" + date.getMonth());
            }
            else
            {
                // Any tap that matches none of the branches above is simply undone.
                Log.d("DEBUGAPI","Forth condition triggered >>>");
                Log.d("DEBUGAPI","selected >>>" + selected);
                widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
            }
        }
    }

    /**
     * Maps 1 to 12 onto month names from DateFormatSymbols for the device's default locale, and
     * maps 13 to January. Any other value is outside the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMonth(int month) {
        if(month == 13)
            return "January";
        else
            return new DateFormatSymbols().getMonths()[month-1];
    }

    /**
     * Reads the widget's selection and rebuilds three views of it: arr_selected_dates_updated and
     * arr_days_format in d/M/yyyy, and arr_days in y-M-d. arr_days_format is also copied into
     * arr_sorted_selected_dates and sorted by date. It returns the widget's own list.
     */
    public List<CalendarDay> getSelectedDates()
    {
        arr_selected_dates_updated.clear();
        List<CalendarDay> dates =
                mcv_meals_calendar.getSelectedDates();
        arr_days = new String[dates.size()];
        arr_days_format= new String[dates.size()];
        // With no selection, arr_days and arr_days_format become empty arrays, but
        // arr_sorted_selected_dates keeps its earlier contents, because it is only cleared in this
        // branch.
        if (!dates.isEmpty()) {

            for (int i = 0; i < dates.size(); i++) {
                arr_selected_dates_updated.add(dates.get(i).getDay() + "/" + dates.get(i).getMonth() + "/" + dates.get(i).getYear());
                arr_days[i] = dates.get(i).getYear() + "-" + dates.get(i).getMonth() + "-" + dates.get(i).getDay();
                arr_days_format[i] = dates.get(i).getDay() + "/" + dates.get(i).getMonth() + "/" + dates.get(i).getYear();
            }
            Log.d("DEBUGAPI","arr_days >>"+ Arrays.asList(arr_days));

            arr_sorted_selected_dates.clear();
            for (int j = 0; j < arr_days_format.length; j++) {
                arr_sorted_selected_dates.add(arr_days_format[j]);
            }

            Collections.sort(arr_sorted_selected_dates, new StringDateComparator());
            Log.d("DEBUGAPI","arr_sorted_selected_dates >>"+ Arrays.asList(arr_sorted_selected_dates));

        }
        else
        {
            Log.d("DEBUGAPI","No Selection");
        }

        return dates;
    }

    /**
     * Same walk as getSelectedDates, but it overwrites arr_selected_dates and arr_days. With no
     * selection it returns arr_selected_dates_updated instead of the emptied working list.
     */
    public List<String> getUpdatedSelectedDates()
    {
        arr_selected_dates.clear();
        List<CalendarDay> dates =
                mcv_meals_calendar.getSelectedDates();
        arr_days = new String[dates.size()];
        if (!dates.isEmpty()) {

            for (int i = 0; i < dates.size(); i++) {
                arr_selected_dates.add(dates.get(i).getDay() + "/" + dates.get(i).getMonth() + "/" + dates.get(i).getYear());
                arr_days[i] = dates.get(i).getYear() + "-" + dates.get(i).getMonth() + "-" + dates.get(i).getDay();
            }

        }
        else
        {
            Log.d("DEBUGAPI","No Selection");
            return arr_selected_dates_updated;
        }

        return arr_selected_dates;
    }

    /**
     * Fragment-level click handler, required by View.OnClickListener. The save button uses its own
     * listener instead.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        Log.d("DEBUGAPI","Month Changed >>>" + date.getMonth());

        // date is the month now displayed. Months 1 to 11 give the following month, and month 12
        // gives 1, so the label shows January.
        curMonth = date.getMonth();
        if(curMonth <= 11)
        {
            coming_month = date.getMonth()+1;
        }
        else
        {
            coming_month = 1;
        }

        tv_next_month.setText(getMonth(coming_month)+ " "+(coming_month == 1 ? date.getYear() + 1 : date.getYear()));
    }

    /**
     * Orders d/M/yyyy strings by parsing them with dd/MM/yyyy, which also accepts the unpadded
     * strings built in this class. A string that cannot be parsed compares as equal to its
     * partner.
     */
    static class StringDateComparator implements Comparator<String>
    {
        /**
         * Each comparator instance keeps its own SimpleDateFormat, and a new comparator is created
         * for every sort.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        public int compare(String lhs, String rhs) {
            int res = 0;
            try {
                res = dateFormat.parse(lhs).compareTo(dateFormat.parse(rhs));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return res;
        }
    }

    /**
     * Loads the user's days and turns them into the calendar state: the minimum date, the selected
     * days, arr_selected_dates, str_first_selected_date and the replacement cursor. The token goes
     * both in the query string and in a JSON body.
     */
    private void call_api_getUserDays() throws JSONException {
        String json_url = "https://api.mealplanner.example/api/v3/user/getUserDays?api_token="+api_token;
        // the token is left out of the log
        Log.d("DEBUGAPI","json_url  >>> " + json_url.substring(0, json_url.indexOf("api_token=")));
        JSONObject obj = new JSONObject();
        obj.put("api_token", api_token);
        final String requestBody = obj.toString();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI","Get User Days API >>> " + response);
                JSONObject jsonObject = null;
                JSONObject jsonObjectData = null;
                try {
                    jsonObject = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    // A reply that is not JSON leaves jsonObject null; the user sees "No Records
                    // Found!" and the host activity is closed.
                    if(jsonObject != null)
                    {
                        jsonObjectData = jsonObject.getJSONObject("data");
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObjectData != null) {
                    try {

                        // Each entry is expected to carry "id", "date", "freeze" and
                        // "isMealSelected" as strings, and its "date" is expected in y-M-d form.
                        // The date is split on "-" into year, month and day.
                        JSONArray jsonArrayData = jsonObjectData.getJSONArray("user_days");

                        user_days_count = jsonArrayData.length();
                        Log.d("DEBUGAPI","user_days_count >>>" + user_days_count);


                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject jsonObject2 = jsonArrayData.getJSONObject(i);

                            String user_days_id = jsonObject2.getString("id");
                            String user_days_date = jsonObject2.getString("date");
                            String user_days_freeze = jsonObject2.getString("freeze");
                            String user_days_isMealSelected = jsonObject2.getString("isMealSelected");

                            int year = Integer.parseInt(user_days_date.split("-")[0]);
                            int month = Integer.parseInt(user_days_date.split("-")[1]);
                            int day = Integer.parseInt(user_days_date.split("-")[2]);

                            // The first entry sets the minimum date and str_first_selected_date,
                            // so days before it cannot be tapped. The code does not sort the
                            // entries, so it takes the server's order as chronological.
                            if(i == 0)
                            {
                                mcv_meals_calendar.state().edit()
                                        .setMinimumDate(CalendarDay.from(year, month, day))
                                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                                        .commit();

                                str_first_selected_date = user_days_date;
                            }


                            // Built without zero padding, so the entries match the keys that
                            // onDateSelected builds from CalendarDay parts.
                            String cur_selected_date_format = day + "/" + month + "/" + year;

                            if(i == jsonArrayData.length() - 1)
                            {
                                mcv_meals_calendar.state().edit()
                                        .setMaximumDate(CalendarDay.from(year, month, day))
                                        .commit();
                            }

                            mcv_meals_calendar.setDateSelected(CalendarDay.from(year, month, day), true);
                            arr_selected_dates.add(cur_selected_date_format);


                            // The last entry sets the cursor to the day after it. A list ending on
                            // the 20th makes the 21st the first replacement day that the deselect
                            // branch hands out.
                            if (i == jsonArrayData.length() - 1) {

                                String  last_selection_date = year+"-"+month+"-"+day;
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
                                try {
                                    sys_calendar_obj.setTime(formatter.parse(last_selection_date));
                                    sys_calendar_obj.add(Calendar.DATE, 1);


                                } catch (
                                        ParseException e) {
                                    e.printStackTrace();
                                }
                                }
                        }

                        getSelectedDates();
                        getSelectedDates();
                        // After the loop, getSelectedDates fills arr_days and the sorted list, and
                        // every selected day is painted red.
                        mcv_meals_calendar.addDecorator(new SelectionDecorator(Color.RED,getSelectedDates()));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is logged and the user gets a toast. The calendar stays empty and
                // arr_selected_dates stays empty, which is the state onDateSelected reads.
                Log.e("VOLLEY", error.toString());
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON, matching the bytes getBody returns below.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }};

// Add the request to the RequestQueue.
        stringRequest.setShouldCache(false);
        // Queuing returns immediately; the listeners above run later on the main thread.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Posts the selected days and, on success, moves to MealsCalendarSelection. It depends on
     * arr_days having just been rebuilt by getSelectedDates, which the yes button does first.
     */
    private void call_api_setUserDays() throws JSONException {


        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The spinner can be cancelled, and it is dismissed on both the success path and the error
        // path, so it does not outlive the request.
        pd.setCancelable(true);
        // Displays the progress bar for the first time.
        pd.show();
        String json_url = "https://api.mealplanner.example/api/v3/user/setDays";
        JSONObject postData = new JSONObject();
        postData.put("api_token", api_token);
        // The body has the form {"api_token": token, "days": [unpadded y-M-d strings]}.
        postData.put("days", new JSONArray(Arrays.asList(arr_days)));
        final String requestBody = postData.toString();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI","Set User Days API >>> " + response);
                JSONObject jsonObject = null;
                String message = "";
                try {
                    jsonObject = new JSONObject(response);
                    // message is read before status, so the server's text is ready for both the
                    // success toast and the failure toast. If either JSON step fails, message
                    // stays "".
                    message = jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (jsonObject != null) {
                        // Only a status of 200 counts as saved. Any other status shows the
                        // server's message and keeps the user on this calendar.
                        if(jsonObject.getInt("status") == 200)
                        {

                            // When AppHelper.isAr(ctx) is true, a local string resource is shown
                            // instead of the server's message.
                            if (AppHelper.isAr(ctx)) {
                                Toast.makeText(getActivity(), ctx.getResources().getString(R.string.dates_selected), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }

                            Fragment fragment = new MealsCalendarSelection();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            // Replaces the content container with MealsCalendarSelection using
                            // slide animations, and adds the change to the back stack so Back
                            // returns to this calendar.
                            ft.replace(R.id.content_container, fragment).addToBackStack(null).commit();
                            } else {
                               Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                        // Its result is discarded. A missing "data" key throws a JSONException
                        // that the catch below only logs, after the screen has already changed.
                        jsonObject.getJSONObject("data");


                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // On a network or server error the spinner is dismissed, the error is logged and the
                // user gets a toast; the current selection stays as it is.
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }};

// Add the request to the RequestQueue.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Compares two d/M/yyyy strings with sdf1. It returns true when d1 is on or before d2, for
     * example the 5th against the 12th of the same month, and false when d1 is later or either
     * string fails to parse.
     */
    public boolean checkDates(String d1, String d2) {
        boolean b =false;
        try {
            if(sdf1.parse(d1).before(sdf1.parse(d2))) {
                b = true;//If start date is before end date
            }
            else if(sdf1.parse(d1).equals(sdf1.parse(d2))) {
                b = true;//If two dates are equal
            }
            else{
                b = false; //If start date is after the end date
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

}
