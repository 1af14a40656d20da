/*
 * Builds the screen for choosing one dish per meal of a given day, then posts the choices to the
 * server. onCreateView reads the day and mode from its arguments and either fetches the user's
 * saved order first and chains into the meal catalogue fetch, or fetches the catalogue directly.
 * Each catalogue meal becomes a card holding a two-column grid of items per category. Selection
 * state lives in shared fields: arr_selected_meals keeps one row per meal (meal id, category id,
 * item id, addon id array), and hashMap_selected_addons records checked addons across dialog
 * openings. The save button posts every row once each has an item, and a rating screen reports
 * back through onActivityResult under request code 100.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

/**
 * Fragment that lists one day's meals and serves as listener for the item adapters it creates. The
 * arguments day, day_id, isMealSelected, package_id and package_title choose the day, whether a
 * saved order is restored, and whether the screen is read-only for a package.
 */
public class DayMeals extends Fragment implements MealsSelectionDemoAdapter.AdapterListener {

    /**
     * Key under which the login token is read from shared preferences; the token then goes into
     * every request as api_token.
     */
    private static final String API_TOKEN = "API_TOKEN";
    /**
     * Log tag used for request, response and selection tracing throughout the class.
     */
    private static final String DEBUGAPI = "DEBUGAPI";
    /**
     * Prefix of the three user endpoints called here: meals, getOrderUser and saveItem.
     */
    private static final String BASE_URL = "https://api.mealplan.example/api/v3/user/";
    /**
     * Media prefix; addon photos load from its addons/ folder and item photos from its items/
     * folder.
     */
    private static final String BASE_URL_HOME = "http://media.mealplan.example/media/";
    /**
     * Host activity captured in onCreateView; used for resources, language checks, dialogs and
     * image loading.
     */
    Context ctx;
    SharedPreferences.Editor editor;
    /**
     * Stays null when no token is stored, and Java string concatenation then puts the text null
     * into the request URLs.
     */
    String api_token = "";
    SharedPreferences sharedPrefs;
    TextView tv_day_date;
    String content;
    /**
     * Progress spinner shared by all three requests; each request replaces it and its response or
     * error listener dismisses it.
     */
    ProgressDialog pd;
    Calendar calendar;
    /**
     * Categories of the meal that add_meal is currently building; reassigned on every call.
     */
    private List<MealCategories> mealCategories;

    /**
     * Day string from the arguments, parsed with pattern yyyy-M-d for display and sent unchanged
     * as the day query parameter.
     */
    String day;
    /**
     * Meals parsed from the catalogue response, in response order; cleared before each parse so
     * list index, card index and row index in arr_selected_meals stay equal.
     */
    ArrayList<Meal> all_day_meals = new ArrayList<>();
    /**
     * Meals parsed from the saved-order response; each parse appends to this list without clearing
     * it.
     */
    ArrayList<Meal> all_saved_day_meals = new ArrayList<>();
    private NestedScrollView sv_root;
    /**
     * Day id from the arguments, sent as day_id when saving and passed back to the target fragment
     * afterwards.
     */
    String day_id = "";
    ArrayList<ViewPager> viewPagers = new ArrayList<>();

    FragmentManager fragmentManager;
    private MealCategoriesAdapter mealCategoriesAdapter;

    TextView tv_content;
    TextView tv_package_name;

    /**
     * Date text written into tv_day_date: the English ordinal form from getFormattedDate, or the
     * Arabic form when the app language is Arabic.
     */
    String formated_date = "";
    String formated_date_ar = "";

    Button btn_save;
    LinearLayout ll_meals_container;
    String json_url;
    String title;

    View rootView;

    /**
     * A non-empty package_id makes the screen read-only: save, select and addon controls are
     * hidden, the package title is shown, and the id is added to the meals request.
     */
    String package_id = "";
    String package_title = "";

    /**
     * Arabic month names with January at index 0; indexed by the month number minus one.
     */
    String[] arr_months_ar  = {"يناير","فبراير","مارس","ابريل","مايو","يونيو","يوليو","أغسطس","سبتمبر","أكتوبر","نوفمبر","ديسمبر"};
    /**
     * Arabic weekday names starting with Saturday at index 0, in the same order as the English
     * weekday checks in onCreateView.
     */
    String[] arr_weekday_ar = {"السبت","الأحد","الإثنين","الثلاثاء","الأربعاء","الخميس","الجمعة"};

    /**
     * Argument value; "1" means the day already has a saved order, so onCreateView fetches it
     * before the catalogue and the pages restore and highlight the saved choices.
     */
    String isMealSelected = "";
    /**
     * One row per meal of the saved order: meal id, category id, item id and a String[] of addon
     * ids. Rows are matched to catalogue meals by position, and only when both responses list the
     * same number of meals.
     */
    Object[][] arr_saved_selected_meals;
    /**
     * Current choice per meal, sized to the catalogue's meal count, with the same row layout as
     * arr_saved_selected_meals. Rows start with four null slots; a deselected row has empty
     * strings in its first three slots. Saving requires every row's item slot to be non-empty.
     */
    Object[][] arr_selected_meals;
    /**
     * Saved item id per meal index, written by add_meal; the pager page whose item id matches
     * clicks its own select button when created.
     */
    String[] saved_item_idexes;
    /**
     * Addon ids chosen in the open addon dialog, with dialog slot n at index n-1. The current meal
     * row's addon slot points to this same array, so taps in the dialog change the row directly.
     */
    String[] arr_selected_addons;
    /**
     * The meal row's addon array as it was when the dialog opened; its entries are copied into
     * arr_selected_addons by index.
     */
    String[] arr_temp_selected_addons;
    /**
     * Keys are meal, category, item and addon ids joined by "_", and each value
     * equals its key; presence of a key means that addon is checked.
     */
    HashMap<String,String> hashMap_selected_addons = new HashMap<>();
    HashMap<String,ArrayList<ImageView>> hashMap_prev_selected_addons_per_meal = new HashMap<>();
    HashMap<String,ArrayList<Button>> hashMap_btn_prev_selected_items_per_meal = new HashMap<>();
    HashMap<Integer,ArrayList<LinearLayout>> hashMap_ll_prev_selected_items_per_meal = new HashMap<>();
    /**
     * Pager page view by page id (meal_index * 1000 + position), so onActivityResult can find the
     * rating bar to update.
     */
    HashMap<Integer,View> hashMap_v_prev_selected_items_per_meal = new HashMap<>();
    /**
     * Item list of the page with that id, so onActivityResult can update the rated item's model
     * object.
     */
    HashMap<Integer,ArrayList<MealCategoryItems>> hashMap_items_list_record = new HashMap<>();
    ArrayList<Button> arr_btn_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<LinearLayout> arr_ll_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<ImageView> arr_prev_selected_addons_per_meal = new ArrayList<>();

    String language;

    Dialog foodaddon_dialog;

    TextView toolbarTextView;

    /**
     * Index of the next meal card add_meal builds; reset to 0 before each catalogue parse and
     * raised by one at the end of add_meal, so it equals the loop index j while cards are added in
     * order.
     */
    int counter = 0;
    int init = 0;

    /**
     * Three entries; only entry 0 is written, cleared when the first addon slot is unchecked.
     */
    String[] arr_prev_selected_addons = new String[3];

