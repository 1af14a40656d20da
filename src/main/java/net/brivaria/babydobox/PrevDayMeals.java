/*
 * Shows the meals recorded for one past day as cards under a date header, with a rating on each
 * item. onCreateView reads the day arguments, queues a Volley request for the saved order and
 * builds the header. When the response arrives on the main thread, each meal is parsed from nested
 * meals, categories, items and addons JSON into model objects, appended to all_day_meals and,
 * while the fragment is attached, handed to add_meal. add_meal inflates one card with a horizontal
 * category list and a ViewPager of items, whose pages MealItemsAdapter builds; tapping a page
 * picture opens RateFood with this fragment as target, and onActivityResult updates that page's
 * rating through maps keyed by page id. The counter field ties add_meal to the meal being built,
 * and arr_selected_meals keeps one row per meal of meal id, category id, item id and addon ids,
 * shared by the pages, the addon dialog and the save request.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the arguments "day" (a date string in year-month-day form, parsed with the pattern
 * yyyy-M-d), "day_id" and "isMealSelected"; the saved-meals request is sent only when arguments
 * are present, and the date header is built from day either way.
 */
public class PrevDayMeals extends Fragment
{

    /**
     * Layout inflated in onCreateView; initViews and add_meal find their views through it, so it
     * must be set before either runs.
     */
    View rootView;
    SharedPreferences sharedPrefs;
    /**
     * Key under which the token is stored in the app's private shared preferences, read once in
     * onCreateView.
     */
    private static final String API_TOKEN = "API_TOKEN";
    /**
     * Replaced in onCreateView by the stored token, or by null when no token is stored, and then
     * placed both in request query strings and in the JSON bodies.
     */
    String api_token = "";
    /**
     * day holds the raw date argument; it goes into request URLs, the save result intent and,
     * split on "-", supplies the year of the Arabic header.
     */
    String day, content;
    Context ctx;
    /**
     * Taken from getFragmentManager() in onCreateView and used only to open the rating screen.
     */
    FragmentManager fragmentManager;
    Button btn_save;
    String json_url;
    TextView tv_content;
    TextView toolbarTextView;
    Calendar calendar;
    String language;
    /**
     * Meals in response order. add_meal reads entry counter, and the category click reads entry
     * cat.meal_count, so index i here is meal i on screen.
     */
    ArrayList<Meal> all_day_meals = new ArrayList<>();
    ArrayList<Meal> all_saved_day_meals = new ArrayList<>();
    /**
     * One ViewPager per meal card, appended by add_meal in the same order as all_day_meals, so a
     * category click can find its meal's pager by cat.meal_count.
     */
    ArrayList<ViewPager> viewPagers = new ArrayList<>();
    Dialog foodaddon_dialog;
    SharedPreferences.Editor editor;
    LinearLayout ll_meals_container;
    /**
     * Sent as day_id in the save request and returned in the result intent after a successful
     * save.
     */
    String day_id = "";
    /**
     * When this equals "1" (case-insensitive), call_api_get_meals_list copies the saved addon
     * arrays into the fresh selection rows after parsing.
     */
    String isMealSelected = "";
    /**
     * English header text from getFormattedDate; on Arabic locales it is replaced by
     * formated_date_ar before initViews writes it to tv_day_date.
     */
    String formated_date = "";
    String formated_date_ar = "";
    /**
     * Arabic month names indexed by month number minus one, so month "3" reads index 2.
     */
    String[] arr_months_ar = {"يناير","فبراير","مارس","ابريل","مايو","يونيو", "يوليو","أغسطس","سبتمبر","أكتوبر","نوفمبر","ديسمبر"};
    /**
     * Arabic weekday names starting at Saturday; onCreateView maps the English weekday to an index
     * in this order, Saturday 0 through Friday 6.
     */
    String[] arr_weekday_ar = {"السبت","الأحد","الإثنين","الثلاثاء","الأربعاء","الخميس","الجمعة"};
    /**
     * Key and value are the same string: meal id, category id, item id and addon id joined with no
     * separator, e.g. meal "4", category "12", item "7", addon "3" give "41273". Presence marks an
     * addon as chosen; the addon dialog reads it to tick rows, and toggling or deselecting adds or
     * removes entries.
     */
    HashMap<String, String> hashMap_selected_addons = new HashMap<>();
    HashMap<String, ArrayList<ImageView>> hashMap_prev_selected_addons_per_meal = new HashMap<>();
    HashMap<String, ArrayList<Button>> hashMap_btn_prev_selected_items_per_meal = new HashMap<>();
    HashMap<Integer, ArrayList<LinearLayout>> hashMap_ll_prev_selected_items_per_meal = new HashMap<>();
    /**
     * Page views keyed by page id, meal_index * 1000 + position, used to reach a page's rating bar after
     * rating.
     */
    HashMap<Integer, View> hashMap_v_prev_selected_items_per_meal = new HashMap<>();
    /**
     * Item list behind each page, keyed by the same page id as
     * hashMap_v_prev_selected_items_per_meal; onActivityResult uses it with the returned
     * item_count to store a new rating in the model.
     */
    HashMap<Integer, ArrayList<MealCategoryItems>> hashMap_items_list_record = new HashMap<>();
    ArrayList<Button> arr_btn_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<LinearLayout> arr_ll_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<ImageView> arr_prev_selected_addons_per_meal = new ArrayList<>();
    /**
     * Index of the meal card add_meal builds next; each add_meal call uses it to read
     * all_day_meals and as the card's view id, then increments it. onResume sets it back to 0
     * while the fragment is visible.
     */
    int counter = 0;
    int init = 0;
    /**
     * Reassigned on each add_meal call to the current meal's full category list, empty categories
     * included.
     */
    private List<MealCategories> mealCategories;
    /**
     * arr_selected_addons is the working array of the open addon dialog: slot i stands for the
     * dialog's row i, holding that addon's id when ticked, "" after unticking and null if never
     * set.
     */
    String[] arr_prev_selected_addons = new String[3], arr_temp_selected_addons, arr_selected_addons;
    private MealCategoriesAdapter mealCategoriesAdapter;
    /**
     * Per meal index, the id of the item flagged as selected; allocated by the saved-meals
     * response with one slot per meal and filled by add_meal.
     */
    String[] saved_item_idexes;
    /**
     * One progress dialog at a time; each request replaces it, and its listeners dismiss whatever
     * dialog this field holds when the response arrives.
     */
    ProgressDialog pd;
    /**
     * Receives the "context" extra of the last accepted rating result.
     */
    String context;
    TextView tv_day_date;

    /**
     * arr_selected_meals has one row of four per meal: [0] meal id, [1] category id, [2] item id
     * as Strings, [3] a String[] of addon ids. Freshly allocated rows hold nulls.
     * arr_saved_selected_meals is read by call_api_get_meals_list to mark saved choices; while it
     * is null nothing is marked.
     */
    Object arr_selected_meals[][], arr_saved_selected_meals[][];


    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; data
     * arrives through setArguments.
     */
    public PrevDayMeals() {
    }

