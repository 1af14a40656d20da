/*
 * Shows the quick-view home screen, reloads the user's account and subscribed package from the
 * server on every resume, and routes taps on its tiles to the package, renewal, freeze, progress
 * and meal-selection screens. onCreateView must run first, because it fills rootView, sharedPrefs,
 * editor, fragmentManager and the cached ids that onResume and the click handlers rely on.
 * onResume calls call_api_getUserDetail; only when that response names both a package and a
 * duration does call_api_package run, after updated_package_id and updated_package_duration_id
 * have been set. Both responses write into the same preferences editor and overwrite the fields
 * package_id, package_duration_id, remind_day and is_future_subscription, so the click handlers
 * always pass whatever the last response left there. SUBSCRIPTION_STATUS is stored as 0, 1, 2 or
 * 3, derived from package_id and remind_day, and later screens read it back from the preferences.
 */
package net.brivaria.babydobox;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.Circle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickView extends Fragment {

    /**
     * These strings are the key names in the "net.brivaria.babydobox" preferences file. Renaming
     * one means data saved under the old key is no longer read.
     */
    private static final String API_TOKEN = "API_TOKEN";
    private static final String FULLNAME = "FULLNAME";
    private static final String EMAIL = "EMAIL";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String AREA_ID = "AREA_ID";
    private static final String ADDRESS = "ADDRESS";
    private static final String STREET = "STREET";
    private static final String BLOCK = "BLOCK";
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    private static final String AVENUE = "AVENUE";
    private static final String HOUSE_NUMBER = "HOUSE_NUMBER";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    private static final String FULLNAME_WORK = "FULLNAME_WORK";
    private static final String WEBSITE = "WEBSITE";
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
    private static final String AREA_WORK_ID = "AREA_WORK_ID";
    private static final String ADDRESS_WORK = "ADDRESS_WORK";
    private static final String AVENUE_WORK = "AVENUE_WORK";
    private static final String BLOCK_WORK = "BLOCK_WORK";
    private static final String STREET_WORK = "STREET_WORK";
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
    private static final String MEMBERSHIP_START = "MEMBERSHIP_START";
    private static final String MEMBERSHIP_END = "MEMBERSHIP_END";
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
    private static final String IS_VERIFY_MOBILE = "IS_VERIFY_MOBILE";
    private static final String IS_WEEKEND_ADDRESS_SAME = "IS_WEEKEND_ADDRESS_SAME";
    private static final String IS_SENT_NOTIFICATION = "IS_SENT_NOTIFICATION";
    private static final String SUBSCRIBED_PACKAGE_DETAILSAR = "SUBSCRIBED_PACKAGE_DETAILSAR";
    private static final String SUBSCRIBED_PACKAGE_DETAILSEN = "SUBSCRIBED_PACKAGE_DETAILSEN";
    private static final String SUBSCRIBED_PACKAGE_TITLEAR = "SUBSCRIBED_PACKAGE_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_TITLEEN = "SUBSCRIBED_PACKAGE_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEAR = "SUBSCRIBED_PACKAGE_DURATION_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEEN = "SUBSCRIBED_PACKAGE_DURATION_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_PRICE = "SUBSCRIBED_PACKAGE_PRICE";
    private static final String SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT = "SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT";
    private static final String SUBSCRIBED_PACKAGE_COUNT_DAY = "SUBSCRIBED_PACKAGE_COUNT_DAY";
    private static final String SUBSCRIBED_PACKAGE_PHOTO = "SUBSCRIBED_PACKAGE_PHOTO";
    private static final String SUBSCRIBED_PACKAGE_ID = "SUBSCRIBED_PACKAGE_ID";
    private static final String SUBSCRIBED_PACKAGE_DURATION_ID = "SUBSCRIBED_PACKAGE_DURATION_ID";
    private static final String SUBSCRIBED_PACKAGE_MEALS_COUNT = "SUBSCRIBED_PACKAGE_MEALS_COUNT";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String USERNAME = "USERNAME";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";

    View rootView;
    TextView toolbarTextView;
    ImageView iv_food_menu;
    ImageView iv_progress;
    LinearLayout ll_food_menu;
    LinearLayout ll_demo_menu;
    LinearLayout ll_progress;
    FragmentManager fragmentManager;
    TextView tv_food_menu;
    TextView tv_progress;
    /**
     * Starts as "" but onCreateView replaces it with the stored token, or null when API_TOKEN was
     * never saved; both request URLs and JSON bodies embed this value.
     */
    String api_token = "";
    /**
     * package_id, package_duration_id and remind_day are the inputs goToFoodMenuFlow branches on;
     * the updated_* pair holds the ids of the subscription currently on record, so
     * call_api_package can spot the matching duration even after package_duration_id is
     * overwritten.
     */
    String is_subscription, package_id, updated_package_id, package_duration_id, updated_package_duration_id, username, id;
    int logged_in_status = 0;
    /**
     * Read once in onCreateView and never refreshed from a response, so the check for status 3 in
     * the user-detail response compares against the value saved before this screen opened.
     */
    int subscription_status = 0;
    String remind_day = "";
    Context ctx;
    /**
     * These belong to the hosting activity's toolbar; onResume hides the back button and shows the
     * drawer button every time this screen comes back.
     */
    FrameLayout fl_back, fl_drawer;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    LinearLayout ll_menu_root_1;
    ProgressBar progressBar;
    FrameLayout fl_root;
    /**
     * Read from the preferences only in onCreateView. The user-detail response stores a new value
     * and updates this field as well, so the dialog choice uses the latest value.
     */
    String is_future_subscription = "0";
    private String payment_url;
    /**
     * Set from the "context" argument; the value "pay" makes call_api_package jump straight into
     * goToFoodMenuFlow once the package is loaded, after which it is cleared to "" so later
     * resumes do not repeat the jump.
     */
    String context;
    LinearLayout ll_renew, ll_freeze;
    private String registered_user_id = "";

    @Override
    public void onResume() {
        super.onResume();
        // The activity's menu row is hidden here and shown again only when a load finishes, so it
        // stays hidden while the spinner runs; onResume runs after onCreateView, so this also
        // undoes the show at the end of initViews.
        ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);
        ll_menu_root_1.setVisibility(View.GONE);
        fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_back.setVisibility(View.GONE);
        fl_drawer.setVisibility(View.VISIBLE);

        // Runs on every resume, including returns from the back stack, so the cached account and
        // subscription values are refreshed whenever this screen becomes visible.
        try {
            call_api_getUserDetail();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.quick_view_screen, container, false);
        Log.d("DEBUGAPI", "onCreateView >>>");
        ctx = getActivity();
        // Every read and write in this class goes through this single private preferences file,
        // which other screens read as well.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        subscription_status = sharedPrefs.getInt(SUBSCRIPTION_STATUS, 0);
        // These three keys are plain literals rather than constants; IS_FUTURE_SUBSCRIPTION
        // defaults to "0", so no future-subscription dialog appears until a response stores "1".
        is_future_subscription = sharedPrefs.getString("IS_FUTURE_SUBSCRIPTION", "0");
        payment_url = sharedPrefs.getString("webViewUrl", "");
        registered_user_id = sharedPrefs.getString("registered_user_id", "");

        // The cached ids are loaded only for a logged-in user (LOGGED_IN_STATUS == 1) with a
        // stored USER_ID; otherwise package_id, package_duration_id and is_subscription stay null
        // and remind_day stays "" until the user-detail response sets them.
        if (sharedPrefs.contains(USER_ID) && logged_in_status == 1) {
            id = sharedPrefs.getString(USER_ID, null);
            api_token = sharedPrefs.getString(API_TOKEN, null);
            package_id = sharedPrefs.getString(PACKAGE_ID, null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION, null);
            remind_day = sharedPrefs.getString(REMIND_DAY, null);
            Log.d("DEBUGAPI", "onCreateView remind_day>>>" + remind_day);
        }

        // Arguments are optional; without them context stays null, and the "pay" shortcut in
        // call_api_package is skipped.
        if (getArguments() != null) {
            context = getArguments().getString("context");
        }
        Log.d("DEBUGAPI", "api token >>> " + (AppHelper.isEmptyString(api_token) ? "missing" : "present"));
        // A single editor is kept for the fragment's lifetime, and every handler and response puts
        // into it; anything put but not yet committed is written by whichever commit on this
        // editor comes next.
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        // initViews needs rootView and editor, and its click handlers need fragmentManager, so it
        // must follow the assignments above.
        initViews();
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.quick_view));
        return rootView;
    }

    private void initViews() {
        iv_food_menu = (ImageView) rootView.findViewById(R.id.iv_food_menu);
        iv_progress = (ImageView) rootView.findViewById(R.id.iv_progress);
        ll_food_menu = (LinearLayout) rootView.findViewById(R.id.ll_food_menu);
        ll_demo_menu = (LinearLayout) rootView.findViewById(R.id.ll_demo_menu);
        ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        tv_food_menu = (TextView) rootView.findViewById(R.id.tv_food_menu);
        tv_progress = (TextView) rootView.findViewById(R.id.tv_progress);
        iv_intro_img = (ImageView) rootView.findViewById(R.id.iv_intro_img);
        fl_root = (FrameLayout) rootView.findViewById(R.id.fl_root);
        ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);

        ll_renew = (LinearLayout) rootView.findViewById(R.id.ll_renew);
        ll_freeze = (LinearLayout) rootView.findViewById(R.id.ll_freeze);

        // With neither a package nor a duration on record, the tap resets SUBSCRIPTION_STATUS to 0
        // and opens the package list in "demo" mode; otherwise it opens the renewal screen. Both
        // paths replace the current content rather than adding on top of it.
        ll_renew.setOnClickListener(view -> {
            if (AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)) {
                editor.putInt(SUBSCRIPTION_STATUS, 0);
                editor.commit();
                FoodPackages foodPackages = new FoodPackages();
                Bundle bundle = new Bundle();
                bundle.putString("screen_context", "demo");
                foodPackages.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, foodPackages).addToBackStack(null).commit();
            } else {
                RenewSubscription renewSubscription = new RenewSubscription();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, renewSubscription).addToBackStack(null).commit();
            }
        });

        // Follows the same no-subscription test as the renew tile, but routes subscribers to the
        // freeze screen instead of the renewal screen.
        ll_freeze.setOnClickListener(view -> {
            if (AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)) {
                editor.putInt(SUBSCRIPTION_STATUS, 0);
                editor.commit();
                FoodPackages foodPackages = new FoodPackages();
                Bundle bundle = new Bundle();
                bundle.putString("screen_context", "demo");
                foodPackages.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, foodPackages).addToBackStack(null).commit();
            } else {
                FreezeSubscription freezeSubscription = new FreezeSubscription();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, freezeSubscription).addToBackStack(null).commit();
            }
        });

        // The package list is always opened here, whatever the subscription state, and gets the
        // extra "screen" = "QuickView" argument; it is added on top, so this fragment stays
        // underneath in the container.
        ll_demo_menu.setOnClickListener(view -> {
            FoodPackages foodPackages = new FoodPackages();
            Bundle bundle = new Bundle();
            bundle.putString("screen_context", "demo");
            bundle.putString("screen", "QuickView");
            foodPackages.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.add(R.id.content_container, foodPackages).addToBackStack(null).commit();
        });

        ll_progress.setOnClickListener(view -> goToChooseWeek());

        // The three lambdas read the fields at tap time rather than at setup time, so they use
        // whatever values the latest response left in package_id, package_duration_id and
        // remind_day.
        ll_food_menu.setOnClickListener(v -> goToFoodMenuFlow(package_id, package_duration_id, remind_day));
        tv_food_menu.setOnClickListener(v -> goToFoodMenuFlow(package_id, package_duration_id, remind_day));
        iv_food_menu.setOnClickListener(v -> goToFoodMenuFlow(package_id, package_duration_id, remind_day));


        // Shows the activity's menu row when the views are built; the null check lets this screen
        // run in an activity whose layout has no such row.
        LinearLayout l = getActivity().findViewById(R.id.ll_menu_root_1);
        if (l != null) {
            l.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds the week picker on top of this screen and puts the step on the back stack, so Back
     * returns here.
     */
    private void goToChooseWeek() {
        ChooseWeek chooseWeek = new ChooseWeek();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_container, chooseWeek).addToBackStack(null).commit();
    }

    /**
     * Chooses the food-menu destination in this order. Both ids empty gives status 0 and the demo
     * package list. A package with remind_day above 0 leads to meal selection, or to a choice
     * dialog when a future subscription exists. A package with remind_day 0 gives status 2 and the
     * renewal screen. Example: package_id "5", remind_day "3", is_future_subscription "0" opens
     * MealsSelection with "current_subscription". A duration without a package, or a negative
     * remind_day, matches no branch, so the tap does nothing.
     */
    private void goToFoodMenuFlow(String package_id, String package_duration_id, String remind_day) {
        Log.d("DEBUGAPI", "goToFoodMenuFlow() called with: package_id = [" + package_id + "], package_duration_id = [" + package_duration_id + "], remind_day = [" + remind_day + "]");
        // Once package_id is non-empty, remind_day is parsed as an integer, so it must hold digits
        // whenever a package is on record.
        if (AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)) {
            editor.putInt(SUBSCRIPTION_STATUS, 0);
            editor.commit();
            FoodPackages foodPackages = new FoodPackages();
            Bundle bundle = new Bundle();
            bundle.putString("screen_context", "demo");
            foodPackages.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.add(R.id.content_container, foodPackages).addToBackStack(null).commit();
        } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) > 0) {
            // Compared without regard to case; any value other than "1" (for example "0") goes
            // straight to the current subscription.
            if (is_future_subscription.equalsIgnoreCase("1")) { // if future subscription found
                openFutureSubscriptionDialog();
            } else {
                gotoMealsSelectionScreen("current_subscription");
            }
        } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) == 0) {
            // Status 2 is stored before the renewal screen opens, and committed at once, so that
            // screen reads the new value.
            editor.putInt(SUBSCRIPTION_STATUS, 2);
            editor.commit();
            RenewSubscription renewSubscription = new RenewSubscription();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.add(R.id.content_container, renewSubscription).addToBackStack(null).commit();
        }
    }

    /**
     * The chosen subscription, "current_subscription" or "future_subscription", reaches
     * MealsSelection as the "context" argument; the screen is added on top and placed on the back
     * stack.
     */
    private void gotoMealsSelectionScreen(String context) {
        MealsSelection mealsSelection = new MealsSelection();
        Bundle bundle = new Bundle();
        bundle.putString("context", context);
        mealsSelection.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_container, mealsSelection).addToBackStack(null).commit();
    }

    /**
     * Lets the user choose between the current and the future subscription; the dialog can be
     * cancelled, and every button dismisses it before navigating.
     */
    private void openFutureSubscriptionDialog() {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_future_subscription);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        CardView current_cardview = dialog.findViewById(R.id.cv_current);
        CardView future_cardview = dialog.findViewById(R.id.cv_future);
        Button btn_action = dialog.findViewById(R.id.btn_action);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);

        // The flag defaults to 1, so the explanatory message shows only on the very first opening;
        // after that the 0 committed here hides it for good, across launches.
        int is_first_time = sharedPrefs.getInt("FLAG_FUTURE_SUBSCRIPTION_DIALOG_FIRST_TIME", 1);
        if (is_first_time == 1) {
            editor.putInt("FLAG_FUTURE_SUBSCRIPTION_DIALOG_FIRST_TIME", 0);
            editor.commit();
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            tv_msg.setVisibility(View.GONE);
        }
        // Dismissing before navigating keeps the dialog from staying over the meal-selection
        // screen.
        current_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                gotoMealsSelectionScreen("current_subscription");
            }
        });

        future_cardview.setOnClickListener(view -> {
            dialog.dismiss();
            gotoMealsSelectionScreen("future_subscription");
        });

        // This button only closes the dialog and leaves the user on this screen.
        btn_action.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////  GET USER DETAILS  ////////////////
    private void call_api_getUserDetail() throws JSONException {
        // Fetches the user record, copies it into the preferences, sets SUBSCRIPTION_STATUS, swaps
        // in MenuFragment, and then either loads the package or shows the content. The spinner
        // stays visible on a bad response; only success paths and the error listener hide it.
        progressBar = (ProgressBar) rootView.findViewById(R.id.spin_kit);
        // Gives the spinner from rootView a circular animation; it stays visible until one of the
        // load paths below hides it.
        Circle circleDrawable = new Circle();
        progressBar.setIndeterminateDrawable(circleDrawable);
        // The token travels both in the query string and in the JSON body built below.
        final String url_str = "https://service.example/api/v3/user/getUserDetail?api_token=" + api_token;
        final JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        final String requestBody = jsonBody.toString();

        // The listeners run on the main thread, so they can touch views and show toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_str, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity; returning
                // early avoids using views and a context that are gone.
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Get USER UPDATE DETAILS API >>> received");

                //GET MESSAGE:
                JSONObject obj = null;
                String msg = "";

                // If the body is not valid JSON, obj stays null and the checks below end the
                // handler. A missing "message" only leaves msg as "", because obj was already
                // assigned.
                try {
                    obj = new JSONObject(response);
                    msg = obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any status other than 200 shows the server's message as a toast and ends here; a
                // body without a "status" key also ends here, through the catch.
                try {
                    if (obj != null && obj.getInt("status") != 200) {

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (obj == null) {
                    return;
                }

                // Every field is read before the first put, so if a single key is missing from
                // "user" or "data", the JSONException skips all the writes and the navigation
                // below.
                try {
                    JSONObject D = obj.getJSONObject("data");

                    /// START
                    JSONObject user_data = obj.getJSONObject("data").getJSONObject("user");
                    // This local id and the later local api_token shadow the fields of the same
                    // names, so those fields keep the values from onCreateView while the
                    // preferences receive the new ones.
                    String id = user_data.getString("id");
                    String username = user_data.getString("username");
                    String fullname_work = user_data.getString("fullname_work");
                    String fullname = user_data.getString("fullname");
                    String email = user_data.getString("email");
                    String website = user_data.getString("website");
                    String mobile_number = user_data.getString("mobile_number");
                    String phone = user_data.getString("phone");
                    String phone_work = user_data.getString("phone_work");
                    String bmi = user_data.getString("bmi");
                    String weight = user_data.getString("weight");
                    String height = user_data.getString("height");
                    String salt = user_data.getString("salt");
                    String sex = user_data.getString("sex");
                    String country_id = user_data.getString("country_id");
                    String country_work_id = user_data.getString("country_work_id");
                    String province_id = user_data.getString("province_id");
                    String province_work_id = user_data.getString("province_work_id");
                    String area_id = user_data.getString("area_id");
                    String area_work_id = user_data.getString("area_work_id");
                    String address = user_data.getString("address");
                    String address_work = user_data.getString("address_work");
                    String avenue = user_data.getString("avenue");
                    String block = user_data.getString("block");
                    String street = user_data.getString("street");
                    String street_work = user_data.getString("street_work");
                    String house_number = user_data.getString("house_number");
                    String avenue_work = user_data.getString("avenue_work");
                    String block_work = user_data.getString("block_work");
                    String house_number_work = user_data.getString("house_number_work");
                    String floor = user_data.getString("floor");
                    String floor_work = user_data.getString("floor_work");
                    String latitud = user_data.getString("latitud");
                    String longitud = user_data.getString("longitud");
                    String clinic_id = user_data.getString("clinic_id");
                    String isAdmin = user_data.getString("isAdmin");
                    String role_id = user_data.getString("role_id");
                    String deviceType = user_data.getString("deviceType");
                    String deviceToken = user_data.getString("deviceToken");
                    String api_token = user_data.getString("api_token");
                    String membership_start = user_data.getString("membership_start");
                    String membership_end = user_data.getString("membership_end");
                    // Unlike most values here, package_id and package_duration_id are written to
                    // the fields, and so are remind_day and is_future_subscription below; the
                    // click handlers pick these values up on the next tap.
                    package_id = user_data.getString("package_id");
                    package_duration_id = user_data.getString("package_duration_id");
                    String doctor_id = user_data.getString("doctor_id");
                    String remember_token = user_data.getString("remember_token");
                    String active = user_data.getString("active");
                    String days_left = user_data.getString("days_left");
                    String autoapprove_menus = user_data.getString("autoapprove_menus");
                    String standard_menu_id = user_data.getString("standard_menu_id");
                    String note = user_data.getString("note");
                    String delivery = user_data.getString("delivery");
                    String created_at = user_data.getString("created_at");
                    String updated_at = user_data.getString("updated_at");
                    String days = user_data.getString("days");
                    String week = user_data.getString("week");
                    String profile_image = user_data.getString("profile_image");
                    String is_sent_notification = user_data.getString("is_sent_notification");
                    String is_verify_mobile = user_data.getString("is_verify_mobile");
                    String is_weekend_address_same = user_data.getString("is_weekend_address_same");
                    String is_subscription = user_data.getString("is_subscription");
                    String dob = user_data.getString("dob");

                    /// Data START
                    remind_day = D.getString("remind_day");
                    String sum_point = D.getString("sum_point");
                    String count_day = D.getString("count_day");
                    String sum_cash_back = D.getString("sum_cash_back");
                    String subscription_end_date = D.getString("subscription_end_date");
                    // Updating the field here, not only the preference, means the dialog check in
                    // goToFoodMenuFlow uses this response without waiting for onCreateView to run
                    // again.
                    is_future_subscription = D.getString("is_future_subscription");
                    String new_starting_date = D.getString("new_starting_date");

                    User user = new User(id, username, fullname_work, fullname, email, website, mobile_number, phone, phone_work,
                            bmi, weight, height, salt, sex, country_id, country_work_id, province_id, province_work_id, area_id, area_work_id,
                            address, address_work, avenue, block, street, street_work, house_number, avenue_work, block_work, house_number_work, floor, floor_work,
                            latitud, longitud, clinic_id, isAdmin, role_id, deviceType, deviceToken, api_token, membership_start, membership_end,
                            package_id, package_duration_id, doctor_id, remember_token, active, days_left, autoapprove_menus, standard_menu_id, note,
                            delivery, created_at, updated_at, days, week, profile_image, is_sent_notification, is_verify_mobile, is_weekend_address_same,
                            is_subscription, sum_point, count_day);

                    if (!AppHelper.isEmptyString(profile_image)) {
                        profile_image = "https://service.example/" + profile_image;
                    }
                    // These puts are staged in the shared editor and written by the commit after
                    // the status is chosen.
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
                    // DOB, SUBSCRIPTION_END_DATE, IS_FUTURE_SUBSCRIPTION and new_starting_date use
                    // literal keys, which other code must spell in exactly the same way.
                    editor.putString("DOB", dob);
                    editor.putString(REMIND_DAY, remind_day);
                    editor.putString(SUM_POINT, sum_point);
                    editor.putString(COUNT_DAY, count_day);
                    editor.putString(SUM_CASH_BACK, sum_cash_back);
                    editor.putString("SUBSCRIPTION_END_DATE", subscription_end_date);
                    editor.putString("IS_FUTURE_SUBSCRIPTION", is_future_subscription);
                    editor.putString("new_starting_date", new_starting_date);


                    // data END
                    // USER dont have subscription
                    if (AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)) {
                        // With no package and a stored payment URL, the handler opens the payment
                        // screen and returns before commit, so the puts above stay pending in the
                        // editor, and the spinner and menu row are left as they are.
                        editor.putInt(SUBSCRIPTION_STATUS, 0);
                        if (!AppHelper.isEmptyString(payment_url)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("payurl", payment_url);
                            AppHelper.goToScreen(ctx, new PaymentFragment(), bundle);
                            return;
                        }
                    } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) > 0 && subscription_status != 3) {
                        // Status 1 needs days left and a stored status that is not 3. For example,
                        // remind_day "4" gives 1 when the stored status is 0, 1 or 2.
                        editor.putInt(SUBSCRIPTION_STATUS, 1);
                    } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) == 0) {
                        // remind_day "0" gives status 2 whatever the stored status was.
                        editor.putInt(SUBSCRIPTION_STATUS, 2);
                    } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) != 0 && subscription_status == 3) {
                        // Keeps status 3 only when it was already stored and remind_day is
                        // nonzero. For example, remind_day "4" with a stored status of 3 skips the
                        // first branch and lands here. A negative remind_day with any other stored
                        // status matches nothing, and the previous SUBSCRIPTION_STATUS stays.
                        editor.putInt(SUBSCRIPTION_STATUS, 3);
                    }
                    // Writes every value staged above together with the status, so readers never
                    // see new account data paired with an old status.
                    editor.commit();

                    // The side menu is rebuilt after the commit, so it reads the refreshed
                    // preferences. If the activity has already saved its state, commit throws
                    // IllegalStateException, which is swallowed, and the old menu stays.
                    MenuFragment menuFragment = new MenuFragment();
                    try {
                        fragmentManager.beginTransaction().replace(R.id.menu_container, menuFragment).commit();
                    } catch (IllegalStateException ise) {
                    }

