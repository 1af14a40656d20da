/*
 * Shows the user's saved profile, lets them edit it, and sends each edit to the server.
 * onCreateView copies the stored values into fields and maps the home and work records onto the
 * "weekend" and "weekday" address sets. initViews then builds the date, gender and area spinners,
 * starts the area-list request, fills and locks the inputs and wires the listeners. An edit icon
 * unlocks a section, and its save button sends a request and locks the section again. Spinner
 * listeners and the same-address toggle keep shared fields such as area_weekday_id and
 * same_address_toggle current; the request builders read those fields when they run. A successful
 * reply writes preferences and swaps a fresh MenuFragment into menu_container.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jackandphantom.blurimage.BlurImage;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the signed-in user's profile and lets the user edit it in three parts:
 * personal info, a pair of addresses, and the profile photo. It reads its starting values from the
 * "net.brivaria.babydobox" preferences file. Each save posts to the server, and only the fields
 * the server sends back in a status 200 reply are written to that file again.
 */
public class EditProfile extends Fragment {
    /**
     * Keys into the shared preferences file; each constant's value is its own name. The date of
     * birth is the only value stored under a literal key, "DOB", and no constant exists for it.
     */
    private static final String ACTIVE = "ACTIVE";
    private static final String ADDRESS = "ADDRESS";
    private static final String ADDRESS_WORK = "ADDRESS_WORK";
    private static final String API_TOKEN = "API_TOKEN";
    private static final String AREA_ID = "AREA_ID";
    private static final String AREA_WORK_ID = "AREA_WORK_ID";
    private static final String AUTOAPPROVE_MENUS = "AUTOAPPROVE_MENUS";
    private static final String AVENUE = "AVENUE";
    private static final String AVENUE_WORK = "AVENUE_WORK";
    private static final String BLOCK = "BLOCK";
    private static final String BLOCK_WORK = "BLOCK_WORK";
    private static final String BMI = "BMI";
    private static final String CLINIC_ID = "CLINIC_ID";
    private static final String COUNTRY_ID = "COUNTRY_ID";
    private static final String COUNTRY_WORK_ID = "COUNTRY_WORK_ID";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String CREATED_AT = "CREATED_AT";
    private static final String DAYS = "DAYS";
    private static final String DAYS_LEFT = "DAYS_LEFT";
    private static final String DELIVERY = "DELIVERY";
    private static final String DEVICETOKEN = "DEVICETOKEN";
    private static final String DEVICETYPE = "DEVICETYPE";
    private static final String DOCTOR_ID = "DOCTOR_ID";
    private static final String EMAIL = "EMAIL";
    private static final String FLOOR = "FLOOR";
    private static final String FLOOR_WORK = "FLOOR_WORK";
    private static final String FULLNAME = "FULLNAME";
    private static final String FULLNAME_WORK = "FULLNAME_WORK";
    private static final String HEIGHT = "HEIGHT";
    private static final String HOUSE_NUMBER = "HOUSE_NUMBER";
    private static final String HOUSE_NUMBER_WORK = "HOUSE_NUMBER_WORK";
    private static final String ISADMIN = "ISADMIN";
    private static final String IS_SENT_NOTIFICATION = "IS_SENT_NOTIFICATION";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String IS_VERIFY_MOBILE = "IS_VERIFY_MOBILE";
    private static final String IS_WEEKEND_ADDRESS_SAME = "IS_WEEKEND_ADDRESS_SAME";
    private static final String LATITUD = "LATITUD";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String LONGITUD = "LONGITUD";
    private static final String MEMBERSHIP_END = "MEMBERSHIP_END";
    private static final String MEMBERSHIP_START = "MEMBERSHIP_START";
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    private static final String NOTE = "NOTE";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PHONE = "PHONE";
    private static final String PHONE_WORK = "PHONE_WORK";
    private static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    private static final String PROVINCE_ID = "PROVINCE_ID";
    private static final String PROVINCE_WORK_ID = "PROVINCE_WORK_ID";
    private static final String REMEMBER_TOKEN = "REMEMBER_TOKEN";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String SALT = "SALT";
    private static final String SEX = "SEX";
    private static final String STANDARD_MENU_ID = "STANDARD_MENU_ID";
    private static final String STREET = "STREET";
    private static final String STREET_WORK = "STREET_WORK";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String UPDATED_AT = "UPDATED_AT";
    private static final String USERNAME = "USERNAME";
    private static final String USER_ID = "USER_ID";
    private static final String WEBSITE = "WEBSITE";
    private static final String WEEK = "WEEK";
    private static final String WEIGHT = "WEIGHT";
    String autoapprove_menus, standard_menu_id, note, delivery, created_at, updated_at;
    String days, week;
    String is_sent_notification, is_verify_mobile;
    String is_weekend_address_same, is_subscription;
    String area_weekend, area_weekday, area_work_id;
    /**
     * Starts empty, but onCreateView replaces it with the stored AREA_ID whenever the user is
     * logged in, and getString returns null there when the key is absent.
     */
    String area_id = "";
    String block_weekend, block_weekday;
    String floor_weekend, floor_weekday;
    String house_weekend, house_weekday;
    String avenue_weekend, avenue_weekday;
    String street_weekend, street_weekday;
    String mobile_weekend, mobile_weekday;
    String name_weekend, name_weekday;
    /**
     * Area ids for the two address sets. The area spinners' selection listeners set them through
     * hashMap_areas; validate_same_address_toggle checks the weekday one, and call_api_updateMeta
     * sends them as "area" and "area_work".
     */
    String area_weekend_id, area_weekday_id;
    String sum_point;
    String count_day;
    View v;
    TextView toolbarTextView;
    String api_token = "";
    //  header items
    Context ctx;
    ImageView iv_back_img, iv_profile, iv_next;
    ImageView iv_edit_personal_info, iv_edit_address_info;
    TextView tv_weekdays_toggle, tv_weekend_toggle, tv_same_address_toggle;
    Button btn_signin, btn_save_personal_info, btn_save_address_info;
    ArrayAdapter<String> years_adapter;
    //   Areas
    List<String> list_areas = new ArrayList<String>();
    /**
     * Maps a displayed area title to its server id. If two areas share a title, the later entry
     * overwrites the earlier id, so both titles resolve to the same id.
     */
    HashMap<String, String> hashMap_areas = new HashMap<String, String>();
    SharedPreferences sharedPrefs;
    String areaid;
    String area_en, area_ar;
    String country_id, country_work_id, countryid;
    String province_id, province_work_id;
    ArrayList<String> countryList;
    ArrayList<String> countryListIDs;
    String country_name;
    ArrayList<String> countryListImg;
    Spinner sp_day;
    Spinner sp_month;
    Spinner sp_year;
    TextView tv_content;
    String gender = "";
    /**
     * Set by the gender spinner for positions 1 and 2 as "male" or "female". The personal-info
     * request derives "sex" from the spinner position instead of these fields.
     */
    String gender_id = "";
    FragmentManager fm;
    Spinner sp_country, sp_gender;
    RelativeLayout rl_country, rl_areas;
    String areaSpinnerValue;
    String context;
    SearchableSpinner ss_areas, ss_areas_weekend, ss_areas_weekday;
    EditText et_fullname, et_username, et_email, et_website, et_registered_mobile_number,
            et_block, et_street, et_house, et_floor, et_mobile, et_avenue,
            et_name_weekday, et_name_weekend, et_mobile_weekday,
            et_mobile_weekend, et_block_weekday,
            et_block_weekend, et_street_weekday, et_street_weekend,
            et_house_weekday, et_house_weekend, et_floor_weekday,
            et_floor_weekend, et_avenue_weekday, et_avenue_weekend, et_height, et_weight;
    Button btn_forgot_password;
    ImageView iv_select_img, iv_same_address_toggle;
    EditText et_change_password;