    /**
     * Reruns onResume when the fragment becomes visible while already resumed, so the counter
     * reset below also happens when the user returns to this page.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }

    }
    public void onResume() {
        super.onResume();
        // The counter reset is skipped while the fragment is not the visible page.
        if (!getUserVisibleHint()) {
            return;
        }
        // Restarts card indexing at meal 0; the catalogue parse resets it again before adding
        // cards.
        counter = 0;
    }
    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field because initViews and add_meal look up their views in it.
        rootView = inflater.inflate(R.layout.day_meals_screen, container, false);

        ctx = getActivity();

        // Private preference file named after the package; only the token is read from it here.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);

        api_token = sharedPrefs.getString(API_TOKEN, null);

        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // The arguments carry the day and the mode; without them no meals request is sent.
        if (getArguments() != null) {
           day = getArguments().getString("day");
           day_id = getArguments().getString("day_id");
           isMealSelected = getArguments().getString("isMealSelected");
           package_id = getArguments().getString("package_id");
           package_title = getArguments().getString("package_title");

            Log.d(DEBUGAPI,"package_id >>>"+package_id );
            Log.d(DEBUGAPI,"test day >>>"+day );
            Log.d(DEBUGAPI,"isMealSelected >>>"+isMealSelected );

           // Saved-order mode chains the two fetches: the saved rows are parsed first and only
           // then is the catalogue fetch started, because the catalogue parse reads
           // arr_saved_selected_meals to mark selections.
           if ( isMealSelected != null  && isMealSelected.equalsIgnoreCase("1")) {
               try {
                   // The request is only queued here, before initViews; Volley delivers responses
                   // on the main thread after this method has returned, so the views the responses
                   // fill exist by then.
                   call_api_get_saved_meals_list();
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }else{
               try {
                   call_api_get_meals_list();
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
        }

        // Unpadded pattern that also accepts two-digit months and days; the same day string is
        // later split on its first dash to get the year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);

        Date dt = null;
        try {
            dt = dateFormat.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf0 = new SimpleDateFormat("EEEE",Locale.ENGLISH);
        String dayOfTheWeek = sdf0.format(dt);

        SimpleDateFormat sdf1 = new SimpleDateFormat("MMMM",Locale.ENGLISH);
        String month = sdf1.format(dt);

        // Month number 1 to 12 without padding, used below to index arr_months_ar.
        SimpleDateFormat sdf2 = new SimpleDateFormat("M",Locale.ENGLISH);
        String monthNumber = sdf2.format(dt);

        SimpleDateFormat sdf3 = new SimpleDateFormat("EEEE,d MMMM yyyy",Locale.ENGLISH);
        String formatted_date = sdf3.format(dt);

        // Day of the month without padding, placed before the Arabic month name.
        SimpleDateFormat sdf4 = new SimpleDateFormat("d",Locale.ENGLISH);
        String dateString = sdf4.format(dt);

        // English form with an ordinal suffix; it is also scanned below for the English weekday
        // name.
        formated_date = getFormattedDate(dt);

        // For Arabic, the English weekday name found in the formatted date picks the Arabic
        // weekday, then the day, the Arabic month and the year are appended.
        if ( AppHelper.isAr(ctx) ) {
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

            formated_date_ar = formated_date_ar +" ، ";

            // Example: month 3, day 5 on a Monday gives weekday index 2, then " ، ", 5, two
            // spaces, the month at index 3 - 1 = 2, " ، " and the year taken from the text before
            // the first dash. Both fields receive the same result.
            formated_date = formated_date_ar = formated_date_ar +  dateString + "  " + arr_months_ar[Integer.parseInt(monthNumber) - 1] + " ، " + day.split("-")[0];
        }

        // Must run after formated_date is built, because it writes that text into tv_day_date.
        initViews();

        // The title view belongs to the host activity's toolbar, not to this fragment's layout, so
        // it is looked up through the activity.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity())
                    .findViewById(R.id.toolbar_title);

        // Title by mode: choosing when no package is set, viewing when one is.
        if (AppHelper.isEmptyString(package_id)) {
            toolbarTextView.setText(ctx.getString(R.string.select_your_meal));
        }else{
            toolbarTextView.setText(ctx.getString(R.string.view_meals));
        }

        return rootView;
    }

    /**
     * Formats a date as weekday, day with English ordinal suffix, "of", month name and year. Days
     * 11 to 13 take th before the last-digit rule applies, so 11 gives 11th, 12 gives 12th and 13
     * gives 13th, while 21 gives 21st.
     */
    public static String getFormattedDate(Date date){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day >= 11 && day <= 13) {
            return new SimpleDateFormat("EEEE',' d'th' 'of' MMMM yyyy",Locale.ENGLISH).format(date);
        }
        // The last digit picks the suffix: 1 gives st, 2 gives nd, 3 gives rd, any other th; for
        // example 31 % 10 = 1 gives 31st and 22 % 10 = 2 gives 22nd.
        switch (day % 10) {
            case 1:
                return new SimpleDateFormat("EEEE',' d'st' 'of' MMMM yyyy",Locale.ENGLISH).format(date);
            case 2:
                return new SimpleDateFormat("EEEE',' d'nd' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
            case 3:
                return new SimpleDateFormat("EEEE',' d'rd' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
            default:
                return new SimpleDateFormat("EEEE',' d'th' 'of' MMMM yyyy", Locale.ENGLISH).format(date);
        }
    }

    /**
     * Binds the fixed views and sets up one of two modes: with no package the save button
     * validates and posts the selection; with a package the package title is shown and the save
     * button is hidden.
     */
    private void initViews() {

        sv_root = (NestedScrollView) rootView.findViewById(R.id.sv_root);

        btn_save = (Button) rootView.findViewById(R.id.btn_save);

        ll_meals_container = (LinearLayout) rootView.findViewById(R.id.ll_meals_container);

        tv_day_date = (TextView) rootView.findViewById(R.id.tv_day_date);
        tv_day_date.setText(formated_date);


        if (AppHelper.isEmptyString(package_id)) {
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(DEBUGAPI, "arr_saved_selected_meals >>>" + Arrays.deepToString(arr_saved_selected_meals));
                    Log.d(DEBUGAPI, "arr_selected_meals >>>"+Arrays.deepToString(arr_selected_meals));
                    // Null until a catalogue response with status 200 has been parsed, so a tap
                    // before that does nothing.
                    if (arr_selected_meals == null) {
                        return;
                    }
                    // Counts the meals that have no chosen item; a single one blocks the save and
                    // shows a toast instead.
                    int flag = 0;
                    for (int i = 0; i < arr_selected_meals.length; i++) {
                        if (AppHelper.isEmptyString((String) arr_selected_meals[i][2])) {
                            flag++;
                        }
                    }
                    if (flag == 0) {
                        try {

                            // Only reached when every row has an item; addons may still be empty.
                            call_api_save_item_for_day();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(getActivity(), ctx.getResources().getString(R.string.select_all_meals), Toast.LENGTH_LONG).show();
                    }
                }

            });
        }else {
            // Package mode shows the package title in place of a save action.
            tv_package_name = (TextView) rootView.findViewById(R.id.tv_package_name);
            tv_package_name.setVisibility(View.VISIBLE);
            tv_package_name.setText(package_title);
            btn_save.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the day's meal catalogue and builds the model tree of meals, categories, items and
     * addons. Entries matching the saved-order row at the same position are marked selected, one
     * card per meal is added, and the saved choices are then copied into arr_selected_meals.
     * Called from onCreateView directly or chained after the saved-order fetch.
     */
    private void call_api_get_meals_list() throws JSONException {

            // Cancelable spinner stored in pd; the response and error listeners dismiss it.
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(ctx.getString(R.string.processing_wait));
            pd.setIndeterminate(true);                            // set false will unknown progress(not display in percentage)
            pd.setCancelable(true);                               // set false then not able to cancel dialog
            pd.show();

            StringRequest stringRequest = null;

            // Token and day travel in the query string; package_id is appended only in package
            // mode.
            String json_url = BASE_URL + "meals?" + "api_token=" + api_token+"&day="+day;

            if ( !AppHelper.isEmptyString(package_id) ) {
                json_url += "&package_id="+package_id;
            }

            // JSON body with the same two fields, returned by getBody below.
            JSONObject object = new JSONObject();
            object.put("api_token", api_token);
            object.put("day", day);

            final String requestBody = object.toString();

            stringRequest = new StringRequest(Request.Method.GET, json_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pd.dismiss();
                            // A response can arrive after the fragment has left its activity;
                            // nothing is touched then beyond dismissing the spinner.
                            if (getActivity() == null) {
                                return;
                            }

                            Log.d(DEBUGAPI, "Get Meals List >>> " + response);

                            JSONObject obj = null;
                            String message = "";
                            try {
                                // A body that is not JSON leaves obj null and ends the handler; a
                                // JSON body without a message key keeps obj set and leaves message
                                // empty.
                                obj = new JSONObject(response);
                                message = obj.getString("message");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (obj == null) {
                                return;
                            }

                            try {
                                // Any status other than 200 shows the server message; a missing
                                // status, data or meals key ends in the catch below.
                                if (obj.getInt("status") == 200) {

                                    JSONObject jData = obj.getJSONObject("data");
                                    JSONArray meals = jData.getJSONArray("meals");

                                    String prefix_photo_addons = jData.getString("prefix_photo_addons");
                                    String prefix_photo_item = jData.getString("prefix_photo_item");
                                    Log.d(DEBUGAPI, "Meals length >>>" + meals.length());

                                    // Fresh rows of four null slots, one per meal, so any earlier
                                    // selection is dropped.
                                    arr_selected_meals = new Object[meals.length()][4];
                                    // Cleared so that list index, card index and row index stay
                                    // equal.
                                    all_day_meals.clear();
                                    counter = 0;

                                    for (int j = 0; j < meals.length(); j++) {

                                        JSONObject jObj = meals.getJSONObject(j);

                                        ArrayList<MealCategories> mealCatList = new ArrayList<>();

                                        String id_meal = jObj.getString("id");
                                        String titleAr = jObj.getString("titleAr");
                                        String titleEn = jObj.getString("titleEn");
                                        String ordering = jObj.getString("ordering");
                                        String active = jObj.getString("active");

                                        JSONObject pivot = jObj.getJSONObject("pivot");
                                        // This local package_id hides the field of the same name
                                        // inside the loop; its value only goes into MealPivot.
                                        String package_id = pivot.getString("package_id");
                                        String meal_id = pivot.getString("meal_id");

                                        MealPivot mealPivot = new MealPivot(package_id, meal_id);

                                        JSONArray categories = jObj.getJSONArray("categories");
                                        Log.d(DEBUGAPI, "categories length >>>" + categories.length());

                                        for (int k = 0; k < categories.length(); k++) {

                                            ArrayList<MealCategoryItems> mealCatItemList = new ArrayList<>();

                                            JSONObject cObj = categories.getJSONObject(k);

                                            String categ_id = cObj.getString("id");
                                            String categ_titleAr = cObj.getString("titleAr");
                                            String categ_titleEn = cObj.getString("titleEn");
                                            String categ_ordering = cObj.getString("ordering");
                                            String categ_active = cObj.getString("active");
                                            String categ_meal_id = cObj.getString("meal_id");
                                            String selected_category = "";
                                            JSONArray items = cObj.getJSONArray("items");
                                            Log.d(DEBUGAPI, "items length >>>" + items.length());

                                            // The category is marked when saved rows exist, their
                                            // count equals the meal count, and saved row j names
                                            // this category id, ignoring case. Example: saved row
                                            // 1 holding category 7 marks category 7 of catalogue
                                            // meal 1 only.
                                            if ((arr_saved_selected_meals != null) && (arr_saved_selected_meals.length == meals.length()) && (((String)arr_saved_selected_meals[j][1]).equalsIgnoreCase(categ_id)) ) {
                                                Log.d(DEBUGAPI, "selected_categories >>>" + categ_id);
                                                Log.d(DEBUGAPI, "selected_categories >>>" + categ_titleEn);
                                                selected_category = "1";

                                            }else{
                                                selected_category = "0";
                                            }

                                            for (int i = 0; i < items.length(); i++) {

                                                ArrayList<MealItemAddons> mealItemAddonsList = new ArrayList<>();

                                                JSONObject Obj = items.getJSONObject(i);

                                                String item_id = Obj.getString("id");
                                                String item_titleAr = Obj.getString("titleAr");
                                                String item_titleEn = Obj.getString("titleEn");
                                                String item_active = Obj.getString("active");
                                                String item_protien = Obj.getString("protien");
                                                String item_fat = Obj.getString("fat");
                                                String item_carb = Obj.getString("carb");
                                                String item_calories = Obj.getString("calories");
                                                String item_photo = Obj.getString("photo");
                                                String item_detailsAr = Obj.getString("detailsAr");
                                                String item_detailsEn = Obj.getString("detailsEn");
                                                String item_category_id = Obj.getString("category_id");
                                                String item_rating = Obj.getString("rating");
                                                String item_is_new = Obj.getString("is_new");
                                                String item_is_best_seller = Obj.getString("is_best_seller");
                                                String item_is_high_protien = Obj.getString("is_high_protien");
                                                String selected_items = "";

                                                JSONArray addons = Obj.getJSONArray("addons");

                                                // Same positional rule for items, using the item
                                                // slot of saved row j.
                                                if ((arr_saved_selected_meals != null) && (arr_saved_selected_meals.length == meals.length()) && (((String)arr_saved_selected_meals[j][2]).equalsIgnoreCase(item_id)) ) {
                                                    Log.d(DEBUGAPI, "selected_items >>>" + item_id);
                                                    selected_items = "1";
                                                }else{
                                                    selected_items = "0";
                                                }

                                                for (int x = 0; x < addons.length(); x++) {

                                                    JSONObject IObj = addons.getJSONObject(x);

                                                    String addon_id = IObj.getString("id");
                                                    String addon_titleAr = IObj.getString("titleAr");
                                                    String addon_titleEn = IObj.getString("titleEn");
                                                    String addon_code = IObj.getString("code");
                                                    String addon_photo = IObj.getString("photo");
                                                    String addon_active = IObj.getString("active");

                                                    JSONObject add_obj = IObj.getJSONObject("pivot");
                                                    String add_item_id = add_obj.getString("item_id");
                                                    String add_addon_id = add_obj.getString("addon_id");

                                                    // Default unselected; set to 1 below when the saved
                                                    // order lists this addon for this item.
                                                    String addon_selected = "0";

                                                    // Every addon of the saved item whose id appears in row j's saved
                                                    // addon array is marked selected. It is also entered
                                                    // in hashMap_selected_addons under meal, category,
                                                    // item and addon id joined by "_", which is what lets
                                                    // the addon dialog show it checked later.
                                                    if ((arr_saved_selected_meals != null) && (arr_saved_selected_meals.length == meals.length()) && selected_items.equalsIgnoreCase("1")) {

                                                        // Works on a copy of saved row j's addon array; a
                                                        // saved item without addons gives an empty copy and
                                                        // marks nothing.
                                                        String[] arr_sel_addons = Arrays.copyOf( (String[])arr_saved_selected_meals[j][3],  ((String[]) arr_saved_selected_meals[j][3]).length, String[].class);

                                                        for (int z = 0; z < arr_sel_addons.length; z++) {
                                                            if (arr_sel_addons[z].equalsIgnoreCase(addon_id)) {
                                                                hashMap_selected_addons.put((id_meal + "_" + categ_id + "_" + item_id + "_" + addon_id), (id_meal + "_" + categ_id + "_" + item_id + "_" + addon_id));
                                                                Log.d(DEBUGAPI, "selected_addon >>>" + addon_id);
                                                                addon_selected = "1";
                                                            }
                                                        }

                                                    }

                                                    mealItemAddonsList.add(new MealItemAddons(addon_id, addon_titleAr, addon_titleEn, addon_code, addon_photo, addon_active, add_item_id, add_addon_id,addon_selected));
                                                }

                                                mealCatItemList.add(new MealCategoryItems(item_id, item_titleAr, item_titleEn, item_active, item_protien, item_fat, item_carb, item_calories, item_photo, item_detailsAr, item_detailsEn, item_category_id, item_rating, mealItemAddonsList, id_meal, i, selected_items,item_is_new,item_is_best_seller,item_is_high_protien));

                                            }
                                            // The category keeps its meal index j and category
                                            // index k along with its selected flag.
                                            mealCatList.add(new MealCategories(categ_id, categ_titleAr, categ_titleEn, categ_ordering, categ_meal_id, categ_active, mealCatItemList, j, k, selected_category));

                                        }
                                        // Appended before the card is built, because add_meal
                                        // reads this list at index counter.
                                        all_day_meals.add(new Meal(id_meal, titleAr, titleEn, ordering, active, mealPivot, mealCatList));

                                        //add meal to Activity
                                        if ( getActivity() != null ) {
                                            // add_meal inflates with getActivity(). A response
                                            // that arrives after the fragment has been detached
                                            // has already returned at the top of the handler.
                                            add_meal();
                                        }
                                    }

                                    // Copies the saved addon arrays into the selection rows, by
                                    // position. The meal, category and item slots are set from the
                                    // saved item, so the meal counts as selected even when its page
                                    // is never built.
                                    if (  isMealSelected != null && isMealSelected.equalsIgnoreCase("1") ){
                                        // Bounded by both lengths, so a saved order with a
                                        // different meal count fills only the leading rows. When
                                        // several category and item pairs are marked in meal f,
                                        // the last one in list order sets the row.
                                        for (int f=0; f<arr_saved_selected_meals.length && f<arr_selected_meals.length;f++){
                                            for (MealCategories saved_cat : all_day_meals.get(f).categories) {
                                                for (MealCategoryItems saved_item : saved_cat.items) {
                                                    if (saved_cat.getSelected().equalsIgnoreCase("1") && saved_item.getSelected().equalsIgnoreCase("1")) {
                                                        arr_selected_meals[f][0] = saved_item.meal_id;
                                                        arr_selected_meals[f][1] = saved_item.category_id;
                                                        arr_selected_meals[f][2] = saved_item.id;
                                                    }
                                                }
                                            }
                                            // Assigns the saved array itself as the row's addon
                                            // slot, without copying.
                                            arr_selected_meals[f][3] = arr_saved_selected_meals[f][3];
                                        }
                                    }

                                } else {
                                    // Non-200 status shows the server's message as a toast.
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure only logs and hides the spinner; there is no toast
                    // and no retry.
                    Log.e("VOLLEY", error.toString());
                    pd.dismiss();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Encodes the body as UTF-8; on an encoding failure it logs and sends no
                        // body.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            // With caching off, each call reaches the server instead of reusing a stored response.
            stringRequest.setShouldCache(false);
            // Queued on the shared request queue obtained from MySingleton.
            MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

    }

    /**
     * Fetches the user's saved order for the day and turns each meal into a row of
     * arr_saved_selected_meals, then starts the catalogue fetch, which reads those rows. The
     * models built here flag every category, item and addon as selected.
     */
    private void call_api_get_saved_meals_list() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);                            // set false will unknown progress(not display in percentage)
        pd.setCancelable(true);                               // set false then not able to cancel dialog
        pd.show();

        StringRequest stringRequest = null;

        // getOrderUser receives only token and day; no package id is sent.
        String json_url = BASE_URL + "getOrderUser?" + "api_token=" + api_token+"&day="+day;

        JSONObject object = new JSONObject();
        object.put("api_token", api_token);
        object.put("day", day);

        final String requestBody = object.toString();

        stringRequest = new StringRequest(Request.Method.GET, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d(DEBUGAPI, "Get Saved Meals List >>> " + response);

                        JSONObject obj = null;
                        String message = "";
                        try {
                            obj = new JSONObject(response);
                            message = obj.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A body that is not JSON leaves obj null, so the else branch runs and
                            // shows a toast with an empty message.
                            if ( (obj != null) && (obj.getInt("status") == 200)) {

                                JSONObject jData = obj.getJSONObject("data");
                                JSONArray meals = jData.getJSONArray("meals");

                                Log.d(DEBUGAPI, "Meals length >>>" + meals.length());

                                // Rows are rebuilt on every parse; saved_item_idexes gets the same
                                // length, which the pager compares against arr_selected_meals
                                // before restoring.
                                arr_saved_selected_meals = new Object[meals.length()][4];
                                saved_item_idexes = new String[meals.length()];

                                for (int j = 0; j < meals.length(); j++) {

                                    // Filled while walking the meal; each later category or item
                                    // overwrites slots 1 to 3, so a meal listing two items ends
                                    // with the second item and its addons.
                                    Object[] row = new Object[4];
                                    JSONObject jObj = meals.getJSONObject(j);

                                    ArrayList<MealCategories> mealCatList = new ArrayList<>();

                                    String id_meal = jObj.getString("id");
                                    String titleAr = jObj.getString("titleAr");
                                    String titleEn = jObj.getString("titleEn");
                                    String ordering = jObj.getString("ordering");
                                    String active = jObj.getString("active");

                                    row[0] = id_meal;

                                    String package_id = "";
                                    String meal_id = "";

                                    // Built with empty package and meal ids; this response's pivot
                                    // is not read.
                                    MealPivot mealPivot = new MealPivot(package_id, meal_id);

                                    JSONArray categories = jObj.getJSONArray("categories");
                                    Log.d(DEBUGAPI, "categories length >>>" + categories.length());

                                    for (int k = 0; k < categories.length(); k++) {

                                        ArrayList<MealCategoryItems> mealCatItemList = new ArrayList<>();

                                        JSONObject cObj = categories.getJSONObject(k);

                                        String categ_id = cObj.getString("id");
                                        row[1] = categ_id;

                                        String categ_titleAr = cObj.getString("titleAr");
                                        String categ_titleEn = cObj.getString("titleEn");
                                        String categ_ordering = cObj.getString("ordering");
                                        String categ_active = cObj.getString("active");
                                        String categ_meal_id = cObj.getString("meal_id");
                                        String selected_category = "1";
                                        JSONArray items = cObj.getJSONArray("items");
                                        Log.d(DEBUGAPI, "items length >>>" + items.length());

                                        for (int i = 0; i < items.length(); i++) {

                                            ArrayList<MealItemAddons> mealItemAddonsList = new ArrayList<>();

                                            JSONObject Obj = items.getJSONObject(i);

                                            String item_id = Obj.getString("id");
                                            row[2] = item_id;

                                            String item_titleAr = Obj.getString("titleAr");
                                            String item_titleEn = Obj.getString("titleEn");
                                            String item_active = Obj.getString("active");
                                            String item_protien = Obj.getString("protien");
                                            String item_fat = Obj.getString("fat");
                                            String item_carb = Obj.getString("carb");
                                            String item_calories = Obj.getString("calories");
                                            String item_photo = Obj.getString("photo");
                                            String item_detailsAr = Obj.getString("detailsAr");
                                            String item_detailsEn = Obj.getString("detailsEn");
                                            String item_category_id = Obj.getString("category_id");
                                            String item_rating = Obj.getString("rating");
                                            String selected_items = "1";

                                            JSONArray addons = Obj.getJSONArray("addons");
                                            Log.d(DEBUGAPI, "addons length() >>>" + addons.length());

                                            // Sized to the item's addon count; an item without
                                            // addons stores an empty array.
                                            String[] addons_arr = new String[addons.length()];

                                            for (int x = 0; x < addons.length(); x++) {

                                                JSONObject IObj = addons.getJSONObject(x);

                                                String addon_id = IObj.getString("id");
                                                addons_arr[x] = addon_id;

                                                String addon_titleAr = IObj.getString("titleAr");
                                                String addon_titleEn = IObj.getString("titleEn");
                                                String addon_code = IObj.getString("code");
                                                String addon_photo = IObj.getString("photo");
                                                String addon_active = IObj.getString("active");

                                                JSONObject add_obj = IObj.getJSONObject("pivot");
                                                String add_item_id = add_obj.getString("item_id");
                                                String add_addon_id = add_obj.getString("addon_id");

                                                // Every addon of a saved item is flagged selected.
                                                mealItemAddonsList.add(new MealItemAddons(addon_id, addon_titleAr, addon_titleEn, addon_code, addon_photo, addon_active, add_item_id, add_addon_id,"1"));
                                            }

                                            row[3] = addons_arr;
                                            // Built with the shorter constructor, without the new,
                                            // best-seller and high-protein flags, which this
                                            // response does not read.
                                            mealCatItemList.add(new MealCategoryItems(item_id, item_titleAr, item_titleEn, item_active, item_protien, item_fat, item_carb, item_calories, item_photo, item_detailsAr, item_detailsEn, item_category_id, item_rating, mealItemAddonsList, id_meal, i, selected_items));


                                        }

                                        mealCatList.add(new MealCategories(categ_id, categ_titleAr, categ_titleEn, categ_ordering, categ_meal_id, categ_active, mealCatItemList, j, k, selected_category));

                                    }

                                    // Replaces the row of four nulls allocated above.
                                    arr_saved_selected_meals[j] = row;
                                    all_saved_day_meals.add(new Meal(id_meal, titleAr, titleEn, ordering, active, mealPivot, mealCatList));
                                }

                                Log.d(DEBUGAPI, "arr_saved_selected_meals >>"+ Arrays.deepToString(arr_saved_selected_meals));

                                // Started only on status 200, after the rows exist; on any other
                                // status the catalogue is never fetched and the card list stays
                                // empty.
                                call_api_get_meals_list();

                            } else {
                                // Non-200 status shows the server's message.
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure only logs and hides the spinner; the catalogue fetch is not started.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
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


    /**
     * Builds the card for meal number counter: its title, then one section per category that has
     * items, each with a two-column grid adapter. In saved-order mode it also records the saved
     * item id in saved_item_idexes and highlights the saved category. It raises counter at the
     * end, so calls must follow meal order.
     */
    private void add_meal(){

        // The card is added to the container first, then its view id is set to the meal index.
        final View v = View.inflate(getActivity(), R.layout.meal_card, null);
        ll_meals_container.addView(v);
        v.setId(counter);

        float dip = 10f;
        Resources r = getResources();

        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics()
        );

        LinearLayout ll_meal_card = (LinearLayout) v.findViewById(R.id.ll_meal_card);

        TextView tv_meal_title = (TextView) v.findViewById(R.id.tv_meal_title);

        if ( AppHelper.isAr(ctx) ){
            // Title language follows the app language: Arabic title in Arabic, English otherwise.
            tv_meal_title.setText( all_day_meals.get(counter).titleAr);
        }else{
            tv_meal_title.setText( all_day_meals.get(counter).titleEn);
        }

        mealCategories = new ArrayList<>();
        List<MealCategories> mealCat = new ArrayList<>();
        mealCategories = all_day_meals.get(counter).categories;

        String current_meal_id = all_day_meals.get(counter).getId();


        for (int i = 0; i < mealCategories.size(); i++) {

            // Categories without items get no section.
            if (mealCategories.get(i).items.size() > 0) {
                mealCat.add(mealCategories.get(i));
                if (mealCategories.get(i).getSelected().equalsIgnoreCase("1")) {
                    mealCat.size();
                }
            }
        }


        // Id of the category holding the saved item; stays empty when nothing is marked, so no
        // section is highlighted.
        String selected_category_id = "";

        // dynamically show the selected item on page load for saved items
        for (int i = 0; i < mealCategories.size(); i++) {

            // Only true in saved-order mode: a category is marked only when saved rows exist, and
            // the fetch that filled them also allocated saved_item_idexes.
            if ( (mealCategories.get(i).getSelected().equalsIgnoreCase("1")) && (mealCategories.get(i).items.size() > 0) ) {

                for (int j=0; j<mealCategories.get(i).items.size(); j++){

                    if (mealCategories.get(i).items.get(j).getSelected().equalsIgnoreCase("1")){

                        int item_count = mealCategories.get(i).items.get(j).getItem_count();
                        selected_category_id = mealCategories.get(i).getId();

                        if ( mealCategories.get(i).items.get(j).getId() != null ) {
                            // Recorded under this meal's index so the matching pager page can
                            // reselect it.
                            saved_item_idexes[counter] = mealCategories.get(i).items.get(j).getId();
                        }
                    }
                }

            }

        }


        for (MealCategories cat : mealCat) {

            // One section per non-empty category, stacked inside the meal card.
            final View v2 = View.inflate(getActivity(), R.layout.meal_category_and_items_card, null);
            ll_meal_card.addView(v2);

            TextView tv_title = (TextView) v2.findViewById(R.id.tv_title);
            View v_bottom_border = (View) v2.findViewById(R.id.v_bottom_border);

            if ( AppHelper.isAr(ctx) ) {
                tv_title.setText(cat.getTitleAr());
            }else{
                tv_title.setText(cat.getTitleEn());
            }

            // Highlights the saved category's title and bottom border, and stores both views in
            // MealsSelectionAdapter's static maps keyed by meal id, replacing any earlier entry
            // for that meal.
            if ( (isMealSelected != null) && isMealSelected.equalsIgnoreCase("1")) {
                if (cat.getId().equalsIgnoreCase(selected_category_id)) {
                    tv_title.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                    v_bottom_border.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
                    tv_title.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
                    MealsSelectionAdapter.hashMap_border_selected.put(cat.meal_id,v_bottom_border);
                    MealsSelectionAdapter.hashMap_cat_selected.put(cat.meal_id,tv_title);
                }
            }

            RecyclerView rv_meal_list = (RecyclerView) v2.findViewById(R.id.rv_meal_list);

            // Two columns with 4 dp gaps and no outer edge; see GridSpacingItemDecoration for how
            // the gap is split.
            int spanCount = 2;

            int spacing = AppHelper.dpToPx(ctx,4);

            boolean includeEdge = false;
            rv_meal_list.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

            // The adapter receives this category's items, the meal index, this fragment as
            // listener, and the scroll view and container.
            MealsSelectionDemoAdapter meals_adapter = new MealsSelectionDemoAdapter(ctx, cat.items, counter, this, sv_root,ll_meals_container);
            rv_meal_list.setAdapter(meals_adapter);

        }

        Log.d(DEBUGAPI, "counter  >>> " + counter);

        // Advances to the next meal index for the following call.
        counter++;
    }

    @Override
    public void onItemSelected(int adapter_position, MealCategoryItems mealCategoryItems) {

    }

    /**
     * Splits a fixed gap across grid columns so every cell gets the same width. In Arabic the left
     * and right offsets swap, mirroring the grid.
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
            // The column comes from the adapter position; position 5 in two columns is column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With edges, each cell gets part of the gap on both sides and the outer borders get
            // the full gap: with spacing 8 and two columns, column 0 gets left 8 and right 4,
            // column 1 gets left 4 and right 8.
            if (includeEdge) {
                if (  AppHelper.isAr(ctx) ) {
                    outRect.right = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.left = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                }else{
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                }

                // Only the first row gets a top gap; every row gets a bottom gap.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer borders get nothing: with spacing 8 and two columns,
                // column 0 gets left 0 and right 4, column 1 gets left 4 and right 0, leaving 8
                // between them.
                if (  AppHelper.isAr(ctx) ) {
                    outRect.right = spacing * column / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.left = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                }else{
                    outRect.left = spacing * column / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                }
                // Every row except the first gets a top gap, so rows sit one spacing apart.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Finds the child view showing the pager's current page. ViewPager.LayoutParams keeps the page
     * position in a non-public field, which is read here by reflection; decor children are
     * skipped. Returns null when no child matches or the field cannot be read.
     */
    View getCurrentView(ViewPager viewPager) {
        try {
            final int currentPosition = viewPager.getCurrentItem();

            for (int i = 0; i < viewPager.getChildCount(); i++) {
                final View child = viewPager.getChildAt(i);
                final ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

                Field f = layoutParams.getClass().getDeclaredField("position"); //NoSuchFieldException
                f.setAccessible(true);
                int position = (Integer) f.get(layoutParams); //IllegalAccessException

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

        return null;
    }

    /**
     * Paints a page's select control: 1 shows the selected text on green, any other value shows
     * the select text on blue. The parameter hides the counter field.
     */
    private void selectMeal(LinearLayout ll_select,Button btn_select, int counter){

        if (counter == 1) {
            btn_select.setText(ctx.getResources().getString(R.string.selected));
            ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
        }else{
            btn_select.setText(ctx.getResources().getString(R.string.select));
            ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
        }

    }

    /**
     * Shows a dialog with up to six addon slots for the chosen item of meal meal_index. Each slot
     * toggles a check mark and records its addon in arr_selected_addons and in
     * hashMap_selected_addons under the meal, category and item prefix. The meal's row gets that
     * array as its addon slot before the buttons are wired, so the row follows every later tap.
     * Addons past the sixth are not shown.
     */
    private void openFoodAddOnDialog(final ArrayList<MealItemAddons> miaArrayList, final int meal_index, Object[] selected_meal, LinearLayout ll_addon_widget) {

        foodaddon_dialog = new Dialog(ctx);
        foodaddon_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        foodaddon_dialog.setContentView(R.layout.dialog_food_add_on);
        // Back and outside touches do not close it; only the done button and the close icon
        // dismiss it.
        foodaddon_dialog.setCancelable(false);
        foodaddon_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        foodaddon_dialog.show();

        Button btn_done = (Button) foodaddon_dialog.findViewById(R.id.btn_done);
        ImageView iv_addon_1 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_1);
        ImageView iv_addon_1_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_1_radiobtn);
        ImageView iv_addon_2 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_2);
        ImageView iv_addon_2_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_2_radiobtn);
        ImageView iv_addon_3 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_3);
        ImageView iv_addon_3_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_3_radiobtn);
        ImageView iv_close = (ImageView) foodaddon_dialog.findViewById(R.id.iv_close);

        LinearLayout ll_addon_1 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_1);
        LinearLayout ll_addon_2 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_2);
        LinearLayout ll_addon_3 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_3);

