/*
 * Shows the signed-in user's meal days on a month calendar and routes a tap on a day to the screen
 * for that day. When no screen_context argument is given, it asks the server for the user's days,
 * then decorates, selects and bounds the calendar with them. It also records each day's server id
 * and saved status under a "d/M/yyyy" key that later taps look up. Days that are locked (today,
 * earlier days and the next two days) open PrevDayMeals; other days open DayMeals. Both child
 * screens return to onActivityResult with request code 100, which marks the day as saved. A
 * confirmation dialog can trigger a random-food request, which redecorates the days and pushes a
 * Success screen.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own calendar listener, so taps and month swipes arrive in onDateSelected and
 * onMonthChanged once initViews has registered it.
 */
public class MealsCalendarSelection extends Fragment implements OnDateSelectedListener, OnMonthChangedListener{

    /**
     * This is the key in the preferences file where the token is stored, not the token itself.
     */
    private static final String API_TOKEN = "API_TOKEN";

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;
    Calendar sys_calendar_obj;

    /**
     * curDate joins year, month and day with no separators, while curDateFormat uses the
     * "d/M/yyyy" shape of the day keys.
     */
    String curDate = "", curDateFormat = "";
    /**
     * Every month field here is 1-based, from 1 to 12. coming_month can briefly be 13 in December
     * (see getMonth).
     */
    int curDay, curMonth, curYear, starting_month, coming_month;

    SimpleDateFormat sdf1;
    /**
     * str_start_date is today as "yyyy-M-d" with no zero padding, the same shape onDateSelected
     * builds for a tapped day, so the two can be compared as strings.
     */
    String str_calc_date = "", str_start_date;

    int packageDaysCount;

    Button btn_save;
    TextView tv_next_month, tv_package_name;
    RelativeLayout rl_bottombar;

    MaterialCalendarView mcv_meals_calendar;
    /**
     * Holds "d/M/yyyy" keys of the days the server returned. onDateSelected treats any other day
     * as not selectable in user mode.
     */
    List<String> arr_selected_dates;
    /**
     * Rebuilt by getSelectedDates in "yyyy-M-d" form from whatever the widget currently has
     * selected.
     */
    List<String> arr_selected_dates_updated;
    /**
     * Holds tomorrow and the day after, as "d/M/yyyy", filled once in initViews.
     */
    List<String> arr_out_of_selection_dates;
    ArrayList<CalendarDay> dates;

    String[] arr_days;
    String api_token = "";
    String json_url, content, title;

    FrameLayout fl_drawer;
    FrameLayout fl_back;
    FrameLayout fl_home;

    String context;
    /**
     * Maps a "d/M/yyyy" key to the server's day id. A day missing from the map yields null, which
     * is passed on to child screens as is.
     */
    HashMap<String, String> hashMap_date_by_day_id = new HashMap<String, String>();
    /**
     * Maps the same keys to the server's isMealSelected text. onActivityResult overwrites an entry
     * with "1" once a child screen reports a save.
     */
    HashMap<String, String> hashMap_saved_status = new HashMap<String, String>();
    ProgressDialog pd;
    private int logged_in_status;
    Button btn_choose_random_food;
    TextView tv_content;
    String language;
    String screen_context = "";
    /**
     * An empty package_id means the user's own calendar, with lock rules applied. A non-empty one
     * means browsing a package, where every tap opens DayMeals.
     */
    String package_id = "", package_title = "";
    Dialog dialog_date_selection_notice;

    TextView toolbarTextView;
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;


    /**
     * The framework re-creates fragments through a public no-argument constructor, so this
     * constructor must stay.
     */
    public MealsCalendarSelection() {
    }

    @Override
    public void onResume() {
        // The toolbar frames belong to the host activity, so they are looked up again on every
        // resume rather than kept from onCreateView.
        super.onResume();
        fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_home = (FrameLayout) getActivity().findViewById(R.id.fl_home);
        fl_back.setVisibility(View.VISIBLE);
        fl_home.setVisibility(View.VISIBLE);
        fl_drawer.setVisibility(View.GONE);
        AppHelper.flipIcon(ctx, fl_back);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume. The drawer frame comes back only for a logged-in user (status 1), so a
        // logged-out user never sees it after leaving.
        fl_back.setVisibility(View.GONE);
        fl_home.setVisibility(View.GONE);

        if (logged_in_status == 1) {
            fl_drawer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.meals_calendar_selection_screen, container, false);

        ctx = getActivity();
        // Both the token and the login flag come from this private preferences file. The token is
        // null if it was never stored.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // The arguments must be read before initViews, because initViews uses screen_context to
        // choose between loading days and showing the package title.
        if (getArguments() != null) {
            screen_context = getArguments().getString("screen_context");
            package_id = getArguments().getString("package_id");
            package_title = "" + getArguments().getString("package_title");
        }

        initViews();

        // The title view lives in the host's layout, so the host is cast to AppCompatActivity to
        // reach it.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.meals_calendar));

        return v;

    }