// get package
                    if (!AppHelper.isEmptyString(package_id) && !AppHelper.isEmptyString(package_duration_id)) {
                        // These record the subscribed ids; call_api_package later overwrites
                        // package_id and package_duration_id, but not these.
                        updated_package_id = package_id;
                        updated_package_duration_id = package_duration_id;

                        editor.putString(SUBSCRIBED_PACKAGE_ID, updated_package_id);
                        editor.putString(SUBSCRIBED_PACKAGE_DURATION_ID, updated_package_duration_id);
                        // Once a subscription exists, the stored payment URL is cleared, so a
                        // later load does not redirect to the payment screen.
                        editor.putString("webViewUrl", "");
                        editor.commit();
                        // The spinner stays up here, and call_api_package hides it when the
                        // package arrives.
                        call_api_package(package_id, package_duration_id, remind_day);
                    } else {
                        // Without a full package and duration pair, nothing more is fetched, so
                        // the content and menu row are shown now.
                        if (ll_menu_root_1 != null) {
                            ll_menu_root_1.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        fl_root.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // The spinner is hidden, but fl_root stays hidden, so after a network failure the
                // screen shows only the toast.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            // Overriding getBodyContentType and getBody attaches the JSON built above to the
            // request and encodes it as UTF-8; if the encoding is missing, null is returned and
            // the failure is logged through VolleyLog.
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

        // Caching is off, so each resume asks the server again instead of reusing an earlier
        // response.
        stringRequest.setShouldCache(false);
        // addToRequestque hands the request to the queue MySingleton keeps for this activity; the
        // call returns at once and the listeners run later.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    ImageView iv_intro_img;

    /**
     * outState gets nothing from this fragment, so after recreation every value comes back from
     * the preferences in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No call for super().
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////  GET SINGLE PACKAGE  /////////////////////
//title, details, price, photo
    private void call_api_package(final String package_id_str, final String package_duration_id_str, final String remind_day_str) throws JSONException {

        Log.d("DEBUGAPI", "INSIDE SINGLE PACKAGE REQUEST");
        Log.d("DEBUGAPI", "package_id >>> " + package_id_str);
        Log.d("DEBUGAPI", "api_token >>> " + (AppHelper.isEmptyString(api_token) ? "missing" : "present"));


        // The package id and the token are concatenated into the query string as they are; the
        // same pair goes into the JSON body.
        final String url_str = "https://service.example/api/v3/package?id=" + package_id_str + "&api_token=" + api_token;
        Log.d("DEBUGAPI", " json_url  >>> package?id=" + package_id_str);

        final JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", package_id_str);
        jsonBody.put("api_token", api_token);
        Log.d("DEBUGAPI", "jsonBody  >>> id=" + package_id_str);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_str, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same guard as the user-detail response: a detached fragment ignores the result.
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Single Package API >>> " + response);

                JSONObject obj = null;

                try {
                    obj = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A status other than 200 ends the handler silently, with no toast, and leaves the
                // spinner running and the content hidden.
                try {
                    if (obj != null && obj.getInt("status") != 200) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                JSONObject D = null;
                // An unparsable body shows "No Records Found!"; a body without a "data" object
                // only logs. Either way D stays null.
                try {
                    if (obj != null) {
                        D = obj.getJSONObject("data");
                    } else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Even without package data, a "pay" context still moves on to the food-menu flow,
                // using the ids passed in, and is then cleared.
                if (D == null) {
                    if (!AppHelper.isEmptyString(context)) {
                        if (context.equalsIgnoreCase("pay")) {
                            goToFoodMenuFlow(package_id_str, package_duration_id_str, remind_day_str);
                            context = "";
                        }
                    }
                    return;
                }

                // These lists collect the meals and durations from the response; together with the
                // package fields they build foodPackage2 below.
                ArrayList<FoodPackageMeal> meals = new ArrayList<>();
                ArrayList<FoodPackageDuration> package_durations = new ArrayList<>();
                try {
                    String id = D.getString("id");
                    String titleAr = D.getString("titleAr");
                    String titleEn = D.getString("titleEn");
                    String detailsAr = D.getString("detailsAr");
                    String detailsEn = D.getString("detailsEn");
                    String price = D.getString("price");
                    String price_after_discount = D.getString("price_after_discount");
                    String active = D.getString("active");
                    String days = "";
                    String show_mobile = D.getString("show_mobile");
                    String photo = D.getString("photo");
                    String background_color = D.getString("background_color");

                    // Both arrays are required; if either is missing, the catch skips the rest of
                    // the block, including hiding the spinner.
                    JSONArray meal_json_list = D.getJSONArray("meals");
                    JSONArray package_durations_json_list = D.getJSONArray("package_durations");

                    Log.d("DEBUGAPI", "Selected Package is >>>" + titleEn);
                    // The package's titles, details and photo are saved before the arrays are
                    // walked, so they survive a later parse error in a meal or duration entry.
                    editor.putString(SUBSCRIBED_PACKAGE_TITLEAR, titleAr);
                    editor.putString(SUBSCRIBED_PACKAGE_TITLEEN, titleEn);
                    editor.putString(SUBSCRIBED_PACKAGE_DETAILSAR, detailsAr);
                    editor.putString(SUBSCRIBED_PACKAGE_DETAILSEN, detailsEn);
                    editor.putString(SUBSCRIBED_PACKAGE_PHOTO, photo);
                    editor.commit();

                    // An empty meal list leaves the previously stored meal count untouched.
                    if (meal_json_list != null && meal_json_list.length() > 0) {
                        for (int i = 0; i < meal_json_list.length(); i++) {
                            JSONObject m = meal_json_list.getJSONObject(i);

                            String m_id = m.getString("id");
                            String m_titleAr = m.getString("titleAr");
                            String m_titleEn = m.getString("titleEn");
                            String m_ordering = m.getString("ordering");
                            String m_active = m.getString("active");

                            JSONObject p = m.getJSONObject("pivot");
                            // Each meal overwrites the field package_id with its pivot value, so
                            // after the loop the field holds the last meal's package id, which the
                            // next food-menu tap will use.
                            package_id = p.getString("package_id");
                            String p_meal_id = p.getString("meal_id");

                            FoodPackageMeal foodPackageMeal = new FoodPackageMeal(m_id, m_titleAr, m_titleEn, m_ordering, m_active, package_id, p_meal_id);
                            meals.add(foodPackageMeal);
                        }
                        // The count is the number of meal entries, stored as text; three entries
                        // store "3".
                        editor.putString(SUBSCRIBED_PACKAGE_MEALS_COUNT, String.valueOf(meal_json_list.length()));
                        editor.commit();
                        Log.d("DEBUGAPI", "Package Meals Count is >>> " + meal_json_list.length());
                    }

                    if (package_durations_json_list != null && package_durations_json_list.length() > 0) {
                        for (int i = 0; i < package_durations_json_list.length(); i++) {
                            JSONObject pd = package_durations_json_list.getJSONObject(i);

                            // The field package_duration_id is overwritten for each entry, so
                            // after the loop it holds the last duration's id. With ids "6", "7"
                            // and "8" it ends as "8".
                            package_duration_id = pd.getString("id");
                            String pd_package_id = pd.getString("package_id");
                            String pd_count_day = pd.getString("count_day");
                            Log.d("DEBUGAPI", "count_day >>>" + pd_count_day);
                            String pd_titleEn = pd.getString("titleEn");
                            String pd_titleAr = pd.getString("titleAr");
                            String pd_price = pd.getString("price");
                            String pd_price_after_discount = pd.getString("price_after_discount");
                            String pd_active = pd.getString("active");

                            FoodPackageDuration duration = new FoodPackageDuration(package_duration_id, pd_package_id, pd_count_day, pd_titleEn, pd_titleAr, pd_price, pd_price_after_discount, pd_active);
                            package_durations.add(duration);

                            // Only the entry whose id matches the subscribed duration has its
                            // titles, prices and day count saved. With updated_package_duration_id
                            // "7" and ids "6", "7" and "8", only "7" is stored; when nothing
                            // matches, the previous values stay.
                            if (updated_package_duration_id.equalsIgnoreCase(package_duration_id)) // save only selected package record
                            {
                                Log.d("DEBUGAPI", "Selected Package Duration is >>>" + pd_titleEn);
                                editor.putString(SUBSCRIBED_PACKAGE_DURATION_TITLEEN, pd_titleEn);
                                editor.putString(SUBSCRIBED_PACKAGE_DURATION_TITLEAR, pd_titleAr);
                                editor.putString(SUBSCRIBED_PACKAGE_PRICE, pd_price);
                                editor.putString(SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT, pd_price_after_discount);
                                editor.putString(SUBSCRIBED_PACKAGE_COUNT_DAY, pd_count_day);
                                editor.commit();
                            }
                        }
                    }// else we dont need empty package_duration data

                    // The content is revealed only after both loads have succeeded and both arrays
                    // have been parsed.
                    progressBar.setVisibility(View.GONE);
                    fl_root.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        // The menu row is looked up again from the activity, because the field may
                        // point at a view from an earlier layout, or may be null.
                        ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);
                    }
                    if (ll_menu_root_1 != null) {
                        ll_menu_root_1.setVisibility(View.VISIBLE);
                    }

                    // foodPackage2 gathers the package fields and the two lists into one object.
                    FoodPackage foodPackage2 = new FoodPackage(id, titleAr, titleEn, detailsAr, detailsEn, price, price_after_discount, active,
                            days, show_mobile, photo, background_color, meals, package_durations);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs even after a parse error in the block above, so a "pay" arrival still
                // reaches the food-menu flow, with the ids passed in rather than the overwritten
                // fields; clearing context makes it happen only once.
                if (!AppHelper.isEmptyString(context)) {
                    if (context.equalsIgnoreCase("pay")) {
                        goToFoodMenuFlow(package_id_str, package_duration_id_str, remind_day_str);
                        context = "";
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // Like the user-detail error, this hides the spinner but leaves fl_root hidden.
                progressBar.setVisibility(View.GONE);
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

        // Sent uncached and without blocking, like the user-detail request; the response arrives
        // on the main thread.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

}
