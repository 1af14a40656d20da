/*
 * Shows one day's meals as cards, each with a horizontal category strip and a pager of that
 * category's items, and lets the user pick one item per meal with optional addons before posting
 * the picks; with a package_id argument it only displays them. When the isMealSelected argument is
 * "1", the saved order is fetched first, and its response starts the meal-list fetch, whose
 * parsing marks the saved category, item and addons as selected. The meal-list parse appends each
 * Meal to all_day_meals and calls add_meal, whose counter must advance in step with that list;
 * each card's pager pages then read and replace rows of arr_selected_meals. A row holds meal id,
 * category id, item id and an addon id array; the addon dialog writes that array and
 * hashMap_selected_addons, and the save button sends all rows in one request. Tapping an item
 * photo opens RateFood with this fragment as target, and onActivityResult writes the new rating
 * back through maps keyed by page id.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class DayMeals_Backup extends Fragment {



    /**
     * The SharedPreferences key under which the API token is stored; onCreateView reads it into
     * api_token.
     */
    private static final String API_TOKEN = "API_TOKEN";

    /**
     * Token added to every request, both in the query string of the two GET calls and in each JSON
     * body; it is null when the preference was never written, because getString is given null as
     * its default.
     */
    String api_token="";

    String language;

    /**
     * The inflated day_meals_screen layout; initViews and add_meal look up their views inside it,
     * so it must be set before either runs.
     */
    View rootView;

    /**
     * The host activity, taken in onCreateView; it is used for strings, drawables, toasts, Glide
     * and dialogs, so every use assumes the fragment is still attached.
     */
    Context ctx;

    /**
     * tv_package_name is looked up and shown only in package mode, where it displays
     * package_title.
     */
    TextView tv_package_name, tv_day_date, tv_content;

    /**SHARED PREFERENCES**/

    SharedPreferences sharedPrefs;





    /**
     * Categories of the meal that add_meal is currently building; each call points it at that
     * meal's own list, so it only holds the latest card's categories.
     */
    private List<MealCategories> mealCategories;


    /**
     * Meals from the meal-list response in response order; index i is meal i everywhere else, as
     * the row index in arr_selected_meals, the card counter and the meal_count stored in each
     * category.
     */
    ArrayList<Meal> all_day_meals = new ArrayList<>();
    ArrayList<Meal> all_saved_day_meals = new ArrayList<>();


    /**
     * One pager per card, appended by add_meal, so position n is the pager of meal n; the category
     * click listener finds the pager to refill through categories.meal_count.
     */
    ArrayList<ViewPager> viewPagers = new ArrayList<>();

    Button btn_save;

    /**
     * Vertical container the meal cards are appended to, one per meal, in the order add_meal is
     * called.
     */
    LinearLayout ll_meals_container;
    private MealCategoriesAdapter mealCategoriesAdapter;


    TextView toolbarTextView;
    /**
     * day is the date string sent to the server and parsed with the pattern "yyyy-M-d"; day_id is
     * sent by the save call; isMealSelected "1" switches on the saved-order path; formated_date
     * becomes the header text.
     */
    String day, day_id = "",isMealSelected="",formated_date="",formated_date_ar= "";
    /**
     * A non-empty package_id turns the screen into view-only mode: no save button and no select or
     * addon controls on the pages.
     */
    String package_id = "", package_title = "";

    /**
     * context is set from the "context" extra of the rating result in onActivityResult.
     */
    String context, content;
    Calendar calendar;

    String title;


    /**
     * Month names indexed from 0, so month number m is looked up at m - 1; for month 3 the index
     * is 2.
     */
    String[] arr_months_ar = {"يناير", "فبراير", "مارس", "ابريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};
    /**
     * Weekday names starting with Saturday; onCreateView picks an index by matching the English
     * day name, so this order must stay in step with that if-chain.
     */
    String[] arr_weekday_ar = {"السبت", "الأحد", "الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة"};


    /**
     * One row per meal with four columns: meal id, category id, item id and a String[] of addon
     * ids. It is null until the meal list is parsed, which the save button checks; pages and the
     * addon dialog replace whole rows rather than editing cells.
     */
    Object[][] arr_selected_meals;
    /**
     * Same four-column layout as arr_selected_meals, filled from the saved-order response; the
     * meal-list parse uses it only when its length equals the number of meals, and then matches
     * rows to meals by position.
     */
    Object[][] arr_saved_selected_meals;
    /**
     * arr_selected_addons is the working slot array of the open addon dialog, slot n for addon n;
     * arr_temp_selected_addons is the row's previous addon array, used only to pre-fill those
     * slots.
     */
    String[] arr_selected_addons,arr_temp_selected_addons;
    /**
     * Set of selected addons stored as map entries whose key and value are the same composite
     * string of meal, category, item and addon ids; the dialog reads it to decide which checkboxes
     * start checked.
     */
    HashMap<String, String> hashMap_selected_addons = new HashMap<>();

    HashMap<String, ArrayList<ImageView>> hashMap_prev_selected_addons_per_meal = new HashMap<>();
    HashMap<String, ArrayList<Button>> hashMap_btn_prev_selected_items_per_meal = new HashMap<>();
    HashMap<Integer, ArrayList<LinearLayout>> hashMap_ll_prev_selected_items_per_meal = new HashMap<>();
    /**
     * Page id to page view, filled in instantiateItem; onActivityResult uses it to reach the
     * rating bar of the page that opened the rate screen.
     */
    HashMap<Integer, View> hashMap_v_prev_selected_items_per_meal = new HashMap<>();


    /*Items list per view pager page id, used to update an item's rating when returning from the rate screen*/

    HashMap<Integer, ArrayList<MealCategoryItems>> hashMap_items_list_record = new HashMap<>();


    ArrayList<Button> arr_btn_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<LinearLayout> arr_ll_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<ImageView> arr_prev_selected_addons_per_meal = new ArrayList<>();




    /**
     * Index of the next card add_meal builds; it picks the meal from all_day_meals, becomes the
     * card's view id and the meal_index of its pager adapter, then is incremented.
     */
    int counter = 0, init = 0;

    String[] arr_prev_selected_addons = new String[3];


    /**
     * Each API call assigns a new dialog here, and its handlers dismiss whatever pd holds when
     * they run; on the saved path the first response dismisses its dialog before the chained call
     * shows the next one.
     */
    ProgressDialog pd;

    /**
     * Manager that holds this fragment; openSetRatingScreen adds the rate screen through it.
     */
    FragmentManager fragmentManager;

    /**
     * The addon dialog currently shown; its Done and close listeners dismiss it through this
     * field.
     */
    Dialog foodaddon_dialog;


    String json_url;

    /**
     * Per meal, the id of the saved item, written by add_meal; pages compare their item id with it
     * to auto-select the saved item. It exists only on the saved-order path, sized to the saved
     * meal count.
     */
    String[] saved_item_idexes;


    /**
     * Called when the fragment's visibility hint changes; if it becomes visible while already
     * resumed, onResume is re-run so its visibility-gated reset also happens in that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // We check that the fragment is becoming visible
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Resets counter only while the fragment is visible to the user; add_meal takes its meal from
     * all_day_meals at counter, so after a reset the next card it builds uses index 0 again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A resumed but hidden fragment keeps its counter unchanged.
        if (!getUserVisibleHint()) {
            return;
        }

        // Fragment is visible, reset the meal counter
        counter = 0;
    }


    /**
     * Inflates the layout, loads the token, reads the arguments and starts the fetch chain, then
     * builds the header date text, wires the views and sets the toolbar title for the current
     * mode.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        rootView = inflater.inflate(R.layout.day_meals_screen, container, false);

        // getActivity returns null when the fragment is detached; the code below assumes it is
        // attached.
        ctx = getActivity();


                /**SHARED PREFERENCES **/

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", ctx.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        // RateFood is later added to this same manager, so it sits in the same container hierarchy
        // as this fragment.
        fragmentManager = getFragmentManager();


        // Without arguments no request is sent, and day, package_id and the other values keep
        // their field defaults.
        if (getArguments() != null) {
            day = getArguments().getString("day");
            day_id = getArguments().getString("day_id");
            isMealSelected = getArguments().getString("isMealSelected");
            package_id = getArguments().getString("package_id");
            package_title = getArguments().getString("package_title");
            Log.d("DEBUGAPI", "package_id >>>" + package_id);
            Log.d("DEBUGAPI", "test day >>>" + day);
            Log.d("DEBUGAPI", "isMealSelected >>>" + isMealSelected);

            // On the saved path only the saved-order call starts here; its success handler calls
            // call_api_get_meals_list, so the saved rows already exist when the meal list is
            // parsed and can mark the saved choices. Otherwise the meal list is fetched directly.
            if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1")) {
                try {
                    call_api_get_saved_meals_list();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    call_api_get_meals_list();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // The single-letter M and d fields accept month and day numbers with or without a leading
        // zero.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String day_name = simpleDateFormat.format(date);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        String month_name = simpleDateFormat1.format(date);
        // month_number is 1-based and is used only by the Arabic branch, which subtracts 1 to
        // index arr_months_ar.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("M", Locale.ENGLISH);
        String month_number = simpleDateFormat2.format(date);

        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("EEEE,d MMMM yyyy", Locale.ENGLISH);
        String day_text = simpleDateFormat3.format(date);

        SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat("d", Locale.ENGLISH);
        String day_number = simpleDateFormat4.format(date);


        // English ordinal form such as "Monday, 22nd of ..."; the Arabic branch below searches
        // this text for the English weekday name.
        formated_date = getFormattedDate(date);

        // For Arabic, the weekday is found by matching the English day name inside formated_date,
        // since every formatter here uses Locale.ENGLISH and so produces English names whatever
        // the device language.
        if (AppHelper.isAr(ctx)) {
            if (formated_date.contains("Saturday")) {
                formated_date_ar = arr_weekday_ar[0];
            } else if (formated_date.contains("Sunday")) {
                formated_date_ar = arr_weekday_ar[1];
            } else if (formated_date.contains("Monday")) {
                formated_date_ar = arr_weekday_ar[2];
            } else if (formated_date.contains("Tuesday")) {
                formated_date_ar = arr_weekday_ar[3];
            } else if (formated_date.contains("Wednesday")) {
                formated_date_ar = arr_weekday_ar[4];
            } else if (formated_date.contains("Thursday")) {
                formated_date_ar = arr_weekday_ar[5];
            } else if (formated_date.contains("Friday")) {
                formated_date_ar = arr_weekday_ar[6];
            }
            // The Arabic comma with spaces separates the weekday from the date part.
            formated_date_ar += " ، ";
            // Day number, Arabic month name and the year, taken as the first "-"-separated part of
            // day; for day number 7 and month_number "3" this appends "7", two spaces,
            // arr_months_ar[2], the separator and the year.
            formated_date_ar += day_number + "  " + arr_months_ar[Integer.parseInt(month_number) - 1] + " ، " + day.split("-")[0];
            // The Arabic text replaces the English one so initViews shows it in the header.
            formated_date = formated_date_ar;
        }


        // Must run after formated_date is final, because initViews writes it into tv_day_date.
        initViews();


        // The title view lives in the host activity's toolbar, so the cast assumes the host is an
        // AppCompatActivity.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);


        // An empty package_id means ordering mode and a "select" title; otherwise the "view" title
        // of package mode.
        if (AppHelper.isEmptyString(package_id)) {
            toolbarTextView.setText(ctx.getString(R.string.select_your_meal));
        } else {
            toolbarTextView.setText(ctx.getString(R.string.view_meals));

        }


        return rootView;

    }


    /**
     * Builds "Weekday, <day><suffix> of Month year" in English. Days 11 to 18 skip the switch and
     * get "th"; other days take the suffix from the last digit: 21 gives 21 % 10 = 1 and "st", 22
     * gives "nd", 23 gives "rd", 19 gives 9 and "th", and 12 is in the 11 to 18 range and gives
     * "th".
     */
    public static String getFormattedDate(Date date) {
        // The Calendar is used only to read the day of the month from the given date.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(date);
        int day = cal.get(Calendar.DATE);

        // The range check keeps 11, 12 and 13 from becoming "st", "nd" and "rd".
        if (!((day > 10) && (day < 19))) {
            // In the patterns, quoted parts such as ',' 'st' and 'of' are literal text, and d,
            // EEEE, MMMM and yyyy are date fields.
            switch (day % 10) {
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

        return new SimpleDateFormat("EEEE',' d'th' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
    }


    /**
     * Looks up the save button, the card container and the header, shows the date, and then
     * configures either the ordering controls or the package header.
     */
    private void initViews() {
        btn_save = rootView.findViewById(R.id.btn_save);
        ll_meals_container = rootView.findViewById(R.id.ll_meals_container);
        tv_day_date = rootView.findViewById(R.id.tv_day_date);
        tv_day_date.setText(formated_date);


        // Ordering mode: the save button validates that every meal row names an item before
        // calling the save API.
        if (AppHelper.isEmptyString(package_id)) {
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Null means the meal list was never parsed, for example when the request
                    // failed, so there is nothing to validate.
                    if (arr_selected_meals == null) {
                        Toast.makeText(getActivity(), (ctx).getResources().getString(R.string.select_all_meals), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Counts rows whose item id column AppHelper.isEmptyString flags; a deselected
                    // row holds "" there. With three meals and one deselected, blank_counter is 1
                    // and the save is blocked with a toast.
                    int blank_counter = 0;

                    Log.d("DEBUGAPI", "arr_saved_selected_meals >>>" + Arrays.deepToString(arr_saved_selected_meals));
                    Log.d("DEBUGAPI", "arr_selected_meals >>>" + Arrays.deepToString(arr_selected_meals));

                    for (int i = 0; i < arr_selected_meals.length; i++) {

                        if (AppHelper.isEmptyString((String) arr_selected_meals[i][2])) {
                            blank_counter++;
                        }
                    }

                    // The save request is sent only when every row has an item id.
                    if (blank_counter == 0) {

                        try {
                            call_api_save_item_for_day();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), (ctx).getResources().getString(R.string.select_all_meals), Toast.LENGTH_LONG).show();
                    }


                }
            });
        } else {
            // Package mode: the package title replaces the save action, and the pages hide their
            // select and addon controls.
            tv_package_name = rootView.findViewById(R.id.tv_package_name);
            tv_package_name.setVisibility(View.VISIBLE);

            tv_package_name.setText(package_title);
            btn_save.setVisibility(View.GONE);

        }
    }


    /**API METHOD**/

    private void call_api_get_meals_list() throws JSONException {


        // The spinner can be cancelled by the user, and each response or error handler dismisses it.
        pd = new ProgressDialog(getActivity());
        // The same spinner setup is repeated in each of the three API calls.
        pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // The token and day go in the query string of this GET; package_id is added only in
        // package mode.
        String json_url = "https://api.mealplanner.example/api/v3/user/meals" + "?api_token=" + api_token + "&day=" + day;

        if (!AppHelper.isEmptyString(package_id)) {
            json_url += "&package_id=" + package_id;
        }


        Log.d("DEBUGAPI", "json_url  >>> " + json_url);


        // A JSON copy of the same two values, sent through the getBody override below.
        JSONObject data = new JSONObject();
        data.put("api_token", api_token);
        data.put("day", day);

        Log.d("DEBUGAPI", "jsonBody  >>> " + data);

        final String requestBody = data.toString();

        // Volley runs the listeners below on the main thread, so they may build views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The spinner is dismissed first; the null check then stops parsing when the
                // fragment has lost its activity, because the parse builds views and needs it.
                pd.dismiss();
                // Returning here also leaves all_day_meals and arr_selected_meals untouched.
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Get Meals List >>> " + response);
                JSONObject jsonObject = null, jsonObject_meal, jsonObject_meal_categories, jsonObject_meal_items, jsonObject_pivot, jsonObject_meal_addons;
                JSONArray jsonArray_meal_categories, jsonArray_meal_items, jsonArray_meal_addons;
                String message = "";

                // message is read in its own try so that a response without "message" still
                // reaches the status check with message left as "".
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {


                    // Success is the "status" field of the JSON body being 200; any other value
                    // shows the server message.
                    if (jsonObject != null && jsonObject.getInt("status") == 200) {


                        // Each getString and getJSONArray throws JSONException on a missing key,
                        // which jumps to the outer catch and stops parsing the remaining meals,
                        // with earlier cards already built.
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray_meals = jsonObject.getJSONArray("meals");
                        String prefix_photo_addons = jsonObject.getString("prefix_photo_addons");
                        String prefix_photo_item = jsonObject.getString("prefix_photo_item");

                        Log.d("DEBUGAPI", "Meals length >>>" + jsonArray_meals.length());

                        // One four-column row per meal, all cells null, created before any card so
                        // that pages built later can read it.
                        arr_selected_meals = new Object[jsonArray_meals.length()][4];


                        // For each meal the categories, items and addons are parsed into model
                        // objects, the Meal is appended and its card is built before the next meal
                        // is read.
                        for (int i = 0; i < jsonArray_meals.length(); i++) {

                            jsonObject_meal = jsonArray_meals.getJSONObject(i);


                            ArrayList<MealCategories> categories;
                            categories = new ArrayList<>();

                            // id is the meal id; it is stored in every item as meal_id and in
                            // addon keys as the first part.
                            String id = jsonObject_meal.getString("id");
                            String titleAr = jsonObject_meal.getString("titleAr");
                            String titleEn = jsonObject_meal.getString("titleEn");
                            String ordering = jsonObject_meal.getString("ordering");
                            String active = jsonObject_meal.getString("active");


                            // The local package_id declared from the pivot shadows the field
                            // inside this loop; the field keeps the argument value that decides
                            // the mode.
                            jsonObject_pivot = jsonObject_meal.getJSONObject("pivot");
                            String package_id = jsonObject_pivot.getString("package_id");
                            String meal_id = jsonObject_pivot.getString("meal_id");
                            MealPivot mealPivot = new MealPivot(package_id, meal_id);


                            // j below is the category's position in the full list; it is stored as
                            // category_count and later used to find the items again.
                            jsonArray_meal_categories = jsonObject_meal.getJSONArray("categories");
                            Log.d("DEBUGAPI", "categories length >>>" + jsonArray_meal_categories.length());

                            for (int j = 0; j < jsonArray_meal_categories.length(); j++) {
                                ArrayList<MealCategoryItems> items;
                                items = new ArrayList<>();
                                jsonObject_meal_categories = jsonArray_meal_categories.getJSONObject(j);

                                String cat_id = jsonObject_meal_categories.getString("id");
                                String cat_titleAr = jsonObject_meal_categories.getString("titleAr");
                                String cat_titleEn = jsonObject_meal_categories.getString("titleEn");
                                String cat_ordering = jsonObject_meal_categories.getString("ordering");
                                String cat_active = jsonObject_meal_categories.getString("active");
                                String cat_meal_id = jsonObject_meal_categories.getString("meal_id");
                                // "1" only when the saved row of this meal names this category.
                                String selected_categories = "0";


                                jsonArray_meal_items = jsonObject_meal_categories.getJSONArray("items");
                                Log.d("DEBUGAPI", "items length >>>" + jsonArray_meal_items.length());


                                // Saved rows are trusted only when there is exactly one per meal,
                                // and row i is matched to meal i by position, not by id; a saved
                                // row 1 with category "12" marks category "12" of meal 1.
                                if (arr_saved_selected_meals != null && arr_saved_selected_meals.length == jsonArray_meals.length()) {
                                    if (((String) arr_saved_selected_meals[i][1]).equalsIgnoreCase(cat_id)) {
                                        selected_categories = "1";
                                        Log.d("DEBUGAPI", "selected_categories >>>" + cat_id);
                                        Log.d("DEBUGAPI", "selected_categories >>>" + cat_titleEn);

                                    }
                                }


                                /***Items***/


                                for (int k = 0; k < jsonArray_meal_items.length(); k++) {
                                    ArrayList<MealItemAddons> addons;
                                    addons = new ArrayList<>();

                                    jsonObject_meal_items = jsonArray_meal_items.getJSONObject(k);

                                    String item_id = jsonObject_meal_items.getString("id");
                                    String item_titleAr = jsonObject_meal_items.getString("titleAr");
                                    String item_titleEn = jsonObject_meal_items.getString("titleEn");
                                    String item_active = jsonObject_meal_items.getString("active");
                                    String item_protien = jsonObject_meal_items.getString("protien");

                                    String item_fat = jsonObject_meal_items.getString("fat");
                                    String item_carb = jsonObject_meal_items.getString("carb");
                                    String item_calories = jsonObject_meal_items.getString("calories");
                                    String item_photo = jsonObject_meal_items.getString("photo");
                                    String item_detailsAr = jsonObject_meal_items.getString("detailsAr");
                                    String item_detailsEn = jsonObject_meal_items.getString("detailsEn");
                                    String item_category_id = jsonObject_meal_items.getString("category_id");
                                    String item_rating = jsonObject_meal_items.getString("rating");
                                    // "1" only when this item's id equals the saved item id of the
                                    // same row; the category is not compared here.
                                    String selected_items = "0";
                                    jsonArray_meal_addons = jsonObject_meal_items.getJSONArray("addons");


                                    // equalsIgnoreCase compares the ids as text regardless of
                                    // letter case.
                                    if (arr_saved_selected_meals != null && (arr_saved_selected_meals.length == jsonArray_meals.length() && ((String) arr_saved_selected_meals[i][2]).equalsIgnoreCase(item_id))) {

                                        selected_items = "1";
                                        Log.d("DEBUGAPI", "selected_items >>>" + item_id);

                                    }


                                    /***Addons***/


                                    for (int l = 0; l < jsonArray_meal_addons.length(); l++) {


                                        jsonObject_meal_addons = jsonArray_meal_addons.getJSONObject(l);


                                        String addon_id = jsonObject_meal_addons.getString("id");
                                        String addon_titleAr = jsonObject_meal_addons.getString("titleAr");
                                        String addon_titleEn = jsonObject_meal_addons.getString("titleEn");
                                        String addon_code = jsonObject_meal_addons.getString("code");
                                        String addon_photo = jsonObject_meal_addons.getString("photo");
                                        String addon_active = jsonObject_meal_addons.getString("active");

                                        /******Addons Pivot*****/

                                        jsonObject_meal_addons = jsonObject_meal_addons.getJSONObject("pivot");
                                        String addon_item_id = jsonObject_meal_addons.getString("item_id");
                                        String addon_addon_id = jsonObject_meal_addons.getString("addon_id");


                                        // "1" when this addon's id appears in the saved addon ids
                                        // of row i; a match also records its composite key in
                                        // hashMap_selected_addons.
                                        String selected_addons = "0";
                                        if (arr_saved_selected_meals != null) {
                                            if (arr_saved_selected_meals.length == jsonArray_meals.length()) {
                                                // Column 3 of a saved row holds the String[] of
                                                // addon ids built by call_api_get_saved_meals_list.
                                                String[] saved_addons = (String[]) arr_saved_selected_meals[i][3];
                                                String[] temp_saved_addons = Arrays.copyOf(saved_addons, saved_addons.length, String[].class);
                                                for (int x = 0; x < temp_saved_addons.length; x++) {
                                                    if (temp_saved_addons[x].equalsIgnoreCase(addon_id)) {

                                                        // The key and the value are both meal id + category
                                                        // id + item id + addon id, joined by "_", for
                                                        // example "3" + "12" + "40" + "7" gives
                                                        // "3_12_40_7". openFoodAddOnDialog rebuilds the same
                                                        // string to decide which checkboxes start checked.
                                                        hashMap_selected_addons.put(id + "_" + cat_id + "_" + item_id + "_" + addon_id, id + "_" + cat_id + "_" + item_id + "_" + addon_id);
                                                        Log.d("DEBUGAPI", "selected_addon >>>" + addon_id);

                                                        selected_addons = "1";

                                                    }
                                                }

                                            }

                                        }


                                        // The selected flag set here makes the page show its addon
                                        // control as added when the card is built.
                                        addons.add(new MealItemAddons(addon_id, addon_titleAr, addon_titleEn, addon_code, addon_photo, addon_active, addon_item_id, addon_addon_id,selected_addons));

                                    }


                                    // k is the item's page position within its category; it is
                                    // later read back as the item count, both to jump to the saved
                                    // page and in the rating result.
                                    items.add(new MealCategoryItems(item_id, item_titleAr, item_titleEn, item_active, item_protien, item_fat, item_carb, item_calories, item_photo, item_detailsAr, item_detailsEn, item_category_id, item_rating, addons, id, k,selected_items));


                                }
                                // i and j become meal_count and category_count, which the category
                                // click listener uses to find this category's items and the meal's
                                // pager.
                                categories.add(new MealCategories(cat_id, cat_titleAr, cat_titleEn, cat_ordering, cat_meal_id, cat_active, items, i, j,selected_categories));
                            }


                            Meal meal = new Meal(id, titleAr, titleEn, ordering, active, mealPivot, categories);

                            // Appended before add_meal runs, because add_meal reads the meal at
                            // index counter.
                            all_day_meals.add(meal);


                            // add_meal inflates views with getActivity, so it is skipped once the
                            // fragment is detached.
                            if (getActivity() != null) {
                                add_meal();
                            }


                        }


                        // Runs after every card is built; for each saved row, the category and
                        // item marked "1" during parsing fill the meal, category and item columns,
                        // and the saved addon ids fill column 3.
                        if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1")) {
                            for (int i = 0; i < arr_saved_selected_meals.length; i++) {
                                // The saved item's ids are set too, so the meal counts as selected even when its page is never built.
                                for (MealCategories saved_cat : all_day_meals.get(i).categories) {
                                    for (MealCategoryItems saved_item : saved_cat.items) {
                                        // The row receives the item's own String objects; the
                                        // pages compare row cells to item fields with ==, so
                                        // copies of equal text would not count as a match.
                                        if (saved_cat.getSelected().equalsIgnoreCase("1") && saved_item.getSelected().equalsIgnoreCase("1")) {
                                            arr_selected_meals[i][0] = saved_item.meal_id;
                                            arr_selected_meals[i][1] = saved_item.category_id;
                                            arr_selected_meals[i][2] = saved_item.id;
                                        }
                                    }
                                }
                                // Column 3 takes the saved array itself, so the addon dialog of
                                // that meal starts from the saved ids.
                                arr_selected_meals[i][3] = arr_saved_selected_meals[i][3];
                            }
                        }


                    } else {
                        // A non-200 status shows the server's message, or an empty toast when none
                        // was read.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network or HTTP errors dismiss the spinner and show a generic failure toast; no card
            // is built.
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }

        ) {
            // Declares the body as UTF-8 JSON.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Returns the JSON text as UTF-8 bytes; UTF-8 is a charset every Java platform must
            // support, so the catch branch is not expected to run.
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
        // The response is not kept in Volley's cache, so every visit fetches the current list.
        stringRequest.setShouldCache(false);
        // The request is queued on the queue returned by MySingleton for this activity.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);


    }


    /**
     * Fetches the user's saved order for the day, records meal id, category id, item id and addon
     * ids per meal in arr_saved_selected_meals, and on success chains into
     * call_api_get_meals_list; no cards are built from this response.
     */
    private void call_api_get_saved_meals_list() throws JSONException {


        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // Same query parameters as the meal list, without package_id.
        String json_url = "https://api.mealplanner.example/api/v3/user/getOrderUser" + "?api_token=" + api_token + "&day=" + day;


        Log.d("DEBUGAPI", "json_url  >>> " + json_url);


        JSONObject data = new JSONObject();
        data.put("api_token", api_token);
        data.put("day", day);

        Log.d("DEBUGAPI", "jsonBody  >>> " + data);

        final String requestBody = data.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Same order as the meal-list handler: dismiss, then stop if detached.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Get Saved Meals List >>> " + response);
                JSONObject jsonObject = null, jsonObject_meal_categories = null, jsonObject_meal_items, jsonObject_meal_addons;
                JSONArray jsonArray_meal_categories, jsonArray_meal_items, jsonArray_meal_addons;
                String message = "";

                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {


                    if (jsonObject != null && jsonObject.getInt("status") == 200) {


                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray_meals = jsonObject.getJSONArray("meals");


                        Log.d("DEBUGAPI", "Meals length >>>" + jsonArray_meals.length());

                        // One row per saved meal; saved_item_idexes gets the same length and is
                        // filled later by add_meal, and this equal length is what the pages check
                        // before auto-selecting.
                        arr_saved_selected_meals = new Object[jsonArray_meals.length()][4];
                        saved_item_idexes = new String[jsonArray_meals.length()];


                        for (int i = 0; i < jsonArray_meals.length(); i++) {

                            // The variable holds the meal object here and is reused for each
                            // category object in the loop below.
                            jsonObject_meal_categories = jsonArray_meals.getJSONObject(i);

                            arr_saved_selected_meals[i] = new Object[4];

                            ArrayList<MealCategories> categories;
                            categories = new ArrayList<>();

                            String id = jsonObject_meal_categories.getString("id");
                            // Column 0 holds the meal id.
                            arr_saved_selected_meals[i][0] = id;


                            String titleAr = jsonObject_meal_categories.getString("titleAr");
                            String titleEn = jsonObject_meal_categories.getString("titleEn");
                            String ordering = jsonObject_meal_categories.getString("ordering");
                            String active = jsonObject_meal_categories.getString("active");

                            MealPivot mealPivot = new MealPivot("", "");


                            jsonArray_meal_categories = jsonObject_meal_categories.getJSONArray("categories");
                            Log.d("DEBUGAPI", "categories length >>>" + jsonArray_meal_categories.length());

                            for (int j = 0; j < jsonArray_meal_categories.length(); j++) {
                                ArrayList<MealCategoryItems> items;
                                items = new ArrayList<>();
                                jsonObject_meal_categories = jsonArray_meal_categories.getJSONObject(j);

                                String cat_id = jsonObject_meal_categories.getString("id");


                                // Written once per category, so a meal with categories "5" and "9"
                                // keeps "9"; the row ends up naming the last category of the meal.
                                arr_saved_selected_meals[i][1] = cat_id;

                                String cat_titleAr = jsonObject_meal_categories.getString("titleAr");
                                String cat_titleEn = jsonObject_meal_categories.getString("titleEn");
                                String cat_ordering = jsonObject_meal_categories.getString("ordering");
                                String cat_active = jsonObject_meal_categories.getString("active");
                                String cat_meal_id = jsonObject_meal_categories.getString("meal_id");
                                // Everything in the saved response is a past choice, so
                                // categories, items and addons built here are all flagged "1".
                                String selected_categories = "1";


                                jsonArray_meal_items = jsonObject_meal_categories.getJSONArray("items");
                                Log.d("DEBUGAPI", "items length >>>" + jsonArray_meal_items.length());


                                /***Items***/


                                for (int k = 0; k < jsonArray_meal_items.length(); k++) {
                                    ArrayList<MealItemAddons> addons;
                                    addons = new ArrayList<>();

                                    jsonObject_meal_items = jsonArray_meal_items.getJSONObject(k);

                                    String item_id = jsonObject_meal_items.getString("id");

                                    // Like the category column, the item column keeps the id of
                                    // the last item listed.
                                    arr_saved_selected_meals[i][2] = item_id;


                                    String item_titleAr = jsonObject_meal_items.getString("titleAr");
                                    String item_titleEn = jsonObject_meal_items.getString("titleEn");
                                    String item_active = jsonObject_meal_items.getString("active");
                                    String item_protien = jsonObject_meal_items.getString("protien");
                                    String item_fat = jsonObject_meal_items.getString("fat");
                                    String item_carb = jsonObject_meal_items.getString("carb");
                                    String item_calories = jsonObject_meal_items.getString("calories");
                                    String item_photo = jsonObject_meal_items.getString("photo");
                                    String item_detailsAr = jsonObject_meal_items.getString("detailsAr");
                                    String item_detailsEn = jsonObject_meal_items.getString("detailsEn");
                                    String item_category_id = jsonObject_meal_items.getString("category_id");
                                    String item_rating = jsonObject_meal_items.getString("rating");
                                    String selected_items = "1";
                                    jsonArray_meal_addons = jsonObject_meal_items.getJSONArray("addons");


                                    Log.d("DEBUGAPI", "addons length() >>>" + jsonArray_meal_addons.length());


                                    // Sized to this item's addon count; column 3 is set after each
                                    // item, so the row keeps the addons of the last item.
                                    String[] saved_addons_idexes = new String[jsonArray_meal_addons.length()];

                                    /***Addons***/


                                    for (int l = 0; l < jsonArray_meal_addons.length(); l++) {


                                        jsonObject_meal_addons = jsonArray_meal_addons.getJSONObject(l);


                                        String addon_id = jsonObject_meal_addons.getString("id");

                                        saved_addons_idexes[l] = addon_id;
                                        String addon_titleAr = jsonObject_meal_addons.getString("titleAr");
                                        String addon_titleEn = jsonObject_meal_addons.getString("titleEn");
                                        String addon_code = jsonObject_meal_addons.getString("code");
                                        String addon_photo = jsonObject_meal_addons.getString("photo");
                                        String addon_active = jsonObject_meal_addons.getString("active");

                                        /******Addons Pivot*****/

                                        jsonObject_meal_addons = jsonObject_meal_addons.getJSONObject("pivot");
                                        String addon_item_id = jsonObject_meal_addons.getString("item_id");
                                        String addon_addon_id = jsonObject_meal_addons.getString("addon_id");


                                        addons.add(new MealItemAddons(addon_id, addon_titleAr, addon_titleEn, addon_code, addon_photo, addon_active, addon_item_id, addon_addon_id,"1"));

                                    }

                                    // The array stored here is the one the meal-list parse
                                    // compares addon ids against.
                                    arr_saved_selected_meals[i][3] = saved_addons_idexes;

                                    items.add(new MealCategoryItems(item_id, item_titleAr, item_titleEn, item_active, item_protien, item_fat, item_carb, item_calories, item_photo, item_detailsAr, item_detailsEn, item_category_id, item_rating, addons, id, k, selected_items));


                                }
                                categories.add(new MealCategories(cat_id, cat_titleAr, cat_titleEn, cat_ordering, cat_meal_id, cat_active, items, i, j,selected_categories));
                            }


                            Meal meal = new Meal(id, titleAr, titleEn, ordering, active, mealPivot, categories);

                            // Saved meals are collected here; the cards are built from the meal
                            // list, not from this list.
                            all_saved_day_meals.add(meal);


                        }

                        Log.d("DEBUGAPI", "arr_saved_selected_meals >>" + Arrays.deepToString(arr_saved_selected_meals));


                        // Called only after every saved row is filled, so the meal-list parse sees
                        // complete rows; a JSONException from building its body falls into the
                        // catch below.
                        call_api_get_meals_list();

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


    SharedPreferences.Editor editor;


    /*ADD MEAL*/

    private void add_meal() {

        // Builds the card for the meal at index counter: title, a strip of its non-empty
        // categories scrolled to the saved one, and a pager of the first non-empty category's
        // items.
        View view_meal = View.inflate(getActivity(), R.layout.select_meal_card, null);


        // The card is added to the container before it is filled, so cards appear in the order
        // add_meal is called.
        ll_meals_container.addView(view_meal);
        // The card's view id is its meal index.
        view_meal.setId(counter);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        TextView tv_meal_title = view_meal.findViewById(R.id.tv_meal_title);


        // Arabic locale shows titleAr, any other locale titleEn.
        if (AppHelper.isAr(ctx)) {
            tv_meal_title.setText(all_day_meals.get(counter).titleAr);
        } else {
            tv_meal_title.setText(all_day_meals.get(counter).titleEn);
        }


        mealCategories = new ArrayList<>();

        // Only categories with at least one item go into the strip, so strip positions can differ
        // from the category_count indexes of the full list.
        List<MealCategories> subset_mealCategories = new ArrayList<>();
        mealCategories = all_day_meals.get(counter).categories;
        String meal_id = all_day_meals.get(counter).getId();

        // Position in the strip of the last category flagged "1", or 0 when none is; with
        // categories A (no items), B and C (selected), the strip is [B, C] and this ends at 1.
        int select_cat_count = 0;
        for (int e = 0; e < mealCategories.size(); e++) {
            if (mealCategories.get(e).items.size() > 0) {
                subset_mealCategories.add(mealCategories.get(e));
                if (mealCategories.get(e).getSelected().equalsIgnoreCase("1")) {
                    select_cat_count = subset_mealCategories.size() - 1;
                    Log.d("DEBUGAPI", "select_cat_count >>> " + select_cat_count);

                }
                Log.d("DEBUGAPI", "subset_mealCategories >>> " + mealCategories.get(e).getTitleEn());

            }
        }

        // The pager that shows one category's items at a time; it is added to viewPagers at the
        // end so the category listener can find it.
        ViewPager viewPager = view_meal.findViewById(R.id.vp_items);


        // item_count stays -1 and selected_category_id stays "" when the meal has no saved item.
        int item_count = -1;
        String selected_category_id = "";

        /*Find the previously selected item of this meal and remember its position and id*/
        for (int x = 0; x < mealCategories.size(); x++) {
            // Scans the full category list, not the strip list, for the category and item flagged
            // "1".
            if (mealCategories.get(x).getSelected().equalsIgnoreCase("1")) {
                if (mealCategories.get(x).items.size() > 0) {
                    for (int z = 0; z < mealCategories.get(x).items.size(); z++) {
                        if (mealCategories.get(x).items.get(z).getSelected().equalsIgnoreCase("1")) {
                            // The item's page position inside its category, set from k during
                            // parsing.
                            item_count = mealCategories.get(x).items.get(z).getItem_count();

                            selected_category_id = mealCategories.get(x).getId();

                            Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + item_count);
                            Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(x).items.get(z).getTitleEn());
                            Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(x).items.get(z).getId());

                            // This write is reached only on the saved path, since "1" flags come
                            // only from saved rows, and saved_item_idexes is created together with
                            // those rows.
                            if (mealCategories.get(x).items.get(z).getId() != null) {
                                saved_item_idexes[counter] = mealCategories.get(x).items.get(z).getId();

                            }
                        }
                    }

                }
            }
        }


        // A captured copy for the listener. It is -1 when no item was pre-selected, otherwise the
        // saved item's page position. It is applied only when the saved item's category is tapped.
        int finalItem_count = item_count;
        // Captured copy of the saved category id; the listener compares each tapped category with
        // it.
        String finalSelected_category_id = selected_category_id;
        // The adapter gets the strip list and the saved category id; every tap goes to the
        // listener below.
        mealCategoriesAdapter = new MealCategoriesAdapter(getActivity(), subset_mealCategories, selected_category_id, new MealCategoriesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MealCategories categories) {


                // A new items adapter is built for the tapped category each time, found through
                // meal_count and category_count in the full list, so its pages are created again
                // and take their selected state from the meal's row.
                MealItemsAdapter itemsAdapter = new MealItemsAdapter(all_day_meals.get(categories.meal_count).categories.get(categories.category_count).items, categories.meal_count);
                viewPagers.get(categories.meal_count).setAdapter(itemsAdapter);


                // Jumps to the saved item's page only when the tapped category is the saved one;
                // any other category starts at its first page.
                if (categories.getId().equalsIgnoreCase(finalSelected_category_id)) {
                    viewPagers.get(categories.meal_count).setCurrentItem(finalItem_count);
                }


            }
        });

        // Connect the adapter with the recycler view.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Horizontal layout for the category strip.
        RecyclerView recyclerView_categories = view_meal.findViewById(R.id.rv_categories);
        recyclerView_categories.setLayoutManager(manager);
        recyclerView_categories.setAdapter(mealCategoriesAdapter);

        // Offset 0 places the saved category at the start edge of the strip.
        manager.scrollToPositionWithOffset(select_cat_count, 0);


        // The pager starts on the first non-empty category, whichever category holds the saved
        // item.
        MealItemsAdapter itemsAdapter = new MealItemsAdapter(subset_mealCategories.get(0).items, counter);
        viewPager.setAdapter(itemsAdapter);
        // Appended at index counter when cards are built in order from 0, which the category
        // listener relies on through meal_count.
        viewPagers.add(viewPager);

        // Moves to the next meal for the next call.
        counter++;


    }


    /**
     * Returns the pager child that displays the current item, or null when no child matches or
     * reflection fails; decor views are skipped because they are not pages.
     */
    View getCurrentView(ViewPager viewPager) {
        try {
            final int currentPosition = viewPager.getCurrentItem();

            for (int i = 0; i < viewPager.getChildCount(); i++) {
                final View child = viewPager.getChildAt(i);

                ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

                // ViewPager.LayoutParams keeps the page position in a non-public field, so it is
                // read through reflection and made accessible first.
                Field f = layoutParams.getClass().getDeclaredField("position"); //NoSuchFieldException
                f.setAccessible(true);
                int position = (Integer) f.get(layoutParams); //IllegalAccessException

                // A child counts as the current page when it is not decor and its stored position
                // equals getCurrentItem.
                if (!layoutParams.isDecor && currentPosition == position) {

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

        // Reached when no child matched or one of the reflection calls threw.
        return null;
    }


    /**
     * Pager adapter over one category's items for the meal at meal_index; each page shows the
     * item's photo, title, nutrition values and rating, and carries the select toggle, the addon
     * control and the previous and next arrows.
     */
    class MealItemsAdapter extends PagerAdapter {
        /**
         * The category's own item list, not a copy, so flags and ratings set on these items stay
         * visible to later pages and adapters.
         */
        ArrayList<MealCategoryItems> items;
        /**
         * Which row of arr_selected_meals this adapter's pages read and replace.
         */
        int meal_index;

        public MealItemsAdapter(ArrayList<MealCategoryItems> items, int meal_index) {
            this.items = items;
            this.meal_index = meal_index;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final LinearLayout rootView2 = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.select_meal_view_pager_item, container, false);

            // The page id is meal_index * 1000 + position, so no two pages share one. Both maps
            // below are keyed by this id.
            rootView2.setId(meal_index * 1000 + position);

            // Entries are replaced when a page with the same id is created again and are not
            // removed in destroyItem, so the map holds the latest view for each page id.
            hashMap_v_prev_selected_items_per_meal.put(rootView2.getId(), rootView2);
            // Records which list this page id belongs to, so the rating result updates the item
            // object the pages display.
            hashMap_items_list_record.put(rootView2.getId(), items);

            // The page view is added to the pager and returned as its key, which isViewFromObject
            // compares.
            container.addView(rootView2);
            rootView2.setClickable(false);
            rootView2.setFocusable(false);

            ImageView iv_pic = rootView2.findViewById(R.id.iv_pic);
            // The photo URL is the items media base plus the item's photo file name.
            String URl = "http://media.mealplanner.example/media/items/" + items.get(position).photo;

            Glide.with(ctx).load(URl).into(iv_pic);

            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Passes the media base, the page position as the item count, and the page id,
                    // which onActivityResult uses to find the item and the rating bar.
                    openSetRatingScreen(items.get(position), "http://media.mealplanner.example/media/items/", position, rootView2.getId());


                }
            });
            LinearLayout ll_addon = rootView2.findViewById(R.id.ll_addon);
            Button btn_addon = rootView2.findViewById(R.id.btn_addon);
            ImageView iv_addon = rootView2.findViewById(R.id.iv_addon);

            LinearLayout ll_select = rootView2.findViewById(R.id.ll_select);
            Button btn_select = rootView2.findViewById(R.id.btn_select);
            // The row this page installs into arr_selected_meals; the select listener, the addon
            // listeners and the addon dialog all write this same array, so dialog changes land in
            // the row the page installed.
            Object[] selected_meal = new Object[4];


            // In package mode the page only displays the item.
            if (!AppHelper.isEmptyString(package_id)) {

                ll_select.setVisibility(View.GONE);
                ll_addon.setVisibility(View.GONE);
            }


            // The page is selected when the meal's row holds this item's own meal, category and
            // item id objects; the row cells are set from item fields, so the == comparisons match
            // references. The row is then copied into selected_meal, keeping its addon array.
            if (arr_selected_meals.length > meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id
                    && arr_selected_meals[meal_index][1] == (items.get(position).category_id)
                    && arr_selected_meals[meal_index][2] == (items.get(position).id)) {


                String str_category_id = items.get(position).category_id;
                String str_item_id = items.get(position).id;
                // Copies all four cells, so selected_meal[3] refers to the row's existing addon
                // array.
                System.arraycopy(arr_selected_meals[meal_index], 0, selected_meal, 0, selected_meal.length);


                btn_select.setText(ctx.getResources().getText(R.string.selected));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
            } else {
                btn_select.setText(ctx.getResources().getText(R.string.select));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
            }

            // The addon control turns green with the added text when any of the item's addons is
            // flagged "1", from the saved parse or from earlier dialog taps.
            if (items.get(position).addons.size() > 0) {
                for (int z = 0; z < items.get(position).addons.size(); z++) {
                    if (items.get(position).addons.get(z).getSelected().equalsIgnoreCase("1")) {
                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                        ((Button) ll_addon.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.added));
                        ((ImageView) ll_addon.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_select_tick);
                    }
                }
            }


            // The select frame itself takes no clicks; only btn_select reacts.
            ll_select.setFocusable(false);
            ll_select.setClickable(false);


            // This is a one-element array so the click listener can change it. 0 means this page's
            // item is not selected and 1 means it is. The toggle is per page and starts from the row.
            int[] click_counter = {(arr_selected_meals.length > meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id
                    && arr_selected_meals[meal_index][1] == items.get(position).category_id
                    && arr_selected_meals[meal_index][2] == items.get(position).id) ? 1 : 0};
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // 0 means this tap selects the item; otherwise it deselects it.
                    if (click_counter[0] == 0) {


                        // Selection is refused when the row's meal id is non-empty by
                        // AppHelper.isEmptyString and the row names another item, so each meal
                        // holds one item; with item A selected, tapping Select on item B shows a
                        // toast and changes nothing until A is deselected.
                        if (!AppHelper.isEmptyString((String) arr_selected_meals[meal_index][0])
                                && (arr_selected_meals.length <= meal_index
                                || arr_selected_meals[meal_index][0] != items.get(position).meal_id
                                || arr_selected_meals[meal_index][1] != items.get(position).category_id
                                || arr_selected_meals[meal_index][2] != items.get(position).id)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.prev_item_already_selected), Toast.LENGTH_LONG).show();

                            Log.d("DEBUGAPI", "Other item already selected plz deselect first >>>");
                        } else {

                            // selected_meal takes the item's own String objects so later == checks
                            // on any page of this meal match.
                            click_counter[0] = 1;
                            selected_meal[0] = (items.get(position).meal_id);
                            selected_meal[1] = (items.get(position).category_id);
                            selected_meal[2] = (items.get(position).id);


                            int i = 0;

                            i = meal_index;
                            String cur_category_id = items.get(position).category_id;
                            String cur_item_id = items.get(position).id;


                            // The look changes first, then selected_meal replaces the whole row;
                            // column 3 of the row becomes whatever selected_meal holds, the copied
                            // addons or null.
                            selectMeal(ll_select, btn_select, 1);
                            arr_selected_meals[i] = selected_meal;

                        }


                    } else {


                        // Deselecting clears the ids, installs the cleared row and removes this
                        // item's addon keys and flags, so neither the dialog nor a rebuilt page
                        // shows them as chosen.
                        click_counter[0] = 0;

                        selectMeal(ll_select, btn_select, 0);
                        // "" rather than null, so the save button counts the row as missing an
                        // item.
                        selected_meal[0] = ("");
                        selected_meal[1] = ("");
                        selected_meal[2] = ("");

                        arr_selected_meals[meal_index] = selected_meal;
                        String addon_id = "";
                        // Keys are rebuilt in the same meal_category_item_addon form used when
                        // they were added; for meal "1", category "5", item "9" and addon "2" the
                        // key removed is "1_5_9_2".
                        for (int g = 0; g < items.get(position).addons.size(); g++) {
                            addon_id = items.get(position).meal_id + "_" + items.get(position).category_id + "_" + items.get(position).id + "_" + items.get(position).addons.get(g).getId();
                            hashMap_selected_addons.remove(addon_id);
                            items.get(position).addons.get(g).setSelected("0");
                        }

                        // The addon control goes back to the gray "add on" look.
                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
                        ((Button) ll_addon.findViewById(R.id.btn_addon)).setText(ctx.getResources().getString(R.string.add_on));
                        ((ImageView) ll_addon.findViewById(R.id.iv_addon)).setImageResource(R.drawable.ic_plus2);

                    }


                    Log.d("DEBUGAPI", "Selected meal >>> meal id: " + items.get(position).meal_id + " category id: " + items.get(position).category_id + " item id: " + items.get(position).id);


                }
            };
            btn_select.setOnClickListener(onClickListener);


            // In saved mode, the page whose item id equals the saved item of this meal is selected,
            // when not already, by simulating a tap on its button. The saved addon ids are copied into the row only
            // after that click. The order matters: the click replaces the row with selected_meal,
            // whose column 3 starts null, so copying first would lose the addons.
            if (isMealSelected != null && isMealSelected.equalsIgnoreCase("1") && saved_item_idexes.length == arr_selected_meals.length
                    && items.get(position).id.equalsIgnoreCase(saved_item_idexes[meal_index]) && click_counter[0] == 0) {
                btn_select.performClick();
                // The saved addon ids become the working addon array and column 3 of the row the
                // click just installed.
                arr_selected_addons = (String[]) arr_saved_selected_meals[meal_index][3];
                arr_selected_meals[meal_index][3] = arr_saved_selected_meals[meal_index][3];
            }


            // Items without addons hide the addon control and get no addon listeners.
            if (items.get(position).addons.size() == 0) {
                ll_addon.setVisibility(View.GONE);
            } else {
                // The frame, its button and its icon each get a listener with the same check, so a
                // tap on any part of the control opens the dialog for this item only when the
                // meal's row holds it.
                ll_addon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (arr_selected_meals.length > meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {

                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);
                        } else {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                btn_addon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Same row check as the frame listener, without the length guard.
                        if (arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {
                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);
                        } else {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                iv_addon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if (arr_selected_meals[meal_index][0] == items.get(position).meal_id && arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {
                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);
                        } else {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }


            ImageView iv_next = rootView2.findViewById(R.id.iv_next);
            ImageView iv_prev = rootView2.findViewById(R.id.iv_prev);

            LinearLayout ll_next = rootView2.findViewById(R.id.ll_next);
            LinearLayout ll_prev = rootView2.findViewById(R.id.ll_prev);


            // A single item needs no arrows, so both arrows and their frames are hidden.
            if (items.size() == 1) {
                iv_next.setVisibility(View.GONE);
                iv_prev.setVisibility(View.GONE);

                ll_next.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);

            }
            // The next arrow shows on every page but the last; with 3 items, page 2 hides it.
            if (items.size() > 1 && items.size() - 1 > position) {
                iv_next.setVisibility(View.VISIBLE);
                ll_next.setVisibility(View.VISIBLE);
            } else if (items.size() > 1 && items.size() - 1 == position) {
                iv_next.setVisibility(View.GONE);
                ll_next.setVisibility(View.GONE);
            }

            // The previous arrow shows on every page but the first; with 3 items, page 0 hides it.
            if (items.size() > 1 && position > 0) {
                iv_prev.setVisibility(View.VISIBLE);
                ll_prev.setVisibility(View.VISIBLE);
            } else if (items.size() > 1 && position == 0) {
                iv_prev.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);
            }


            // Listeners are attached only to visible arrows; the container is cast to ViewPager
            // because this adapter is set only on pagers.
            if (iv_prev.getVisibility() == View.VISIBLE) {
                iv_prev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Moves from the pager's current page with a smooth scroll; the arrows are
                        // on the displayed page, so current_item equals this page's position.
                        int current_item = ((ViewPager) container).getCurrentItem();
                        ((ViewPager) container).setCurrentItem(current_item - 1, true);


                    }
                });
            }
            if (iv_next.getVisibility() == View.VISIBLE) {
                iv_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int current_item = ((ViewPager) container).getCurrentItem();
                        ((ViewPager) container).setCurrentItem(current_item + 1, true);


                    }
                });
            }


            // Title language follows the same Arabic check as the card title.
            TextView tv_meal_item_title = rootView2.findViewById(R.id.tv_meal_item_title);
            if (AppHelper.isAr(ctx)) {
                tv_meal_item_title.setText(items.get(position).titleAr);
            } else {
                tv_meal_item_title.setText(items.get(position).titleEn);
            }
            TextView tv_calories = rootView2.findViewById(R.id.tv_calories_val);
            TextView tv_carb = rootView2.findViewById(R.id.tv_carb_val);
            TextView tv_fat = rootView2.findViewById(R.id.tv_fat_val);
            TextView tv_protien = rootView2.findViewById(R.id.tv_protien_val);

            String calories = items.get(position).calories;
            String carb = items.get(position).carb;
            String fat = items.get(position).fat;
            String protien = items.get(position).protien;


            // Empty nutrition values show "--" instead of blank text.
            if (AppHelper.isEmptyString(calories)) {
                tv_calories.setText("--");
            } else {
                tv_calories.setText(calories);
            }
            if (AppHelper.isEmptyString(carb)) {
                tv_carb.setText("--");
            } else {
                tv_carb.setText(carb);
            }
            if (AppHelper.isEmptyString(fat)) {
                tv_fat.setText("--");
            } else {
                tv_fat.setText(fat);
            }
            if (AppHelper.isEmptyString(protien)) {
                tv_protien.setText("--");
            } else {
                tv_protien.setText(protien);
            }
            ImageView iv_pics = rootView2.findViewById(R.id.iv_pic);
            ImageView iv_select_tick = rootView2.findViewById(R.id.iv_select_tick);
            RatingBar rb_rating = rootView2.findViewById(R.id.rb_rating);
            // The rating string must be a decimal number; Float.parseFloat throws
            // NumberFormatException for non-numeric text such as "".
            rb_rating.setRating(Float.parseFloat(items.get(position).rating));


            return rootView2;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view; its entries in the page id maps stay.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key object is its own view, as returned from instantiateItem.
            return view == o;
        }


    }


    /*SELECT MEAL SETTINGS*/

    private void selectMeal(LinearLayout ll_select, Button btn_select, int flag) {


        // Only changes the select control's text and background: flag 1 shows the green selected
        // look, any other value the blue select look. Rows are updated by the caller.
        if (flag == 1) {

            btn_select.setText(ctx.getResources().getString(R.string.selected));
            ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
        } else {

            btn_select.setText(ctx.getResources().getString(R.string.select));
            ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
        }

    }