    /**
     * When the fragment becomes visible after it is already resumed, onResume runs again so its
     * visible-only work happens on becoming visible, not only on the first resume.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            onResume();
        }
    }

    /**
     * The counter reset runs only while the fragment is visible, so a resume while hidden keeps
     * the current card index.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        counter = 0;
    }

    /**
     * The saved-meals request is queued before initViews, but Volley delivers the response later
     * on the main thread, after this method returns, so ll_meals_container already exists when
     * add_meal runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.day_meals_screen, container, false);

        //init vars
        ctx = getActivity();
        // Private preferences file shared with the rest of the app, holding the API token.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);

        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Without arguments day, day_id and isMealSelected stay unset and no request is sent.
        if(getArguments()!=null)
        {
            day = getArguments().getString("day");
            day_id = getArguments().getString("day_id");
            isMealSelected = getArguments().getString("isMealSelected");
            Log.d("DEBUGAPI", "test day >>>" + day);
            Log.d("DEBUGAPI", "isMealSelected >>>" + isMealSelected);
            try {
                // Only queues the request; parsing and card building happen in its listener.
                call_api_get_saved_meals_list();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The pattern's single M and d accept one- or two-digit months and days, as in the day
        // string.
        final SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        Date date = null;
        try {
            // If parsing fails the exception is only printed and date stays null for the
            // formatting below.
            date = dateInputFormat.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String day_name = sdf1.format(date);

        SimpleDateFormat month_name = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        String month = month_name.format(date);

        // Month as 1 to 12 without a leading zero; the Arabic header subtracts one to index
        // arr_months_ar.
        SimpleDateFormat month_num = new SimpleDateFormat("M", Locale.ENGLISH);
        String month_number = month_num.format(date);

        SimpleDateFormat sdf_date_format = new SimpleDateFormat("EEEE,d MMMM yyyy", Locale.ENGLISH);
        String properDate = sdf_date_format.format(date);

        // Day of the month without a leading zero, used in the Arabic header.
        SimpleDateFormat dd = new SimpleDateFormat("d", Locale.ENGLISH);
        String day_date = dd.format(date);

        formated_date = getFormattedDate(date);

        // On Arabic locales the header is rebuilt as weekday, Arabic comma, day number, month
        // name, Arabic comma and year.
        if(AppHelper.isAr(ctx))
        {
            // formated_date starts with the English weekday name, so a contains test picks the
            // matching Arabic name; e.g. a Monday header maps to index 2.
            if(formated_date.contains("Saturday"))
                formated_date_ar = arr_weekday_ar[0];
            else if(formated_date.contains("Sunday"))
                formated_date_ar = arr_weekday_ar[1];
            else if(formated_date.contains("Monday"))
                formated_date_ar = arr_weekday_ar[2];
            else if(formated_date.contains("Tuesday"))
                formated_date_ar = arr_weekday_ar[3];
            else if(formated_date.contains("Wednesday"))
                formated_date_ar = arr_weekday_ar[4];
            else if(formated_date.contains("Thursday"))
                formated_date_ar = arr_weekday_ar[5];
            else if(formated_date.contains("Friday"))
                formated_date_ar = arr_weekday_ar[6];

            formated_date_ar = formated_date_ar + " ، ";

            // Example: day_date "5" and month_number "3" append "5", two spaces, arr_months_ar[2],
            // the comma and the year taken from the first "-" part of day.
            formated_date_ar = formated_date_ar + day_date + "  " + arr_months_ar[Integer.parseInt(month_number) - 1] + " ، " + day.split("-")[0];

            // The Arabic text replaces formated_date so initViews shows it.
            formated_date = formated_date_ar;
        }

        // Must follow the date formatting because initViews copies formated_date into tv_day_date.
        initViews();

        // The toolbar title belongs to the host activity's layout, so the host must be an
        // AppCompatActivity whose layout has toolbar_title.
        toolbarTextView = (TextView) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.select_your_meal));

        return rootView;
    }

    /**
     * Builds an English header like "Monday, 22nd of" followed by month and year, choosing the
     * ordinal suffix from the day of month. Days 11 to 18 take "th"; otherwise the last digit
     * decides: 1 gives "st", 2 "nd", 3 "rd", anything else "th". For example 21 gives 21 % 10 = 1,
     * so "21st"; 12 is caught first and gives "12th"; 19 falls to the default "th".
     */
    public static String getFormattedDate(Date date) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(date);

        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // Caught before the last-digit switch so 11, 12 and 13 get "th" rather than "st", "nd" or
        // "rd".
        if (dayOfMonth > 10 && dayOfMonth < 19)
            return new SimpleDateFormat("EEEE',' d'th' 'of' MMMM yyyy", Locale.ENGLISH).format(date);

