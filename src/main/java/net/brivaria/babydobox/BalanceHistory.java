/*
 * Shows the user's stored point balance and a list of balance history entries, and lets the user
 * request a cash back. onCreateView reads the API token and the SUM_POINT balance from shared
 * preferences. initViews then fills the balance label, disables the request button when the
 * balance is "0", builds an empty RecyclerView and starts the history request. Both network calls
 * are queued through MySingleton and share the pd field for their spinner, so each callback
 * dismisses whatever dialog pd holds when it runs. Each response is parsed as a JSON object whose
 * status field decides between using its data and toasting its message field.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceHistory extends Fragment {

    /**
     * ctx is the hosting activity and v the inflated layout; both are set in onCreateView before
     * initViews, which looks up every child view through v.
     */
    Context ctx;
    View v;

    Button btn_request;
    TextView tv_remaining_balance;

    FragmentManager fragmentManager;
    ProgressDialog pd;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Preference key for the token; with no saved token api_token becomes null, and string
     * concatenation then puts the text "null" into the query string.
     */
    private static final String API_TOKEN = "API_TOKEN";

    String language, content, title, json_url;
    String api_token = "";
    String context;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BalanceAdapter adapter;
    /**
     * The same list instance is handed to BalanceAdapter, so rows added in the history callback
     * appear once notifyDataSetChanged runs.
     */
    ArrayList<BalanceDataModel> arrayList = new ArrayList<>();

    private static final String SUM_POINT = "SUM_POINT";
    String sum_point = "";
    TextView tv_content;
    TextView toolbarTextView;

    /**
     * Nothing is reloaded here; the history is fetched only when onCreateView runs initViews.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUGAPI", "On RESUME TRIGGERED");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in v first because initViews and setupRecyclerView find their views through this
        // field.
        v = inflater.inflate(R.layout.balance_history_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        // An empty default leaves the balance label as laid out and keeps the request button
        // enabled, because "" does not equal "0".
        sum_point = sharedPrefs.getString(SUM_POINT, "");
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        initViews();

        // The title view belongs to the activity's layout, not this fragment's, so it is found
        // through the activity; the cast requires an AppCompatActivity host.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.balance_history));

        return v;
    }

    private void initViews()
    {
        btn_request = v.findViewById(R.id.btn_request);
        tv_remaining_balance = v.findViewById(R.id.tv_remaining_balance);

        if(!AppHelper.isEmptyString(sum_point))
        {
            // Amount and currency swap places for Arabic: a balance "12" shows as the kd string
            // then "12" when AppHelper.isAr is true, otherwise "12" then the kd string.
            if(AppHelper.isAr(ctx)){
                tv_remaining_balance.setText(ctx.getResources().getString(R.string.kd) + " " + sum_point);
            }else{
                tv_remaining_balance.setText(sum_point + " " + ctx.getResources().getString(R.string.kd));
            }
        }

        // Only the text "0" disables the button; values such as "0.0" or "" leave it enabled and
        // clickable.
        if(sum_point.equalsIgnoreCase("0"))
        {
            btn_request.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
            btn_request.setClickable(false);
            btn_request.setEnabled(false);
        }


        // Must run before the request, since the response callback adds to arrayList and notifies
        // this adapter.
        setupRecyclerView();

        try {
            call_api_get_balance_history();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Mirrors the check above, so a click listener is attached only when the button was left
        // enabled.
        if(!sum_point.equalsIgnoreCase("0"))
        {

            btn_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        call_api_request_cash_back();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * arrayList is a fragment field that outlives the view, so clearing it stops a recreated view
     * from showing rows of an earlier load next to new ones.
     */
    private void setupRecyclerView() {
        recyclerView = v.findViewById(R.id.rv_points);
        arrayList.clear();
        adapter = new BalanceAdapter(ctx, arrayList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Shows a spinner, then sends a GET carrying the token both in the query string and in a JSON
     * body from getBody; the list is filled in the response callback. The JSONException comes only
     * from building reqObj.
     */
    private void call_api_get_balance_history() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Cancelling the dialog with back only hides it; the request keeps running and its
        // callback still runs.
        pd.setCancelable(true);
        pd.show();


        String uri = "https://api.example/api/v3/user/getReferralPointHistory?"+"api_token="+api_token;



        JSONObject reqObj = new JSONObject();
        reqObj.put("api_token", api_token);
        final String requestBody = reqObj.toString();


        StringRequest req = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before the detach check so the spinner closes even if the fragment has
                // left its activity; a null activity then skips all parsing and toasts.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Balance History API >>> " + response);

                String errorMsg = "";
                JSONObject obj = null;
                JSONArray jsonArray;
                JSONObject jsonobject;



                // If the body is not JSON, obj stays null and the callback returns silently. If
                // only "message" is missing, obj is already set, so parsing goes on with errorMsg
                // "".
                try {
                    obj = new JSONObject(response);
                    errorMsg = obj.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (obj == null) {
                    return;
                }
                try {
                    // A missing "status" throws here and is caught below, so nothing is shown; any
                    // status other than 200 toasts errorMsg.
                    if (obj.getInt("status") == 200) {


                        JSONObject object = obj.getJSONObject("data");
                        // An empty referralPointHistory array adds no rows and shows no message,
                        // leaving the list empty.
                        jsonArray = object.getJSONArray("referralPointHistory");

                        if(jsonArray!= null && jsonArray.length()  > 0){

                            for (int i  =0; i < jsonArray.length(); i++){

                                // Each row has its own try, so a row missing one field, for
                                // example description, is skipped while the following rows still
                                // load.
                                try {

                                    if (obj != null) {


                                        jsonobject = jsonArray.getJSONObject(i);


                                        // getString also accepts numeric JSON values and returns
                                        // their text, so an id sent as 5 is stored as "5".
                                        String id = jsonobject.getString("id");
                                        String user_id = jsonobject.getString("user_id");
                                        String operation = jsonobject.getString("operation");
                                        String value = jsonobject.getString("value");
                                        String referral_number = jsonobject.getString("referral_number");
                                        String created_at = jsonobject.getString("created_at");
                                        String description = jsonobject.getString("description");


                                        BalanceDataModel model = new BalanceDataModel(id, user_id, operation, value, referral_number, created_at, description);

                                        // Rows are appended to arrayList, which is cleared when
                                        // the view is set up, in the server's array order.
                                        arrayList.add(model);

                                        adapter.notifyDataSetChanged();

                                    } else {

                                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }



                        }

                    }
                    else {
                        // errorMsg is "" here when the response had no "message", giving an empty
                        // toast.
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are logged, the dialog is dismissed and a toast shown.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is encoded as UTF-8, a charset every Java runtime must
                    // support, so the null return in the catch is not reached in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Turning caching off makes each call reach the server instead of replaying Volley's
        // cached response, so a recreated view shows current history.
        req.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(req);
    }


    /**
     * Sends a POST whose JSON body holds the token; the server's message is toasted. The balance
     * label and the history list are not refreshed afterwards.
     */
    private void call_api_request_cash_back() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();


        String uri = "https://api.example/api/v3/user/requestCashBack";



        JSONObject reqObj = new JSONObject();
        reqObj.put("api_token", api_token);
        final String requestBody = reqObj.toString();


        StringRequest req = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.d("DEBUGAPI", "Request Cash Back API >>> " + response);

                String errorMsg = "";
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    errorMsg = obj.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (obj == null) {
                    return;
                }
                try {
                    // Both branches show the same toast; status matters only because a missing
                    // status throws and nothing is shown.
                    if (obj.getInt("status") == 200) {

                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();



                    }
                    else {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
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
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // As with the history call, the response bypasses Volley's cache, so repeated taps each
        // reach the server.
        req.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(req);
    }


}
