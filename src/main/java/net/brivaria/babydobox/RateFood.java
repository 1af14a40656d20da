/*
 * Shows one food item's nutrition values, photo and current rating, lets the user pick a new
 * whole-star rating, and posts it to the setRating endpoint. onCreateView copies the item fields
 * from the fragment arguments into fields, and initViews then fills the views and wires the rating
 * bar and submit button. The rating bar listener keeps new_rating and the "n / 5" label in step,
 * and the submitted number is read back from that label. On a 200 status the result goes to the
 * target fragment's onActivityResult with request code 100, and this fragment pops itself off the
 * back stack.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

public class RateFood extends Fragment {
    View v;
    Context ctx;

    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    FragmentManager fragmentManager;
    /**
     * Key under which the login token is read from the app's private preferences; getString
     * returns null when it was never stored.
     */
    private final static String API_TOKEN = "API_TOKEN";
    ProgressDialog pd;
    TextView toolbarTextView, tv_content;
    Button btn_submit;
    ImageView iv_pic;
    RatingBar rb_rating;
    TextView tv_calories_val, tv_carb_val, tv_fat_val, tv_meal_item_title, tv_protien_val, tv_rating_val;
    String api_token = "";
    String context, title, content, json_url, language;
    String rating;
    ScrollView sv_root;
    String id;
    String titleAr;
    String titleEn;
    String protien;
    String fat;
    String carb;
    String calories;
    String prefix_photo_item;
    String photo;
    String detailsAr;
    String detailsEn;
    String category_id;
    String active;
    /**
     * Position of this item in the caller's list, passed back unchanged in the result so the
     * caller knows which row to update.
     */
    int item_count;
    String new_rating = "";
    int rb_id;
    /**
     * Set to 1 only when the arguments carry an rb_id key; rb_id is added to the result only in
     * that case.
     */
    int flag_rb_id = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.set_rating_screen, container, false);
        ctx = getActivity();

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Without arguments every item field stays null, and initViews then throws at
        // Float.parseFloat(rating), so this screen must always be opened with arguments.
        if (getArguments() != null) {
            id = getArguments().getString("id");
            titleAr = getArguments().getString("titleAr");
            titleEn = getArguments().getString("titleEn");
            protien = getArguments().getString("protien");
            fat = getArguments().getString("fat");
            carb = getArguments().getString("carb");
            calories = getArguments().getString("calories");
            prefix_photo_item = getArguments().getString("prefix_photo_item");
            photo = getArguments().getString("photo");
            detailsAr = getArguments().getString("detailsAr");
            detailsEn = getArguments().getString("detailsEn");
            category_id = getArguments().getString("category_id");
            active = getArguments().getString("active");
            // rating must be a numeric string such as "4" or "3.5", because it seeds the bar, the
            // label and new_rating.
            rating = getArguments().getString("rating");
            // getInt returns 0 when the key is absent.
            item_count = getArguments().getInt("item_count");
            if (getArguments().containsKey("rb_id")) {
                rb_id = getArguments().getInt("rb_id");
                flag_rb_id = 1;
            }
        }

        // initViews reads the fields copied above, so it must run after them.
        initViews();

        // The toolbar title is in the activity's layout, not this fragment's view, and the cast
        // requires the host to be an AppCompatActivity.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.rate_food));

        return v;
    }

    private void initViews() {
        btn_submit = v.findViewById(R.id.btn_submit);
        iv_pic = v.findViewById(R.id.iv_pic);
        rb_rating = v.findViewById(R.id.rb_rating);
        sv_root = v.findViewById(R.id.sv_root);

        tv_calories_val = v.findViewById(R.id.tv_calories_val);
        tv_carb_val = v.findViewById(R.id.tv_carb_val);
        tv_fat_val = v.findViewById(R.id.tv_fat_val);
        tv_meal_item_title = v.findViewById(R.id.tv_meal_item_title);
        tv_protien_val = v.findViewById(R.id.tv_protien_val);
        tv_rating_val = v.findViewById(R.id.tv_rating_val);

        // Each nutrition value replaces the layout's default text only when
        // AppHelper.isEmptyString reports it as non-empty.
        if (!AppHelper.isEmptyString(calories))
            tv_calories_val.setText(calories);

        if (!AppHelper.isEmptyString(carb))
            tv_carb_val.setText(carb);

        if (!AppHelper.isEmptyString(fat))
            tv_fat_val.setText(fat);

        if (!AppHelper.isEmptyString(protien))
            tv_protien_val.setText(protien);

        if (AppHelper.isAr(ctx))
            tv_meal_item_title.setText(titleAr);
        else
            tv_meal_item_title.setText(titleEn);

        // The image URL is prefix_photo_item followed directly by photo, and Glide loads it into
        // iv_pic asynchronously; with no photo the layout's default image stays.
        if (!AppHelper.isEmptyString(photo)) {
            String url_photo = prefix_photo_item + photo;
            Glide.with(ctx).load(url_photo).into(iv_pic);
        }

        rb_rating.setRating(Float.parseFloat(rating));

        // The cast requires the bar's progress drawable to be a LayerDrawable. Layers 2 and 1
        // (filled and secondary stars) get colorPrimary, and layer 0 (empty stars) gets the
        // background color.
        LayerDrawable stars = (LayerDrawable) rb_rating.getProgressDrawable();
        setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(ctx, R.color.colorPrimary));
        setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(ctx, R.color.colorPrimary));
        setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(ctx, R.color.background));

        // The label shows the argument as given, so a rating of "3.5" appears as "3.5 / 5".
        tv_rating_val.setText(rating + " / 5");
        // Keeps the current rating when the user submits without changing it
        new_rating = rating;

        rb_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Inside this method v is the new rating value, shadowing the view field. Only
                // exact whole values 1 to 5 update new_rating and the label; any other value, such
                // as 0 or 2.5, leaves both as they were.
                if (v == 1) {
                    new_rating = "1";
                    tv_rating_val.setText("1 / 5");
                } else if (v == 2) {
                    new_rating = "2";
                    tv_rating_val.setText("2 / 5");
                } else if (v == 3) {
                    new_rating = "3";
                    tv_rating_val.setText("3 / 5");
                } else if (v == 4) {
                    new_rating = "4";
                    tv_rating_val.setText("4 / 5");
                } else if (v == 5) {
                    new_rating = "5";
                    tv_rating_val.setText("5 / 5");
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A JSONException from building the body is only printed, and no request is
                // queued.
                try {
                    call_api_rate_food();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On API 21 and later the drawable is tinted; older versions use a SRC_IN color filter, which
     * paints the color over the drawable's opaque pixels and keeps its shape.
     */
    private void setRatingStarColor(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void call_api_rate_food() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Dismissing the dialog does not cancel the request, and the response handler still runs
        // and dismisses the dialog.
        pd.setCancelable(true);
        pd.show();

        String URL_CALL_API = "https://api.meals.example/api/v3/user/setRating";

        JSONObject jsonBody = new JSONObject();

        // With a null api_token the key is left out of the body, because JSONObject.put with a
        // null value removes that mapping.
        jsonBody.put("api_token", api_token);
        jsonBody.put("item_id", id);
        // The rating is the label text before the slash; for example "4 / 5" yields "4 " with its
        // trailing space.
        String rating_val_split = tv_rating_val.getText().toString();
        jsonBody.put("rating", rating_val_split.split("/")[0]);

        // Held in a final local so the anonymous request's getBody can read it when Volley sends
        // the request.
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CALL_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before the attachment check so the spinner does not stay up after the
                // fragment is detached.
                pd.dismiss();
                if (getActivity() == null) {
                    return;
                }
                String message = "";
                Log.d("DEBUGAPI", "Rate Food API >>> " + response);
                JSONObject jsonObject = null;
                // A body that is not JSON leaves jsonObject null and ends the handler silently. A
                // missing message key leaves message empty but keeps the parsed object.
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    return;
                }

                try {
                    // getInt throws when status is missing or not numeric, and the outer catch
                    // only prints it.
                    if (jsonObject.getInt("status") == 200) {
                        // In Arabic the local success string is shown; otherwise the server's
                        // message is shown.
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.rate_food_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                        // The intent is never started. It only carries the extras to the target
                        // fragment, so the list can update one row without reloading.
                        Intent intent = new Intent(ctx, Rating.class);
                        intent.putExtra("RATING_UPDATED", 1);
                        intent.putExtra("item_count", item_count);
                        intent.putExtra("new_rating", new_rating);
                        if (flag_rb_id == 1) {
                            intent.putExtra("rb_id", rb_id);
                        }
                        // Request code 100 matches the code the list fragment sets with
                        // setTargetFragment and checks in onActivityResult. getTargetFragment must
                        // be non-null, so this screen must be opened with a target.
                        getTargetFragment().onActivityResult(100, Activity.RESULT_OK, intent);
                        // The back stack is popped only after the result has been delivered, which
                        // returns to the list underneath.
                        getFragmentManager().popBackStack();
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
                Log.e("VOLLEY", error.toString());
                // On a network or HTTP error the dialog closes and a generic failure toast
                // replaces any server message.
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON so the server parses the bytes from getBody.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is encoded as UTF-8; on an encoding error it is logged and the
                    // request goes out with no body.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        // With caching off, every submission goes to the network instead of reusing a stored
        // response.
        stringRequest.setShouldCache(false);
        // Hands the request to the queue from MySingleton, and the listeners above run when it
        // completes.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

}
