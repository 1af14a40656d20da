/*
 * Shows a sign-in screen that posts a mobile number, password and push token to a login endpoint
 * and, on success, copies the returned user profile into shared preferences before swapping in the
 * next screen. onCreateView inflates the layout, reads optional "context" and "notify_type"
 * arguments and starts a Firebase token fetch whose result is cached in the same preferences file,
 * then initViews wires the buttons. Tapping sign-in validates both fields and calls
 * call_api_signin, which queues a Volley request. Its response listener parses the JSON, writes
 * the fields under the key constants declared in the class, and replaces the content and menu
 * containers. A progress dialog is shared between the request, its callbacks and onPause, which
 * dismisses it if the screen pauses mid-request.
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
import android.widget.LinearLayout;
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

/**
 * Holds the views, preferences and launch arguments that the click handlers and request callbacks
 * read later, so these fields are set in onCreateView before any button can be tapped.
 */
public class SignInFragment extends Fragment {
    Context ctx;
    String content;
    String language;
    /**
     * Starts empty and is replaced by the "context" argument when arguments are given; the
     * response handler checks it with AppHelper.isEmptyString and then compares it
     * case-insensitively with "notification" to choose the screen that follows a successful login.
     */
    String context = "";
    String json_url;
    /**
     * Loaded from the USER_ACCOUNT_VERIFIED preference in onCreateView, defaulting to 0 when that
     * key has never been written; a successful login writes 1 to the same key.
     */
    int user_account_verified = 0;
    /**
     * Created anew on each sign-in attempt and null until the first one, which is why onPause
     * checks for null before dismissing.
     */
    ProgressDialog pd;

    /**
     * The token callback and the login response both write into the preferences file opened under
     * the package name, so other screens that read that file see the signed-in user.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    /**
     * Key names for the preferences written after login; each value matches the constant's own
     * name, and a few further keys such as "DOB" are written as literals instead.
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
    private static final String HAVE_ACCOUNT_STATUS = "HAVE_ACCOUNT_STATUS";
    private static final String USER_ACCOUNT_VERIFIED = "USER_ACCOUNT_VERIFIED";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    /**
     * Starts as the token cached in preferences and is overwritten when the Firebase fetch
     * succeeds. The login request sends whatever value it holds at tap time, which is an empty
     * string if nothing was cached and the fetch has not finished.
     */
    String fcm_token = "";
    /**
     * Read only when the login came from a notification; "renew", in any letter case, selects the
     * subscription renewal screen instead of the notification list.
     */
    String notify_type = "";
    Button btn_continue_as_guest;
    Button btn_forgot_password;
    Button btn_signin;
    Button btn_signup;
    EditText et_mobile;
    EditText et_password;
    TextView tv_content;
    TextView tv_forgot_password;
    TextView tv_signin;
    TextView tv_signup;
    View rootView;
    FrameLayout fl_back;
    TextView toolbarTextView;
    FrameLayout fl_drawer;

    /**
     * Taken once in onCreateView and reused by the click handlers and the login callback for each
     * fragment swap.
     */
    FragmentManager fragmentManager;


    /**
     * Runs each time the screen becomes active, not only after creation, so the activity-level
     * menu row is hidden and the back button shown again whenever the user returns here.
     */
    @Override
    public void onResume() {
        super.onResume();
        LinearLayout ll_menu_root_1 = getActivity().findViewById(R.id.ll_menu_root_1);
        ll_menu_root_1.setVisibility(View.GONE);
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_back.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the layout, reads launch arguments and cached preferences, starts the asynchronous
     * token fetch and wires the views; initViews looks views up through rootView, so rootView is
     * assigned first.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sign_in_screen, container, false);
        ctx = getActivity();