    // data
    String selected_day = "";
    /**
     * Date parts are held as spinner item text. They come either from splitting the stored DOB in
     * initViews or from the spinner listeners, and format_date_of_birth joins them into
     * date_of_birth.
     */
    String selected_month = "";
    String selected_year = "";
    /**
     * Value sent as "dob" and stored under "DOB" after a successful save. It stays "" unless all
     * three date parts were non-empty when the save started.
     */
    String date_of_birth = "";
    String dob = "";
    String id;
    String remember_token;
    String doctor_id;
    String package_duration_id;
    String package_id;
    String membership_start, membership_end;
    String isAdmin;
    String deviceToken;
    String deviceType;
    String clinic_id;
    String active;
    String role_id;
    String days_left;
    String created;
    String content;
    String message;
    String profile_image;
    String street_work, block_work, avenue_work, house_number_work, floor_work;
    String title;
    String fullname, fullname_work, phone, phone_work;
    String email, mobile_number;
    String weight, height;
    String username, bmi, website;
    String salt;
    String sex;
    Bitmap bitmap;
    ArrayList<String> genderListIDs;
    ArrayList<String> genderList;
    ArrayList<String> genderListImg;

    String address, address_work, avenue, block, street, house_number, floor;
    String longitud, latitud;
    String json_url;
    String back_img;
    // toggle
    int same_address_toggle = 0;