        TextView tv_addon_1 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_1);
        TextView tv_addon_2 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_2);
        TextView tv_addon_3 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_3);


        ImageView iv_addon_4 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_4);
        ImageView iv_addon_4_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_4_radiobtn);
        ImageView iv_addon_5 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_5);
        ImageView iv_addon_5_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_5_radiobtn);
        ImageView iv_addon_6 = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_6);
        ImageView iv_addon_6_radiobtn = (ImageView) foodaddon_dialog.findViewById(R.id.iv_addon_6_radiobtn);

        LinearLayout ll_addon_4 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_4);
        LinearLayout ll_addon_5 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_5);
        LinearLayout ll_addon_6 = (LinearLayout) foodaddon_dialog.findViewById(R.id.ll_addon_6);

        TextView tv_addon_4 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_4);
        TextView tv_addon_5 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_5);
        TextView tv_addon_6 = (TextView) foodaddon_dialog.findViewById(R.id.tv_addon_6);

        final List<String> selected_addons = new ArrayList<>();

        // Slot n is shown when the list has more than n-1 addons; three addons show slots 1 to 3.
        int total_no_addons = miaArrayList.size();

        // Eight entries, of which the dialog writes the first six; unwritten entries stay null.
        arr_selected_addons = new String[8];
        // The row's current addons, or null when none were set; copied into the new array by
        // index.
        arr_temp_selected_addons = ((String[]) arr_selected_meals[meal_index][3]) != null ?  ((String[]) arr_selected_meals[meal_index][3]):null;

        if (arr_temp_selected_addons != null) {
            for (int i = 0; i < arr_temp_selected_addons.length; i++) {
                arr_selected_addons[i] = arr_temp_selected_addons[i];
            }
        }

        String cur_meal_id = (String) selected_meal[0];
        String cur_category_id = (String) selected_meal[1];
        String cur_item_id = (String) selected_meal[2];
        // Prefix of the addon keys: meal 4, category 9 and item 12 give 4_9_12_, and addon 3 then
        // has key 4_9_12_3.
        final String unique_id = (cur_meal_id+"_"+cur_category_id+"_"+cur_item_id+"_");

        Log.d(DEBUGAPI,"inside addon dialog >>>");
        Log.d(DEBUGAPI,"total_no_addons >>>"+total_no_addons);

        Log.d(DEBUGAPI,"cur_meal_id >>>"+cur_meal_id);
        Log.d(DEBUGAPI,"cur_category_id >>>"+cur_category_id);
        Log.d(DEBUGAPI,"cur_item_id >>>"+cur_item_id);

        if (total_no_addons > 0) {

            ll_addon_1.setVisibility(View.VISIBLE);

            // Photo path is addons/ under the media prefix; an empty photo name loads the
            // placeholder instead.
            String str_full_addon_image_url = BASE_URL_HOME + "addons/" + miaArrayList.get(0).photo;
            if ( AppHelper.isEmptyString(miaArrayList.get(0).photo) ){
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_1);
            }else{
                Glide.with(ctx).load(str_full_addon_image_url).into(iv_addon_1);
            }

            if ( AppHelper.isAr(ctx) ) {
                tv_addon_1.setText(miaArrayList.get(0).titleAr);
            }else{
                tv_addon_1.setText(miaArrayList.get(0).titleEn);
            }

            // Toggle state for this slot, held in a one-element array so the listener can change
            // it. It starts at 0 on every opening, even when the slot is drawn checked below, so
            // the first tap sets the check.
            final int[] flag_selection = {0};
            ll_addon_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;

                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);
                        selected_addons.add(miaArrayList.get(0).id);

                        // The array has eight entries, so this check passes.
                        if (arr_selected_addons.length > 0){

                            arr_selected_addons[0] = miaArrayList.get(0).id;
                            // Key and value are both meal, category, item and addon id joined by "_";
                            // only membership matters.
                            hashMap_selected_addons.put((unique_id+miaArrayList.get(0).id),(unique_id+miaArrayList.get(0).id));
                        }

                        // Slots 1 and 2 also set the addon model's selected flag, which the pager
                        // reads to color the addon widget.
                        miaArrayList.get(0).setSelected("1");

                    }else{
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 0){
                            arr_selected_addons[0] = "";
                            // Slot 1 also clears entry 0 of arr_prev_selected_addons.
                            arr_prev_selected_addons[0] = "";
                            hashMap_selected_addons.remove((unique_id+miaArrayList.get(0).id));
                        }

                        miaArrayList.get(0).setSelected("0");
                    }
                }
            });

            // Draws the check for an addon whose key is already recorded, for example from the
            // saved order or an earlier opening; only the image changes, not the toggle state.
            if ((hashMap_selected_addons != null) && (hashMap_selected_addons.size() > 0) ){
                for (Object key : hashMap_selected_addons.keySet()) {
                    if ( ( (hashMap_selected_addons.get(key) != null) && (hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id + miaArrayList.get(0).id)) ) ) {
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }

        }

        // Slots 2 to 6 repeat slot 1 with their own views, list index and array entry.
        if (total_no_addons > 1) {
            ll_addon_2.setVisibility(View.VISIBLE);

            String str_full_addon_image_url = BASE_URL_HOME + "addons/" + miaArrayList.get(1).photo;
            if ( AppHelper.isEmptyString(miaArrayList.get(1).photo) ){
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_2);
            }else{
                Glide.with(ctx).load(str_full_addon_image_url).into(iv_addon_2);
            }

            if ( AppHelper.isAr(ctx) ) {
                tv_addon_2.setText(miaArrayList.get(1).titleAr);
            }else{
                tv_addon_2.setText(miaArrayList.get(1).titleEn);
            }

            // Separate toggle state for this slot, independent of the other slots.
            final int[] flag_selection = {0};
            ll_addon_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);

                        // With eight entries this check passes, so the id is recorded in the list,
                        // the array and the key map.
                        if (arr_selected_addons.length > 1) {
                            selected_addons.add(miaArrayList.get(1).id);
                            arr_selected_addons[1] = miaArrayList.get(1).id;
                            hashMap_selected_addons.put((unique_id+miaArrayList.get(1).id),(unique_id+miaArrayList.get(1).id));
                        }

                        miaArrayList.get(1).setSelected("1");

                    }else{
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 1) {
                            arr_selected_addons[1] = "";
                            hashMap_selected_addons.remove((unique_id+miaArrayList.get(1).id));
                        }
                        miaArrayList.get(1).setSelected("0");

                    }
                }
            });

            if ((hashMap_selected_addons != null) && (hashMap_selected_addons.size() > 0) ){
                for (Object key : hashMap_selected_addons.keySet()){
                    if ( ( (hashMap_selected_addons.get(key) != null) && (hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id + miaArrayList.get(1).id)) ) ) {
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }

        // Third slot, shown when there are at least three addons.
        if (total_no_addons > 2) {
            ll_addon_3.setVisibility(View.VISIBLE);

            String str_full_addon_image_url = BASE_URL_HOME + "addons/" + miaArrayList.get(2).photo;
            if ( AppHelper.isEmptyString(miaArrayList.get(2).photo) ){
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_3);
            }else{
                Glide.with(ctx).load(str_full_addon_image_url).into(iv_addon_3);
            }

            if ( AppHelper.isAr(ctx) ) {
                tv_addon_3.setText(miaArrayList.get(2).titleAr);
            }else{
                tv_addon_3.setText(miaArrayList.get(2).titleEn);
            }

            final int[] flag_selection = {0};
            ll_addon_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);

                        // Slots 3 to 6 record the addon only in the array and the key map; they
                        // leave the addon model's selected flag unchanged.
                        if (arr_selected_addons.length > 2) {
                            selected_addons.add(miaArrayList.get(2).id);
                            arr_selected_addons[2] = miaArrayList.get(2).id;
                            hashMap_selected_addons.put((unique_id+miaArrayList.get(2).id),(unique_id+miaArrayList.get(2).id));
                        }

                    }else{
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 2) {
                            arr_selected_addons[2] = "";
                            hashMap_selected_addons.remove((unique_id+miaArrayList.get(2).id));
                        }
                    }
                }
            });

            if ((hashMap_selected_addons != null) && (hashMap_selected_addons.size() > 0) ) {
                for (Object key : hashMap_selected_addons.keySet()) {

                    if (((hashMap_selected_addons.get(key) != null) && (hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id + miaArrayList.get(2).id)))) {

                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }
            }
        }

        // Fourth slot, shown when there are at least four addons.
        if (total_no_addons > 3) {
            ll_addon_4.setVisibility(View.VISIBLE);

            String str_full_addon_image_url = BASE_URL_HOME + "addons/" + miaArrayList.get(3).photo;
            if ( AppHelper.isEmptyString(miaArrayList.get(3).photo) ){
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_4);
            }else{
                Glide.with(ctx).load(str_full_addon_image_url).into(iv_addon_4);
            }

            if ( AppHelper.isAr(ctx) ) {
                tv_addon_4.setText(miaArrayList.get(3).titleAr);
            }else{
                tv_addon_4.setText(miaArrayList.get(3).titleEn);
            }

            final int[] flag_selection = {0};
            ll_addon_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 3) {
                            selected_addons.add(miaArrayList.get(3).id);
                            arr_selected_addons[3] = miaArrayList.get(3).id;
                            hashMap_selected_addons.put((unique_id+miaArrayList.get(3).id),(unique_id+miaArrayList.get(3).id));
                        }

                    }else{
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 3) {
                            arr_selected_addons[3] = "";
                            hashMap_selected_addons.remove((unique_id+miaArrayList.get(3).id));

                        }
                    }
                }
            });

            if ((hashMap_selected_addons != null) && (hashMap_selected_addons.size() > 0) ) {
                for (Object key : hashMap_selected_addons.keySet()) {

                    if (((hashMap_selected_addons.get(key) != null) && (hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id + miaArrayList.get(3).id)))) {

                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }
            }
        }

        // Fifth slot, shown when there are at least five addons.
        if (total_no_addons > 4) {
            ll_addon_5.setVisibility(View.VISIBLE);

            String str_full_addon_image_url = BASE_URL_HOME + "addons/" + miaArrayList.get(4).photo;
            if ( AppHelper.isEmptyString(miaArrayList.get(4).photo) ){
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_5);
            }else{
                Glide.with(ctx).load(str_full_addon_image_url).into(iv_addon_5);
            }

            if ( AppHelper.isAr(ctx) ) {
                tv_addon_5.setText(miaArrayList.get(4).titleAr);
            }else{
                tv_addon_5.setText(miaArrayList.get(4).titleEn);
            }

            final int[] flag_selection = {0};
            ll_addon_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 4) {
                            selected_addons.add(miaArrayList.get(4).id);
                            arr_selected_addons[4] = miaArrayList.get(4).id;
                            hashMap_selected_addons.put((unique_id+miaArrayList.get(4).id),(unique_id+miaArrayList.get(4).id));
                        }

                    }else{
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 4) {
                            arr_selected_addons[4] = "";
                            hashMap_selected_addons.remove((unique_id+miaArrayList.get(4).id));
                        }
                    }
                }
            });

            if ((hashMap_selected_addons != null) && (hashMap_selected_addons.size() > 0) ) {
                for (Object key : hashMap_selected_addons.keySet()) {

                    if (((hashMap_selected_addons.get(key) != null) && (hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id + miaArrayList.get(4).id)))) {

                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }
            }
        }

        // Sixth and last slot; any addons beyond it are not reachable from this dialog.
        if (total_no_addons > 5) {
            ll_addon_6.setVisibility(View.VISIBLE);

            String str_full_addon_image_url = BASE_URL_HOME + "addons/" + miaArrayList.get(5).photo;
            if ( AppHelper.isEmptyString(miaArrayList.get(5).photo) ){
                Glide.with(ctx).load(R.drawable.placeholder).into(iv_addon_6);
            }else{
                Glide.with(ctx).load(str_full_addon_image_url).into(iv_addon_6);
            }

            if ( AppHelper.isAr(ctx) ) {
                tv_addon_6.setText(miaArrayList.get(5).titleAr);
            }else{
                tv_addon_6.setText(miaArrayList.get(5).titleEn);
            }

            final int[] flag_selection = {0};
            ll_addon_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 5) {
                            selected_addons.add(miaArrayList.get(5).id);
                            arr_selected_addons[5] = miaArrayList.get(5).id;
                            hashMap_selected_addons.put((unique_id+miaArrayList.get(5).id),(unique_id+miaArrayList.get(5).id));
                        }

                    }else{
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_uncheck);
                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 5) {
                            arr_selected_addons[5] = "";
                            hashMap_selected_addons.remove((unique_id+miaArrayList.get(5).id));
                        }
                    }
                }
            });

            if ((hashMap_selected_addons != null) && (hashMap_selected_addons.size() > 0) ) {
                for (Object key : hashMap_selected_addons.keySet()) {

                    if (((hashMap_selected_addons.get(key) != null) && (hashMap_selected_addons.get(key).equalsIgnoreCase(unique_id + miaArrayList.get(5).id)))) {

                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }
            }
        }

        Log.d(DEBUGAPI,"arr_selected_addons >>>"+String.valueOf(Arrays.asList(arr_selected_addons)));

        // Links the dialog's array into the meal's row, so later taps update the row with no copy
        // needed when the dialog closes.
        selected_meal[3] = arr_selected_addons;

        // Stores the page's selected_meal array as the row itself.
        arr_selected_meals[meal_index] = selected_meal;


        // done button clicked
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                foodaddon_dialog.dismiss();
                // The widget turns gray with the add-on label and plus icon when entries 0 to 5
                // are all empty, and green with the added label and tick otherwise.
                if ( AppHelper.isEmptyString(arr_selected_addons[0]) && AppHelper.isEmptyString(arr_selected_addons[1]) && AppHelper.isEmptyString(arr_selected_addons[2])  &&  AppHelper.isEmptyString(arr_selected_addons[3]) && AppHelper.isEmptyString(arr_selected_addons[4])  && AppHelper.isEmptyString(arr_selected_addons[5])) {

                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));

                    Button btn_addon = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.add_on));

                    ImageView iv_addon = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_plus2);

                }else{

                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));

                    Button btn_addon = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.added));

                    ImageView iv_addon = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_select_tick);

                }

            }
        });

        // cross button clicked
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                foodaddon_dialog.dismiss();

                // Close applies the same rule as done, and the taps made are kept, because they
                // were already written to the row.
                if ( AppHelper.isEmptyString(arr_selected_addons[0]) && AppHelper.isEmptyString(arr_selected_addons[1]) && AppHelper.isEmptyString(arr_selected_addons[2]) && AppHelper.isEmptyString(arr_selected_addons[3]) && AppHelper.isEmptyString(arr_selected_addons[4]) && AppHelper.isEmptyString(arr_selected_addons[5])) {

                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));

                    Button btn_addon = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.add_on));

                    ImageView iv_addon = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_plus2);

                }else{

                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));

                    Button btn_addon = (Button) ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon.setText(ctx.getResources().getString(R.string.added));

                    ImageView iv_addon = (ImageView) ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_select_tick);

                }

            }
        });
    }

    /**
     * Last context extra received from the rating screen.
     */
    String context;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(DEBUGAPI, "onActivityResult TRIGGERED");

        if ((resultCode == Activity.RESULT_OK) && (requestCode == 100) ) {
            context = data.getStringExtra("context");
            int item_count = data.getIntExtra("item_count",0);
            String new_rating = data.getStringExtra("new_rating");
            int rating_box_id = data.getIntExtra("rb_id",0);

            // Looks up the page registered when the pager created it; the map keeps the entry
            // after the page is destroyed.
            RatingBar rb_rating = ((RatingBar) hashMap_v_prev_selected_items_per_meal.get(rating_box_id).findViewById(R.id.rb_rating));
            rb_rating.setRating(Float.parseFloat(new_rating));
            // Updates the same item object the pager page reads, so a recreated page shows the new
            // rating.
            hashMap_items_list_record.get(rating_box_id).get(item_count).setRating(new_rating);

            Log.d(DEBUGAPI,"item_count >>>"+item_count);
        }
    }
    
     /**
      * Opens RateFood for one item on top of this screen, with the item's fields in its arguments.
      * This fragment is set as its target with code 100, so RateFood can deliver the new rating to
      * onActivityResult with rb_id and item_count unchanged.
      */
     private void openSetRatingScreen(MealCategoryItems item,String prefix_photo_item,int item_count,int rb_id) {

         RateFood fragment = new RateFood();

         Bundle bundle = new Bundle();
         bundle.putString("id",item.getId());
         bundle.putString("titleAr",item.getTitleAr());
         bundle.putString("titleEn",item.getTitleEn());
         bundle.putString("protien",item.getProtien());
         bundle.putString("fat",item.getFat());
         bundle.putString("carb",item.getCarb());
         bundle.putString("calories",item.getCalories());
         bundle.putString("prefix_photo_item",prefix_photo_item);
         bundle.putString("photo",item.getPhoto());
         bundle.putString("detailsAr",item.getDetailsAr());
         bundle.putString("detailsEn",item.getDetailsEn());
         bundle.putString("category_id",item.getCategory_id());
         bundle.putString("active",item.getActive());
         bundle.putString("rating",item.getRating());
         bundle.putInt("item_count",item_count);
         bundle.putInt("rb_id",rb_id);

         fragment.setArguments(bundle);
         fragment.setTargetFragment(this, 100);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        // Added rather than replaced, so this fragment stays in place beneath it and back pops
        // only the rating screen.
        ft.add(R.id.content_container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Posts every meal row as one order for day_id. Each row becomes an object with male_id,
     * category_id, item_id and addons, and the whole list goes under males. On status 200 the
     * target fragment is notified through onActivityResult and this screen is popped.
     */
    private void call_api_save_item_for_day() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);                            // set false will unknown progress(not display in percentage)
        pd.setCancelable(true);                               // set false then not able to cancel dialog
        pd.show();

        StringRequest stringRequest = null;

        String json_url = BASE_URL+"saveItem";

        JSONObject object = new JSONObject();
        object.put("api_token",api_token);
        object.put("day_id",day_id);

        JSONArray meals = new JSONArray();

        JSONObject meal = new JSONObject();

        for (int i=0; i<arr_selected_meals.length;i++) {

            // Row slots are cast to String and String[], following the row layout of
            // arr_selected_meals.
            String male_id = (String) arr_selected_meals[i][0];
            String category_id = (String) arr_selected_meals[i][1];
            String item_id = (String) arr_selected_meals[i][2];
            String[] addon = (String[]) (arr_selected_meals[i][3]);

            if (addon != null) {
                // Copies the addon array and passes the copy through AppHelper.removeNullValues,
                // so the row keeps its own array.
                addon = AppHelper.removeNullValues(Arrays.copyOf(addon, addon.length, String[].class));
                Log.d(DEBUGAPI, "addons inside api call >>>" + String.valueOf(Arrays.asList(addon)));
                Log.d(DEBUGAPI, "arr_selected_meals inside api call >>>"+Arrays.deepToString(arr_selected_meals));
            }

            JSONObject obj = new JSONObject();
            obj.put("male_id", male_id);
            obj.put("category_id", category_id);
            obj.put("item_id", item_id);
            
            if (addon != null) {
                obj.put("addons", new JSONArray(Arrays.asList(addon)));
            }else{
                // A row without addons sends an empty array instead of omitting the key.
                obj.put("addons", new JSONArray());
            }

            meals.put(obj);
        }

        // Payload shape: api_token, day_id, and males, a list of objects holding male_id,
        // category_id, item_id and addons.
        object.put("males", meals);

        Log.d(DEBUGAPI, "males >>>" + meals.toString());

        final String requestBody = object.toString();

        stringRequest = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d(DEBUGAPI, "Save Item For Day API >>> " + response);

                        JSONObject obj = null;
                        String message = "";
                        try {
                            obj = new JSONObject(response);
                            message = obj.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (obj == null) {
                            return;
                        }

                        try {
                            if ( obj.getInt("status") == 200) {
                                // Arabic shows the local success string; other languages show the
                                // server's message.
                                if ( AppHelper.isAr(ctx) ){
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.meals_selected_successfully), Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }

                                // The Intent is never started; it only carries context saveItem,
                                // day and day_id to the target fragment's onActivityResult.
                                Intent intent = new Intent(ctx,MealsCalendarSelection.class);
                                intent.putExtra("context","saveItem");
                                intent.putExtra("day",day);
                                intent.putExtra("day_id",day_id);

                                // Uses request code 100 and RESULT_OK for the fragment that opened
                                // this screen with a target.
                                getTargetFragment().onActivityResult(100, Activity.RESULT_OK, intent);
                                // Popped after the target is notified, returning to the previous
                                // screen.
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
                // Failure only logs and hides the spinner; the selection stays so the user can tap
                // save again.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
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

    /**
     * Pager over one meal's items. Each page's view id is meal_index * 1000 + position, so meal 2,
     * item 3 gets 2003. That id keys hashMap_v_prev_selected_items_per_meal and hashMap_items_list_record,
     * and it goes to the rating screen and back as rb_id.
     */
    class MealItemsAdapter extends PagerAdapter {

        /**
         * Index of the meal this pager belongs to, also the row index used in arr_selected_meals.
         */
        int meal_index;
        /**
         * The category's items, one per page; the same list is stored in
         * hashMap_items_list_record, so rating updates reach these objects.
         */
        ArrayList<MealCategoryItems> items;

        public MealItemsAdapter(ArrayList<MealCategoryItems> items, int meal_index) {
            this.items = items;
            this.meal_index = meal_index;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.select_meal_view_pager_item, container, false);

            linearLayout.setId(meal_index * 1000 + position);

            // Registered by page id so a rating result can find this view and list; destroyItem
            // does not remove them.
            hashMap_v_prev_selected_items_per_meal.put(linearLayout.getId(),linearLayout);
            hashMap_items_list_record.put(linearLayout.getId(),items);

            container.addView(linearLayout);
            // The page root takes no clicks itself; its child controls handle them.
            linearLayout.setClickable(false);
            linearLayout.setFocusable(false);

            ImageView iv_pic = (ImageView) linearLayout.findViewById(R.id.iv_pic);

            String str_full_image_url = BASE_URL_HOME + "items/" + items.get(position).photo;
            Glide.with(ctx).load(str_full_image_url).into(iv_pic);

            // Tapping the photo opens the rating screen with the item's position and this page's
            // id.
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSetRatingScreen(items.get(position), BASE_URL_HOME + "items/", position, linearLayout.getId());
                }
            });


            LinearLayout ll_addon = (LinearLayout) linearLayout.findViewById(R.id.ll_addon);
            Button btn_addon = (Button) linearLayout.findViewById(R.id.btn_addon);
            ImageView iv_addon = (ImageView) linearLayout.findViewById(R.id.iv_addon);

            final LinearLayout ll_select = (LinearLayout) linearLayout.findViewById(R.id.ll_select);
            final Button btn_select = (Button) linearLayout.findViewById(R.id.btn_select);

            // Holds this page's candidate row; it becomes the meal's row on select.
            final Object[] selected_meal = new Object[4];

            // Package mode shows no select or addon controls on any page.
            if ( !AppHelper.isEmptyString(package_id) ){
                ll_select.setVisibility(View.GONE);
                ll_addon.setVisibility(View.GONE);

            }

            // Shows selected when the row holds this item. The three checks use ==, so they match
            // when the row holds the same String objects as this item's fields, as happens when
            // the row was set from this item.
            if ( (arr_selected_meals.length > meal_index) && (arr_selected_meals[meal_index][0] == items.get(position).meal_id) && (arr_selected_meals[meal_index][1] == items.get(position).category_id) && (arr_selected_meals[meal_index][2] == items.get(position).id)) {
                String category_id = items.get(position).category_id;
                String item_id = items.get(position).id;
                btn_select.setText(ctx.getResources().getText(R.string.selected));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
            }else{
                btn_select.setText(ctx.getResources().getText(R.string.select));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
            }

            // Any addon already flagged selected turns the addon widget green with the added label
            // and tick.
            if (items.get(position).addons.size() > 0) {
                for (int j = 0; j < items.get(position).addons.size(); j++) {
                    if (items.get(position).addons.get(j).getSelected().equalsIgnoreCase("1")) {

                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));

                        Button btn_addon2 = (Button) ll_addon.findViewById(R.id.btn_addon);
                        btn_addon2.setText(ctx.getResources().getString(R.string.added));

                        ImageView iv_addon2 = (ImageView) ll_addon.findViewById(R.id.iv_addon);
                        iv_addon2.setImageResource(R.drawable.ic_select_tick);
                    }
                }
            }

            ll_select.setFocusable(false);
            ll_select.setClickable(false);

            // Toggle state for this page's select button, starting at 0 each time the page is
            // created.
            final int[] click_counter = {0};
            btn_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (click_counter[0] == 0) {

                        // On the first tap, selection is refused with a toast when the row already
                        // names a meal and does not hold this item, which limits each meal to one
                        // selected item; otherwise this item becomes the row.
                        if ( ( !AppHelper.isEmptyString((String) arr_selected_meals[meal_index][0])) && ((arr_selected_meals.length <= meal_index) || (arr_selected_meals[meal_index][0] != items.get(position).meal_id) ||  (arr_selected_meals[meal_index][1] != items.get(position).category_id) || (arr_selected_meals[meal_index][2] != items.get(position).id))) {

                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.prev_item_already_selected), Toast.LENGTH_LONG).show();
                            Log.d(DEBUGAPI, "Other item already selected plz deselect first >>>");

                        } else {

                            click_counter[0] = 1;

                            selected_meal[0] = items.get(position).meal_id;
                            selected_meal[1] = items.get(position).category_id;
                            selected_meal[2] = items.get(position).id;

                            int cur_meal_index = meal_index;
                            String categ_id = items.get(position).category_id;
                            String item_id = items.get(position).id;

                            selectMeal(ll_select, btn_select, 1);

                            // The row becomes this page's selected_meal array; its addon slot is
                            // null at this point.
                            arr_selected_meals[meal_index] = selected_meal;

                        }
                    }else{
                        // The second tap deselects: the row's first three slots become empty
                        // strings, every addon key of this item is removed, its addons are
                        // unflagged, and the addon widget returns to gray.
                        click_counter[0] = 0;
                        selectMeal(ll_select,btn_select,0);

                        selected_meal[0] = "";
                        selected_meal[1] = "";
                        selected_meal[2] = "";

                        arr_selected_meals[meal_index] = selected_meal;

                        for (int j = 0; j < items.get(position).addons.size(); j++) {

                            String unique_id = (items.get(position).meal_id+"_"+items.get(position).category_id+"_"+items.get(position).id+"_"+items.get(position).addons.get(j).getId());
                            hashMap_selected_addons.remove(unique_id);

                            items.get(position).addons.get(j).setSelected("0");
                        }

                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));

                        Button btn_addon = (Button) ll_addon.findViewById(R.id.btn_addon);
                        btn_addon.setText(ctx.getResources().getString(R.string.add_on));

                        ImageView iv_addon = (ImageView) ll_addon.findViewById(R.id.iv_addon);
                        iv_addon.setImageResource(R.drawable.ic_plus2);

                        }

                    Log.d(DEBUGAPI, "Selected meal >>> meal id: " + items.get(position).meal_id + " category id: " + items.get(position).category_id + " item id: " + items.get(position).id);
                }

            });
            
            // Saved-order restore: the page whose item id equals the saved id for this meal clicks
            // its own select button. That click replaces the row with selected_meal, whose addon
            // slot is null, so the saved addon array is put back right after. This runs only when
            // saved_item_idexes and arr_selected_meals have the same length.
            if ( (isMealSelected != null) && isMealSelected.equalsIgnoreCase("1")) {
                if ( saved_item_idexes.length == arr_selected_meals.length ) {
                    if (items.get(position).id.equalsIgnoreCase(saved_item_idexes[meal_index])) {
                        btn_select.performClick();
                        arr_selected_addons = ((String[]) (arr_saved_selected_meals[meal_index][3]));
                        arr_selected_meals[meal_index][3] = arr_saved_selected_meals[meal_index][3];
                    }
                }
            }

            // An item without addons hides the addon widget and gets no addon listeners.
            if (items.get(position).addons.size() == 0) {
                ll_addon.setVisibility(View.GONE);
            }else{

                // open addons popup
                ll_addon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The addon dialog opens only for the item the row holds; the same == test
                        // is repeated for the button and the icon below, there without the length
                        // check.
                        if ((arr_selected_meals.length > meal_index) &&  (arr_selected_meals[meal_index][0] == items.get(position).meal_id) && (arr_selected_meals[meal_index][1] == items.get(position).category_id) && (arr_selected_meals[meal_index][2] == items.get(position).id)) {
                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);
                        }else{
                            Toast.makeText(ctx ,ctx.getResources().getString(R.string.select_meal_first),Toast.LENGTH_LONG).show();
                        }
                    }
                });

                btn_addon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((arr_selected_meals[meal_index][0] == items.get(position).meal_id) && (arr_selected_meals[meal_index][1] == items.get(position).category_id) && (arr_selected_meals[meal_index][2] == items.get(position).id)) {
                            openFoodAddOnDialog(items.get(position).addons,meal_index,selected_meal,ll_addon);
                        }else{
                            Toast.makeText(ctx ,ctx.getResources().getString(R.string.select_meal_first),Toast.LENGTH_LONG).show();
                        }

                    }
                });

                iv_addon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((arr_selected_meals[meal_index][0] == items.get(position).meal_id) && (arr_selected_meals[meal_index][1] == items.get(position).category_id) && (arr_selected_meals[meal_index][2] == items.get(position).id)) {
                            openFoodAddOnDialog(items.get(position).addons,meal_index,selected_meal,ll_addon);
                        }else{
                            Toast.makeText(ctx ,ctx.getResources().getString(R.string.select_meal_first),Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }

            final ImageView iv_next = (ImageView) linearLayout.findViewById(R.id.iv_next);
            final ImageView iv_prev = (ImageView) linearLayout.findViewById(R.id.iv_prev);

            final LinearLayout ll_next = (LinearLayout) linearLayout.findViewById(R.id.ll_next);
            final LinearLayout ll_prev = (LinearLayout) linearLayout.findViewById(R.id.ll_prev);

            // With one item both arrows are hidden; otherwise next shows on every page but the
            // last and previous on every page but the first. With three items, page 0 shows only
            // next, page 1 both, page 2 only previous.
            if ( items.size() == 1 ) {
                iv_next.setVisibility(View.GONE);
                iv_prev.setVisibility(View.GONE);

                ll_next.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);
            }

            if ((items.size() > 1) && ((items.size() - 1) > position )){
                iv_next.setVisibility(View.VISIBLE);
                ll_next.setVisibility(View.VISIBLE);
            }else if ( (items.size() > 1) && ((items.size() - 1) == position) ) {
                iv_next.setVisibility(View.GONE);
                ll_next.setVisibility(View.GONE);
            }

            if ((items.size() > 1) && ( position > 0 )) {
                iv_prev.setVisibility(View.VISIBLE);
                ll_prev.setVisibility(View.VISIBLE);
            }else if ( (items.size() > 1) && (position == 0) ) {
                iv_prev.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);
            }

            // Listeners are attached only to arrows visible now; visibility is fixed when the page
            // is created.
            if (iv_prev.getVisibility() == View.VISIBLE) {
                iv_prev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the pager that holds this page back by one page, with animation.
                        int currentItem = ((ViewPager) container).getCurrentItem();
                        ((ViewPager) container).setCurrentItem(currentItem - 1, true);
                    }
                });
            }

            if (iv_next.getVisibility() == View.VISIBLE) {
                iv_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the pager forward by one page, with animation.
                        int currentItem = ((ViewPager) container).getCurrentItem();
                        ((ViewPager) container).setCurrentItem(currentItem + 1, true);
                    }
                });
            }


            TextView tv_meal_item_title = (TextView) linearLayout.findViewById(R.id.tv_meal_item_title);

            if ( AppHelper.isAr(ctx) ) {
                tv_meal_item_title.setText(items.get(position).titleAr);
            }else{
                tv_meal_item_title.setText(items.get(position).titleEn);
            }

            TextView tv_calories_val = (TextView) linearLayout.findViewById(R.id.tv_calories_val);
            TextView tv_carb_val = (TextView) linearLayout.findViewById(R.id.tv_carb_val);
            TextView tv_fat_val = (TextView) linearLayout.findViewById(R.id.tv_fat_val);
            TextView tv_protien_val = (TextView) linearLayout.findViewById(R.id.tv_protien_val);

            String calories = items.get(position).calories;
            String carb = items.get(position).carb;
            String fat = items.get(position).fat;
            String protien = items.get(position).protien;

            // Empty nutrition values are shown as --.
            if ( AppHelper.isEmptyString(calories) ){
                tv_calories_val.setText("--");
            }else {
                tv_calories_val.setText(calories);
            }

            if ( AppHelper.isEmptyString(carb) ){
                tv_carb_val.setText("--");
            }else {
                tv_carb_val.setText(carb);
            }

            if ( AppHelper.isEmptyString(fat) ){
                tv_fat_val.setText("--");
            }else {
                tv_fat_val.setText(fat);
            }

            if ( AppHelper.isEmptyString(protien) ){
                tv_protien_val.setText("--");
            }else {
                tv_protien_val.setText(protien);
            }

            ImageView iv_pic2 = (ImageView) linearLayout.findViewById(R.id.iv_pic);
            ImageView iv_select_tick = (ImageView) linearLayout.findViewById(R.id.iv_select_tick);

            RatingBar rb_rating = ((RatingBar) linearLayout.findViewById(R.id.rb_rating));
            // The rating must be a numeric string; for example 3.5 draws three and a half stars.
            rb_rating.setRating(Float.parseFloat(items.get(position).rating));

            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the pager; the id maps keep their entries.
            container.removeView((View) object);
        }

    }

}
