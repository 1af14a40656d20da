/*
 * Lists the food items the user may rate, loading them page by page from getListValidFoodForRating
 * and appending each one to a single list shown through RatingAdapter. onCreateView reads the
 * token, and initViews then clears the list, sets up the RecyclerView and starts the first
 * request; each successful page with a non-empty next_page_url requests that page in turn. Tapping
 * a row opens RateFood with the item's fields and its position, with this fragment as target and
 * request code 100. When RateFood reports success, onActivityResult replaces the rating of the row
 * at that position and refreshes the adapter.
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

public class Rating extends Fragment {
    View v;
    private RecyclerView recyclerView;
    Context ctx;
    private RecyclerView.LayoutManager layoutManager;
    private RatingAdapter adapter;

    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    FragmentManager fragmentManager;
    private final static String API_TOKEN = "API_TOKEN";
    ProgressDialog pd;
    TextView toolbarTextView, tv_content;
    String api_token = "", context, title, content, json_url, language;
    /**
     * Backing list shared with the adapter. Page responses only append to it, and onActivityResult
     * edits rows in place, so positions stay fixed once loaded.
     */
    ArrayList<RatingDataModel> arrayList = new ArrayList<RatingDataModel>();

    int rating_updated;
    int item_count;

    /**
     * Runs onResume again when the fragment becomes visible while already resumed, so the
     * visibility check there sees the new hint.
     */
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

        // Returns early while the fragment is not marked visible; when visible it only logs.
        if (!getUserVisibleHint()) {
            return;
        }
        Log.d("DEBUGAPI", "On RESUME TRIGGERED");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.rating_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        // initViews starts the network load, so the token must be read before it.
        initViews();

        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.rate_food));

        return v;
    }

    private void initViews() {

        // Clearing first keeps the rows from doubling when the view is recreated and the load runs
        // again on the same fragment instance.
        arrayList.clear();
        setupRecyclerView();

        try {
            // A null url selects the first page, which also shows the progress dialog.
            call_api_rating(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        recyclerView = v.findViewById(R.id.rv_rating);
        // The click passes the position the adapter reports, which comes back later as item_count
        // to find the row to update.
        adapter = new RatingAdapter(ctx, arrayList, new RatingAdapter.OnRatingItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RatingDataModel ratingDataModel) {
                openSetRatingScreen(ratingDataModel, position);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    /**
     * The item_count parameter is the clicked position. Every model field is copied into string
     * arguments under the keys RateFood reads, and the position is stored as an int.
     */
    private void openSetRatingScreen(RatingDataModel ratingDataModel, int item_count) {
        RateFood rateFood = new RateFood();
        Bundle bundle = new Bundle();
        bundle.putString("id", ratingDataModel.getId());
        bundle.putString("titleAr", ratingDataModel.getTitleAr());
        bundle.putString("titleEn", ratingDataModel.getTitleEn());
        bundle.putString("protien", ratingDataModel.getProtien());
        bundle.putString("fat", ratingDataModel.getFat());
        bundle.putString("carb", ratingDataModel.getCarb());
        bundle.putString("calories", ratingDataModel.getCalories());
        bundle.putString("prefix_photo_item", ratingDataModel.getPrefix_photo_item());
        bundle.putString("photo", ratingDataModel.getPhoto());
        bundle.putString("detailsAr", ratingDataModel.getDetailsAr());
        bundle.putString("detailsEn", ratingDataModel.getDetailsEn());
        bundle.putString("category_id", ratingDataModel.getCategory_id());
        bundle.putString("active", ratingDataModel.getActive());
        bundle.putString("rating", ratingDataModel.getRating());
        bundle.putInt("item_count", item_count);

        rateFood.setArguments(bundle);
        // Request code 100 here must match the code RateFood passes back and the check in
        // onActivityResult.
        rateFood.setTargetFragment(Rating.this, 100);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // add rather than replace keeps this list and its view under the rating screen, and
        // addToBackStack lets RateFood's popBackStack return here.
        transaction.add(R.id.content_container, rateFood).addToBackStack(rateFood.getClass().getName()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DEBUGAPI", "onActivityResult TRIGGERED");

        // Only RESULT_OK results for request code 100 are handled, and data must be non-null for
        // them.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            context = data.getStringExtra("context");

            // Defaults to 0 when the extra is missing, which selects the first row.
            int item_count = data.getIntExtra("item_count", 0);
            String new_rating = data.getStringExtra("new_rating");

            // The list is indexed directly, so the position must be below arrayList.size();
            // otherwise get throws IndexOutOfBoundsException. For example, position 2 updates the
            // third row.
            arrayList.get(item_count).setRating(new_rating);
            adapter.notifyDataSetChanged();

            Log.d("DEBUGAPI", "item_count >>>" + item_count);
        }

    }

    /**
     * A null or empty url requests the first page and shows the dialog. Otherwise url is a
     * next_page_url from an earlier response, and the token is appended after '&', which relies on
     * that URL already having a query string.
     */
    private void call_api_rating(String url) throws JSONException {
        String URL_CALL_API = null;
        if (AppHelper.isEmptyString(url)) {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(ctx.getString(R.string.processing_wait));
            pd.setIndeterminate(true);
            pd.setCancelable(true);
            pd.show();

            URL_CALL_API = "https://api.meals.example/api/v3/user/getListValidFoodForRating?api_token=" + api_token;
        } else {
            Log.d("DEBUGAPI", "second case >>>");
            URL_CALL_API = url + "&api_token=" + api_token;
        }

        JSONObject jsonBody = new JSONObject();

        // The token is also put in a JSON body, built the same way as RateFood's POST, while the
        // query string carries it as well.
        jsonBody.put("api_token", api_token);

        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_CALL_API, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is created only for the first page, so only that response dismisses it.
                if (AppHelper.isEmptyString(url)) {
                    pd.dismiss();
                }
                if (getActivity() == null) {
                    return;
                }
                String message = "";
                Log.d("DEBUGAPI", "Rating API >>> " + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response that is not JSON ends the handler silently and stops any further
                // paging.
                if (jsonObject == null) return;

                String id = "", titleAr = "", titleEn = "", protien = "", fat = "", carb = "",
                        calories = "", photo = "", detailsAr = "",
                        detailsEn = "", category_id = "", active = "", rating = "";
                JSONObject data_jsonObject;
                try {
                    if (jsonObject.getInt("status") == 200) {
                        data_jsonObject = jsonObject.getJSONObject("data");
                        // The photo prefix is read once per page and stored in every model built
                        // from that page.
                        String prefix_photo_item = data_jsonObject.getString("prefix_photo_item");
                        JSONObject items_jsonObject = data_jsonObject.getJSONObject("items");
                        final JSONArray jsonArray = items_jsonObject.getJSONArray("data");

                        String next_page_url = items_jsonObject.getString("next_page_url");

                        if (!AppHelper.isEmptyString(next_page_url)) {
                            Log.d("DEBUGAPI", "next_page_url >>>" + next_page_url);
                            // For a link ending in "?page=3" the split on '?' and then '=' yields
                            // "3". The split throws if the link has no '?' or '=', and the outer
                            // catch only prints that.
                            Log.d("DEBUGAPI", "next_page number >>>" + next_page_url.split("\\?")[1].split("=")[1]);
                        }

                        if (jsonArray == null) return;
                        // An empty data array ends the chain, because the next page is requested
                        // only inside this branch.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    if (jsonObject != null) {
                                        JSONObject jsonitemsObject = jsonArray.getJSONObject(i);
                                        id = jsonitemsObject.getString("id");
                                        titleAr = jsonitemsObject.getString("titleAr");
                                        titleEn = jsonitemsObject.getString("titleEn");
                                        protien = jsonitemsObject.getString("protien");
                                        fat = jsonitemsObject.getString("fat");
                                        carb = jsonitemsObject.getString("carb");
                                        calories = jsonitemsObject.getString("calories");
                                        photo = jsonitemsObject.getString("photo");
                                        detailsAr = jsonitemsObject.getString("detailsAr");
                                        detailsEn = jsonitemsObject.getString("detailsEn");
                                        category_id = jsonitemsObject.getString("category_id");
                                        active = jsonitemsObject.getString("active");
                                        rating = jsonitemsObject.getString("rating");

                                        // i counts from 0 on each page, so on later pages it is
                                        // the index within that page, not the row's position in
                                        // arrayList.
                                        RatingDataModel ratingDataModel = new RatingDataModel(id, titleAr, titleEn, protien,
                                                fat, carb, calories, prefix_photo_item, photo, detailsAr,
                                                detailsEn, category_id, active, rating, i);
                                        arrayList.add(ratingDataModel);
                                        // Notifying after each add redraws the list as the rows
                                        // arrive.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The next page is requested only after this page's rows are added, so
                            // pages load one at a time and append in order.
                            if (!AppHelper.isEmptyString(next_page_url)) {
                                Log.d("DEBUGAPI", "next_page number >>>" + next_page_url.split("\\?")[1].split("=")[1]);
                                call_api_rating(next_page_url);
                            }
                        }
                    } else {
                        // A non-200 status shows the local no-records string in Arabic and the
                        // server's message otherwise, and paging stops.
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.no_records_found), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // Only the first-page request owns the dialog, so only its failure dismisses it. A
                // failed later page stops the chain and keeps the rows already loaded.
                if (AppHelper.isEmptyString(url)) {
                    pd.dismiss();
                }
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
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        // With caching off, every page is fetched from the network each time the list loads.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

    }

}