    /**
     * Value 1 means logged in. Any other value, including the default 0 used when the key is
     * missing, leaves every profile field null, and initViews then fills nothing.
     */
    int loogged_in_status = 0;
    ScrollView sv_root;
    /**
     * Editor for the same preferences file. The personal-info and meta replies create a fresh
     * editor before writing; the photo reply reuses this one.
     */
    SharedPreferences.Editor editor;
    String weekdays_toggle, weekend_toggle;
    /**
     * Replaced by each request. It is cancelable, so the user can close it while the request keeps
     * running, and each listener dismisses whichever dialog the field holds when the reply
     * arrives.
     */
    ProgressDialog pd;


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates the screen, loads the stored profile into fields, then calls initViews. The fields
     * must be loaded before initViews, because initViews copies them into the inputs and spinners.
     */
    @Override
    public View onCreateView(LayoutInflater hinflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = hinflater.inflate(R.layout.edit_profile_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        // Read before the login check so the token is set even when the profile fields are not.
        // Inside the check it is read a second time from the same key.
        api_token = sharedPrefs.getString(API_TOKEN, null);
        loogged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        editor = sharedPrefs.edit();
        fm = getFragmentManager();
        // Both conditions must hold: a USER_ID entry exists and the status flag is exactly 1.
        // Otherwise every field below keeps its declared default.
        if (sharedPrefs.contains(USER_ID) && loogged_in_status == 1) {
            id = sharedPrefs.getString(USER_ID, null);
            username = sharedPrefs.getString(USERNAME, null);
            fullname_work = sharedPrefs.getString(FULLNAME_WORK, null);
            fullname = sharedPrefs.getString(FULLNAME, null);
            email = sharedPrefs.getString(EMAIL, null);
            website = sharedPrefs.getString(WEBSITE, null);
            mobile_number = sharedPrefs.getString(MOBILE_NUMBER, null);
            phone = sharedPrefs.getString(PHONE, null);
            phone_work = sharedPrefs.getString(PHONE_WORK, null);
            bmi = sharedPrefs.getString(BMI, null);
            weight = sharedPrefs.getString(WEIGHT, null);
            height = sharedPrefs.getString(HEIGHT, null);
            salt = sharedPrefs.getString(SALT, null);
            sex = sharedPrefs.getString(SEX, null);
            country_id = sharedPrefs.getString(COUNTRY_ID, null);
            country_work_id = sharedPrefs.getString(COUNTRY_WORK_ID, null);
            province_id = sharedPrefs.getString(PROVINCE_ID, null);
            province_work_id = sharedPrefs.getString(PROVINCE_WORK_ID, null);
            area_id = sharedPrefs.getString(AREA_ID, null);
            area_work_id = sharedPrefs.getString(AREA_WORK_ID, null);
            address = sharedPrefs.getString(ADDRESS, null);
            address_work = sharedPrefs.getString(ADDRESS_WORK, null);
            avenue = sharedPrefs.getString(AVENUE, null);
            block = sharedPrefs.getString(BLOCK, null);
            street = sharedPrefs.getString(STREET, null);
            street_work = sharedPrefs.getString(STREET_WORK, null);
            house_number = sharedPrefs.getString(HOUSE_NUMBER, null);
            avenue_work = sharedPrefs.getString(AVENUE_WORK, null);
            block_work = sharedPrefs.getString(BLOCK_WORK, null);
            house_number_work = sharedPrefs.getString(HOUSE_NUMBER_WORK, null);
            floor = sharedPrefs.getString(FLOOR, null);
            floor_work = sharedPrefs.getString(FLOOR_WORK, null);
            latitud = sharedPrefs.getString(LATITUD, null);
            longitud = sharedPrefs.getString(LONGITUD, null);
            clinic_id = sharedPrefs.getString(CLINIC_ID, null);
            isAdmin = sharedPrefs.getString(ISADMIN, null);
            role_id = sharedPrefs.getString(ROLE_ID, null);
            deviceType = sharedPrefs.getString(DEVICETYPE, null);
            deviceToken = sharedPrefs.getString(DEVICETOKEN, null);
            api_token = sharedPrefs.getString(API_TOKEN, null);
            membership_start = sharedPrefs.getString(MEMBERSHIP_START, null);
            membership_end = sharedPrefs.getString(MEMBERSHIP_END, null);
            package_id = sharedPrefs.getString(PACKAGE_ID, null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            doctor_id = sharedPrefs.getString(DOCTOR_ID, null);
            remember_token = sharedPrefs.getString(REMEMBER_TOKEN, null);
            active = sharedPrefs.getString(ACTIVE, null);
            days_left = sharedPrefs.getString(DAYS_LEFT, null);
            autoapprove_menus = sharedPrefs.getString(AUTOAPPROVE_MENUS, null);
            standard_menu_id = sharedPrefs.getString(STANDARD_MENU_ID, null);
            note = sharedPrefs.getString(NOTE, null);
            delivery = sharedPrefs.getString(DELIVERY, null);
            created_at = sharedPrefs.getString(CREATED_AT, null);
            updated_at = sharedPrefs.getString(UPDATED_AT, null);
            days = sharedPrefs.getString(DAYS, null);
            week = sharedPrefs.getString(WEEK, null);
            profile_image = sharedPrefs.getString(PROFILE_IMAGE, null);
            is_sent_notification = sharedPrefs.getString(IS_SENT_NOTIFICATION, null);
            is_verify_mobile = sharedPrefs.getString(IS_VERIFY_MOBILE, null);
            is_weekend_address_same = sharedPrefs.getString(IS_WEEKEND_ADDRESS_SAME, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION, null);
            // Uses "" as the default rather than null, so initViews can test it directly. The
            // stored form is "year-month-day", which initViews splits on "-".
            dob = sharedPrefs.getString("DOB", "");
            Log.d("DEBUGAPI", "dob  >>> " + dob);
            sum_point = sharedPrefs.getString(SUM_POINT, null);
            count_day = sharedPrefs.getString(COUNT_DAY, null);
            // weekend = home address, weekdays = work address
            name_weekday = fullname_work;
            name_weekend = fullname;
            mobile_weekend = phone;
            mobile_weekday = phone_work;
            area_weekend_id = area_id;
            area_weekday_id = area_work_id;
            block_weekend = block;
            block_weekday = block_work;
            street_weekend = street;
            street_weekday = street_work;
            avenue_weekend = avenue;
            avenue_weekday = avenue_work;
            floor_weekend = floor;
            floor_weekday = floor_work;
            house_weekend = house_number;
            // From this point the weekend and weekday fields are what the UI reads and writes. The
            // original home and work fields are kept only as they were read.
            house_weekday = house_number_work;

            // Integer.parseInt needs the stored flag to be a decimal string such as "0" or "1". A
            // null or non-numeric value throws NumberFormatException here, before the view is
            // returned.
            same_address_toggle = Integer.parseInt(is_weekend_address_same);
        }

        initViews();
        // Assumes the hosting activity is an AppCompatActivity whose layout contains
        // toolbar_title. The screen title is set after the views are built.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.profile));
        return v;
    }

    /**
     * Builds every widget and listener in one pass. The spinner setup calls come first because the
     * date restore below calls setSelection on sp_day, sp_month and sp_year, and the year lookup
     * needs years_adapter.
     */
    private void initViews() {
        // Also starts the asynchronous area request. The stored area ids get their spinner
        // positions only when that reply arrives, not during this method.
        setupAreasSearchableSpinner();
        setupGenderSpinner(0);
        setupDaysSpinner();
        setupMonthSpinner();
        setupYearsSpinner();
        btn_forgot_password = v.findViewById(R.id.btn_forgot_password);
        btn_save_address_info = v.findViewById(R.id.btn_save_address_info);
        btn_save_personal_info = v.findViewById(R.id.btn_save_personal_info);
        btn_signin = v.findViewById(R.id.btn_signin);
        et_avenue_weekday = v.findViewById(R.id.et_avenue_weekday);
        et_avenue_weekend = v.findViewById(R.id.et_avenue_weekend);
        et_block_weekday = v.findViewById(R.id.et_block_weekday);
        et_block_weekend = v.findViewById(R.id.et_block_weekend);
        et_change_password = v.findViewById(R.id.et_change_password);
        et_email = v.findViewById(R.id.et_email);
        et_floor_weekday = v.findViewById(R.id.et_floor_weekday);
        et_floor_weekend = v.findViewById(R.id.et_floor_weekend);
        et_house_weekday = v.findViewById(R.id.et_house_weekday);
        et_house_weekend = v.findViewById(R.id.et_house_weekend);
        et_mobile = v.findViewById(R.id.et_mobile);
        et_mobile_weekday = v.findViewById(R.id.et_mobile_weekday);
        et_mobile_weekend = v.findViewById(R.id.et_mobile_weekend);
        et_registered_mobile_number = v.findViewById(R.id.et_registered_mobile_number);
        et_name_weekday = v.findViewById(R.id.et_name_weekday);
        et_name_weekend = v.findViewById(R.id.et_name_weekend);
        et_street_weekday = v.findViewById(R.id.et_street_weekday);
        et_street_weekend = v.findViewById(R.id.et_street_weekend);
        et_username = v.findViewById(R.id.et_username);
        et_website = v.findViewById(R.id.et_website);
        iv_back_img = v.findViewById(R.id.iv_back_img);
        iv_edit_address_info = v.findViewById(R.id.iv_edit_address_info);
        iv_edit_personal_info = v.findViewById(R.id.iv_edit_personal_info);
        iv_next = v.findViewById(R.id.iv_next);
        iv_profile = v.findViewById(R.id.iv_profile);
        iv_same_address_toggle = v.findViewById(R.id.iv_same_address_toggle);
        iv_select_img = v.findViewById(R.id.iv_select_img);
        rl_country = v.findViewById(R.id.rl_country);
        ss_areas_weekday = v.findViewById(R.id.ss_areas_weekday);
        ss_areas_weekend = v.findViewById(R.id.ss_areas_weekend);
        sv_root = v.findViewById(R.id.sv_root);
        tv_same_address_toggle = v.findViewById(R.id.tv_same_address_toggle);
        tv_weekdays_toggle = v.findViewById(R.id.tv_weekdays_toggle);
        tv_weekend_toggle = v.findViewById(R.id.tv_weekend_toggle);
        sp_gender = v.findViewById(R.id.sp_gender);
        et_height = v.findViewById(R.id.et_height);
        et_weight = v.findViewById(R.id.et_weight);

        AppHelper.flipIcon(ctx, iv_next);

        // Glide loads the image asynchronously. The blur step reads iv_profile's drawable right
        // after the load call, so it runs only when a BitmapDrawable is already present at that
        // moment.
        if (!AppHelper.isEmptyString(profile_image)) {
            Glide.with(ctx).load(profile_image).into(iv_profile);
            BitmapDrawable drawable = (BitmapDrawable) iv_profile.getDrawable();
            Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
            if (iv_profile != null && getActivity() != null && bitmap != null) {
                BlurImage.with(getActivity()).load(bitmap).intensity(1).Async(true).into(iv_back_img);
            }
        }

        // Splits "year-month-day" into index 0 for the year, 1 for the month and 2 for the day. A
        // stored value with fewer than three parts throws ArrayIndexOutOfBoundsException.
        if (!AppHelper.isEmptyString(dob)) {
            selected_day = dob.split("-")[2];
            selected_month = dob.split("-")[1];
            selected_year = dob.split("-")[0];
        }
        // The parsed number is used directly as the adapter position. For example, a day of "07"
        // parses to 7 and selects position 7; position 0 is the disabled placeholder.
        if (!AppHelper.isEmptyString(selected_day)) {
            sp_day.setSelection(Integer.parseInt(selected_day));
        }
        if (!AppHelper.isEmptyString(selected_month)) {
            sp_month.setSelection(Integer.parseInt(selected_month));
        }
        // getPosition looks up the year text in years_adapter. Because position 0 is the
        // placeholder and the list starts at 1930, a year Y sits at position Y − 1930 + 1, so 1930
        // is at position 1.
        if (!AppHelper.isEmptyString(selected_year)) {
            int spinnerPosition = years_adapter.getPosition(selected_year);
            sp_year.setSelection(spinnerPosition);
        }

        // Each input is filled only when its stored value is not empty, so inputs for missing
        // values keep whatever text the layout gives them.
        if (!AppHelper.isEmptyString(email)) {
            et_email.setText(email);
        }
        if (!AppHelper.isEmptyString(username)) {
            et_username.setText(username);
        }
        if (!AppHelper.isEmptyString(website)) {
            et_website.setText(website);
        }
        if (!AppHelper.isEmptyString(avenue_weekday)) {
            et_avenue_weekday.setText(avenue_weekday);
        }
        if (!AppHelper.isEmptyString(avenue_weekend)) {
            et_avenue_weekend.setText(avenue_weekend);
        }
        if (!AppHelper.isEmptyString(block_weekday)) {
            et_block_weekday.setText(block_weekday);
        }
        if (!AppHelper.isEmptyString(block_weekend)) {
            et_block_weekend.setText(block_weekend);
        }
        if (!AppHelper.isEmptyString(floor_weekday)) {
            et_floor_weekday.setText(floor_weekday);
        }
        if (!AppHelper.isEmptyString(floor_weekend)) {
            et_floor_weekend.setText(floor_weekend);
        }
        if (!AppHelper.isEmptyString(house_weekday)) {
            et_house_weekday.setText(house_weekday);
        }
        if (!AppHelper.isEmptyString(house_weekend)) {
            et_house_weekend.setText(house_weekend);
        }
        if (!AppHelper.isEmptyString(mobile_number)) {
            et_registered_mobile_number.setText(mobile_number);
        }
        if (!AppHelper.isEmptyString(mobile_weekday)) {
            et_mobile_weekday.setText(mobile_weekday);
        }
        if (!AppHelper.isEmptyString(mobile_weekend)) {
            et_mobile_weekend.setText(mobile_weekend);
        }
        if (!AppHelper.isEmptyString(name_weekday)) {
            et_name_weekday.setText(name_weekday);
        }
        if (!AppHelper.isEmptyString(name_weekend)) {
            et_name_weekend.setText(name_weekend);
        }
        if (!AppHelper.isEmptyString(street_weekday)) {
            et_street_weekday.setText(street_weekday);
        }
        if (!AppHelper.isEmptyString(street_weekend)) {
            et_street_weekend.setText(street_weekend);
        }
        if (!AppHelper.isEmptyString(weight)) {
            et_weight.setText(weight);
        }
        if (!AppHelper.isEmptyString(height)) {
            et_height.setText(height);
        }
        // sex
        if (!AppHelper.isEmptyString(sex)) {
            // Any non-empty stored value other than "Male" in any letter case selects position 2,
            // the female entry. Position 0 stays selected only when sex is empty.
            if (sex.equalsIgnoreCase("Male")) {
                sp_gender.setSelection(1);
            } else {
                sp_gender.setSelection(2);
            }
        }

        // Only the checked state is set here. The unchecked icon is assumed to come from the
        // layout until the toggle is pressed.
        if (same_address_toggle == 1) {
            iv_same_address_toggle.setImageResource(R.drawable.ic_check);
        }
        // The screen opens read-only. setFocusable(false) also turns off focus in touch mode, so
        // the edit listeners must turn both back on.
        et_username.setFocusable(false);
        et_website.setFocusable(false);
        et_weight.setFocusable(false);
        et_height.setFocusable(false);
        et_email.setFocusable(false);
        et_avenue_weekday.setFocusable(false);
        et_block_weekday.setFocusable(false);
        et_floor_weekday.setFocusable(false);
        et_house_weekday.setFocusable(false);
        et_mobile_weekday.setFocusable(false);
        et_name_weekday.setFocusable(false);
        et_street_weekday.setFocusable(false);
        et_avenue_weekend.setFocusable(false);
        et_block_weekend.setFocusable(false);
        et_floor_weekend.setFocusable(false);
        et_house_weekend.setFocusable(false);
        et_mobile_weekend.setFocusable(false);
        et_name_weekend.setFocusable(false);
        et_street_weekend.setFocusable(false);
        sp_gender.setFocusable(false);
        sp_gender.setFocusableInTouchMode(false);


        // Opens the pick-image dialog with camera and gallery buttons. A picked image is blurred
        // into the header, shown unblurred as the avatar, and uploaded at once, with no separate
        // save step.
        iv_select_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickSetup setup = new PickSetup()
                        .setGalleryIcon(R.mipmap.gallery_colored)
                        .setCameraIcon(R.mipmap.camera_colored)
                        .setButtonOrientation(LinearLayoutCompat.HORIZONTAL)
                        .setCameraButtonText(EditProfile.this.ctx.getResources().getString(R.string.camera_button_text))
                        .setGalleryButtonText(EditProfile.this.ctx.getResources().getString(R.string.gallery_button_text))
                        .setCancelText(EditProfile.this.ctx.getResources().getString(R.string.cancel_text))
                        .setTitle(EditProfile.this.ctx.getResources().getString(R.string.dialog_title));

                PickImageDialog.build(setup)
                        .setOnPickResult(new IPickResult() {
                            @Override
                            public void onPickResult(PickResult result) {
                                // Kept in the bitmap field because the upload request's
                                // getByteData reads it when Volley builds the multipart body.
                                bitmap = result.getBitmap();
                                iv_back_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                Bitmap bitmap2 = bitmap;
                                BlurImage.with(ctx).load(bitmap2).intensity(1).Async(true).into(iv_back_img);
                                iv_profile.setImageBitmap(bitmap2);
                                call_api_updatePhoto();
                            }
                        }).show(getFragmentManager());

            }
        });


