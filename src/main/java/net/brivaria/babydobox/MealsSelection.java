/*
 * Shows a horizontal day calendar for the current month and the next twelve, where a subscriber,
 * or a visitor in demo mode, picks delivery days and each day's meals. onCreateView decides the
 * mode; initViews fixes the date rules, builds every cell, then loads the owned days
 * (call_api_getUserDays, then loadSelectedDates) or, in demo mode, a menu directly. Saved choices
 * are fetched first and merged into the menu response, which rebuilds the cards and the
 * arr_selected_meals rows. saveMeals posts a day once every meal has an item, then moves to the
 * next owned day. Owned days, ids and flags are static, shared between instances.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks: taps and cancel taps on calendar cells from CalendarAdapter
 * (onItemClick, onCancelClick) and item choices from MealsSelectionAdapter (onItemSelected). Every
 * callback works on the shared static selection state below, so each assumes that
 * call_api_getUserDays or the demo set-up in onCreateView has already filled it.
 */
public class MealsSelection extends Fragment implements CalendarAdapter.OnItemListener, CalendarAdapter.OnCancelListener, MealsSelectionAdapter.AdapterListener
{
    /**
     * Preference key under which the API token is stored; the token itself is read into api_token
     * in onCreateView.
     */
    private static final String API_TOKEN = "API_TOKEN";
    /**
     * Copy of the LOGGED_IN_STATUS preference; onResume and onPause use it to decide whether the
     * navigation drawer and side menu are shown, 1 meaning logged in.
     */
    private int logged_in_status;
    SharedPreferences sharedPrefs;
    Context ctx;
    FragmentManager fragmentManager;
    SharedPreferences.Editor editor;
    View v;
    FrameLayout fl_back;
    FrameLayout fl_drawer;
    TextView toolbarTextView;
    ImageView iv_icon;
    NestedScrollView sv_root;

    Dialog foodaddon_dialog;
    Button btn_save, btn_log, btn_choose_random_food,btn_nextMonth,btn_prevMonth,btn_subscribe;
    LinearLayout ll_guide;
    LinearLayout ll_meals_container, ll_replace, ll_select_random_meals, ll_summary_panel;

    LinearLayout ll_menu_root_1;
    TextView tv_day_date, tv_selected_count, tv_warning, tv_notice;
    private TextView tv_package_name;
    private TextView tv_total_selected;
    private TextView tv_total_meals;
    ProgressBar pb_loading;


    //calendar variables
    private TextView monthYearText;
    private RecyclerView calendarRecyclerView;
    private LocalDate selectedDate;

    /**
     * context picks the family of server endpoints: "current_subscription" uses the plain
     * endpoints, other values the Temp variants, and several checks also branch on the renew
     * values. screen_context "demo" forces demo mode in onCreateView.
     */
    String context = "",screen_context = "";
        String api_token = "";
    /**
     * Today and the next two days as yyyy-MM-dd strings, rebuilt on every initViews. onItemClick
     * refuses these dates unless the subscriber already owns them.
     */
    static ArrayList<String> three_days_skip = new ArrayList<String>();
    /**
     * Subscriber's delivery days as yyyy-MM-dd strings. Static, so it outlives the fragment and is
     * shared with any other instance; the demo path clears it and call_api_getUserDays replaces
     * it. Callers keep it sorted with StringDateComparator, because openConfirmationDialog and
     * call_api_save_item_for_day treat the last element as the latest day.
     */
    static ArrayList<String> arr_selectedDays = new ArrayList<String>();
    /**
     * Subset of the owned days whose server record has freeze "1"; such days can be neither
     * replaced nor opened for meal editing.
     */
    static ArrayList<String> arr_freezedDays = new ArrayList<String>();
    /**
     * Maps each owned date to the server's day id. The id is sent as day_id when saving meals and
     * as old_day_id when replacing a day; call_api_replaceDay moves the entry from the old date to
     * the new one.
     */
    static HashMap<String, String> hashMap_day_id = new HashMap<String, String>();
    /**
     * Maps each owned date to "1" once meals are saved for it, otherwise "0". The value decides
     * whether saved meals are fetched before the menu and whether a save counts as a first save
     * that advances to the next day.
     */
    static HashMap<String, String> hashMap_isMealSelected = new HashMap<String, String>();
    ArrayList<Date> arrayList_selected_dates = new ArrayList<Date>();
    ArrayList<String> daysDisplayName = new ArrayList<String>();
    String currentMonth = "";
    String currentYear = "";
    String currentMonthYear = "";
    String str_first_selected_date;
    /**
     * Edit boundary: whenever CheckDates(date, minDateBoundary) is true the date cannot be
     * replaced, and its meals open without the save button. Set in initViews, normally two days
     * after today, or the day before a future subscription's start.
     */
    static String minDateBoundary;
    /**
     * onItemClick offers to move the latest owned day to a tapped free date only when CheckDates
     * places that date between first_valid_selection_date and last_valid_selection_date.
     */
    static String first_valid_selection_date;
    /**
     * Taken from the last entry of the user-days response in server order, before the list is
     * sorted.
     */
    static String last_valid_selection_date;
    /**
     * Flat list of every calendar cell over all thirteen built months, with no blank padding
     * cells. An element's index is its adapter position, and pos below equals that index while the
     * list is built, so hashMap_date_index can translate a date into a position.
     */
    ArrayList<CalendarDayCell> arr_daysInMonth = new ArrayList<CalendarDayCell>();
    CalendarAdapter calendarAdapter;
    String day;
    /**
     * Date whose meals are shown, shared statically; "" means no day chosen yet, which ll_replace
     * checks before offering a replacement.
     */
    static String curSelectedDate = "";
    /**
     * Flag "1"/"0" of the day in day, copied from hashMap_isMealSelected each time the day
     * changes; the menu parser dereferences it, so it must be set before call_api_get_meals_list's
     * response arrives.
     */
    static String isMealSelected = "";
    private int have_account;
    private int loggedIn;
    int curSelectedPos = -1;
    /**
     * Equals the number of owned days after loadSelectedDates; onItemClick compares it with
     * arr_selectedDays.size() to decide whether a tapped free day is simply added or must replace
     * the latest owned day.
     */
    int packageDaysCount = 0;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Maps monthOrderIndex (1 for the first built month, up to 13) to the adapter position of that
     * month's first day; previousMonthAction and nextMonthAction scroll there.
     */
    HashMap<Integer, Integer> hashMap_monthStartIndex = new HashMap<Integer, Integer>();
    private int error_count;
    /**
     * Running month counter. Trace: it starts at 0, setMonthView raises it to 1 for the current
     * month and to 2..13 during the twelve-month loop in initViews, which then resets it to 1 so
     * it names the month first on screen.
     */
    int monthOrderIndex = 0;

    private List<MealCategories> mealCategories;
    ArrayList<Meal> all_day_meals = new ArrayList<>();
    ArrayList<Meal> all_saved_day_meals = new ArrayList<>();
    ArrayList<ViewPager> viewPagers = new ArrayList<>();
    String day_id = "";
    String formated_date = "";
static String[] arr_months_ar = {"يناير", "فبراير", "مارس", "ابريل", "مايو","يونيو", "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};
static String[] arr_months_en = {"يناير", "فبراير", "مارس", "ابريل", "May","June", "July", "August", "September", "October", "November", "December"};

    String formated_date_ar = "";
    String[] arr_weekday_ar = {"السبت", "الأحد", "الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة"};
    HashMap<String, String> hashMap_selected_addons = new HashMap<>();
    ArrayList<String> arr_meals_id;
    /**
     * One row per meal of the shown day with four slots: meal id, category id, item id and a
     * String[] of addon ids. A row with an empty item id is an unchosen meal; saveMeals counts
     * those, and call_api_save_item_for_day sends every row whose meal id is non-empty.
     */
    static Object[][] arr_selected_meals;
    /**
     * Rows built from the saved-meals response in the same four-slot shape. The parser reuses one
     * row per meal and overwrites its slots while looping, so each row ends with the last category
     * id, last item id and that item's addon ids seen for the meal.
     */
    static Object[][] arr_saved_selected_meals;
    /**
     * Holds, per meal card index, the id of an item flagged as saved; add_meal writes into it only
     * while the index is inside the array, so the empty array set for demo mode means no writes.
     */
    static String[] saved_item_idexes;

    /**
     * Looked up by the rb_id extra in onActivityResult to find the view whose rating bar is
     * refreshed; hashMap_items_list_record, keyed the same way, gives the item list whose entry
     * takes the new rating.
     */
    HashMap <Integer, View> hashMap_v_prev_selected_items_per_meal = new HashMap<Integer, View>();
    HashMap <Integer, ArrayList<MealCategoryItems>> hashMap_items_list_record = new HashMap<Integer, ArrayList<MealCategoryItems>>();
    /**
     * Maps a yyyy-MM-dd date to its adapter position. Every scroll call unboxes the result, so the
     * date looked up must lie inside the thirteen built months.
     */
    HashMap <String, Integer> hashMap_date_index = new HashMap<String, Integer>();
    /**
     * Index of the next meal card: add_meal uses it to pick the meal from all_day_meals and as the
     * card's view id, then increments it. The menu response and onResume reset it to 0.
     */
    int counter = 0;
    /**
     * Number of owned days whose meals are saved, shown as "saved / package days" in
     * openGuideDialog; raised on first saves and random picks, lowered when a saved day is
     * replaced.
     */
    int dayMealsSelectedCounter = 0;
    int user_days_count;
    /**
     * Next adapter position handed out by daysInMonthArray; never reset, so positions keep
     * counting across months.
     */
    int pos = 0;


    /**
     * The one progress dialog shared by the save, replace and random-menu requests; each of those
     * requests overwrites it with a new dialog.
     */
    ProgressDialog pd;
    /**
     * Set to the day after the last owned day when the user-days response is parsed.
     */
    Calendar sys_calendar_obj;

    String membership_start = "";
    String subscription_end_date = "";
    String future_subscription_start_date = "";
    String new_starting_date;

    /**
     * Date initViews scrolls the calendar to outside the current_subscription context; stays empty
     * in that context, which scrolls to today instead.
     */
    String int_scroll_date = "";
    /**
     * "demo" for visitors and demo previews, empty for a real subscription; initViews, onItemClick
     * and call_api_get_meals_list branch on it.
     */
    String mode = "";
    String package_id = "";
    String package_is_giftable;
    String package_details;
    String meal_duration_id = "";
    String meal_duration = "";
    String original_price = "";
    String meal_pack;
    String meal_pack_id;
    String package_meal_count;
    String package_title;
    String screen;

    EditText et_subscription_start_date;
    /**
     * Last date computed by getDefaultStartingDate.
     */
    String str_calc_date = "";
    SearchableSpinner ss_meal_duration, ss_meal_pack;
    private String user_package_id;


    /**
     * Shows the back button in place of the drawer while this screen is visible and restarts
     * meal-card numbering; for guests (logged_in_status 0) it also hides the side menu root.
     */
    @Override
    public void onResume() {
        super.onResume();
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_back.setVisibility(View.VISIBLE);
        fl_drawer.setVisibility(View.GONE);
        AppHelper.flipIcon(ctx,fl_back);
        counter = 0;
        if(logged_in_status == 0){
            fl_drawer = getActivity().findViewById(R.id.fl_drawer);
            fl_drawer.setVisibility(View.GONE);
            ll_menu_root_1 = getActivity().findViewById(R.id.ll_menu_root_1);
            ll_menu_root_1.setVisibility(View.GONE);
        }

    }
    /**
     * Hides the back button again; the drawer is restored only for a logged-in user, so guests
     * never see it.
     */
    @Override
    public void onPause() {
        super.onPause();
        fl_back.setVisibility(View.GONE);
        if(logged_in_status == 1){
            fl_drawer.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Reads the user's state from preferences and the navigation arguments, then builds the views.
     * The mode has to be decided before initViews, because initViews reads mode to choose between
     * the demo and subscriber set-ups; both paths end by calling initViews and setting the toolbar
     * title.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.meals_selection, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        subscription_end_date = sharedPrefs.getString("SUBSCRIPTION_END_DATE", "");
        // Start of the next subscription, derived from the stored end date; initViews and
        // openGuideDialog compare it with today.
        future_subscription_start_date = AppHelper.getNewSubscriptionStartingDate(subscription_end_date);
        have_account = sharedPrefs.getInt("HAVE_ACCOUNT_STATUS", 0);
        loggedIn = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        membership_start = sharedPrefs.getString("MEMBERSHIP_START", null);

        if (getArguments() != null)
        {
            context = getArguments().getString("context");
            screen_context = getArguments().getString("screen_context");
            screen = getArguments().getString("screen");
            package_id = getArguments().getString("package_id");
            package_title = getArguments().getString("package_title");
            package_is_giftable = getArguments().getString("package_is_giftable");
            new_starting_date = getArguments().getString("new_starting_date");
            // Remembered so setupMealPackSearchableSpinner can preselect this package's entry when
            // the subscription dialog opens.
            FoodPackages.curMealPack = package_title;
        }

        // Package id stored for the user, "" when absent; call_api_get_meals_list adds the
        // package_id parameter only when it is empty.
        user_package_id = sharedPrefs.getString("PACKAGE_ID","");
        Log.d("DEBUGAPI", "user_package_id  >>> " + sharedPrefs.getString("PACKAGE_ID",""));
        Log.d("DEBUGAPI", "package_title  >>> " + package_title);
        Log.d("DEBUGAPI", "package_id  >>> " + package_id);
        Log.d("DEBUGAPI", "package_is_giftable  >>> " + package_is_giftable);
        Log.d("DEBUGAPI", "context  >>> " + context);
        Log.d("DEBUGAPI", "screen_context  >>> " + screen_context);
        Log.d("DEBUGAPI", "screen  >>> " + screen);

        // A logged-in user always counts as having an account, so only account-less visitors fall
        // into demo mode unless screen_context asks for it.
        if (loggedIn == 1)
        {
            have_account = 1;
        }

        // Demo path: the static selection state left by an earlier screen is wiped first, so no
        // subscriber's days or flags show up in the demo calendar.
        if (have_account == 0 || (screen_context != null && screen_context.equalsIgnoreCase("demo") )) {
            Log.d("DEBUGAPI", "demo case  >>> " );
            curSelectedDate = "";
            isMealSelected = "";
            arr_selectedDays.clear();
            hashMap_isMealSelected.clear();
            // An empty array keeps add_meal from recording saved item ids in demo mode.
            saved_item_idexes = new String[0];
            mode = "demo";
            initViews();
            toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
            toolbarTextView.setText(ctx.getString(R.string.meals_calendar));
            return v;
        }

        initViews();
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.meals_calendar));
        return v;
    }



