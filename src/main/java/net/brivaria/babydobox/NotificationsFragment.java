/*
 * Shows the user's notifications in a list. onCreateView reads the stored device id, user id and
 * API token, rebuilds the RecyclerView around arrayList, and starts fetchNotificationsList, which
 * shows a spinner and sends a Volley GET carrying the token. On a success status, the response's
 * data.notifications entries become NotificationRecords appended to arrayList, the same list the
 * adapter displays, with a notify after each. Server-reported failures surface as a toast of the
 * returned message.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

public class NotificationsFragment extends Fragment {

    TextView toolbarTextView,tv_content;
    private FragmentTransaction fragmentTransaction;
    View v;
    Context ctx;

    private NotificationAdapter adapter;
    /**
     * Shared by reference with NotificationAdapter. It lives as long as the fragment instance,
     * which can outlast the fragment's view.
     */
    ArrayList<NotificationRecord> arrayList = new ArrayList<>();

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String API_TOKEN = "API_TOKEN";


    SharedPreferences sharedPrefs;

    String json_url;
    ProgressDialog pd;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;


    private EndlessRecyclerViewScrollListener scrollListener;
    private String offset = "0";
    
    String notification_id,title,content,language,context,user_id;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            // Only manually call onResume if fragment is already visible
            // Otherwise allow natural fragment lifecycle to call onResume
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
    
    String device_id = "";
    String cat_id = "";
    String cat_img = "";

    String api_token = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.notifications_screen, container, false);

        // The host must be an AppCompatActivity that has a toolbar_title view, whose text this
        // screen replaces.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ctx = getActivity();

        toolbarTextView = (TextView)activity.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(R.string.notifications);



        // Same preferences file name that OtherFoodPackagesAdapter uses. Any of the three keys may
        // be missing, which gives null.
        sharedPrefs = ctx.getSharedPreferences(
                "net.brivaria.babydobox", Context.MODE_PRIVATE);

        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);

        // If no token is stored, api_token is null and the request URL carries the literal text
        // null.
        api_token = sharedPrefs.getString(API_TOKEN, null);
        
        // The fragment's fields survive when only its view is recreated. So the old records are
        // cleared and the old adapter notified before the new fetch appends again; otherwise a
        // second visit would show every notification twice.
        arrayList.clear();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

        // Clears the paging counters of the previous listener, which belongs to the view being
        // replaced.
        if(scrollListener!=null){
            scrollListener.resetState();
        }


        recyclerView = (RecyclerView) v.findViewById(R.id.rv_notifications);
        // Receives arrayList itself, so records appended by the response handler appear once
        // notifyDataSetChanged runs.
        adapter = new NotificationAdapter(getActivity(), arrayList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);



        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list

                Log.d("DEBUGAPI",String.valueOf(totalItemsCount+1));

            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // A JSONException here comes from building the request body. It is printed, and no request
        // is sent, leaving the list empty.
        try {
            fetchNotificationsList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    

    private void fetchNotificationsList() throws JSONException {

        // Cancelable, so the user can dismiss it. Both listeners dismiss it when the request ends.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String url = "https://api.meals.example/api/v3/user/listNotifications?api_token="+api_token;

        // The same token is also encoded as a JSON body, which getBody supplies as UTF-8 bytes
        // with the JSON content type.
        JSONObject postdata = new JSONObject();
        postdata.put("api_token", api_token);

        final String requestBody = postdata.toString();

        StringRequest postReq  = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI","Notifications Listing API >>> "+response);
                        pd.dismiss();



                        // A response that is not JSON is printed and ignored. The spinner is
                        // already dismissed and the list stays unchanged.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        JSONArray jsonArrayMain = null;
                        try {
                            // status is read from the JSON body, not the HTTP code. A missing
                            // status throws and is printed by the outer catch, and any value other
                            // than 200 shows the body's message.
                            if(jsonObject.getInt("status") == 200){

                                JSONObject dataObj = null;
                                try{
                                    if(jsonObject!=null){
                                        dataObj = jsonObject.getJSONObject("data");
                                    }else{
                                        Toast.makeText(getActivity(),"No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                // A missing data object or notifications array leaves
                                // jsonArrayMain null. The loop below then runs zero times, and the
                                // list stays empty without a message.
                                try {
                                    if(dataObj!=null){
                                        jsonArrayMain = dataObj.getJSONArray("notifications");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                for (int i = 0; jsonArrayMain != null && i < jsonArrayMain.length(); i++) {

                                    // Each record has its own try, so an entry lacking any of the
                                    // six string fields is skipped while the rest are still added.
                                    try{
                                        

                                        JSONObject recordObj = jsonArrayMain.getJSONObject(i);

                                        String notification_id = recordObj.getString("id");
                                        String titleAr= recordObj.getString("titleAr");
                                        String titleEn = recordObj.getString("titleEn");
                                        String contentEn = recordObj.getString("contentEn");

                                        String contentAr = recordObj.getString("contentAr");

                                        String dateCreated = recordObj.getString("created_at");


                                        NotificationRecord mRecord = new NotificationRecord(notification_id, titleAr, titleEn, contentEn, contentAr, dateCreated);

                                        arrayList.add(mRecord);
                                        // Notifies after every append, so n records trigger n full
                                        // refreshes of the list.
                                        adapter.notifyDataSetChanged();

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }

                                }
                            }else{
                                // The response can arrive after the fragment has left its
                                // activity, when getActivity returns null, so the toast is skipped
                                // then.
                                if(getActivity()!=null){
                                    Toast.makeText(getActivity(),jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }




                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        pd.dismiss();
                        // Without a network response, e.g. a timeout or no connectivity, the error
                        // is logged and a request-failed toast is shown.
                        if (error.networkResponse == null) {
                            Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        String statusCode = String.valueOf(error.networkResponse.statusCode);
                        //get response body and parse with appropriate encoding


                        if(error.networkResponse.data!=null) {
                            try {
                                // Error bodies are decoded as UTF-8 and parsed as JSON. Only a
                                // body with a message field produces a toast; anything else is
                                // only printed.
                                String body = new String(error.networkResponse.data,"UTF-8");
                                JSONObject jObj = new JSONObject(body);
                                if(getActivity()!=null && jObj.has("message")){
                                    Toast.makeText(getActivity(),jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // If UTF-8 were unsupported, this logs through VolleyLog and sends no body.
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
        // Turns off Volley's response cache, so each opening of the screen asks the server again
        // instead of reusing an earlier reply.
        postReq.setShouldCache(false);

        // Handed to MySingleton's addToRequestque for sending. Nothing more happens here until one
        // of the listeners runs.
        MySingleton.getInstance(getActivity()).addToRequestque(postReq);

    }

}