    private void initViews() {
        btn_choose_random_food = (Button) v.findViewById(R.id.btn_choose_random_food);
        rl_bottombar = (RelativeLayout) v.findViewById(R.id.rl_bottombar);
        tv_package_name = (TextView) v.findViewById(R.id.tv_package_name);
        btn_save = (Button) v.findViewById(R.id.btn_save);
        mcv_meals_calendar = (MaterialCalendarView) v.findViewById(R.id.mcv_meals_calendar);
        tv_next_month = (TextView) v.findViewById(R.id.tv_next_month);
        arr_out_of_selection_dates = new ArrayList<>();
        arr_selected_dates = new ArrayList<>();
        arr_selected_dates_updated = new ArrayList<>();
        dates = new ArrayList<>();

        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        curYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based months used everywhere
        // else here.
        curMonth = calendar.get(Calendar.MONTH) + 1;
        starting_month = calendar.get(Calendar.MONTH) + 1;
        curDay = calendar.get(Calendar.DAY_OF_MONTH);

        curDate = String.valueOf(curYear) + curMonth + curDay;
        curDateFormat = curDay + "/" + curMonth + "/" + curYear;

        coming_month = curMonth + 1;

        tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 13 ? curYear + 1 : curYear));

        Log.d("DEBUGAPI", "curDateFormat >>>" + curDateFormat);
        str_start_date = "" + curYear + "-" + curMonth + "-" + curDay;
        Log.d("DEBUGAPI", "str_start_date >>>" + str_start_date);
        // Parsing "yyyy-M-d" back into the calendar drops the time of day. The two additions below
        // then step whole days from today's date.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);

        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);
        try {
            sys_calendar_obj.setTime(inputFormat.parse(str_start_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // This pattern matches the "d/M/yyyy" keys built in onDateSelected, so contains() on the
        // locked list compares like with like.
        sdf1 = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);

        // The next two days can no longer be changed
        for (int i = 0; i <= 1; i++) {
            // Calendar.add rolls over month and year ends. Starting from day 31 of month 12, the
            // list becomes "1/1/Y+1" and "2/1/Y+1".
            sys_calendar_obj.add(Calendar.DATE, 1);
            str_calc_date = sdf1.format(sys_calendar_obj.getTime());
            arr_out_of_selection_dates.add(str_calc_date);
            Log.d("DEBUGAPI", "str_calc_date >>>" + str_calc_date);
        }
        String outOfSelectionListString = TextUtils.join(", ", arr_out_of_selection_dates);

        Log.d("DEBUGAPI", "outOfSelectionListString >>>" + outOfSelectionListString);


        // With no screen_context this is the user's own calendar, so their days are fetched.
        // Otherwise the fetch is skipped, the bottom bar is hidden, and the package title is shown
        // instead.
        if (AppHelper.isEmptyString(screen_context)) {
            try {
                call_api_getUserDays();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            rl_bottombar.setVisibility(View.GONE);
            tv_package_name.setText(package_title);
            tv_package_name.setVisibility(View.VISIBLE);
        }


        String listString = TextUtils.join(", ", arr_selected_dates);

        // Both listeners are this fragment, so they are registered before any user interaction can
        // reach the calendar.
        mcv_meals_calendar.setOnDateChangedListener(this);
        mcv_meals_calendar.setOnMonthChangedListener(this);

        btn_choose_random_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConfirmationDialog();
            }
        });


        // The listener added here is removed in onDestroyView.
        setupOnBackStackChangedListener();
    }


    private void openConfirmationDialog() {

        // The dialog is cancelable, so tapping outside or pressing back closes it without sending
        // the request, just like No and the close icon.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.setCancelable(true);

        final Window window = dialog.getWindow();
        // A transparent window background lets the rounded or padded shape of dialog_confirmation
        // show instead of the default dialog frame.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(colorDrawable);
        dialog.show();

        Button btn_no = dialog.findViewById(R.id.btn_no);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);

        tv_msg.setText(ctx.getString(R.string.confirm_choose_random_food));

        btn_no.setOnClickListener((clicked_view) -> {
            dialog.dismiss();
        });

        btn_yes.setOnClickListener((clicked_view) -> {
            // The dialog is dismissed before the request starts, so only the progress spinner is
            // on screen while the request runs.
            dialog.dismiss();
            try {
                call_api_choose_random_food();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        iv_close.setOnClickListener((clicked_view) -> {
            dialog.dismiss();
        });

    }

    private void setupOnBackStackChangedListener() {
        // When a child screen is popped and this fragment is again on top of content_container,
        // the toolbar title is set back to the meals calendar text.
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // getFragmentManager() returns null once the fragment is detached, so the check
                // avoids a crash in callbacks that arrive late.
                boolean canGoBack = getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0;

                if (canGoBack) {
                    Fragment nextFrag = getFragmentManager().findFragmentById(R.id.content_container);

                    if (nextFrag != null) {
                        if (nextFrag instanceof MealsCalendarSelection) {
                            Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                            Log.d("DEBUGAPI", "package_id  >>> " + package_id);
                            toolbarTextView.setText(ctx.getString(R.string.meals_calendar));
                        }
                    }
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (backStackChangedListener != null) {
            // Removing the listener keeps it from firing after the view and toolbarTextView are
            // gone. Clearing the field stops a second removal on a later destroy.
            getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
            backStackChangedListener = null;
        }
    }

    private void call_api_choose_random_food() throws JSONException {

        // The spinner is kept in a field so that both the success and the error listener can
        // dismiss it.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String url = "https://api.mealplan.example/api/v3/user/chooseRandomFood";

        // The token travels in a JSON POST body of the form {"api_token": token}. getBody below
        // sends it as UTF-8.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed before the detached-fragment check, so it never stays
                // up after a late response.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Choose Random Food API >>> " + response);

                JSONObject jObj = null;
                String message = "";

                try {
                    jObj = new JSONObject(response);
                    // If "message" is missing, jObj is already set and message stays "", so the
                    // status check still runs and an empty toast may appear. Unparseable text
                    // leaves jObj null and returns without any toast.
                    message = jObj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jObj == null) {
                    return;
                }

                try {
                    // Success is judged by the "status" field in the body, not by the HTTP code.
                    // Any other value shows the server's message.
                    int status = jObj.getInt("status");
                    if (status == 200) {
                        // When AppHelper.isAr reports true, a local string resource is shown
                        // instead of the server's message.
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.rate_food_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                        try {
                            if (jObj != null) {
                                JSONObject jsonData_main = jObj.getJSONObject("data");

                                JSONArray array = jsonData_main.getJSONArray("user_days");

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject jsonObjChild = array.getJSONObject(i);

                                    String day_id = jsonObjChild.getString("id");
                                    String date = jsonObjChild.getString("date");
                                    jsonObjChild.getString("freeze");
                                    String isMealSelected = jsonObjChild.getString("isMealSelected");

                                    // The date is split on "-", and parseInt drops leading zeros.
                                    // "Y-03-05" gives month 3 and day 5, so the key becomes
                                    // "5/3/Y", matching the keys from sdf1.
                                    int year = Integer.parseInt(date.split("-")[0]);
                                    int month = Integer.parseInt(date.split("-")[1]);
                                    int day = Integer.parseInt(date.split("-")[2]);

                                    // Only the exact text "0" counts as not selected. Any other
                                    // value, including "1", gets the selected decorator.
                                    if (isMealSelected.equalsIgnoreCase("0")) {
                                        mcv_meals_calendar.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));

                                    } else {
                                        mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));
                                    }

                                    String day_key = day + "/" + month + "/" + year;
                                    hashMap_date_by_day_id.put(day_key, day_id);
                                    hashMap_saved_status.put(day_key, isMealSelected);
                                }

                                // Success is added on top of this screen with add rather than
                                // replace and placed on the back stack, so pressing back returns
                                // to this calendar.
                                Success successFrag = new Success();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                transaction.add(R.id.content_container, successFrag).addToBackStack(null).commit();

                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // A network or HTTP failure still dismisses the spinner and shows a generic
                // failure toast; the calendar is left unchanged.
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 support is required on every Java platform, so the catch branch is not
                    // expected to run in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Caching is turned off so that every press reaches the server instead of replaying an
        // earlier response.
        stringRequest.setShouldCache(false);

        // The request is handed to MySingleton's addToRequestque, and the listeners above run when
        // it completes.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

    }


    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDay();

        // Two shapes of the same day are built: "yyyy-M-d" for comparing with str_start_date and
        // for the child screens, and "d/M/yyyy" for the map and list lookups.
        String cur_selected_date = "" + year + "-" + month + "-" + day;
        String day_key = day + "/" + month + "/" + year;
        String day_id = hashMap_date_by_day_id.get(day_key);

        Log.d("DEBUGAPI", "cur_selected_date >>> " + cur_selected_date);
        Log.d("DEBUGAPI", "day_id >>> " + day_id);
        Log.d("DEBUGAPI", "selected >>> " + selected);
        Log.d("DEBUGAPI", "arr_selected_dates >>> " + Arrays.asList(arr_selected_dates));

        // This applies only in user mode, and a day is locked if it is tomorrow or the day after,
        // if AppHelper.CheckDates(today, day) returns false, or if it is today. Such a day opens
        // PrevDayMeals. The selected flag is not checked, so tapping an already selected day
        // routes the same way.
        if (AppHelper.isEmptyString(package_id) && (arr_out_of_selection_dates.contains(day_key) || (!AppHelper.CheckDates(str_start_date, cur_selected_date)) || cur_selected_date.equalsIgnoreCase(str_start_date))) {

            PrevDayMeals prevDayMealsFrag = new PrevDayMeals();

            Bundle bundle = new Bundle();
            bundle.putString("day", cur_selected_date);
            bundle.putString("day_id", hashMap_date_by_day_id.get(day_key));
            bundle.putString("isMealSelected", hashMap_saved_status.get(day_key));
            prevDayMealsFrag.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Request code 100 is the code onActivityResult checks, so the child screen's result
            // comes back here.
            prevDayMealsFrag.setTargetFragment(this, 100);
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            // Using the class name as the back-stack name lets a later pop find this entry by
            // name.
            transaction.add(R.id.content_container, prevDayMealsFrag).addToBackStack(prevDayMealsFrag.getClass().getName()).commit();

        } else if (AppHelper.isEmptyString(package_id) && !arr_selected_dates.contains(day_key)) {
            // In user mode, a day the server did not return is deselected right away and nothing
            // opens. This keeps the highlighted set equal to the server's days.
            mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
        } else {
            if (!AppHelper.isEmptyString(package_id)) {
                // In package mode the highlight from the tap is cleared, because the selection
                // there only marks a tap, not a stored day.
                mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
            }

            DayMeals dayMealsFrag = new DayMeals();

            Bundle bundle = new Bundle();
            bundle.putString("day", cur_selected_date);
            bundle.putString("day_id", hashMap_date_by_day_id.get(day_key));
            bundle.putString("isMealSelected", hashMap_saved_status.get(day_key));
            // The package fields are passed on even in user mode, where they are empty strings.
            // DayMeals receives the same keys either way.
            bundle.putString("package_id", package_id);
            bundle.putString("package_title", package_title);

            Log.d("DEBUGAPI", "package_id  >>> " + package_id);

            dayMealsFrag.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            dayMealsFrag.setTargetFragment(this, 100);
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            transaction.add(R.id.content_container, dayMealsFrag).addToBackStack(dayMealsFrag.getClass().getName()).commit();
        }
    }


    /**
     * Takes a 1-based month number. For example, 3 reads index 2 of the default locale's month
     * names. 13 returns English "January" whatever the locale, and any value outside 1 to 13
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getMonth(int month) {
        if (month == 13) {
            return "January";
        }
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    public List<CalendarDay> getSelectedDates() {
        // Both outputs are rebuilt from scratch on every call, so they always match the widget's
        // current selection. With nothing selected, arr_days has length zero.
        arr_selected_dates_updated.clear();

        List<CalendarDay> dates = mcv_meals_calendar.getSelectedDates();
        arr_days = new String[dates.size()];
        if (!dates.isEmpty()) {
            for (int i = 0; i < dates.size(); i++) {
                arr_selected_dates_updated.add(dates.get(i).getYear() + "-" + dates.get(i).getMonth() + "-" + dates.get(i).getDay());
                arr_days[i] = dates.get(i).getYear() + "-" + dates.get(i).getMonth() + "-" + dates.get(i).getDay();
            }
        }
        return dates;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, @NonNull CalendarDay date) {
        // curMonth is overwritten with the month being shown. When it is 12, the next month wraps
        // to 1 and the year shown below goes up by one, so month 12 of Y reads "January Y+1".
        curMonth = date.getMonth();
        if (curMonth <= 11) {
            coming_month = date.getMonth() + 1;
        } else {
            coming_month = 1;
        }

        tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 1 ? date.getYear() + 1 : date.getYear()));

    }

    private void call_api_getUserDays() throws JSONException {

        // This is a GET with the token in the query string. The JSON body and content type below
        // are set the same way as in the POST request.
        String url = "https://api.mealplan.example/api/v3/user/getUserDays?api_token=" + api_token;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment has left its activity is dropped
                // before any widget or toast is touched.
                if (getActivity() == null) {
                    return;
                }

                Log.d("DEBUGAPI", "Get User Days API >>> " + response);

                JSONObject jObj = null;

                try {
                    jObj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject jsonData_main = null;
                try {
                    if (jObj != null) {
                        jsonData_main = jObj.getJSONObject("data");
                    } else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonData_main != null) {

                    try {
                        JSONArray array = jsonData_main.getJSONArray("user_days");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jsonObjChild = array.getJSONObject(i);

                            String day_id = jsonObjChild.getString("id");
                            String date = jsonObjChild.getString("date");
                            jsonObjChild.getString("freeze");
                            String isMealSelected = jsonObjChild.getString("isMealSelected");

                            int year = Integer.parseInt(date.split("-")[0]);
                            int month = Integer.parseInt(date.split("-")[1]);
                            int day = Integer.parseInt(date.split("-")[2]);

                            if (isMealSelected.equalsIgnoreCase("0")) {
                                mcv_meals_calendar.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));

                            } else {
                                mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));
                            }


                            // The server list is taken to be in date order. Its first entry
                            // becomes the calendar's minimum date and its last entry the maximum.
                            // With a single entry both are the same day; with an empty list
                            // neither is set and nothing else happens.
                            if (i == 0) {
                                mcv_meals_calendar.state().edit()
                                        .setMinimumDate(CalendarDay.from(year, month, day))
                                        .setCalendarDisplayMode(CalendarMode.MONTHS).commit();
                            }

                            String day_key = day + "/" + month + "/" + year;
                            hashMap_date_by_day_id.put(day_key, day_id);
                            hashMap_saved_status.put(day_key, isMealSelected);

                            if (i == array.length() - 1) {
                                mcv_meals_calendar.state().edit()
                                        .setMaximumDate(CalendarDay.from(year, month, day)).commit();
                            }

                            // Each returned day is selected on the widget and recorded in
                            // arr_selected_dates, which is the list onDateSelected checks before
                            // allowing a tap in user mode.
                            mcv_meals_calendar.setDateSelected(CalendarDay.from(year, month, day), true);
                            arr_selected_dates.add(day_key);

                            if (i == array.length() - 1) {
                                String last_date = "" + year + "-" + month + "-" + day;
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
                                try {
                                    // After the loop, sys_calendar_obj holds the last returned day
                                    // instead of today plus two.
                                    sys_calendar_obj.setTime(inputFormat.parse(last_date));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // This runs after the loop so that arr_selected_dates_updated and arr_days
                        // reflect the full set of selected days. If a JSONException stops the loop
                        // partway, the days already handled stay applied and this call is skipped.
                        getSelectedDates();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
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
            }
        };
        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DEBUGAPI", "onActivityResult TRIGGERED");
        // Only results from this fragment's own child screens are handled: request code 100 with
        // RESULT_OK. The data intent must then be non-null and carry "day" as "yyyy-M-d".
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            context = data.getStringExtra("context");
            String day = data.getStringExtra("day");
            String day_id = data.getStringExtra("day_id");

            int year = Integer.parseInt(day.split("-")[0]);
            int month = Integer.parseInt(day.split("-")[1]);
            int d = Integer.parseInt(day.split("-")[2]);

            String day_key = d + "/" + month + "/" + year;

            // The saved status is forced to "1" and a selected decorator is added. The next tap on
            // that day therefore passes "1" to the child screen without reloading from the server.
            hashMap_saved_status.put(day_key, "1");
            mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(year, month, d)));

            Log.d("DEBUGAPI", "context >>>" + context);
            Log.d("DEBUGAPI", "day >>>" + day);
            Log.d("DEBUGAPI", "day_id >>>" + day_id);
        }
    }

}
