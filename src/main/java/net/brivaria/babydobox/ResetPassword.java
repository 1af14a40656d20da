/*
 * Collects and checks a new password, then posts it with the stored mobile number as a JSON body
 * through MySingleton's queue. onCreateView reads the mobile number and the fragment manager
 * before initViews wires the button, so both are ready when a click runs call_api_reset_password.
 * The response listener reads status and message from the body. On status 200 it replaces the
 * content container with SignInFragment on the back stack; other statuses and network errors only
 * show a Toast.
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

/**
 * Second step of a password reset: sets a new password for the mobile number ForgotPassword
 * checked and stored under MOBILE_NUMBER. On success it shows the sign-in screen.
 */
public class ResetPassword extends Fragment {

    View v;
    Context ctx;
    Button btn_reset_password;
    EditText et_new_password, et_confirm_password;
    String new_password, mobile, json_url;
    TextView toolbarTextView;
    FragmentManager fragmentManager;
    ProgressDialog pd;
    SharedPreferences sharedPrefs;
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";

    public ResetPassword() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.reset_password_screen, container, false);
        ctx = getActivity();

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        // A missing key gives "", and the request is then sent with an empty mobile_number; the
        // status field in the response decides the outcome.
        mobile = sharedPrefs.getString(MOBILE_NUMBER, "");
        // Captured now because the success callback uses it to swap in SignInFragment.
        fragmentManager = getFragmentManager();

        initViews();

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.title_reset_password));

        return v;
    }

    private void initViews() {

        btn_reset_password = (Button) v.findViewById(R.id.btn_reset_password);
        et_new_password = (EditText) v.findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) v.findViewById(R.id.et_confirm_password);

        btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same checks and messages as ChangePassword, without the current password.
                if (AppHelper.isEmpty(et_new_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.new_password_required), Toast.LENGTH_SHORT).show();
                    et_new_password.setError(ctx.getString(R.string.please_enter_your_new_password));

                } else if (AppHelper.isEmpty(et_confirm_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.confirm_password_required), Toast.LENGTH_SHORT).show();
                    et_confirm_password.setError(ctx.getString(R.string.please_enter_confirm_new_password));

                } else if (!et_new_password.getText().toString().equals(et_confirm_password.getText().toString())) {
                    Toast.makeText(ctx, ctx.getString(R.string.new_confirm_password_dont_match), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The method declares JSONException because JSONObject.put does; here the
                        // exception is only logged.
                        call_api_reset_password();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void call_api_reset_password() throws JSONException {

        // The password is read again when the request is built; the confirm field is used only for
        // the match check.
        new_password = et_new_password.getText().toString();

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        // Dismissing this dialog does not cancel the request, so its listener still runs
        // afterwards.
        pd.show();

        json_url = "https://api.example/api/v3/user/resetPassword";

        JSONObject request_parameters = new JSONObject();
        request_parameters.put("mobile_number", mobile);
        request_parameters.put("password", new_password);

        // Serialized once and captured by the getBody override of the anonymous request below.
        final String requestBody = request_parameters.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        // The dialog is dismissed first so it closes either way. The method then
                        // stops if the fragment is no longer attached, since the Toasts and
                        // navigation below need an Activity.
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "Reset Password >>> " + response);

                        String message = "";
                        JSONObject response_object = null;
                        try {
                            // Parsing and reading message share one try. If the body is not JSON,
                            // response_object stays null and the else branch shows an empty
                            // message. If only message is missing, the object is kept and status
                            // still decides.
                            response_object = new JSONObject(response);
                            message = response_object.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Success is decided by the "status" field in the response body.
                            if (response_object != null && response_object.getInt("status") == 200) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                                SignInFragment fragment = new SignInFragment();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                // addToBackStack(null) lets Back return from the sign-in screen to
                                // this reset screen, using the same slide animations for the pop.
                                ft.replace(R.id.content_container, fragment).addToBackStack(null).commit();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Log.e("VOLLEY", error.toString());
                // This path makes no attached check, so it uses ctx rather than getActivity().
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the JSON text as UTF-8 for the POST body; Volley calls this method
                    // when it writes the request.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Replaces Volley's default form content type so the server reads the body as
                // JSON.
                return "application/json; charset=utf-8";
            }
        };

        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }
}