    /**
     * Finds the views, fixes the date rules, builds the calendar and starts the first data load.
     * Order matters: three_days_skip and the boundaries are set before any tap can be handled,
     * initWidgets runs before setupCalendarRecyclerview because the adapter needs its RecyclerView
     * and month label, and all thirteen months are built before any scroll because the scrolls
     * look positions up in hashMap_date_index.
     */
    private void initViews() {
        tv_package_name = (TextView) v.findViewById(R.id.tv_package_name);
        btn_subscribe = v.findViewById(R.id.btn_subscribe);
        ll_summary_panel = v.findViewById(R.id.ll_summary_panel);
        // Demo set-up: show the package name, hide the meals-selected summary, and show the
        // subscribe button only when no "screen" argument was passed; for RenewDifferentPackage
        // the button's text becomes the subscription label.
        if(mode.equalsIgnoreCase("demo") == true){
            tv_package_name.setText(package_title);
            tv_package_name.setVisibility(View.VISIBLE);
            ll_summary_panel.setVisibility(View.GONE);
            if(AppHelper.isEmptyString(screen) == true){
                btn_subscribe.setVisibility(View.VISIBLE);
            }
            if(context != null && context.equalsIgnoreCase("RenewDifferentPackage") == true ){
                btn_subscribe.setText(ctx.getResources().getString(R.string.subscription));
            }

        }
        tv_total_selected = (TextView) v.findViewById(R.id.tv_total_selected);
        tv_total_meals = (TextView) v.findViewById(R.id.tv_total_meals);
        btn_save = v.findViewById(R.id.btn_save);
        btn_choose_random_food = v.findViewById(R.id.btn_choose_random_food);
        ll_meals_container = v.findViewById(R.id.ll_meals_container);
        ll_select_random_meals = v.findViewById(R.id.ll_select_random_meals);
        tv_day_date = v.findViewById(R.id.tv_day_date);
        pb_loading = v.findViewById(R.id.pb_loading);
        tv_notice = v.findViewById(R.id.tv_notice);
        tv_warning = v.findViewById(R.id.tv_warning);
        iv_icon = v.findViewById(R.id.iv_icon);
        sv_root = v.findViewById(R.id.sv_root);
        ll_guide = v.findViewById(R.id.ll_guide);

        // formated_date is still "" at this point, so the day label starts empty.
        tv_day_date.setText(formated_date);

        // Cleared first because the list is static and initViews runs again for each new fragment.
        three_days_skip.clear();
        three_days_skip.add(AppHelper.getTodayDate());
        three_days_skip.add(AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 1));
        three_days_skip.add(AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 2));
        Log.d("DEBUGAPI", "three_days_skip  >>> " + Arrays.asList(three_days_skip));


        // Date rules. For the current subscription the first selectable day is today+3 and the
        // edit boundary today+2. Otherwise the next subscription's start decides: when it is
        // today, the same rules apply with scrolling to today; when CheckDates(today, start)
        // holds, selection begins on the start date itself and the boundary is the day before it;
        // in the remaining case the today+3 / today+2 rules apply again.
        if (context != null && context.equalsIgnoreCase("current_subscription") == true )
        {
            first_valid_selection_date = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 3);
            minDateBoundary = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 2);
        }
        else
        {
            if (AppHelper.getTodayDate().equalsIgnoreCase(future_subscription_start_date))
            {
                int_scroll_date = AppHelper.getTodayDate();
                first_valid_selection_date = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 3);
                minDateBoundary = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 2);
            } else if (AppHelper.CheckDates(AppHelper.getTodayDate(), future_subscription_start_date) == true) {
                // The chained assignment makes the future start both the first valid date and the
                // scroll target.
                first_valid_selection_date = int_scroll_date = future_subscription_start_date;
                minDateBoundary = AppHelper.getDateByIncrement(future_subscription_start_date, -1);
            } else {
                int_scroll_date = AppHelper.getTodayDate();
                first_valid_selection_date = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 3);
                minDateBoundary = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 2);
            }
        }



        // Opens the dialog with saved and unsaved day counts.
        ll_guide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGuideDialog();
            }
        });


        // The panel and the button both ask for confirmation before requesting a random menu for
        // the day held in day.
        ll_select_random_meals.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChooseRandomConfirmationDialog();
            }
        });

        btn_choose_random_food.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChooseRandomConfirmationDialog();
            }
        });

        btn_subscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubscriptionDialog();
            }
        });

        // Counts the rows of arr_selected_meals whose item id is empty and logs the totals; no
        // request is sent from here, since posting happens in saveMeals when the meal adapter
        // reports a choice.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    int mealsNotSelected = 0;
                    int i = 0;

                    Log.d("DEBUGAPI", "arr_selected_meals  >>> " + Arrays.deepToString(arr_selected_meals));

                    if(arr_selected_meals != null)
                    {
                        while (i < arr_selected_meals.length)
                        {
                            String id = (String) arr_selected_meals[i][2];
                            if (AppHelper.isEmptyString(id) == true)
                            {
                                mealsNotSelected++;
                            }
                            i = i + 1;
                        }
                    }

                    if (arr_selected_meals != null)
                    {
                        Log.d("DEBUGAPI", "numbers of meals  >>> " + arr_selected_meals.length);
                        Log.d("DEBUGAPI", "not selected  >>> " + mealsNotSelected);
                        Log.d("DEBUGAPI", "selected  >>> " + (arr_selected_meals.length - mealsNotSelected));
                    }
            }
        });


        btn_log = v.findViewById(R.id.btn_log);
        btn_prevMonth = v.findViewById(R.id.btn_prevMonth);
        btn_nextMonth = v.findViewById(R.id.btn_nextMonth);
        ll_replace = v.findViewById(R.id.ll_replace);
        tv_selected_count = v.findViewById(R.id.tv_selected_count);
        // Must precede setupCalendarRecyclerview, which reads calendarRecyclerView and
        // monthYearText.
        initWidgets();
        // selectedDate briefly holds the device date so the English month name and year can be
        // kept in currentMonth and currentYear.
        selectedDate = LocalDate.now();
        currentMonth = selectedDate.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        currentYear = String.valueOf(selectedDate.getYear());
        currentMonthYear = currentMonth + " " + currentYear;
        // The adapter is created over the still-empty cell list; daysInMonthArray then fills that
        // same list and notifies each insert.
        setupCalendarRecyclerview();

        String todayDate = AppHelper.getTodayDate();
        // selectedDate is rebuilt from AppHelper's "yyyy-MM-dd" today string, split on '-' into
        // year, month and day, so the calendar starts from the same day the date rules use.
        selectedDate = LocalDate.of(Integer.parseInt(todayDate.split("-")[0]), Integer.parseInt(todayDate.split("-")[1]), Integer.parseInt(todayDate.split("-")[2]));
        // Builds the first month; monthOrderIndex becomes 1.
        setMonthView();


        // build the calendar for the current month and the next 12 months
        for (int G=0;G<12;G++)
        {
            // Each pass advances one month and appends its days, so together with the call above
            // the calendar covers thirteen months.
            selectedDate = selectedDate.plusMonths(1);
            setMonthView();
            if (G == 11)
            {
                // Reset after the last pass so month navigation starts from the first built month;
                // see the trace at the monthOrderIndex field.
                monthOrderIndex = 1;
            }
        }

        // Initial scroll: the current subscription jumps to today, a subscriber in any other
        // context jumps to int_scroll_date, and demo mode scrolls further down once its starting
        // day is known.
        if (context != null && context.equalsIgnoreCase("current_subscription") == true )
        {
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(hashMap_date_index.get(AppHelper.getTodayDate()), 0);
        }
        else
        {
            if(AppHelper.isEmptyString(mode) == true){

                ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(hashMap_date_index.get(int_scroll_date), 0);
            }
        }
        // A subscriber's owned days come from the server first; demo mode has no owned days, so it
        // picks a day itself and loads that day's menu directly.
        if(AppHelper.isEmptyString(mode) == true){
            try {
                call_api_getUserDays();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{

            if (context != null && context.equalsIgnoreCase("RenewDifferentPackage") == true) {
                // RenewDifferentPackage starts from the new_starting_date preference, not from the
                // argument of the same name; other demo contexts start from today+3.
                day = sharedPrefs.getString("new_starting_date", "");
            }else{
                day = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 3);
            }
            // Falls back to today+3 whenever compareTwoDates(day, today) is true for the chosen
            // day.
            if (AppHelper.compareTwoDates(day, AppHelper.getTodayDate()) == true)
            {
                Log.d("DEBUGAPI", "third case  >>> ");
                day = AppHelper.getDateByIncrement(AppHelper.getTodayDate(), 3);
            }

            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(hashMap_date_index.get(day), 0);
            // Marking the day as current and notifying lets the calendar redraw its highlight
            // before the menu request is sent.
            curSelectedDate = day;
            calendarAdapter.notifyDataSetChanged();
            Log.d("DEBUGAPI", "initViews second case  >>> " + day);
            try {
                call_api_get_meals_list();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }




        // Debug action: sorts arr_selectedDays in place, which every other reader then sees, and
        // logs each month's start position.
        btn_log.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                Log.d("DEBUGAPI", "arr_selectedDays  >>> " + Arrays.asList(arr_selectedDays));
                Collections.sort(arr_selectedDays, new StringDateComparator());
                Log.d("DEBUGAPI", "arr_selectedDays  >>> " + Arrays.asList(arr_selectedDays));

                for (Map.Entry<Integer, Integer> entry : hashMap_monthStartIndex.entrySet())
                {
                    Integer key = entry.getKey();
                    Integer value = entry.getValue();
                    Log.d("DEBUGAPI", "key  >>> " + key);
                    Log.d("DEBUGAPI", "value  >>> " + value);
                }
            }
        });

        // With no day chosen, or a day for which CheckDates(day, minDateBoundary) is true, a
        // notice explains why nothing can be replaced; otherwise the confirmation offers to move
        // the shown day to the day after the latest owned day (profile 0).
        ll_replace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (curSelectedDate == "")
                {
                    openNoticeDialog(ctx.getResources().getString(R.string.please_select_date_first));
                }
                else
                {
                    if (AppHelper.CheckDates(curSelectedDate, minDateBoundary) == true)
                    {
                        // The template's "xxx" placeholder takes the boundary date.
                        openNoticeDialog(ctx.getResources().getString(R.string.cant_replace_this_date_you_can_replace_any_date_after_xxx).replace("xxx", minDateBoundary));
                    }
                    else
                    {
                        openConfirmationDialog(hashMap_date_index.get(curSelectedDate), 0);
                    }
                }
            }
        });

        btn_nextMonth.setOnClickListener(view->{ });
        btn_nextMonth.setVisibility(View.GONE);
        btn_nextMonth.setOnClickListener(view->{ nextMonthAction(view); });

        btn_prevMonth.setOnClickListener(view -> { previousMonthAction(view); });


    }


    /**
     * Collects package, duration and start date for a new or renewed subscription. The
     * "package_id" preference is blanked and the duration state reset, then both spinners are
     * wired: choosing a pack rebuilds the duration list, and choosing a duration fills
     * meal_duration_id and original_price. "Choose now" passes everything to the delivery-address
     * screen; "View" opens a demo calendar for the chosen pack.
     */
    private void openSubscriptionDialog()
    {
        editor.putString("package_id", "");
        editor.commit();

        Dialog subscription_dialog = new Dialog(ctx);
        subscription_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscription_dialog.setContentView(R.layout.dialog_subscription);
        subscription_dialog.setCancelable(true);
        subscription_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subscription_dialog.show();
        Button btn_view, btn_choose_now;

        meal_duration = "";
        meal_duration_id = "";

        ss_meal_duration = subscription_dialog.findViewById(R.id.ss_meal_duration);

        setupMealDurationSearchableSpinner(ss_meal_duration);

        ss_meal_pack = subscription_dialog.findViewById(R.id.ss_meal_pack);
        setupMealPackSearchableSpinner(ss_meal_pack);

        et_subscription_start_date = subscription_dialog.findViewById(R.id.et_subscription_start_date);
        // The default start date is today+3, from getDefaultStartingDate.
        String d = getDefaultStartingDate();
        et_subscription_start_date.setText(d);

        if(AppHelper.isEmptyString(context) == false)
        {
            if (context.equalsIgnoreCase("RenewDifferentPackage") == true)
            {
                subscription_end_date = sharedPrefs.getString("SUBSCRIPTION_END_DATE", "");

                // For RenewDifferentPackage while compareTwoDates(today, end) is true, the start
                // date shown is derived from the current end date, and the expiry line's "xxx"
                // placeholder shows that end date.
                if (AppHelper.compareTwoDates(AppHelper.getTodayDate(), subscription_end_date) == true) {
                    String d1 = AppHelper.getNewSubscriptionStartingDate(subscription_end_date);
                    et_subscription_start_date.setText(d1);
                    TextView tv_cur_subscription_expiry = subscription_dialog.findViewById(R.id.tv_cur_subscription_expiry);
                    tv_cur_subscription_expiry.setText(tv_cur_subscription_expiry.getText().toString().replace("xxx", subscription_end_date));
                    tv_cur_subscription_expiry.setVisibility(View.VISIBLE);
                }
            }
        }

        // Attaches a date picker to the start-date field, given the subscription end date and
        // new_starting_date.
        new MyEditTextDatePicker(ctx, et_subscription_start_date, subscription_end_date, new_starting_date);
          btn_choose_now = subscription_dialog.findViewById(R.id.btn_choose_now);
          btn_view = subscription_dialog.findViewById(R.id.btn_view);

          // Checks run in order: start date, then pack, then duration; the first missing one shows
          // its toast and returns, so the dialog stays open.
          btn_choose_now.setOnClickListener(view -> {

              if (AppHelper.isEmpty(et_subscription_start_date) == true)
              {
                  Toast.makeText(ctx, ctx.getString(R.string.start_date_required), Toast.LENGTH_SHORT).show();
                  et_subscription_start_date.setError(ctx.getString(R.string.please_enter_subscription_start_date));
                  return;
              }
              else if(AppHelper.isEmptyString(meal_pack) == true){
                  Toast.makeText(ctx, ctx.getString(R.string.pack_missing), Toast.LENGTH_SHORT).show();
                  return;
              }
              else if(AppHelper.isEmptyString(meal_duration) == true){
                  Toast.makeText(ctx, ctx.getString(R.string.pack_duration_missing), Toast.LENGTH_SHORT).show();
                  return;
              }

              subscription_dialog.dismiss();

              sharedPrefs.getInt("HAVE_ACCOUNT_STATUS", 0);
              sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
              Fragment deliveryAddressFragment = null;


              // Arguments for FoodDeliveryAddress: pack id, name, meal count and details come from
              // the pack spinner's selection, duration id, label and price from the duration
              // spinner.
              Bundle args = new Bundle();
              args.putString("package_id", meal_pack_id);
              args.putString("package", meal_pack);
              args.putString("package_duration_id", meal_duration_id);
              args.putString("package_duration", meal_duration);
              args.putString("package_duration_original_price", original_price);
              args.putString("starting_date", et_subscription_start_date.getText().toString());
              args.putString("package_meal_count", package_meal_count);
              args.putString("package_details", package_details);
              args.putString("package_is_giftable", package_is_giftable);

              deliveryAddressFragment = new FoodDeliveryAddress();

              // The two renew contexts are passed through unchanged; any other context becomes
              // "new_subscription", with the original value forwarded as "mode".
              if (context != null && context.equalsIgnoreCase("RenewSamePackage") == true) {
                  args.putString("context", "RenewSamePackage");
              }
              else if(context != null && context.equalsIgnoreCase("RenewDifferentPackage") == true){
                  args.putString("context", context);
              }
              else {
                  args.putString("context", "new_subscription");
                  args.putString("mode", context);
              }
              Log.d("DEBUGAPI", "mode  >>> " + context);

              deliveryAddressFragment.setArguments(args);
              FragmentTransaction transaction = fragmentManager.beginTransaction();
              transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
              // Added rather than replaced, with a back-stack entry, so Back returns to this
              // calendar.
              transaction.add(R.id.content_container, deliveryAddressFragment).addToBackStack(null).commit();



          });

          // Opens MealsCalendarSelection in demo mode for the pack chosen in the spinner.
          btn_view.setOnClickListener(view -> {
              subscription_dialog.dismiss();


                  Fragment demo = null;
                  Bundle args = new Bundle();
                  args.putString("screen_context", "demo");
                  args.putString("package_id", meal_pack_id);
                  args.putString("package_title", meal_pack);
                  demo = new MealsCalendarSelection();
                  demo.setArguments(args);
                  FragmentTransaction transaction = fragmentManager.beginTransaction();
                  transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                  transaction.add(R.id.content_container, demo).addToBackStack(null).commit();

          });
    }

    /**
     * Returns today plus three days as yyyy-MM-dd: the calendar is set to AppHelper's today and
     * the loop adds one day on each of its three passes, storing each result in str_calc_date. If
     * the today string fails to parse, the calendar keeps the current instant from
     * Calendar.getInstance, so the result is still three days ahead.
     */
    private String getDefaultStartingDate() {
        String today_date = AppHelper.getTodayDate();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

        try {
            calendar.setTime(format1.parse(today_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        for (int i = 0; i<=2; i++){
            calendar.add(Calendar.DATE, 1);
            str_calc_date = format_date.format(calendar.getTime());
        }

        return str_calc_date;
    }

    /**
     * Binds the duration spinner to FoodPackages.list_meal_duration, a shared list that
     * setupMealPackSearchableSpinner rebuilds for each chosen pack. Selecting an entry maps its
     * label back to a duration id through FoodPackages.hashMap_meal_duration, and that id to its
     * original price. The argument and the ss_meal_duration field are the same spinner in every
     * call here.
     */
    private void setupMealDurationSearchableSpinner(SearchableSpinner spinner)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist2,R.id.item,  FoodPackages.list_meal_duration);

        // With no remembered duration the spinner's selection and adapter are cleared before the
        // new adapter is set.
        if(AppHelper.isEmptyString(FoodPackages.curMealPackDuration) == true){
            ss_meal_duration.setNoItemSelected();
            ss_meal_duration.setAdapter(null);
        }

        spinner.setTitle(ctx.getResources().getString(R.string.select_meal_duration));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label text itself is the lookup key, so labels must be unique within a pack.
                meal_duration  = parent.getSelectedItem().toString();

                meal_duration_id = FoodPackages.hashMap_meal_duration.get(meal_duration);
                original_price = FoodPackages.hashMap_package_duration_original_price.get(meal_duration_id);

                Log.d("DEBUGAPI", "meal_duration >>>" + meal_duration);
                Log.d("DEBUGAPI", "meal_duration_id >>>" + meal_duration_id);
                Log.d("DEBUGAPI", "original_price >>>" + original_price);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Log.d("DEBUGAPI", "list_meal_duration >>>" + FoodPackages.list_meal_duration);
        // For RenewSamePackage the earlier duration is preselected: labels are built as "<title> -
        // KD<price>", so a prefix match on "<title> - KD" finds it whatever the price. Index 0 is
        // posted to run after layout; other indexes are set at once.
        if(context != null && context.equalsIgnoreCase("RenewSamePackage") == true) {

            int counter = 0;
            for (String s : FoodPackages.list_meal_duration){
                if(s.startsWith(FoodPackages.curMealPackDuration + " - KD")){
                    if (counter == 0)
                    {
                        ss_meal_duration.post(new Runnable() {
                            @Override
                            public void run() {
                                ss_meal_duration.setSelectionM(0);
                            }
                        });
                    }
                    else
                    {
                        ss_meal_duration.setSelectionM(counter);
                    }
                }
                counter = counter + 1;
            }

            // Cleared so that a later rebuild of the list, after the user picks another pack, does
            // not preselect again.
            FoodPackages.curMealPackDuration = "";
        }

    }

    /**
     * Binds the pack spinner to FoodPackages.list_meal_pack and clears package_id. Choosing a pack
     * looks up its id, meal count and details by the label, then rebuilds the duration list from
     * the durations stored for that id and rebinds the duration spinner.
     */
    private void setupMealPackSearchableSpinner(SearchableSpinner spinner)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist2,R.id.item,  FoodPackages.list_meal_pack);
        ss_meal_pack.setNoItemSelected();
        ss_meal_pack.setAdapter(null);
        spinner.setTitle(ctx.getResources().getString(R.string.select_meal_pack));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(adapter);
        package_id = "";
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                meal_pack  = parent.getSelectedItem().toString();

                meal_pack_id = FoodPackages.hashMap_meal_pack.get(meal_pack);
                package_meal_count = FoodPackages.hashMap_meal_count_per_package.get(meal_pack_id);
                package_details = FoodPackages.hashMap_package_details.get(meal_pack_id);

                Log.d("DEBUGAPI", "meal_pack >>>" + meal_pack);
                Log.d("DEBUGAPI", "meal_pack_id >>>" + meal_pack_id);
                Log.d("DEBUGAPI", "package_meal_count >>>" + package_meal_count);
                Log.d("DEBUGAPI", "package_details >>>" + package_details);


                // Cleared in place; the duration spinner's previous adapter still refers to this
                // list until it is rebound below.
                FoodPackages.list_meal_duration.clear();
                for (Map.Entry<String, ArrayList<FoodPackageDuration>> HashMapRow : FoodPackages.hashMap_food_package_duration_per_package.entrySet())
                {
                    String key = HashMapRow.getKey();
                    ArrayList<FoodPackageDuration> value = HashMapRow.getValue();

                    if (meal_pack_id.equalsIgnoreCase(key))
                    {
                        for (FoodPackageDuration fpd : value)
                        {
                            String str_temp = "";
                            // Title language follows the app language.
                            if (AppHelper.isAr(ctx))
                            {
                                str_temp = fpd.getTitleAr();

                            }
                            else
                            {
                                str_temp = fpd.getTitleEn();
                            }

                            // The discounted price is shown when it parses to more than zero,
                            // otherwise the full price; both must be numeric strings, or
                            // parseFloat throws. Example: title T with discounted price "0" and
                            // price "45" gives the label "T - KD45".
                            if( Float.parseFloat( fpd.getPrice_after_discount() ) > 0f){
                                FoodPackages.list_meal_duration.add(str_temp + " - " + "KD" + fpd.getPrice_after_discount());
                                FoodPackages.hashMap_meal_duration.put(str_temp + " - " + "KD" + fpd.getPrice_after_discount(), fpd.getId());
                            }else{
                                FoodPackages.list_meal_duration.add(str_temp + " - " + "KD" + fpd.getPrice());
                                FoodPackages.hashMap_meal_duration.put(str_temp + " - " + "KD" + fpd.getPrice(), fpd.getId());
                            }


                            FoodPackages.list_meal_duration_title.add(str_temp);

                        }

                        // Rebinding inside the matching entry gives the spinner an adapter over
                        // the freshly rebuilt list.
                        setupMealDurationSearchableSpinner(ss_meal_duration);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Preselects the pack named in FoodPackages.curMealPack; both paths post the selection so
        // it runs after the spinner is laid out, and finalCounter captures the loop index for the
        // posted task.
        int counter = 0;
        for (String s : FoodPackages.list_meal_pack){
            if(s.equalsIgnoreCase(FoodPackages.curMealPack) == true){
                if (counter == 0)
                {
                    ss_meal_pack.post(new Runnable() {
                        @Override
                        public void run() {
                            ss_meal_pack.setSelectionM(0);
                        }
                    });
                }
                else
                {
                    int finalCounter = counter;
                    ss_meal_pack.post(new Runnable() {
                        @Override
                        public void run() {
                            ss_meal_pack.setSelectionM(finalCounter);
                        }
                    });
                }
            }
            counter = counter + 1;
        }

    }

    /**
     * Counts unchosen meals (rows whose item id is empty) into error_count, shows selected and
     * total in the summary, paints it green when every meal has an item and red otherwise, and
     * posts the day's choices only in the all-chosen, non-init case. Example: three meals with one
     * missing item shows 2 and 3 on red and sends nothing. arr_selected_meals must already exist,
     * because the lines after the count read its length.
     */
    private void saveMeals(boolean init)
    {
        int i = 0;
        error_count = 0;
            if (arr_selected_meals != null)
            {
                while (i < arr_selected_meals.length)
                {
                    String id = (String) arr_selected_meals[i][2];
                    if (AppHelper.isEmptyString(id) == true) {
                        error_count++;
                    }
                    i = i + 1;
                }
            }

        Log.d("DEBUGAPI", "numbers of meals  >>> " + arr_selected_meals.length);
        Log.d("DEBUGAPI", "not selected  >>> " + error_count);
        Log.d("DEBUGAPI", "selected  >>> " +  (arr_selected_meals.length - error_count));

        tv_total_selected.setText("" + (arr_selected_meals.length - error_count));
        tv_total_meals.setText("" + (arr_selected_meals.length));


            // init is true right after a day's menu is loaded, which paints the summary without
            // saving again.
            if (error_count == 0) {
                ll_summary_panel.setBackgroundColor(ctx.getResources().getColor(R.color.greenish));

                //call api to save
                if (init == false) {
                    try {
                            call_api_save_item_for_day();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                ll_summary_panel.setBackgroundColor(ctx.getResources().getColor(R.color.red2));
            }

    }



    /**
     * Horizontal list of day cells. The adapter receives the same arr_daysInMonth and
     * daysDisplayName lists that daysInMonthArray fills, this fragment as both item and cancel
     * listener, and context and mode as they are now; onCreateView has already decided mode by
     * this point.
     */
    private void setupCalendarRecyclerview()
    {
        layoutManager = new LinearLayoutManager(ctx,LinearLayoutManager.HORIZONTAL, false);
        calendarRecyclerView.setLayoutManager(layoutManager);
        calendarAdapter = new CalendarAdapter(ctx,arr_daysInMonth, daysDisplayName, this, layoutManager, monthYearText.getText().toString(), monthYearText, this, context, mode);
        calendarRecyclerView.setAdapter(calendarAdapter);
    }



    /**
     * Advances monthOrderIndex, shows selectedDate's month as "MMMM yyyy" and appends that month's
     * days; callers set selectedDate first.
     */
    private void setMonthView()
    {
        monthOrderIndex = monthOrderIndex + 1;
        monthYearText.setText(monthYearFromDate(selectedDate));
        daysInMonthArray(selectedDate);
    }

    /**
     * Cancel on a cell: dates for which CheckDates(date, minDateBoundary) is true, and frozen
     * days, get a notice; otherwise the confirmation offers to move this day to the day after the
     * latest owned day.
     */
    @Override
    public void onCancelClick(final int position, View v)
    {
        if (AppHelper.CheckDates(arr_daysInMonth.get(position).date, minDateBoundary) == true) {
            openNoticeDialog(ctx.getResources().getString(R.string.cant_replace_this_date_you_can_replace_any_date_after_xxx).replace("xxx", minDateBoundary));
        } else {

            if (arr_freezedDays.contains(arr_daysInMonth.get(position).date) == true) {
                openNoticeDialog(ctx.getResources().getString(R.string.cant_select_freezed_days));
            } else {
                    openConfirmationDialog(position, 0);
            }
        }
    }

    /**
     * Any item choice in a meal card runs a non-init saveMeals; the request goes out only once
     * every meal of the day has an item.
     */
    @Override
    public void onItemSelected(int pos, MealCategoryItems mci) {
        saveMeals(false);
    }

    private void initWidgets()
    {
        calendarRecyclerView = v.findViewById(R.id.calendarRecyclerView);
        monthYearText = v.findViewById(R.id.monthYearTV);
    }



    /**
     * Runs after the user days arrive. The shown day becomes
     * AppHelper.getClosestValidDateFromToday(), replacing the first day set while parsing, and its
     * id and saved flag are looked up. packageDaysCount is fixed at the number of owned days. A
     * day with saved meals loads the saved choices first, which then chain to the menu; other days
     * load only the menu.
     */
    private void loadSelectedDates() {
        curSelectedDate = AppHelper.getClosestValidDateFromToday();
        Log.d("DEBUGAPI", "curSelectedDate  >>> " + curSelectedDate);

        day = curSelectedDate;
        day_id = hashMap_day_id.get(day);
        isMealSelected = hashMap_isMealSelected.get(day);

        calendarAdapter.notifyDataSetChanged();
        packageDaysCount = arr_selectedDays.size();
        tv_selected_count.setText(String.valueOf(arr_selectedDays.size()));

            if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1") == true)
            {
                try
                {
                    call_api_get_saved_meals_list();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
            else
            {

                try {
                    call_api_get_meals_list();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

    }

    /**
     * Appends one cell per day of date's month to arr_daysInMonth and returns that shared list.
     * firstOfMonth comes from the selectedDate field, which every caller also passes as date.
     * getValue() gives ISO weekdays, 1 for Monday to 7 for Sunday; slot G is a day when dayOfWeek
     * < G <= dayOfWeek + length, with day number G - dayOfWeek. Example: a 30-day month starting
     * on Wednesday (3) uses slots 4..33 for days 1..30. Other slots produce no cell, so 42 only
     * bounds the loop.
     */
    private ArrayList<CalendarDayCell> daysInMonthArray(LocalDate date)
    {
        int G;
        String zeroFiller;
        YearMonth yearMonth = YearMonth.from(date);

        int daysInMonth = yearMonth.lengthOfMonth();
        LocalDate firstOfMonth = selectedDate.withDayOfMonth(1);
        int dayOfWeek = firstOfMonth.getDayOfWeek().getValue();

        String[] dayofweek_name = {"Sun","Mon","Tues","Wed","Thurs","Fri","Sat"};
        String displayMonthName = yearMonth.getMonth().getDisplayName( TextStyle.FULL, Locale.ENGLISH );
        int month_obj = yearMonth.getMonth().getValue();
        String display_year = String.valueOf(yearMonth.getYear());

        // Arabic month name from the static table, indexed by month number minus one; left empty
        // for other languages.
        String arMonth = "";
        if(AppHelper.isAr(ctx) == true){
            arMonth = arr_months_ar[month_obj-1];
        }

        // Month zero-padded to two digits, so 3 becomes "03", matching the yyyy-MM-dd keys used by
        // every date map.
        String str_calc_month;
        if(month_obj < 10){
            str_calc_month = "0" + month_obj;
        }else{
            str_calc_month = String.valueOf(month_obj);

        }

        int counter = 0;
        for (G = 1; G <= 42; G++)
        {
            if (G > dayOfWeek && G <= daysInMonth + dayOfWeek)
            {

                int calc_day = G - dayOfWeek;

                // Day zero-padded the same way, so 7 becomes "07".
                if (calc_day < 10) {
                    zeroFiller = "0" + calc_day;
                } else {
                    zeroFiller = String.valueOf(calc_day);
                }

                // Input for getDisplayName: "day MonthName year" with the English month name,
                // parsed back with the "dd MMMM yyyy" pattern.
                String input_date = calc_day + " " + displayMonthName + " " + display_year;


                // The Crashlytics keys are overwritten for each cell, so a crash report carries
                // the last date that was being built.
                FirebaseCrashlytics.getInstance().setCustomKey("input_date", input_date);

                // Key format shared with arr_selectedDays, hashMap_day_id and hashMap_date_index.
                String formated_date = display_year+"-"+str_calc_month+"-"+zeroFiller;
                FirebaseCrashlytics.getInstance().setCustomKey("formatted_date", formated_date);

                // Parallel to arr_daysInMonth: entry i is the short month label of cell i.
                daysDisplayName.add(getMonthDisplayName(str_calc_month));
                FirebaseCrashlytics.getInstance().setCustomKey("MonthDisplayName", getMonthDisplayName(str_calc_month));

                // Each cell stores its adapter position and starts unselected;
                // call_api_getUserDays does not mark cells, so the flag is set only by taps and
                // replacements.
                CalendarDayCell cdc = new CalendarDayCell(String.valueOf(calc_day),getDisplayName(input_date), displayMonthName, arMonth, display_year, formated_date, false, pos);
                arr_daysInMonth.add(cdc);

                // Tells the already attached adapter about each appended cell.
                calendarAdapter.notifyItemInserted(arr_daysInMonth.size() - 1);

                counter = counter + 1;

                // size - counter is the position of this month's first day, rewritten with the
                // same value on every day. Example: after a 31-day first month, the second month's
                // first cell gives size 32 and counter 1, so its start is 31.
                hashMap_monthStartIndex.put ( monthOrderIndex,  arr_daysInMonth.size() - counter);
                hashMap_date_index.put(formated_date, pos);
                pos++;

            }
        }
        return arr_daysInMonth;
    }

    /**
     * The month name is formatted in the device's default locale.
     */
    private String monthYearFromDate(LocalDate date)
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM yyyy");
        return date.format(formatter);
    }

    public void previousMonthAction(View view)
    {
        // Scrolls back to the start of the previous built month; on the first month nothing
        // happens.
        if (monthOrderIndex > 1)
        {
            monthOrderIndex = monthOrderIndex - 1;
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(hashMap_monthStartIndex.get(monthOrderIndex), 20);
        }
    }

    /**
     * Moves one month forward and scrolls to its first day; hashMap_monthStartIndex only has keys
     * 1..13, so the index must stay inside that range.
     */
    public void nextMonthAction(View view)
    {
        monthOrderIndex = monthOrderIndex + 1;
        ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(hashMap_monthStartIndex.get(monthOrderIndex), 20);
    }


    /**
     * Maps a two-digit month such as "09" to its short English label; any other string gives "".
     */
    public String getMonthDisplayName(String str_calc_month){
        String displayName = "";
        switch (str_calc_month){
            case "01":
                displayName = "Jan";
                break;
            case "02":
                displayName = "Feb";
                break;
            case "03":
                displayName = "Mar";
                break;
            case "04":
                displayName = "Apr";
                break;
            case "05":
                displayName = "May";
                break;
            case "06":
                displayName = "June";
                break;
            case "07":
                displayName = "July";
                break;
            case "08":
                displayName = "August";
                break;
            case "09":
                displayName = "Sept";
                break;
            case "10":
                displayName = "Oct";
                break;
            case "11":
                displayName = "Nov";
                break;
            case "12":
                displayName = "Dec";
                break;
        }

        return displayName;

    }

    /**
     * Returns the weekday abbreviation for an English "day MonthName year" string; the input is
     * parsed in English, but the "EEE" output uses the device's default locale.
     */
    public String getDisplayName(String input_date){

        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

        Date d = null;
        try {
            d = inputFormat.parse(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat day = new SimpleDateFormat("EEE");

        return day.format(d);


    }

    /**
     * Handles a tap on a calendar cell. In subscriber mode switching days is blocked while the
     * shown day is partly filled. The tapped date then falls into one case: past dates and the
     * three-day window are refused, an unowned subscriber date is added or offered as a
     * replacement for the latest owned day, a frozen date is refused, and any other date becomes
     * the shown day and its meals load.
     */
    @Override
    public void onItemClick(int position, String dayOfMonth, View v)
    {
        if(AppHelper.isEmptyString(mode) == true){
            // Partly filled means at least one meal chosen and at least one missing. Example: 3
            // meals with 1 chosen gives error_count 2 and 3 - 2 = 1 > 0, so the notice appears;
            // with none chosen (error_count 3) the switch is allowed.
            if (error_count > 0)
            {
                if ((arr_selected_meals.length - error_count) > 0)
                {
                    openNoticeDialog(ctx.getResources().getString(R.string.select_all_meals));
                    return;
                }
            }

            // The summary reads "--" on gray until saveMeals counts the next day's menu.
            tv_total_selected.setText("--");
            tv_total_meals.setText("--");
            ll_summary_panel.setBackgroundColor(ctx.getResources().getColor(R.color.gray2));
        }

        // Cells with an empty day string ignore the tap.
        if (!dayOfMonth.equals("")) {

            curSelectedPos = position;

            // Refused whenever compareTwoDates(cell date, today) is true.
            if(AppHelper.compareTwoDates(arr_daysInMonth.get(position).date, AppHelper.getTodayDate()) == true) {
                openNoticeDialog(ctx.getResources().getString(R.string.this_date_is_not_valid_selection));

            }else if (three_days_skip.contains(arr_daysInMonth.get(position).date) == true && arr_selectedDays.contains(arr_daysInMonth.get(position).date) == false) {
                // The three days from today are refused only for dates not already owned, so owned
                // days inside that window can still be opened.
                openNoticeDialog(ctx.getResources().getString(R.string.this_date_is_not_valid_selection));

            } else if (AppHelper.isEmptyString(mode) == true && arr_selectedDays.contains(arr_daysInMonth.get(position).date) == false) {
                // Once the package is full (the owned count has reached packageDaysCount), a free
                // date can only replace the latest owned day, and only inside the first/last valid
                // dates by CheckDates; outside them a notice names the package day count.
                if ((packageDaysCount <= arr_selectedDays.size())) {


                    if (AppHelper.CheckDates(arr_daysInMonth.get(position).date, last_valid_selection_date) == true && AppHelper.CheckDates(first_valid_selection_date, arr_daysInMonth.get(position).date) == true) {

                        openConfirmationDialog(position, 1);

                    } else {
                        openNoticeDialog(ctx.getString(R.string.cant_select_more_than_package_days) + " " + packageDaysCount);
                    }


                } else {
                    // Below the limit the date is simply added locally: it becomes the shown day,
                    // its cell is marked, and the list is re-sorted and recounted. No server
                    // request is sent here.
                    curSelectedDate = arr_daysInMonth.get(position).date;
                    calendarAdapter.notifyDataSetChanged();

                    arr_daysInMonth.get(position).isSelected = true;
                    calendarAdapter.notifyItemChanged(position);
                    String selected_date = arr_daysInMonth.get(position).date;

                    Log.d("DEBUGAPI", "selected_date  >>> " + arr_daysInMonth.get(position).date);

                    arr_selectedDays.add(arr_daysInMonth.get(position).date);
                    Collections.sort(arr_selectedDays, new StringDateComparator());

                    tv_selected_count.setText(String.valueOf(arr_selectedDays.size()));
                }
            } else {
                // Frozen days are refused; the notice names the first frozen day in the list.
                if (arr_freezedDays.contains(arr_daysInMonth.get(position).date) == true) {
                    openNoticeDialog(ctx.getString(R.string.cant_select_freezed_days) + " " + arr_freezedDays.get(0));
                } else {
                    Log.d("DEBUGAPI", "correct case  >>> ");

                    curSelectedDate = arr_daysInMonth.get(position).date;
                    calendarAdapter.notifyDataSetChanged();

                    day = curSelectedDate;
                    day_id = hashMap_day_id.get(day);
                    // getOrDefault gives "" for dates without a flag, so the menu parser never
                    // meets null here.
                    isMealSelected = hashMap_isMealSelected.getOrDefault(day, "");

                    Log.d("DEBUGAPI", "test day >>>" + day);
                    Log.d("DEBUGAPI", "isMealSelected >>>" + isMealSelected);

                    // Fresh lists so cards of the previous day cannot mix with the new day's.
                    all_day_meals = new ArrayList<>();
                    all_saved_day_meals = new ArrayList<>();
                    viewPagers = new ArrayList<>();

                    iv_icon.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.VISIBLE);
                    tv_notice.setText(ctx.getString(R.string.fetching_day_meals_please_wait));
                    tv_notice.setTextColor(ctx.getResources().getColor(R.color.red2));

                    // Days behind the edit boundary still load, but the save button is hidden and
                    // a notice names the boundary.
                    if(AppHelper.isEmptyString(mode) == true)
                    {
                        if (AppHelper.CheckDates(arr_daysInMonth.get(position).date, minDateBoundary) == true) {
                            btn_save.setVisibility(View.GONE);
                            openNoticeDialog(ctx.getResources().getString(R.string.can_t_edit_this_record_you_can_only_edit_your_meals_after_xxx).replace("xxx", minDateBoundary));
                        }
                    }

                    // Saved days load their saved choices first, which then chain to the menu
                    // request; other days load only the menu.
                    if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1") == true)
                    {
                        try {
                            call_api_get_saved_meals_list();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    else
                    {
                        try {
                            call_api_get_meals_list();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }


        }
    }


    /**
     * Shows the success layout with its "xxx" placeholder replaced by the given date; the button
     * and the close icon both dismiss it.
     */
    private void openSuccessDialog(String date){

        final Dialog success_dialog = new Dialog(ctx);
        success_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        success_dialog.setContentView(R.layout.dialog_success);

        success_dialog.setCancelable(true);
        success_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        success_dialog.show();

        Button btn_close = success_dialog.findViewById(R.id.btn_close);
        ImageView iv_close = success_dialog.findViewById(R.id.iv_close);

        TextView  tv_msg = success_dialog.findViewById(R.id.tv_msg);
        tv_msg.setText(tv_msg.getText().toString().replace("xxx", date));

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                success_dialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                success_dialog.dismiss();
            }
        });
        
    }

    /**
     * Shows progress as "saved / package days" and "unsaved / package days". Example: 20 package
     * days with 7 saved gives "7 / 20" and "13 / 20". context must be non-null here.
     */
    private void openGuideDialog(){

        final Dialog success_dialog = new Dialog(ctx);
        success_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        success_dialog.setContentView(R.layout.dialog_guide);

        success_dialog.setCancelable(true);
        success_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        success_dialog.show();

        Button btn_action = success_dialog.findViewById(R.id.btn_action);
        TextView tv_meals_selected_count = success_dialog.findViewById(R.id.tv_meals_selected_count);
        TextView tv_meals_not_selected_count = success_dialog.findViewById(R.id.tv_meals_not_selected_count);
        LinearLayout ll_underprep = success_dialog.findViewById(R.id.ll_underprep);

        // For a future subscription the preparation notice is hidden only when CheckDates(today,
        // start) holds; it shows when the start is today and in the remaining case.
        if (context.equalsIgnoreCase("future_subscription") == true)
        {
            if (AppHelper.getTodayDate().equalsIgnoreCase(future_subscription_start_date))
            {
                ll_underprep.setVisibility(View.VISIBLE);
            }
            else if (AppHelper.CheckDates(AppHelper.getTodayDate(), future_subscription_start_date) == true)
            {
                ll_underprep.setVisibility(View.GONE);
            }
            else
            {
                ll_underprep.setVisibility(View.VISIBLE);
            }

        }

        tv_meals_selected_count.setText(dayMealsSelectedCounter + " / "+  packageDaysCount);
        tv_meals_not_selected_count.setText((packageDaysCount - dayMealsSelectedCounter) + " / "+ packageDaysCount);

        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                success_dialog.dismiss();
            }
        });

    }


    /**
     * Generic one-message dialog; the button and the close icon both dismiss it.
     */
    private void openNoticeDialog(String notice){

        final Dialog notice_dialog = new Dialog(ctx);
        notice_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notice_dialog.setContentView(R.layout.dialog_notice);

        notice_dialog.setCancelable(true);
        notice_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        notice_dialog.show();

        Button btn_yes = notice_dialog.findViewById(R.id.btn_yes);
        ImageView iv_close = notice_dialog.findViewById(R.id.iv_close);

        TextView  tv_notice = notice_dialog.findViewById(R.id.tv_notice);
        tv_notice.setText(notice);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notice_dialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notice_dialog.dismiss();
            }
        });
    }

    /**
     * Asks before moving one owned day to another date and, on "yes", sends the replacement.
     * Profile 0 moves the day at position to the day after the latest owned day; profile 1 moves
     * the latest owned day to the date at position. Example for profile 1: owned days ending at L
     * and a tap on free date D show "replace L with D" and send L's day id with D. Either way the
     * position passed on is the old date's cell.
     */
    private void openConfirmationDialog(final int position, int profile)
    {
        // With no owned days, as in demo mode, there is no day to move, so no dialog is shown.
        if (arr_selectedDays.isEmpty())
        {
            return;
        }
        final Dialog c_dialog = new Dialog(ctx);
        c_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        c_dialog.setContentView(R.layout.dialog_confirmation);

        c_dialog.setCancelable(true);
        c_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        c_dialog.show();

        Button btn_no = c_dialog.findViewById(R.id.btn_no);
        Button btn_yes = c_dialog.findViewById(R.id.btn_yes);
        ImageView iv_close = c_dialog.findViewById(R.id.iv_close);

        TextView tv_msg = c_dialog.findViewById(R.id.tv_msg);

        int pos;
        String old_date;
        String new_date;
        String day_id;

        if (profile == 0)
        {
            old_date = arr_daysInMonth.get(position).date;
            day_id = hashMap_day_id.get(old_date);
            // The list is sorted, so its last element is the latest owned day.
            new_date = AppHelper.getDateByIncrement(arr_selectedDays.get(arr_selectedDays.size() - 1), 1);
            pos = position;
        }
        else
        {
            old_date = arr_selectedDays.get(arr_selectedDays.size() - 1);
            day_id = hashMap_day_id.get(old_date);
            new_date = arr_daysInMonth.get(position).date;
            pos = hashMap_date_index.get(old_date);
        }

        Log.d("DEBUGAPI", "day_id  >>> " + day_id);

        // The template's "xxx" becomes the old date and "yyy" the new one.
        tv_msg.setText(R.string.do_you_want_to_replace_xxx_with_yyy);
        tv_msg.setText(tv_msg.getText().toString().replace("xxx", old_date));
        tv_msg.setText(tv_msg.getText().toString().replace("yyy", new_date));

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_dialog.dismiss();
            }
        });

        // Final copies for capture in the click listener.
        final int finalPos = pos;
        final String finalOld_date = old_date;
        final String finalDay_id = day_id;
        final String finalNew_date = new_date;
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                c_dialog.dismiss();

                // Profile 1 makes the new date the shown day before the request is sent.
                if (profile == 1)
                {
                    curSelectedDate = finalNew_date;
                }

                try {
                    call_api_replaceDay(finalPos, finalNew_date, finalDay_id, finalOld_date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_dialog.dismiss();
            }
        });
    }


    /**
     * Zero-based day of month of the latest owned day; a date ending in "-07" gives 6. Needs at
     * least one owned day, because get(size - 1) throws on an empty list.
     */
    public static int getLastSelectedDateDayIndex(){
        int day_index = -1;
        String last_selected_date = arr_selectedDays.get(arr_selectedDays.size() - 1);
        day_index = Integer.parseInt(last_selected_date.split("-")[2]) - 1;
        return day_index;
    }


    /**
     * Loads the subscriber's owned days, rebuilds the static day state from them, and hands over
     * to loadSelectedDates. The current_subscription context uses the plain endpoint and every
     * other context, null included, the Temp variant. The token goes in the query string and is
     * also serialized into the JSON body.
     */
    private void call_api_getUserDays() throws JSONException
    {
        String json_url = "";
        if(context != null && context.equalsIgnoreCase("current_subscription") == true){
            json_url  = "https://api.mealplans.example/api/v3/user/getUserDays?api_token=" + api_token;
        }else {
            json_url  = "https://api.mealplans.example/api/v3/user/getUserDaysTemp?api_token=" + api_token;
        }


        Log.d("DEBUGAPI", "getUserDays json_url >>> " + json_url);

        JSONObject obj_temp = new JSONObject();
        obj_temp.put("api_token",api_token);

        final String jsonBody =obj_temp.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment is detached is dropped, since the
                // handling below needs the activity.
                if (getActivity() == null) {
                    return;
                }

                Log.d("DEBUGAPI","Get User Days API >>> " + response);


                JSONObject oj_data = null;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {

                    // An unparsable body shows a "No Records Found!" toast and leaves the state as
                    // it was.
                    if(jsonObject != null) {

                        oj_data = jsonObject.getJSONObject("data");
                    }else{
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                try {

                    if (oj_data != null) {

                        // New collections replace the static ones, so no day from an earlier load
                        // can remain.
                        arr_selectedDays = new ArrayList<String>();
                        arr_freezedDays = new ArrayList<String>();
                        hashMap_day_id = new HashMap<String, String>();
                        hashMap_isMealSelected = new HashMap<String, String>();

                        JSONArray user_days_json = oj_data.getJSONArray("user_days");
                        user_days_count = user_days_json.length();
                        Log.d("DEBUGAPI", "user_days_count >>>" + user_days_count);
                        for (int i = 0; i < user_days_json.length(); i++) {

                            JSONObject food_package_obj = user_days_json.getJSONObject(i);

                            String id = food_package_obj.getString("id");
                            String date = food_package_obj.getString("date");
                            String freeze = food_package_obj.getString("freeze");
                            String isMealSelected = food_package_obj.getString("isMealSelected");

                            int year_obj = Integer.parseInt(date.split("-")[0]);
                            int month_obj = Integer.parseInt(date.split("-")[1]);
                            int day_obj = Integer.parseInt(date.split("-")[2]);

                            // A frozen day is still an owned day, so it goes into both lists.
                            if (freeze.equalsIgnoreCase("1")) {
                                arr_freezedDays.add(date);
                            }

                            arr_selectedDays.add(date);
                            hashMap_day_id.put(date, id);
                            hashMap_isMealSelected.put(date, isMealSelected);

                            // Days with saved meals raise dayMealsSelectedCounter for the guide
                            // dialog.
                            if (isMealSelected.equalsIgnoreCase("1") == true)
                            {
                                dayMealsSelectedCounter = dayMealsSelectedCounter + 1;
                            }

                            // The first day in server order becomes the shown day until
                            // loadSelectedDates picks the closest valid date.
                            if (i == 0) {
                                str_first_selected_date = date;
                                curSelectedDate = date;
                            }

                            // On the last entry the last day in server order bounds replacements,
                            // the list is sorted, and sys_calendar_obj moves to the following day;
                            // the "yyyy-M-d" pattern also parses zero-padded parts.
                            if (i == user_days_json.length() - 1) {
                                last_valid_selection_date = date;
                                Log.d("DEBUGAPI", "last_valid_selection_date >>>" + last_valid_selection_date);

                                Collections.sort(arr_selectedDays, new StringDateComparator());

                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);

                                sys_calendar_obj = Calendar.getInstance();
                                try {
                                    sys_calendar_obj.setTime(format1.parse(date));
                                    sys_calendar_obj.add(Calendar.DATE, 1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        loadSelectedDates();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // Network or server errors only show a toast; the static day state keeps its
                // previous contents.
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            // Declares the body built above as JSON; getBody encodes it as UTF-8 and would return
            // no body if that encoding were unavailable.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {

                    return jsonBody == null ? null : jsonBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBody, "utf-8");
                    return null;
                }
            }
        };

        // Responses are never cached, so each call reads the server's current state.
        stringRequest.setShouldCache(false);

        // Requests go through the app-wide queue held by MySingleton.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }


    /**
     * Builds the card for meal number counter from all_day_meals, so calls must follow the order
     * meals were added there. Categories without items are skipped; the items of the others are
     * flattened, in order, into one list shown by a MealsSelectionAdapter that gets the card's
     * meal index and reports choices back through onItemSelected. counter is advanced at the end
     * for the next card.
     */
    private void add_meal()
    {

        View v2 = View.inflate(getActivity(), R.layout.meal_card, null);

        ll_meals_container.addView(v2);
        // The card's view id is its meal index.
        v2.setId(counter);

        LinearLayout ll_meal_card = v2.findViewById(R.id.ll_meal_card);
        TextView tv_meal_title = v2.findViewById(R.id.tv_meal_title);

        if(AppHelper.isAr(ctx) == true) {
            tv_meal_title.setText(all_day_meals.get(counter).titleAr);
        }else{
            tv_meal_title.setText(all_day_meals.get(counter).titleEn);
        }


        this.mealCategories = new ArrayList<>();
        List<MealCategories> activeMealCategories = new ArrayList<>();

        this.mealCategories = all_day_meals.get(counter).categories;

        for (int i = 0; i < this.mealCategories.size(); i++) {
            if (this.mealCategories.get(i).items.size() > 0 ) {
                activeMealCategories.add(this.mealCategories.get(i));

                if (this.mealCategories.get(i).getSelected().equalsIgnoreCase("1") == true) {
                    int x = activeMealCategories.size();
                }
            }
        }

        // For categories and items both flagged "1", the item id is written to saved_item_idexes
        // at this meal's index when the array is long enough.
        for (int i = 0; i < this.mealCategories.size(); i++) {

            String category_selected = this.mealCategories.get(i).getSelected();

            if(category_selected .equalsIgnoreCase("1") == true && this.mealCategories.get(i).items.size() > 0 )
            {
                for (int j = 0; j < this.mealCategories.get(i).items.size(); j++)
                {
                String item_selected = this.mealCategories.get(i).items.get(j).getSelected();
                  if(item_selected.equalsIgnoreCase("1") == true){

                      int item_count = this.mealCategories.get(i).items.get(j).getItem_count();
                      String category_id = this.mealCategories.get(i).getId();
                      String item_id = this.mealCategories.get(i).items.get(j).getId();

                      if (item_id != null) {
                          if (saved_item_idexes.length > counter) {
                              saved_item_idexes[counter] = this.mealCategories.get(i).items.get(j).getId();
                          }
                      }

                  }
                }
            }
        }


        // All items of the non-empty categories end up in one list, category by category.
        ArrayList<MealCategoryItems> tempList = new ArrayList<>();
        for (MealCategories categories : activeMealCategories){
            tempList.addAll(categories.items);
        }

        View category = View.inflate(getActivity(), R.layout.meal_category_and_items_card, null);

        ll_meal_card.addView(category);

        View v_bottom_border = category.findViewById(R.id.v_bottom_border);


        RecyclerView rv_meal_list = category.findViewById(R.id.rv_meal_list);

        rv_meal_list.setLayoutManager(new LinearLayoutManager(ctx,RecyclerView.VERTICAL,false));
        // The adapter also receives the scroll view, the meals container, the card's bottom border
        // and the current mode.
        MealsSelectionAdapter mp_adapter = new MealsSelectionAdapter(ctx, tempList, counter, this,sv_root, ll_meals_container, v_bottom_border,mode);

        rv_meal_list.setAdapter(mp_adapter);
        Log.d("DEBUGAPI", "counter  >>> " + counter);
        counter++;
    }


    /**
     * Only request code 100 with RESULT_OK is handled. Its extras replace the context field, then
     * the rating bar of the view stored under rb_id shows the new rating, which is also written
     * into the stored item list at index item_count. An rb_id with no stored view leaves v null,
     * so callers must pass a key that was stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DEBUGAPI", "onActivityResult TRIGGERED");

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                context = data.getStringExtra("context");

                int item_count = data.getIntExtra("item_count", 0);
                String new_rating = data.getStringExtra("new_rating");
                int rb_id = data.getIntExtra("rb_id", 0);

                View v;
                    v = hashMap_v_prev_selected_items_per_meal.get(rb_id);

                RatingBar rb_rating = v.findViewById(R.id.rb_rating);

                if(AppHelper.isEmptyString(new_rating) == false){
                    rb_rating.setRating(Float.parseFloat(new_rating));

                    if(hashMap_items_list_record.containsKey(rb_id) == true){
                        hashMap_items_list_record.get(rb_id).get(item_count).setRating(new_rating);
                    }
                }


                Log.d("DEBUGAPI", "item_count >>>" + item_count);

            }
        }
    }



    /**
     * Fetches the saved choices for the day in day and turns them into arr_saved_selected_meals,
     * arr_meals_id and all_saved_day_meals, then requests the full menu so call_api_get_meals_list
     * can mark the saved choices. context must be non-null here. Every parsed item is built with
     * selected "1".
     */
    private void call_api_get_saved_meals_list() throws JSONException
    {
        String json_url = "";

        if (context.equalsIgnoreCase("current_subscription") == true) {

            json_url = "https://api.mealplans.example/api/v3/user/getOrderUser?api_token=" + api_token + "&day=" + day;
        } else {
            json_url = "https://api.mealplans.example/api/v3/user/getOrderUserTemp?api_token=" + api_token + "&day=" + day;

        }


        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        JSONObject obj_temp = new JSONObject();
        obj_temp.put("api_token", api_token);
        obj_temp.put("day", day);

        Log.d("DEBUGAPI", "jsonBody  >>> " + obj_temp);

        final String jsonBody = obj_temp.toString();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (getActivity() == null) {
                    return;
                }

                Log.d("DEBUGAPI", "Get Saved Meals List >>> " + response);


                String message = "";
                JSONObject jsonObject = null;
                JSONObject oj_data = null;
                try
                {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try
                {
                    if (jsonObject != null && jsonObject.getInt("status") == 200) {

                        oj_data = jsonObject.getJSONObject("data");

                        JSONArray meals_json = oj_data.getJSONArray("meals");

                        // One four-slot row per saved meal; saved_item_idexes is sized the same
                        // way for add_meal.
                        arr_saved_selected_meals = new Object[meals_json.length()][4];
                        saved_item_idexes = new String[meals_json.length()];
                        arr_meals_id = new ArrayList<>();

                        for (int meal_count = 0; meal_count < meals_json.length(); meal_count++)
                        {
                            Object[] ite = new Object[4];

                            JSONObject meal_obj = meals_json.getJSONObject(meal_count);

                            ArrayList<MealCategories> categories_list = new ArrayList<>();

                            String meal_id = meal_obj.getString("id");
                            // Keeps the saved meals' order; the menu parser calls indexOf on it to
                            // find each meal's saved row.
                            arr_meals_id.add(meal_id);

                            String titleAr = meal_obj.getString("titleAr");
                            String titleEn = meal_obj.getString("titleEn");
                            String ordering = meal_obj.getString("ordering");
                            String active = meal_obj.getString("active");
                            ite[0] = meal_id;

                            // The saved response carries no pivot data, so an empty pivot is used.
                            MealPivot pivot = new MealPivot("","");

                            JSONArray categories_json = meal_obj.getJSONArray("categories");
                            for (int category_count = 0; category_count < categories_json.length(); category_count++)
                            {
                                ArrayList<MealCategoryItems> items_list = new ArrayList<>();

                                JSONObject category_obj = categories_json.getJSONObject(category_count);

                                String category_id = category_obj.getString("id");
                                // Slot 1 is overwritten for each category, so the row ends with
                                // the last category's id; slots 2 and 3 work the same way for
                                // items.
                                ite[1] = category_id;


                                String category_title_ar = category_obj.getString("titleAr");
                                String category_title_en = category_obj.getString("titleEn");
                                String category_ordering = category_obj.getString("ordering");
                                String category_active = category_obj.getString("active");
                                String category_meal_id = category_obj.getString("meal_id");

                                JSONArray items_json = category_obj.getJSONArray("items");

                                for (int item_count = 0; item_count < items_json.length(); item_count++)
                                {
                                    ArrayList<MealItemAddons> addons_list = new ArrayList<>();
                                    JSONObject item_obj = items_json.getJSONObject(item_count);
                                    String item_id = item_obj.getString("id");


                                    ite[2] = item_id;

                                    String item_title_ar = item_obj.getString("titleAr");
                                    String item_title_en = item_obj.getString("titleEn");
                                    String item_active = item_obj.getString("active");
                                    String protien = item_obj.getString("protien");
                                    String fat = item_obj.getString("fat");
                                    String carb = item_obj.getString("carb");
                                    String calories = item_obj.getString("calories");
                                    String photo = item_obj.getString("photo");
                                    String detailsAr = item_obj.getString("detailsAr");
                                    String detailsEn = item_obj.getString("detailsEn");
                                    String category_id_1 = item_obj.getString("category_id");
                                    String rating = item_obj.getString("rating");

                                    JSONArray addons_json = item_obj.getJSONArray("addons");

                                    String[] saved_addons = new String[addons_json.length()];

                                        for (int addon_count = 0; addon_count < addons_json.length(); addon_count++)
                                        {
                                            JSONObject addon_obj = addons_json.getJSONObject(addon_count);
                                            String addon_id = addon_obj.getString("id");
                                            saved_addons[addon_count] = addon_id;
                                            String addon_title_ar = addon_obj.getString("titleAr");
                                            String addon_title_en = addon_obj.getString("titleEn");
                                            String addon_code = addon_obj.getString("code");
                                            String addon_photo = addon_obj.getString("photo");
                                            String addon_active = addon_obj.getString("active");

                                            JSONObject pivot_json = addon_obj.getJSONObject("pivot");

                                            String pivot_item_id = pivot_json.getString("item_id");
                                            String pivot_addon_id = pivot_json.getString("addon_id");

                                            addons_list.add(new MealItemAddons(addon_id, addon_title_ar, addon_title_en, addon_code, addon_photo, addon_active, pivot_item_id, pivot_addon_id, "1"));
                                        }

                                    // Slot 3 holds this item's addon ids as a String[]; the menu
                                    // parser casts it back.
                                    ite[3] = saved_addons;

                                    MealCategoryItems item = new MealCategoryItems(item_id, item_title_ar, item_title_en, item_active, protien, fat, carb, calories, photo, detailsAr, detailsEn, category_id_1, rating, addons_list,meal_id, item_count, "1");

                                    items_list.add(item);
                                }

                                categories_list.add(new MealCategories(category_id, category_title_ar, category_title_en, category_ordering, category_meal_id, category_active, items_list,meal_count, category_count, "1"));

                            }

                            arr_saved_selected_meals[meal_count] = ite;
                            Meal meal = new Meal(meal_id, titleAr, titleEn, ordering, active, pivot, categories_list);
                            all_saved_day_meals.add(meal);

                        }

                        Log.d("DEBUGAPI", "arr_saved_selected_meals >>" + Arrays.deepToString(arr_saved_selected_meals));

                        // The menu request is chained here, so it always runs after
                        // arr_saved_selected_meals and arr_meals_id are ready.
                        call_api_get_meals_list();



                    }
                    else
                    {
                        // A non-200 status shows the server's message.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                }

                catch (JSONException e)
                {
                    e.printStackTrace();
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

                    return jsonBody == null ? null : jsonBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);



    }





    /**
     * Loads the day's menu, rebuilds the cards and arr_selected_meals, and for a saved day marks
     * its saved category, item and addons. Guests in demo mode use the guest menu with package_id;
     * other users outside current_subscription whose IS_FUTURE_SUBSCRIPTION preference is not "0"
     * use the Temp menu; all others use the user menu, adding package_id only when no package id
     * is stored for the user. isMealSelected must be non-null when the response arrives.
     */
    private void call_api_get_meals_list() throws JSONException
    {



        String json_url = "";
        if(mode.equalsIgnoreCase("demo") == true && loggedIn == 0 ){
            json_url = "https://api.mealplans.example/api/v3/getGuestMeals" + "?api_token=" + api_token + "&day=" + day+ "&package_id=" + package_id;
        }
        else if (context.equalsIgnoreCase("current_subscription") == false && (sharedPrefs.getString("IS_FUTURE_SUBSCRIPTION","0").equalsIgnoreCase("0") == false )) {
            json_url = "https://api.mealplans.example/api/v3/user/mealsTemp" + "?api_token=" + api_token + "&day=" + day;
        } else {

                if(AppHelper.isEmptyString(user_package_id) == true){
                json_url = "https://api.mealplans.example/api/v3/user/meals" + "?api_token=" + api_token + "&day=" + day + "&package_id=" + package_id;
            }else{
                json_url = "https://api.mealplans.example/api/v3/user/meals" + "?api_token=" + api_token + "&day=" + day;
            }

        }

        JSONObject obj_temp = new JSONObject();
        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        obj_temp.put("api_token",api_token);
        obj_temp.put("day",day);

        final String jsonBody =obj_temp.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                // The spinner is hidden before the detach check, so it stops even when the
                // fragment is gone.
                pb_loading.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                tv_notice.setText(ctx.getResources().getString(R.string.meals_loaded_for_date) + curSelectedDate);
                tv_notice.setTextColor(ctx.getResources().getColor(R.color.green));

                iv_icon.setVisibility(View.VISIBLE);
                Log.d("DEBUGAPI","Get Meals List >>> " + response);


                String message = "";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    return;
                }

                try {

                    if (jsonObject.getInt("status") == 200) {

                            // A 200 response replaces the previous day's cards completely:
                            // counter, the meal list and the container's views are reset before
                            // rebuilding.
                            counter = 0;
                            all_day_meals = new ArrayList<>();
                            ll_meals_container.removeAllViews();

                            JSONObject oj_data = jsonObject.getJSONObject("data");

                            JSONArray meals_json = oj_data.getJSONArray("meals");

                            String str_prefix_photo_addons = oj_data.getString("prefix_photo_addons");
                            String str_prefix_photo_item = oj_data.getString("prefix_photo_item");

                            // Rows start with null slots; only rows matched to saved data are
                            // filled here, the rest as the user chooses items.
                            arr_selected_meals = new Object[meals_json.length()][4];

                            int saved_meal_index = -1;
                            for (int meal_count = 0; meal_count < meals_json.length(); meal_count++)
                            {

                                JSONObject meal_obj = meals_json.getJSONObject(meal_count);

                                ArrayList<MealCategories> categories_list = new ArrayList<>();

                                String meal_id = meal_obj.getString("id");

                                // For a saved day, saved_meal_index is this meal's position in the
                                // saved list, or -1 when the meal was not saved.
                                if (isMealSelected.equalsIgnoreCase("1") == true)
                                {
                                    saved_meal_index = arr_meals_id.indexOf(meal_id);
                                }


                                String titleAr = meal_obj.getString("titleAr");
                                String titleEn = meal_obj.getString("titleEn");
                                String ordering = meal_obj.getString("ordering");
                                String active = meal_obj.getString("active");

                                JSONObject pivot_json = meal_obj.getJSONObject("pivot");

                                String pivot_package_id = pivot_json.getString("package_id");
                                String pivot_meal_id = pivot_json.getString("meal_id");

                                MealPivot pivot = new MealPivot(pivot_package_id, pivot_meal_id);

                                JSONArray categories_json = meal_obj.getJSONArray("categories");
                                for (int category_count = 0; category_count < categories_json.length(); category_count++)
                                {
                                    ArrayList<MealCategoryItems> items_list = new ArrayList<>();

                                    JSONObject category_obj = categories_json.getJSONObject(category_count);

                                    String category_id = category_obj.getString("id");
                                    String category_title_ar = category_obj.getString("titleAr");
                                    String category_title_en = category_obj.getString("titleEn");
                                    String category_ordering = category_obj.getString("ordering");
                                    String category_active = category_obj.getString("active");
                                    String category_meal_id = category_obj.getString("meal_id");

                                    JSONArray items_json = category_obj.getJSONArray("items");
                                    String category_selected = "0";
                                    if (isMealSelected.equalsIgnoreCase("1") == true)
                                    {
                                        if(arr_saved_selected_meals != null)
                                        {
                                            // Saved data is applied only when the saved and fresh
                                            // menus have the same number of meals and this meal
                                            // was saved; the category is marked when its id equals
                                            // the saved row's category id, and the meal and
                                            // category ids are copied into arr_selected_meals at
                                            // saved_meal_index.
                                            if (arr_saved_selected_meals.length == meals_json.length() && saved_meal_index >= 0 && ((String)arr_saved_selected_meals[saved_meal_index][1]).equalsIgnoreCase(category_id) == true) {
                                                arr_selected_meals[saved_meal_index][0] = arr_saved_selected_meals[saved_meal_index][0];
                                                arr_selected_meals[saved_meal_index][1] = arr_saved_selected_meals[saved_meal_index][1];
                                                category_selected = "1";
                                            }
                                        }
                                    }
                                    for (int item_count = 0; item_count < items_json.length(); item_count++)
                                    {
                                        ArrayList<MealItemAddons> addons_list = new ArrayList<>();
                                        JSONObject item_obj = items_json.getJSONObject(item_count);
                                        String item_id = item_obj.getString("id");
                                        String item_title_ar = item_obj.getString("titleAr");
                                        String item_title_en = item_obj.getString("titleEn");
                                        String item_active = item_obj.getString("active");
                                        String protien = item_obj.getString("protien");
                                        String fat = item_obj.getString("fat");
                                        String carb = item_obj.getString("carb");
                                        String calories = item_obj.getString("calories");
                                        String photo = item_obj.getString("photo");
                                        String detailsAr = item_obj.getString("detailsAr");
                                        String detailsEn = item_obj.getString("detailsEn");
                                        String category_id_1 = item_obj.getString("category_id");
                                        String rating = item_obj.getString("rating");
                                        String is_new = item_obj.getString("is_new");
                                        String is_best_seller = item_obj.getString("is_best_seller");
                                        String is_high_protien = item_obj.getString("is_high_protien");



                                        JSONArray addons_json = item_obj.getJSONArray("addons");

                                        String item_selected = "0";
                                        if (isMealSelected.equalsIgnoreCase("1") == true)
                                        {
                                            if(arr_saved_selected_meals != null)
                                            {
                                                // The item whose id equals the saved item id is
                                                // marked and its id copied into the row, which makes
                                                // that meal count as chosen in saveMeals.
                                                if (arr_saved_selected_meals.length == meals_json.length() && saved_meal_index >= 0 && ((String)arr_saved_selected_meals[saved_meal_index][2] != null && ((String)arr_saved_selected_meals[saved_meal_index][2]).equalsIgnoreCase(item_id)))
                                                {
                                                    arr_selected_meals[saved_meal_index][2] = arr_saved_selected_meals[saved_meal_index][2];
                                                    item_selected = "1";
                                                }
                                            }
                                        }

                                        for (int addon_count = 0; addon_count < addons_json.length(); addon_count++)
                                        {
                                            JSONObject addon_obj = addons_json.getJSONObject(addon_count);
                                            String addon_id = addon_obj.getString("id");
                                            String addon_title_ar = addon_obj.getString("titleAr");
                                            String addon_title_en = addon_obj.getString("titleEn");
                                            String addon_code = addon_obj.getString("code");
                                            String addon_photo = addon_obj.getString("photo");
                                            String addon_active = addon_obj.getString("active");

                                            JSONObject pivot_json_1 = addon_obj.getJSONObject("pivot");

                                            String pivot_item_id = pivot_json_1.getString("item_id");
                                            String pivot_addon_id = pivot_json_1.getString("addon_id");

                                            String addon_selected = "0";
                                            if (isMealSelected.equalsIgnoreCase("1") == true)
                                            {
                                                if(arr_saved_selected_meals != null)
                                                {
                                                    // An addon is marked only under the saved item and
                                                    // only if its id is in the saved addon list;
                                                    // hashMap_selected_addons gets the concatenated
                                                    // meal, category, item and addon ids as both key and
                                                    // value.
                                                    if (arr_saved_selected_meals.length == meals_json.length() && saved_meal_index >= 0)
                                                    {
                                                        String saved_addons[] = (String[]) arr_saved_selected_meals[saved_meal_index][3];
                                                        if (saved_addons != null)
                                                        {
                                                            saved_addons = Arrays.copyOf(saved_addons, saved_addons.length, String[].class);
                                                            for (int index = 0; index < saved_addons.length; index++)
                                                            {
                                                                if (item_selected.equalsIgnoreCase("1") == true && saved_addons[index].equalsIgnoreCase(addon_id))
                                                                {
                                                                    hashMap_selected_addons.put(meal_id + category_id + item_id + addon_id, meal_id + category_id + item_id + addon_id);
                                                                    Log.d("DEBUGAPI", "selected_addon >>>"+ addon_id);
                                                                    addon_selected = "1";
                                                                }
                                                            }
                                                            // The row takes the saved addon array whenever the
                                                            // saved data applies to this meal.
                                                            arr_selected_meals[saved_meal_index][3] = arr_saved_selected_meals[saved_meal_index][3];
                                                        }
                                                    }
                                                }

                                            }
                                            addons_list.add(new MealItemAddons(addon_id, addon_title_ar, addon_title_en, addon_code, addon_photo, addon_active, pivot_item_id, pivot_addon_id, addon_selected));
                                        }

                                        MealCategoryItems item = new MealCategoryItems(item_id, item_title_ar, item_title_en, item_active, protien, fat, carb, calories, photo, detailsAr, detailsEn, category_id_1, rating, addons_list,meal_id, item_count, item_selected, is_new, is_best_seller, is_high_protien);

                                        // Category titles are copied onto each item.
                                        item.category_title_en = category_title_en;
                                        item.category_title_ar = category_title_ar;

                                        items_list.add(item);
                                    }

                                    categories_list.add(new MealCategories(category_id, category_title_ar, category_title_en, category_ordering, category_meal_id, category_active, items_list,meal_count, category_count, category_selected));

                                }

                                // The meal must be in all_day_meals before add_meal runs, because
                                // add_meal reads all_day_meals.get(counter).
                                Meal meal = new Meal(meal_id, titleAr, titleEn, ordering, active, pivot, categories_list);
                                all_day_meals.add(meal);

                                // add_meal inflates cards with getActivity(). A response that
                                // arrives after the fragment is detached has already returned.
                                if(getActivity() != null){
                                    add_meal();
                                }
                            }


                            // When both arrays have the same length, every row's addon slot is
                            // overwritten with the saved one.
                            if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1") == true)
                            {
                                for (int index = 0; index < arr_saved_selected_meals.length; index++)
                                {
                                    if (arr_saved_selected_meals.length == arr_selected_meals.length)
                                    {
                                        arr_selected_meals[index][3] = arr_saved_selected_meals[index][3];
                                    }
                                }
                            }


                        // Paints the summary for the loaded day without sending a save.
                        saveMeals(true);


                    }
                    else
                    {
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
                pb_loading.setVisibility(View.GONE);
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

                    return jsonBody == null ? null : jsonBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);



    }


    /**
     * Posts the day's choices. A progress dialog is shown only for a first save (flag "0"). The
     * body holds the token, the day id and a "males" array with one entry per row whose meal id is
     * non-empty, each with meal, category and item ids and its addon ids; the key names are sent
     * exactly as written. A successful first save flags the day and moves on to the next owned
     * day; a repeat save only shows a snackbar.
     */
    private void call_api_save_item_for_day() throws JSONException
    {
        if(isMealSelected != null && isMealSelected.equalsIgnoreCase("0") == true)
        {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(ctx.getString(R.string.processing_wait));
            pd.setIndeterminate(true);
            pd.setCancelable(true);
            pd.show();
        }


        String json_url = "";

        if (context.equalsIgnoreCase("current_subscription") == true) {

            json_url = "https://api.mealplans.example/api/v3/user/saveItem";
        } else {
            json_url = "https://api.mealplans.example/api/v3/user/saveItemTemp";

        }

        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        JSONObject obj_temp = new JSONObject();
        obj_temp.put("api_token", api_token);
        obj_temp.put("day_id", day_id);

        Log.d("DEBUGAPI", "jsonBody  >>> " + obj_temp.toString());


        JSONArray jsonArray = new JSONArray();


        JSONObject jsonObj_1 = new JSONObject();
        if (arr_selected_meals != null)
        {
            int counter = 0;
            while (counter < arr_selected_meals.length)
            {
                String male_id = (String) arr_selected_meals[counter][0];
                String category_id = (String) arr_selected_meals[counter][1];
                String item_id = (String) arr_selected_meals[counter][2];
                String[] addons = (String[]) arr_selected_meals[counter][3];

                if (addons != null)
                {
                    // A typed copy of the addons with null entries removed by AppHelper; rows
                    // without addons get an empty array.
                    addons = Arrays.copyOf(addons, addons.length, String[].class);
                    addons = AppHelper.removeNullValues(addons);
                    Log.d("DEBUGAPI", "addons inside api call >>>" + Arrays.asList(addons));
                    Log.d("DEBUGAPI", "arr_selected_meals inside api call >>>" + Arrays.deepToString(arr_selected_meals));
                }


                jsonObj_1 = new JSONObject();
                jsonObj_1.put("male_id", male_id);
                jsonObj_1.put("category_id", category_id);
                jsonObj_1.put("item_id", item_id);

                if (addons != null)
                {
                    jsonObj_1.put("addons", new JSONArray(Arrays.asList(addons)));
                }
                else
                {
                    jsonObj_1.put("addons", new JSONArray());
                }
                // Rows without a meal id are left out of the request.
                if (AppHelper.isEmptyString(male_id) == false)
                {
                    jsonArray.put(jsonObj_1);
                }
                counter = counter + 1;
            }
        }

        obj_temp.put("males",jsonArray);

        Log.d("DEBUGAPI", "males >>>" + jsonArray.toString());


        final String jsonBody =obj_temp.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                // pd may be left over from an earlier call or never created; it is dismissed only if
                // showing.
                if (pd != null) {
                    if (pd.isShowing() == true) {
                        pd.dismiss();
                    }
                }
                if (getActivity() == null) {
                    return;
                }

                Log.d("DEBUGAPI","Save Item For Day API >>> " + response);


                String message = "";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    return;
                }

                try {

                    if (jsonObject.getInt("status") == 200) {

                            // First save of the day: success dialog, flag set to "1" with the
                            // counter raised once, then the advance below; hashMap_isMealSelected
                            // must hold the day.
                            if (isMealSelected != null && isMealSelected.equalsIgnoreCase("0") == true)
                            {
                                openSuccessDialog(day);
                                if (hashMap_isMealSelected.get(day).equalsIgnoreCase("0") == true)
                                {
                                    hashMap_isMealSelected.put(day, "1");
                                    dayMealsSelectedCounter = dayMealsSelectedCounter + 1;
                                }

                                // move on to the next selected day unless this was the last one
                                if (arr_selectedDays.get(arr_selectedDays.size() - 1).equalsIgnoreCase(day) == false )
                                {
                                    // Example: with owned days A, B, C, a first save of B moves to
                                    // C and loads its meals, while a first save of C stays on C.
                                    int index_1 = arr_selectedDays.indexOf(day);
                                    curSelectedDate = arr_selectedDays.get(index_1 + 1);

                                    day = curSelectedDate;
                                    day_id = hashMap_day_id.get(day);
                                    isMealSelected = hashMap_isMealSelected.get(day);

                                    all_day_meals = new ArrayList<>();
                                    all_saved_day_meals = new ArrayList<>();
                                    viewPagers = new ArrayList<>();

                                    if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1") == true)
                                    {
                                        try {
                                            call_api_get_saved_meals_list();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                    else
                                    {

                                        try {
                                            call_api_get_meals_list();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }

                            // Redraws the calendar, scrolls the page to the top and the calendar
                            // to the day now shown.
                            calendarAdapter.notifyDataSetChanged();
                            sv_root.smoothScrollTo(0,0);
                            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(hashMap_date_index.get(curSelectedDate), 0);
                        }
                            else
                            {
                                // A repeat save only confirms with a snackbar and leaves the shown
                                // day unchanged.
                                if (getActivity() != null) {
                                    AppHelper.snack(getActivity(), R.string.meal_saved);
                                }
                            }

                    }
                    else
                    {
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
                // The dialog exists only for first saves, so it is dismissed only when present and
                // showing.
                if (pd != null && pd.isShowing() == true) {
                    pd.dismiss();
                }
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

                    return jsonBody == null ? null : jsonBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);



    }


    /**
     * Moves an owned day to new_date on the server and mirrors the change locally. position is the
     * old date's cell in both confirmation profiles, so arr_daysInMonth.get(position).date equals
     * old_date. On success the day id moves to the new date with flag "0", the saved counter drops
     * if the old day had saved meals, arr_selectedDays swaps the dates and is re-sorted, the new
     * cell is marked and scrolled to, and its menu is loaded.
     */
    private void call_api_replaceDay(final int position, final String new_date, String old_day_id, String old_date) throws JSONException
    {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        String json_url = "";

        if(context.equalsIgnoreCase("current_subscription") == true){
            json_url  = "https://api.mealplans.example/api/v3/user/setDay";
        }else {
            json_url  = "https://api.mealplans.example/api/v3/user/setDayTemp";
        }


        JSONObject obj_temp = new JSONObject();
        obj_temp.put("api_token",api_token);
        obj_temp.put("old_day_id",old_day_id);
        obj_temp.put("day",new_date);

        Log.d("DEBUGAPI"," jsonBody >>> " + obj_temp.toString());

        final String jsonBody =obj_temp.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                // pd is dismissed before the detach check, so the dialog closes even when the
                // fragment is gone.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }

                Log.d("DEBUGAPI","setDay Replace Day API >>> " + response);


                String message = "";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    return;
                }

                try {

                    if (jsonObject.getInt("status") == 200) {


                        JSONObject oj_data = jsonObject.getJSONObject("data");
                        // The server returns the id of the new day record, which replaces day_id.
                        day_id = oj_data.getString("day_id");

                        hashMap_day_id.remove(old_date);
                        hashMap_day_id.put(new_date ,day_id);

                        hashMap_isMealSelected.put(new_date ,"0");
                        arr_daysInMonth.get(position).isSelected = false;
                        // old_date must still have a flag entry here, since its value is read
                        // before the entry is removed.
                        if (hashMap_isMealSelected.get(old_date).equalsIgnoreCase("1")) dayMealsSelectedCounter = dayMealsSelectedCounter - 1;

                        hashMap_isMealSelected.remove(arr_daysInMonth.get(position).date);

                        calendarAdapter.notifyItemChanged(position);
                        arr_selectedDays.add(new_date);
                        arr_selectedDays.remove(arr_daysInMonth.get(position).date);
                        Collections.sort(arr_selectedDays, new StringDateComparator());

                        Log.d("DEBUGAPI", " getLastSelectedDateDayIndex() >>> "+ getLastSelectedDateDayIndex());

                        // new_date must lie inside the built months for this lookup to succeed.
                        int lastDateIndex = hashMap_date_index.get(new_date);
                        arr_daysInMonth.get(lastDateIndex).isSelected = true;
                        curSelectedDate = new_date;
                        calendarAdapter.notifyItemChanged(lastDateIndex);
                        Log.d("DEBUGAPI", " lastDateIndex >>> "+ lastDateIndex);
                        (( LinearLayoutManager)layoutManager).scrollToPositionWithOffset( (lastDateIndex), 0);


                        all_day_meals = new ArrayList<>();
                        all_saved_day_meals = new ArrayList<>();
                        viewPagers = new ArrayList<>();
                        iv_icon.setVisibility(View.GONE);
                        pb_loading.setVisibility(View.VISIBLE);
                        day = curSelectedDate;
                        // The flag was just set to "0", so the menu-only branch runs.
                        isMealSelected = hashMap_isMealSelected.get(day);


                        if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1") == true)
                        {
                            try {
                                call_api_get_saved_meals_list();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        else
                        {
                            try {
                                call_api_get_meals_list();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    else
                    {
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

                    return jsonBody == null ? null : jsonBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);



    }



    /**
     * Confirmation for a random menu; the message's "xxx" placeholder shows the day held in day
     * when it is set.
     */
    private void openChooseRandomConfirmationDialog(){

        final Dialog c_dialog = new Dialog(ctx);
        c_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        c_dialog.setContentView(R.layout.dialog_confirmation);

        c_dialog.setCancelable(true);
        c_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        c_dialog.show();

        Button btn_no = c_dialog.findViewById(R.id.btn_no);
        Button btn_yes = c_dialog.findViewById(R.id.btn_yes);
        ImageView iv_close = c_dialog.findViewById(R.id.iv_close);

        TextView tv_msg = c_dialog.findViewById(R.id.tv_msg);
        tv_msg.setText(ctx.getString(R.string.confirm_choose_random_food));
        if(day != null){
            tv_msg.setText(tv_msg.getText().toString().replace("xxx", day));
        }


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_dialog.dismiss();
            }
        });


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                c_dialog.dismiss();

                try {
                    call_api_choose_random_food();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_dialog.dismiss();
            }
        });
    }


    /**
     * Asks the server to fill the day in day with random meals, then reloads that day through the
     * saved path so the cards show the chosen items.
     */
    private void call_api_choose_random_food() throws JSONException
    {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        String json_url = "";

        if(context.equalsIgnoreCase("current_subscription") == true){
            json_url  = "https://api.mealplans.example/api/v3/user/chooseRandomFoodByDate";
        }else {
            json_url  = "https://api.mealplans.example/api/v3/user/chooseRandomFoodByDateTemp";
        }


        JSONObject obj_temp = new JSONObject();
        obj_temp.put("api_token",api_token);

        obj_temp.put("day",day);

        Log.d("DEBUGAPI", "jsonBody  >>> " + obj_temp.toString());

        final String jsonBody =obj_temp.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }

                Log.d("DEBUGAPI","Choose Random Food API >>> " + response);


                String message = "";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    return;
                }

                try {

                    if (jsonObject.getInt("status") == 200) {

                            openSuccessDialog(day);
                            // Counted for the guide dialog when the day had no meals yet. The
                            // day's flag turns "1" so the reload takes the saved path.
                            if (!"1".equals(hashMap_isMealSelected.get(day)))
                                dayMealsSelectedCounter = dayMealsSelectedCounter + 1;
                            hashMap_isMealSelected.put(day, "1");
                            calendarAdapter.notifyDataSetChanged();
                            

                            // The id and flag are read again so the reload below uses the day's
                            // current state.
                            day_id = hashMap_day_id.get(day);
                            isMealSelected = hashMap_isMealSelected.get(day);

                            calendarAdapter.notifyDataSetChanged();
                            all_day_meals = new ArrayList<>();
                            all_saved_day_meals = new ArrayList<>();
                            viewPagers = new ArrayList<>();
                            iv_icon.setVisibility(View.GONE);
                            pb_loading.setVisibility(View.VISIBLE);
                            tv_notice.setText(ctx.getString(R.string.fetching_day_meals_please_wait));
                            tv_notice.setTextColor(ctx.getResources().getColor(R.color.red2));

                            if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1") == true)
                            {
                                try {
                                    call_api_get_saved_meals_list();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                            else
                            {
                                try {
                                    call_api_get_meals_list();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                    }
                    else
                    {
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

                    return jsonBody == null ? null : jsonBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);



    }


    /**
     * Spreads spacing evenly over spanCount columns. With includeEdge, outer edges and gutters all
     * equal spacing; without it, outer edges get none. Example: spanCount 3, spacing 30,
     * includeEdge gives columns 0, 1, 2 left 30, 20, 10 and right 10, 20, 30; without edge, left
     * 0, 10, 20 and right 20, 10, 0. For Arabic the left and right values swap. Integer division
     * rounds each part down.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                if(AppHelper.isAr(ctx) == true){
                    outRect.right = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.left = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                }else{
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                }

                // With edges only the first row gets a top margin; without edges every row after
                // the first does.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                if(AppHelper.isAr(ctx) == true){
                    outRect.right = spacing * column / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.left = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }else{
                    outRect.left = spacing * column / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }

                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Orders yyyy-MM-dd strings by their parsed dates; when either string cannot be parsed the
     * pair compares as equal, so that string's place in the sort depends on its neighbours.
     */
    class StringDateComparator implements Comparator<String>
    {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        @Override
        public int compare(String lhs, String rhs)
        {
            try
            {
                return dateFormat.parse(lhs).compareTo(dateFormat.parse(rhs));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            return 0;
        }
    }



}
