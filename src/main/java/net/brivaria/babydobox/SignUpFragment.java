/*
 * Shows a sign-up form that checks the mobile number, password, confirmation and terms box, then
 * posts the mobile number, password and messaging token to a registration endpoint with Volley.
 * onCreateView reads optional arguments, seeds the token from preferences, starts an async token
 * refresh and then has initViews wire the buttons; a valid tap on the sign-up button calls
 * call_api_signup. On a body whose status is 200, the returned user profile is written to the
 * shared preferences file along with login flags. The screen is then replaced either by QuickView
 * plus MenuFragment or, when the context argument is new_subscription, by a chained
 * call_api_signin that stores a fresh api_token and opens FoodDeliveryAddress with the package
 * arguments. The progress dialog in pd is shared by both requests and by onPause.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends Fragment
{
    /**
     * Root view inflated in onCreateView; initViews looks up every child widget through it, so it
     * must be set before initViews runs.
     */
    View v;

    /**
     * flag_terms_checked is 0 or 1, toggled by the terms icon and read by the sign-up validation;
     * a fresh fragment starts at 0, so the box always starts unchecked.
     */
    int subscription_status = 0, flag_terms_checked = 0;
    /**
     * context and the package fields come from the fragment arguments; the package fields are
     * filled only for the new_subscription context and are otherwise left null when passed on.
     */
    String language, title, content, context,
            package_duration, package_id, package_name, package_duration_id, package_details,
            starting_date, package_meal_count;
    /**
     * Progress dialog for the running request, kept in a field so that onPause, both response
     * listeners and both error listeners can dismiss the same instance.
     */
    ProgressDialog pd;

    FrameLayout fl_drawer;
    /**
     * Fragment manager obtained in onCreateView; every screen change in this class goes through it
     * into content_container or menu_container.
     */
    FragmentManager fragmentManager;
    /**
     * Host activity captured in onCreateView, used for strings, colors and toasts inside listeners
     * that run later on the main thread.
     */
    Context ctx;

    EditText et_mobile, et_password, et_confirm_password, et_repeat_password;
    Button btn_signin, btn_signup, btn_skip, btn_create_account;
    TextView tv_content, tv_signup, tv_signin,tv_terms, toolbarTextView;
    ScrollView sv_root;
    LinearLayout ll_lang;
    /**
     * Private preferences file opened in onCreateView; it holds the cached FCM token and receives
     * the user profile after registration.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ImageView iv_terms;

    // JSON URL
    String json_url;
    /**
     * Defaults to empty text but is overwritten from the arguments when they exist, and is only
     * logged here.
     */
    String mode = "";

    /**
     * Preference keys for the stored user profile; each constant's text is identical to its name,
     * so other code can read the same entries with plain literals.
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
    private static final String HAVE_ACCOUNT_STATUS = "HAVE_ACCOUNT_STATUS";
    private static final String HEIGHT = "HEIGHT";
    private static final String HOUSE_NUMBER = "HOUSE_NUMBER";
    private static final String HOUSE_NUMBER_WORK = "HOUSE_NUMBER_WORK";
    private static final String ISADMIN = "ISADMIN";
    private static final String IS_SENT_NOTIFICATION = "IS_SENT_NOTIFICATION";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String IS_VERIFY_MOBILE = "IS_VERIFY_MOBILE";
    private static final String IS_WEEKEND_ADDRESS_SAME = "IS_WEEKEND_ADDRESS_SAME";
    private static final String LATITUD = "LATITUD";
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
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String SALT = "SALT";
    private static final String SEX = "SEX";
    private static final String STANDARD_MENU_ID = "STANDARD_MENU_ID";
    private static final String STREET = "STREET";
    private static final String STREET_WORK = "STREET_WORK";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String UPDATED_AT = "UPDATED_AT";
    private static final String USERNAME = "USERNAME";
    /**
     * This constant's text equals the literal key written just after it on registration, so both
     * puts land on one preference entry.
     */
    private static final String USER_ACCOUNT_VERIFIED = "USER_ACCOUNT_VERIFIED";
    private static final String USER_ID = "USER_ID";
    private static final String WEBSITE = "WEBSITE";
    private static final String WEEK = "WEEK";
    private static final String WEIGHT = "WEIGHT";
