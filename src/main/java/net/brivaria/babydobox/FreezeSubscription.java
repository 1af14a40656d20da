/*
 * Shows the user's current subscription from values cached in SharedPreferences and lets them
 * freeze an active one or resume a frozen one from a chosen date. onCreateView loads the cached
 * fields first. initViews then fills the labels, pre-fills the date through getTodayDate and
 * getDefaultStartingDate, and wires the button. The integer subscription_status drives the screen:
 * 1 shows an active plan with a freeze button, 2 an expired one, and 3 a frozen one with a resume
 * button. A press posts a JSON request through Volley, and on a status of 200 the handler flips
 * the status, saves it, restyles the screen and swaps in MenuFragment.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FreezeSubscription extends Fragment {
    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;
    /**
     * Spinner shown while a request is in flight; each API call creates a new dialog, and its
     * response or error listener dismisses it.
     */
    ProgressDialog pd;

    String id, json_url, content, context, currency, symbol, price;
    String package_name, package_duration_id, package_meal_count, package_duration, package_id, language, title;
    /**
     * Copied from et_start_date when the button is pressed, and sent as start_day when freezing or
     * as resume_date when resuming.
     */
    String is_subscription, start_date;
    /**
     * Last default date computed by getDefaultStartingDate, in yyyy-MM-dd form.
     */
    String str_calc_date = "";
    String api_token = "";
    /**
     * logged_in_status must be 1 for any cached subscription data to load. Otherwise
     * subscription_status stays 0, which matches none of the 1, 2, 3 branches, so the screen keeps
     * its layout defaults and the button does nothing.
     */
    int logged_in_status = 0; int subscription_status = 0;
    String remind_day = ""; String subscribed_package_titleen = ""; String subscribed_package_titlear = "";

    String subscribed_package_detailsen = ""; String subscribed_package_detailsar = "";

    String subscribed_package_count_day = ""; String subscribed_package_meals_count = "";
    String subscribed_package_price_after_discount = "";

    Button btn_freeze;
    EditText et_start_date;
    TextView tv_package_duration, tv_package_meal_count, tv_package_name, tv_package_details, tv_price, tv_subscription_status, tv_instruction;
    TextView toolbarTextView;
    TextView tv_content;

    /**
     * Key names into the app's private SharedPreferences file. onCreateView reads the user, token
     * and several SUBSCRIBED_PACKAGE_* entries it displays, and both API success handlers write
     * SUBSCRIPTION_STATUS back.
     */
    private static final String USER_ID = "USER_ID";
    private static final String API_TOKEN = "API_TOKEN";
    /**
     * Only ever "en" or "ar"; it switches to "ar" in onCreateView when AppHelper.isAr is true, and
     * it picks which title and details pair initViews shows.
     */
    String lang = "en";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String SUM_POINT = "SUM_POINT";

    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    private static final String SUBSCRIBED_PACKAGE_ID = "SUBSCRIBED_PACKAGE_ID";
    private static final String SUBSCRIBED_PACKAGE_TITLEEN= "SUBSCRIBED_PACKAGE_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_TITLEAR = "SUBSCRIBED_PACKAGE_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_DETAILSEN = "SUBSCRIBED_PACKAGE_DETAILSEN";
    private static final String SUBSCRIBED_PACKAGE_DETAILSAR = "SUBSCRIBED_PACKAGE_DETAILSAR";
    private static final String SUBSCRIBED_PACKAGE_COUNT_DAY = "SUBSCRIBED_PACKAGE_COUNT_DAY";
    private static final String SUBSCRIBED_PACKAGE_MEALS_COUNT = "SUBSCRIBED_PACKAGE_MEALS_COUNT";
    private static final String SUBSCRIBED_PACKAGE_DURATION_ID = "SUBSCRIBED_PACKAGE_DURATION_ID";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEEN = "SUBSCRIBED_PACKAGE_DURATION_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEAR = "SUBSCRIBED_PACKAGE_DURATION_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_PHOTO = "SUBSCRIBED_PACKAGE_PHOTO";
    private static final String SUBSCRIBED_PACKAGE_PRICE = "SUBSCRIBED_PACKAGE_PRICE";
    private static final String SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT = "SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.freeze_subscription_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // The token is read even when logged out, so api_token may hold a stored value or null
        // while subscription_status stays 0.
        api_token = sharedPrefs.getString(API_TOKEN, null);
        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        // Requires both the user id key and a logged-in flag of 1. Without them the package
        // strings keep their declared "" and the id fields stay null.
        if (sharedPrefs.contains(USER_ID) && logged_in_status == 1) {
            id = sharedPrefs.getString(USER_ID, null);
            api_token = sharedPrefs.getString(API_TOKEN, null);
            package_id = sharedPrefs.getString(PACKAGE_ID, null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION, null);
            // remind_day falls back to null here, unlike the empty-string defaults used for the
            // package fields below.
            remind_day = sharedPrefs.getString(REMIND_DAY, null);
            subscription_status = sharedPrefs.getInt(SUBSCRIPTION_STATUS, 0 );
            subscribed_package_titleen = sharedPrefs.getString(SUBSCRIBED_PACKAGE_TITLEEN, "" );
            subscribed_package_titlear = sharedPrefs.getString(SUBSCRIBED_PACKAGE_TITLEAR, "" );
            subscribed_package_detailsen = sharedPrefs.getString(SUBSCRIBED_PACKAGE_DETAILSEN, "" );

            subscribed_package_detailsar = sharedPrefs.getString(SUBSCRIBED_PACKAGE_DETAILSAR, "" );

            subscribed_package_count_day = sharedPrefs.getString(SUBSCRIBED_PACKAGE_COUNT_DAY, "" );
            subscribed_package_meals_count = sharedPrefs.getString(SUBSCRIBED_PACKAGE_MEALS_COUNT, "" );
            subscribed_package_price_after_discount =sharedPrefs.getString(SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT, "" );
        }

        if (AppHelper.isAr(ctx)) {
            lang = "ar";
        }
        initViews();

        // The title view lives in the host activity's toolbar, not in this fragment's layout, so
        // it is looked up on the activity. The cast assumes an AppCompatActivity host.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        // Statuses 0 and 2 leave the toolbar title as the activity set it.
        if(subscription_status == 1){ toolbarTextView.setText(ctx.getString(R.string.freeze_subscription)); }
        else if(subscription_status == 3){ toolbarTextView.setText(ctx.getString(R.string.resume_subscription)); }

        return v;

    }

    /**
     * Must run after v is inflated and the preference fields are loaded, since every lookup goes
     * through v and every branch reads the cached values.
     */
    private void initViews() {

        btn_freeze = v.findViewById(R.id.btn_freeze);
        et_start_date = v.findViewById(R.id.et_start_date);
        et_start_date.setText(getDefaultStartingDate());  //set default date as 3 days ahead

        tv_package_duration = v.findViewById(R.id.tv_package_duration);
        tv_package_meal_count = v.findViewById(R.id.tv_package_meal_count);
        tv_package_name = v.findViewById(R.id.tv_package_name);
        tv_package_details = v.findViewById(R.id.tv_package_details);
        tv_price = v.findViewById(R.id.tv_price);
        tv_subscription_status = v.findViewById(R.id.tv_subscription_status);

        tv_instruction = v.findViewById(R.id.tv_instruction);


        // The picker instance is not kept in a field; only et_start_date is handed to it.
        new MyEditTextDatePicker(ctx, et_start_date, "", "");

        //if subscription status is active
        if(subscription_status == 1){
            tv_subscription_status.setText(ctx.getString(R.string.active));
            tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.greenish));
            btn_freeze.setText(ctx.getString(R.string.freeze));
            btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.primary_rounded_button));
            tv_instruction.setText(ctx.getString(R.string.freeze_your_subscription_by_choosing_starting_date));
            tv_instruction.setTextColor(ctx.getResources().getColor(R.color.red));
        }
        else if(subscription_status == 2){
            tv_subscription_status.setText(ctx.getString(R.string.expired));
            tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.red));

        }
        else if(subscription_status == 3){

            tv_instruction.setText(ctx.getString(R.string.resume_your_subscription_by_choosing_starting_date));
            tv_instruction.setTextColor(ctx.getResources().getColor(R.color.green));

            tv_subscription_status.setText(ctx.getString(R.string.freezed));
            tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.red));
            btn_freeze.setText(ctx.getString(R.string.resume));
            btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
        }

        // Title and details come from the pair matching lang. An empty title keeps the layout's
        // default text, while empty details hide that view entirely.
        if(lang.equalsIgnoreCase("en")){

            if(!AppHelper.isEmptyString(subscribed_package_titleen)){
                tv_package_name.setText(subscribed_package_titleen);
            }

            if(!AppHelper.isEmptyString(subscribed_package_detailsen)){
                tv_package_details.setText(subscribed_package_detailsen);
            }else{
                tv_package_details.setVisibility(View.GONE);
            }

        }
        if(lang.equalsIgnoreCase("ar")){

            if(!AppHelper.isEmptyString(subscribed_package_titlear)){
                tv_package_name.setText(subscribed_package_titlear);
            }

            if(!AppHelper.isEmptyString(subscribed_package_detailsar)){
                tv_package_details.setText(subscribed_package_detailsar);
            }else{
                tv_package_details.setVisibility(View.GONE);
            }

        }

        // Example: a cached count of "3" is shown as "3", a space, and the localized meals-a-day
        // string.
        if(!AppHelper.isEmptyString(subscribed_package_meals_count)){
            String text_meals_day = subscribed_package_meals_count + " " + ctx.getResources().getString(R.string.meals_a_day);
            tv_package_meal_count.setText(text_meals_day);
        }

        if(!AppHelper.isEmptyString(subscribed_package_count_day)){
            String text_days = subscribed_package_count_day + " " + ctx.getResources().getString(R.string.days_subscription);
            tv_package_duration.setText(text_days);
        }

        // The discounted price string is shown exactly as cached, with no currency formatting
        // here.
        if(!AppHelper.isEmptyString(subscribed_package_price_after_discount)){
            tv_price.setText(subscribed_package_price_after_discount);
        }

        btn_freeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button acts on the status at click time. After a successful freeze sets it
                // to 3, the same button resumes, and any other status is ignored.
                if (subscription_status == 1) {
                    try {
                        call_api_freeze_days(); //hit api to freeze package
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (subscription_status == 3) {
                    //call api to resume days
                    try {
                        call_api_cancel_freeze_days();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Formats today as yyyy-MM-dd by hand. Calendar.MONTH is zero-based, so 1 is added, and a
     * month or day below 10 gets a leading zero; for example, month index 0 and day 5 give
     * "-01-05".
     */
    private String getTodayDate() {
        String year, month, day;
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        year = String.valueOf(calendar.get(Calendar.YEAR));
        month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + month;
        }

        day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + day;
        } else {
            day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }

        return year + "-" + month + "-" + day;

    }


    /**
     * Parses today's string back into a Calendar so the time of day resets to midnight, then steps
     * forward one day per loop pass. Three passes give today plus three, and Calendar.add rolls
     * across month and year ends, so the 30th of a 31-day month becomes the 2nd of the next month.
     * The result is also stored in str_calc_date.
     */
    private String getDefaultStartingDate() {
        String datestr = getTodayDate();
        String forwardDate = "";
        int daysToForward = 2; //loop runs daysToForward + 1 times, one day each
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        try {
            c.setTime(dateFormat.parse(datestr));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        for (int i = 0; i <= daysToForward; i++) {
            c.add(Calendar.DATE, 1);
            forwardDate = dateFormat1.format(c.getTime());
        }
        str_calc_date = forwardDate;
        return str_calc_date;

    }

    /**
     * Sends the chosen date as start_day, together with the stored token, to the freeze endpoint.
     * The spinner is cancelable, so the user can dismiss it while the request continues.
     */
    private void call_api_freeze_days() throws JSONException {

        start_date = et_start_date.getText().toString();
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject mainObj = new JSONObject();
        mainObj.put("api_token", api_token);
        mainObj.put("start_day", start_date);

        final String requestBody = mainObj.toString();

        String url = "https://api.example/api/v3/user/freezeDay";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is closed before the detached check, so it also closes after the
                // fragment has left its activity. Past that check, a null activity means the views
                // must not be touched.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Freeze Days API>>> " + response);
                // obj stays null only if the body is not JSON. A JSON body without a message still
                // sets obj and leaves displayMsg empty.
                JSONObject obj = null;
                String displayMsg = "";
                try {
                    obj = new JSONObject(response);
                    displayMsg = obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Success needs a status field equal to 200 inside the JSON body, not just an
                    // HTTP success. A missing status throws here and is only printed, so nothing
                    // is shown.
                    if (obj != null && obj.getInt("status") == 200) {
                        // In Arabic, a local success string replaces the server's message.
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.freeze_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), displayMsg, Toast.LENGTH_LONG).show();
                        }

                        tv_subscription_status.setText(ctx.getString(R.string.freezed));
                        tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.red));
                        // Updating both the field and the stored preference keeps the button
                        // handler in step and lets a recreated screen start frozen. commit writes
                        // synchronously, before the menu swap.
                        subscription_status = 3;
                        editor.putInt(SUBSCRIPTION_STATUS, 3);
                        editor.commit();
                        btn_freeze.setText(ctx.getString(R.string.resume));
                        btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                        toolbarTextView.setText(ctx.getString(R.string.resume_subscription));
                        tv_instruction.setText(ctx.getString(R.string.resume_your_subscription_by_choosing_starting_date));
                        tv_instruction.setTextColor(ctx.getResources().getColor(R.color.green));

                        // Replaces menu_container with a new MenuFragment and adds the transaction
                        // to the back stack, so Back returns to this screen.
                        MenuFragment menuFragment = new MenuFragment();
                        fragmentManager.beginTransaction().replace(R.id.menu_container, menuFragment).addToBackStack(null).commit();
                    } else {
                        // Any other status shows the server's message, which is empty when it
                        // could not be read.
                        Toast.makeText(getActivity(), displayMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors close the spinner and are shown to the user.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON, so the raw bytes from getBody are sent instead of
                // form parameters.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the prepared JSON string as UTF-8, matching the charset declared in
                    // the content type.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Caching is turned off for this request, so no stored response is reused.
        stringRequest.setShouldCache(false);
        // Queued on the request queue held by MySingleton; the listeners above run when it
        // completes.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Mirrors call_api_freeze_days for the resume endpoint. The same date field is sent as
     * resume_date, and success moves the screen back to the active state with status 1.
     */
    private void call_api_cancel_freeze_days() throws JSONException {

        start_date = et_start_date.getText().toString();
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject mainObj = new JSONObject();
        mainObj.put("api_token", api_token);
        mainObj.put("resume_date", start_date);

        final String requestBody = mainObj.toString();

        String url = "https://api.example/api/v3/user/cancelFreezeDay";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same order as in the freeze handler: close the spinner first, then stop if the
                // fragment is detached.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Resume Days API >>> " + response);
                JSONObject obj = null;
                String displayMsg = "";
                try {
                    obj = new JSONObject(response);
                    displayMsg = obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (obj != null && obj.getInt("status") == 200) {
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.freeze_cancel_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), displayMsg, Toast.LENGTH_LONG).show();
                        }

                        tv_subscription_status.setText(ctx.getString(R.string.active));
                        tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.greenish));
                        // Status 1 makes the next press freeze again, and the stored value lets a
                        // recreated screen start in the active state.
                        subscription_status = 1;
                        editor.putInt(SUBSCRIPTION_STATUS, 1);
                        editor.commit();
                        tv_instruction.setText(ctx.getString(R.string.freeze_your_subscription_by_choosing_starting_date));
                        tv_instruction.setTextColor(ctx.getResources().getColor(R.color.red));
                        btn_freeze.setText(ctx.getString(R.string.freeze));
                        btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.primary_rounded_button));
                        toolbarTextView.setText(ctx.getString(R.string.freeze_subscription));

                        // Same back-stacked swap to MenuFragment as after a freeze.
                        MenuFragment menuFragment = new MenuFragment();
                        fragmentManager.beginTransaction().replace(R.id.menu_container, menuFragment).addToBackStack(null).commit();

                    } else {
                        Toast.makeText(getActivity(), displayMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // A failure leaves subscription_status and the stored value unchanged, so the
                // button still offers resume.
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() { return "application/json; charset=utf-8"; }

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


}
