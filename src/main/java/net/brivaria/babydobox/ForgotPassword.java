/*
 * A fragment that takes a mobile number and checks it with the server before moving on to
 * ResetPassword. initViews wires two buttons: one requires a non-empty field and then calls
 * call_api_checkValidMobileNumber, and the other stacks SignInFragment over this screen. The check
 * is a Volley request sent through MySingleton's queue, with a progress dialog shown until the
 * reply or error arrives. On a JSON reply with status 200, the number is saved in shared
 * preferences and ResetPassword is added. onCreateView must run before any click, because it sets
 * ctx, editor and fragmentManager for the handlers.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Fragment {

    Button btn_forgot_password;
    Button btn_signin;
    EditText et_mobile;
    TextView toolbarTextView;
    FragmentManager fragmentManager;
    ProgressDialog pd;
    Context ctx;
    String context,title,content,language,json_url,mobile;
    TextView tv_content;
    View v;
    SharedPreferences.Editor editor;
    /**
     * The key this fragment writes the number under after a status 200 reply.
     */
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    SharedPreferences sharedPrefs;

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
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.forgot_password_screen, container, false);
        // ctx is the host activity, so everything below needs the fragment to be attached.
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", ctx.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        // Runs after v, ctx and fragmentManager are set, because the click handlers it installs
        // use all three.
        initViews();
        // The title view lives in the activity layout, so this assumes the host is an
        // AppCompatActivity whose layout has R.id.toolbar_title.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.forgot_password_title));
        return v;
    }

    private void initViews() {
        btn_forgot_password = (Button) v.findViewById(R.id.btn_forgot_password);
        btn_signin = (Button) v.findViewById(R.id.btn_signin);
        et_mobile = (EditText) v.findViewById(R.id.et_mobile);
        btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppHelper.isEmpty reports the field as empty, the user sees a toast and an
                // inline error on the field, and no request is sent.
                if(AppHelper.isEmpty(et_mobile)){
                    Toast.makeText(ctx, ctx.getString(R.string.mobile_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile.setError(ctx.getString(R.string.please_enter_mobile));
                }
                else {
                    try {
                        // The JSONException caught here can only come from receipt.put inside the
                        // request method.
                        call_api_checkValidMobileNumber();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInFragment signInFragment = new SignInFragment();
                Bundle args = new Bundle();
                signInFragment.setArguments(args);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // Uses add rather than replace, so the sign-in screen stacks over this one and
                // Back returns here.
                fragmentTransaction.add(R.id.content_container, signInFragment).addToBackStack(null).commit();
            }
        });
    }

    private void call_api_checkValidMobileNumber() throws JSONException {
        // The number is kept in a field so that the success handler saves the same value that was
        // sent, even if the text box changes while the request is in flight.
        mobile = et_mobile.getText().toString();
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The dialog can be cancelled, but the request keeps running and its listeners still fire.
        pd.setCancelable(true);
        pd.show();
        // The number is URL-encoded into the query, so a leading "+" is sent as %2B instead of
        // being read as a space.
        String url = "https://app.example/api/v3/user/checkValidMobileNumber?mobile_number=" + Uri.encode(mobile);
        JSONObject receipt = new JSONObject();
        receipt.put("mobile_number", mobile);
        // Volley passes this string to getBody below, for example {"mobile_number":"0500"} for the
        // input 0500.
        final String requestBody = receipt.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        // The dialog is dismissed first. If the fragment was detached in the
                        // meantime, the method stops, because the toasts and the transaction need
                        // an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Log.d("DEBUGAPI", "Forgot Password API >>> " + response.toString());
                        String message = "";
                        JSONObject parentObject = null;
                        try {
                            // A reply that is not JSON is only logged. If the JSON has no
                            // "message" key, parentObject is already set, so the status check
                            // below still runs with an empty message.
                            parentObject = new JSONObject(response);
                            message = parentObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (parentObject == null) {
                            return;
                        }
                        try {
                            // getInt throws when "status" is missing or not numeric. That case is
                            // caught below, and the user sees nothing.
                            if(parentObject.getInt("status")==200){
                                Toast.makeText(getActivity(), ctx.getResources().getString(R.string.check_valid_mobile_success), Toast.LENGTH_LONG).show();
                                //insert values
                                editor.putString(MOBILE_NUMBER, mobile);
                                // commit writes synchronously, so the number is stored before
                                // ResetPassword is created.
                                editor.commit();
                                ResetPassword resetPassword = new ResetPassword();
                                Bundle args = new Bundle();
                                resetPassword.setArguments(args);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                // commitAllowingStateLoss lets the transaction run even if the
                                // reply arrives after the activity saved its state, where commit
                                // would throw.
                                fragmentTransaction.add(R.id.content_container, resetPassword).addToBackStack(null).commitAllowingStateLoss();
                            } else
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are logged; they dismiss the dialog and show a toast.
                        String e = error.toString();
                        Log.e("VOLLEY", e);
                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the JSON as UTF-8, a charset every Java platform must support, so
                    // the catch below is not expected to run.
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
        // Caching is turned off so that each tap sends a new check instead of reusing a stored
        // reply for the same URL.
        stringRequest.setShouldCache(false);
        // Queues the request on MySingleton's shared queue, and the result arrives later in the
        // listeners above.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }
}