        switch (dayOfMonth % 10) {
            case 1:
                return new SimpleDateFormat("EEEE',' d'st' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
            case 2:
                return new SimpleDateFormat("EEEE',' d'nd' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
            case 3:
                return new SimpleDateFormat("EEEE',' d'rd' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
            default:
                return new SimpleDateFormat("EEEE',' d'th' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
        }
    }

    /**
     * Finds the header and container views and writes formated_date into the header; the save
     * button is hidden on this screen.
     */
    private void initViews()
    {
        btn_save = (Button)rootView.findViewById(R.id.btn_save);
        ll_meals_container = (LinearLayout)rootView.findViewById(R.id.ll_meals_container);

        tv_day_date = (TextView)rootView.findViewById(R.id.tv_day_date);
        tv_day_date.setText(formated_date);

        btn_save.setVisibility(View.GONE);
    }

    /**
     * Fetches the full meal menu for day and flags the user's earlier choices in it by comparing
     * with arr_saved_selected_meals. A saved row i marks category, item and addon ids of meal i,
     * but only when the saved array has exactly as many rows as the response has meals; otherwise
     * nothing is flagged. The token and day go both in the query string and in a JSON body that
     * getBody supplies.
     */
    private void call_api_get_meals_list() throws JSONException
    {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        // Token and day are appended unencoded to the query string.
        String url = "https://api.example/api/v3/user/meals?api_token="+api_token+"&day="+day;

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("api_token", api_token);
        jsonBody.put("day", day);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissed before the attach check so the spinner closes even when the
                        // fragment has left its activity.
                        pd.dismiss();
                        // A detached fragment has no activity for toasts or views, so the response
                        // is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("DEBUGAPI", "Get Meals List >>> "+response);

                        JSONObject jsonObject = null, jsonObject_data;
                        String msg = "";
                        try {
                            // If the body is not JSON, jsonObject stays null and the else branch
                            // below shows a toast with an empty message; a missing "message" key
                            // leaves msg empty but still lets the status be checked.
                            jsonObject = new JSONObject(response);

                            msg = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The success test reads a "status" field in the body and compares it
                            // to 200; the transport status is not consulted here.
                            if (jsonObject!=null && jsonObject.getInt("status") == HttpURLConnection.HTTP_OK)
                            {
                                // Every getString, getInt, getJSONObject and getJSONArray below
                                // throws when its key is missing, which abandons the rest of the
                                // parse at the catch further down, after any meals already added.
                                jsonObject_data = jsonObject.getJSONObject("data");

                                JSONArray meals = jsonObject_data.getJSONArray("meals");
                                String prefix_photo_addons = jsonObject_data.getString("prefix_photo_addons");
                                String prefix_photo_item = jsonObject_data.getString("prefix_photo_item");

                                Log.d("DEBUGAPI", "Meals length >>>" + meals.length());

                                // Replaces any earlier selection rows with one row of four nulls
                                // per meal in this response.
                                arr_selected_meals = new Object[meals.length()][4];

                                for (int i = 0; i < meals.length(); i++)
                                {
                                    JSONObject current_meal = meals.getJSONObject(i);

                                    // Categories of meal i, built as the inner loops finish.
                                    ArrayList<MealCategories> list_meal_categories = new ArrayList<>();

                                    String id_meal = current_meal.getString("id");
                                    String titleAr_meal = current_meal.getString("titleAr");
                                    String titleEn_meal = current_meal.getString("titleEn");
                                    String ordering_meal = current_meal.getString("ordering");
                                    String active_meal = current_meal.getString("active");

                                    JSONObject pivot = current_meal.getJSONObject("pivot");

                                    String package_id = pivot.getString("package_id");
                                    String meal_id = pivot.getString("meal_id");

                                    // The pivot ties the meal to a package id and its own meal id.
                                    MealPivot mealPivot = new MealPivot(package_id, meal_id);

                                    JSONArray categories = current_meal.getJSONArray("categories");

                                    Log.d("DEBUGAPI", "categories length >>>" + categories.length());

                                    for (int j = 0; j < categories.length(); j++)
                                    {
                                        ArrayList<MealCategoryItems> list_meal_items = new ArrayList<>();

                                        JSONObject current_category = categories.getJSONObject(j);

                                        String id_category = current_category.getString("id");
                                        String titleAr_category = current_category.getString("titleAr");
                                        String titleEn_category = current_category.getString("titleEn");
                                        String ordering_category = current_category.getString("ordering");
                                        String active_category = current_category.getString("active");
                                        String meal_id_category = current_category.getString("meal_id");

                                        JSONArray items = current_category.getJSONArray("items");

                                        Log.d("DEBUGAPI", "items length >>>" + items.length());

                                        // "0" unless the saved row for this meal names this
                                        // category.
                                        String selected_catgories = "0";

                                        // Example: with 3 saved rows and 3 meals, row i's category
                                        // id is compared case-insensitively with this category's
                                        // id; with 2 saved rows and 3 meals the length check fails
                                        // and the category stays "0".
                                        if(arr_saved_selected_meals!=null && arr_saved_selected_meals.length == meals.length() && ((String)arr_saved_selected_meals[i][1]).equalsIgnoreCase(id_category))
                                        {
                                            selected_catgories = "1";
                                            Log.d("DEBUGAPI", "selected_categories >>>" + id_category);
                                            Log.d("DEBUGAPI", "selected_categories >>>" + titleEn_category);
                                        }

                                        for (int k = 0; k < items.length(); k++)
                                        {
                                            ArrayList<MealItemAddons> list_addons= new ArrayList<>();

                                            JSONObject current_item = items.getJSONObject(k);

                                            String id_item = current_item.getString("id");
                                            String titleAr_item = current_item.getString("titleAr");
                                            String titleEn_item = current_item.getString("titleEn");
                                            String active_item = current_item.getString("active");
                                            String protien_item = current_item.getString("protien");
                                            String fat_item = current_item.getString("fat");
                                            String carb_item = current_item.getString("carb");
                                            String calories_item = current_item.getString("calories");
                                            String photo_item = current_item.getString("photo");
                                            String detailsAr_item = current_item.getString("detailsAr");
                                            String detailsEn_item = current_item.getString("detailsEn");
                                            String category_id = current_item.getString("category_id");
                                            String rating = current_item.getString("rating");

                                            JSONArray addons = current_item.getJSONArray("addons");

                                            String selected_items = "0";

                                            // An item is marked "1" when the saved row for its
                                            // meal, under the same length rule, holds its id in
                                            // slot 2.
                                            if(arr_saved_selected_meals!=null)
                                            {
                                                if(arr_saved_selected_meals.length == meals.length() && ((String)arr_saved_selected_meals[i][2]).equalsIgnoreCase(id_item))
                                                {
                                                    selected_items = "1";
                                                    Log.d("DEBUGAPI", "selected_items >>>" + id_item);
                                                }
                                            }

                                            for (int l = 0; l < addons.length(); l++)
                                            {
                                                JSONObject current_addon = addons.getJSONObject(l);

                                                String id_addon = current_addon.getString("id");
                                                String titleAr_addon = current_addon.getString("titleAr");
                                                String titleEn_addon = current_addon.getString("titleEn");
                                                String code_addon = current_addon.getString("code");
                                                String photo_addon = current_addon.getString("photo");
                                                String active_addon = current_addon.getString("active");

                                                JSONObject pivot_addon = current_addon.getJSONObject("pivot");

                                                String item_id = pivot_addon.getString("item_id");
                                                String addon_id = pivot_addon.getString("addon_id");

                                                String selected_addons = "0";

                                                // Addon marking uses slot 3 of the saved row, which
                                                // must hold a String[] of addon ids.
                                                if(arr_saved_selected_meals!=null && arr_saved_selected_meals.length == meals.length())
                                                {
                                                    String[] arr_selected_addons = (String[])arr_saved_selected_meals[i][3];

                                                    // The loop walks a copy of the saved ids and marks
                                                    // this addon when any copied id matches
                                                    // case-insensitively.
                                                    String[] cloneArray = Arrays.copyOf(arr_selected_addons, arr_selected_addons.length, String[].class);

                                                    for (int m = 0; m < cloneArray.length; m++)
                                                    {
                                                        if (cloneArray[m].equalsIgnoreCase(id_addon))
                                                        {
                                                            selected_addons = "1";
                                                            // Records the match in the form the addon dialog
                                                            // looks up, so reopening the dialog shows it ticked.
                                                            hashMap_selected_addons.put(id_meal+id_category+id_item+id_addon, id_meal+id_category+id_item+id_addon);
                                                            Log.d("DEBUGAPI", "selected_addon >>>" + id_addon);
                                                        }
                                                    }
                                                }

                                                MealItemAddons mealItemAddons = new MealItemAddons(id_addon, titleAr_addon, titleEn_addon, code_addon, photo_addon, active_addon, item_id, addon_id, selected_addons);

                                                list_addons.add(mealItemAddons);
                                            }

                                            // k, the item's position in its category, is stored as
                                            // item_count; add_meal later uses it as the pager page
                                            // to open.
                                            MealCategoryItems mealCategoryItems = new MealCategoryItems(id_item, titleAr_item, titleEn_item, active_item, protien_item, fat_item, carb_item, calories_item, photo_item, detailsAr_item, detailsEn_item, category_id, rating, list_addons, id_meal, k, selected_items);

                                            list_meal_items.add(mealCategoryItems);
                                        }

                                        // i and j are stored as meal_count and category_count so a
                                        // category click can find this list again in
                                        // all_day_meals.
                                        MealCategories mealCategories = new MealCategories(id_category, titleAr_category, titleEn_category, ordering_category, meal_id_category, active_category, list_meal_items, i, j, selected_catgories);

                                        list_meal_categories.add(mealCategories);
                                    }

                                    Meal meal = new Meal(id_meal, titleAr_meal, titleEn_meal, ordering_meal, active_meal, mealPivot, list_meal_categories);

                                    // Must be appended before add_meal, which reads all_day_meals
                                    // at index counter.
                                    all_day_meals.add(meal);

                                    // One card per parsed meal, built in response order while the
                                    // fragment is attached.
                                    if(getActivity()!=null)
                                        add_meal();
                                }

                                // Copies only slot 3, the saved addon arrays, into the new rows;
                                // slots 0 to 2 stay null. This needs arr_saved_selected_meals to
                                // be non-null and no longer than the new rows.
                                if(isMealSelected.equalsIgnoreCase("1"))
                                {
                                    for (int i=0; i<arr_saved_selected_meals.length; i++)
                                    {
                                        arr_selected_meals[i][3] = arr_saved_selected_meals[i][3];
                                    }
                                }
                            }
                            else
                            {
                                // Non-success status: shows the server's message, which may be
                                // empty.
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Called by Volley for network failures and error HTTP statuses; no cards
                        // are built.
                        Log.e("VOLLEY", error.toString());

                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            // Declares the body as UTF-8 JSON for the request.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Supplies the JSON built above as UTF-8 bytes; UTF-8 is a charset every Java platform
            // must support.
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

        // Caching is off, so each opening of the screen asks the server again.
        stringRequest.setShouldCache(false);
        // Queued through MySingleton with the activity.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Fetches the user's saved order for day and shows it. The parse mirrors
     * call_api_get_meals_list, but every category, item and addon read here is flagged "1", so
     * add_meal scrolls to and records them as the meal's choice. It also allocates
     * saved_item_idexes, which add_meal fills.
     */
    private void call_api_get_saved_meals_list() throws JSONException
    {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        String url = "https://api.example/api/v3/user/getOrderUser?api_token="+api_token+"&day="+day;

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("api_token", api_token);
        jsonBody.put("day", day);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissed before the attach check so the spinner closes even if the
                        // fragment has been detached.
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("DEBUGAPI", "Get Saved Meals List >>> "+response);

                        JSONObject jsonObject = null, jsonObject_data;
                        String msg = "";
                        try {
                            // A body that is not JSON leaves jsonObject null and leads to a toast
                            // with an empty message.
                            jsonObject = new JSONObject(response);

                            msg = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Success is judged by the body's "status" field equal to 200.
                            if (jsonObject!=null && jsonObject.getInt("status") == HttpURLConnection.HTTP_OK)
                            {
                                jsonObject_data = jsonObject.getJSONObject("data");

                                JSONArray meals = jsonObject_data.getJSONArray("meals");

                                Log.d("DEBUGAPI", "Meals length >>>" + meals.length());

                                // Fresh rows of nulls, one per meal; the page adapters read them
                                // to show selection state.
                                arr_selected_meals = new Object[meals.length()][4];
                                // Must exist before add_meal, which writes the selected item id at
                                // index counter.
                                saved_item_idexes = new String[meals.length()];

                                for (int i = 0; i < meals.length(); i++)
                                {
                                    JSONObject current_meal = meals.getJSONObject(i);

                                    ArrayList<MealCategories> list_meal_categories = new ArrayList<>();

                                    String id_meal = current_meal.getString("id");
                                    String titleAr_meal = current_meal.getString("titleAr");
                                    String titleEn_meal = current_meal.getString("titleEn");
                                    String ordering_meal = current_meal.getString("ordering");
                                    String active_meal = current_meal.getString("active");

                                    // The saved-order response is not read for a pivot, so the
                                    // meal gets empty package and meal ids.
                                    String package_id = "";
                                    String meal_id = "";

                                    MealPivot mealPivot = new MealPivot(package_id, meal_id);

                                    JSONArray categories = current_meal.getJSONArray("categories");

                                    Log.d("DEBUGAPI", "categories length >>>" + categories.length());

                                    for (int j = 0; j < categories.length(); j++)
                                    {
                                        ArrayList<MealCategoryItems> list_meal_items = new ArrayList<>();

                                        JSONObject current_category = categories.getJSONObject(j);

                                        String id_category = current_category.getString("id");
                                        String titleAr_category = current_category.getString("titleAr");
                                        String titleEn_category = current_category.getString("titleEn");
                                        String ordering_category = current_category.getString("ordering");
                                        String active_category = current_category.getString("active");
                                        String meal_id_category = current_category.getString("meal_id");

                                        JSONArray items = current_category.getJSONArray("items");

                                        Log.d("DEBUGAPI", "items length >>>" + items.length());

                                        // Flagged unconditionally; add_meal scrolls the category
                                        // strip to the last flagged category with items.
                                        String selected_catgories = "1";

                                        for (int k = 0; k < items.length(); k++)
                                        {
                                            ArrayList<MealItemAddons> list_addons= new ArrayList<>();

                                            JSONObject current_item = items.getJSONObject(k);

                                            String id_item = current_item.getString("id");
                                            String titleAr_item = current_item.getString("titleAr");
                                            String titleEn_item = current_item.getString("titleEn");
                                            String active_item = current_item.getString("active");
                                            String protien_item = current_item.getString("protien");
                                            String fat_item = current_item.getString("fat");
                                            String carb_item = current_item.getString("carb");
                                            String calories_item = current_item.getString("calories");
                                            String photo_item = current_item.getString("photo");
                                            String detailsAr_item = current_item.getString("detailsAr");
                                            String detailsEn_item = current_item.getString("detailsEn");
                                            String category_id = current_item.getString("category_id");
                                            String rating = current_item.getString("rating");

                                            JSONArray addons = current_item.getJSONArray("addons");
                                            Log.d("DEBUGAPI", "addons length() >>>" + addons.length());
                                            // Collects this item's addon ids, one per addon index
                                            // l.
                                            String[] saved_addon_ids = new String[addons.length()];

                                            // Flagged unconditionally, so add_meal picks up this
                                            // item's position and id as the meal's selection.
                                            String selected_items = "1";

                                            for (int l = 0; l < addons.length(); l++)
                                            {
                                                JSONObject current_addon = addons.getJSONObject(l);

                                                String id_addon = saved_addon_ids[l] = current_addon.getString("id");
                                                String titleAr_addon = current_addon.getString("titleAr");
                                                String titleEn_addon = current_addon.getString("titleEn");
                                                String code_addon = current_addon.getString("code");
                                                String photo_addon = current_addon.getString("photo");
                                                String active_addon = current_addon.getString("active");

                                                JSONObject pivot_addon = current_addon.getJSONObject("pivot");

                                                String item_id = pivot_addon.getString("item_id");
                                                String addon_id = pivot_addon.getString("addon_id");

                                                // Every listed addon is flagged, which turns the
                                                // page's addon widget green if that widget is shown.
                                                String selected_addons = "1";

                                                MealItemAddons mealItemAddons = new MealItemAddons(id_addon, titleAr_addon, titleEn_addon, code_addon, photo_addon, active_addon, item_id, addon_id, selected_addons);

                                                list_addons.add(mealItemAddons);
                                            }

                                            MealCategoryItems mealCategoryItems = new MealCategoryItems(id_item, titleAr_item, titleEn_item, active_item, protien_item, fat_item, carb_item, calories_item, photo_item, detailsAr_item, detailsEn_item, category_id, rating, list_addons, id_meal, k, selected_items);

                                            list_meal_items.add(mealCategoryItems);
                                        }

                                        MealCategories mealCategories = new MealCategories(id_category, titleAr_category, titleEn_category, ordering_category, meal_id_category, active_category, list_meal_items, i, j, selected_catgories);

                                        list_meal_categories.add(mealCategories);
                                    }

                                    Meal meal = new Meal(id_meal, titleAr_meal, titleEn_meal, ordering_meal, active_meal, mealPivot, list_meal_categories);

                                    // Appended before add_meal because add_meal reads
                                    // all_day_meals at index counter.
                                    all_day_meals.add(meal);

                                    if(getActivity()!=null)
                                        add_meal();
                                }

                                Log.d("DEBUGAPI", "arr_saved_selected_meals >>" + Arrays.deepToString(arr_saved_selected_meals));
                            }
                            else
                            {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("VOLLEY", error.toString());

                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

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

    /**
     * Builds the card for all_day_meals at index counter: inflates it into ll_meals_container,
     * fills the title, finds the flagged category and item, wires the category strip and sets the
     * first page set of the pager. It must run once per meal in list order, since counter advances
     * by one at the end and viewPagers must stay aligned with it.
     */
    private void add_meal()
    {
        View meal_card = View.inflate(getActivity(), R.layout.select_meal_card, null);
        ll_meals_container.addView(meal_card);
        // The card id is the meal index, counting from 0.
        meal_card.setId(counter);

        int dimensionInDp = 10;
        int dimensionInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, getResources().getDisplayMetrics());

        TextView tv_meal_title = (TextView)meal_card.findViewById(R.id.tv_meal_title);

        // Arabic locales show titleAr, others titleEn.
        if(AppHelper.isAr(ctx))
            tv_meal_title.setText(all_day_meals.get(counter).titleAr);
        else
            tv_meal_title.setText(all_day_meals.get(counter).titleEn);

        mealCategories = new ArrayList<>();
        List<MealCategories> subset_mealCategories = new ArrayList<>();
        mealCategories = all_day_meals.get(counter).categories;

        String saved_category_id = all_day_meals.get(counter).getId();

        // Position inside subset_mealCategories of the flagged category; with several flagged, the
        // last one wins. Example: categories A (no items), B (flagged) and C give subset [B, C]
        // and value 0.
        int select_cat_count = 0;
        // Stays -1 when no item is flagged; ViewPager clamps an out-of-range current item to the
        // first page.
        int item_count = -1;

        // only categories that have items are shown
        for(int j=0; j<mealCategories.size(); j++)
        {
            if(mealCategories.get(j).items.size()>0)
            {
                subset_mealCategories.add(mealCategories.get(j));

                if(mealCategories.get(j).getSelected().equalsIgnoreCase("1"))
                {
                    select_cat_count = subset_mealCategories.size()-1;
                    Log.d("DEBUGAPI", "select_cat_count >>> "+select_cat_count);
                }

                Log.d("DEBUGAPI", "subset_mealCategories >>> "+mealCategories.get(j).getTitleEn());
            }
        }

        ViewPager vp_items = (ViewPager)meal_card.findViewById(R.id.vp_items);

        String mealCategoryItems_id = "";

        final int finalItem_count;

        // Scans the full category list; among flagged categories with items, the last flagged item
        // found sets item_count to its position, mealCategoryItems_id to its category id and the
        // meal's entry in saved_item_idexes to its id.
        for(int k=0; k<mealCategories.size(); k++)
        {
            if(mealCategories.get(k).getSelected().equalsIgnoreCase("1") && mealCategories.get(k).items.size()>0)
            {
                for(int l=0; l<mealCategories.get(k).items.size(); l++)
                {
                    if(mealCategories.get(k).items.get(l).getSelected().equalsIgnoreCase("1"))
                    {
                        item_count = mealCategories.get(k).items.get(l).getItem_count();
                        mealCategoryItems_id = mealCategories.get(k).getId();
                        Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + item_count);
                        Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(k).items.get(l).getTitleEn());
                        Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(k).items.get(l).getId());

                        // A null item id leaves the earlier saved_item_idexes entry in place.
                        if(mealCategories.get(k).items.get(l).getId()!=null)
                            saved_item_idexes[counter] = mealCategories.get(k).items.get(l).getId();
                    }
                }
            }
        }

        // Copied into a final local so the click listener below can capture it.
        finalItem_count = item_count;

        // The adapter gets only categories with items plus the flagged category's id. A click
        // rebuilds this meal's pager from the full category list by cat.meal_count and
        // cat.category_count, then jumps to finalItem_count, the flagged item's position,
        // whichever category was clicked.
        mealCategoriesAdapter = new MealCategoriesAdapter(getActivity(), subset_mealCategories, mealCategoryItems_id, new MealCategoriesAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View mealCardView, int position, MealCategories cat)
            {
                MealItemsAdapter mealItemsAdapter = new MealItemsAdapter(all_day_meals.get(cat.meal_count).categories.get(cat.category_count).items, cat.meal_count);
                viewPagers.get(cat.meal_count).setAdapter(mealItemsAdapter);
                viewPagers.get(cat.meal_count).setCurrentItem(finalItem_count);
            }
        });

        RecyclerView rv_categories;
        // Horizontal list of the meal's categories, scrolled so the flagged category is at the
        // start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_categories = meal_card.findViewById(R.id.rv_categories);
        rv_categories.setLayoutManager(layoutManager);
        rv_categories.setAdapter(mealCategoriesAdapter);
        layoutManager.scrollToPositionWithOffset(select_cat_count, 0);


        // The pager starts on the first category that has items. A meal with no such category
        // keeps an empty pager.
        if(!subset_mealCategories.isEmpty())
        {
            MealItemsAdapter mealItemsAdapter = new MealItemsAdapter(subset_mealCategories.get(0).items, counter);
            vp_items.setAdapter(mealItemsAdapter);
        }

        // Added after the card is built so its index matches this card's counter value.
        viewPagers.add(vp_items);

        // Moves to the next meal; the response loop calls add_meal once per meal in the same
        // order.
        counter++;
    }

    /**
     * Returns the page view the ViewPager is showing, or null if none matches or reflection fails.
     * ViewPager keeps each child's page position in a field of its LayoutParams that is not
     * public, so it is read by reflection; decor views such as tab strips are skipped.
     */
    View getCurrentView(ViewPager viewPager) {
        try {
            final int currentItem = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                final View child = viewPager.getChildAt(i);
                final ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

                Field f = layoutParams.getClass().getDeclaredField("position"); //NoSuchFieldException
                f.setAccessible(true);
                int position = (Integer) f.get(layoutParams); //IllegalAccessException

                // Decor children are not pages, so only non-decor children whose stored position
                // equals the current item count.
                if (!layoutParams.isDecor && currentItem == position) {
                    return child;
                }
            }
        } catch (NoSuchFieldException e) {
            Log.e("Constraints", e.toString());
        } catch (IllegalArgumentException e) {
            Log.e("Constraints", e.toString());
        } catch (IllegalAccessException e) {
            Log.e("Constraints", e.toString());
        }

        return null;
    }

    /**
     * flag 1 shows the "selected" text on a green background; any other value restores "select" on
     * blue.
     */
    private void selectMeal(LinearLayout ll_select, Button btn_select, int flag)
    {
        if(flag==1)
        {
            btn_select.setText(ctx.getResources().getString(R.string.selected));
            ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
        }
        else
        {
            btn_select.setText(ctx.getResources().getString(R.string.select));
            ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
        }
    }

    /**
     * Shows up to six addon rows for one selected item and keeps the meal's addon ids in step with
     * taps. It copies the meal's current addon array into a new eight-slot arr_selected_addons,
     * links that array into selected_meal[3] and the meal's row, and lets each row's click write
     * its slot directly. Rows are ticked on opening when hashMap_selected_addons holds the item
     * prefix plus the addon id. Done and close both dismiss and restyle the page's addon widget
     * from the slots.
     */
    private void openFoodAddOnDialog(final ArrayList<MealItemAddons> addons, final int meal_index, final Object[] selected_meal, LinearLayout ll_addon_widget)
    {
        foodaddon_dialog = new Dialog(ctx);
        foodaddon_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        foodaddon_dialog.setContentView(R.layout.dialog_food_add_on);
        // Not cancelable, so back or an outside tap does not close it; only the done and close
        // controls do.
        foodaddon_dialog.setCancelable(false);
        foodaddon_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        foodaddon_dialog.show();

        Button btn_done = (Button)foodaddon_dialog.findViewById(R.id.btn_done);
        ImageView iv_addon_1 = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_1);
        ImageView iv_addon_1_radiobtn = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_1_radiobtn);
        ImageView iv_addon_2 = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_2);
        ImageView iv_addon_2_radiobtn = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_2_radiobtn);
        ImageView iv_addon_3 = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_3);
        ImageView iv_addon_3_radiobtn = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_3_radiobtn);
        ImageView iv_close = (ImageView)foodaddon_dialog.findViewById(R.id.iv_close);
        LinearLayout ll_addon_1 = (LinearLayout)foodaddon_dialog.findViewById(R.id.ll_addon_1);
        LinearLayout ll_addon_2 = (LinearLayout)foodaddon_dialog.findViewById(R.id.ll_addon_2);
        LinearLayout ll_addon_3 = (LinearLayout)foodaddon_dialog.findViewById(R.id.ll_addon_3);
        TextView tv_addon_1 = (TextView)foodaddon_dialog.findViewById(R.id.tv_addon_1);
        TextView tv_addon_2 = (TextView)foodaddon_dialog.findViewById(R.id.tv_addon_2);
        TextView tv_addon_3 = (TextView)foodaddon_dialog.findViewById(R.id.tv_addon_3);
        ImageView iv_addon_4 = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_4);
        ImageView iv_addon_4_radiobtn = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_4_radiobtn);
        ImageView iv_addon_5 = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_5);
        ImageView iv_addon_5_radiobtn = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_5_radiobtn);
        ImageView iv_addon_6 = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_6);
        ImageView iv_addon_6_radiobtn = (ImageView)foodaddon_dialog.findViewById(R.id.iv_addon_6_radiobtn);
        LinearLayout ll_addon_4 = (LinearLayout)foodaddon_dialog.findViewById(R.id.ll_addon_4);
        LinearLayout ll_addon_5 = (LinearLayout)foodaddon_dialog.findViewById(R.id.ll_addon_5);
        LinearLayout ll_addon_6 = (LinearLayout)foodaddon_dialog.findViewById(R.id.ll_addon_6);
        TextView tv_addon_4 = (TextView)foodaddon_dialog.findViewById(R.id.tv_addon_4);
        TextView tv_addon_5 = (TextView)foodaddon_dialog.findViewById(R.id.tv_addon_5);
        TextView tv_addon_6 = (TextView)foodaddon_dialog.findViewById(R.id.tv_addon_6);

        final List<String> selected_addons = new ArrayList<>();

        // Row n is shown only when at least n addons exist, e.g. 2 addons show rows 1 and 2 and
        // leave 3 to 6 hidden.
        int total_no_addons = addons.size();
        // Eight slots while the dialog uses six; slot i holds the id of addon i.
        arr_selected_addons = new String[8];
        // The meal row's current addon array, possibly null when nothing was chosen yet.
        arr_temp_selected_addons = (String[])arr_selected_meals[meal_index][3];

        if(arr_temp_selected_addons!=null)
        {
            // Copies position by position, so each id keeps the slot of its dialog row.
            for (int i = 0; i < arr_temp_selected_addons.length; i++)
                arr_selected_addons[i] = arr_temp_selected_addons[i];
        }

        final String cur_meal_id = (String)selected_meal[0];
        final String cur_category_id = (String)selected_meal[1];
        final String cur_item_id = (String)selected_meal[2];
        // Prefix of every hashMap_selected_addons key for this item; the addon id is appended per
        // row.
        final String unique_id = cur_meal_id+cur_category_id+cur_item_id;

        Log.d("DEBUGAPI", "inside addon dialog >>>");
        Log.d("DEBUGAPI", "total_no_addons >>>"+total_no_addons);
        Log.d("DEBUGAPI", "cur_meal_id >>>"+cur_meal_id);
        Log.d("DEBUGAPI", "cur_category_id >>>"+cur_category_id);
        Log.d("DEBUGAPI", "cur_item_id >>>"+cur_item_id);

        if(total_no_addons>0)
        {
            ll_addon_1.setVisibility(View.VISIBLE); //get addon 1

            String img_addon_1_url = "http://media.example/media/addons/" + addons.get(0).photo;

            // An empty photo name loads the bundled placeholder; otherwise Glide loads the addon
            // image from the media path plus the photo name.
            if(AppHelper.isEmptyString(addons.get(0).photo))
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_1);
            else
                Glide.with(ctx).load(img_addon_1_url).into(iv_addon_1);

            if(AppHelper.isAr(ctx))
                tv_addon_1.setText(addons.get(0).titleAr);
            else
                tv_addon_1.setText(addons.get(0).titleEn);

            // One-element array so the click listener can flip the row's toggle state; it starts
            // at 0 each time the dialog opens.
            final int[] flag_selection = {0};

            ll_addon_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // First tap ticks the row, stores the addon id in slot 0, records it in
                    // hashMap_selected_addons and flags the model "1"; the next tap reverses each
                    // of these.
                    if(flag_selection[0] ==0)
                    {
                        flag_selection[0] = 1;
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);

                        selected_addons.add(addons.get(0).id);

                        if(arr_selected_addons.length>0)
                        {
                            arr_selected_addons[0] = addons.get(0).id;
                            hashMap_selected_addons.put(unique_id+addons.get(0).id, unique_id+addons.get(0).id);
                        }
                        addons.get(0).setSelected("1");
                    }
                    else
                    {
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if(arr_selected_addons.length>0)
                        {
                            arr_selected_addons[0] = "";
                            arr_prev_selected_addons[0] = "";
                            hashMap_selected_addons.remove(unique_id+addons.get(0).id);
                        }
                        addons.get(0).setSelected("0");
                    }
                }
            });

            // Ticks the row on opening if any stored value equals the item prefix plus this
            // addon's id.
            if(hashMap_selected_addons!=null && hashMap_selected_addons.size()>0)
            {
                for (Object key : hashMap_selected_addons.keySet())
                {
                    if(hashMap_selected_addons.get(key)!=null && (hashMap_selected_addons.get(key)).equalsIgnoreCase(unique_id+addons.get(0).id))
                    {
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }

        // Second row; the same toggle as row one, writing slot 1.
        if(total_no_addons>1)
        {
            ll_addon_2.setVisibility(View.VISIBLE);

            String img_addon_2_url = "http://media.example/media/addons/" + addons.get(1).photo;

            if(AppHelper.isEmptyString(addons.get(1).photo))
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_2);
            else
                Glide.with(ctx).load(img_addon_2_url).into(iv_addon_2);

            if(AppHelper.isAr(ctx))
                tv_addon_2.setText(addons.get(1).titleAr);
            else
                tv_addon_2.setText(addons.get(1).titleEn);

            final int[] flag_selection = {0};

            ll_addon_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(flag_selection[0] ==0)
                    {
                        flag_selection[0] = 1;
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);

                        // The length check always passes for the eight-slot array, so the id, slot
                        // and map entry are written on every tick.
                        if(arr_selected_addons.length>1)
                        {
                            selected_addons.add(addons.get(1).id);
                            arr_selected_addons[1] = addons.get(1).id;
                            hashMap_selected_addons.put(unique_id+addons.get(1).id, unique_id+addons.get(1).id);
                        }
                        addons.get(1).setSelected("1");
                    }
                    else
                    {
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if(arr_selected_addons.length>1)
                        {
                            arr_selected_addons[1] = "";
                            hashMap_selected_addons.remove(unique_id+addons.get(1).id);
                        }

                        addons.get(1).setSelected("0");
                    }
                }
            });

            if(hashMap_selected_addons!=null && hashMap_selected_addons.size()>0)
            {
                for (Object key : hashMap_selected_addons.keySet())
                {
                    if(hashMap_selected_addons.get(key)!=null && (hashMap_selected_addons.get(key)).equalsIgnoreCase(unique_id+addons.get(1).id))
                    {
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }

        // Rows three to six follow the same toggle on slots 2 to 5, without changing the addon
        // model's selected flag.
        if(total_no_addons>2)
        {
            ll_addon_3.setVisibility(View.VISIBLE);

            String img_addon_3_url = "http://media.example/media/addons/" + addons.get(2).photo;

            if(AppHelper.isEmptyString(addons.get(2).photo))
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_3);
            else
                Glide.with(ctx).load(img_addon_3_url).into(iv_addon_3);

            if(AppHelper.isAr(ctx))
                tv_addon_3.setText(addons.get(2).titleAr);
            else
                tv_addon_3.setText(addons.get(2).titleEn);

            final int[] flag_selection = {0};

            ll_addon_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(flag_selection[0] ==0)
                    {
                        flag_selection[0] = 1;
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);

                        if(arr_selected_addons.length>2)
                        {
                            selected_addons.add(addons.get(2).id);
                            arr_selected_addons[2] = addons.get(2).id;
                            hashMap_selected_addons.put(unique_id+addons.get(2).id, unique_id+addons.get(2).id);
                        }
                    }
                    else
                    {
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if(arr_selected_addons.length>2)
                        {
                            arr_selected_addons[2] = "";
                            hashMap_selected_addons.remove(unique_id+addons.get(2).id);
                        }
                    }
                }
            });

            if(hashMap_selected_addons!=null && hashMap_selected_addons.size()>0)
            {
                for (Object key : hashMap_selected_addons.keySet())
                {
                    if(hashMap_selected_addons.get(key)!=null && (hashMap_selected_addons.get(key)).equalsIgnoreCase(unique_id+addons.get(2).id))
                    {
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }

        if(total_no_addons>3)
        {
            ll_addon_4.setVisibility(View.VISIBLE);

            String img_addon_4_url = "http://media.example/media/addons/" + addons.get(3).photo;

            if(AppHelper.isEmptyString(addons.get(3).photo))
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_4);
            else
                Glide.with(ctx).load(img_addon_4_url).into(iv_addon_4);

            if(AppHelper.isAr(ctx))
                tv_addon_4.setText(addons.get(3).titleAr);
            else
                tv_addon_4.setText(addons.get(3).titleEn);

            final int[] flag_selection = {0};

            ll_addon_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(flag_selection[0] ==0)
                    {
                        flag_selection[0] = 1;
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);

                        if(arr_selected_addons.length>3)
                        {
                            selected_addons.add(addons.get(3).id);
                            arr_selected_addons[3] = addons.get(3).id;
                            hashMap_selected_addons.put(unique_id+addons.get(3).id, unique_id+addons.get(3).id);
                        }
                    }
                    else
                    {
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if(arr_selected_addons.length>3)
                        {
                            arr_selected_addons[3] = "";
                            hashMap_selected_addons.remove(unique_id+addons.get(3).id);
                        }
                    }
                }
            });

            if(hashMap_selected_addons!=null && hashMap_selected_addons.size()>0)
            {
                for (Object key : hashMap_selected_addons.keySet())
                {
                    if(hashMap_selected_addons.get(key)!=null && (hashMap_selected_addons.get(key)).equalsIgnoreCase(unique_id+addons.get(3).id))
                    {
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }

        if(total_no_addons>4)
        {
            ll_addon_5.setVisibility(View.VISIBLE);

            String img_addon_5_url = "http://media.example/media/addons/" + addons.get(4).photo;

            if(AppHelper.isEmptyString(addons.get(4).photo))
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_5);
            else
                Glide.with(ctx).load(img_addon_5_url).into(iv_addon_5);

            if(AppHelper.isAr(ctx))
                tv_addon_5.setText(addons.get(4).titleAr);
            else
                tv_addon_5.setText(addons.get(4).titleEn);

            final int[] flag_selection = {0};

            ll_addon_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(flag_selection[0] ==0)
                    {
                        flag_selection[0] = 1;
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);

                        if(arr_selected_addons.length>4)
                        {
                            selected_addons.add(addons.get(4).id);
                            arr_selected_addons[4] = addons.get(4).id;
                            hashMap_selected_addons.put(unique_id+addons.get(4).id, unique_id+addons.get(4).id);
                        }
                    }
                    else
                    {
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if(arr_selected_addons.length>4)
                        {
                            arr_selected_addons[4] = "";
                            hashMap_selected_addons.remove(unique_id+addons.get(4).id);
                        }
                    }
                }
            });

            if(hashMap_selected_addons!=null && hashMap_selected_addons.size()>0)
            {
                for (Object key : hashMap_selected_addons.keySet())
                {
                    if(hashMap_selected_addons.get(key)!=null && (hashMap_selected_addons.get(key)).equalsIgnoreCase(unique_id+addons.get(4).id))
                    {
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }

        if(total_no_addons>5)
        {
            ll_addon_6.setVisibility(View.VISIBLE);

            String img_addon_6_url = "http://media.example/media/addons/" + addons.get(5).photo;

            if(AppHelper.isEmptyString(addons.get(5).photo))
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_6);
            else
                Glide.with(ctx).load(img_addon_6_url).into(iv_addon_6);

            if(AppHelper.isAr(ctx))
                tv_addon_6.setText(addons.get(5).titleAr);
            else
                tv_addon_6.setText(addons.get(5).titleEn);

            final int[] flag_selection = {0};

            ll_addon_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(flag_selection[0] ==0)
                    {
                        flag_selection[0] = 1;
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);

                        if(arr_selected_addons.length>5)
                        {
                            selected_addons.add(addons.get(5).id);
                            arr_selected_addons[5] = addons.get(5).id;
                            hashMap_selected_addons.put(unique_id+addons.get(5).id, unique_id+addons.get(5).id);
                        }
                    }
                    else
                    {
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if(arr_selected_addons.length>5)
                        {
                            arr_selected_addons[5] = "";
                            hashMap_selected_addons.remove(unique_id+addons.get(5).id);
                        }
                    }
                }
            });

            if(hashMap_selected_addons!=null && hashMap_selected_addons.size()>0)
            {
                for (Object key : hashMap_selected_addons.keySet())
                {
                    if(hashMap_selected_addons.get(key)!=null && (hashMap_selected_addons.get(key)).equalsIgnoreCase(unique_id+addons.get(5).id))
                    {
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }

        Log.d("DEBUGAPI", "arr_selected_addons >>>"+ Arrays.asList(arr_selected_addons));
        // Links the working array into the meal's row before any tap, so later taps change the
        // row's addon ids directly.
        selected_meal[3] = arr_selected_addons;
        arr_selected_meals[meal_index] = selected_meal;


        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foodaddon_dialog.dismiss();

                // All six slots empty means no addon is chosen: the widget returns to gray "add
                // on" with the plus icon; otherwise it turns green with "added" and a tick.
                if(AppHelper.isEmptyString(arr_selected_addons[0])
                        && AppHelper.isEmptyString(arr_selected_addons[1])
                        && AppHelper.isEmptyString(arr_selected_addons[2])
                        && AppHelper.isEmptyString(arr_selected_addons[3])
                        && AppHelper.isEmptyString(arr_selected_addons[4])
                        && AppHelper.isEmptyString(arr_selected_addons[5]))
                {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
                    ((Button)ll_addon_widget.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.add_on));
                    ((ImageView)ll_addon_widget.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_plus2);
                }
                else
                {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                    ((Button)ll_addon_widget.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.added));
                    ((ImageView)ll_addon_widget.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_select_tick);
                }
            }
        });

        // Closing keeps the taps already made, since they were written into the row as they
        // happened, and restyles the widget the same way as done.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                foodaddon_dialog.dismiss();

                if(AppHelper.isEmptyString(arr_selected_addons[0])
                        && AppHelper.isEmptyString(arr_selected_addons[1])
                        && AppHelper.isEmptyString(arr_selected_addons[2])
                        && AppHelper.isEmptyString(arr_selected_addons[3])
                        && AppHelper.isEmptyString(arr_selected_addons[4])
                        && AppHelper.isEmptyString(arr_selected_addons[5]))
                {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
                    ((Button)ll_addon_widget.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.add_on));
                    ((ImageView)ll_addon_widget.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_plus2);
                }
                else
                {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                    ((Button)ll_addon_widget.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.added));
                    ((ImageView)ll_addon_widget.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_select_tick);
                }
            }
        });
    }

    /**
     * Handles rating results for request code 100, the code given to the rating screen as target
     * request code. rb_id is the page id, meal_index * 1000 + position, and item_count is the
     * item's position in that page's list. Both the page's rating bar and the item model are
     * updated, so a page rebuilt later also shows the new rating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DEBUGAPI", "onActivityResult TRIGGERED");

        // Other request codes, and results that are not OK, are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 100)
        {
            context = data.getStringExtra("context");

            int item_count;

            // Defaults to 0 when the extra is missing.
            item_count = data.getIntExtra("item_count", 0);

            String new_rating = data.getStringExtra("new_rating");

            // Defaults to 0, the id of the first meal's first page, when the extra is missing.
            int custom_rb_id = data.getIntExtra("rb_id", 0);

            // The map keeps the last view created for each page id, so this reaches the page as
            // last instantiated.
            RatingBar rb_cust_rating = (RatingBar)hashMap_v_prev_selected_items_per_meal.get(custom_rb_id).findViewById(R.id.rb_rating);

            // new_rating must be a numeric string; a non-numeric value throws
            // NumberFormatException.
            rb_cust_rating.setRating(Float.parseFloat(new_rating));

            // Writes the rating into the item model so instantiateItem shows it when the page is
            // created again.
            hashMap_items_list_record.get(custom_rb_id).get(item_count).setRating(new_rating);

            Log.d("DEBUGAPI", "item_count >>>"+item_count);
        }
    }

    /**
     * Opens RateFood for one item, passing its fields, the photo prefix, its list position as
     * item_count and its page id as rb_id. Targeting this fragment with request code 100 lets a
     * result come back to onActivityResult with the same two values. The transaction adds rather
     * than replaces, so this fragment's views stay in place underneath, and the back stack entry
     * lets back return here.
     */
    private void openSetRatingScreen(MealCategoryItems mealCategoryItems, String prefix_photo_item, int item_count, int custom_rb_id)
    {
        RateFood fragment2 = new RateFood();
        Bundle args = new Bundle();

        args.putString("id", mealCategoryItems.getId());
        args.putString("titleAr", mealCategoryItems.getTitleAr());
        args.putString("titleEn", mealCategoryItems.getTitleEn());
        args.putString("protien", mealCategoryItems.getProtien());
        args.putString("fat", mealCategoryItems.getFat());
        args.putString("carb", mealCategoryItems.getCarb());
        args.putString("calories", mealCategoryItems.getCalories());
        args.putString("prefix_photo_item", prefix_photo_item);
        args.putString("photo", mealCategoryItems.getPhoto());
        args.putString("detailsAr", mealCategoryItems.getDetailsAr());
        args.putString("detailsEn", mealCategoryItems.getDetailsEn());
        args.putString("category_id", mealCategoryItems.getCategory_id());
        args.putString("active", mealCategoryItems.getActive());
        args.putString("rating", mealCategoryItems.getRating());
        args.putInt("item_count", item_count);
        args.putInt("rb_id", custom_rb_id);

        fragment2.setArguments(args);
        fragment2.setTargetFragment(PrevDayMeals.this, 100);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.content_container, fragment2).addToBackStack(fragment2.getClass().getName()).commit();
    }

    //Meal View Pager Adapter
    class MealItemsAdapter extends PagerAdapter
    {
        /**
         * The category's own model list, not a copy, so setSelected and setRating calls show up in
         * all_day_meals too.
         */
        ArrayList<MealCategoryItems> items;
        /**
         * Index of the meal this pager belongs to; it picks the row in arr_selected_meals and
         * forms the page id.
         */
        int meal_index;

        public MealItemsAdapter(ArrayList<MealCategoryItems> items, int meal_index) {
            this.items = items;
            this.meal_index = meal_index;
        }


        @Override
        public int getCount() {
            // One page per item in the category.
            return items.size();
        }

        /**
         * Builds one item page: registers it in the page-id maps, loads the picture, shows the
         * selection and addon state from arr_selected_meals and the addon flags, wires select,
         * addon and arrow controls, and fills title, nutrition values and rating. The selection
         * and addon controls are then hidden.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            final LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.select_meal_view_pager_item, container, false);
            // The page id is meal_index * 1000 + position. For example, meal 2 on page 3 gives id
            // 2003. That id keys both lookup maps below and is passed as rb_id to the rating screen.
            view.setId(meal_index * 1000 + position);

            hashMap_v_prev_selected_items_per_meal.put(view.getId(), view);

            hashMap_items_list_record.put(view.getId(), items);

            container.addView(view);
            // The page itself takes no clicks or focus; its child controls have their own
            // listeners.
            view.setClickable(false);

            view.setFocusable(false);

            final ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);

            // Item pictures come from the media path plus the item's photo name; Glide loads them
            // asynchronously.
            String img_url = "http://media.example/media/items/" + items.get(position).photo;
            Glide.with(ctx).load(img_url).into(iv_pic);

            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Passes the page position as item_count and the page id as rb_id, the two
                    // values onActivityResult needs to update this page.
                    openSetRatingScreen(items.get(position), "http://media.example/media/items/", position, view.getId());
                }
            });

            LinearLayout ll_addon = (LinearLayout)view.findViewById(R.id.ll_addon);
            Button btn_addon = (Button)view.findViewById(R.id.btn_addon);
            ImageView iv_addon = (ImageView)view.findViewById(R.id.iv_addon);
            LinearLayout ll_select = (LinearLayout)view.findViewById(R.id.ll_select);
            final Button btn_select = (Button)view.findViewById(R.id.btn_select);
            // One array per page instance; it becomes the meal's row when this item is selected
            // and is handed to the addon dialog.
            final Object[] selected_meal = new Object[4];

            // The == tests compare String references, so they hold when the row was filled from
            // this item's own fields by the select handler below; rows of nulls from a new
            // response never match.
            if(arr_selected_meals.length>meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id)
            {
                String snack_cat_id, snack_id;

                snack_cat_id = items.get(position).category_id;
                snack_id = items.get(position).id;

                btn_select.setText(ctx.getResources().getText(R.string.selected));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
            }
            else
            {
                btn_select.setText(ctx.getResources().getText(R.string.select));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
            }

            // Any addon flagged "1" turns the addon widget green with "added" and a tick.
            if(items.get(position).addons.size()>0)
            {
                for(int i=0; i<items.get(position).addons.size(); i++)
                {
                    if(items.get(position).addons.get(i).getSelected().equalsIgnoreCase("1"))
                    {
                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                        ((Button)ll_addon.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.added));
                        ((ImageView)ll_addon.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_select_tick);
                    }
                }
            }

            ll_select.setFocusable(false);
            ll_select.setClickable(false);

            // 0 means this page has not selected its item; the handler flips it to 1 on select and
            // back to 0 on deselect.
            final int[] click_counter = {0};

            btn_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(click_counter[0] ==0)
                    {

                        // Refuses when the meal's row already names a different item, e.g. row
                        // item "7" while tapping item "9": a non-empty meal id in the row plus any
                        // differing id shows the "previous item already selected" toast.
                        if(!AppHelper.isEmptyString((String)arr_selected_meals[meal_index][0]) && (!(arr_selected_meals.length>meal_index) || arr_selected_meals[meal_index][0] != items.get(position).meal_id || arr_selected_meals[meal_index][1] != items.get(position).category_id || arr_selected_meals[meal_index][2] != items.get(position).id))
                        {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.prev_item_already_selected), Toast.LENGTH_LONG).show();
                            Log.d("DEBUGAPI", "Other item already selected plz deselect first >>>");
                        }
                        else
                        {
                            click_counter[0] = 1;

                            selected_meal[0] = items.get(position).meal_id;
                            selected_meal[1] = items.get(position).category_id;
                            selected_meal[2] = items.get(position).id;

                            selectMeal(ll_select, btn_select, 1);
                            // Makes this page's array the meal's row, which other pages check
                            // before allowing their own selection.
                            arr_selected_meals[meal_index] = selected_meal;
                        }
                    }
                    else
                    {
                        // Deselecting blanks the row's ids with "", removes this item's addon keys
                        // from hashMap_selected_addons, clears the addon flags and resets the
                        // addon widget.
                        click_counter[0] = 0;
                        selectMeal(ll_select, btn_select, 0);
                        selected_meal[0] = "";
                        selected_meal[1] = "";
                        selected_meal[2] = "";
                        arr_selected_meals[meal_index] = selected_meal;

                        for (int i = 0; i < items.get(position).addons.size(); i++) {
                            String unique_id = items.get(position).meal_id + items.get(position).category_id + items.get(position).id + items.get(position).addons.get(i).getId();
                            hashMap_selected_addons.remove(unique_id);
                            items.get(position).addons.get(i).setSelected("0");
                        }

                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
                        ((Button) ll_addon.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.add_on));
                        ((ImageView) ll_addon.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_plus2);
                    }

                    Log.d("DEBUGAPI", "Selected meal >>> meal id: "+items.get(position).meal_id+" category id: "+items.get(position).category_id+" item id: "+items.get(position).id);
                }
            });


            // Items without addons hide the addon widget and get no addon listeners.
            if(items.get(position).addons.size()==0)
            {
                ll_addon.setVisibility(View.GONE);
            }
            else
            {
                ll_addon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The widget, button and icon open the dialog only when the meal's row
                        // names this page's item; otherwise they ask the user to select the item
                        // first.
                        if(arr_selected_meals.length>meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id)
                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);
                        else
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                    }
                });

                btn_addon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id)
                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);
                        else
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                    }
                });

                iv_addon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id)
                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);
                        else
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                    }
                });
            }

            final ImageView iv_next = (ImageView) view.findViewById(R.id.iv_next);
            final ImageView iv_prev = (ImageView) view.findViewById(R.id.iv_prev);
            final LinearLayout ll_next = (LinearLayout) view.findViewById(R.id.ll_next);
            final LinearLayout ll_prev = (LinearLayout) view.findViewById(R.id.ll_prev);

            // With one item both arrows and their containers are hidden.
            if(items.size()==1)
            {
                iv_next.setVisibility(View.GONE);
                iv_prev.setVisibility(View.GONE);
                ll_next.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);
            }

            // The next arrow shows unless this is the last page, e.g. 3 items show it on positions
            // 0 and 1 and hide it on 2.
            if(items.size()>1 && items.size()-1 > position)
            {
                iv_next.setVisibility(View.VISIBLE);
                ll_next.setVisibility(View.VISIBLE);
            }
            else if(items.size()>1 && items.size()-1 == position)
            {
                iv_next.setVisibility(View.GONE);
                ll_next.setVisibility(View.GONE);
            }


            // The previous arrow shows on every page but the first.
            if(items.size()>1 && position>0)
            {
                iv_prev.setVisibility(View.VISIBLE);
                ll_prev.setVisibility(View.VISIBLE);
            }
            else if(items.size()>1 && position==0)
            {
                iv_prev.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);
            }

            // Listeners are attached only when the arrow is visible at creation.
            if(iv_prev.getVisibility()==View.VISIBLE)
            {

                iv_prev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The container passed to instantiateItem is the ViewPager itself, so the
                        // cast works; the page moves back by one with smooth scrolling.
                        int tab = ((ViewPager) container).getCurrentItem();
                        tab--;
                        ((ViewPager) container).setCurrentItem(tab, true);
                    }
                });
            }

            if(iv_next.getVisibility() == View.VISIBLE)
            {
                iv_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves forward by one page with smooth scrolling; the arrow is absent on
                        // the last page.
                        int tab = ((ViewPager) container).getCurrentItem();
                        tab++;
                        ((ViewPager) container).setCurrentItem(tab, true);
                    }
                });
            }

            final TextView tv_meal_item_title = (TextView) view.findViewById(R.id.tv_meal_item_title);

            // Arabic locales show titleAr, others titleEn.
            if(AppHelper.isAr(ctx))
                tv_meal_item_title.setText(items.get(position).titleAr);
            else
                tv_meal_item_title.setText(items.get(position).titleEn);

            final TextView tv_calories = (TextView) view.findViewById(R.id.tv_calories_val);
            final TextView tv_carb = (TextView) view.findViewById(R.id.tv_carb_val);
            final TextView tv_fat = (TextView) view.findViewById(R.id.tv_fat_val);
            final TextView tv_protien = (TextView) view.findViewById(R.id.tv_protien_val);

            String calories = items.get(position).calories;
            String carb = items.get(position).carb;
            String fat = items.get(position).fat;
            String protien = items.get(position).protien;

            // Empty nutrition values show "--".
            if(AppHelper.isEmptyString(calories))
                tv_calories.setText("--");
            else
                tv_calories.setText(calories);

            if(AppHelper.isEmptyString(carb))
                tv_carb.setText("--");
            else
                tv_carb.setText(carb);

            if(AppHelper.isEmptyString(fat))
                tv_fat.setText("--");
            else
                tv_fat.setText(fat);

            if(AppHelper.isEmptyString(protien))
                tv_protien.setText("--");
            else
                tv_protien.setText(protien);

            final ImageView app_pic = (ImageView) view.findViewById(R.id.iv_pic);
            final ImageView select_tick = (ImageView) view.findViewById(R.id.iv_select_tick);
            final RatingBar rating_bar = (RatingBar) view.findViewById(R.id.rb_rating);

            // The rating string must be numeric; a non-numeric value throws NumberFormatException.
            rating_bar.setRating(Float.parseFloat(items.get(position).rating));

            // previous days are read only: selection and addon controls are hidden
            ll_select.setVisibility(View.GONE);
            ll_addon.setVisibility(View.GONE);

            return view;
        }

        /**
         * Removes the page view from the pager; the page-id maps keep their entries, and a
         * recreated page overwrites them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        /**
         * instantiateItem returns the page view itself as the key object, so identity is the
         * match.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Posts the rows of arr_selected_meals as the day's choice: a JSON body with api_token, day_id
     * and a "males" array holding one object per meal with male_id, category_id, item_id and the
     * addon ids. The field names are sent exactly as spelled here. On success it reports to the
     * target fragment through onActivityResult with code 100 and pops this fragment off the back
     * stack.
     */
    private void call_api_save_item_for_day() throws JSONException
    {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String url = "https://api.example/api/v3/user/saveItem";

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("api_token", api_token);
        jsonBody.put("day_id", day_id);

        JSONArray males = new JSONArray();

        for(int i=0; i<arr_selected_meals.length; i++)
        {
            // Each row gives meal, category and item ids; org.json leaves a key out when its value
            // is null, so a row of nulls sends only an addons array.
            String meal_id = (String)arr_selected_meals[i][0], category_id = (String)arr_selected_meals[i][1], item_id = (String)arr_selected_meals[i][2];

            String[] addons = (String[])arr_selected_meals[i][3];

            // Meals with no addon array send an empty "addons" array.
            if(addons!=null)
            {
                // A copy goes through AppHelper.removeNullValues, so the row's own array is not
                // changed.
                addons = AppHelper.removeNullValues(Arrays.copyOf(addons, addons.length, String[].class));
                Log.d("DEBUGAPI", "addons inside api call >>>" + Arrays.asList(addons));
                Log.d("DEBUGAPI", "arr_selected_meals inside api call >>>" + Arrays.deepToString(arr_selected_meals));
            }

            JSONObject jsonObject_male = new JSONObject();
            jsonObject_male.put("male_id", meal_id);
            jsonObject_male.put("category_id", category_id);
            jsonObject_male.put("item_id", item_id);

            if(addons!=null)
                jsonObject_male.put("addons", new JSONArray(Arrays.asList(addons)));
            else
                jsonObject_male.put("addons", new JSONArray());

            males.put(jsonObject_male);
        }

        jsonBody.put("males", males);

        Log.d("DEBUGAPI", "males >>>" + males.toString());

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissed before the attach check so the spinner closes even when the
                        // fragment has been detached.
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("DEBUGAPI", "Save Item For Day API >>> "+response);

                        JSONObject jsonObject = null;
                        String msg = "";
                        try {
                            jsonObject = new JSONObject(response);

                            msg = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {

                            // Success is the body's "status" field equal to 200.
                            if (jsonObject!=null && jsonObject.getInt("status") == HttpURLConnection.HTTP_OK)
                            {
                                // Arabic locales show a local success string; other locales show
                                // the server's message.
                                if(AppHelper.isAr(ctx))
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.meals_selected_successfully), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                                // The intent is not started; it carries "saveItem", day and day_id
                                // to the target fragment's onActivityResult, called directly with
                                // request code 100.
                                Intent intent = new Intent(ctx, MealsCalendarSelection.class);
                                intent.putExtra("context", "saveItem");
                                intent.putExtra("day", day);
                                intent.putExtra("day_id", day_id);
                                getTargetFragment().onActivityResult(100, Activity.RESULT_OK, intent);
                                // Pops this fragment once the target has the result, returning to
                                // the previous screen.
                                getFragmentManager().popBackStack();
                            }
                            else
                            {
                                // Non-success status shows the server's message and keeps this
                                // screen open.
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("VOLLEY", error.toString());
                        // Dismisses the spinner and reports failure; the selections stay in place.
                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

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

        // Caching is off, so each save is sent to the server.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }
}
