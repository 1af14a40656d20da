/*
 * Shows a screen where the user can enter up to five mobile numbers as referrals. It loads the
 * saved referrals from a server when the view is built and posts new ones when the refer button is
 * pressed. onCreateView reads the stored API token and then calls initViews, which queues the
 * fetch and wires up the input fields. The fetch response fills in and locks each field whose
 * saved referral has status "0". A click checks each enabled field, collects the accepted numbers
 * into arr_referral_users and the per-field flags, and sends them, and the send response locks the
 * flagged fields. Both requests share the progress dialog field pd, and either response disables
 * the button when the server lists exactly five referrals with none at status "1".
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferAndEarn extends Fragment {
    View v;
    FragmentManager fragmentManager;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    TextView toolbarTextView;
    ProgressDialog pd;
    Context ctx;

    /**
     * Shared-preferences key for the token; api_token holds the value read in onCreateView, which
     * is null when nothing is stored because null is the default passed to getString.
     */
    private static final String API_TOKEN = "API_TOKEN";
    String api_token = "";

    ScrollView sv_root;

    TextView tv_content, tv_sent_1, tv_sent_2, tv_sent_3, tv_sent_4, tv_sent_5;

    EditText et_mobile_1, et_mobile_2, et_mobile_3, et_mobile_4, et_mobile_5;

    LinearLayout ll_sent_1, ll_sent_2, ll_sent_3, ll_sent_4, ll_sent_5;

    Button btn_refer;

    /**
     * Raw text of the five fields as captured on the latest click of the refer button, including
     * fields that are disabled.
     */
    String mobile_1, mobile_2, mobile_3, mobile_4, mobile_5;

    /**
     * Each click resets these to 0 and sets one to 1 when its field passes the checks. The send
     * response reads them to decide which fields to lock, so a second click before that response
     * arrives changes what gets locked.
     */
    int flag_mobile_1 = 0, flag_mobile_2 = 0, flag_mobile_3 = 0,
            flag_mobile_4 = 0, flag_mobile_5 = 0;

    /**
     * Slot i holds the accepted number from field i+1, or null. Before a send the field is
     * reassigned to the result of AppHelper.removeNullValues, so it does not always keep five
     * slots.
     */
    String[] arr_referral_users = new String[5];

    int cur_saved_referral_users_count = 0;

    String json_url, language, context, title, content;

    /**
     * When the fragment becomes visible while it is already resumed, onResume is called again by
     * hand so that any visibility-gated resume work runs at that point.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Returns early while the fragment is not marked visible to the user, so any work added after
     * this check runs only for a visible fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: ctx, sharedPrefs and api_token must be set before initViews, because
        // initViews immediately builds the fetch request from api_token and ctx.
        v = inflater.inflate(R.layout.refer_and_earn_screen, container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();

        fragmentManager = this.getFragmentManager();

        initViews();

        // SET-UP TOOLBAR TITLE
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar belongs to the host activity, so the cast assumes the fragment is hosted by
        // an AppCompatActivity that has a toolbar_title view.
        toolbarTextView = (TextView) activity.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.refer__earn));
        // SET-UP TOOLBAR TITLE

        return v;
    }

    private void initViews() {

        // The fetch is queued before the widgets below are looked up. Volley delivers responses
        // later on the main thread, so the fields and button are assigned by the time onResponse
        // uses them. The JSONException can only come from building the request body.
        try {
            call_api_get_referral_users();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        btn_refer = (Button) v.findViewById(R.id.btn_refer);

        tv_sent_1 = (TextView) v.findViewById(R.id.tv_sent_1);
        tv_sent_2 = (TextView) v.findViewById(R.id.tv_sent_2);
        tv_sent_3 = (TextView) v.findViewById(R.id.tv_sent_3);
        tv_sent_4 = (TextView) v.findViewById(R.id.tv_sent_4);
        tv_sent_5 = (TextView) v.findViewById(R.id.tv_sent_5);

        et_mobile_1 = (EditText) v.findViewById(R.id.et_mobile_1);
        et_mobile_2 = (EditText) v.findViewById(R.id.et_mobile_2);
        et_mobile_3 = (EditText) v.findViewById(R.id.et_mobile_3);
        et_mobile_4 = (EditText) v.findViewById(R.id.et_mobile_4);
        et_mobile_5 = (EditText) v.findViewById(R.id.et_mobile_5);

        ll_sent_1 = (LinearLayout) v.findViewById(R.id.ll_sent_1);
        ll_sent_2 = (LinearLayout) v.findViewById(R.id.ll_sent_2);
        ll_sent_3 = (LinearLayout) v.findViewById(R.id.ll_sent_3);
        ll_sent_4 = (LinearLayout) v.findViewById(R.id.ll_sent_4);
        ll_sent_5 = (LinearLayout) v.findViewById(R.id.ll_sent_5);

        sv_root = (ScrollView) v.findViewById(R.id.sv_root);

        et_mobile_1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Copies field 1's live text into slot 0 on every keystroke. The click handler
                // logs the array before replacing it, so this copy is what that log shows for slot
                // 0. The length check matters because a previous send may have reassigned the
                // array to the helper's result.
                if (arr_referral_users.length > 0) arr_referral_users[0] = String.valueOf(s);
                Log.d("DEBUGAPI", "length >>"+s.length()); 
            }
        });

        btn_refer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Log.d("DEBUGAPI", "arr_referral_users >>>> " + Arrays.toString(arr_referral_users));

                // Text is read from all five fields, including fields already locked by a saved or
                // sent referral; the enabled checks below filter those out.
                mobile_1 = et_mobile_1.getText().toString();
                mobile_2 = et_mobile_2.getText().toString();
                mobile_3 = et_mobile_3.getText().toString();
                mobile_4 = et_mobile_4.getText().toString();
                mobile_5 = et_mobile_5.getText().toString();

                // A fresh array and zeroed flags on each click mean a number accepted on an
                // earlier click is sent again only if its field still passes the checks now.
                arr_referral_users = new String[5];
                flag_mobile_1 = flag_mobile_2 = flag_mobile_3 = flag_mobile_4 = flag_mobile_5 = 0;

                // A field is accepted only if AppHelper.isEmpty reports it non-empty, it is still
                // enabled, its trimmed text has exactly 8 characters, and its untrimmed text
                // starts with 9, 6 or 5. Example: "91234567" passes; " 91234567" trims to 8 but
                // starts with a space, so it fails; "81234567" fails the prefix check.
                if (!(AppHelper.isEmpty(et_mobile_1)) &&
                        (et_mobile_1.isEnabled()) &&
                        mobile_1.trim().length() == 8 &&
                        (mobile_1.startsWith("9") || mobile_1.startsWith("6") || mobile_1.startsWith("5"))) {
                    Log.d("DEBUGAPI", "et_mobile_1 is on");
                    arr_referral_users[0] = mobile_1;
                    flag_mobile_1 = 1;
                }

                // Same checks for field 2 into slot 1. Slots follow field position, so a field
                // that fails leaves a null in its slot rather than shifting later numbers down.
                if (!(AppHelper.isEmpty(et_mobile_2)) &&
                        (et_mobile_2.isEnabled()) &&
                        mobile_2.trim().length() == 8 &&
                        (mobile_2.startsWith("9") || mobile_2.startsWith("6") || mobile_2.startsWith("5"))) {

                    arr_referral_users[1] = mobile_2;
                    flag_mobile_2 = 1;
                }

                if (!(AppHelper.isEmpty(et_mobile_3)) &&
                        (et_mobile_3.isEnabled()) &&
                        mobile_3.trim().length() == 8 &&
                        (mobile_3.startsWith("9") || mobile_3.startsWith("6") || mobile_3.startsWith("5"))) {

                    arr_referral_users[2] = mobile_3;
                    flag_mobile_3 = 1;
                }

                if (!(AppHelper.isEmpty(et_mobile_4)) &&
                        (et_mobile_4.isEnabled()) &&
                        mobile_4.trim().length() == 8 &&
                        (mobile_4.startsWith("9") || mobile_4.startsWith("6") || mobile_4.startsWith("5"))) {

                    arr_referral_users[3] = mobile_4;
                    flag_mobile_4 = 1;
                }

                if (!(AppHelper.isEmpty(et_mobile_5)) &&
                        (et_mobile_5.isEnabled()) &&
                        mobile_5.trim().length() == 8 &&
                        (mobile_5.startsWith("9") || mobile_5.startsWith("6") || mobile_5.startsWith("5"))) {
                    arr_referral_users[4] = mobile_5;
                    flag_mobile_5 = 1;
                }

                // The send goes out even when no field passes. In that case every flag stays 0 and
                // the response locks no field.
                try {
                    call_api_set_referral_users();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Fetches the saved referral list. The token goes both in the query string and in a JSON body
     * returned by getBody. On status 200, the response copies up to five entries by position into
     * local arrays, counts the entries with status "1", and locks each field whose entry has
     * status "0".
     */
    private void call_api_get_referral_users() throws JSONException {

        // pd is a single field, so each request replaces the previous dialog reference. The dialog
        // is dismissed in onResponse and onErrorResponse.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // The token is concatenated into the query string without encoding, so a null token
        // appears there as the text "null".
        json_url = "https://api.example/api/v3/user/getReferralList?" +
                "api_token=" + api_token;

        // put is the only call here that can throw a JSONException; the caller catches it.
        JSONObject data = new JSONObject();
        data.put("api_token", api_token);
        final String requestBody = data.toString();

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the detach check so the spinner goes away
                        // even if the fragment has left its activity. Everything after the check
                        // needs ctx resources and live views.
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "getReferralList API >>> " + response);

                        // If the body is not JSON, jobj stays null and only the outer status check
                        // is skipped. If it parses but has no "message", jobj is set, json_message
                        // stays "", and processing continues.
                        String json_message = "";
                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(response);
                            json_message = jobj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Local arrays indexed by list position: entry i of referralList drives
                        // field i+1, whatever number the entry holds.
                        int[] sent_flag = new int[5];
                        String[] referral_status = new String[5];
                        String[] referral_mobile = new String[5];

                        JSONArray data = null;
                        try {
                            // A missing or non-numeric "status" makes getInt throw, which the
                            // outer catch logs; nothing is shown to the user and no field changes.
                            if (jobj != null && jobj.getInt("status") == 200) {

                                try {

                                    // getJSONArray throws rather than returning null, so if "data"
                                    // or "referralList" is missing, data stays null and the button
                                    // and fields are left as they are.
                                    data = jobj.getJSONObject("data").getJSONArray("referralList");

                                    try {

                                        if (data != null && data.length() > 0) {

                                            int count_status_1 = 0;
                                            // Capping at five keeps the index inside the local
                                            // arrays; entries past the fifth are ignored.
                                            for (int i = 0; i < Math.min(data.length(), sent_flag.length); i++) {
                                                JSONObject obj = data.getJSONObject(i);
                                                // read but not used
                                                obj.getString("id");
                                                // A missing key in any entry throws here and jumps
                                                // to the catch after the field updates, so no field
                                                // is locked for that response.
                                                obj.getString("user_id");
                                                String referral_mobile_number = obj.getString("referral_mobile_number");
                                                String status = obj.getString("status");

                                                sent_flag[i] = 1;
                                                referral_status[i] = status;
                                                referral_mobile[i] = referral_mobile_number;

                                                // getString also returns a numeric JSON status as
                                                // text, so status 1 sent as a number still counts
                                                // here.
                                                if (status.equalsIgnoreCase("1")) {
                                                    count_status_1++;
                                                }
                                            }

                                            // The count of 5 is exact. Example: statuses 0,0,2,0,0
                                            // give count 0 and disable the button; a single "1"
                                            // among them leaves it enabled. A list of six entries
                                            // never disables it. The listener is also removed, so
                                            // taps do nothing even if the view is re-enabled
                                            // later.
                                            if (data.length() == 5 && count_status_1 == 0) {
                                                // disable button.
                                                btn_refer.setEnabled(false);
                                                btn_refer.setBackground(ctx.getResources().getDrawable(R.drawable.lightgray_rounded_button));
                                                btn_refer.setOnClickListener(null);
                                                btn_refer.setClickable(false);
                                            }

                                            Log.d("DEBUGAPI", "get_referral_users referralList.length() " + data.length());

                                        } else {
                                            Log.d("DEBUGAPI", "get_referral_users empty");
                                            // data cannot be null here, because getJSONArray would
                                            // have thrown; only an empty list reaches this branch.
                                            Log.d("DEBUGAPI", "get_referral_users referralList.length() " + data.length());
                                        }

                                        // A field is locked only when its entry's status is "0";
                                        // entries with any other status leave the field empty and
                                        // editable. A locked field is disabled, so the click
                                        // checks skip it and its number is not sent again.
                                        if (sent_flag[0] == 1) {

                                            if (referral_status[0].equalsIgnoreCase("0")) {
                                                ll_sent_1.setVisibility(View.VISIBLE);
                                                et_mobile_1.setText(referral_mobile[0]);

                                                et_mobile_1.setEnabled(false);
                                                et_mobile_1.setFocusable(false);

                                                et_mobile_1.setBackground(ctx.getResources().
                                                        getDrawable(R.drawable.edittext_round));
                                            }
                                        }
                                        if (sent_flag[1] == 1) {

                                            if (referral_status[1].equalsIgnoreCase("0")) {
                                                ll_sent_2.setVisibility(View.VISIBLE);
                                                et_mobile_2.setText(referral_mobile[1]);

                                                et_mobile_2.setEnabled(false);
                                                et_mobile_2.setFocusable(false);

                                                et_mobile_2.setBackground(ctx.getResources().
                                                        getDrawable(R.drawable.edittext_round));
                                            }
                                        }
                                        if (sent_flag[2] == 1) {

                                            if (referral_status[2].equalsIgnoreCase("0")) {
                                                ll_sent_3.setVisibility(View.VISIBLE);
                                                et_mobile_3.setText(referral_mobile[2]);

                                                et_mobile_3.setEnabled(false);
                                                et_mobile_3.setFocusable(false);

                                                et_mobile_3.setBackground(ctx.getResources().
                                                        getDrawable(R.drawable.edittext_round));
                                            }
                                        }
                                        if (sent_flag[3] == 1) {

                                            if (referral_status[3].equalsIgnoreCase("0")) {
                                                ll_sent_4.setVisibility(View.VISIBLE);
                                                et_mobile_4.setText(referral_mobile[3]);

                                                et_mobile_4.setEnabled(false);
                                                et_mobile_4.setFocusable(false);

                                                et_mobile_4.setBackground(ctx.getResources().
                                                        getDrawable(R.drawable.edittext_round));
                                            }
                                        }
                                        // The five blocks run in field order and are independent,
                                        // so locking one field never affects another.
                                        if (sent_flag[4] == 1) {

                                            if (referral_status[4].equalsIgnoreCase("0")) {
                                                ll_sent_5.setVisibility(View.VISIBLE);
                                                et_mobile_5.setText(referral_mobile[4]);

                                                et_mobile_5.setEnabled(false);
                                                et_mobile_5.setFocusable(false);

                                                et_mobile_5.setBackground(ctx.getResources().
                                                        getDrawable(R.drawable.edittext_round));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // data is null here when reading data.referralList threw above.
                                if (data != null && data.length() > 0) {
                                    Log.d("DEBUGAPI", "referralList.length() 2 " + data.length());
                                } else {
                                    Log.d("DEBUGAPI", "empty");
                                    Log.d("DEBUGAPI", "referralList.length() 2 " + (data != null ? data.length() : 0));
                                }

                            } else {
                                // For any status other than 200 the server's message is shown; it
                                // is an empty toast when the response had no "message".
                                Toast.makeText(getActivity(), json_message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Network or HTTP failure: the error is logged, the dialog currently held in
                    // pd is dismissed, and a generic failure message is shown while the fields
                    // keep their state.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }) {
            // Declares the body as JSON; getBody supplies the serialized token object as UTF-8
            // bytes.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch branch is
                    // not reached in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // With caching off, each call goes to the server, so a revisit always reflects the current
        // referral list.
        jsonObjReq.setShouldCache(false);
        //adding the string request to request queue
        MySingleton.getInstance(getActivity()).addToRequestque(jsonObjReq);

    }

    /**
     * Posts the accepted numbers. On status 200 it shows a success toast, re-reads the returned
     * list only to decide whether to disable the button, and then locks fields using the flags set
     * by the click rather than the statuses in the list.
     */
    private void call_api_set_referral_users() throws JSONException {

        // The field is reassigned before the body is built, so the body, the TextWatcher and the
        // next click's log all use the array returned by the helper.
        arr_referral_users = AppHelper.removeNullValues(arr_referral_users);

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject data = new JSONObject();
        data.put("api_token", api_token);
        // referral_list is a JSON array of the array's elements in order, so numbers keep their
        // field order.
        data.put("referral_list", new JSONArray(Arrays.asList(arr_referral_users)));

        final String requestBody = data.toString();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://api.example/api/v3/user/setReferralUser",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // As in the fetch: the spinner is dismissed first, then the handler stops
                        // if the fragment no longer has an activity.
                        pd.dismiss();
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "Set Referral User API >>> " + response);

                        String json_message = "";
                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(response);
                            json_message = jobj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int[] sent_flag = new int[5];
                        String[] referral_status = new String[5];
                        String[] referral_mobile = new String[5];

                        JSONArray data = null;
                        try {
                            // Only status 200 leads to the success toast and to any field or
                            // button change.
                            if (jobj != null && jobj.getInt("status") == 200) {

                                // When AppHelper.isAr(ctx) is true, the app's own refer_success
                                // string is shown instead of the server's message.
                                if (AppHelper.isAr(ctx)) {
                                    Toast.makeText(getActivity(),
                                            ctx.getResources().getString(R.string.refer_success),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), json_message, Toast.LENGTH_LONG).show();
                                }

                                try {

                                    // A missing "data" or "referralList" throws here, so neither
                                    // the button check nor the field locking runs, even though the
                                    // success toast has already appeared.
                                    data = jobj.getJSONObject("data").getJSONArray("referralList");
                                    Log.d("DEBUGAPI", "referralList.length() 0");

                                    try {

                                        if (data != null && data.length() > 0) {
                                            Log.d("DEBUGAPI", "setReferralUser referralList.length() " + data.length());
                                        } else {
                                            Log.d("DEBUGAPI", "setReferralUser empty");
                                            // data is non-null here, since getJSONArray throws
                                            // rather than returning null.
                                            Log.d("DEBUGAPI", "setReferralUser referralList.length() " + data.length());
                                        }

                                        // The loop fills the local arrays as the fetch does, but
                                        // in this response only count_status_1 is used to decide
                                        // anything.
                                        int count_status_1 = 0;
                                        if (data != null && data.length() > 0) {

                                            for (int i = 0; i < Math.min(data.length(), sent_flag.length); i++) {
                                                JSONObject obj = data.getJSONObject(i);
                                                // read but not used
                                                obj.getString("id");
                                                obj.getString("user_id");
                                                String referral_mobile_number = obj.getString("referral_mobile_number");
                                                String status = obj.getString("status");

                                                sent_flag[i] = 1;
                                                referral_status[i] = status;
                                                referral_mobile[i] = referral_mobile_number;

                                                if (status.equalsIgnoreCase("1")) {
                                                    count_status_1++;
                                                }
                                            }
                                        }

                                        // Same rule as in the fetch: exactly five entries with
                                        // none at status "1" disable the button. Here the check
                                        // also runs for an empty list, where length 0 simply
                                        // leaves the button alone.
                                        if (data.length() == 5 && count_status_1 == 0) {
                                            // disable button.
                                            btn_refer.setEnabled(false);
                                            btn_refer.setBackground(ctx.getResources().getDrawable(R.drawable.lightgray_rounded_button));
                                            btn_refer.setOnClickListener(null);
                                            btn_refer.setClickable(false);
                                        }

                                        // Locking follows the click's flags, so every field that
                                        // passed the checks is locked after a 200 with a readable
                                        // list, whatever status the server gave it. The typed
                                        // number stays as the field's text.
                                        if (flag_mobile_1 == 1) {
                                            ll_sent_1.setVisibility(View.VISIBLE);

                                            et_mobile_1.setEnabled(false);
                                            et_mobile_1.setFocusable(false);

                                            et_mobile_1.setBackground(ctx.getResources().
                                                    getDrawable(R.drawable.edittext_round));
                                        }
                                        if (flag_mobile_2 == 1) {
                                            ll_sent_2.setVisibility(View.VISIBLE);

                                            et_mobile_2.setEnabled(false);
                                            et_mobile_2.setFocusable(false);

                                            et_mobile_2.setBackground(ctx.getResources().
                                                    getDrawable(R.drawable.edittext_round));
                                        }
                                        if (flag_mobile_3 == 1) {
                                            ll_sent_3.setVisibility(View.VISIBLE);

                                            et_mobile_3.setEnabled(false);
                                            et_mobile_3.setFocusable(false);

                                            et_mobile_3.setBackground(ctx.getResources().
                                                    getDrawable(R.drawable.edittext_round));
                                        }
                                        if (flag_mobile_4 == 1) {
                                            ll_sent_4.setVisibility(View.VISIBLE);

                                            et_mobile_4.setEnabled(false);
                                            et_mobile_4.setFocusable(false);

                                            et_mobile_4.setBackground(ctx.getResources().
                                                    getDrawable(R.drawable.edittext_round));
                                        }
                                        if (flag_mobile_5 == 1) {
                                            ll_sent_5.setVisibility(View.VISIBLE);

                                            et_mobile_5.setEnabled(false);
                                            et_mobile_5.setFocusable(false);

                                            et_mobile_5.setBackground(ctx.getResources().
                                                    getDrawable(R.drawable.edittext_round));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // On a non-200 status no field is locked. The flags keep their
                                // values, but the next click recomputes them.
                                Toast.makeText(getActivity(), json_message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Failure path for the send: same handling as the fetch, and nothing is
                    // locked, so the user can press the button again.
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

        // Caching is turned off here as well, so each send results in a separate POST to the
        // server.
        jsonObjReq.setShouldCache(false);
        //adding the string request to request queue
        MySingleton.getInstance(getActivity()).addToRequestque(jsonObjReq);

    }

}
