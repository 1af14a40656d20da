/*
 * Shows the user's stored meal subscription and lets them renew it, either with the same package
 * or by going to the package list for a different one. onCreateView loads the subscription and
 * profile from shared preferences. initViews fills the screen and starts a background fetch that
 * stores the package's durations in package_durations. Renewing the same package runs a
 * personal-info dialog, then a confirm dialog, then either the stored duration or one picked in a
 * duration spinner; call_api_payment then posts the renewal and opens the returned payment page.
 * The click handlers write wallet, coupon_code, discount_amount, weight, height and dob, and the
 * payment request reads them.
 */
package net.brivaria.babydobox;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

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

/**
 * The host must be an AppCompatActivity whose layout holds toolbar_title, content_container and
 * menu_container, because onCreateView casts the activity to find the toolbar and the navigation
 * code replaces fragments in those two containers.
 */
public class RenewSubscription extends Fragment {
    /**
     * Root view inflated in onCreateView; initViews finds every widget through it, so it must be
     * set before initViews runs. Click listeners below name their own parameter v, which hides
     * this field inside them.
     */
    View v;
    TextView tv_price,tv_currency;
    FragmentManager fragmentManager;
    /**
     * Discounted package price from preferences; call_api_apply_coupon sends it as total_amount
     * only when original_price is empty.
     */
    String total_amount;
    /**
     * Full package price from preferences; when it is not empty, the coupon request sends it as
     * total_amount in place of the discounted price.
     */
    String original_price = "";
    Context ctx;
    /**
     * One progress dialog shared by the payment and coupon requests. Each call replaces it with a
     * new dialog, and each response or error handler dismisses whichever dialog the field holds at
     * that moment.
     */
    ProgressDialog pd;
    Button btn_renew_different_package,btn_renew_same_package;
    String json_url;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Keys into the "net.brivaria.babydobox" preferences file; they must match the keys the
     * values were written under. onCreateView also reads the keys "IS_FUTURE_SUBSCRIPTION", "DOB",
     * "SUBSCRIPTION_END_DATE" and "new_starting_date" as literals.
     */
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String USER_ID = "USER_ID";
    private static final String API_TOKEN = "API_TOKEN";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    private static final String SUBSCRIBED_PACKAGE_TITLEEN = "SUBSCRIBED_PACKAGE_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_TITLEAR = "SUBSCRIBED_PACKAGE_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_DETAILSEN = "SUBSCRIBED_PACKAGE_DETAILSEN";
    private static final String SUBSCRIBED_PACKAGE_DETAILSAR = "SUBSCRIBED_PACKAGE_DETAILSAR";
    private static final String SUBSCRIBED_PACKAGE_COUNT_DAY = "SUBSCRIBED_PACKAGE_COUNT_DAY";
    private static final String SUBSCRIBED_PACKAGE_MEALS_COUNT = "SUBSCRIBED_PACKAGE_MEALS_COUNT";
    private static final String SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT = "SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT";
    private static final String SUBSCRIBED_PACKAGE_PRICE = "SUBSCRIBED_PACKAGE_PRICE";
    private static final String SUBSCRIBED_PACKAGE_DURATION_ID = "SUBSCRIBED_PACKAGE_DURATION_ID";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEEN = "SUBSCRIBED_PACKAGE_DURATION_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEAR = "SUBSCRIBED_PACKAGE_DURATION_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_ID = "SUBSCRIBED_PACKAGE_ID";
    private static final String SUBSCRIBED_PACKAGE_PHOTO = "SUBSCRIBED_PACKAGE_PHOTO";
    private static final String EMAIL = "EMAIL";
    private static final String WEIGHT = "WEIGHT";
    private static final String HEIGHT = "HEIGHT";
    private static final String SEX = "SEX";
    TextView tv_lbl_balance_no,tv_lbl_balance_yes,tv_duration_1,tv_food_package;
    String sum_point;
    TextView toolbarTextView,tv_package_details,tv_description,tv_content;
    EditText et_promo_code;
    ScrollView sv_root;
    Button btn_apply;
    String api_token = "";
    String id, title,context;
    /**
     * Stays 0 unless preferences say 1, and only the value 1, together with a stored USER_ID,
     * makes onCreateView load the account fields.
     */
    int logged_in_status = 0;
    /**
     * Selects what the two renew buttons do: 0 sends the user to the package list, 1 and 2 allow
     * renewal, and 3 only shows a message. Any other value makes both buttons do nothing.
     */
    int subscription_status = 0;
    String is_subscription,remind_day="",email="",weight="",height="",gender="",dob="";
    ImageView iv_img,iv_symbol;
    private Calendar myCalendar;
    Dialog subscription_dialog;
    String starting_date="";
    String subscribed_package_titleen="",subscribed_package_titlear="",subscribed_package_detailsen="",subscribed_package_detailsar="",subscribed_package_count_day="",subscribed_package_meals_count="",subscribed_package_price_after_discount="",subscribed_package_price="",subscribed_package_photo="";
    TextView tv_package_name,tv_package_meal_count,tv_package_duration,tv_price_after_discount,tv_discount_amount,tv_price_1,tv_price_after_discount_1;
    TextView tv_balance;
    String lang = "en";
    /**
     * "1" when the user picked Yes to pay from the balance, "0" for No. It is sent unchanged as
     * wallet in the payment body.
     */
    String wallet = "0";
    LinearLayout ll_discount_amount,ll_price_after_discount,ll_balance;
    String openDialog="";
    Dialog dialog_renew_same_package;
    String meal_duration = "";
    String meal_duration_id = "";
    /**
     * Spinner in the subscription dialog; it is looked up again and refilled each time that dialog
     * opens.
     */
    SearchableSpinner ss_meal_duration;
    /**
     * Labels shown in the spinner, one for each duration in package_durations and in the same
     * order.
     */
    List<String> list_meal_duration = new ArrayList<String>();
    /**
     * Bare duration titles, kept in the same order as the labels.
     */
    List<String> list_meal_duration_title = new ArrayList<String>();
    /**
     * Durations of the current package. Each successful package response replaces the whole list.
     * The spinner is built from it when the dialog opens, so the spinner is empty if that response
     * has not arrived yet.
     */
    ArrayList<FoodPackageDuration> package_durations = new ArrayList<FoodPackageDuration>();
    /**
     * Maps each spinner label to its duration id so the selected label can be turned back into an
     * id. Two durations with the same label keep only the later id.
     */
    HashMap<String, String> hashMap_meal_duration = new HashMap<String, String>();
    AppEventsLogger logger;
    /**
     * "1" blocks both renew paths for subscription status 1 and 2 with a validation toast. When
     * the key is absent it is "0", and renewal goes ahead.
     */
    String is_future_subscription ="";
    String  subscription_end_date;
    /**
     * Read from the lower-case preference key "new_starting_date" and sent as starting_date in the
     * payment body. It is null when the user is not logged in.
     */
    String new_subscription_start_date;
    /**
     * Duration id of the current subscription. Choosing No in the confirm dialog renews with this
     * id. call_api_payment's parameter has the same name and hides it there.
     */
    String package_duration_id;
    /**
     * Package id from preferences, used both to fetch the durations and as package_id in the
     * payment body. Only the duration id differs between the two renewal choices.
     */
    String package_id;
    /**
     * Filled only from a successful coupon response; until then the payment body carries an empty
     * string.
     */
    String coupon_code = "";
    /**
     * Discount returned by the coupon response as text; it is sent unchanged with the payment.
     */
    String discount_amount = "";
    String content, language;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.renew_subscription_screen,
                container, false);
        ctx = getActivity();
        // The file name must be the same one the login and subscription screens wrote to, or every
        // read below returns its default.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        // Read before the login check, so a stored token still reaches the package request when
        // LOGGED_IN_STATUS is not 1.
        api_token =  sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        // Fragment transactions made through this manager replace this screen in content_container
        // and push it on the back stack, so Back returns here.
        fragmentManager = getFragmentManager();
        // Event logger used by log_INITIATED_CHECKOUT when the payment page is about to open.
        logger = AppEventsLogger.newLogger(getActivity());
        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        // Read even for logged-out users, so the buttons' checks never see null here.
        is_future_subscription = sharedPrefs.getString("IS_FUTURE_SUBSCRIPTION", "0");
        // Unless both conditions hold, the fields keep their initial values: subscription_status
        // stays 0, so both renew buttons lead to the package list, and package_id stays null for
        // the package request.
        if (sharedPrefs.contains(USER_ID) && logged_in_status == 1) {
            id = sharedPrefs.getString(USER_ID, null);
            api_token =  sharedPrefs.getString(API_TOKEN, null);
            package_id =  sharedPrefs.getString(PACKAGE_ID, null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            Log.d("DEBUGAPI", "Existing package duration id >>> " + package_duration_id);
            is_subscription =  sharedPrefs.getString(IS_SUBSCRIPTION, null);
            remind_day =  sharedPrefs.getString(REMIND_DAY, null);
            sum_point =  sharedPrefs.getString(SUM_POINT, null);
            subscription_status = sharedPrefs.getInt(SUBSCRIPTION_STATUS, 0);
            subscribed_package_titleen = sharedPrefs.getString(SUBSCRIBED_PACKAGE_TITLEEN, "");
            subscribed_package_titlear = sharedPrefs.getString(SUBSCRIBED_PACKAGE_TITLEAR, "");
            subscribed_package_detailsen = sharedPrefs.getString(SUBSCRIBED_PACKAGE_DETAILSEN, "");
            subscribed_package_detailsar = sharedPrefs.getString(SUBSCRIBED_PACKAGE_DETAILSAR, "");
            subscribed_package_count_day = sharedPrefs.getString(SUBSCRIBED_PACKAGE_COUNT_DAY, "");
            subscribed_package_meals_count = sharedPrefs.getString(SUBSCRIBED_PACKAGE_MEALS_COUNT, "");
            subscribed_package_price_after_discount = sharedPrefs.getString(SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT, "");
            subscribed_package_price = sharedPrefs.getString(SUBSCRIBED_PACKAGE_PRICE, "");
            subscribed_package_photo = sharedPrefs.getString(SUBSCRIBED_PACKAGE_PHOTO, "");
            // total_amount and original_price take the discounted and full prices, so the coupon
            // request can use either one.
            total_amount = subscribed_package_price_after_discount;
            original_price = sharedPrefs.getString(SUBSCRIBED_PACKAGE_PRICE, "");
            email = sharedPrefs.getString(EMAIL, "");
            weight = sharedPrefs.getString(WEIGHT, "");
            height = sharedPrefs.getString(HEIGHT, "");
            dob = sharedPrefs.getString("DOB", "");
            gender = sharedPrefs.getString(SEX, "");
            subscription_end_date = sharedPrefs.getString("SUBSCRIPTION_END_DATE", "");
            // This key is written in lower case, unlike the other keys.
            new_subscription_start_date = sharedPrefs.getString("new_starting_date", "");
        }
        // The "DEBUGAPI" tag groups the diagnostic logging of this screen.
        Log.d("DEBUGAPI", "subscribed_package_price_after_discount >>> " + subscribed_package_price_after_discount);
        Log.d("DEBUGAPI", "subscribed_package_count_day >>> " + subscribed_package_count_day);
        Log.d("DEBUGAPI", "subscription_end_date  >>> " + subscription_end_date);
        Log.d("DEBUGAPI", "new_subscription_start_date  >>> " + new_subscription_start_date);

        // lang stays "en" unless AppHelper.isAr reports Arabic. Only these two values are handled
        // below.
        if (AppHelper.isAr(ctx) == true){
            lang = "ar";
        }
        // Must run after the preference fields are loaded, because it both renders them and sends
        // package_id in the package request.
        initViews();
        // The toolbar title belongs to the activity layout, not to v, so it is looked up on the
        // activity.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.renew_subscription));
        return v;
    }

    private void initViews() {
        // A view rebuilt after Back shows "No" and no coupon, so the choices start over with it.
        wallet = "0";
        coupon_code = "";
        discount_amount = "";
        try {
            // Volley sends the request while the widgets are being looked up below. Its response
            // only writes package_durations, so it does not depend on those views.
            call_api_package();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        btn_apply = v.findViewById(R.id.btn_apply);
        et_promo_code = v.findViewById(R.id.et_promo_code);
        tv_discount_amount = v.findViewById(R.id.tv_discount_amount);
        tv_price_after_discount = v.findViewById(R.id.tv_price_after_discount);
        ll_discount_amount = v.findViewById(R.id.ll_discount_amount);
        ll_price_after_discount = v.findViewById(R.id.ll_price_after_discount);

        btn_renew_different_package = v.findViewById(R.id.btn_renew_different_package);
        btn_renew_same_package = v.findViewById(R.id.btn_renew_same_package);
        iv_symbol = v.findViewById(R.id.iv_symbol);
        ll_balance = v.findViewById(R.id.ll_balance);
        sv_root = v.findViewById(R.id.sv_root);
        tv_balance = v.findViewById(R.id.tv_balance);
        tv_currency = v.findViewById(R.id.tv_currency);
        tv_lbl_balance_no = v.findViewById(R.id.tv_lbl_balance_no);
        tv_lbl_balance_yes = v.findViewById(R.id.tv_lbl_balance_yes);
        tv_package_duration = v.findViewById(R.id.tv_package_duration);
        tv_package_meal_count = v.findViewById(R.id.tv_package_meal_count);
        tv_package_name = v.findViewById(R.id.tv_package_name);
        tv_package_details = v.findViewById(R.id.tv_package_details);
        tv_price = v.findViewById(R.id.tv_price);
        tv_description = v.findViewById(R.id.tv_description);
        tv_duration_1 = v.findViewById(R.id.tv_duration_1);
        tv_food_package = v.findViewById(R.id.tv_food_package);
        tv_price_1= v.findViewById(R.id.tv_price_1);
        tv_price_after_discount_1= v.findViewById(R.id.tv_price_after_discount_1);
        iv_img =  v.findViewById(R.id.iv_img);
        // Glide loads the photo only when a URL was stored; otherwise iv_img keeps its layout
        // content.
        if(!AppHelper.isEmptyString(subscribed_package_photo)) {
            Glide.with(ctx)
                    .load(subscribed_package_photo)
                    .into(iv_img);
        }
        // English texts are shown only when lang is "en". A missing title leaves the layout text
        // in place, while missing details hide both detail views.
        if (lang.equalsIgnoreCase("en")){
            if (!AppHelper.isEmptyString(subscribed_package_titleen)){
                tv_package_name.setText(subscribed_package_titleen);
                tv_food_package.setText(subscribed_package_titleen);
            }
            if (!AppHelper.isEmptyString(subscribed_package_detailsen)){
                tv_package_details.setText(subscribed_package_detailsen);
                tv_description.setText(subscribed_package_detailsen);
            }
            else {
                tv_package_details.setVisibility(View.GONE);
                tv_description.setVisibility(View.GONE);
            }
        }
        // The Arabic branch mirrors the English one, using the Ar fields.
        if (lang.equalsIgnoreCase("ar")){
            if (!AppHelper.isEmptyString(subscribed_package_titlear)){
                tv_package_name.setText(subscribed_package_titlear);
                tv_food_package.setText(subscribed_package_titlear);
            }
            if (!AppHelper.isEmptyString(subscribed_package_detailsar)){
                tv_package_details.setText(subscribed_package_detailsar);
                tv_description.setText(subscribed_package_detailsar);
            }
            else {
                tv_package_details.setVisibility(View.GONE);
                tv_description.setVisibility(View.GONE);
            }
        }
        // With a meal count of "3", the label reads "3 " followed by the meals_a_day string. The
        // duration label below is built the same way from the day count.
        if (!AppHelper.isEmptyString(subscribed_package_meals_count)){
            tv_package_meal_count.setText(subscribed_package_meals_count + " " + ctx.getResources().getString(R.string.meals_a_day));
        }
        if (!AppHelper.isEmptyString(subscribed_package_count_day)){
            tv_package_duration.setText(subscribed_package_count_day + " " + ctx.getResources().getString(R.string.days_subscription));
            tv_duration_1.setText(subscribed_package_count_day);
        }
        if (!AppHelper.isEmptyString(subscribed_package_price)){
            // The full price goes through AppHelper.setTextWithCurrency, while the discounted
            // price is written as plain text into two views.
            AppHelper.setTextWithCurrency(ctx,tv_price_1, subscribed_package_price);
        }
        if (!AppHelper.isEmptyString(subscribed_package_price_after_discount)){
            tv_price.setText(subscribed_package_price_after_discount);
            tv_price_after_discount_1.setText(subscribed_package_price_after_discount);
        }
        // The balance row shows only when sum_point is present and not exactly "0"; a value such
        // as "0.0" fails that equality and keeps the row visible.
        if (!AppHelper.isEmptyString(sum_point)){
            AppHelper.setTextWithCurrency(ctx,tv_balance, sum_point);
            if (sum_point.equalsIgnoreCase("0")){
                ll_balance.setVisibility(View.GONE);
            }
        }
        else {
            ll_balance.setVisibility(View.GONE);
        }
        // No and Yes form a two-part toggle. Each sets wallet and swaps the filled and outlined
        // backgrounds and the text colors of both labels, so exactly one looks selected.
        tv_lbl_balance_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wallet = "0";
                tv_lbl_balance_no.setBackgroundResource(R.drawable.border_blue_fill_left);
                tv_lbl_balance_yes.setBackgroundResource(R.drawable.border_white_fill_right);
                tv_lbl_balance_no.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_lbl_balance_yes.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            }
        });
        tv_lbl_balance_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wallet = "1";
                tv_lbl_balance_yes.setBackgroundResource(R.drawable.border_blue_fill_right);
                tv_lbl_balance_no.setBackgroundResource(R.drawable.border_white_fill_left);
                tv_lbl_balance_yes.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_lbl_balance_no.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            }
        });
        // The typed code is checked only for emptiness here; the server decides whether it is
        // valid.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(AppHelper.isEmpty(et_promo_code)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_enter_discount_code),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    try {
                        call_api_apply_coupon();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Different package: status 0 shows a message and opens the package list with only
        // screen_context. Status 1 or 2 opens it with context RenewDifferentPackage unless a
        // future subscription exists. Status 3 only shows a message.
        btn_renew_different_package.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (subscription_status == 0) {
                    Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_0), Toast.LENGTH_LONG).show();
                    FoodPackages pack = new FoodPackages();
                    Bundle args = new Bundle();
                    args.putString("screen_context", "demo");
                    pack.setArguments(args);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    ft.replace(R.id.content_container, pack).addToBackStack(null).commit();
                }
                else if (subscription_status == 1) {
                    if (is_future_subscription.equalsIgnoreCase("1")){
                        Toast.makeText(getActivity(), ctx.getResources().getString(R.string.future_subscription_exist_validation), Toast.LENGTH_LONG).show();
                    }
                    else {
                        FoodPackages pack = new FoodPackages();
                        Bundle args = new Bundle();
                        args.putString("context", "RenewDifferentPackage");
                        args.putString("screen_context", "demo");
                        pack.setArguments(args);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        ft.replace(R.id.content_container, pack).addToBackStack(null).commit();
                    }
                }
                else if (subscription_status == 2) {
                    if (is_future_subscription.equalsIgnoreCase("1")){
                        Toast.makeText(getActivity(), ctx.getResources().getString(R.string.future_subscription_exist_validation), Toast.LENGTH_LONG).show();
                    }
                    else {
                        FoodPackages pack = new FoodPackages();
                        Bundle args = new Bundle();
                        args.putString("context", "RenewDifferentPackage");
                        args.putString("screen_context", "demo");
                        pack.setArguments(args);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        ft.replace(R.id.content_container, pack).addToBackStack(null).commit();
                    }
                }
                else if (subscription_status == 3) {
                    Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_3), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same package: status 0 opens the package list with no arguments. Status 1 or 2 starts
        // the personal-info, confirm and payment chain unless a future subscription exists. Status
        // 3 only shows a message.
        btn_renew_same_package.setOnClickListener(
                v -> {
                    if (subscription_status == 0) {
                        Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_0), Toast.LENGTH_LONG).show();
                        FoodPackages pack = new FoodPackages();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        ft.replace(R.id.content_container, pack).addToBackStack(null).commit();
                    }
                    else if (subscription_status == 1) {
                        if (is_future_subscription.equalsIgnoreCase("1")){
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.future_subscription_exist_validation), Toast.LENGTH_LONG).show();
                        }
                        else {
                            openPersonalInfoDialog();
                        }
                    }
                    else if (subscription_status == 2) {
                        if (is_future_subscription.equalsIgnoreCase("1")){
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.future_subscription_exist_validation), Toast.LENGTH_LONG).show();
                        }
                        else {
                            openPersonalInfoDialog();
                        }
                    }

                    else if (subscription_status == 3) {
                        Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_3), Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Collects date of birth, height and weight before renewal, starting from the stored values,
     * and opens the confirm dialog only when all three are present.
     */
    private void openPersonalInfoDialog(){
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        Button btn_action = dialog.findViewById(R.id.btn_action);
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        EditText et_weight =  dialog.findViewById(R.id.et_weight);
        EditText et_height =  dialog.findViewById(R.id.et_height);
        TextView tv_date =  dialog.findViewById(R.id.tv_date);
        // The date view is filled from the dob field, and the picker writes back into that field,
        // so the check on dob below sees the latest choice.
        setupDOBField(tv_date);
        if (!AppHelper.isEmptyString(weight)){
            et_weight.setText(weight);
        }
        if (!AppHelper.isEmptyString(height)){
            et_height.setText(height);
        }
        btn_action.setOnClickListener(view -> {
            // The checks run in the order date, height, weight, and only the first failure is
            // reported. Date of birth is checked through the dob field, not the view.
            if(AppHelper.isEmptyString(dob)) {
                Toast.makeText(ctx, ctx.getString(R.string.please_choose_dob),Toast.LENGTH_SHORT).show();
                return;
            }
            if(AppHelper.isEmpty(et_height)) {
                Toast.makeText(ctx, ctx.getString(R.string.height_is_required),Toast.LENGTH_SHORT).show();
                et_height.setError(ctx.getString(R.string.please_enter_height));
                return;
            }
            if(AppHelper.isEmpty(et_weight)) {
                Toast.makeText(ctx, ctx.getString(R.string.weight_is_required),Toast.LENGTH_SHORT).show();
                et_weight.setError(ctx.getString(R.string.please_enter_weight));
                return;
            }
            // height and weight are overwritten only after every check passes. The payment body
            // reads them from these fields.
            weight = et_weight.getText().toString();
            height = et_height.getText().toString();
            dialog.dismiss();
            openRenewSamePackageDialog();
        });
        // Closing, like Back on this cancelable dialog, discards edits without starting renewal. A
        // date already picked stays in dob.
        iv_close.setOnClickListener(
                view -> {
                    dialog.dismiss();
                });
    }
    /**
     * Shows any stored date of birth and wires the date view to open a date picker. The picker
     * writes its choice into dob through updateDOBField.
     */
    private void setupDOBField(TextView tv_date) {
        if (!AppHelper.isEmptyString(dob)) {
            tv_date.setText(dob);
            tv_date.setTextColor(getContext().getResources().getColor(R.color.form_field_text_color));
        }
        // A fresh calendar at the current time each time the dialog opens, so the picker starts at
        // today rather than at the stored birth date.
        myCalendar = Calendar.getInstance();
        // DatePickerDialog reports a zero-based month, the same as Calendar.MONTH, so the values
        // are copied without adjustment.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDOBField(tv_date);
        };
        tv_date.setOnClickListener(view -> {
            new DatePickerDialog(getActivity(), R.style.datepicker, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        });
    }
    /**
     * Locale.US keeps the yyyy-MM-dd text in ASCII digits even when the app runs in Arabic. That
     * text becomes dob and is sent unchanged as dob in the payment body.
     */
    private void updateDOBField(TextView tv_date) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dob = sdf.format(myCalendar.getTime());
        Log.d("DEBUGAPI", "dob  >>> " + dob);
        tv_date.setText(sdf.format(myCalendar.getTime()));
        tv_date.setTextColor(getContext().getResources().getColor(R.color.form_field_text_color));
    }
    /**
     * Asks whether to renew with a different duration. No renews at once with the stored duration
     * id, and Yes opens the duration picker.
     */
    private void openRenewSamePackageDialog(){
        openDialog = "renew_same_package_dialog";
        dialog_renew_same_package = new Dialog(ctx);
        dialog_renew_same_package.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_renew_same_package.setContentView(R.layout.dialog_renew_same_package);
        dialog_renew_same_package.setCancelable(true);
        dialog_renew_same_package.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_renew_same_package.show();
        Button btn_no = dialog_renew_same_package.findViewById(R.id.btn_no);
        Button btn_yes = dialog_renew_same_package.findViewById(R.id.btn_yes);
        ImageView iv_close = dialog_renew_same_package.findViewById(R.id.iv_close);
        TextView tv_cur_subscription_expiry = dialog_renew_same_package.findViewById(R.id.tv_cur_subscription_expiry);
        // The layout text holds the placeholder xxx, which is replaced by the stored subscription
        // end date.
        String label = tv_cur_subscription_expiry.getText().toString();
        label = label.replace("xxx", subscription_end_date);
        tv_cur_subscription_expiry.setText(label);
        // No keeps the current duration: the payment request is sent with the stored
        // package_duration_id.
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_renew_same_package.dismiss();
                try {
                    call_api_payment(package_duration_id);
                    Log.d("DEBUGAPI", "Existing package duration id >>> " + package_duration_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Yes moves to the duration picker; payment is then sent with the chosen duration instead.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_renew_same_package.dismiss();
                openRenewSubscriptionDialog();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_renew_same_package.dismiss();
            }
        });
    }
    /**
     * Opens the package list in RenewSamePackage mode, passing the stored package and duration
     * ids. It also passes the title in the current language, which is empty when that title is
     * empty.
     */
    private void goToFoodPackagesScreen(){
        FoodPackages pack = new FoodPackages();
        Bundle args = new Bundle();
        args.putString("context", "RenewSamePackage");
        args.putString("package_id", package_id);
        args.putString("package_duration_id", package_duration_id);
        String title = "";
        if (lang.equalsIgnoreCase("en")){
            title = subscribed_package_titleen;
        }
        if (lang.equalsIgnoreCase("ar")){
            title = subscribed_package_titlear;
        }
        args.putString("package_title", title);
        pack.setArguments(args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.content_container, pack).addToBackStack(null).commit();
    }
    /**
     * Duration picker for renewing the same package. The package title is shown in red, the other
     * rows are hidden, and only the duration can be chosen.
     */
    private void openRenewSubscriptionDialog(){
        openDialog = "subscription_dialog";
        subscription_dialog = new Dialog(ctx);
        subscription_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscription_dialog.setContentView(R.layout.dialog_subscription);
        subscription_dialog.setCancelable(true);
        subscription_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subscription_dialog.show();
        ss_meal_duration = subscription_dialog.findViewById(R.id.ss_meal_duration);
        // The spinner is filled from package_durations as it stands when the dialog opens. Later
        // package responses do not refresh an open dialog.
        setupMealDurationSearchableSpinner(ss_meal_duration);
        RelativeLayout rl_meal_pack =  subscription_dialog.findViewById(R.id.rl_meal_pack);
        RelativeLayout rl_subscription_start_date =  subscription_dialog.findViewById(R.id.rl_subscription_start_date);
        TextView tv_meal_pack = subscription_dialog.findViewById(R.id.tv_meal_pack);
        TextView tv_subscription_start_date = subscription_dialog.findViewById(R.id.tv_subscription_start_date);
        Button btn_choose_now = subscription_dialog.findViewById(R.id.btn_choose_now);
        Button btn_view = subscription_dialog.findViewById(R.id.btn_view);
        rl_meal_pack.setVisibility(View.GONE);
        rl_subscription_start_date.setVisibility(View.GONE);
        tv_subscription_start_date.setVisibility(View.GONE);
        btn_view.setVisibility(View.GONE);
        if (lang.equalsIgnoreCase("ar")){
            tv_meal_pack.setText(subscribed_package_titlear);
        }
        else {
            tv_meal_pack.setText(subscribed_package_titleen);
        }
        tv_meal_pack.setTextColor(ctx.getResources().getColor(R.color.red2));
        // meal_duration_id stays empty until the spinner reports a selection, and it keeps an
        // earlier choice across openings of this dialog.
        btn_choose_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("DEBUGAPI", "meal_duration_id  >>> " +meal_duration_id);

                if(AppHelper.isEmptyString(meal_duration_id)) {
                    Toast.makeText(ctx, ctx.getString(R.string.pack_duration_missing),Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    subscription_dialog.dismiss();
                    try {
                        call_api_payment(meal_duration_id);
                        Log.d("DEBUGAPI", "New package duration id >>> " + meal_duration_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the renewal for the stored package with the given duration id and the shared profile,
     * wallet and coupon fields. On status 200 it opens the payment page from the response.
     */
    private void call_api_payment(String package_duration_id) throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The spinner can be cancelled by the user. Nothing links it to the request, so a cancel
        // only hides it and the response is still handled.
        pd.setCancelable(true);
        pd.show();
        Log.d("DEBUGAPI", "json_url  >>> " + "https://meals.example/reNewSubscription2");
        // Every value comes from a field set earlier. Coupon fields are empty strings unless a
        // coupon was applied, and wallet is "0" unless Yes was tapped.
        JSONObject JsonBody = new JSONObject();
        JsonBody.put("api_token",api_token);
        JsonBody.put("weight",weight);
        JsonBody.put("height",height);
        JsonBody.put("dob",dob);
        JsonBody.put("starting_date",new_subscription_start_date);
        JsonBody.put("package_id",package_id);
        JsonBody.put("package_duration_id",package_duration_id);
        JsonBody.put("wallet",wallet);
        JsonBody.put("coupon_code",coupon_code);
        JsonBody.put("discount_amount",discount_amount);

        final String requestBody = JsonBody.toString();

        // The listener and error handler run on the main thread, so they can update views and show
        // toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://meals.example/reNewSubscription2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // The fragment may be detached by the time the response arrives. Returning here
                // skips toasts and navigation that would need an activity.
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Payment API >>> " + response);
                JSONObject parent = null;
                String message = "";
                String url = null;
                try {
                    // If the body is JSON but lacks message, parent is still set and message stays
                    // "", so the status check below runs anyway.
                    parent = new JSONObject(response);
                    message = parent.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // parent is null only when the body is not JSON; nothing is shown in that case.
                if (parent == null) {
                    return;
                }
                int status = 0;
                try {
                    // A missing or non-integer status throws and lands in the outer catch, so the
                    // user sees no message.
                    status = parent.getInt("status");
                    if (status == 200) {
                        // Arabic users see a local success string, and others see the server's
                        // message.
                        if (AppHelper.isAr(ctx) == true) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.renew_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                        try {
                            if (parent != null) {
                                JSONObject result = parent.getJSONObject("data");
                                // data must carry both walletPayment and webViewUrl. If either is
                                // missing, getString throws and the payment page is not opened.
                                String walletPayment = result.getString("walletPayment");
                                url = result.getString("webViewUrl");
                                Bundle bundle = new Bundle();
                                bundle.putString("payurl", url);
                                // The checkout event is logged only once a payment URL has been
                                // read, just before moving to the payment screen.
                                log_INITIATED_CHECKOUT();
                                // The URL is handed to PaymentFragment under the key payurl.
                                AppHelper.goToScreen(ctx, new PaymentFragment(), bundle);
                                // menu_container also gets a fresh MenuFragment, pushed on the
                                // back stack alongside the payment screen.
                                MenuFragment menuFragment = new MenuFragment();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.menu_container, menuFragment).addToBackStack(null).commit();
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For any status other than 200, only the server's message is shown. The
                        // chosen duration and coupon stay in the fields for another try.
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
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };
            // Turns off Volley's response cache so each renewal goes to the server.
            stringRequest.setShouldCache(false);
            // The request runs on the queue held by MySingleton for this activity.
            MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Fetches the stored package and rebuilds package_durations from its durations list. Nothing
     * is shown on screen; failures other than network errors are only logged.
     */
    private void call_api_package() throws JSONException {
        Log.d("DEBUGAPI", "INSIDE SINGLE PACKAGE REQUEST");
        Log.d("DEBUGAPI", "package_id >>> " + package_id);
        // id and api_token travel in the query string, added by plain concatenation, so a null
        // package_id appears as the text null.
        String finalUrl = "https://meals.example/api/v3/package" + "?id=" + package_id + "&api_token=" + api_token;
        JSONObject JsonBody = new JSONObject();
        JsonBody.put("id", package_id);
        JsonBody.put("api_token", api_token);

        final String requestBody = JsonBody.toString();

        // The same two values are also put in a JSON body that getBody returns with this GET
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "Single Package API >>> " + response);
                JSONObject parent = null;
                try {
                    parent = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not JSON ends the handler without touching package_durations.
                if (parent == null) {
                    return;
                }
                try {
                    int status = parent.getInt("status");
                    // Any status other than 200 returns quietly and leaves package_durations as it
                    // was, which is empty if no earlier call succeeded.
                    if (status != 200){
                        return;
                    }
                    JSONObject single_package_data = null;
                    try {
                        if (parent != null) {
                            // getJSONObject throws when data is missing or not an object.
                            // single_package_data then stays null and the handler returns.
                            single_package_data = parent.getJSONObject("data");
                        } else {
                            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (single_package_data == null) {
                        return;
                    }
                    else {
                        //meals
                        ArrayList<FoodPackageMeal> myfoodPackageMeal = new ArrayList<FoodPackageMeal>();
                        // The field is replaced before parsing, so a failure partway leaves only
                        // the durations added before it.
                        package_durations = new ArrayList<FoodPackageDuration>();
                        try {
                            // getString throws when any of these keys is missing, which jumps to
                            // the catch below before any duration is added.
                            String id = single_package_data.getString("id");
                            String titleAr = single_package_data.getString("titleAr");
                            String titleEn = single_package_data.getString("titleEn");
                            String detailsAr = single_package_data.getString("detailsAr");
                            String detailsEn = single_package_data.getString("detailsEn");

                            String price = single_package_data.getString("price");
                            String price_after_discount = single_package_data.getString("price_after_discount");
                            String active = single_package_data.getString("active");
                            String show_mobile = single_package_data.getString("show_mobile");
                            String photo = single_package_data.getString("photo");
                            String background_color = single_package_data.getString("background_color");


                            JSONArray meals = single_package_data.getJSONArray("meals");
                            // This local array has the same name as the field and hides it until
                            // the end of the try block.
                            JSONArray package_durations = single_package_data.getJSONArray("package_durations");
                            Log.d("DEBUGAPI", "Selected Package is >>>" + titleEn);

                            if (meals != null) {
                                if (meals.length() > 0) {
                                    // The loop reuses the package-level id, title and active
                                    // variables for each meal's values.
                                    for (int j = 0; j < meals.length(); j++) {
                                        JSONObject this_meal = meals.getJSONObject(j);
                                        id = this_meal.getString("id");
                                        titleAr = this_meal.getString("titleAr");
                                        titleEn = this_meal.getString("titleEn");
                                        String ordering = this_meal.getString("ordering");
                                        active = this_meal.getString("active");
                                        JSONObject this_pivot = this_meal.getJSONObject("pivot");
                                        // This local package_id hides the field inside the loop
                                        // body.
                                        String package_id = this_pivot.getString("package_id");
                                        String meal_id = this_pivot.getString("meal_id");
                                        myfoodPackageMeal.add(new FoodPackageMeal(id,titleAr,titleEn,ordering,active,package_id,meal_id));
                                    }
                                    Log.d("DEBUGAPI", "Package Meals Count is >>> " + meals.length());
                                }
                            }

                            if (package_durations != null) {
                                if (package_durations.length() > 0) {
                                    // One FoodPackageDuration is built per array entry. A missing
                                    // key in any entry stops the loop, keeping the entries already
                                    // added.
                                    for (int k = 0; k < package_durations.length(); k++) {
                                        JSONObject this_package_duration = package_durations.getJSONObject(k);
                                        String package_duration_id = this_package_duration.getString("id");
                                        String duration_package_id = this_package_duration.getString("package_id");
                                        String count_day = this_package_duration.getString("count_day");
                                        Log.d("DEBUGAPI", "count_day >>>" + count_day);
                                        String titleEn_ = this_package_duration.getString("titleEn");
                                        String titleAr_ = this_package_duration.getString("titleAr");
                                        String price_ = this_package_duration.getString("price");
                                        String price_after_discount_ = this_package_duration.getString("price_after_discount");
                                        String active_ = this_package_duration.getString("active");
                                        FoodPackageDuration foodPackageDuration = new FoodPackageDuration(package_duration_id,duration_package_id,count_day,titleEn_,titleAr_,price_,price_after_discount_,active_);
                                        // The class qualifier is needed because the local
                                        // JSONArray named package_durations hides the field here.
                                        RenewSubscription.this.package_durations.add(foodPackageDuration);
                                    }
                                }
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
                // Network errors and error HTTP codes show the generic failure toast and leave
                // package_durations unchanged.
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

    /**
     * Rebuilds the label list and the label-to-id map from package_durations, in the current
     * language, and attaches them to the given spinner.
     */
    private void setupMealDurationSearchableSpinner(SearchableSpinner ss_meal_duration){
        // Clearing first keeps reopened dialogs from showing each duration twice.
        list_meal_duration.clear();
        list_meal_duration_title.clear();
        hashMap_meal_duration.clear();
        // The language test calls AppHelper.isAr directly, the same test that set lang.
        if(AppHelper.isAr(ctx) == true) {
            for (FoodPackageDuration str : package_durations) {
                // Float.parseFloat reads whole and decimal prices such as "12.5"; an empty string
                // throws NumberFormatException. A positive discounted price is shown, otherwise
                // the full price. With title "Plan A", price "35" and price_after_discount "30"
                // the label is "Plan A - KD30"; with price_after_discount "0" it becomes
                // "Plan A - KD35".
                if (Float.parseFloat(str.getPrice_after_discount()) > 0) {
                    list_meal_duration.add(str.getTitleAr() + " - KD" + str.getPrice_after_discount());
                    hashMap_meal_duration.put(str.getTitleAr() + " - KD" + str.getPrice_after_discount(), str.getId());
                } else {
                    list_meal_duration.add(str.getTitleAr() + " - KD" + str.getPrice());
                    hashMap_meal_duration.put(str.getTitleAr() + " - KD" + str.getPrice(), str.getId());
                }
                list_meal_duration_title.add(str.getTitleAr());
            }
        }else {
            for (FoodPackageDuration str : package_durations) {
                // The English loop builds labels the same way as the Arabic one, from titleEn.
                if (Float.parseFloat(str.getPrice_after_discount()) > 0) {
                    list_meal_duration.add(str.getTitleEn() + " - KD" + str.getPrice_after_discount());
                    hashMap_meal_duration.put(str.getTitleEn() + " - KD" + str.getPrice_after_discount(), str.getId());
                } else {
                    list_meal_duration.add(str.getTitleEn() + " - KD" + str.getPrice());
                    hashMap_meal_duration.put(str.getTitleEn() + " - KD" + str.getPrice(), str.getId());
                }
                list_meal_duration_title.add(str.getTitleEn());
            }
        }

        // Each row uses the spinnerlist2 layout, and the label goes into its R.id.item text view.
        ArrayAdapter<String> data_meal_duration = new ArrayAdapter<String>(getActivity(),
                R.layout.spinnerlist2, R.id.item, list_meal_duration);
        ss_meal_duration.setTitle(ctx.getResources().getString(R.string.select_meal_duration));
        // Sets the text of the search dialog's dismiss button.
        ss_meal_duration.setPositiveButton("Cancel");
        ss_meal_duration.setAdapter(data_meal_duration);
        ss_meal_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long arg3) {
                // The selected label is looked up in the map to get the duration id. A label
                // missing from the map gives null, which the choose button rejects like an empty
                // id.
                meal_duration = parent.getSelectedItem().toString();
                meal_duration_id = hashMap_meal_duration.get(meal_duration);
                Log.d("DEBUGAPI", "meal_duration >>>" + meal_duration);
                Log.d("DEBUGAPI", "meal_duration_id >>>" + meal_duration_id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Log.d("DEBUGAPI", "list_meal_duration >>>" + list_meal_duration);
    }

    /**
     * Sends the typed code with the package amount to the coupon endpoint. On success it stores
     * coupon_code and discount_amount for the payment and shows the discount.
     */
    private void call_api_apply_coupon() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();


        JSONObject JsonBody = new JSONObject();
        // With a full price of "35" and a discounted price of "30", total_amount is "35". It is
        // "30" only when no full price was stored.
        if(!AppHelper.isEmptyString(original_price)) {
            JsonBody.put("total_amount", original_price);
        }
        else {
            JsonBody.put("total_amount", total_amount);
        }
        // The code is read from the text field at send time. The value that later goes to the
        // payment is the one the server returns.
        JsonBody.put("coupon_code", et_promo_code.getText().toString());
        final String requestBody = JsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://meals.example/api/v3/apply_coupon", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed even if the fragment has been detached, before
                // the detached check returns.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Apply Coupon API >>> " + response);
                JSONObject parent = null;
                String message = "";
                try {
                    parent = new JSONObject(response);
                    message = parent.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (parent == null) {
                    return;
                }
                // A missing status throws and lands in the outer catch, so no toast is shown.
                int status = 0;
                try {
                    status = parent.getInt("status");

                    if (status == 200) {

                            Toast.makeText(getActivity(),  message, Toast.LENGTH_LONG).show();

                        try {
                            if (parent != null) {
                                JSONArray jsonArray = parent.getJSONArray("data");
                                // Only the first element of data is read. An empty array throws,
                                // and the discount rows stay hidden.
                                JSONObject result = jsonArray.getJSONObject(0);
                                coupon_code = result.getString("coupon_code");
                                String coupon_type = result.getString("coupon_type");
                                discount_amount = result.getString("coupon_discount");
                                String coupon_discount_text = result.getString("coupon_discount_text");
                                String amount_after_coupon = result.getString("amount_after_coupon");
                                // Float.parseFloat needs numeric text, so "2.5" works while an
                                // empty coupon_discount throws. The value is passed through
                                // AppHelper.round with 3 before display.
                                AppHelper.setTextWithCurrency(ctx, tv_discount_amount, String.valueOf(AppHelper.round(Float.parseFloat(discount_amount), 3)));
                                AppHelper.setTextWithCurrency(ctx, tv_price_after_discount,String.valueOf(AppHelper.round(Float.parseFloat(amount_after_coupon), 3)));
                                // After one successful coupon, the field can no longer take focus
                                // and Apply stops responding, until the view is rebuilt.
                                et_promo_code.setFocusable(false);
                                btn_apply.setClickable(false);
                                // The discount and new-price rows appear only after a coupon
                                // succeeds.
                                ll_discount_amount.setVisibility(View.VISIBLE);
                                ll_price_after_discount.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For a rejected code, only the server's message is shown and the Apply
                        // button stays usable.
                        Toast.makeText(getActivity(),  message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // Network errors and error HTTP codes dismiss the spinner and show the generic
                // failure toast.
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
            }
        };
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Logs the App Events standard initiated-checkout event through the logger created in
     * onCreateView.
     */
    public void log_INITIATED_CHECKOUT(){
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);

    }
}
