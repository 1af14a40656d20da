/*
 * Shows the user's weekly progress rows and their overall average. onCreateView reads the API
 * token, and initViews sets up the RecyclerView before calling call_api_get_progress_list. That
 * method fetches the rows with the token in the query string, refills arrayList and writes the
 * mean of the rows' averages to the label. arrayList is the same list object the ChooseWeekAdapter
 * holds, so changes made here reach the screen after notifyDataSetChanged. When the screen the
 * adapter opens returns RESULT_OK with request code 100, onActivityResult updates that row and the
 * overall average in place without a new request.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ChooseWeek extends Fragment {

    View v;
    TextView tv_content, toolbarTextView,tv_total_progress_average;
    //variables
    SharedPreferences sharedPrefs;
    Context ctx;
    FragmentManager fragmentManager;

    SharedPreferences.Editor editor;

    String content, title, context, json_url, language;

    ProgressDialog pd;

    private static final String API_TOKEN = "API_TOKEN";

    String api_token = "";

    /**
     * Shared with the adapter by reference, and cleared and refilled on each successful load that
     * has at least one row.
     */
    ArrayList<ChooseWeekDataModel> arrayList = new ArrayList<>();
    /**
     * Running sum of row averages during a load, reset to 0 before each refill, then divided by
     * the row count.
     */
    float total_average = 0;

    private RecyclerView recyclerView;
    private ChooseWeekAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;


    public ChooseWeek() {
        // Required empty public constructor
    }

    /**
     * Calls onResume again when the fragment becomes visible while it is already resumed; while it
     * is not resumed, only the hint is recorded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()){
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint())
        {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.choose_week, container, false);
        ctx = getActivity();

        sharedPrefs = getActivity().getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN,null);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // initViews needs v and ctx set above, and it starts the network load at once.
        initViews();

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.choose_week));



        return v;
    }

    private void initViews() {

        // The adapter must exist before the request is sent, because the response handler calls
        // adapter.notifyDataSetChanged.
        setupRecyclerView();

        tv_total_progress_average   = (TextView)v.findViewById(R.id.tv_total_progress_average);

        try {
            call_api_get_progress_list();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_weeks);

        // Passes this fragment so the adapter can make it the target of the screen it opens.
        adapter = new ChooseWeekAdapter(ctx, arrayList, this);

        // define a layout
        layoutManager = new LinearLayoutManager(getActivity());

        // specify the layout for the recyclerview
        recyclerView.setLayoutManager(layoutManager);

        // Attach the adapter to the recyclerview
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is updated only when resultCode is Activity.RESULT_OK and the request code
        // is 100. The adapter passes 100 to setTargetFragment.
        Log.d("DEBUGAPI", "onActivityResult TRIGGERED");

        // check if the request code is same as what is passed  here it is 100
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            // update record's average from result
            String updated_avg = data.getStringExtra("updated_average");
            // Index into arrayList of the row to update, under the same key the adapter puts in
            // the opened screen's arguments; a missing extra defaults to 0, the first row.
            int updated_record = data.getIntExtra("updated_record",0);
            String updated_water = data.getStringExtra("water");
            String updated_commitment = data.getStringExtra("commitment");
            String updated_exercise = data.getStringExtra("exercise");
            // Kept as the received string: it feeds the label unchanged and is parsed to a float
            // for every row.
            String new_calc_total_average = data.getStringExtra("new_calc_total_average");

            // updated_avg must be a numeric string; it is parsed, passed through
            // AppHelper.round(…, 1) and stored back as text, the same form the adapter displays.
            ChooseWeek.this.arrayList.get(updated_record).setAverage(String.valueOf(AppHelper.round(Float.parseFloat(updated_avg), 1)));
            ChooseWeek.this.arrayList.get(updated_record).setWater(updated_water);
            ChooseWeek.this.arrayList.get(updated_record).setCommitment(updated_commitment);
            ChooseWeek.this.arrayList.get(updated_record).setExercise(updated_exercise);
            // Every row's total_average is the new overall average.
            for (ChooseWeekDataModel row : ChooseWeek.this.arrayList) row.setTotal_average(Float.parseFloat(new_calc_total_average));

            // The label shows the received string unchanged, while a load shows the rounded mean.
            tv_total_progress_average.setText(new_calc_total_average + " / 100");

            // One full refresh covers both the edited row and the total carried by every row.
            ChooseWeek.this.adapter.notifyDataSetChanged();

        }
    }





    private void call_api_get_progress_list() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);

        // Displays the progress bar for the first time.
        pd.show();

        // The token goes in the query string; a null token becomes the text "null" through string
        // concatenation.
        json_url = "https://api.foodapp.example/api/v3/user/getProgressList?api_token=" + api_token;

        // initialise request parameters
        JSONObject request_parameters = new JSONObject();
        request_parameters.put("api_token", api_token);

        // Captured by getBody below; the token is also placed in this JSON body.
        final String requestBody = request_parameters.toString();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes whatever the status is.
                        pd.dismiss();
                        // Stops once the fragment is detached, since the code below needs the
                        // activity and ctx.
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "Get Progress List API >>> " + response);

                        String message = "";
                        JSONObject response_object = null;
                        try {
                            response_object = new JSONObject(response);
                            // A missing message key leaves message as "" while response_object is
                            // already set, so the status is still checked.
                            message = response_object.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (response_object == null) {
                            return;
                        }

                        try {
                            // Only status 200 reads data; any other status goes to the Toast
                            // branch, and a missing status throws and is caught, showing nothing.
                            if (response_object.getInt("status") == 200) {

                                JSONObject dataObject = response_object.getJSONObject("data");
                                // getJSONArray throws when data or userProgress is missing, so the
                                // catch below leaves the old rows and label in place.
                                JSONArray user_progress_array = dataObject.getJSONArray("userProgress");

                                // An empty array leaves the previous rows and label unchanged,
                                // because the clear happens only when there is at least one row.
                                if (user_progress_array!=null && user_progress_array.length()>0){
                                    //clear the data from array of models, if already initialized and not empty
                                    ChooseWeek.this.arrayList.clear();
                                    // Reset together with the clear, so a reload does not add to
                                    // the previous load's sum.
                                    total_average = 0;

                                    for (int i = 0; i < user_progress_array.length(); i++) {

                                        try {
                                            if (response_object != null) {
                                                JSONObject column_json = user_progress_array.getJSONObject(i);

                                                // Every field is read with getString, so numbers in
                                                // the JSON arrive as text; a missing key throws
                                                // before the average is added, and the catch below
                                                // skips only that row.
                                                String id          = column_json.getString("id");
                                                String user_id          = column_json.getString("user_id");
                                                String titleEn          = column_json.getString("titleEn");
                                                String titleAr          = column_json.getString("titleAr");
                                                String water         = column_json.getString("water");
                                                String commitment    = column_json.getString("commitment");
                                                String exercise      = column_json.getString("exercise");
                                                String average      = column_json.getString("average");
                                                String created_at      = column_json.getString("created_at");

                                                // total_average sums the rows' averages; every row
                                                // gets the overall average once all are read.
                                                total_average +=Float.parseFloat(average);

                                                // The constructor gets the running sum so far, e.g.
                                                // 60 for the first of rows 60 and 80; the loop after
                                                // this one replaces it with the mean.
                                                ChooseWeekDataModel weekProgressModel = new ChooseWeekDataModel(id, user_id,titleEn, titleAr, water, commitment,exercise,average,created_at,total_average);
                                                ChooseWeek.this.arrayList.add(weekProgressModel);
                                                // Refreshing after each add shows rows as they are
                                                // built, since the adapter reads this list directly.
                                                ChooseWeek.this.adapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(ChooseWeek.this.getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                                ChooseWeek.this.getActivity().finish();
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The sum is divided by the number of rows loaded.
                                    // Averages 60 and 80 give 140 over 2 rows, 70.
                                    int loaded_rows = Math.max(1, ChooseWeek.this.arrayList.size());
                                    for (ChooseWeekDataModel row : ChooseWeek.this.arrayList) row.setTotal_average(total_average / loaded_rows);
                                    // The stored row values stay unrounded and only the label text
                                    // goes through AppHelper.round; for 60, 70 and 70, each row
                                    // holds 200/3, about 66.67.
                                    String new_calc_total_average  = String.valueOf(AppHelper.round((total_average / loaded_rows),1));
                                    tv_total_progress_average.setText(new_calc_total_average + " / 100");
                                }



                            } else {
                                // When AppHelper.isAr(ctx) is true, a fixed localized no-records
                                // text replaces the server's message.
                                if (AppHelper.isAr(ctx)) {
                                    Toast.makeText(getActivity(),ctx.getResources().getString(R.string.no_records_found), Toast.LENGTH_LONG).show();

                                }else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                //This indicates that the reuest has either time out or there is no connection
                Log.e("VOLLEY", error.toString());
                // The error path also dismisses the dialog, so pd closes on every outcome that
                // reaches a callback.
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 encoding matches the charset declared in getBodyContentType.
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

        // Do not cache results
        stringRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

    }



}