/*FOOD ADDON DIALOG SETTINGS*/

    private void openFoodAddOnDialog(ArrayList<MealItemAddons> addons, int meal_count, Object[] selected_meal, LinearLayout ll_addon_frame) {


        // Shows up to six addon rows for the item. Each row toggles its addon in a slot of
        // arr_selected_addons, in hashMap_selected_addons and in the addon's selected flag, and
        // Done or close updates the page's addon control from slots 0 to 5.
        foodaddon_dialog = new Dialog(ctx);
        foodaddon_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        foodaddon_dialog.setContentView(R.layout.dialog_food_add_on);
        // Back presses and outside taps do not dismiss the dialog, so it closes only through Done
        // or close, which both update the addon control.
        foodaddon_dialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show.
        foodaddon_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        foodaddon_dialog.show();

        Button btn_done = foodaddon_dialog.findViewById(R.id.btn_done);
        ImageView iv_addon_1 = foodaddon_dialog.findViewById(R.id.iv_addon_1);
        ImageView iv_addon_1_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_1_radiobtn);
        ImageView iv_addon_2 = foodaddon_dialog.findViewById(R.id.iv_addon_2);
        ImageView iv_addon_2_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_2_radiobtn);
        ImageView iv_addon_3 = foodaddon_dialog.findViewById(R.id.iv_addon_3);
        ImageView iv_addon_3_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_3_radiobtn);
        ImageView iv_close = foodaddon_dialog.findViewById(R.id.iv_close);
        LinearLayout ll_addon_1 = foodaddon_dialog.findViewById(R.id.ll_addon_1);
        LinearLayout ll_addon_2 = foodaddon_dialog.findViewById(R.id.ll_addon_2);
        LinearLayout ll_addon_3 = foodaddon_dialog.findViewById(R.id.ll_addon_3);

        TextView tv_addon_1 = foodaddon_dialog.findViewById(R.id.tv_addon_1);
        TextView tv_addon_2 = foodaddon_dialog.findViewById(R.id.tv_addon_2);
        TextView tv_addon_3 = foodaddon_dialog.findViewById(R.id.tv_addon_3);


        ImageView iv_addon_4 = foodaddon_dialog.findViewById(R.id.iv_addon_4);
        ImageView iv_addon_4_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_4_radiobtn);
        ImageView iv_addon_5 = foodaddon_dialog.findViewById(R.id.iv_addon_5);
        ImageView iv_addon_5_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_5_radiobtn);
        ImageView iv_addon_6 = foodaddon_dialog.findViewById(R.id.iv_addon_6);
        ImageView iv_addon_6_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_6_radiobtn);

        LinearLayout ll_addon_4 = foodaddon_dialog.findViewById(R.id.ll_addon_4);
        LinearLayout ll_addon_5 = foodaddon_dialog.findViewById(R.id.ll_addon_5);
        LinearLayout ll_addon_6 = foodaddon_dialog.findViewById(R.id.ll_addon_6);

        TextView tv_addon_4 = foodaddon_dialog.findViewById(R.id.tv_addon_4);
        TextView tv_addon_5 = foodaddon_dialog.findViewById(R.id.tv_addon_5);
        TextView tv_addon_6 = foodaddon_dialog.findViewById(R.id.tv_addon_6);


        List<String> selected_addons = new ArrayList<>();


        // Only the first six addons get rows; any further addons are not shown.
        int total_no_addons = addons.size();

        // A fresh 8-slot array is made on each open. Slot n holds the id of addon n, or "" after
        // unchecking. Existing row addons are placed in the slot of the addon with the same id.
        arr_selected_addons = new String[8];
        // The row's previous addon ids, either saved ids or the array from an earlier open of this
        // dialog.
        arr_temp_selected_addons = (String[]) arr_selected_meals[meal_count][3];

        // Each previous id is placed in the slot of the addon with the same id; with addons [10,
        // 11, 12] and previous ids ["12", null], slot 2 becomes "12", since equalsIgnoreCase
        // returns false for null.
        if(arr_temp_selected_addons!=null){
            for (int v=0;v<arr_temp_selected_addons.length;v++){
                // Slots stop at 8, the array length, whatever the number of addons.
                for (int a = 0; a < addons.size() && a < arr_selected_addons.length; a++) {
                    if (addons.get(a).id.equalsIgnoreCase(arr_temp_selected_addons[v])) {
                        arr_selected_addons[a]=arr_temp_selected_addons[v];
                    }
                }
            }
        }

        // Ids of the item this page selected; they form the prefix of every addon key built below.
        String cur_meal_id = (String) selected_meal[0];
        String cur_category_id = (String) selected_meal[1];
        String cur_item_id = (String) selected_meal[2];




        // This prefix plus an addon id is the key format for hashMap_selected_addons, for example
        // meal "3", category "12", item "40", addon "7" gives "3_12_40_7". It must stay identical to
        // the key built while parsing the meal list, or pre-selected addons lose their checkmark.
        String selected_addon_hash = cur_meal_id + "_" + cur_category_id + "_" + cur_item_id + "_";
        Log.d("DEBUGAPI", "inside addon dialog >>>");
        Log.d("DEBUGAPI", "total_no_addons >>>" + total_no_addons);
        Log.d("DEBUGAPI", "cur_meal_id >>>" + cur_meal_id);
        Log.d("DEBUGAPI", "cur_category_id >>>" + cur_category_id);
        Log.d("DEBUGAPI", "cur_item_id >>>" + cur_item_id);


        /*Addon 1*/

        if (total_no_addons > 0) {
            // First addon row: made visible and filled; its slot is 0.
            ll_addon_1.setVisibility(View.VISIBLE);

            // Addon photos come from the addons media base; an empty photo name loads the
            // placeholder drawable instead.
            final String URl = "http://media.mealplanner.example/media/addons/" + addons.get(0).photo;

            if(AppHelper.isEmptyString(addons.get(0).photo)){

                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_1);
            }else{
                Glide.with(ctx).load(URl).into(iv_addon_1);

            }



            if (AppHelper.isAr(ctx)) {
                tv_addon_1.setText(addons.get(0).titleAr);
            } else {
                tv_addon_1.setText(addons.get(0).titleEn);
            }


            // Starting state of this checkbox: 1 when this addon's key is already in the map, so
            // the first tap unchecks it.
            int[] flag_selection = {hashMap_selected_addons.containsKey(selected_addon_hash + addons.get(0).id) ? 1 : 0};


            // Captured copy of the key prefix for the listener.
            String unique_id = selected_addon_hash;
            ll_addon_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checking stores the id in the slot, adds the key and flags the addon;
                    // unchecking below clears the slot to "", removes the key and clears the flag.
                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;

                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);

                        selected_addons.add(addons.get(0).id);
                        // The slot index equals the addon's position in the list, so slot 0
                        // belongs to the first addon.
                        if (arr_selected_addons.length > 0) {
                            arr_selected_addons[0] = addons.get(0).id;
                            hashMap_selected_addons.put(unique_id + addons.get(0).id, unique_id + addons.get(0).id);
                        }
                        // The flag decides the addon control's look when the page is built again.
                        addons.get(0).setSelected("1");
                    } else {
                        // "" rather than null, so the Done check treats the slot as empty.
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;
                        if (arr_selected_addons.length > 0) {
                            arr_selected_addons[0] = "";
                            arr_prev_selected_addons[0] = "";
                            hashMap_selected_addons.remove(unique_id + addons.get(0).id);
                        }

                        addons.get(0).setSelected("0");

                    }
                }
            });

            // The checkmark is restored when any stored key equals this addon's key, ignoring
            // case.
            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                for (Object key : hashMap_selected_addons.keySet()) {
                    if (hashMap_selected_addons.get(key) != null) {
                        if (hashMap_selected_addons.get(key).equalsIgnoreCase(selected_addon_hash + addons.get(0).id)) {

                            iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);
                        }
                    }
                }
            }



        }

        /*Addon 2*/

        if (total_no_addons > 1) {
            // Second addon row; the same steps as the first, with slot 1.
            ll_addon_2.setVisibility(View.VISIBLE);

            final String URl = "http://media.mealplanner.example/media/addons/" + addons.get(1).photo;

            if(AppHelper.isEmptyString(addons.get(1).photo)){

                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_2);
            }else{
                Glide.with(ctx).load(URl).into(iv_addon_2);

            }


            if (AppHelper.isAr(ctx)) {
                tv_addon_2.setText(addons.get(1).titleAr);
            } else {
                tv_addon_2.setText(addons.get(1).titleEn);
            }

            // Starting state from the map, as for the first row.
            int[] flag_selection = {hashMap_selected_addons.containsKey(selected_addon_hash + addons.get(1).id) ? 1 : 0};

            String unique_id = selected_addon_hash;
            ll_addon_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);

                        // Slot 1 belongs to the second addon.
                        if (arr_selected_addons.length > 1) {
                            selected_addons.add(addons.get(1).id);
                            arr_selected_addons[1] = addons.get(1).id;
                            hashMap_selected_addons.put(unique_id + addons.get(1).id, unique_id + addons.get(1).id);
                        }

                        addons.get(1).setSelected("1");

                    } else {
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;
                        if (arr_selected_addons.length > 1) {
                            arr_selected_addons[1] = "";
                            hashMap_selected_addons.remove(unique_id + addons.get(1).id);
                        }

                        addons.get(1).setSelected("0");
                    }
                }
            });

            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                for (Object key : hashMap_selected_addons.keySet()) {
                    if (hashMap_selected_addons.get(key) != null) {
                        if (hashMap_selected_addons.get(key).equalsIgnoreCase(selected_addon_hash + addons.get(1).id)) {

                            iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);
                        }
                    }
                }
            }

        }

        /*Addon 3*/

        if (total_no_addons > 2) {
            // Third addon row, using slot 2.
            ll_addon_3.setVisibility(View.VISIBLE);


            final String URl = "http://media.mealplanner.example/media/addons/" + addons.get(2).photo;

            if(AppHelper.isEmptyString(addons.get(2).photo)){

                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_3);
            }else{
                Glide.with(ctx).load(URl).into(iv_addon_3);

            }




            if (AppHelper.isAr(ctx)) {
                tv_addon_3.setText(addons.get(2).titleAr);
            } else {
                tv_addon_3.setText(addons.get(2).titleEn);
            }


            int[] flag_selection = {hashMap_selected_addons.containsKey(selected_addon_hash + addons.get(2).id) ? 1 : 0};

            String unique_id = selected_addon_hash;
            ll_addon_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 2) {
                            selected_addons.add(addons.get(2).id);
                            arr_selected_addons[2] = addons.get(2).id;

                            hashMap_selected_addons.put(unique_id + addons.get(2).id, unique_id + addons.get(2).id);
                        }
                        addons.get(2).setSelected("1");

                    } else {
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;
                        if (arr_selected_addons.length > 2) {
                            arr_selected_addons[2] = "";
                            hashMap_selected_addons.remove(unique_id + addons.get(2).id);
                        }
                        addons.get(2).setSelected("0");

                    }
                }
            });


            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                for (Object key : hashMap_selected_addons.keySet()) {
                    if (hashMap_selected_addons.get(key) != null) {
                        if (hashMap_selected_addons.get(key).equalsIgnoreCase(selected_addon_hash + addons.get(2).id)) {

                            iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);
                        }
                    }
                }
            }


        }



        /*Addon 4*/

        if (total_no_addons > 3) {
            // Fourth addon row, using slot 3.
            ll_addon_4.setVisibility(View.VISIBLE);


            final String URl = "http://media.mealplanner.example/media/addons/" + addons.get(3).photo;

            if(AppHelper.isEmptyString(addons.get(3).photo)){

                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_4);
            }else{
                Glide.with(ctx).load(URl).into(iv_addon_4);

            }


            if (AppHelper.isAr(ctx)) {
                tv_addon_4.setText(addons.get(3).titleAr);
            } else {
                tv_addon_4.setText(addons.get(3).titleEn);
            }


            int[] flag_selection = {hashMap_selected_addons.containsKey(selected_addon_hash + addons.get(3).id) ? 1 : 0};

            String unique_id = selected_addon_hash;
            ll_addon_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 3) {
                            selected_addons.add(addons.get(3).id);
                            arr_selected_addons[3] = addons.get(3).id;

                            hashMap_selected_addons.put(unique_id + addons.get(3).id, unique_id + addons.get(3).id);
                        }
                        addons.get(3).setSelected("1");

                    } else {
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;
                        if (arr_selected_addons.length > 3) {
                            arr_selected_addons[3] = "";
                            hashMap_selected_addons.remove(unique_id + addons.get(3).id);
                        }
                        addons.get(3).setSelected("0");

                    }
                }
            });


            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                for (Object key : hashMap_selected_addons.keySet()) {
                    if (hashMap_selected_addons.get(key) != null) {
                        if (hashMap_selected_addons.get(key).equalsIgnoreCase(selected_addon_hash + addons.get(3).id)) {

                            iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);
                        }
                    }
                }
            }


        }

        /*Addon 5*/

        if (total_no_addons > 4) {
            // Fifth addon row, using slot 4.
            ll_addon_5.setVisibility(View.VISIBLE);


            final String URl = "http://media.mealplanner.example/media/addons/" + addons.get(4).photo;

            if(AppHelper.isEmptyString(addons.get(4).photo)){

                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_5);
            }else{
                Glide.with(ctx).load(URl).into(iv_addon_5);

            }

            if (AppHelper.isAr(ctx)) {
                tv_addon_5.setText(addons.get(4).titleAr);
            } else {
                tv_addon_5.setText(addons.get(4).titleEn);
            }


            int[] flag_selection = {hashMap_selected_addons.containsKey(selected_addon_hash + addons.get(4).id) ? 1 : 0};

            String unique_id = selected_addon_hash;
            ll_addon_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 4) {
                            selected_addons.add(addons.get(4).id);
                            arr_selected_addons[4] = addons.get(4).id;

                            hashMap_selected_addons.put(unique_id + addons.get(4).id, unique_id + addons.get(4).id);
                        }
                        addons.get(4).setSelected("1");

                    } else {
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;
                        if (arr_selected_addons.length > 4) {
                            arr_selected_addons[4] = "";
                            hashMap_selected_addons.remove(unique_id + addons.get(4).id);
                        }
                        addons.get(4).setSelected("0");

                    }
                }
            });


            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                for (Object key : hashMap_selected_addons.keySet()) {
                    if (hashMap_selected_addons.get(key) != null) {
                        if (hashMap_selected_addons.get(key).equalsIgnoreCase(selected_addon_hash + addons.get(4).id)) {

                            iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);
                        }
                    }
                }
            }


        }

        /*Addon 6*/

        if (total_no_addons > 5) {
            // Sixth addon row, using slot 5.
            ll_addon_6.setVisibility(View.VISIBLE);


            final String URl = "http://media.mealplanner.example/media/addons/" + addons.get(5).photo;

            if(AppHelper.isEmptyString(addons.get(5).photo)){

                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_6);
            }else{
                Glide.with(ctx).load(URl).into(iv_addon_6);

            }


            if (AppHelper.isAr(ctx)) {
                tv_addon_6.setText(addons.get(5).titleAr);
            } else {
                tv_addon_6.setText(addons.get(5).titleEn);
            }


            int[] flag_selection = {hashMap_selected_addons.containsKey(selected_addon_hash + addons.get(5).id) ? 1 : 0};

            String unique_id = selected_addon_hash;
            ll_addon_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 5) {
                            selected_addons.add(addons.get(5).id);
                            arr_selected_addons[5] = addons.get(5).id;

                            hashMap_selected_addons.put(unique_id + addons.get(5).id, unique_id + addons.get(5).id);
                        }
                        addons.get(5).setSelected("1");

                    } else {
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;
                        if (arr_selected_addons.length > 5) {
                            arr_selected_addons[5] = "";
                            hashMap_selected_addons.remove(unique_id + addons.get(5).id);
                        }
                        addons.get(5).setSelected("0");

                    }
                }
            });


            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                for (Object key : hashMap_selected_addons.keySet()) {
                    if (hashMap_selected_addons.get(key) != null) {
                        if (hashMap_selected_addons.get(key).equalsIgnoreCase(selected_addon_hash + addons.get(5).id)) {

                            iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);
                        }
                    }
                }
            }


        }

        Log.d("DEBUGAPI", "arr_selected_addons >>>" + Arrays.asList(arr_selected_addons));


        // The working array becomes the row's addon array as soon as the dialog opens, so each
        // checkbox tap writes straight into the row and no extra step on Done is needed.
        selected_meal[3] = arr_selected_addons;
        // selected_meal is installed again as the meal's row, with its addon column now set.
        arr_selected_meals[meal_count] = selected_meal;


        // Done only dismisses and refreshes the control: gray "add on" when slots 0 to 5 are all
        // empty, green "added" otherwise; slots ["", "11", ...] give green.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                foodaddon_dialog.dismiss();


                // Only slots 0 to 5 are checked, the ones the six rows write.
                if (AppHelper.isEmptyString(arr_selected_addons[0]) && AppHelper.isEmptyString(arr_selected_addons[1]) && AppHelper.isEmptyString(arr_selected_addons[2])
                        && AppHelper.isEmptyString(arr_selected_addons[3]) && AppHelper.isEmptyString(arr_selected_addons[4]) && AppHelper.isEmptyString(arr_selected_addons[5])) {

                    ll_addon_frame.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));

                    Button btn_addon = ll_addon_frame.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.add_on));

                    ImageView iv_addon = ll_addon_frame.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_plus2);
                } else {


                    ll_addon_frame.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));

                    Button btn_addon = ll_addon_frame.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.added));

                    ImageView iv_addon = ll_addon_frame.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_select_tick);

                }

            }
        });
        // Closing keeps the taps already made, so the control is refreshed with the same rule as
        // Done.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodaddon_dialog.dismiss();

                if (AppHelper.isEmptyString(arr_selected_addons[0]) && AppHelper.isEmptyString(arr_selected_addons[1]) && AppHelper.isEmptyString(arr_selected_addons[2])
                        && AppHelper.isEmptyString(arr_selected_addons[3]) && AppHelper.isEmptyString(arr_selected_addons[4]) && AppHelper.isEmptyString(arr_selected_addons[5])) {

                    ll_addon_frame.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));

                    Button btn_addon = ll_addon_frame.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.add_on));

                    ImageView iv_addon = ll_addon_frame.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_plus2);
                } else {


                    ll_addon_frame.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));

                    Button btn_addon = ll_addon_frame.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.added));

                    ImageView iv_addon = ll_addon_frame.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_select_tick);

                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 100 with RESULT_OK, the code openSetRatingScreen registers through
        // setTargetFragment.
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DEBUGAPI", "onActivityResult TRIGGERED");
        if (resultCode == Activity.RESULT_OK) {
            // Result of the rate screen
            if (requestCode == 100) {

                // The "context" extra is stored in the field.
                context = data.getStringExtra("context");
                // The rated item's page position, sent to the rate screen as "item_count"; 0 when
                // the extra is missing.
                int item_count = data.getIntExtra("item_count", 0);
                String new_rating = data.getStringExtra("new_rating");


                // The page id, meal_index * 1000 + position; 2003 is meal 2, page 3.
                int rb_id = data.getIntExtra("rb_id", 0);
                // The stored view of that page, from which its rating bar is found.
                View rating_bar = hashMap_v_prev_selected_items_per_meal.get(rb_id);
                RatingBar rb_rating = rating_bar.findViewById(R.id.rb_rating);
                rb_rating.setRating(Float.parseFloat(new_rating));

                // The rating is also written to the item in the list recorded for that page, so a
                // rebuilt page shows the new value; with item_count 3 this is items.get(3).
                hashMap_items_list_record.get(rb_id).get(item_count).setRating(new_rating);

                Log.d("DEBUGAPI", "item_count >>>" + item_count);

            }
        }
    }



    /**
     * Opens the rate screen for one item: its fields go into the arguments, this fragment becomes
     * the target with request code 100, and the screen is added on top of content_container with a
     * back stack entry.
     */
    private void openSetRatingScreen(MealCategoryItems mealCategoryItems, String image_url, int count, int v_id) {

        RateFood rateFood = new RateFood();

        Bundle arguments = new Bundle();

        // Argument keys match the field names of the item JSON.
        arguments.putString("id", mealCategoryItems.getId());
        arguments.putString("titleAr", mealCategoryItems.getTitleAr());
        arguments.putString("titleEn", mealCategoryItems.getTitleEn());
        arguments.putString("protien", mealCategoryItems.getProtien());
        arguments.putString("fat", mealCategoryItems.getFat());

        arguments.putString("carb", mealCategoryItems.getCarb());
        arguments.putString("calories", mealCategoryItems.getCalories());

        // The media base goes under the "prefix_photo_item" key, next to the photo file name.
        arguments.putString("prefix_photo_item", image_url);
        arguments.putString("photo", mealCategoryItems.getPhoto());
        arguments.putString("detailsAr", mealCategoryItems.getDetailsAr());
        arguments.putString("detailsEn", mealCategoryItems.getDetailsEn());
        arguments.putString("category_id", mealCategoryItems.getCategory_id());
        arguments.putString("active", mealCategoryItems.getActive());

        arguments.putString("rating", mealCategoryItems.getRating());
        // onActivityResult reads extras with these same two names to find the item and the page.
        arguments.putInt("item_count", count);
        arguments.putInt("rb_id", v_id);


        rateFood.setArguments(arguments);

        // Request code 100 is the one onActivityResult checks.
        rateFood.setTargetFragment(DayMeals_Backup.this, 100);


        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Enter, exit, pop enter and pop exit animations, in that order.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // add rather than replace, so this fragment stays under the rate screen; the back stack
        // entry lets back remove the rate screen.
        fragmentTransaction.add(R.id.content_container, rateFood).addToBackStack(rateFood.getClass().getName()).commit();
    }


    /**API METHOD**/

    private void call_api_save_item_for_day() throws JSONException {


        // Same spinner setup as the fetch calls.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        final String save_item_url = "https://api.mealplanner.example/api/v3/user/saveItem";


        // The body holds the token, day_id and a "males" array with one object per row, such as
        // {"male_id":"3","category_id":"12","item_id":"40","addons":[...]}; the key names are sent
        // exactly as written.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        jsonBody.put("day_id", day_id);


        final JSONArray jsonArray_males = new JSONArray();
        JSONObject jsonObject1 = new JSONObject();
        // Rows are sent in meal order; the save button has already checked that each names an
        // item.
        for (int i = 0; i < arr_selected_meals.length; i++) {

            String cur_mealId = (String) arr_selected_meals[i][0];
            String cur_category_id = (String) arr_selected_meals[i][1];
            String cur_item_id = (String) arr_selected_meals[i][2];
            String[] cur_addons = (String[]) arr_selected_meals[i][3];
            // Arrays.copyOf gives a new array, so AppHelper.removeNullValues works on a copy and
            // the row's array, still shared with the dialog, is untouched.
            if (cur_addons != null) {
                cur_addons = AppHelper.removeNullValues(Arrays.copyOf(cur_addons, cur_addons.length, String[].class));


                Log.d("DEBUGAPI", "addons inside api call >>>" + Arrays.asList(cur_addons));
                Log.d("DEBUGAPI", "arr_selected_meals inside api call >>>" + Arrays.deepToString(arr_selected_meals));

            }
            JSONObject jsonObject_meal = new JSONObject();

            jsonObject_meal.put("male_id", cur_mealId);
            jsonObject_meal.put("category_id", cur_category_id);
            jsonObject_meal.put("item_id", cur_item_id);


            // A row without an addon array sends an empty JSON array, so every meal object has an
            // "addons" key.
            if (cur_addons != null) {
                jsonObject_meal.put("addons", new JSONArray(Arrays.asList(cur_addons)));
            } else {

                JSONArray jsonArray_addonId = new JSONArray();
                jsonObject_meal.put("addons", jsonArray_addonId);

            }


            jsonArray_males.put(jsonObject_meal);


        }


        // The meal objects go under the "males" key.
        jsonBody.put("males", jsonArray_males);
        Log.d("DEBUGAPI", "males >>>" + jsonArray_males.toString());
        final String requestBody = jsonBody.toString();


        // Unlike the two fetches, the save is a POST carrying the JSON body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, save_item_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed before the response is parsed, so a parse failure does not
                // leave it showing.
                pd.dismiss();
                // Stops when the fragment lost its activity before the response arrived.
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Save Item For Day API >>> " + response);
                JSONObject jsonObject = null;
                String message = "";

                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {


                    if (jsonObject != null && jsonObject.getInt("status") == 200) {


                        // The Arabic locale shows a local success string, other locales the
                        // server's message.
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.meals_selected_successfully), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                        }
                        // The result tells the target fragment that this day was saved, with its
                        // day and day_id; it is delivered by calling the target's onActivityResult
                        // directly with request code 100.
                        Intent intent = new Intent(ctx, MealsCalendarSelection.class);
                        intent.putExtra("context", "saveItem");
                        intent.putExtra("day", day);
                        intent.putExtra("day_id", day_id);

                        getTargetFragment().onActivityResult(100, Activity.RESULT_OK, intent);


                        // This fragment is removed from the back stack once the target has the
                        // result.
                        getFragmentManager().popBackStack();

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

        // The save response is not cached, matching the other requests.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }


}