        // The request is only queued here, so the inputs lock again before any reply comes. A
        // failed save leaves the edited text in place but no longer editable until the edit icon
        // is pressed.
        btn_save_address_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // call_api_updateMeta reads every address input and sends both address sets.
                    // The only JSONException it can throw comes from building the request body.
                    call_api_updateMeta();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btn_save_address_info.setVisibility(View.GONE);
                iv_edit_address_info.setVisibility(View.VISIBLE);
                et_avenue_weekday.setFocusable(false);
                et_block_weekday.setFocusable(false);
                et_floor_weekday.setFocusable(false);
                et_house_weekday.setFocusable(false);
                et_mobile_weekday.setFocusable(false);
                et_name_weekday.setFocusable(false);
                et_street_weekday.setFocusable(false);
                et_avenue_weekend.setFocusable(false);
                et_block_weekend.setFocusable(false);
                et_floor_weekend.setFocusable(false);
                et_house_weekend.setFocusable(false);
                et_mobile_weekend.setFocusable(false);
                et_name_weekend.setFocusable(false);
                et_street_weekend.setFocusable(false);
            }
        });

        btn_save_personal_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reads the five personal inputs plus the gender and date spinners into the
                    // request. As with the address save, the inputs lock again without waiting for
                    // the reply.
                    call_api_updatePersonalinfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btn_save_personal_info.setVisibility(View.GONE);
                iv_edit_personal_info.setVisibility(View.VISIBLE);
                et_username.setFocusable(false);
                et_website.setFocusable(false);
                et_weight.setFocusable(false);
                et_height.setFocusable(false);
                et_email.setFocusable(false);
            }
        });


        // Shows the save button in place of the edit icon and unlocks all fourteen address inputs.
        // setFocusableInTouchMode(true) is needed as well, because setFocusable(true) alone does
        // not let a touch give the field focus.
        iv_edit_address_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_save_address_info.setVisibility(View.VISIBLE);
                iv_edit_address_info.setVisibility(View.GONE);
                et_avenue_weekday.setFocusable(true);
                et_block_weekday.setFocusable(true);
                et_floor_weekday.setFocusable(true);
                et_house_weekday.setFocusable(true);
                et_mobile_weekday.setFocusable(true);
                et_name_weekday.setFocusable(true);
                et_street_weekday.setFocusable(true);

                et_avenue_weekend.setFocusable(true);
                et_block_weekend.setFocusable(true);
                et_floor_weekend.setFocusable(true);
                et_house_weekend.setFocusable(true);
                et_mobile_weekend.setFocusable(true);
                et_name_weekend.setFocusable(true);
                et_street_weekend.setFocusable(true);

                et_avenue_weekday.setFocusableInTouchMode(true);
                et_block_weekday.setFocusableInTouchMode(true);
                et_floor_weekday.setFocusableInTouchMode(true);
                et_house_weekday.setFocusableInTouchMode(true);
                et_mobile_weekday.setFocusableInTouchMode(true);
                et_name_weekday.setFocusableInTouchMode(true);
                et_street_weekday.setFocusableInTouchMode(true);

                et_avenue_weekend.setFocusableInTouchMode(true);
                et_block_weekend.setFocusableInTouchMode(true);
                et_floor_weekend.setFocusableInTouchMode(true);
                et_house_weekend.setFocusableInTouchMode(true);
                et_mobile_weekend.setFocusableInTouchMode(true);
                et_name_weekend.setFocusableInTouchMode(true);
                et_street_weekend.setFocusableInTouchMode(true);
            }
        });


        // Unlocks the five personal inputs. The gender and date spinners are never locked or
        // unlocked by these listeners.
        iv_edit_personal_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_save_personal_info.setVisibility(View.VISIBLE);
                iv_edit_personal_info.setVisibility(View.GONE);
                et_username.setFocusable(true);
                et_website.setFocusable(true);
                et_weight.setFocusable(true);
                et_height.setFocusable(true);
                et_email.setFocusable(true);
                et_username.setFocusableInTouchMode(true);
                et_website.setFocusableInTouchMode(true);
                et_weight.setFocusableInTouchMode(true);
                et_height.setFocusableInTouchMode(true);
                et_email.setFocusableInTouchMode(true);
            }
        });


        // Turning the toggle on copies the weekday address into the weekend inputs, but only after
        // validate_same_address_toggle passes. Turning it off clears them. In both cases the
        // weekend area spinner gets a fresh adapter over the same list_areas.
        iv_same_address_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist3, R.id.item, list_areas);
                // activate toggle or not
                // check if fill the area\block\name\mobile ...
                if (same_address_toggle == 0) {
                    if (validate_same_address_toggle() == true) {
                        // set spinner area to weekday values
                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(adapter2);
                        try {
                            // Starts a fresh area request whose reply selects the weekday area in
                            // the weekend spinner. The text copying below happens right away,
                            // before that reply arrives.
                            SetWeekendAreaToWeekdayArea();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The flag is set here, so a later address save sends
                        // is_weekend_address_same as 1 even if the user then edits the weekend
                        // inputs by hand.
                        same_address_toggle = 1;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_check);

                        // set values weekdays to edittext weekend
                        et_avenue_weekend.setText(et_avenue_weekday.getText().toString());
                        et_block_weekend.setText(et_block_weekday.getText().toString());
                        et_floor_weekend.setText(et_floor_weekday.getText().toString());
                        et_house_weekend.setText(et_house_weekday.getText().toString());
                        et_mobile_weekend.setText(et_mobile_weekday.getText().toString());
                        et_name_weekend.setText(et_name_weekday.getText().toString());
                        et_street_weekend.setText(et_street_weekday.getText().toString());


                    }
                } else if (same_address_toggle == 1) {
                    // Clearing empties only the inputs and the spinner selection. area_weekend_id
                    // keeps its last value unless the weekend spinner's listener fires again.
                    same_address_toggle = 0;
                    iv_same_address_toggle.setImageResource(R.drawable.ic_uncheck);
                    // clear the weekend fields and area
                    et_avenue_weekend.setText("");
                    et_block_weekend.setText("");
                    et_floor_weekend.setText("");
                    et_house_weekend.setText("");
                    et_mobile_weekend.setText("");
                    et_name_weekend.setText("");
                    et_street_weekend.setText("");
                    ss_areas_weekend.setNoItemSelected();
                    ss_areas_weekend.setAdapter(null);
                    ss_areas_weekend.setAdapter(adapter2);

                }
            }
        });

        // Same behavior as the icon's listener, so tapping the label or the icon flips the toggle.
        // A change to one listener must be repeated in the other.
        tv_same_address_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist3, R.id.item, list_areas);
                // activate toggle or not
                // check if fill the area\block\name\mobile ...
                if (same_address_toggle == 0) {
                    if (validate_same_address_toggle() == true) {
                        // set spinner area to weekday values
                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(adapter2);
                        try {
                            SetWeekendAreaToWeekdayArea();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        same_address_toggle = 1;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_check);

                        // set values weekdays to edittext weekend
                        et_avenue_weekend.setText(et_avenue_weekday.getText().toString());
                        et_block_weekend.setText(et_block_weekday.getText().toString());
                        et_floor_weekend.setText(et_floor_weekday.getText().toString());
                        et_house_weekend.setText(et_house_weekday.getText().toString());
                        et_mobile_weekend.setText(et_mobile_weekday.getText().toString());
                        et_name_weekend.setText(et_name_weekday.getText().toString());
                        et_street_weekend.setText(et_street_weekday.getText().toString());

                    }
                } else if (same_address_toggle == 1) {
                    same_address_toggle = 0;
                    iv_same_address_toggle.setImageResource(R.drawable.ic_uncheck);
                    // clear the weekend fields and area
                    et_avenue_weekend.setText("");
                    et_block_weekend.setText("");
                    et_floor_weekend.setText("");
                    et_house_weekend.setText("");
                    et_mobile_weekend.setText("");
                    et_name_weekend.setText("");
                    et_street_weekend.setText("");
                    ss_areas_weekend.setNoItemSelected();
                    ss_areas_weekend.setAdapter(null);
                    ss_areas_weekend.setAdapter(adapter2);

                }
            }
        });


        // Shows the weekday inputs and weekday area spinner and hides the weekend set. Hidden
        // inputs keep their text, and call_api_updateMeta still reads and sends both sets.
        tv_weekdays_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_weekdays_toggle.setBackgroundResource(R.drawable.border_blue_fill_right);
                tv_weekend_toggle.setBackgroundResource(R.drawable.border_white_fill_left);
                tv_weekdays_toggle.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_weekend_toggle.setTextColor(ctx.getResources().getColor(R.color.black));
                et_avenue_weekday.setVisibility(View.VISIBLE);
                et_block_weekday.setVisibility(View.VISIBLE);
                et_floor_weekday.setVisibility(View.VISIBLE);
                et_house_weekday.setVisibility(View.VISIBLE);
                et_mobile_weekday.setVisibility(View.VISIBLE);
                et_name_weekday.setVisibility(View.VISIBLE);
                et_street_weekday.setVisibility(View.VISIBLE);
                ss_areas_weekday.setVisibility(View.VISIBLE);

                et_avenue_weekend.setVisibility(View.GONE);
                et_block_weekend.setVisibility(View.GONE);
                et_floor_weekend.setVisibility(View.GONE);
                et_house_weekend.setVisibility(View.GONE);
                et_mobile_weekend.setVisibility(View.GONE);
                et_name_weekend.setVisibility(View.GONE);
                et_street_weekend.setVisibility(View.GONE);
                ss_areas_weekend.setVisibility(View.GONE);

            }
        });

        // Opposite of the weekday tab. Only visibility and tab colors change; no values are copied
        // or cleared.
        tv_weekend_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_weekdays_toggle.setBackgroundResource(R.drawable.border_white_fill_right);
                tv_weekend_toggle.setBackgroundResource(R.drawable.border_blue_fill_left);
                tv_weekdays_toggle.setTextColor(ctx.getResources().getColor(R.color.black));
                tv_weekend_toggle.setTextColor(ctx.getResources().getColor(R.color.white));
                et_avenue_weekday.setVisibility(View.GONE);
                et_block_weekday.setVisibility(View.GONE);
                et_floor_weekday.setVisibility(View.GONE);
                et_house_weekday.setVisibility(View.GONE);
                et_mobile_weekday.setVisibility(View.GONE);
                et_name_weekday.setVisibility(View.GONE);
                et_street_weekday.setVisibility(View.GONE);
                ss_areas_weekday.setVisibility(View.GONE);

                et_avenue_weekend.setVisibility(View.VISIBLE);
                et_block_weekend.setVisibility(View.VISIBLE);
                et_floor_weekend.setVisibility(View.VISIBLE);
                et_house_weekend.setVisibility(View.VISIBLE);
                et_mobile_weekend.setVisibility(View.VISIBLE);
                et_name_weekend.setVisibility(View.VISIBLE);
                et_street_weekend.setVisibility(View.VISIBLE);
                ss_areas_weekend.setVisibility(View.VISIBLE);

            }
        });

        // Tapping the password field opens ChangePassword on top of this screen in
        // content_container. It is added rather than replaced, and pushed onto the back stack, so
        // back returns here.
        et_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword changePassword = new ChangePassword();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                ft.add(R.id.content_container, changePassword).addToBackStack(null).commit();
            }
        });
    }

    /**
     * Requires the view's tag to hold an Integer; a null tag throws NullPointerException when
     * unboxed, and any other tag type throws ClassCastException.
     */
    private int getDrawableId(ImageView iv) {
        return ((Integer) iv.getTag()).intValue();
    }

    // api to update Photo
    private void call_api_updatePhoto() {
        // Hides the keyboard, shows the progress dialog, then posts a multipart request with the
        // token as a form field and the picked bitmap as the profile_picture part.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        String url = "https://app.example/api/v3/user/updatePhoto";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Decodes the body with the platform default charset. The dialog is dismissed
                // before the activity check, so it closes even if the fragment has been detached.
                String resultResponse = new String(response.data);
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                JSONObject jObj = null;
                String message = "";
                try {
                    jObj = new JSONObject(resultResponse);
                    // If "message" is missing, jObj is already set and message stays "". The reply
                    // is then still checked for status 200.
                    message = jObj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("DEBUGAPI", "Update Photo >>>" + resultResponse);
                if (jObj == null) {
                    return;
                }
                try {
                    // getInt throws when "status" is missing or not numeric. The outer catch only
                    // logs that case, so the user gets no toast.
                    if (jObj.getInt("status") == 200) {

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                        try {
                            if (jObj != null) {
                                JSONObject data = jObj.getJSONObject("data");
                                JSONObject jData = jObj.getJSONObject("data").getJSONObject("user");
                                profile_image = jData.getString("profile_image");

                                if (!AppHelper.isEmptyString(profile_image)) {
                                    // The server returns a relative path, which is prefixed with
                                    // the server base here. An empty path stays empty, is stored
                                    // as-is, and no image load is attempted.
                                    profile_image = "https://app.example/" + profile_image;
                                }

                                // save into shared preference
                                editor.putString(PROFILE_IMAGE, profile_image);
                                editor.commit();
                                // Loads the new image into the activity's own iv_profile view with
                                // a placeholder, which is separate from this fragment's avatar
                                // view.
                                ImageView profile_img = ((ImageView) getActivity().findViewById(R.id.iv_profile));
                                if (profile_image != null && !profile_image.equalsIgnoreCase("") && profile_image.length() > 0) {
                                    Glide.with(ctx).load(profile_image).placeholder(R.drawable.ic_profile).into(profile_img);
                                }

                                // The menu fragment is replaced after every successful update. It
                                // is added to the back stack, so back first restores the previous
                                // menu.
                                MenuFragment mf = new MenuFragment();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.menu_container, mf).addToBackStack(null).commit();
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
                // HTTP error codes are mapped to a message that is only logged. The dialog is
                // dismissed and a toast shown; a 400 reply also shows the server's "info" text.
                String message = "Unknown error";
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    // The error body is parsed as JSON. If "status", "message" or "info" is
                    // missing, getString throws, and message stays "Unknown error" even for the
                    // status codes below.
                    String result = new String(response.data);

                    try {
                        JSONObject jObj = new JSONObject(result);
                        String status = jObj.getString("status");
                        String msg = jObj.getString("message");
                        String req = jObj.getString("info");
                        Log.e("Error Status", status);
                        Log.e("Error Message", msg);

                        // The mapped text is only logged. The user always sees the generic
                        // request_failed toast, plus, for 400, a toast with the server's "info"
                        // text.
                        if (response.statusCode == 404) {
                            message = "Resource not found";
                        } else if (response.statusCode == 401) {
                            message = msg + " Please login again";
                        } else if (response.statusCode == 400) {
                            Toast.makeText(getActivity(), req, Toast.LENGTH_SHORT).show();
                            message = msg + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            message = msg + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", message);
                error.printStackTrace();
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a plain form field next to the file part.
                params.put("api_token", api_token);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // Without a bitmap the request carries only the token. The image bytes come from
                // AppHelper.getFileDataFromBitmap.
                if (bitmap != null) {
                    params.put("profile_picture", new DataPart("category.jpg", AppHelper.getFileDataFromBitmap(EditProfile.this.getActivity(), bitmap), "image/png"));
                }
                return params;
            }
        };

        // Volley's DefaultRetryPolicy takes a 20000 ms timeout and 0 retries here, so a slow
        // upload fails once with a TimeoutError instead of being sent again.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multipartRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(multipartRequest);
    }

    /**
     * Checks in a fixed order: weekday name, mobile, area id, block, house and street. It stops at
     * the first failure, so only one toast and one field error appear per tap. Avenue and floor
     * are not required.
     */
    private boolean validate_same_address_toggle() {
        boolean ret = true;
        if (AppHelper.isEmpty(et_name_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.name_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_name_weekday.setError(ctx.getString(R.string.please_enter_name_weekday));
            ret = false;
        } else {
            if (AppHelper.isEmpty(et_mobile_weekday)) {
                Toast.makeText(ctx, ctx.getString(R.string.mobile_weekday_is_required), Toast.LENGTH_SHORT).show();
                et_mobile_weekday.setError(ctx.getString(R.string.please_enter_mobile_weekday));
                ret = false;
            } else if (AppHelper.isEmptyString(area_weekday_id)) {
                Toast.makeText(ctx, ctx.getString(R.string.please_enter_area_weekday), Toast.LENGTH_SHORT).show();
                ret = false;
            } else if (AppHelper.isEmpty(et_block_weekday)) {
                Toast.makeText(ctx, ctx.getString(R.string.block_weekday_is_required), Toast.LENGTH_SHORT).show();
                et_block_weekday.setError(ctx.getString(R.string.please_enter_block_weekday));
                ret = false;
            } else if (AppHelper.isEmpty(et_house_weekday)) {
                Toast.makeText(ctx, ctx.getString(R.string.house_weekday_is_required), Toast.LENGTH_SHORT).show();
                et_house_weekday.setError(ctx.getString(R.string.please_enter_house_weekday));
                ret = false;
            } else if (AppHelper.isEmpty(et_street_weekday)) {
                Toast.makeText(ctx, ctx.getString(R.string.street_weekday_is_required), Toast.LENGTH_SHORT).show();
                et_street_weekday.setError(ctx.getString(R.string.please_enter_street_weekday));
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Loads the area list with a GET, fills list_areas and hashMap_areas in reply order, and
     * selects the stored weekday and weekend area ids in their spinners. A reply that is not JSON,
     * or has no "data" array, finishes the hosting activity.
     */
    private void fetchKuwaitAreaList() throws JSONException {
        JSONObject jsonBody = new JSONObject();
        // The body is always the empty JSON object "{}"; getBody below returns its UTF-8 bytes.
        final String requestBody = jsonBody.toString();

        String URL = "https://app.example/api/v3/areas";
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Fetch Kuwait area list >>> " + response);
                JSONObject jObj = null;
                JSONArray jData = null;
                try {
                    jObj = new JSONObject(response);// json area list
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (jObj != null) {
                        jData = jObj.getJSONArray("data");
                    } else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                if (jData != null) {
                    // The local area_id hides the field of the same name, so the stored area id in
                    // the field is not touched by this loop.
                    String area_id, title_en, title_ar, active, title;
                    for (int i = 0; i < jData.length(); i++) {
                        try {
                            JSONObject j = jData.getJSONObject(i);
                            area_id = j.getString("id");
                            title_ar = j.getString("titleAr");
                            title_en = j.getString("titleEn");
                            active = j.getString("active");
                            if (AppHelper.isAr(ctx)) {
                                title = title_ar;
                            } else {
                                title = title_en;
                            }

                            // The i-th reply entry is appended as the i-th list item below, so
                            // index i is also its spinner position, as long as list_areas was
                            // empty before this reply. An entry that throws is skipped and shifts
                            // the later positions.
                            if (area_id.equalsIgnoreCase(area_weekday_id)) {
                                Log.d("DEBUGAPI", "area_id >>> " + area_weekday_id);
                                Log.d("DEBUGAPI", "areaid >>> " + area_id);
                                if (i == 0) {
                                    // Index 0 is the one case that is queued with post and applied
                                    // on a later pass of the UI thread. Every other index is
                                    // applied at once, during the loop.
                                    ss_areas_weekday.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ss_areas_weekday.setSelectionM(0);
                                        }
                                    });
                                } else {
                                    ss_areas_weekday.setSelectionM(i);
                                }
                            }
                            if (area_id.equalsIgnoreCase(area_weekend_id)) {
                                Log.d("DEBUGAPI", "area_weekend_id >>> " + area_weekend_id);
                                Log.d("DEBUGAPI", "area_id >>> " + area_id);
                                if (i == 0) {
                                    ss_areas_weekend.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ss_areas_weekend.setSelectionM(0);
                                        }
                                    });
                                } else {
                                    ss_areas_weekend.setSelectionM(i);
                                }
                            }


                            // Titles use Arabic or English according to AppHelper.isAr. The map
                            // keys therefore match whichever language is displayed.
                            list_areas.add(title);
                            hashMap_areas.put(title, area_id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                // Error bodies are only parsed. The user gets a request-failed toast.
                if (networkResponse != null && networkResponse.data != null) {
                    String errorResponse = null;
                    try {
                        errorResponse = new String(error.networkResponse.data, "UTF-8");
                        new JSONObject(errorResponse);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares JSON for the "{}" body even though the request is a GET.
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
        jsonObjReq.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(jsonObjReq);
    }

    // set weekend area to weekday area
    private void SetWeekendAreaToWeekdayArea() throws JSONException {
        // Fetches the same area list again, but only to find the weekday area id's index and
        // select it in the weekend spinner. It adds nothing to list_areas or hashMap_areas.
        JSONObject jsonBody = new JSONObject();
        final String requestBody = jsonBody.toString();

        String URL = "https://app.example/api/v3/areas";
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Fetch Kuwait area list >>> " + response);
                JSONObject jObj = null;
                JSONArray jData = null;
                try {
                    jObj = new JSONObject(response);// json area list
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (jObj != null) {
                        jData = jObj.getJSONArray("data");
                    } else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                if (jData != null) {
                    String area_id, title_en, title_ar, active, title;
                    for (int i = 0; i < jData.length(); i++) {
                        try {
                            JSONObject j = jData.getJSONObject(i);
                            area_id = j.getString("id");
                            title_ar = j.getString("titleAr");
                            title_en = j.getString("titleEn");
                            active = j.getString("active");
                            if (AppHelper.isAr(ctx)) {
                                title = title_ar;
                            } else {
                                title = title_en;
                            }
                            // The index is used as a weekend spinner position. It matches
                            // list_areas only if the list was built from the same area order by
                            // the first fetch.
                            if (area_id.equalsIgnoreCase(area_weekday_id)) {
                                Log.d("DEBUGAPI", "area_weekday_id >>> " + area_weekday_id);
                                Log.d("DEBUGAPI", "area_id >>> " + area_id);
                                if (i == 0) {
                                    ss_areas_weekend.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ss_areas_weekend.setSelectionM(0);
                                        }
                                    });
                                } else {
                                    ss_areas_weekend.setSelectionM(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String errorResponse = null;
                    try {
                        errorResponse = new String(error.networkResponse.data, "UTF-8");
                        new JSONObject(errorResponse);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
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
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        jsonObjReq.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(jsonObjReq);
    }

    /**
     * Binds both area spinners to one adapter that wraps list_areas. The list is still empty at
     * this point and fills when the area reply arrives.
     */
    private void setupAreasSearchableSpinner() {
        ss_areas_weekday = (SearchableSpinner) v.findViewById(R.id.ss_areas_weekday);
        ss_areas_weekend = (SearchableSpinner) v.findViewById(R.id.ss_areas_weekend);
        try {
            fetchKuwaitAreaList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist3, R.id.item, list_areas);
        // weekdays
        ss_areas_weekday.setTitle(ctx.getResources().getString(R.string.select_area_name));
        ss_areas_weekday.setPositiveButton("Cancel");
        ss_areas_weekday.setAdapter(adapter2);
        ss_areas_weekday.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {

                // The selected text is turned into an id through hashMap_areas. A title that is
                // not in the map sets area_weekday_id to null.
                area_weekday = parent.getSelectedItem().toString();
                // get id instead of name
                area_weekday_id = hashMap_areas.get(area_weekday);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // weekend
        ss_areas_weekend.setTitle(ctx.getResources().getString(R.string.select_area_name));
        ss_areas_weekend.setPositiveButton("Cancel");
        ss_areas_weekend.setAdapter(adapter2);
        ss_areas_weekend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {

                area_weekend = parent.getSelectedItem().toString();
                // Same lookup for the weekend spinner. Its result is what the address save sends
                // as "area".
                area_weekend_id = hashMap_areas.get(area_weekend);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Builds three parallel lists in which the same position means the same choice: 0 is the
     * placeholder, 1 is male and 2 is female. The image list holds text only, and the rows load
     * the icon drawable directly.
     */
    private void setupGenderSpinner(final int selectedIndex) {
        sp_gender = v.findViewById(R.id.sp_gender);
        genderList = new ArrayList<String>();
        genderListImg = new ArrayList<String>();
        genderListIDs = new ArrayList<String>();

        genderList.add(ctx.getString(R.string.choose_gender));
        genderListImg.add("R.drawable.ic_gender_small");
        genderListIDs.add("0");

        genderList.add(ctx.getString(R.string.male));
        genderListImg.add("R.drawable.ic_gender_small");
        genderListIDs.add("male");

        genderList.add(ctx.getString(R.string.female));
        genderListImg.add("R.drawable.ic_gender_small");
        genderListIDs.add("female");

        sp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is ignored, so gender and gender_id keep their previous values when
                // the placeholder is shown.
                if (position > 0) {
                    gender = sp_gender.getItemAtPosition(sp_gender.getSelectedItemPosition()).toString();
                    gender_id = genderListIDs.get(position);
                    Log.d("DEBUGAPI", "gender_id >>>" + gender_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Both the closed view and the dropdown rows use getCustomView, so the placeholder row
        // looks the same in either place.
        sp_gender.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout_closed, R.id.title, genderList) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);

            }

            public View getCustomView(int position, View convertView,
                                      ViewGroup parent) {
                // Positions past the end of genderList get no row. Row 0 sets its icon directly,
                // while the other rows load the same icon through Glide.
                if (genderList.size() > position) {
                    if (position == 0) {
                        View row = EditProfile.this.getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView label = (TextView) row.findViewById(R.id.title);
                        label.setText(ctx.getString(R.string.choose_gender));
                        ImageView icon = (ImageView) row.findViewById(R.id.icon);

                        if (genderListImg.size() > position) {
                            icon.setImageResource(R.drawable.ic_gender_small);
                        }
                        return row;
                    } else {
                        View row = EditProfile.this.getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView label = (TextView) row.findViewById(R.id.title);
                        label.setText(genderList.get(position));
                        ImageView icon = (ImageView) row.findViewById(R.id.icon);

                        if (genderListImg.size() > position) {
                            Glide.with(ctx).load(R.drawable.ic_gender_small).into(icon);
                        }
                        return row;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the placeholder from being picked in the dropdown. It
                // can still be shown through setSelection.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    // api update personal info
    // body: username, website, email, weight, height, sex, dob
    private void call_api_updatePersonalinfo() throws JSONException {

        // Reads the inputs into the fields at call time, even when they were never unlocked.
        // Stored values therefore go out unchanged if the user edited nothing.
        email = et_email.getText().toString();
        username = et_username.getText().toString();
        website = et_website.getText().toString();
        weight = et_weight.getText().toString();
        height = et_height.getText().toString();
        // Formats the date only when all three parts are set. Otherwise the previous
        // date_of_birth, "" on a first save, is sent and later stored.
        if (!AppHelper.isEmptyString(selected_day) && !AppHelper.isEmptyString(selected_month) && !AppHelper.isEmptyString(selected_year)) {
            format_date_of_birth();
        }

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String json_url = "https://app.example/api/v3/user/updatePersonalinfo";
        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        jsonBody.put("username", username);
        jsonBody.put("website", website);
        jsonBody.put("email", email);
        jsonBody.put("weight", weight);
        jsonBody.put("height", height);
        // Only position 1 sends "Male". Every other position, including the placeholder 0, sends
        // "Female".
        if (sp_gender.getSelectedItemPosition() == 1) {
            jsonBody.put("sex", "Male");
        } else {
            jsonBody.put("sex", "Female");
        }

        jsonBody.put("dob", date_of_birth);
        Log.d("DEBUGAPI", "dob  >>> " + date_of_birth);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Update Personal Info API >>> " + response);
                JSONObject jObj = null;
                String message = "";
                try {
                    jObj = new JSONObject(response);
                    message = jObj.getString("message");
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                if (jObj == null) {
                    return;
                }

                try {
                    // Success needs "status" to be 200 inside the body. The HTTP status is not
                    // checked here; non-2xx replies reach the error listener instead.
                    if (jObj.getInt("status") == 200) {
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.data_updated_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                        try {
                            if (jObj != null) {
                                JSONObject data = jObj.getJSONObject("data");
                                JSONObject jData = jObj.getJSONObject("data").getJSONObject("user");

                                // These locals hide the fields of the same names, so only the
                                // preferences change. The fields keep the values read when the
                                // view was created, and later requests from this screen send the
                                // earlier token.
                                String username = jData.getString("username");
                                String email = jData.getString("email");
                                String website = jData.getString("website");
                                String weight = jData.getString("weight");
                                String height = jData.getString("height");
                                String sex = jData.getString("sex");
                                String api_token = jData.getString("api_token");
                                // save into shared preference
                                editor = sharedPrefs.edit();
                                editor.putString(USERNAME, username);
                                editor.putString(EMAIL, email);
                                editor.putString(WEBSITE, website);
                                editor.putString(API_TOKEN, api_token);
                                editor.putString(WEIGHT, weight);
                                editor.putString(HEIGHT, height);
                                editor.putString(SEX, sex);
                                // Stores the date that was sent, not one from the reply, and
                                // writes it under the literal "DOB" key that onCreateView reads.
                                editor.putString("DOB", date_of_birth);
                                editor.commit();
                                // Updates the name shown in the activity's tv_name view straight
                                // away, so it does not depend on the rebuilt menu.
                                TextView tv_display_name = ((TextView) getActivity().findViewById(R.id.tv_name));
                                tv_display_name.setText(username);
                                MenuFragment mf = new MenuFragment();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.menu_container, mf).addToBackStack(null).commit();
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_SHORT).show();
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

    // api update meta info : address
    private void call_api_updateMeta() throws JSONException {

        // Reads all fourteen address inputs, hidden ones included, so the request always carries
        // both address sets as they currently appear.
        avenue_weekday = et_avenue_weekday.getText().toString();
        avenue_weekend = et_avenue_weekend.getText().toString();
        block_weekday = et_block_weekday.getText().toString();
        block_weekend = et_block_weekend.getText().toString();
        floor_weekday = et_floor_weekday.getText().toString();
        floor_weekend = et_floor_weekend.getText().toString();
        house_weekday = et_house_weekday.getText().toString();
        house_weekend = et_house_weekend.getText().toString();
        mobile_weekday = et_mobile_weekday.getText().toString();
        mobile_weekend = et_mobile_weekend.getText().toString();
        name_weekday = et_name_weekday.getText().toString();
        name_weekend = et_name_weekend.getText().toString();
        street_weekday = et_street_weekday.getText().toString();
        street_weekend = et_street_weekend.getText().toString();

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // Weekend values go under the plain keys (fullname, phone, area, and so on), and weekday
        // values go under the keys ending in _work.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        jsonBody.put("fullname", name_weekend);// weekend
        jsonBody.put("phone", mobile_weekend);
        jsonBody.put("area", area_weekend_id); // weekend
        jsonBody.put("block", block_weekend);
        jsonBody.put("street", street_weekend);
        jsonBody.put("avenue", avenue_weekend);
        jsonBody.put("house_number", house_weekend);
        jsonBody.put("floor", floor_weekend);

        jsonBody.put("fullname_work", name_weekday);// weekdays
        jsonBody.put("phone_work", mobile_weekday);
        jsonBody.put("area_work", area_weekday_id); // weekdays
        jsonBody.put("block_work", block_weekday);
        jsonBody.put("street_work", street_weekday);
        jsonBody.put("avenue_work", avenue_weekday);
        jsonBody.put("house_number_work", house_weekday);
        jsonBody.put("floor_work", floor_weekday);

        // Sent as the int 0 or 1, while the reply's copy is read and stored as a string.
        jsonBody.put("is_weekend_address_same", same_address_toggle);
        final String requestBody = jsonBody.toString();
        String updateMetaUrl = "https://app.example/api/v3/user/updateMeta";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, updateMetaUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Update Meta API >>> " + response);
                JSONObject jObj = null;
                String message = "";
                try {
                    jObj = new JSONObject(response);
                    message = jObj.getString("message");
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                if (jObj == null) {
                    return;
                }

                try {
                    if (jObj.getInt("status") == 200) {
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.data_updated_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                        try {
                            if (jObj != null) {
                                JSONObject data = jObj.getJSONObject("data");
                                JSONObject jData = jObj.getJSONObject("data").getJSONObject("user");

                                // getString throws JSONException when a key is missing. These
                                // discarded reads therefore require username, email, website and
                                // mobile_number to be in the reply before anything is stored.
                                jData.getString("username");
                                String fullname_work = jData.getString("fullname_work");
                                String fullname = jData.getString("fullname");
                                jData.getString("email");
                                jData.getString("website");
                                jData.getString("mobile_number");
                                String phone = jData.getString("phone");
                                String phone_work = jData.getString("phone_work");
                                String area_id = jData.getString("area_id");
                                String area_work_id = jData.getString("area_work_id");
                                String avenue = jData.getString("avenue");
                                String block = jData.getString("block");
                                String street = jData.getString("street");
                                String street_work = jData.getString("street_work");
                                String house_number = jData.getString("house_number");
                                String avenue_work = jData.getString("avenue_work");
                                String block_work = jData.getString("block_work");
                                String house_number_work = jData.getString("house_number_work");
                                String floor = jData.getString("floor");
                                String floor_work = jData.getString("floor_work");
                                // The reply's token replaces the stored one. The api_token field
                                // used by this screen's later requests keeps its earlier value.
                                String api_token = jData.getString("api_token");
                                String is_weekend_address_same = jData.getString("is_weekend_address_same");
                                // save into shared preference
                                editor = sharedPrefs.edit();
                                editor.putString(FULLNAME_WORK, fullname_work);
                                editor.putString(FULLNAME, fullname);
                                editor.putString(PHONE, phone);
                                editor.putString(PHONE_WORK, phone_work);
                                editor.putString(AREA_ID, area_id);
                                editor.putString(AREA_WORK_ID, area_work_id);
                                editor.putString(AVENUE, avenue);
                                editor.putString(BLOCK, block);
                                editor.putString(STREET, street);
                                editor.putString(STREET_WORK, street_work);
                                editor.putString(HOUSE_NUMBER, house_number);
                                editor.putString(AVENUE_WORK, avenue_work);
                                editor.putString(BLOCK_WORK, block_work);
                                editor.putString(HOUSE_NUMBER_WORK, house_number_work);
                                editor.putString(FLOOR, floor);
                                editor.putString(FLOOR_WORK, floor_work);
                                editor.putString(API_TOKEN, api_token);
                                editor.putString(IS_WEEKEND_ADDRESS_SAME, is_weekend_address_same);
                                editor.commit();
                                MenuFragment mf = new MenuFragment();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.menu_container, mf).addToBackStack(null).commit();
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_SHORT).show();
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
     * Fills the day spinner from the day string array. Position 0 is a placeholder drawn in the
     * hint color and cannot be picked.
     */
    private void setupDaysSpinner() {
        sp_day = v.findViewById(R.id.sp_day);
        sp_day.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_style_1, ctx.getResources().getStringArray(R.array.day)) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                if (position == 0) {
                    TextView title = itemView.findViewById(R.id.tv_content);
                    title.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                }
                return itemView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        // item clicked
        sp_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the item text, not the position, as selected_day. That text must parse as
                // an integer when format_date_of_birth runs.
                if (position > 0) {
                    selected_day = sp_day.getItemAtPosition(sp_day.getSelectedItemPosition()).toString();
                    TextView title = view.findViewById(R.id.tv_content);
                    title.setTextColor(ctx.getResources().getColor(R.color.form_field_text_color));
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    Log.d("DEBUGAPI", "selected_day >>>" + selected_day);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Same pattern as the day spinner. format_date_of_birth later uses this spinner's position,
     * not selected_month, as the month number.
     */
    private void setupMonthSpinner() {
        sp_month = v.findViewById(R.id.sp_month);
        sp_month.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_style_1, ctx.getResources().getStringArray(R.array.month)) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                if (position == 0) {
                    TextView title = itemView.findViewById(R.id.tv_content);
                    title.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                }
                return itemView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        // item clicked
        sp_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, int position, long id) {
                if (position > 0) {
                    selected_month = sp_month.getItemAtPosition(sp_month.getSelectedItemPosition()).toString();
                    TextView title = view.findViewById(R.id.tv_content);
                    title.setTextColor(ctx.getResources().getColor(R.color.form_field_text_color));
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    Log.d("DEBUGAPI", "selected_month >>>" + selected_month);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Builds the year list in code: a placeholder first, then every year from 1930 up to the
     * device's current year inclusive. The list has (current year − 1930 + 2) entries.
     */
    private void setupYearsSpinner() {
        sp_year = v.findViewById(R.id.sp_year);
        List<String> years = new ArrayList<String>();
        years.add(ctx.getResources().getString(R.string.year));
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 1930; i <= thisYear; i++) {
            years.add(String.valueOf(i));
        }
        String[] arrayYears = new String[years.size()];
        arrayYears = years.toArray(arrayYears);
        years_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_style_1, arrayYears) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                if (position == 0) {
                    TextView title = itemView.findViewById(R.id.tv_content);
                    title.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                }
                return itemView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

        };
        sp_year.setAdapter(years_adapter);
        // item clicked
        sp_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, int position, long id) {
                if (position > 0) {
                    // The year is kept as text. initViews looks up that same text with
                    // years_adapter.getPosition when it restores a stored date.
                    selected_year = sp_year.getItemAtPosition(sp_year.getSelectedItemPosition()).toString();
                    TextView title = view.findViewById(R.id.tv_content);
                    title.setTextColor(ctx.getResources().getColor(R.color.form_field_text_color));
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    Log.d("DEBUGAPI", "selected_year >>>" + selected_year);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Pads the day and month to two digits and joins the parts as year-month-day. For example, day
     * item "7" with month position 3 gives "yyyy-03-07", where yyyy is the chosen year text.
     */
    private void format_date_of_birth() {
        // Pads by numeric value: "7" becomes "07", and values of 10 or more are left as they are.
        if (Integer.parseInt(selected_day) < 10) {
            selected_day = "0" + selected_day;
        }
        // The month comes from the position, so position 3 becomes "03" and position 12 becomes
        // "12". This only works if the month array is in calendar order after its placeholder.
        if (sp_month.getSelectedItemPosition() < 10) {
            selected_month = "0" + sp_month.getSelectedItemPosition();
        } else {
            selected_month = "" + sp_month.getSelectedItemPosition();
        }
        date_of_birth = selected_year + "-" + selected_month + "-" + selected_day;
        Log.d("DEBUGAPI", "DATE OF BIRTH >> " + date_of_birth);
    }


}