        // Without arguments, context and notify_type keep their empty defaults, which sends a
        // successful login down the QuickView path.
        if (this.getArguments() != null) {
            context = this.getArguments().getString("context");
            notify_type = this.getArguments().getString("notify_type");
            Log.d("DEBUGAPI", "Context >>>" + context);
        }

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        user_account_verified = sharedPrefs.getInt("USER_ACCOUNT_VERIFIED", 0);
        // The cached token gives the request something to send if the user signs in before the
        // fresh fetch below completes.
        fcm_token = sharedPrefs.getString("FCM_TOKEN", "");
        // The result arrives later on the main thread; on failure the cached value already in
        // fcm_token is left unchanged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("DEBUGAPI", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        fcm_token = task.getResult();
                        // Persisting the new token lets the next instance of this screen start
                        // with it instead of an older cached value.
                        editor.putString("FCM_TOKEN", fcm_token);
                        editor.commit();
                        Log.d("DEBUGAPI", "Token >>" + fcm_token);
                    }
                });
        // Runs before the listener above has fired, so it logs the cached token, not the freshly
        // fetched one.
        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);


        // The token listener writes through this editor; since that listener runs on the main
        // thread only after this method returns, the field is assigned by the time it is used.
        editor = sharedPrefs.edit();


        fragmentManager = getFragmentManager();

        initViews();


        // The title lives in the activity's toolbar rather than in this fragment's layout, so it
        // is looked up through the activity and rewritten each time the view is created.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.sign_in_caps));


        return rootView;
    }

    /**
     * Looks up the views and attaches click listeners; the three navigation listeners replace
     * content_container with a new fragment and push the swap onto the back stack, so Back returns
     * here, while the sign-in button validates input and starts the request.
     */
    private void initViews() {

        // The drawer stays hidden while this screen is shown and is made visible again only on the
        // notification path after a successful login.
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_drawer.setVisibility(View.GONE);

        btn_forgot_password = (Button) rootView.findViewById(R.id.btn_forgot_password);
        btn_signin = (Button) rootView.findViewById(R.id.btn_signin);
        et_mobile = (EditText) rootView.findViewById(R.id.et_mobile);
        et_password = (EditText) rootView.findViewById(R.id.et_password);
        tv_signin = (TextView) rootView.findViewById(R.id.tv_signin);
        tv_signup = (TextView) rootView.findViewById(R.id.tv_signup);


        // Replaces this screen with a fresh copy of itself built without arguments, so any
        // notification context given to the current instance is not carried over.
        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignInFragment fragment = new SignInFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The same four animations are used by each navigation on this screen: slide in
                // from the left on enter and pop-enter, slide out to the right on exit and
                // pop-exit.
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
            }
        });
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up opens its own screen with no arguments, so notification context is
                // dropped on this path as well.
                SignUpFragment fragment = new SignUpFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
            }
        });


        btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPassword fragment = new ForgotPassword();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
            }
        });

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mobile field is checked before the password, so when both are empty only the
                // mobile error is shown; the request goes out only when neither field is reported
                // empty by AppHelper.isEmpty.
                if (AppHelper.isEmpty(et_mobile)) {
                    Toast.makeText(ctx, ctx.getString(R.string.mobile_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile.setError(ctx.getString(R.string.please_enter_mobile));
                } else if (AppHelper.isEmpty(et_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
                    et_password.setError(ctx.getString(R.string.please_enter_password));
                } else {
                    // A JSONException from building the request body is printed here.
                    try {
                        call_api_signin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Dismissing here keeps the spinner from outliving the screen when it pauses while a request
     * is running; the request itself keeps going, and its callbacks call dismiss again when it
     * completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Shows a spinner, builds a JSON body from the two fields and the current token, and queues a
     * POST whose success listener parses the reply, stores the profile and navigates on, while the
     * error listener only reports failure.
     */
    private void call_api_signin() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Because the dialog is cancelable, Back can close it, but the queued request keeps
        // running and its reply is still handled.
        pd.setCancelable(true);
        pd.show();


        final String mobile_number = et_mobile.getText().toString();
        final String password = et_password.getText().toString();
        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);

        JSONObject jsonBody = new JSONObject();
        // The mobile number passes through AppHelper.arabicToDecimal before sending, while the
        // password is sent exactly as typed.
        jsonBody.put("mobile_number", AppHelper.arabicToDecimal(mobile_number));
        jsonBody.put("password", password);
        jsonBody.put("fcm_token", fcm_token);


        // Serialized once here and captured by getBody below, which needs it final.
        final String requestBody = jsonBody.toString();


        String URL = "https://app.service.example/api/v3/user/login";
        // Volley delivers both listeners on the main thread, so they can update views and
        // preferences directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed first so that every early return below leaves no dialog
                // showing.
                pd.dismiss();
                // getActivity returns null once the fragment is detached, for example after the
                // user left before the reply arrived; nothing else is done then.
                if (getActivity() == null) {
                    return;
                }

                // json_ob stays null only when the reply is not valid JSON; a reply with no
                // "message" key still sets json_ob and leaves message empty.
                JSONObject json_ob = null;
                String message = "";
                try {
                    json_ob = new JSONObject(response);

                    message = json_ob.getString("message");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                if (json_ob != null) {
                    try {
                        // Only status 200 continues. For example, a reply of {"status":401}
                        // parses, fails the "message" lookup so message stays empty, shows an
                        // empty toast here and returns.
                        if (json_ob.getInt("status") == 200) {
                            // On an Arabic locale the success toast uses the app's own string
                            // instead of the server's message.
                            if (AppHelper.isAr(ctx)) {
                                Toast.makeText(getActivity(), ctx.getResources().getString(R.string.logged_in_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                            return;
                        }

                    } catch (
                            JSONException e) {
                        // Reached when "status" is missing or not an integer; nothing is stored
                        // and the screen does not change.
                        e.printStackTrace();
                        return;
                    }
                }

                // user stays null unless the whole parse below succeeds, and the QuickView branch
                // is reachable only after that parse, so its getter calls work on a built object.
                User user = null;
                // Declared outside the try block because the QuickView bundle needs it after the
                // parse.
                String new_starting_date = "";

                // A parsed reply reaching this point has already passed the status-200 check;
                // json_ob is null here only when the reply could not be parsed.
                if (json_ob != null) {

                    try {
                        // The reply nests the profile under data.user, while counters and
                        // subscription fields such as remind_day and sum_point sit directly under
                        // data.
                        JSONObject JSON_OBJ = json_ob.getJSONObject("data");

                        JSONObject jsonObject = json_ob.getJSONObject("data").getJSONObject("user");

                        // Each getString throws if its key is absent, landing in the catch below,
                        // which returns before commit, so the preferences are updated entirely or
                        // not at all.
                        String id = jsonObject.getString("id");

                        String username = jsonObject.getString("username");
                        String fullname_work = jsonObject.getString("fullname_work");
                        String fullname = jsonObject.getString("fullname");
                        String email = jsonObject.getString("email");
                        String website = jsonObject.getString("website");
                        String mobile_number = jsonObject.getString("mobile_number");
                        String phone = jsonObject.getString("phone");
                        String phone_work = jsonObject.getString("phone_work");


                        String bmi = jsonObject.getString("bmi");
                        String weight = jsonObject.getString("weight");
                        String height = jsonObject.getString("height");
                        String salt = jsonObject.getString("salt");
                        String sex = jsonObject.getString("sex");

                        String country_id = jsonObject.getString("country_id");
                        String country_work_id = jsonObject.getString("country_work_id");


                        String province_id = jsonObject.getString("province_id");
                        String province_work_id = jsonObject.getString("province_work_id");


                        String area_id = jsonObject.getString("area_id");
                        String area_work_id = jsonObject.getString("area_work_id");

                        String address = jsonObject.getString("address");
                        String address_work = jsonObject.getString("address_work");
                        String avenue = jsonObject.getString("avenue");
                        String block = jsonObject.getString("block");
                        String street = jsonObject.getString("street");
                        String street_work = jsonObject.getString("street_work");
                        String house_number = jsonObject.getString("house_number");
                        String avenue_work = jsonObject.getString("avenue_work");
                        String block_work = jsonObject.getString("block_work");
                        String house_number_work = jsonObject.getString("house_number_work");
                        String floor = jsonObject.getString("floor");
                        String floor_work = jsonObject.getString("floor_work");
                        String latitud = jsonObject.getString("latitud");
                        String longitud = jsonObject.getString("longitud");
                        String clinic_id = jsonObject.getString("clinic_id");
                        String isAdmin = jsonObject.getString("isAdmin");
                        String role_id = jsonObject.getString("role_id");
                        String deviceType = jsonObject.getString("deviceType");
                        String deviceToken = jsonObject.getString("deviceToken");
                        String api_token = jsonObject.getString("api_token");
                        String membership_start = jsonObject.getString("membership_start");
                        String membership_end = jsonObject.getString("membership_end");
                        String package_id = jsonObject.getString("package_id");
                        String package_duration_id = jsonObject.getString("package_duration_id");
                        String doctor_id = jsonObject.getString("doctor_id");
                        String remember_token = jsonObject.getString("remember_token");
                        String active = jsonObject.getString("active");
                        String days_left = jsonObject.getString("days_left");
                        String autoapprove_menus = jsonObject.getString("autoapprove_menus");
                        String standard_menu_id = jsonObject.getString("standard_menu_id");
                        String note = jsonObject.getString("note");
                        String delivery = jsonObject.getString("delivery");
                        String created_at = jsonObject.getString("created_at");
                        String updated_at = jsonObject.getString("updated_at");
                        String days = jsonObject.getString("days");
                        String week = jsonObject.getString("week");

                        String profile_image = jsonObject.getString("profile_image");
                        String is_sent_notification = jsonObject.getString("is_sent_notification");
                        String is_verify_mobile = jsonObject.getString("is_verify_mobile");
                        String is_weekend_address_same = jsonObject.getString("is_weekend_address_same");
                        String is_subscription = jsonObject.getString("is_subscription");
                        String dob = jsonObject.getString("dob");
                        // From here on the values come from data, not data.user.
                        String remind_day = JSON_OBJ.getString("remind_day");
                        String sum_point = JSON_OBJ.getString("sum_point");
                        String count_day = JSON_OBJ.getString("count_day");
                        String sum_cash_back = JSON_OBJ.getString("sum_cash_back");
                        String subscription_end_date = JSON_OBJ.getString("subscription_end_date");
                        String is_future_subscription = JSON_OBJ.getString("is_future_subscription");
                        new_starting_date = JSON_OBJ.getString("new_starting_date");


                        // Arguments are positional and follow the User constructor's declared
                        // order; dob, remind_day, sum_cash_back, subscription_end_date,
                        // is_future_subscription and new_starting_date are not passed to it and
                        // reach only the preferences or the bundle.
                        user = new User(id,
                                username, fullname_work, fullname, email, website, mobile_number, phone,
                                phone_work, bmi, weight, height, salt, sex,
                                country_id, country_work_id,
                                province_id, province_work_id,
                                area_id, area_work_id,
                                address, address_work,
                                avenue,
                                block,
                                street, street_work,
                                house_number, avenue_work,
                                block_work,
                                house_number_work,
                                floor, floor_work,
                                latitud, longitud,
                                clinic_id,
                                isAdmin, role_id,
                                deviceType, deviceToken,
                                api_token, membership_start, membership_end, package_id, package_duration_id,
                                doctor_id, remember_token, active, days_left, autoapprove_menus, standard_menu_id,
                                note,
                                delivery,
                                created_at, updated_at,
                                days, week, profile_image, is_sent_notification,
                                is_verify_mobile, is_weekend_address_same,
                                is_subscription, sum_point, count_day
                        );


                        // The User constructor above received the path as the server sent it; only
                        // the value stored under PROFILE_IMAGE carries this prefix, and an empty
                        // path is left empty so no bare prefix is stored.
                        if (!AppHelper.isEmptyString(profile_image))
                            profile_image = "https://app.service.example/" + profile_image;

                        // A local editor that shadows the field; both come from the same
                        // preferences file, and nothing here is written until the commit at the
                        // end of this block.
                        SharedPreferences.Editor editor = sharedPrefs.edit();

                        editor.putString(USER_ID, id);
                        editor.putString(USERNAME, username);
                        editor.putString(FULLNAME_WORK, fullname_work);
                        editor.putString(FULLNAME, fullname);
                        editor.putString(EMAIL, email);
                        editor.putString(WEBSITE, website);
                        editor.putString(MOBILE_NUMBER, mobile_number);
                        editor.putString(PHONE, phone);
                        editor.putString(PHONE_WORK, phone_work);


                        editor.putString(BMI, bmi);
                        editor.putString(WEIGHT, weight);
                        editor.putString(HEIGHT, height);
                        editor.putString(SALT, salt);
                        editor.putString(SEX, sex);

                        editor.putString(COUNTRY_ID, country_id);
                        editor.putString(COUNTRY_WORK_ID, country_work_id);


                        editor.putString(PROVINCE_ID, province_id);
                        editor.putString(PROVINCE_WORK_ID, province_work_id);


                        editor.putString(AREA_ID, area_id);
                        editor.putString(AREA_WORK_ID, area_work_id);
                        editor.putString(ADDRESS, address);
                        editor.putString(ADDRESS_WORK, address_work);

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
                        editor.putString(LATITUD, latitud);
                        editor.putString(LONGITUD, longitud);
                        editor.putString(CLINIC_ID, clinic_id);

                        editor.putString(ISADMIN, isAdmin);
                        editor.putString(ROLE_ID, role_id);
                        editor.putString(DEVICETYPE, deviceType);
                        editor.putString(DEVICETOKEN, deviceToken);
                        editor.putString(API_TOKEN, api_token);
                        editor.putString(MEMBERSHIP_START, membership_start);
                        editor.putString(MEMBERSHIP_END, membership_end);


                        editor.putString(PACKAGE_ID, package_id);
                        editor.putString(PACKAGE_DURATION_ID, package_duration_id);


                        editor.putString(DOCTOR_ID, doctor_id);
                        editor.putString(REMEMBER_TOKEN, remember_token);
                        editor.putString(ACTIVE, active);
                        editor.putString(DAYS_LEFT, days_left);
                        editor.putString(AUTOAPPROVE_MENUS, autoapprove_menus);
                        editor.putString(STANDARD_MENU_ID, standard_menu_id);
                        editor.putString(NOTE, note);
                        editor.putString(DELIVERY, delivery);
                        editor.putString(CREATED_AT, created_at);
                        editor.putString(UPDATED_AT, updated_at);
                        editor.putString(DAYS, days);
                        editor.putString(WEEK, week);

                        editor.putString(PROFILE_IMAGE, profile_image);

                        editor.putString(IS_SENT_NOTIFICATION, is_sent_notification);
                        editor.putString(IS_VERIFY_MOBILE, is_verify_mobile);
                        editor.putString(IS_WEEKEND_ADDRESS_SAME, is_weekend_address_same);
                        editor.putString(IS_SUBSCRIPTION, is_subscription);
                        // DOB, SUBSCRIPTION_END_DATE, IS_FUTURE_SUBSCRIPTION and new_starting_date
                        // are written with literal keys, so readers elsewhere depend on these
                        // exact spellings, including the lowercase one.
                        editor.putString("DOB", dob);
                        editor.putString(REMIND_DAY, remind_day);
                        editor.putString(SUM_POINT, sum_point);
                        editor.putString(COUNT_DAY, count_day);
                        editor.putString(SUM_CASH_BACK, sum_cash_back);
                        editor.putString("SUBSCRIPTION_END_DATE", subscription_end_date);
                        editor.putString("IS_FUTURE_SUBSCRIPTION", is_future_subscription);
                        editor.putString("new_starting_date", new_starting_date);
                        // These three flags are set to 1 on every successful login, marking the
                        // device as having an account, verified and signed in.
                        editor.putInt(HAVE_ACCOUNT_STATUS, 1);
                        editor.putInt(USER_ACCOUNT_VERIFIED, 1);
                        editor.putInt(LOGGED_IN_STATUS, 1);
                        // commit writes synchronously before navigation, so the next screen can
                        // read the new values at once.
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // A reply that is not JSON shows this message and closes the whole activity,
                    // not only this fragment.
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;
                }


                // A login started from a notification goes to that notification's target instead
                // of the quick view, and the drawer hidden in initViews is shown again for it.
                if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("notification")) {
                    fl_drawer.setVisibility(View.VISIBLE);
                    if (!AppHelper.isEmptyString(notify_type) && notify_type.equalsIgnoreCase("renew")) {
                        RenewSubscription fragment = new RenewSubscription();
                        // These swaps skip the back stack, and commitAllowingStateLoss lets them
                        // run even if the activity state was saved while the request was in
                        // flight.
                        fragmentManager.beginTransaction().replace(R.id.content_container, fragment).commitAllowingStateLoss();
                    } else {
                        NotificationsFragment fragment = new NotificationsFragment();
                        getFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commitAllowingStateLoss();
                    }
                } else {
                    QuickView fragment = new QuickView();
                    Bundle bundle = new Bundle();
                    if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("notification")) {
                        bundle.putString("context", "notification");

                    }
                    // Passes the profile to QuickView as string arguments under lowercase keys
                    // matching the JSON names, plus new_starting_date taken from the data object.
                    bundle.putString("id", user.getId());
                    bundle.putString("username", user.getUsername());
                    bundle.putString("fullname_work", user.getFullname_work());
                    bundle.putString("fullname", user.getFullname());
                    bundle.putString("email", user.getEmail());
                    bundle.putString("website", user.getWebsite());
                    bundle.putString("mobile_number", user.getMobile_number());
                    bundle.putString("phone", user.getPhone());
                    bundle.putString("phone_work", user.getPhone_work());
                    bundle.putString("bmi", user.getBmi());
                    bundle.putString("weight", user.getWeight());
                    bundle.putString("height", user.getHeight());
                    bundle.putString("salt", user.getSalt());
                    bundle.putString("sex", user.getSex());
                    bundle.putString("country_id", user.getCountry_id());
                    bundle.putString("country_work_id", user.getCountry_work_id());
                    bundle.putString("province_id", user.getProvince_id());
                    bundle.putString("province_work_id", user.getProvince_work_id());
                    bundle.putString("area_id", user.getArea_id());
                    bundle.putString("area_work_id", user.getArea_work_id());
                    bundle.putString("address", user.getAddress());
                    bundle.putString("address_work", user.getAddress_work());
                    bundle.putString("avenue", user.getAvenue());
                    bundle.putString("block", user.getBlock());
                    bundle.putString("street", user.getStreet());
                    bundle.putString("street_work", user.getStreet_work());
                    bundle.putString("house_number", user.getHouse_number());
                    bundle.putString("avenue_work", user.getAvenue_work());
                    bundle.putString("block_work", user.getBlock_work());
                    bundle.putString("house_number_work", user.getHouse_number_work());
                    bundle.putString("floor", user.getFloor());
                    bundle.putString("floor_work", user.getFloor_work());
                    bundle.putString("latitud", user.getLatitud());
                    bundle.putString("longitud", user.getLongitud());
                    bundle.putString("clinic_id", user.getClinic_id());
                    bundle.putString("isAdmin", user.getIsAdmin());
                    bundle.putString("role_id", user.getRole_id());
                    bundle.putString("deviceType", user.getDeviceType());
                    bundle.putString("deviceToken", user.getDeviceToken());
                    bundle.putString("api_token", user.getApi_token());
                    bundle.putString("membership_start", user.getMembership_start());
                    bundle.putString("membership_end", user.getMembership_end());
                    bundle.putString("package_id", user.getPackage_id());
                    bundle.putString("package_duration_id", user.getPackage_duration_id());
                    bundle.putString("doctor_id", user.getDoctor_id());
                    bundle.putString("remember_token", user.getRemember_token());
                    bundle.putString("active", user.getActive());
                    bundle.putString("days_left", user.getDays_left());
                    bundle.putString("autoapprove_menus", user.getAutoapprove_menus());
                    bundle.putString("standard_menu_id", user.getStandard_menu_id());
                    bundle.putString("note", user.getNote());
                    bundle.putString("delivery", user.getDelivery());
                    bundle.putString("created_at", user.getCreated_at());
                    bundle.putString("updated_at", user.getUpdated_at());
                    bundle.putString("days", user.getDays());
                    bundle.putString("week", user.getWeek());
                    bundle.putString("profile_image", user.getProfile_image());
                    bundle.putString("is_sent_notification", user.getIs_sent_notification());
                    bundle.putString("is_verify_mobile", user.getIs_verify_mobile());
                    bundle.putString("is_weekend_address_same", user.getIs_weekend_address_same());
                    bundle.putString("is_subscription", user.getIs_subscription());
                    bundle.putString("sum_point", user.getSum_point());
                    bundle.putString("count_day", user.getCount_day());
                    bundle.putString("new_starting_date", new_starting_date);

                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // Unlike the notification branch, this swap is pushed onto the back stack, so
                    // Back from QuickView returns to the sign-in screen.
                    fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commitAllowingStateLoss();
                }

                // Runs after either branch, loading the menu into its own container and adding
                // that swap to the back stack as well.
                MenuFragment fragment2 = new MenuFragment();
                fragmentManager.beginTransaction().replace(R.id.menu_container, fragment2).addToBackStack(null).commitAllowingStateLoss();
            }

        }, new Response.ErrorListener() {
            // A network or HTTP error is logged, the spinner is dismissed and a toast is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON, replacing the form encoding that StringRequest
                // declares by default.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Supplies the serialized JSON as UTF-8 bytes; requestBody is always set from
                    // jsonBody.toString, so the null branch does not arise here.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Java requires every platform to support UTF-8, so this branch exists only to
                    // satisfy the checked exception.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Disabling the cache sends each login attempt to the server rather than replaying a
        // stored reply.
        stringRequest.setShouldCache(false);
        // The request is handed to the queue held by MySingleton, and the listeners above run when
        // it completes.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

    }

}