//------------------------------------Tab Data Handling-----------------------------------//

    String fcm_token = "";

    /**
     * When a pager or tab host marks this fragment visible while it is already resumed, onResume
     * is called by hand so that the visibility check there runs at that moment too.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Both conditions are needed: a visible hint before the fragment is resumed is left for
        // the framework's own onResume call.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
    }

//------------------------------------Tab Data Handling-----------------------------------//

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        v = inflater.inflate(R.layout.sign_up_screen, container, false);
        ctx = getActivity();

        // The file is opened in private mode, and the same editor is reused by the token callback
        // below.
        sharedPrefs = ctx.getSharedPreferences(
                "net.brivaria.babydobox", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // The manager that holds this fragment, so replacements made from here swap this screen
        // out of its own container.
        fragmentManager = getFragmentManager();

        // Arguments are optional; with none, context and mode keep their defaults and the plain
        // registration path is taken.
        if (getArguments() != null)
        {
            context = getArguments().getString("context");
            mode = getArguments().getString("mode");

            Log.d("DEBUGAPI", "mode  >>> " + mode);
            // The check is null-safe and ignores case, so "New_Subscription" also selects the
            // subscription path; any other value, or none, leaves the package fields null.
            if(context !=null && context.equalsIgnoreCase("new_subscription"))
            {
                package_id = getArguments().getString("package_id");
                package_name = getArguments().getString("package");
                package_duration_id = getArguments().getString("package_duration_id");
                package_duration = getArguments().getString("package_duration");
                starting_date = getArguments().getString("starting_date");
                package_meal_count = getArguments().getString("package_meal_count");
                package_details = getArguments().getString("package_details");
            }
        }

        // Starts from the token cached by an earlier run, so a sign-up tapped before the async
        // fetch below finishes still sends a token; the value is empty when none was stored.
        fcm_token = sharedPrefs.getString("FCM_TOKEN","");

        // The token fetch is asynchronous and its listener runs later on the main thread; until it
        // finishes, fcm_token holds the cached value, and a request built in the meantime sends
        // that cached value.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the cached token is kept and nothing is written.
                if (!task.isSuccessful()) {
                    Log.w("DEBUGAPI", "getInstanceId failed", task.getException());
                    return;
                }

                // Store the new FCM token
                fcm_token = task.getResult();
                // commit writes synchronously, so the fresh token is on disk before the next
                // launch reads it as the starting value.
                editor.putString("FCM_TOKEN",fcm_token);
                editor.commit();
                Log.d("DEBUGAPI", "Token >>" + fcm_token);
            }
        });

        // Logged right after the fetch starts, so this normally shows the cached token rather than
        // the fetched one.
        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);

        // Runs after v, ctx and fragmentManager are set, because the lookups and click listeners
        // it creates rely on all three.
        initViews();

        // The toolbar belongs to the activity, not to this layout; the cast assumes the host is an
        // AppCompatActivity and would throw a ClassCastException otherwise.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setText(ctx.getString(R.string.sign_up_caps));

        return v;
    }

    /**
     * Dismisses a dialog still showing when the screen pauses, so it does not outlive the activity
     * window it was attached to.
     */
    public void onPause()
    {
        super.onPause();

        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }
    }



    /**
     * Looks up the form widgets in v and attaches the click handlers; the handlers share state
     * through flag_terms_checked, fragmentManager and the text fields.
     */
    private void initViews()
    {
        // The drawer container is hidden while this screen is shown; nothing in this class makes
        // it visible again.
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_drawer.setVisibility(View.GONE);

        et_confirm_password = (EditText) v.findViewById(R.id.et_confirm_password);
        et_mobile = (EditText) v.findViewById(R.id.et_mobile);
        et_password = (EditText) v.findViewById(R.id.et_password);
        btn_signin = (Button) v.findViewById(R.id.btn_signin);
        btn_signup = (Button) v.findViewById(R.id.btn_signup);
        tv_signin = (TextView) v.findViewById(R.id.tv_signin);
        tv_signup = (TextView) v.findViewById(R.id.tv_signup);
        iv_terms = (ImageView) v.findViewById(R.id.iv_terms);
        tv_terms = (TextView) v.findViewById(R.id.tv_terms);
        AppHelper.underlineText(tv_terms);

        // Toggles the acceptance flag between 0 and 1 and mirrors it in the icon and text color:
        // checked shows ic_check in the primary color, unchecked shows ic_uncheck in red2.
        iv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag_terms_checked==0)
                {
                    flag_terms_checked =1;
                    iv_terms.setImageResource(R.drawable.ic_check);
                    tv_terms.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                }
                else
                {
                    flag_terms_checked =0;
                    iv_terms.setImageResource(R.drawable.ic_uncheck);
                    tv_terms.setTextColor(ctx.getResources().getColor(R.color.red2));
                }
            }
        });

        // Opens About with the terms-and-conditions context. add is used, not replace, so this
        // form stays underneath with its typed text and checkbox state, and back returns to it.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About fragment2 = new About();
                Bundle bundle = new Bundle();

                bundle.putString("context", "terms-and-conditions");
                fragment2.setArguments(bundle);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                fragmentTransaction.add(R.id.content_container, fragment2).addToBackStack(null).commit();
            }
        });


        // Replaces this screen with a new SignInFragment; the back-stack entry lets back return to
        // sign-up.
        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SignInFragment fragment2 = new SignInFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, fragment2).addToBackStack(null).commit();
            }
        });

        // Replaces the screen with a new SignUpFragment that gets no arguments, so any context and
        // package data held by this instance are not passed on.
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SignUpFragment fragment2 = new SignUpFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, fragment2).addToBackStack(null).commit();
            }
        });

        // Same navigation as the sign-in text link, reached from the button.
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SignInFragment fragment2 = new SignInFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, fragment2).addToBackStack(null).commit();
            }
        });

        // The checks run in order and stop at the first failure, so only one message shows per
        // tap. For example, with both mobile and password empty, only the mobile error appears;
        // once those are filled, a mismatch is reported before the terms check.
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (AppHelper.isEmpty(et_mobile))
                {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.mobile_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile.setError(ctx.getString(R.string.please_enter_mobile));
                }
                else if (AppHelper.isEmpty(et_password))
                {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
                    et_password.setError(ctx.getString(R.string.please_enter_password));
                }
                else if (AppHelper.isEmpty(et_confirm_password))
                {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.confirm_password_is_required), Toast.LENGTH_SHORT).show();
                    et_confirm_password.setError(ctx.getString(R.string.please_enter_confirm_password));

                }
                else if(!(et_confirm_password.getText().toString().equals(et_password.getText().toString())))
                {
                    Toast.makeText(ctx, ctx.getString(R.string.confirm_password_and_password_dont_match), Toast.LENGTH_SHORT).show();

                }
                else if(flag_terms_checked==0)
                {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.please_accept_terms_conditions), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Only the JSON body building in call_api_signup can throw here; such a
                    // failure is printed and no request is sent.
                    try {
                        call_api_signup();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Shows the spinner, builds a JSON body from the form and queues a POST. The response listener
     * parses the user, saves it to preferences and then navigates or chains the login call.
     */
    private void call_api_signup() throws JSONException
    {
        // A new dialog is made on every call and replaces the reference in pd; it can be
        // cancelled, so the back key closes it while the request keeps running.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String url = "https://api.mealplan.example/api/v3/user/register";

        // The field values are read at send time. The password goes into the body as typed.
        String mobile_number = et_mobile.getText().toString();
        String password = et_password.getText().toString();

        // Body keys sent: mobile_number, password, deviceType fixed to android, and fcm_token,
        // which may be empty if no token was cached and the fetch has not finished.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("mobile_number", mobile_number);
        jsonBody.put("password", password);
        jsonBody.put("deviceType", "android");
        jsonBody.put("fcm_token", fcm_token);
        final String requestBody = jsonBody.toString();

        // Volley calls this listener on the main thread, only for HTTP success codes; the success
        // test below is on the body's own status field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                Log.d("DEBUGAPI", "Register API >>> " + response);
                // The response may arrive after the fragment has left its activity; returning here
                // keeps toasts and fragment transactions from running without a context.
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonObject = null, jsonData = null;
                String msg = "";
                try
                {
                    // A body that is not JSON leaves jsonObject null, and the method returns at
                    // the next check. A JSON body without a message key still parses; msg then
                    // stays empty and processing continues.
                    jsonObject = new JSONObject(response);
                    msg = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                if (jsonObject == null)
                {
                    return;
                }

                try {
                    // A missing or non-numeric status throws and lands in the outer catch, so no
                    // message is shown for that body.
                    if (jsonObject.getInt("status") == 200)
                    {
                        try {
                            if (jsonObject != null)
                            {
                                // Every field below is read with getString, which throws on a
                                // missing key. One absent key jumps to the catch, abandoning the
                                // whole save before anything is committed. A JSON null value comes
                                // back as the text "null".
                                jsonData = jsonObject.getJSONObject("data");
                                JSONObject jsonUser = jsonObject.getJSONObject("data").getJSONObject("user");

                                String user_id = jsonUser.getString("id");

                                String username = jsonUser.getString("username");
                                String fullname_work = jsonUser.getString("fullname_work");
                                String fullname = jsonUser.getString("fullname");
                                String email = jsonUser.getString("email");
                                String website = jsonUser.getString("website");
                                String mobile_number = jsonUser.getString("mobile_number");
                                String phone = jsonUser.getString("phone");
                                String phone_work = jsonUser.getString("phone_work");
                                String bmi = jsonUser.getString("bmi");
                                String weight = jsonUser.getString("weight");
                                String height = jsonUser.getString("height");
                                String salt = jsonUser.getString("salt");
                                String sex = jsonUser.getString("sex");
                                String country_id = jsonUser.getString("country_id");
                                String country_work_id = jsonUser.getString("country_work_id");
                                String province_id = jsonUser.getString("province_id");
                                String province_work_id = jsonUser.getString("province_work_id");
                                String area_id = jsonUser.getString("area_id");
                                String area_work_id = jsonUser.getString("area_work_id");
                                String address = jsonUser.getString("address");
                                String address_work = jsonUser.getString("address_work");
                                String avenue = jsonUser.getString("avenue");
                                String block = jsonUser.getString("block");
                                String street = jsonUser.getString("street");
                                String street_work = jsonUser.getString("street_work");
                                String house_number = jsonUser.getString("house_number");
                                String avenue_work = jsonUser.getString("avenue_work");
                                String block_work = jsonUser.getString("block_work");
                                String house_number_work = jsonUser.getString("house_number_work");
                                String floor = jsonUser.getString("floor");
                                String floor_work = jsonUser.getString("floor_work");
                                String latitud = jsonUser.getString("latitud");
                                String longitud = jsonUser.getString("longitud");
                                String clinic_id = jsonUser.getString("clinic_id");
                                String isAdmin = jsonUser.getString("isAdmin");
                                String role_id = jsonUser.getString("role_id");
                                String deviceType = jsonUser.getString("deviceType");
                                String deviceToken = jsonUser.getString("deviceToken");
                                String api_token = jsonUser.getString("api_token");
                                String membership_start = jsonUser.getString("membership_start");
                                String membership_end = jsonUser.getString("membership_end");
                                String package_id = jsonUser.getString("package_id");
                                String package_duration_id = jsonUser.getString("package_duration_id");
                                String doctor_id = jsonUser.getString("doctor_id");
                                String remember_token = jsonUser.getString("remember_token");
                                String active = jsonUser.getString("active");
                                String days_left = jsonUser.getString("days_left");
                                String autoapprove_menus = jsonUser.getString("autoapprove_menus");
                                String standard_menu_id = jsonUser.getString("standard_menu_id");
                                String note = jsonUser.getString("note");
                                String delivery = jsonUser.getString("delivery");
                                String created_at = jsonUser.getString("created_at");
                                String updated_at = jsonUser.getString("updated_at");
                                String days = jsonUser.getString("days");
                                String week = jsonUser.getString("week");
                                String profile_image = jsonUser.getString("profile_image");
                                String is_sent_notification = jsonUser.getString("is_sent_notification");
                                String is_verify_mobile = jsonUser.getString("is_verify_mobile");
                                String is_weekend_address_same = jsonUser.getString("is_weekend_address_same");
                                String is_subscription = jsonUser.getString("is_subscription");
                                // These four values come from the data object, not from the nested
                                // user object.
                                String sum_point = jsonData.getString("sum_point");
                                String count_day = jsonData.getString("count_day");
                                String remind_day = jsonData.getString("remind_day");
                                String sum_cash_back = jsonData.getString("sum_cash_back");
                                // remind_day and sum_cash_back are not part of User; they are
                                // saved to preferences directly further down.
                                User user = new User(user_id,username,fullname_work,fullname,email,website,
                                                    mobile_number,phone,phone_work,bmi,weight,height,salt,sex,
                                                    country_id,country_work_id,province_id,province_work_id,area_id,
                                                    area_work_id,address,address_work,avenue,block,street,street_work,
                                                    house_number,avenue_work,block_work,house_number_work,floor,
                                                    floor_work,latitud,longitud,clinic_id,isAdmin,role_id,deviceType,
                                                    deviceToken,api_token,membership_start,membership_end,package_id,
                                                    package_duration_id,doctor_id,remember_token,active,days_left,
                                                    autoapprove_menus,standard_menu_id,note,delivery,created_at,updated_at,
                                                    days,week,profile_image,is_sent_notification,is_verify_mobile,
                                                    is_weekend_address_same,is_subscription,sum_point,count_day);

                                // Only a non-empty path gets the host prefix. The prefixed text
                                // goes only into preferences; User was already built with the path
                                // as received, and that is what the QuickView bundle gets.
                                if(!AppHelper.isEmptyString(profile_image))
                                {
                                    profile_image = "https://api.mealplan.example/"+profile_image;
                                }

                                // A new local editor shadows the field editor used for the FCM
                                // token, so all puts below are applied together by the one commit.
                                SharedPreferences.Editor editor = sharedPrefs.edit();

                                editor.putString(USER_ID, user.getId());
                                editor.putString(USERNAME, user.getUsername());
                                editor.putString(FULLNAME_WORK, user.getFullname_work());
                                editor.putString(FULLNAME, user.getFullname());
                                editor.putString(EMAIL, user.getEmail());
                                editor.putString(WEBSITE, user.getWebsite());
                                editor.putString(MOBILE_NUMBER, user.getMobile_number());
                                editor.putString(PHONE,user.getPhone());
                                editor.putString(PHONE_WORK,user.getPhone_work());
                                editor.putString(BMI, user.getBmi());
                                editor.putString(WEIGHT, user.getWeight());
                                editor.putString(HEIGHT,user.getHeight());
                                editor.putString(SALT,user.getSalt());
                                editor.putString(SEX,user.getSex());
                                editor.putString(COUNTRY_ID,user.getCountry_id());
                                editor.putString(COUNTRY_WORK_ID,user.getCountry_work_id());
                                editor.putString(PROVINCE_ID,user.getProvince_id());
                                editor.putString(PROVINCE_WORK_ID,user.getProvince_work_id());
                                editor.putString(AREA_ID,user.getArea_id());
                                editor.putString(AREA_WORK_ID,user.getArea_work_id());
                                editor.putString(ADDRESS, user.getAddress());
                                editor.putString(ADDRESS_WORK, user.getAddress_work());
                                editor.putString(AVENUE,user.getAvenue());
                                editor.putString(BLOCK,user.getBlock());
                                editor.putString(STREET,user.getStreet());
                                editor.putString(STREET_WORK,user.getStreet_work());
                                editor.putString(HOUSE_NUMBER,user.getHouse_number());
                                editor.putString(AVENUE_WORK,user.getAvenue_work());
                                editor.putString(BLOCK_WORK,user.getBlock_work());
                                editor.putString(HOUSE_NUMBER_WORK,user.getHouse_number_work());
                                editor.putString(FLOOR,user.getFloor());
                                editor.putString(FLOOR_WORK,user.getFloor_work());
                                editor.putString(LATITUD, user.getLatitud());
                                editor.putString(LONGITUD, user.getLongitud());
                                editor.putString(CLINIC_ID, user.getClinic_id());
                                editor.putString(ISADMIN,user.getIsAdmin());
                                editor.putString(ROLE_ID,user.getRole_id());
                                editor.putString(DEVICETYPE,user.getDeviceType());
                                editor.putString(DEVICETOKEN,user.getDeviceToken());
                                editor.putString(API_TOKEN,user.getApi_token());
                                editor.putString(MEMBERSHIP_START,user.getMembership_start());
                                editor.putString(MEMBERSHIP_END,user.getMembership_end());
                                editor.putString(PACKAGE_ID, user.getPackage_id());
                                editor.putString(PACKAGE_DURATION_ID, user.getPackage_duration_id());
                                editor.putString(DOCTOR_ID,user.getDoctor_id());
                                editor.putString(REMEMBER_TOKEN,user.getRemember_token());
                                editor.putString(ACTIVE, user.getActive());
                                editor.putString(DAYS_LEFT, user.getDays_left());
                                editor.putString(AUTOAPPROVE_MENUS,user.getAutoapprove_menus());
                                editor.putString(STANDARD_MENU_ID,user.getStandard_menu_id());
                                editor.putString(NOTE,user.getNote());
                                editor.putString(DELIVERY,user.getDelivery());
                                editor.putString(CREATED_AT,user.getCreated_at());
                                editor.putString(UPDATED_AT,user.getUpdated_at());
                                editor.putString(DAYS,user.getDays());
                                editor.putString(WEEK,user.getWeek());
                                editor.putString(PROFILE_IMAGE,profile_image);
                                editor.putString(IS_SENT_NOTIFICATION,user.getIs_sent_notification());
                                editor.putString(IS_VERIFY_MOBILE,user.getIs_verify_mobile());
                                editor.putString(IS_WEEKEND_ADDRESS_SAME,user.getIs_weekend_address_same());
                                editor.putString(IS_SUBSCRIPTION,user.getIs_subscription());
                                editor.putString(SUM_POINT,user.getSum_point());
                                editor.putString(COUNT_DAY,user.getCount_day());
                                editor.putString(REMIND_DAY,remind_day);
                                editor.putString(SUM_CASH_BACK,sum_cash_back);

                                // The integer flags mark the device as having an account, as
                                // verified and as logged in, and reset the subscription status to
                                // 0 for the new user.
                                editor.putInt(HAVE_ACCOUNT_STATUS,1);
                                editor.putInt(USER_ACCOUNT_VERIFIED,1);

                                editor.putInt("SUBSCRIPTION_STATUS",0);
                                editor.putInt("USER_ACCOUNT_VERIFIED",1);

                                editor.putInt("LOGGED_IN_STATUS",1);

                                // commit writes synchronously, so the profile and flags are on
                                // disk before the next screen is opened and reads them.
                                editor.commit();

                                // For a new subscription the dialog stays up and the login request
                                // is chained; its response listener dismisses it. Other contexts
                                // dismiss it here and open QuickView.
                                if(context !=null && context.equalsIgnoreCase("new_subscription"))
                                {
                                    call_api_signin();
                                }
                                else
                                {
                                    pd.dismiss();

                                    // When AppHelper.isAr(ctx) is true a bundled string is shown;
                                    // otherwise the server's message text is shown, which is empty
                                    // if the body had no message.
                                    if(AppHelper.isAr(ctx))
                                    {
                                        Toast.makeText(getActivity(),ctx.getResources().getString(R.string.registration_done), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
                                    }

                                    QuickView fragment2 = new QuickView();
                                    Bundle bundle = new Bundle();
                                    // This if has no braces, so it governs only the context put
                                    // below it; every other put happens in either case.
                                    if(!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("notification"))
                                    bundle.putString("context", "notification");
                                    // QuickView gets the profile as separate string arguments
                                    // whose keys match the JSON names, not the preference keys.
                                    bundle.putString("id", user.getId());
                                    bundle.putString("username", user.getUsername());
                                    bundle.putString("fullname_work", user.getFullname_work());
                                    bundle.putString("fullname", user.getFullname());
                                    bundle.putString("email", user.getEmail());
                                    bundle.putString("website", user.getWebsite());
                                    bundle.putString("mobile_number", user.getMobile_number());
                                    bundle.putString("phone",user.getPhone());
                                    bundle.putString("phone_work",user.getPhone_work());
                                    bundle.putString("bmi", user.getBmi());
                                    bundle.putString("weight",user.getWeight());
                                    bundle.putString("height",user.getHeight());
                                    bundle.putString("salt",user.getSalt());
                                    bundle.putString("sex",user.getSex());
                                    bundle.putString("country_id",user.getCountry_id());
                                    bundle.putString("country_work_id",user.getCountry_work_id());
                                    bundle.putString("province_id",user.getProvince_id());
                                    bundle.putString("province_work_id",user.getProvince_work_id());
                                    bundle.putString("area_id",user.getArea_id());
                                    bundle.putString("area_work_id",user.getArea_work_id());
                                    bundle.putString("address", user.getAddress());
                                    bundle.putString("address_work",user.getAddress_work());
                                    bundle.putString("avenue",user.getAvenue());
                                    bundle.putString("block",user.getBlock());
                                    bundle.putString("street",user.getStreet());
                                    bundle.putString("street_work",user.getStreet_work());
                                    bundle.putString("house_number",user.getHouse_number());
                                    bundle.putString("avenue_work",user.getAvenue_work());
                                    bundle.putString("block_work",user.getBlock_work());
                                    bundle.putString("house_number_work",user.getHouse_number_work());
                                    bundle.putString("floor",user.getFloor());
                                    bundle.putString("floor_work",user.getFloor_work());
                                    bundle.putString("latitud", user.getLatitud());
                                    bundle.putString("longitud", user.getLongitud());
                                    bundle.putString("clinic_id", user.getClinic_id());
                                    bundle.putString("isAdmin",user.getIsAdmin());
                                    bundle.putString("role_id",user.getRole_id());
                                    bundle.putString("deviceType",user.getDeviceType());
                                    bundle.putString("deviceToken",user.getDeviceToken());
                                    bundle.putString("api_token",user.getApi_token());
                                    bundle.putString("membership_start",user.getMembership_start());
                                    bundle.putString("membership_end",user.getMembership_end());
                                    bundle.putString("package_id", user.getPackage_id());
                                    bundle.putString("package_duration_id", user.getPackage_duration_id());
                                    bundle.putString("doctor_id",user.getDoctor_id());
                                    bundle.putString("remember_token",user.getRemember_token());
                                    bundle.putString("active", user.getActive());
                                    bundle.putString("days_left", user.getDays_left());
                                    bundle.putString("autoapprove_menus",user.getAutoapprove_menus());
                                    bundle.putString("standard_menu_id",user.getStandard_menu_id());
                                    bundle.putString("note",user.getNote());
                                    bundle.putString("delivery",user.getDelivery());
                                    bundle.putString("created_at",user.getCreated_at());
                                    bundle.putString("updated_at",user.getUpdated_at());
                                    bundle.putString("days",user.getDays());
                                    bundle.putString("week",user.getWeek());
                                    bundle.putString("profile_image",user.getProfile_image());
                                    bundle.putString("is_sent_notification",user.getIs_sent_notification());
                                    bundle.putString("is_verify_mobile",user.getIs_verify_mobile());
                                    bundle.putString("is_weekend_address_same",user.getIs_weekend_address_same());
                                    bundle.putString("is_subscription",user.getIs_subscription());
                                    bundle.putString("sum_point",user.getSum_point());
                                    bundle.putString("count_day",user.getCount_day());

                                    fragment2.setArguments(bundle);

                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);
                                    // commitAllowingStateLoss lets the swap go ahead even if the
                                    // activity saved its state while the request was in flight,
                                    // where commit would throw IllegalStateException.
                                    fragmentTransaction.replace(R.id.content_container, fragment2).addToBackStack(null).commitAllowingStateLoss();


                                    // The menu swap is a second back-stack entry added after the
                                    // content swap, so the first back press reverses this menu
                                    // replacement.
                                    MenuFragment mFragment = new MenuFragment();
                                    fragmentManager.beginTransaction().replace(R.id.menu_container, mFragment).addToBackStack(null).commitAllowingStateLoss();
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Runs for network failures, timeouts and HTTP error codes; it closes the spinner and
            // shows a generic failure toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            // Declares the body as JSON in UTF-8 so the server parses it as JSON and not as form
            // fields.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSON text built before queuing, encoded as UTF-8 bytes; the final
                    // local lets this anonymous subclass capture it.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Caching is turned off so each registration POST goes to the server.
        stringRequest.setShouldCache(false);
        // The request goes onto the queue held by MySingleton and runs off the main thread.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Called only from the successful registration response when the context is new_subscription,
     * while the registration spinner is still showing. It logs in with the same mobile number and
     * password and then opens FoodDeliveryAddress for the chosen package.
     */
    private void call_api_signin() throws JSONException
    {
        String url = "https://api.mealplan.example/api/v3/user/login";

        // Re-reads the form fields, so the text in the fields now, not the text sent at
        // registration, is what the login uses.
        String mobile = et_mobile.getText().toString();
        String password = et_password.getText().toString();

        Log.d("DEBUGAPI","FCM_TOKEN >>>>"+fcm_token);
        // The login body carries mobile_number, password and fcm_token, without the deviceType key
        // the registration body sends.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("mobile_number", mobile);
        jsonBody.put("password", password);
        jsonBody.put("fcm_token", fcm_token);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The spinner left up by the registration is dismissed as soon as any response
                // arrives, before its status is checked.
                pd.dismiss();
                // Checked after the dismiss above, so the spinner still closes when the fragment
                // has already left its activity.
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "auto Login API >>> " + response);

                JSONObject jsonObject = null;

                String msg = "";
                try {
                    // Same parsing rule as registration: non-JSON text returns at the null check,
                    // and a missing message leaves msg empty.
                    jsonObject = new JSONObject(response);
                    msg = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject == null) {
                    return;
                }

                try {
                    // Only the status field of the body decides success; any other status shows
                    // the server message.
                    if (jsonObject.getInt("status") == 200)
                    {
                        Toast.makeText(getActivity(), ctx.getResources().getString(R.string.registration_done), Toast.LENGTH_LONG).show();

                        try {
                            if (jsonObject != null) {
                                // Only api_token is taken from the login response; it overwrites
                                // the token saved during registration.
                                JSONObject jsonUser = jsonObject.getJSONObject("data").getJSONObject("user");

                                String api_token = jsonUser.getString("api_token");

                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putString(API_TOKEN, api_token);
                                // The first commit stores the token. The same editor is then
                                // reused, and the second commit writes the two flags.
                                editor.commit();

                                editor.putInt("USER_ACCOUNT_VERIFIED",1);
                                editor.putInt("LOGGED_IN_STATUS",1);
                                editor.commit();

                                // Hands the package choice captured from this fragment's arguments
                                // to FoodDeliveryAddress, with the context fixed to
                                // new_subscription and an empty mode, so the next step continues
                                // the subscription.
                                FoodDeliveryAddress fragment2 = new FoodDeliveryAddress();
                                Bundle bundle = new Bundle();

                                bundle.putString("package_id",package_id);
                                bundle.putString("package",package_name);
                                bundle.putString("package_duration_id",package_duration_id);
                                bundle.putString("package_duration",package_duration);
                                bundle.putString("starting_date",starting_date);
                                bundle.putString("package_meal_count",package_meal_count);
                                bundle.putString("package_details",package_details);
                                bundle.putString("context","new_subscription");
                                bundle.putString("mode","");

                                fragment2.setArguments(bundle);

                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                // State-loss-tolerant commit for the same reason as in
                                // registration: the response can arrive after the activity has
                                // saved its state.
                                fragmentTransaction.replace(R.id.content_container, fragment2).addToBackStack(null).commitAllowingStateLoss();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Any login failure closes the spinner still left from registration; the profile saved
            // by registration stays in preferences.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            // Same JSON content type as the registration request.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the login JSON as UTF-8, as the registration request does.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Disables the response cache for the login POST and queues it on the shared request
        // queue.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

}
