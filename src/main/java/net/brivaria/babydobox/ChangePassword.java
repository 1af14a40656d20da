/*
 * Lets a logged-in user change their password. onCreateView reads the stored API token and, for a
 * logged-in user, the profile image URL from the app's shared preferences, then initViews wires up
 * the form. The button's click handler checks the three fields in order and, only when all pass,
 * calls call_api_change_password. That method posts the token with the current and new password as
 * JSON through the Volley queue in MySingleton. A 200 status swaps this screen for EditProfile;
 * any other status or a network failure only shows a Toast, and the progress dialog in pd is
 * shared between the request and both callbacks.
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
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ChangePassword extends Fragment {

    View v;
    Button btn_change_password;
    /**
     * Read from preferences in onCreateView and null when no token was stored; a null token leaves
     * the api_token key out of the JSON body, since JSONObject.put with a null value removes the
     * mapping.
     */
    String api_token = "";
    EditText et_new_password, et_current_password, et_confirm_password;
    String new_password, current_password, confirm_password;
    TextView tv_content, toolbarTextView;
    Context ctx;
    FragmentManager fragmentManager;
    ProgressDialog pd;

    //variables
    SharedPreferences sharedPrefs;
    private static final String USER_ID = "USER_ID";
    private static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    String id,content,title,context,json_url,language;
    int logged_in_status = 0;

    /**
     * Stays null unless USER_ID is stored and logged_in_status is 1; initViews reads it, so it
     * must be set before initViews runs.
     */
    String profile_image;

    SharedPreferences.Editor editor;
    ImageView iv_profile;


    public ChangePassword() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.change_password_screen,container,false);
        ctx = getActivity();

        sharedPrefs = getActivity().getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN",null);
        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // Both conditions must hold: a stored user id alone, with logged_in_status 0, loads no
        // image.
        if (sharedPrefs.contains(USER_ID)) {
            if (logged_in_status == 1) {
                profile_image = sharedPrefs.getString(PROFILE_IMAGE,null);
            }
        }

        // Must follow the profile_image read above, because initViews decides from it whether
        // Glide loads the avatar.
        initViews();

        // Looks the title up in the host activity's layout, so the host must be an
        // AppCompatActivity whose layout contains toolbar_title, or the cast or setText fails.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.change_password));

        return  v;
    }

    private void initViews() {

        btn_change_password = (Button) v.findViewById(R.id.btn_change_password);

        et_new_password     = (EditText) v.findViewById(R.id.et_new_password);
        et_current_password     = (EditText) v.findViewById(R.id.et_current_password);
        et_confirm_password = (EditText) v.findViewById(R.id.et_confirm_password);

        iv_profile          = (ImageView)v.findViewById(R.id.iv_profile);

        if (!AppHelper.isEmptyString(profile_image)){
            Glide.with(ctx).load(profile_image).into(iv_profile);
        }


        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure, so only one field
                // gets an error at a time; with all three fields empty, only the current password
                // is reported.
                if (AppHelper.isEmpty(et_current_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.current_password_required), Toast.LENGTH_SHORT).show();
                    et_current_password.setError(ctx.getString(R.string.please_enter_your_current_password));

                } else if (AppHelper.isEmpty(et_new_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.new_password_required), Toast.LENGTH_SHORT).show();
                    et_new_password.setError(ctx.getString(R.string.please_enter_your_new_password));

                }else if (AppHelper.isEmpty(et_confirm_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.confirm_password_required), Toast.LENGTH_SHORT).show();
                    et_confirm_password.setError(ctx.getString(R.string.please_enter_confirm_new_password));

                }else if ( !et_new_password.getText().toString().equals(et_confirm_password.getText().toString())) {
                    Toast.makeText(ctx, ctx.getString(R.string.new_confirm_password_dont_match), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        call_api_change_password();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void call_api_change_password() throws JSONException {

        // The values are read from the fields again here rather than passed in from the click
        // handler.
        new_password        = et_new_password.getText().toString();
         current_password        = et_current_password.getText().toString();
        confirm_password    = et_confirm_password.getText().toString();

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Cancelable, so the user can close the dialog with back; nothing here cancels the
        // request, so the callbacks still run and call dismiss.
        pd.setCancelable(true);

        // Displays the progress bar for the first time.
        pd.show();

        json_url = "https://api.foodapp.example/api/v3/user/changePassword";

        // initialise request parameters
        JSONObject request_parameters = new JSONObject();
        request_parameters.put("api_token", api_token);
        request_parameters.put("current_password", current_password);
        request_parameters.put("password", new_password);

        // Built once and captured by getBody below, which Volley calls to get the POST body.
        final String requestBody = request_parameters.toString();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes for both the success and the
                        // failure status.
                        pd.dismiss();
                        // Stops once the fragment is no longer attached, since the code below
                        // needs the activity for Toasts and ctx for strings.
                        if (getActivity() == null) {
                            return;
                        }

                        Log.d("DEBUGAPI", "Change Password >>> " + response);

                        String message = "";
                        JSONObject response_object = null;
                        try {
                            response_object = new JSONObject(response);
                            // If the body parses but has no message key, response_object is
                            // already set and message stays "", so the status is still checked and
                            // a Toast with empty text can show.
                            message = response_object.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached only when the body is not valid JSON; then nothing shows beyond
                        // the closed dialog.
                        if (response_object == null) {
                            return;
                        }

                        try {
                            // A missing or non-numeric status throws JSONException, caught below,
                            // so neither a Toast nor navigation happens.
                            if (response_object.getInt("status") == 200) {

                                // When AppHelper.isAr(ctx) is true, the fixed localized success
                                // text replaces the server's message.
                                if (AppHelper.isAr(ctx)){
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.change_password_success), Toast.LENGTH_LONG).show();

                                }else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }

                                EditProfile fragment = new EditProfile();
                                FragmentTransaction ft = null;
                                // Uses the manager captured in onCreateView.
                                ft = fragmentManager.beginTransaction();
                                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                // Replaces whatever is in content_container and adds the change to
                                // the back stack, so back returns to this form.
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
