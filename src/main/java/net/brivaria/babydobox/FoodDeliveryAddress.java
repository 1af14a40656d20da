/*
 * Collects a subscriber's body details, date of birth and two delivery addresses (weekday and
 * weekend), then sends them to the backend to start, renew or pay for a meal package. onCreateView
 * fills fields from the preference file when a user is logged in, reads the chosen package from
 * the fragment arguments and calls initViews, which pre-fills the widgets and wires the buttons.
 * The save button checks the form in a fixed order and then takes one of two paths. A guest
 * starting a new subscription goes through openSubscriptionConfirmationDialog to
 * call_api_newregister. Anyone else goes through openTermsDialog to the same confirmation, which
 * fires call_api_updatePersonalinfo and call_api_updateMeta, and updateMeta's success then chains
 * into call_api_payment or call_api_payment_same_package. The requests share state through
 * instance fields: the form values, the area ids chosen in the spinners, the coupon result, the
 * wallet choice and the single progress dialog pd.
 */
package net.brivaria.babydobox;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDeliveryAddress extends Fragment {
    /**
     * Preference keys for the user profile. onCreateView reads them, and the updateMeta and
     * updatePersonalinfo responses write them back. Each key's string equals its constant name, so
     * a value written under a key elsewhere in the app is only found here if the spelling matches
     * exactly.
     */
    private static final String USER_ID = "USER_ID";
    private static final String USERNAME = "USERNAME";
    private static final String FULLNAME_WORK = "FULLNAME_WORK";
    private static final String FULLNAME = "FULLNAME";
    private static final String EMAIL = "EMAIL";
    private static final String WEBSITE = "WEBSITE";
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    private static final String PHONE = "PHONE";
    private static final String PHONE_WORK = "PHONE_WORK";
    private static final String BMI = "BMI";
    private static final String WEIGHT = "WEIGHT";
    private static final String HEIGHT = "HEIGHT";
    private static final String SALT = "SALT";
    private static final String SEX = "SEX";
    private static final String COUNTRY_ID = "COUNTRY_ID";
    private static final String COUNTRY_WORK_ID = "COUNTRY_WORK_ID";
    private static final String PROVINCE_ID = "PROVINCE_ID";
    private static final String PROVINCE_WORK_ID = "PROVINCE_WORK_ID";
    private static final String AREA_ID = "AREA_ID";
    private static final String AREA_WORK_ID = "AREA_WORK_ID";
    private static final String ADDRESS = "ADDRESS";
    private static final String ADDRESS_WORK = "ADDRESS_WORK";
    private static final String AVENUE = "AVENUE";
    private static final String BLOCK = "BLOCK";
    private static final String STREET = "STREET";
    private static final String STREET_WORK = "STREET_WORK";
    private static final String HOUSE_NUMBER = "HOUSE_NUMBER";
    private static final String AVENUE_WORK = "AVENUE_WORK";
    private static final String BLOCK_WORK = "BLOCK_WORK";
    private static final String HOUSE_NUMBER_WORK = "HOUSE_NUMBER_WORK";
    private static final String FLOOR = "FLOOR";
    private static final String FLOOR_WORK = "FLOOR_WORK";
    private static final String LATITUD = "LATITUD";
    private static final String LONGITUD = "LONGITUD";
    private static final String CLINIC_ID = "CLINIC_ID";
    private static final String ISADMIN = "ISADMIN";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String DEVICETYPE = "DEVICETYPE";
    private static final String DEVICETOKEN = "DEVICETOKEN";
    private static final String API_TOKEN = "API_TOKEN";
    private static final String MEMBERSHIP_START = "MEMBERSHIP_START";
    private static final String MEMBERSHIP_END = "MEMBERSHIP_END";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String DOCTOR_ID = "DOCTOR_ID";
    private static final String REMEMBER_TOKEN = "REMEMBER_TOKEN";
    private static final String ACTIVE = "ACTIVE";
    private static final String DAYS_LEFT = "DAYS_LEFT";
    private static final String AUTOAPPROVE_MENUS = "AUTOAPPROVE_MENUS";
    private static final String STANDARD_MENU_ID = "STANDARD_MENU_ID";
    private static final String NOTE = "NOTE";
    private static final String DELIVERY = "DELIVERY";
    private static final String CREATED_AT = "CREATED_AT";
    private static final String UPDATED_AT = "UPDATED_AT";
    private static final String DAYS = "DAYS";
    private static final String WEEK = "WEEK";
    private static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    private static final String IS_SENT_NOTIFICATION = "IS_SENT_NOTIFICATION";
    private static final String IS_VERIFY_MOBILE = "IS_VERIFY_MOBILE";
    private static final String IS_WEEKEND_ADDRESS_SAME = "IS_WEEKEND_ADDRESS_SAME";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    // let's create a constant that states whether
    // the user has logged in or not
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    /**
     * The hosting activity, captured in onCreateView. Every toast, string lookup, dialog and
     * request callback here uses it, so it is only meaningful while the fragment is attached.
     */
    Context ctx;
    SharedPreferences sharedPrefs;
    /**
     * One editor is created in onCreateView and reused by the token callback, newregister and
     * autoSignIn, each of which commits its own writes. updateMeta and updatePersonalinfo replace
     * it with a fresh editor before writing.
     */
    SharedPreferences.Editor editor;
    /**
     * Taken from getFragmentManager in onCreateView and used by each success handler that swaps
     * MenuFragment into menu_container or QuickView into content_container.
     */
    FragmentManager fragmentManager;
    /**
     * Profile values copied from preferences when a user is logged in. They stay at their initial
     * values otherwise: null for most, "" for area_id. The *_work fields feed the weekday address,
     * and the plain ones feed the weekend address.
     */
    String id, username, fullname, fullname_work, email, website,
            mobile_number, phone, phone_work, bmi, weight, height, salt, sex,
            country_id = null, country_work_id = null, province_id = null, province_work_id = null, area_id = "", area_work_id = null,
            address, address_work, avenue, block, street, street_work,
            house_number, avenue_work, block_work,
            house_number_work, floor, floor_work,
            latitud, longitud, clinic_id, isAdmin, role_id,
            deviceType, deviceToken, api_token,
            membership_start, membership_end, package_id,
            package_duration_id, doctor_id,
            remember_token, active, days_left,
            autoapprove_menus, standard_menu_id, note,
            delivery, created_at, updated_at,
            days, week, profile_image, is_sent_notification,
            is_verify_mobile, is_weekend_address_same,
            is_subscription;
    String change_password, currency, price, count_day,
            edit_address_info, edit_personal_info,
            area_ar, area_en, country_ar, country_en,
            countryid, areaid, language, mobile;
    /**
     * context is the launch mode taken from the arguments. "new_subscription" combined with
     * logged_in_status 0 selects the guest registration path, and "RenewSamePackage" selects the
     * renewal request after updateMeta. Because equalsIgnoreCase is called on it in several
     * places, the arguments must supply a non-null "context". gender starts as "" so the save
     * checks fail until a real gender item is picked.
     */
    String sum_point, json_url, context = "", package_name, package_duration,
            package_duration_original_price, package_details = "", package_meal_count, starting_date, gender = "", gender_id = "";
    /**
     * Starts as the token cached under FCM_TOKEN and is replaced when the asynchronous Firebase
     * lookup completes. A request built before that callback carries the cached value.
     */
    private String fcm_token;
    LinearLayout ll_promo_code;
    /**
     * wallet is sent to both payment endpoints as "0" or "1". It only changes when the balance row
     * is shown (subscription_status 2) and the user taps one of its two labels.
     */
    String mode = "", wallet = "0", back_img, select_img;
    TextView tv_package_name, tv_package_duration, tv_price,
            toolbarTextView,
            tv_package_meal_count, tv_package_details, tv_same_address_toggle, tv_weekdays_toggle,
            tv_weekend_toggle, tv_balance, tv_lbl_balance_no, tv_lbl_balance_yes, tv_discount_amount, tv_price_after_discount;
    private TextView tv_date, tv_terms;
    LinearLayout ll_weight, ll_height, ll_user_details, ll_balance, ll_discount_amount, ll_price_after_discount;
    private LinearLayout ll_terms_and_conditions;
    LinearLayout ll_gender;
    FrameLayout fl_topCard;
    Spinner sp_gender;
    RelativeLayout rl_country;
    Button btn_save, btn_apply;
    /**
     * The single progress dialog shared by every request. Each call that shows a dialog overwrites
     * this reference, and the response and error listeners dismiss whatever pd refers to at that
     * moment.
     */
    ProgressDialog pd;
    View rootView;
    /**
     * Searchable area pickers. Both are fed from list_areas, and their selection listeners
     * translate the shown name back to an area id through hashMap_areas.
     */
    SearchableSpinner ss_areas, ss_areas_weekday, ss_areas_weekend;
    EditText et_avenue_weekday, et_avenue_weekend, et_block_weekday,
            et_block_weekend, et_floor_weekday, et_floor_weekend,
            et_house_weekday, et_house_weekend, et_mobile_weekday,
            et_mobile_weekend, et_name_weekday, et_name_weekend,
            et_street_weekday, et_street_weekend, et_weight, et_height, et_email, et_promo_code, et_username, et_password, et_confirm_password, et_email_guest,
            et_mobile;
    ImageView iv_gallery, iv_profile, iv_back_img, iv_select_img, iv_next, iv_edit_personal_info, iv_edit_address_info, iv_same_address_toggle;
    /**
     * Working copies of the weekday and weekend address. onCreateView seeds them from the profile,
     * and the request builders overwrite them from the edit texts just before sending.
     * area_weekday_id and area_weekend_id are the only values here that the spinner listeners set
     * directly.
     */
    String area_weekday, area_weekday_id, mobile_weekday, mobile_weekend,
            name_weekday, name_weekend, street_weekday, street_weekend,
            area_weekend, area_weekend_id, avenue_weekday, avenue_weekend, block_weekday, block_weekend, house_weekday,
            house_weekend, floor_weekday, floor_weekend;

    /**
     * Date of birth in yyyy-MM-dd form. It starts from the DOB preference and is replaced by
     * updateDOBField. The save checks reject an empty value, and it is sent as "dob" to the
     * registration and payment endpoints.
     */
    String dob = "";


    ScrollView sv_root;
    String areaSpinnerValue;
    String message;
    /**
     * coupon_code and discount_amount stay null until a coupon succeeds. Putting a null value into
     * an org.json JSONObject drops the key, so requests built before that carry no coupon fields.
     * amount_after_coupon starts as "" so the confirmation dialog falls back to the plain price.
     */
    private String coupon_code, discount_amount, total_amount, amount_after_coupon = "";
    /**
     * Holds the date shown in the date picker. It starts at today, and each pick updates it, so
     * the dialog reopens on the last chosen date.
     */
    private Calendar myCalendar;

    /**
     * list_areas backs the spinner adapters and fills as the area response is parsed.
     * hashMap_areas maps each display name to its id. If two areas share a display name, the later
     * put wins and both names resolve to the last id.
     */
    List<String> list_areas = new ArrayList<>();
    HashMap<String,String> hashMap_areas = new HashMap<String, String>();
    /**
     * Parallel lists built in setupGenderSpinner: the label at index i belongs to the id at index
     * i, with index 0 being the placeholder.
     */
    ArrayList<String> genderList, genderListIDs;
    AppEventsLogger logger;
    /**
     * 1 when the weekend address mirrors the weekday one, 0 otherwise. It is sent as
     * is_weekend_address_same, and both toggle views flip it only after the weekday fields pass
     * validation.
     */
    int same_address_toggle = 0;
    /**
     * Read from LOGGED_IN_STATUS once in onCreateView. Later preference writes, such as the one
     * after registration, do not update this field, so it keeps the value the screen opened with.
     */
    int logged_in_status = 0;
    /**
     * Only the value 2 shows the wallet balance row and wires its yes and no labels.
     */
    int subscription_status = 0;

    private CheckBox cb_terms_and_conditions;
    private String languageToLoad;
    /**
     * Mirrors the terms checkbox: 1 when checked, 0 when not. Only the guest save path reads it.
     */
    int is_terms_and_conditions = 0;

    /**
     * Set from the "package_is_giftable" argument. A guest registration whose value equals "1"
     * goes to the gift activity instead of the payment screen.
     */
    private String package_is_giftable = "0";
    private TextView tv_lbl_email;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay even though it does nothing.
     */
    public FoodDeliveryAddress() {
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Builds the screen in a fixed order. It reads preferences first, then the package arguments,
     * then starts the FCM token lookup and only then calls initViews, because initViews pre-fills
     * widgets from the fields loaded before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ctx = getActivity();
        // All reads and writes in this class go through this one private preference file.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox",
                Context.MODE_PRIVATE);
        // Arabic is the default when no language was saved. openTermsDialog re-applies this value
        // around loading the terms page.
        languageToLoad = sharedPrefs.getString("LANG_SETTING", "ar");
        // A date of birth stored earlier pre-fills the date field, so a returning user does not
        // have to pick it again.
        dob = sharedPrefs.getString("DOB", "");

        rootView = inflater.inflate(R.layout.food_delivery_address_screen,
                container, false);
        logger = AppEventsLogger.newLogger(getActivity());


        //Get API_TOKEN value
        api_token = sharedPrefs.getString(API_TOKEN,
                null);

        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS,
                0);

        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        // The profile is only loaded when a user id exists and the stored login flag is exactly 1.
        // A guest keeps the default null values, and initViews then leaves the matching widgets
        // empty.
        if (sharedPrefs.contains(USER_ID) && logged_in_status == 1) {
            id = sharedPrefs.getString(USER_ID,
                    null);
            username = sharedPrefs.getString(USERNAME,
                    null);
            fullname_work = sharedPrefs.getString(FULLNAME_WORK,
                    null);
            fullname = sharedPrefs.getString(FULLNAME,
                    null);
            email = sharedPrefs.getString(EMAIL,
                    null);
            website = sharedPrefs.getString(WEBSITE,
                    null);
            mobile_number = sharedPrefs.getString(MOBILE_NUMBER,
                    null);
            phone = sharedPrefs.getString(PHONE,
                    null);
            phone_work = sharedPrefs.getString(PHONE_WORK,
                    null);
            bmi = sharedPrefs.getString(BMI,
                    null);
            weight = sharedPrefs.getString(WEIGHT,
                    null);
            height = sharedPrefs.getString(HEIGHT,
                    null);
            salt = sharedPrefs.getString(SALT,
                    null);
            sex = sharedPrefs.getString(SEX,
                    null);
            country_id = sharedPrefs.getString(COUNTRY_ID,
                    null);
            country_work_id = sharedPrefs.getString(COUNTRY_WORK_ID,
                    null);
            province_id = sharedPrefs.getString(PROVINCE_ID,
                    null);
            province_work_id = sharedPrefs.getString(PROVINCE_WORK_ID,
                    null);
            area_id = sharedPrefs.getString(AREA_ID,
                    null);
            area_work_id = sharedPrefs.getString(AREA_WORK_ID,
                    null);
            address = sharedPrefs.getString(ADDRESS,
                    null);
            address_work = sharedPrefs.getString(ADDRESS_WORK,
                    null);
            avenue = sharedPrefs.getString(AVENUE,
                    null);
            block = sharedPrefs.getString(BLOCK,
                    null);
            street = sharedPrefs.getString(STREET,
                    null);
            street_work = sharedPrefs.getString(STREET_WORK,
                    null);
            house_number = sharedPrefs.getString(HOUSE_NUMBER,
                    null);
            avenue_work = sharedPrefs.getString(AVENUE_WORK,
                    null);
            block_work = sharedPrefs.getString(BLOCK_WORK,
                    null);
            house_number_work = sharedPrefs.getString(HOUSE_NUMBER_WORK,
                    null);
            floor = sharedPrefs.getString(FLOOR,
                    null);
            floor_work = sharedPrefs.getString(FLOOR_WORK,
                    null);
            latitud = sharedPrefs.getString(LATITUD,
                    null);
            longitud = sharedPrefs.getString(LONGITUD,
                    null);
            clinic_id = sharedPrefs.getString(CLINIC_ID,
                    null);
            isAdmin = sharedPrefs.getString(ISADMIN,
                    null);
            role_id = sharedPrefs.getString(ROLE_ID,
                    null);
            deviceType = sharedPrefs.getString(DEVICETYPE,
                    null);
            deviceToken = sharedPrefs.getString(DEVICETOKEN,
                    null);
            api_token = sharedPrefs.getString(API_TOKEN,
                    null);
            membership_start = sharedPrefs.getString(MEMBERSHIP_START,
                    null);
            membership_end = sharedPrefs.getString(MEMBERSHIP_END,
                    null);
            package_id = sharedPrefs.getString(PACKAGE_ID,
                    null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID,
                    null);
            doctor_id = sharedPrefs.getString(DOCTOR_ID,
                    null);
            remember_token = sharedPrefs.getString(REMEMBER_TOKEN,
                    null);
            active = sharedPrefs.getString(ACTIVE,
                    null);
            days_left = sharedPrefs.getString(DAYS_LEFT,
                    null);
            autoapprove_menus = sharedPrefs.getString(AUTOAPPROVE_MENUS,
                    null);
            standard_menu_id = sharedPrefs.getString(STANDARD_MENU_ID,
                    null);
            note = sharedPrefs.getString(NOTE,
                    null);
            delivery = sharedPrefs.getString(DELIVERY,
                    null);
            created_at = sharedPrefs.getString(CREATED_AT,
                    null);
            updated_at = sharedPrefs.getString(UPDATED_AT,
                    null);
            days = sharedPrefs.getString(DAYS,
                    null);
            week = sharedPrefs.getString(WEEK,
                    null);
            profile_image = sharedPrefs.getString(PROFILE_IMAGE,
                    null);
            is_sent_notification = sharedPrefs.getString(
                    IS_SENT_NOTIFICATION, null);
            is_verify_mobile = sharedPrefs.getString(IS_VERIFY_MOBILE,
                    null);
            is_weekend_address_same = sharedPrefs.getString(
                    IS_WEEKEND_ADDRESS_SAME, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION,
                    null);
            sum_point = sharedPrefs.getString(SUM_POINT,
                    null);
            count_day = sharedPrefs.getString(COUNT_DAY,
                    null);


            // Maps the stored profile onto the two address tabs. Each *_work value goes to the
            // weekday copy and each plain value to the weekend copy, for example phone_work
            // becomes mobile_weekday and phone becomes mobile_weekend. The registration and
            // updateMeta requests use the same mapping in reverse.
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
            house_weekday = house_number_work;

            // The stored flag must be an integer string such as "0" or "1". It becomes the initial
            // state of the same-address toggle.
            same_address_toggle = Integer.parseInt(is_weekend_address_same);
            subscription_status = sharedPrefs.getInt(SUBSCRIPTION_STATUS,
                    0);


        }
        // Arguments carry the selected package. Every value is read with getString, so a missing
        // key leaves the field null.
        if (getArguments() != null) {
            context = getArguments().getString("context");
            mode = getArguments().getString("mode");
            Log.d("DEBUGAPI", "mode  >>> " + mode);
            package_id = getArguments().getString("package_id");
            package_name = getArguments().getString("package");
            package_duration_id = getArguments().getString("package_duration_id");
            package_duration = getArguments().getString("package_duration");
            package_duration_original_price = getArguments().getString("package_duration_original_price");
            starting_date = getArguments().getString("starting_date");
            package_meal_count = getArguments().getString("package_meal_count");
            package_details = getArguments().getString("package_details");

            // A missing argument sets this to null, replacing the "0" default.
            package_is_giftable = getArguments().getString("package_is_giftable");
            Log.d("DEBUGAPI", "package_is_giftable  >>> " + package_is_giftable);

            // The package summary views are looked up only when arguments exist, so without
            // arguments these references stay unset.
            tv_package_name = (TextView) rootView
                    .findViewById(R.id.tv_package_name);
            tv_package_duration = (TextView) rootView
                    .findViewById(R.id.tv_package_duration);
            tv_price = (TextView) rootView
                    .findViewById(R.id.tv_price);
            tv_package_meal_count = (TextView) rootView
                    .findViewById(R.id.tv_package_meal_count);
            tv_package_details = (TextView) rootView
                    .findViewById(R.id.tv_package_details);


            tv_package_name.setText(package_name);
            // The details line is hidden instead of left blank when no details were passed.
            if (!AppHelper.isEmptyString(package_details)) {
                tv_package_details.setText(package_details);
            } else {
                tv_package_details.setVisibility(View.GONE);
            }
            // The duration argument must hold a label, the separator " - ", and then a price whose
            // first two characters are dropped. For example, "Month - ab45.000" shows "Month" as
            // the duration and yields "45.000" as the amount. In Arabic, the localized currency
            // text is removed before the two characters are dropped, and the shown price keeps no
            // currency suffix. In English, the currency text is appended after the amount.
            if (!AppHelper.isEmptyString(package_duration)) {
                tv_package_duration.setText(package_duration.split(" - ")[0]);

                if (AppHelper.isAr(ctx)) {
                    // total_amount is the trimmed amount. It is the price sent to the coupon
                    // endpoint when no original price argument was passed.
                    total_amount = package_duration.split(" - ")[1].replace(ctx.getResources().getString(R.string.kd), "").substring(2).trim();
                    tv_price.setText(package_duration.split(" - ")[1].replace(ctx.getResources().getString(R.string.kd), "").substring(2));
                } else {
                    total_amount = package_duration.split(" - ")[1].substring(2).trim();
                    tv_price.setText(package_duration.split(" - ")[1].substring(2) + " " + ctx.getResources().getString(R.string.kd));
                }
            }
            // The meal count is shown with the localized "meals a day" suffix. A missing count
            // shows the text null.
            tv_package_meal_count.setText(package_meal_count + " " + ctx.getResources().getString(R.string.meals_a_day));

            Log.d("DEBUGAPI", "context >>> " + context);
            Log.d("DEBUGAPI", "starting_date >>> " + starting_date);
            Log.d("DEBUGAPI", "package_id >>> " + package_id);
            Log.d("DEBUGAPI", "package_duration_id >>> " + package_duration_id);


        }
        // The cached token is loaded first so the field is usable before the asynchronous lookup
        // below returns.
        fcm_token = sharedPrefs.getString("FCM_TOKEN",
                "");

        // Retrieve the current FCM token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the cached token stays in place and nothing is written.
                        if (!task.isSuccessful()) {
                            Log.w("DEBUGAPI", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Store the new token
                        fcm_token = task.getResult();
                        editor.putString("FCM_TOKEN", fcm_token);
                        // commit writes synchronously on the callback's thread, so the new token
                        // is on disk before the log line runs.
                        editor.commit();

                        // Log the new token
                        Log.d("DEBUGAPI", "Token >>" + fcm_token);

                    }
                });

        // This logs the token as it stands now. The callback above usually has not run yet, so
        // this is normally the cached value.
        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);


        // Must run after the preference and argument reads above, because it copies those fields
        // into the widgets and branches on context and logged_in_status.
        initViews();

        // The title view lives in the host activity's toolbar, so the host must be an
        // AppCompatActivity whose layout has toolbar_title.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity())
                .findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx
                .getString(R.string.subscription));

        return rootView;

    }




    /**
     * Looks up every widget, pre-fills it from the loaded fields and installs all the click and
     * selection listeners. It is called once from onCreateView after the fields are ready.
     */
    private void initViews() {
        tv_terms = (TextView) rootView
                .findViewById(R.id.tv_terms);
        cb_terms_and_conditions = (CheckBox) rootView.findViewById(R.id.cb_terms_and_conditions);

        et_confirm_password = (EditText) rootView.findViewById(R.id.et_confirm_password);
        et_email_guest = (EditText) rootView.findViewById(R.id.et_email_guest);
        et_password = (EditText) rootView.findViewById(R.id.et_password);
        et_username = (EditText) rootView.findViewById(R.id.et_username);
        fl_topCard = (FrameLayout) rootView.findViewById(R.id.fl_topCard);

        ll_gender = (LinearLayout) rootView.findViewById(R.id.ll_gender);
        ll_height = (LinearLayout) rootView.findViewById(R.id.ll_height);
        ll_promo_code = (LinearLayout) rootView.findViewById(R.id.ll_promo_code);
        ll_user_details = (LinearLayout) rootView.findViewById(R.id.ll_user_details);
        ll_weight = (LinearLayout) rootView.findViewById(R.id.ll_weight);
        et_email = (EditText) rootView.findViewById(R.id.et_email);
        tv_lbl_email = (TextView) rootView.findViewById(R.id.tv_lbl_email);
        ll_terms_and_conditions = (LinearLayout) rootView.findViewById(R.id.ll_terms_and_conditions);
        tv_date = (TextView) rootView
                .findViewById(R.id.tv_date);

        // A guest opening a new subscription sees the account fields and the terms checkbox. The
        // email field and the package card are hidden, and the guest email field is used instead.
        if (context.equalsIgnoreCase("new_subscription") && logged_in_status == 0) {
            tv_lbl_email.setVisibility(View.GONE);
            et_email.setVisibility(View.GONE);
            fl_topCard.setVisibility(View.GONE);
            ll_user_details.setVisibility(View.VISIBLE);
            ll_terms_and_conditions.setVisibility(View.VISIBLE);
        }


        // The area spinners are set up first, which also starts the area download, so the list can
        // fill while the rest of the form is wired.
        setupAreasSearchableSpinner();
        // The gender spinner needs its adapter in place before the stored sex is applied to it
        // further down.
        setupGenderSpinner();

        et_avenue_weekday = (EditText) rootView
                .findViewById(R.id.et_avenue_weekday);
        et_avenue_weekend = (EditText) rootView
                .findViewById(R.id.et_avenue_weekend);
        et_block_weekday = (EditText) rootView
                .findViewById(R.id.et_block_weekday);
        et_block_weekend = (EditText) rootView
                .findViewById(R.id.et_block_weekend);

        et_floor_weekday = (EditText) rootView
                .findViewById(R.id.et_floor_weekday);
        et_floor_weekend = (EditText) rootView
                .findViewById(R.id.et_floor_weekend);
        et_house_weekday = (EditText) rootView
                .findViewById(R.id.et_house_weekday);
        et_house_weekend = (EditText) rootView
                .findViewById(R.id.et_house_weekend);

        et_mobile_weekday = (EditText) rootView
                .findViewById(R.id.et_mobile_weekday);
        et_mobile_weekend = (EditText) rootView
                .findViewById(R.id.et_mobile_weekend);
        et_name_weekday = (EditText) rootView
                .findViewById(R.id.et_name_weekday);
        et_name_weekend = (EditText) rootView
                .findViewById(R.id.et_name_weekend);
        et_street_weekday = (EditText) rootView
                .findViewById(R.id.et_street_weekday);
        et_street_weekend = (EditText) rootView
                .findViewById(R.id.et_street_weekend);
        iv_back_img = (ImageView) rootView
                .findViewById(R.id.iv_back_img);
        iv_edit_address_info = (ImageView) rootView
                .findViewById(R.id.iv_edit_address_info);
        iv_edit_personal_info = (ImageView) rootView
                .findViewById(R.id.iv_edit_personal_info);
        iv_next = (ImageView) rootView
                .findViewById(R.id.iv_next);
        iv_same_address_toggle = (ImageView) rootView
                .findViewById(R.id.iv_same_address_toggle);
        rl_country = (RelativeLayout) rootView
                .findViewById(R.id.rl_country);

        ss_areas_weekday = (SearchableSpinner) rootView.findViewById(R.id.ss_areas_weekday);
        ss_areas_weekend = (SearchableSpinner) rootView.findViewById(R.id.ss_areas_weekend);

        sv_root = (ScrollView) rootView
                .findViewById(R.id.sv_root);
        tv_same_address_toggle = (TextView) rootView
                .findViewById(R.id.tv_same_address_toggle);
        tv_weekdays_toggle = (TextView) rootView
                .findViewById(R.id.tv_weekdays_toggle);

        tv_weekend_toggle = (TextView) rootView
                .findViewById(R.id.tv_weekend_toggle);

        sp_gender = (Spinner) rootView
                .findViewById(R.id.sp_gender);
        et_height = (EditText) rootView
                .findViewById(R.id.et_height);
        et_weight = (EditText) rootView
                .findViewById(R.id.et_weight);


        ll_balance = (LinearLayout) rootView.findViewById(R.id.ll_balance);
        tv_balance = (TextView) rootView.findViewById(R.id.tv_balance);
        tv_lbl_balance_no = (TextView) rootView.findViewById(R.id.tv_lbl_balance_no);
        tv_lbl_balance_yes = (TextView) rootView.findViewById(R.id.tv_lbl_balance_yes);
        ll_discount_amount = (LinearLayout) rootView.findViewById(R.id.ll_discount_amount);
        ll_price_after_discount = (LinearLayout) rootView.findViewById(R.id.ll_price_after_discount);
        tv_discount_amount = (TextView) rootView.findViewById(R.id.tv_discount_amount);
        tv_price_after_discount = (TextView) rootView.findViewById(R.id.tv_price_after_discount);
        et_promo_code = (EditText) rootView.findViewById(R.id.et_promo_code);

        // The balance row is hidden when the stored points equal "0". The wallet block below runs
        // later and shows it again when subscription_status is 2, so that block wins.
        if (sum_point != null && sum_point.equalsIgnoreCase("0")) {
            ll_balance.setVisibility(View.GONE);
        }


        // Each widget is pre-filled only when its stored value is non-empty, so an unset field
        // keeps its layout hint.
        if (!AppHelper.isEmptyString(email)) {
            et_email.setText(email);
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
        if (!AppHelper.isEmptyString(mobile)) {
            et_mobile.setText(mobile);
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
        // Spinner positions follow the order built in setupGenderSpinner. "Male", in any case,
        // selects position 1, and any other non-empty value selects position 2. The spinner's
        // listener then sets gender and gender_id from that choice.
        if (!AppHelper.isEmptyString(sex)) {
            if (sex.equalsIgnoreCase("Male")) {
                sp_gender.setSelection(1);
            } else {
                sp_gender.setSelection(2);
            }
        }

        // Runs after the fields above so the stored date is already in dob when the date view is
        // filled.
        setupDOBField();

        // Adds the underline flag to the existing paint flags so the terms text looks like a link
        // while keeping its other styling.
        tv_terms.setPaintFlags(tv_terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_terms.setOnClickListener(view -> {
            openTermsDialog();
        });

        // Keeps is_terms_and_conditions in step with the checkbox. The terms dialog's done button
        // also checks the box for guests, which goes through this listener.
        cb_terms_and_conditions.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                is_terms_and_conditions = 1;
            } else {
                is_terms_and_conditions = 0;
            }
        });

        // Set same address Toggle
        if (same_address_toggle == 1) {
            // Shows the checked state when the stored profile says both addresses are the same.
            iv_same_address_toggle.setImageResource(R.drawable.ic_check);
        }

        // Turning the toggle on first validates the weekday fields. It then copies them into the
        // weekend fields, rebuilds the weekend spinner, and starts a request that selects the
        // weekday area in it. Turning it off clears every weekend field and the weekend area
        // choice. iv_same_address_toggle repeats this same logic, so any change here must be made
        // in both places.
        tv_same_address_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new adapter over the shared list_areas is built on each tap, so the rebuilt
                // weekend spinner shows whatever areas have been loaded so far.
                ArrayAdapter<String> spinnerArrayAdapter_areas = null;
                spinnerArrayAdapter_areas = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist3,
                        R.id.item, list_areas);


                if (same_address_toggle == 0) {

                    // If a required weekday field is missing, the validator shows the error and
                    // the toggle stays off.
                    if (validate_same_address_toggle()) {

                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(spinnerArrayAdapter_areas);
                        try {
                            // The weekend area is chosen when that request answers, not here. The
                            // text fields below are copied right away, so the area selection can
                            // land after them.
                            SetWeekendAreaToWeekdayArea();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The flag flips only after validation passes, so a failed attempt leaves
                        // both the state and the icon unchanged.
                        same_address_toggle = 1;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_check);

                        // Copies the live edit-text contents, not the stored fields, so unsaved
                        // weekday edits carry over.
                        et_avenue_weekend.setText(et_avenue_weekday.getText().toString());
                        et_block_weekend.setText(et_block_weekday.getText().toString());
                        et_floor_weekend.setText(et_floor_weekday.getText().toString());
                        et_house_weekend.setText(et_house_weekday.getText().toString());
                        et_mobile_weekend.setText(et_mobile_weekday.getText().toString());
                        et_name_weekend.setText(et_name_weekday.getText().toString());
                        et_street_weekend.setText(et_street_weekday.getText().toString());

                    }
                } else {
                    if (same_address_toggle == 1) {

                        // Turning the toggle off empties the weekend form completely rather than
                        // restoring the earlier weekend values.
                        same_address_toggle = 0;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_uncheck);
                        et_avenue_weekend.setText("");
                        et_block_weekend.setText("");
                        et_floor_weekend.setText("");
                        et_house_weekend.setText("");
                        et_mobile_weekend.setText("");
                        et_name_weekend.setText("");
                        et_street_weekend.setText("");
                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(spinnerArrayAdapter_areas);

                    }
                }

            }
        });

        // Same behavior as tapping the text label, so the icon and the label act as one control.
        iv_same_address_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> spinnerArrayAdapter_areas = null;
                spinnerArrayAdapter_areas = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist3,
                        R.id.item, list_areas);


                if (same_address_toggle == 0) {

                    if (validate_same_address_toggle()) {

                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(spinnerArrayAdapter_areas);
                        try {
                            SetWeekendAreaToWeekdayArea();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        same_address_toggle = 1;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_check);

                        et_avenue_weekend.setText(et_avenue_weekday.getText().toString());
                        et_block_weekend.setText(et_block_weekday.getText().toString());
                        et_floor_weekend.setText(et_floor_weekday.getText().toString());
                        et_house_weekend.setText(et_house_weekday.getText().toString());
                        et_mobile_weekend.setText(et_mobile_weekday.getText().toString());
                        et_name_weekend.setText(et_name_weekday.getText().toString());
                        et_street_weekend.setText(et_street_weekday.getText().toString());

                    }
                } else {
                    if (same_address_toggle == 1) {

                        same_address_toggle = 0;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_uncheck);
                        et_avenue_weekend.setText("");
                        et_block_weekend.setText("");
                        et_floor_weekend.setText("");
                        et_house_weekend.setText("");
                        et_mobile_weekend.setText("");
                        et_name_weekend.setText("");
                        et_street_weekend.setText("");
                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(spinnerArrayAdapter_areas);

                    }
                }

            }
        });


        // Switching tabs only changes visibility. Both sets of fields keep their text, and the
        // save checks read both sets whichever tab is shown.
        tv_weekdays_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The mirror of the weekday tab: the weekday inputs are hidden and the weekend inputs are
        // shown.
        tv_weekend_toggle.setOnClickListener(v -> {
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

        });

        // Wallet
        if (subscription_status == 2) {
            // The wallet row is shown whenever the subscription status is 2, even if the points
            // equal "0".
            ll_balance.setVisibility(View.VISIBLE);
            // Set Wallet amount
            if (!AppHelper.isEmptyString(sum_point)) {
                AppHelper.setTextWithCurrency(ctx, tv_balance, sum_point);
            }

            // Selecting "no" sends wallet "0" with the next payment request and swaps the two
            // labels' colors to mark the choice.
            tv_lbl_balance_no.setOnClickListener(v -> {
                wallet = "0";

                tv_lbl_balance_no.setBackgroundResource(R.drawable.border_blue_fill_left);
                tv_lbl_balance_yes.setBackgroundResource(R.drawable.border_white_fill_right);

                tv_lbl_balance_no.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_lbl_balance_yes.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));

            });
            // Selecting "yes" sends wallet "1" with the next payment request.
            tv_lbl_balance_yes.setOnClickListener(v -> {
                wallet = "1";
                tv_lbl_balance_yes.setBackgroundResource(R.drawable.border_blue_fill_right);
                tv_lbl_balance_no.setBackgroundResource(R.drawable.border_white_fill_left);

                tv_lbl_balance_yes.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_lbl_balance_no.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));

            });

        }

        btn_apply = (Button) rootView.findViewById(R.id.btn_apply);
        // An empty code field shows a toast without any request. Otherwise the code is sent to the
        // coupon endpoint.
        btn_apply.setOnClickListener(v -> {
            if (AppHelper.isEmpty(et_promo_code)) {
                Toast.makeText(ctx, ctx.getString(R.string.please_enter_discount_code), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    call_api_apply_coupon();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        // Validation stops at the first failing check and shows its message, marking the field in
        // error where it has one. The guest branch also checks the terms box, the mobile, email
        // and matching passwords. The other branch checks only the body and address fields.
        // Neither branch checks avenue, floor or the weekend name, so those may be sent empty.
        btn_save.setOnClickListener(v -> {
            // Uses the login state read when the screen opened, so a guest who signs up elsewhere
            // in the meantime still gets the guest checks here.
            if (context.equalsIgnoreCase("new_subscription") && logged_in_status == 0) {
                if(is_terms_and_conditions == 0){
                    Toast.makeText(ctx, ctx.getString(R.string.please_accept_terms_conditions), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmptyString(dob)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_choose_dob), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmpty(et_username)) {
                    Toast.makeText(ctx, ctx.getString(R.string.login_mobile_number_is_required), Toast.LENGTH_SHORT).show();
                    et_username.setError(ctx.getString(R.string.please_enter_mobile));
                } else if (AppHelper.isEmpty(et_email_guest)) {
                    Toast.makeText(ctx, ctx.getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
                    et_email_guest.setError(ctx.getString(R.string.please_enter_email));
                } else if (AppHelper.isEmpty(et_password)) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
                    et_password.setError(ctx.getString(R.string.please_enter_password));
                } else if (AppHelper.isEmpty(et_confirm_password)) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.confirm_password_is_required), Toast.LENGTH_SHORT).show();
                    et_confirm_password.setError(ctx.getString(R.string.please_enter_confirm_password));
                } else if (!et_confirm_password.getText().toString().equals(et_password.getText().toString())) {
                    Toast.makeText(ctx, ctx.getString(R.string.confirm_password_and_password_dont_match), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmpty(et_height)) {
                    Toast.makeText(ctx, ctx.getString(R.string.height_is_required), Toast.LENGTH_SHORT).show();
                    et_height.setError(ctx.getString(R.string.please_enter_height));
                } else if (AppHelper.isEmpty(et_weight)) {
                    Toast.makeText(ctx, ctx.getString(R.string.weight_is_required), Toast.LENGTH_SHORT).show();
                    et_weight.setError(ctx.getString(R.string.please_enter_weight));
                } else if (AppHelper.isEmptyString(gender)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_choose_gender), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmpty(et_block_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.block_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_block_weekday.setError(ctx.getString(R.string.please_enter_block_weekday));
                } else if (AppHelper.isEmpty(et_block_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.block_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_block_weekend.setError(ctx.getString(R.string.please_enter_block_weekend));
                } else if (AppHelper.isEmpty(et_house_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.house_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_house_weekday.setError(ctx.getString(R.string.please_enter_house_weekday));
                } else if (AppHelper.isEmpty(et_house_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.house_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_house_weekend.setError(ctx.getString(R.string.please_enter_house_weekend));
                } else if (AppHelper.isEmpty(et_mobile_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.mobile_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile_weekday.setError(ctx.getString(R.string.please_enter_mobile_weekday));
                } else if (AppHelper.isEmpty(et_mobile_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.mobile_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile_weekend.setError(ctx.getString(R.string.please_enter_mobile_weekend));
                } else if (AppHelper.isEmpty(et_name_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.name_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_name_weekday.setError(ctx.getString(R.string.please_enter_name_weekday));
                } else if (AppHelper.isEmpty(et_street_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.street_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_street_weekday.setError(ctx.getString(R.string.please_enter_street_weekday));
                } else if (AppHelper.isEmpty(et_street_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.street_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_street_weekend.setError(ctx.getString(R.string.please_enter_street_weekend));
                } else if (AppHelper.isEmptyString(area_weekday_id)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_enter_area_weekday), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmptyString(area_weekend_id)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_enter_area_weekend), Toast.LENGTH_SHORT).show();
                } else {
                    // Guests have already accepted the terms through the checkbox, so they go
                    // straight to the confirmation dialog.
                    openSubscriptionConfirmationDialog();


                }


            } else {
                //for Renew.
                if (AppHelper.isEmptyString(dob)) {
                    // Non-guests skip the account checks. Their terms are accepted through the
                    // terms dialog, whose done button then opens the confirmation.
                    Toast.makeText(ctx, ctx.getString(R.string.please_choose_dob), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmpty(et_height)) {
                    Toast.makeText(ctx, ctx.getString(R.string.height_is_required), Toast.LENGTH_SHORT).show();
                    et_height.setError(ctx.getString(R.string.please_enter_height));
                } else if (AppHelper.isEmpty(et_weight)) {
                    Toast.makeText(ctx, ctx.getString(R.string.weight_is_required), Toast.LENGTH_SHORT).show();
                    et_weight.setError(ctx.getString(R.string.please_enter_weight));
                } else if (AppHelper.isEmptyString(gender)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_choose_gender), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmpty(et_block_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.block_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_block_weekday.setError(ctx.getString(R.string.please_enter_block_weekday));
                } else if (AppHelper.isEmpty(et_block_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.block_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_block_weekend.setError(ctx.getString(R.string.please_enter_block_weekend));
                } else if (AppHelper.isEmpty(et_house_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.house_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_house_weekday.setError(ctx.getString(R.string.please_enter_house_weekday));
                } else if (AppHelper.isEmpty(et_house_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.house_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_house_weekend.setError(ctx.getString(R.string.please_enter_house_weekend));
                } else if (AppHelper.isEmpty(et_mobile_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.mobile_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile_weekday.setError(ctx.getString(R.string.please_enter_mobile_weekday));
                } else if (AppHelper.isEmpty(et_mobile_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.mobile_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile_weekend.setError(ctx.getString(R.string.please_enter_mobile_weekend));
                } else if (AppHelper.isEmpty(et_name_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.name_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_name_weekday.setError(ctx.getString(R.string.please_enter_name_weekday));
                } else if (AppHelper.isEmpty(et_street_weekday)) {
                    Toast.makeText(ctx, ctx.getString(R.string.street_weekday_is_required), Toast.LENGTH_SHORT).show();
                    et_street_weekday.setError(ctx.getString(R.string.please_enter_street_weekday));
                } else if (AppHelper.isEmpty(et_street_weekend)) {
                    Toast.makeText(ctx, ctx.getString(R.string.street_weekend_is_required), Toast.LENGTH_SHORT).show();
                    et_street_weekend.setError(ctx.getString(R.string.please_enter_street_weekend));
                } else if (AppHelper.isEmptyString(area_weekday_id)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_enter_area_weekday), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmptyString(area_weekend_id)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_enter_area_weekend), Toast.LENGTH_SHORT).show();
                } else {
                    // The terms dialog's done button leads to openSubscriptionConfirmationDialog
                    // for this path.
                    openTermsDialog();


                }

            }


        });

    }


    private void setupDOBField() {

        // A date loaded from preferences is shown at once in the filled-field color.
        if (!AppHelper.isEmptyString(dob)) {
            tv_date.setText(dob);
            tv_date.setTextColor(getContext().getResources().getColor(
                    R.color.form_field_text_color));
        }

        // The picker starts at today even when a stored date is shown, because the calendar is not
        // set from dob.
        myCalendar = Calendar.getInstance();

        // The picker reports months from 0, and Calendar.MONTH uses the same numbering, so the
        // value is stored without adjustment.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDOBField();
        };


        // Each tap opens a new dialog seeded from myCalendar, which holds the last picked date
        // after the first pick.
        tv_date.setOnClickListener(v -> new DatePickerDialog(getActivity(), R.style.datepicker, date,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show());

    }


    /**
     * Formats the picked date as yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the
     * app language. For example, picking 5 March 1990 (month index 2) gives "1990-03-05". The
     * value lives only in the dob field and is not written to preferences here.
     */
    private void updateDOBField() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dob = sdf.format(myCalendar.getTime());
        Log.d("DEBUGAPI", "dob  >>> " + dob);

        tv_date.setText(sdf.format(myCalendar.getTime()));
        tv_date.setTextColor(getContext().getResources().getColor(
                R.color.form_field_text_color));
    }

    /**
     * Checks the weekday fields the weekend copy needs, in this order: name, mobile, area, block,
     * house, street. It stops at the first missing one and shows its message. Avenue and floor are
     * optional.
     */
    private boolean validate_same_address_toggle() {
        boolean isValid = false;
        if (AppHelper.isEmpty(et_name_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.name_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_name_weekday.setError(ctx.getString(R.string.please_enter_name_weekday));
        } else if (AppHelper.isEmpty(et_mobile_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.mobile_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_mobile_weekday.setError(ctx.getString(R.string.please_enter_mobile_weekday));
        } else if (AppHelper.isEmptyString(area_weekday_id)) {
            Toast.makeText(ctx, ctx.getString(R.string.please_enter_area_weekday), Toast.LENGTH_SHORT).show();
        } else if (AppHelper.isEmpty(et_block_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.block_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_block_weekday.setError(ctx.getString(R.string.please_enter_block_weekday));
        } else if (AppHelper.isEmpty(et_house_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.house_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_house_weekday.setError(ctx.getString(R.string.please_enter_house_weekday));
        } else if (AppHelper.isEmpty(et_street_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.street_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_street_weekday.setError(ctx.getString(R.string.please_enter_street_weekday));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Downloads the area list, fills list_areas and hashMap_areas for both spinners, and selects
     * the stored weekday and weekend areas when their ids appear. It is called once from
     * setupAreasSearchableSpinner.
     */
    private void fetchKuwaitAreaList() throws JSONException {

        String json_url = "https://service.example/api/v3/areas";
        JSONObject jsonBody = new JSONObject();
        // The body is the empty object "{}", returned by getBody below.
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the fragment is detached is dropped,
                        // because the code below needs the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("DEBUGAPI", "Fetch Kuwait area list >>> " + response);

                        // A response that is not valid JSON leaves jObject null. The handler then
                        // shows "No Records Found!" and closes the host activity.
                        JSONObject jObject = null;
                        try {
                            jObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray aArray = null;
                        try {
                            if (jObject != null) {

                                // Expects a "data" array whose items have id, titleAr, titleEn and
                                // active. A missing array is caught, leaving aArray null, which
                                // leads to the same toast and close below.
                                aArray = jObject.getJSONArray("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!",
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (aArray != null) {

                            // Items are handled in order. An item missing one of the four keys is
                            // caught and skipped without being added, which moves every later area
                            // one position earlier in list_areas.
                            for (int j = 0; j < aArray.length(); j++) {

                                try {
                                    JSONObject json_JO = aArray.getJSONObject(j);

                                    String areaid = json_JO.getString("id");
                                    String area_ar = json_JO.getString("titleAr");
                                    String area_en = json_JO.getString("titleEn");
                                    String active = json_JO.getString("active");

                                    // The name shown and used as the map key depends on the
                                    // language at parse time, so switching language later requires
                                    // reloading the list.
                                    String area_name = AppHelper.isAr(ctx) ? area_ar : area_en;


                                    // The index passed to the spinner is the JSON position j. It
                                    // matches list_areas only while every earlier item was added.
                                    // Position 0 is applied through post, so it runs on a later
                                    // turn of the view's message queue. Other positions are
                                    // applied immediately.
                                    if (areaid.equalsIgnoreCase(area_weekday_id)) {
                                        Log.d("DEBUGAPI", "area_id >>> " + area_weekday_id);
                                        Log.d("DEBUGAPI", "areaid >>> " + areaid);

                                        if (j == 0) {
                                            ss_areas_weekday.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ss_areas_weekday.setSelectionM(0);
                                                }
                                            });
                                        } else {
                                            ss_areas_weekday.setSelectionM(j);
                                        }
                                    }


                                    // Checked separately from the weekday match, so the same area
                                    // can be preselected in both spinners.
                                    if (areaid.equalsIgnoreCase(area_weekend_id)) {

                                        Log.d("DEBUGAPI", "area_weekend_id >>> " + area_weekend_id);
                                        Log.d("DEBUGAPI", "area_id >>> " + areaid);

                                        if (j == 0) {
                                            ss_areas_weekend.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ss_areas_weekend.setSelectionM(0);
                                                }
                                            });
                                        } else {
                                            ss_areas_weekend.setSelectionM(j);
                                        }
                                    }

                                    list_areas.add(area_name);
                                    // The spinner listeners look ids up by display name, so the
                                    // name added to list_areas and the key put here must stay
                                    // identical.
                                    hashMap_areas.put(area_name, areaid);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Toast.makeText(getActivity(), "No Records Found!",
                                    Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and a toast is shown. The spinners stay empty.
                Log.e("VOLLEY", error.toString());
                // The spinners stay empty and no retry follows, so the area list stays empty until
                // the fragment's view is created again.
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            // Declares a JSON body, matching the other requests in this class.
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

        // Caching is off so each call asks the server again instead of reusing an earlier answer.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }


    /**
     * Requests the area list again only to find the position of area_weekday_id and select it in
     * the weekend spinner. Nothing is added to list_areas here, so toggling the same-address
     * option repeatedly does not duplicate areas.
     */
    private void SetWeekendAreaToWeekdayArea() throws JSONException {

        String json_url = "https://service.example/api/v3/areas";
        JSONObject jsonBody = new JSONObject();
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("DEBUGAPI", "Fetch Kuwait area list >>> " + response);

                        JSONObject jObject = null;
                        try {
                            jObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray aArray = null;
                        try {
                            if (jObject != null) {

                                aArray = jObject.getJSONArray("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!",
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (aArray != null) {
                            for (int j = 0; j < aArray.length(); j++) {
                                try {
                                    JSONObject json_JO = aArray.getJSONObject(j);
                                    String areaid = json_JO.getString("id");
                                    String area_ar = json_JO.getString("titleAr");
                                    String area_en = json_JO.getString("titleEn");
                                    String active = json_JO.getString("active");
                                    String area_name = AppHelper.isAr(ctx) ? area_ar : area_en;
                                    // Uses area_weekday_id at the time the response arrives, so a
                                    // weekday area changed after the toggle was tapped is the one
                                    // selected.
                                    if (areaid.equalsIgnoreCase(area_weekday_id)) {
                                        Log.d("DEBUGAPI", "area_weekday_id >>> " + area_weekday_id);
                                        Log.d("DEBUGAPI", "area_id >>> " + areaid);

                                        if (j == 0) {
                                            ss_areas_weekend.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ss_areas_weekend.setSelectionM(0);
                                                }
                                            });
                                        } else {
                                            ss_areas_weekend.setSelectionM(j);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A response with no usable data closes the host activity, the same
                            // way the first area request does.
                            Toast.makeText(getActivity(), "No Records Found!",
                                    Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // No network response on timeouts or lost connectivity
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        String body = new String(response.data, "UTF-8");
                        JSONObject jObject = new JSONObject(body);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A failure leaves the weekend spinner with no selection while the copied text
                // fields stay filled.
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

    /**
     * The area download is asynchronous, so the adapter below wraps list_areas while it is still
     * empty. Entries appear as the response appends to that same list. Both spinners share this
     * adapter instance.
     */
    private void setupAreasSearchableSpinner() {
        ss_areas_weekday = (SearchableSpinner) rootView.findViewById(R.id.ss_areas_weekday);
        ss_areas_weekend = (SearchableSpinner) rootView.findViewById(R.id.ss_areas_weekend);

        try {
            fetchKuwaitAreaList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> spinnerArrayAdapter_areas = null;
        spinnerArrayAdapter_areas = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist3,
                R.id.item, list_areas);


        ss_areas_weekday.setTitle(ctx.getResources().getString(R.string.select_area_name));
        // The search dialog's positive button is labelled "Cancel" in every language.
        ss_areas_weekday.setPositiveButton("Cancel");
        ss_areas_weekday.setAdapter(spinnerArrayAdapter_areas);
        ss_areas_weekday.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Reads the shown name and looks its id up in hashMap_areas. A name not in the map
                // sets the id to null, which the save checks then treat as no area chosen.
                area_weekday = arg0.getSelectedItem().toString();
                area_weekday_id = hashMap_areas.get(area_weekday);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        ss_areas_weekend.setTitle(ctx.getResources().getString(R.string.select_area_name));
        ss_areas_weekend.setPositiveButton("Cancel");
        ss_areas_weekend.setAdapter(spinnerArrayAdapter_areas);
        ss_areas_weekend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The weekend choice is kept separately in area_weekend_id, the value sent as
                // "area" by the registration and updateMeta requests.
                area_weekend = arg0.getSelectedItem().toString();
                area_weekend_id = hashMap_areas.get(area_weekend);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Builds a three-item list: a placeholder at position 0 with id "0", then male and female with
     * ids "male" and "female". The spinner starts on the placeholder.
     */
    private void setupGenderSpinner() {

        Spinner gender_spinner = (Spinner) rootView
                .findViewById(R.id.sp_gender);
        // Stores the same spinner in the field, so the request builders read the position from the
        // spinner that this listener watches.
        sp_gender = gender_spinner;
        genderList = new ArrayList<String>();
        genderListIDs = new ArrayList<String>();
        genderList.add(ctx.getString(R.string.choose_gender));
        genderListIDs.add("0");

        genderList.add(ctx.getString(R.string.male));
        genderListIDs.add("male");
        genderList.add(ctx.getString(R.string.female));
        genderListIDs.add("female");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.custom_spinner_item_style_1,
                genderList);
        gender_spinner.setAdapter(dataAdapter);

        gender_spinner.setSelection(0);

        gender_spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                               long arg3) {

                        // Position 0 is ignored, so gender stays "" until a real choice is made.
                        // Going back to the placeholder later keeps the previous choice.
                        if (arg2 > 0) {
                            // gender holds the localized label and is used only by the emptiness
                            // check on save. Requests send "Male" or "Female" based on the spinner
                            // position instead.
                            gender = gender_spinner.getItemAtPosition(
                                    gender_spinner.getSelectedItemPosition())
                                    .toString();

                            gender_id = genderListIDs.get(arg2);

                            Log.d("DEBUGAPI", "gender_id >>>" + gender_id);
                            Log.d("DEBUGAPI", "sp_gender.getSelectedItemPosition() >>" + sp_gender.getSelectedItemPosition());

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });


    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes a still-visible progress dialog when the fragment pauses, so it does not stay on
        // screen over another screen.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();

        }
    }


    // Update Personal Information

    private void call_api_updatePersonalinfo() throws JSONException {

        //get value from edittext
        email = et_email.getText().toString();
        // Sends weight, height and sex for the logged-in user. On success it saves the returned
        // profile into preferences, updates the name in the host's drawer header and reloads the
        // menu. The progress dialog created below is dismissed by a later response in the chain,
        // or by this request's error listener.
        weight = et_weight.getText().toString();
        height = et_height.getText().toString();


        // This dialog stays up after this call returns. updateMeta runs at the same time and, on
        // success, starts a payment request whose response dismisses the dialog.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String json_url = "https://service.example/api/v3/user/updatePersonalinfo";
        Log.d("DEBUGAPI", "json_url  >>> " + json_url);


        JSONObject jsonBody = new JSONObject();

        jsonBody.put("api_token", api_token);
        jsonBody.put("weight", weight);
        jsonBody.put("height", height);
        Log.d("DEBUGAPI", "sp_gender.getSelectedItemPosition() >>" + sp_gender.getSelectedItemPosition());
        // Position 1 sends "Male", and position 0 or 2 sends "Female". Position 0 can only remain
        // if no gender was ever chosen, which the save checks reject.
        if (sp_gender.getSelectedItemPosition() == 1) {
            jsonBody.put("sex", "Male");
        } else {
            jsonBody.put("sex", "Female");
        }


        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Unlike the payment requests, this success handler does not dismiss pd,
                        // because the dialog is meant to last until the payment answer arrives.
                        if (getActivity() == null) {
                            return;
                        }


                        Log.d("DEBUGAPI", "Update Personal Info API >>> "
                                + response);
                        JSONObject jObject = null;
                        String message = "";
                        try {
                            jObject = new JSONObject(response);
                            message = jObject.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {

                            // Only status 200 is handled. Any other status or a missing field is
                            // ignored without a message, because the updateMeta request reports
                            // its own result.
                            if (jObject != null && jObject.getInt("status") == 200) {

                                try {
                                    if (jObject != null) {
                                        JSONObject jsonObject = jObject
                                                .getJSONObject("data");

                                        // The profile comes from data.user. If any of the eight
                                        // keys read below is missing, the whole block is skipped
                                        // and nothing is saved.
                                        JSONObject aObject = jObject.getJSONObject("data");
                                        JSONObject oObject = aObject
                                                .getJSONObject("user");

                                        String username = oObject
                                                .getString("username");
                                        String fullname = oObject
                                                .getString("fullname");
                                        String email = oObject
                                                .getString("email");
                                        String website = oObject
                                                .getString("website");
                                        String weight = oObject
                                                .getString("weight");
                                        String height = oObject
                                                .getString("height");
                                        String sex = oObject
                                                .getString("sex");
                                        String api_token = oObject
                                                .getString("api_token");

                                        editor = sharedPrefs.edit();

                                        // The USERNAME key receives the response's fullname value,
                                        // while the drawer text below is set from username.
                                        editor.putString(USERNAME,
                                                fullname);
                                        editor.putString(EMAIL, email);
                                        editor.putString(WEBSITE, website);
                                        editor.putString(API_TOKEN, api_token);
                                        editor.putString(WEIGHT, weight);
                                        editor.putString(HEIGHT, height);
                                        editor.putString(SEX, sex);

                                        // commit writes before the UI updates, so a screen opened
                                        // from the new menu reads the new values.
                                        editor.commit();

                                        /* Text View */
                                        TextView tv_name = (TextView) getActivity()
                                                .findViewById(R.id.tv_name);
                                        // The host layout must contain tv_name. It is refreshed
                                        // here because the drawer header is not rebuilt by this
                                        // fragment.
                                        tv_name.setText(username);


                                        // Replaces the menu so it reflects the updated profile.
                                        // The transaction is added to the back stack, so a back
                                        // press can bring the earlier menu back.
                                        MenuFragment menuFragment = new MenuFragment();
                                        FragmentTransaction menuTransaction = fragmentManager
                                                .beginTransaction();
                                        menuTransaction
                                                .replace(
                                                        R.id.menu_container,
                                                        menuFragment)
                                                .addToBackStack(null).commit();


                                    } else {

                                        Toast.makeText(getActivity(), "No Records Found!",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                // A failure closes the shared dialog right away, even if updateMeta or a payment
                // request is still pending.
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
                    return requestBody == null ? null : requestBody
                            .getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Fills the address, account and body fields with fixed sample values. Only the text widgets
     * are set, so the area spinners, gender, date of birth and terms checkbox still have to be
     * chosen.
     */
    private void setupFormTestValues() {
        et_avenue_weekday.setText("4");
        et_avenue_weekend.setText("4");
        et_block_weekday.setText("3");
        et_block_weekend.setText("3");
        et_email.setText("user@mail.example");
        et_email_guest.setText("user@mail.example");
        et_floor_weekday.setText("7");
        et_floor_weekend.setText("7");
        et_height.setText("175");
        et_house_weekday.setText("6");
        et_house_weekend.setText("6");
        et_mobile_weekday.setText("50000000");
        et_mobile_weekend.setText("50000000");
        et_name_weekday.setText("test android");
        et_name_weekend.setText("test android");
        et_password.setText("password");
        et_confirm_password.setText("password");
        et_street_weekday.setText("2");
        et_street_weekend.setText("2");
        et_username.setText("50000000");
        et_weight.setText("70.5");

    }

    // New Register
    private void call_api_newregister() throws JSONException {
        // Registers a guest and subscribes them in one request. It reads every field straight from
        // the widgets, sends account, package, address and body data, and on success stores the
        // new token and either opens the gift flow or shows the payment page.
        Log.d("DEBUGAPI", "call_api_newregister  >>> ");
        //get value from edittext
        mobile_number = et_username.getText().toString();
        email = et_email_guest.getText().toString();
        // The password stays local to this call and is placed only in the request body.
        String password = et_password.getText().toString();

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
        weight = et_weight.getText().toString();
        height = et_height.getText().toString();


        // This call has its own dialog, which its response and error listeners dismiss.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String json_url = "https://service.example/newregister";

        Log.d("DEBUGAPI", "json_url  >>> " + json_url);


        JSONObject jsonBody = new JSONObject();

        // Package values come from the arguments read in onCreateView. A null value drops its key
        // from the body.
        jsonBody.put("package_id", package_id);
        jsonBody.put("package_duration_id", package_duration_id);
        jsonBody.put("starting_date", starting_date);

        jsonBody.put("mobile_number", mobile_number);
        jsonBody.put("email", email);
        jsonBody.put("password", password);
        // The platform is fixed to "android", and the FCM token is whatever the field holds when
        // the body is built.
        jsonBody.put("deviceType", "android");
        jsonBody.put("fcm_token", fcm_token);


        // The weekend address is sent under the plain keys and the weekday address under the
        // *_work keys, the reverse of the mapping onCreateView uses to read the profile.
        jsonBody.put("fullname", name_weekend);
        jsonBody.put("phone", mobile_weekend);
        jsonBody.put("area", area_weekend_id);
        jsonBody.put("block", block_weekend);
        jsonBody.put("street", street_weekend);
        jsonBody.put("avenue", avenue_weekend);
        jsonBody.put("house_number", house_weekend);
        jsonBody.put("floor", floor_weekend);

        jsonBody.put("fullname_work", name_weekday);
        jsonBody.put("phone_work", mobile_weekday);
        jsonBody.put("area_work", area_weekday_id);
        jsonBody.put("block_work", block_weekday);
        jsonBody.put("street_work", street_weekday);
        jsonBody.put("avenue_work", avenue_weekday);
        jsonBody.put("house_number_work", house_weekday);
        jsonBody.put("floor_work", floor_weekday);
        // Sent as the integer 0 or 1, not as a string.
        jsonBody.put("is_weekend_address_same", same_address_toggle);
        jsonBody.put("weight", weight);
        jsonBody.put("height", height);

        // Both coupon keys are dropped from the body until a coupon has been applied, because
        // their fields are still null.
        jsonBody.put("coupon_code", coupon_code);
        jsonBody.put("discount_amount", discount_amount);


        Log.d("DEBUGAPI", "sp_gender.getSelectedItemPosition() >>" + sp_gender.getSelectedItemPosition());
        if (sp_gender.getSelectedItemPosition() == 1) {
            jsonBody.put("sex", "Male");
        } else {
            jsonBody.put("sex", "Female");
        }

        // dob is required by the guest save checks, so it is always set when this runs from the
        // confirmation dialog.
        jsonBody.put("dob", dob);


        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The dialog is dismissed before the detach check, so it closes even when
                        // the response arrives after the fragment has left.
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "newregister API >>> "
                                + response);
                        JSONObject jObject = null;
                        String message = "";

                        try {
                            jObject = new JSONObject(response);
                            message = jObject.getString("message");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // Success needs data with walletPayment, webViewUrl, ref_id,
                            // package_id and user with id and api_token. All are read before any
                            // preference write, so a missing key skips the whole block and leaves
                            // preferences unchanged.
                            if (jObject != null && jObject.getInt("status") == 200) {

                                Log.d("DEBUGAPI", "200 status  >>> ");

                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();

                                try {
                                    if (jObject != null) {
                                        JSONObject jsonObject = jObject
                                                .getJSONObject("data");

                                        String walletPayment = jsonObject.getString("walletPayment");


                                        String webViewUrl = jsonObject.getString("webViewUrl");
                                        JSONObject oObject = jsonObject.getJSONObject("user");

                                        String userId = oObject.getString("id");

                                        api_token = oObject.getString("api_token");

                                        String refId = jsonObject.getString("ref_id");
                                        String packageId = jsonObject.getString("package_id");


                                        // These writes mark the account as existing, verified and
                                        // logged in for later screens. This fragment's
                                        // logged_in_status field still holds 0.
                                        editor.putString(API_TOKEN,
                                                api_token);

                                        editor.putInt("HAVE_ACCOUNT_STATUS", 1);
                                        editor.putInt("USER_ACCOUNT_VERIFIED", 1);

                                        editor.putInt(LOGGED_IN_STATUS, 1);
                                        editor.putString("webViewUrl", webViewUrl);


                                        editor.commit();

                                        //Gift view.
                                        if (context.equalsIgnoreCase("new_subscription") && logged_in_status == 0 &&
                                                package_is_giftable.equalsIgnoreCase("1")) {
                                            // The gift screen reads these three values from
                                            // preferences, so they are committed before the
                                            // activity starts.
                                            editor.putString("registered_user_id", userId);
                                            editor.putString("ref_id", refId);
                                            editor.putString("package_id", packageId);
                                            editor.commit();
                                            // Starts the gift activity and closes the host, so the
                                            // payment page is not shown on this path.
                                            ctx.startActivity(new Intent(ctx, LuckyWinnerSpinnerActivity.class));
                                            getActivity().finish();

                                        } else {

                                            // The payment page receives its address under the
                                            // "payurl" key. The menu is rebuilt next so it
                                            // reflects the logged-in state.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("payurl", webViewUrl);
                                            AppHelper.goToScreen(ctx, new PaymentFragment(), bundle);


                                            MenuFragment menuFragment = new MenuFragment();
                                            FragmentTransaction menuTransaction = fragmentManager
                                                    .beginTransaction();
                                            menuTransaction
                                                    .replace(
                                                            R.id.menu_container,
                                                            menuFragment)
                                                    .addToBackStack(null).commit();


                                        }


                                    } else {

                                        Toast.makeText(getActivity(), "No Records Found!",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Log.d("DEBUGAPI", "failure status  >>> ");
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();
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
                    return requestBody == null ? null : requestBody
                            .getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

        };

        // Each attempt times out after 5 seconds, and a timed-out request is sent once more with
        // no backoff growth. The user can wait about 10 seconds before the error listener dismisses
        // the dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 1000,
                1,
                1.0f));

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    // Payment
    private void call_api_payment() throws JSONException {
        // Creates or renews a subscription for a logged-in user. It does not create its own
        // progress dialog. It dismisses pd in both listeners, so it must follow a call that has
        // already shown pd, as updateMeta's success handler does.
        Log.d("DEBUGAPI", "call_api_payment  >>> ");
        //get value from edittext
        email = et_email.getText().toString();
        weight = et_weight.getText().toString();
        height = et_height.getText().toString();


        // The endpoint depends on whether a package id is already stored. An empty value selects
        // the new-payment endpoint, and any stored id selects renewal.
        String saved_package_id = sharedPrefs.getString(PACKAGE_ID, "");

        String json_url;
        if (AppHelper.isEmptyString(saved_package_id)) {
            json_url = "https://service.example/payment2";
        } else {
            //if a package is already stored, renew it
            json_url = "https://service.example/reNewSubscription2";


        }
        Log.d("DEBUGAPI", "json_url  >>> " + json_url);


        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        jsonBody.put("email", email);
        jsonBody.put("weight", weight);
        jsonBody.put("height", height);

        // Same position-to-sex rule as the other requests: 1 sends "Male", anything else sends
        // "Female".
        if (sp_gender.getSelectedItemPosition() == 1) {
            jsonBody.put("sex", "Male");
        } else {
            jsonBody.put("sex", "Female");
        }
        jsonBody.put("starting_date", starting_date);
        jsonBody.put("package_id", package_id);
        jsonBody.put("package_duration_id", package_duration_id);
        // Sends "1" only if the user tapped "yes" on the balance row. Otherwise the default "0" is
        // sent.
        jsonBody.put("wallet", wallet);
        jsonBody.put("coupon_code", coupon_code);
        jsonBody.put("discount_amount", discount_amount);
        jsonBody.put("dob", dob);

        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Dismissing here ends the dialog opened by updatePersonalinfo for the
                        // logged-in path.
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "Payment API >>> "
                                + response);
                        JSONObject jObject = null;
                        String message = "";

                        try {
                            jObject = new JSONObject(response);
                            message = jObject.getString("message");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            if (jObject != null && jObject.getInt("status") == 200) {

                                Log.d("DEBUGAPI", "200 status  >>> ");

                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();

                                try {
                                    if (jObject != null) {
                                        JSONObject jsonObject = jObject
                                                .getJSONObject("data");

                                        String walletPayment = jsonObject.getString("walletPayment");

                                        String webViewUrl = jsonObject.getString("webViewUrl");


                                        Bundle bundle = new Bundle();
                                        bundle.putString("payurl", webViewUrl);

                                        // The checkout event is logged only after a successful
                                        // response, just before the payment page opens.
                                        log_INITIATED_CHECKOUT();
                                        AppHelper.goToScreen(ctx, new PaymentFragment(), bundle);

                                        // The menu is replaced after the payment screen is
                                        // requested. updateMeta's success handler has already
                                        // replaced it once for the same save.
                                        MenuFragment menuFragment = new MenuFragment();
                                        FragmentTransaction menuTransaction = fragmentManager
                                                .beginTransaction();
                                        menuTransaction
                                                .replace(
                                                        R.id.menu_container,
                                                        menuFragment)
                                                .addToBackStack(null).commit();

                                    } else {

                                        Toast.makeText(getActivity(), "No Records Found!",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();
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
                    return requestBody == null ? null : requestBody
                            .getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    // Renew same package
    private void call_api_payment_same_package() throws JSONException {
        //get value from edittext
        weight = et_weight.getText().toString();
        // Renews the current package. The body holds the token, start date, wallet choice, coupon
        // fields, weight, height and dob, but no package ids, email or sex. Like call_api_payment,
        // it dismisses a pd shown earlier and creates none of its own.
        height = et_height.getText().toString();


        String json_url = "https://service.example/reNewSubscription2";


        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);

        jsonBody.put("starting_date", starting_date);

        jsonBody.put("wallet", wallet);
        jsonBody.put("coupon_code", coupon_code);
        jsonBody.put("discount_amount", discount_amount);
        jsonBody.put("weight", weight);
        jsonBody.put("height", height);
        jsonBody.put("dob", dob);


        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "Payment Same Package API >>> "
                                + response);
                        JSONObject jObject = null;
                        String message = "";

                        try {
                            jObject = new JSONObject(response);
                            message = jObject.getString("message");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            if (jObject != null && jObject.getInt("status") == 200) {


                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();

                                try {
                                    if (jObject != null) {
                                        JSONObject jsonObject = jObject
                                                .getJSONObject("data");

                                        String walletPayment = jsonObject.getString("walletPayment");

                                        // The payment address opens in an external app, while this
                                        // app moves to QuickView with context "pay" in the content
                                        // container.
                                        String webViewUrl = jsonObject.getString("webViewUrl");

                                        openWebPage(webViewUrl);
                                        QuickView quickRenew = new QuickView();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("context", "pay");
                                        quickRenew.setArguments(bundle);
                                        FragmentTransaction quickViewtransaction = fragmentManager
                                                .beginTransaction();
                                        // The same slide animations are passed for enter, exit,
                                        // pop enter and pop exit, so going back slides the same
                                        // way.
                                        quickViewtransaction.setCustomAnimations(
                                                android.R.anim.slide_in_left,
                                                android.R.anim.slide_out_right,
                                                android.R.anim.slide_in_left,
                                                android.R.anim.slide_out_right);
                                        quickViewtransaction.replace(R.id.content_container, quickRenew).addToBackStack(null).commit();


                                        MenuFragment menuFragment = new MenuFragment();
                                        FragmentTransaction menuTransaction = fragmentManager
                                                .beginTransaction();
                                        menuTransaction
                                                .replace(
                                                        R.id.menu_container,
                                                        menuFragment)
                                                .addToBackStack(null).commit();
                                    } else {

                                        Toast.makeText(getActivity(), "No Records Found!",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();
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
                    return requestBody == null ? null : requestBody
                            .getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    public void openWebPage(String url) {
        if (url == null) {
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
        openUrlIntent.setData(Uri.parse(url));

        startActivity(openUrlIntent);
    }

    //Update Address Information
    private void call_api_updateMeta() throws JSONException {
        //get value from edittext
        avenue_weekday = et_avenue_weekday.getText().toString();
        // Sends the weekday and weekend address for a logged-in user. On success it saves the
        // returned address into preferences and starts the payment request that fits context. It
        // is enqueued right after updatePersonalinfo, so the two run side by side, and payment
        // starts only when this one succeeds, whatever the other returns.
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


        String json_url = "https://service.example/api/v3/user/updateMeta";


        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        // Same mapping as registration: weekend under the plain keys and weekday under the *_work
        // keys.
        jsonBody.put("fullname", name_weekend);
        jsonBody.put("phone", mobile_weekend);
        jsonBody.put("area", area_weekend_id);
        jsonBody.put("block", block_weekend);
        jsonBody.put("street", street_weekend);
        jsonBody.put("avenue", avenue_weekend);
        jsonBody.put("house_number", house_weekend);
        jsonBody.put("floor", floor_weekend);

        jsonBody.put("fullname_work", name_weekday);
        jsonBody.put("phone_work", mobile_weekday);
        jsonBody.put("area_work", area_weekday_id);
        jsonBody.put("block_work", block_weekday);
        jsonBody.put("street_work", street_weekday);
        jsonBody.put("avenue_work", avenue_weekday);
        jsonBody.put("house_number_work", house_weekday);
        jsonBody.put("floor_work", floor_weekday);
        jsonBody.put("is_weekend_address_same", same_address_toggle);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A detached fragment drops the response, which also skips the payment
                        // step and leaves pd to onPause.
                        if (getActivity() == null) {
                            return;
                        }


                        Log.d("DEBUGAPI", "Update Meta API >>> "
                                + response);
                        JSONObject jObject = null;
                        String message = "";
                        try {
                            jObject = new JSONObject(response);
                            message = jObject.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {

                            if (jObject != null && jObject.getInt("status") == 200) {

                                try {
                                    if (jObject != null) {
                                        JSONObject jsonObject = jObject
                                                .getJSONObject("data");

                                        // The address comes back in data.user. Every key read
                                        // below must be present, or nothing is saved and no
                                        // payment request is sent.
                                        JSONObject aObject = jObject.getJSONObject("data");
                                        JSONObject oObject = aObject
                                                .getJSONObject("user");

                                        String username = oObject
                                                .getString("username");
                                        String fullname_work = oObject
                                                .getString("fullname_work");
                                        String fullname = oObject
                                                .getString("fullname");
                                        String email = oObject
                                                .getString("email");
                                        String website = oObject
                                                .getString("website");
                                        String mobile_number = oObject
                                                .getString("mobile_number");
                                        String phone = oObject
                                                .getString("phone");
                                        String phone_work = oObject
                                                .getString("phone_work");
                                        String area_id = oObject
                                                .getString("area_id");
                                        String area_work_id = oObject
                                                .getString("area_work_id");
                                        String avenue = oObject
                                                .getString("avenue");
                                        String block = oObject
                                                .getString("block");
                                        String street = oObject
                                                .getString("street");
                                        String street_work = oObject
                                                .getString("street_work");
                                        String house_number = oObject
                                                .getString("house_number");
                                        String avenue_work = oObject
                                                .getString("avenue_work");
                                        String block_work = oObject
                                                .getString("block_work");
                                        String house_number_work = oObject
                                                .getString("house_number_work");
                                        String floor = oObject
                                                .getString("floor");
                                        String floor_work = oObject
                                                .getString("floor_work");
                                        String api_token = oObject
                                                .getString("api_token");

                                        String is_weekend_address_same = oObject
                                                .getString("is_weekend_address_same");

                                        editor = sharedPrefs.edit();

                                        // Saves the server's copy of the address, so the next time
                                        // this screen opens it pre-fills from what the server
                                        // accepted.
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

                                        // Stored as the string the server returned. onCreateView
                                        // parses it back into the integer toggle.
                                        editor.putString(IS_WEEKEND_ADDRESS_SAME, is_weekend_address_same);


                                        editor.commit();

                                        // Any context other than "RenewSamePackage", compared
                                        // without regard to case, goes to the full payment
                                        // request, which picks new or renew by the stored package
                                        // id.
                                        if (!context.equalsIgnoreCase("RenewSamePackage")) {
                                            call_api_payment();
                                        } else {
                                            Log.d("DEBUGAPI", "RenewSamePackage  >>> ");
                                            call_api_payment_same_package();
                                        }

                                        // This menu replacement runs right after the payment
                                        // request is queued, before its answer arrives.
                                        MenuFragment menuFragment = new MenuFragment();
                                        FragmentTransaction menuTransaction = fragmentManager
                                                .beginTransaction();
                                        menuTransaction
                                                .replace(
                                                        R.id.menu_container,
                                                        menuFragment)
                                                .addToBackStack(null).commit();


                                    } else {

                                        Toast.makeText(getActivity(), "No Records Found!",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // On failure the progress dialog from the personal-info call is
                                // dismissed, because no payment request follows.
                                pd.dismiss();
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                // A network failure also ends the shared dialog, since no payment request follows.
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
                    return requestBody == null ? null : requestBody
                            .getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Shows the terms page in a dialog. Its done button either checks the guest's terms box or,
     * for everyone else, opens the confirmation dialog. The screen language is applied from
     * languageToLoad both before the page is loaded and after.
     */
    private void openTermsDialog() {
        Log.d("DEBUGAPI", "languageToLoad  >>> " + languageToLoad);
        AppHelper.setAppLang(ctx, languageToLoad);
        final Dialog d = new Dialog(ctx);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_terms_and_conditions);
        d.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        WebView webView = (WebView) d.findViewById(R.id.webview);
        Button btn_done = (Button) d.findViewById(R.id.btn_done);
        // DOM storage is on and the cache is cleared, so each opening loads the page fresh.
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);


        // These values are only logged and do not affect which page loads.
        String direction = ctx.getResources().getConfiguration().locale.getDisplayName();
        Log.d("DEBUGAPI", "locale.getDisplayName()  >>> " + direction);
        Log.d("DEBUGAPI", "Resources.getSystem().getConfiguration().locale  >>> " + Resources.getSystem().getConfiguration().locale);
        Log.d("DEBUGAPI", "Locale.getDefault().getLanguage()  >>> " + Locale.getDefault().getLanguage());
        // isAr picks between the Arabic and English terms pages.
        String url_str = AppHelper.isAr(ctx) ? "https://terms.example/app-terms-and-conditions/ar" : "https://terms.example/app-terms-and-conditions/en";
        webView.loadUrl(url_str);

        AppHelper.setAppLang(ctx, languageToLoad);

        // For a guest, tapping done ticks the checkbox, which sets is_terms_and_conditions through
        // its listener. The guest still has to press save again. For other users it moves straight
        // on to confirmation.
        btn_done.setOnClickListener(view1 -> {

            d.dismiss();
            if (context.equalsIgnoreCase("new_subscription") && logged_in_status == 0) {
                cb_terms_and_conditions.setChecked(true);
            } else {
                openSubscriptionConfirmationDialog();
            }

        });


    }

    /**
     * Shows a summary of the order before anything is sent: package, duration, price, start date,
     * contact and both addresses. Its action button sends the registration or the two update
     * requests, depending on the user's state when the screen opened.
     */
    private void openSubscriptionConfirmationDialog() {
        final Dialog d = new Dialog(ctx);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_subscription_confirmation);
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
        Button btn_action = (Button) d.findViewById(R.id.btn_action);
        ImageView iv_close = (ImageView) d.findViewById(R.id.iv_close);
        TextView tv_duration = (TextView) d.findViewById(R.id.tv_duration);
        TextView tv_fullname = (TextView) d.findViewById(R.id.tv_fullname);
        TextView tv_mobile = (TextView) d.findViewById(R.id.tv_mobile);
        TextView tv_package_name = (TextView) d.findViewById(R.id.tv_package_name);
        TextView tv_package_price = (TextView) d.findViewById(R.id.tv_package_price);
        TextView tv_start_date = (TextView) d.findViewById(R.id.tv_start_date);

        TextView tv_weekdays_address = (TextView) d.findViewById(R.id.tv_weekdays_address);
        TextView tv_weekend_address = (TextView) d.findViewById(R.id.tv_weekend_address);

        // The duration is copied from the summary view, so it shows the text parsed from the
        // package argument.
        tv_duration.setText(tv_package_duration.getText().toString());
        // The contact name and mobile come from the weekday fields.
        tv_fullname.setText(et_name_weekday.getText().toString());
        tv_mobile.setText(et_mobile_weekday.getText().toString());
        tv_package_name.setText(package_name);
        // After a successful coupon, the discounted amount is shown, rounded to three places by
        // AppHelper.round. Otherwise the price text from the package card is copied as it stands.
        if (!AppHelper.isEmptyString(amount_after_coupon)) {
            AppHelper.setTextWithCurrency(ctx, tv_package_price, String.valueOf(AppHelper.round(Float.parseFloat(amount_after_coupon), 3)));
        } else {
            tv_package_price.setText(tv_price.getText().toString());
        }


        tv_start_date.setText(starting_date);

        // Each address reads area, block, street, house, using localized labels. Avenue and floor
        // are left out of the summary.
        String weekdays_address = ss_areas_weekday.getSelectedItem()
                + ", " + ctx.getResources().getString(R.string.block) + " " + et_block_weekday.getText().toString()
                + ", " + ctx.getResources().getString(R.string.street) + " " + et_street_weekday.getText().toString()
                + ", " + ctx.getResources().getString(R.string.house) + " " + et_house_weekday.getText().toString();
        String weekend_address = ss_areas_weekend.getSelectedItem()
                + ", " + ctx.getResources().getString(R.string.block) + " " + et_block_weekend.getText().toString()
                + ", " + ctx.getResources().getString(R.string.street) + " " + et_street_weekend.getText().toString()
                + ", " + ctx.getResources().getString(R.string.house) + " " + et_house_weekend.getText().toString();

        tv_weekdays_address.setText(weekdays_address);
        tv_weekend_address.setText(weekend_address);


        // The dialog closes before the requests start. A JSONException while building a body is
        // printed and that request is not sent.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                if (context.equalsIgnoreCase("new_subscription") && logged_in_status == 0) {

                    try {
                        call_api_newregister();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Both updates are enqueued back to back without waiting. Only
                        // updateMeta's success continues to payment.
                        call_api_updatePersonalinfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        call_api_updateMeta();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

    }

    /**
     * Asks the server to price the entered code against the package price. On success it stores
     * the code, discount and new total for later requests, shows both amounts, and locks the code
     * field and apply button so the same session cannot apply a second code.
     */
    private void call_api_apply_coupon() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String json_url = "https://service.example/api/v3/apply_coupon";


        JSONObject jsonBody = new JSONObject();
        String original_price = "";

        // The original price argument is preferred. When it is absent, the amount parsed from the
        // duration text in onCreateView is sent instead.
        if (!AppHelper.isEmptyString(package_duration_original_price)) {
            original_price = package_duration_original_price;
        } else {
            original_price = total_amount;
        }
        jsonBody.put("total_amount", original_price);
        jsonBody.put("coupon_code", et_promo_code.getText().toString());


        Log.d("DEBUGAPI", "original_price  >>> " + original_price);


        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog closes before the detach check, so it never stays up after a
                        // late answer.
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "Apply Coupon API >>> "
                                + response);
                        JSONObject jObject = null;
                        String message = "";
                        try {
                            jObject = new JSONObject(response);
                            message = jObject.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jObject != null && jObject.getInt("status") == 200) {

                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();

                                try {
                                    if (jObject != null) {
                                        // The coupon details are in the first item of the "data"
                                        // array.
                                        JSONArray jsonArray = jObject
                                                .getJSONArray("data");

                                        JSONObject jObj = jsonArray.getJSONObject(0);


                                        // The stored code is the server's copy, not the typed
                                        // text, and it is what registration and payment send.
                                        coupon_code = jObj.getString("coupon_code");


                                        String coupon_type = jObj.getString("coupon_type");

                                        discount_amount = jObj.getString("coupon_discount");

                                        String coupon_discount_text = jObj.getString("coupon_discount_text");

                                        // Setting amount_after_coupon makes the confirmation
                                        // dialog show the discounted price instead of the package
                                        // card price.
                                        amount_after_coupon = jObj.getString("amount_after_coupon");


                                        // Both amounts are rounded to three places before being
                                        // shown with the currency.
                                        AppHelper.setTextWithCurrency(ctx, tv_discount_amount, String.valueOf(AppHelper.round(Float.parseFloat(discount_amount), 3)));
                                        AppHelper.setTextWithCurrency(ctx, tv_price_after_discount, String.valueOf(AppHelper.round(Float.parseFloat(amount_after_coupon), 3)));

                                        // The field and button are locked only on success, so a
                                        // rejected code can be corrected and sent again.
                                        et_promo_code.setFocusable(false);
                                        btn_apply.setClickable(false);
                                        ll_discount_amount.setVisibility(View.VISIBLE);
                                        ll_price_after_discount.setVisibility(View.VISIBLE);
                                    } else {

                                        Toast.makeText(getActivity(), "No Records Found!",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // A non-200 status shows the server's message and leaves the
                                // coupon fields as they were.
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();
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
                    return requestBody == null ? null : requestBody
                            .getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Logs in with the typed mobile number and password and the current FCM token. On success it
     * stores the returned token and the three account flags in preferences. It changes nothing on
     * screen except an error toast.
     */
    private void call_api_autoSignIn() throws JSONException {
        //get value from edittext
        String mobile_number = et_username.getText().toString();


        String password = et_password.getText().toString();

        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);


        String json_url = "https://service.example/api/v3/user/login";
        Log.d("DEBUGAPI", "json_url  >>> " + json_url);


        JSONObject jsonBody = new JSONObject();
        jsonBody.put("mobile_number", mobile_number);
        jsonBody.put("password", password);
        // The token sent is whatever the field holds now, the cached value until Firebase has
        // answered.
        jsonBody.put("fcm_token", fcm_token);


        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "auto Login API >>> "
                                + response);

                        JSONObject jObject = null;
                        String message = "";

                        try {
                            jObject = new JSONObject(response);
                            message = jObject.getString("message");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            if (jObject != null && jObject.getInt("status") == 200) {


                                if (jObject != null) {
                                    try {
                                        JSONObject jsonObject = jObject
                                                .getJSONObject("data");
                                        JSONObject oObject = jsonObject.getJSONObject("user");
                                        String api_token = oObject
                                                .getString("api_token");


                                        // The same flags that registration writes, so later
                                        // screens treat the user as logged in.
                                        editor.putString(API_TOKEN,
                                                api_token);

                                        editor.putInt("HAVE_ACCOUNT_STATUS", 1);
                                        editor.putInt("USER_ACCOUNT_VERIFIED", 1);

                                        editor.putInt(LOGGED_IN_STATUS, 1);

                                        editor.commit();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            } else {

                                // A failed login shows the server's message. No progress dialog is
                                // involved, so there is nothing to dismiss.
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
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
                    return requestBody == null ? null : requestBody
                            .getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }


        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }


    // Log initiated checkout

    public void log_INITIATED_CHECKOUT() {
        // Records the standard checkout-started event through the app events logger created in
        // onCreateView.
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
    }
}
