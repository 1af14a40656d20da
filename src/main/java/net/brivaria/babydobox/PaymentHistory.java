/*
 * Fetches the signed-in user's orders each time the view is created and lists them in a
 * RecyclerView. onCreateView reads the API token, clears the shared list, binds a
 * PaymentHistoryAdapter to that list and then calls fetchPaymentHistory. That method shows a
 * spinner and queues a GET through MySingleton. The response listener turns each order into a
 * PaymentRecord and appends it to the same list the adapter reads, then notifies the adapter. The
 * adapter picks Arabic or English titles per row and colours the paid flag.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's orders (package, duration, amount, start date, paid or not) from
 * user/getPaymentHistory. An empty list shows the no-records text.
 */
public class PaymentHistory extends Fragment {

    View v;
    Context ctx;
    TextView toolbarTextView, tv_no_records;
    RecyclerView recyclerView;
    PaymentHistoryAdapter adapter;
    /**
     * Owned by the fragment and handed by reference to the adapter. It is filled only in the
     * response listener, so it must be cleared before a new fetch or old rows would repeat.
     */
    ArrayList<PaymentRecord> arrayList = new ArrayList<>();
    SharedPreferences sharedPrefs;
    ProgressDialog pd;
    String api_token = "";
    private static final String API_TOKEN = "API_TOKEN";

    public PaymentHistory() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.payment_history_screen, container, false);
        ctx = getActivity();

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        // A missing key gives "", and the request is still made with that empty token; the status
        // field in the response then decides what is shown.
        api_token = sharedPrefs.getString(API_TOKEN, "");

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.title_payment_history));

        tv_no_records = (TextView) v.findViewById(R.id.tv_no_records);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_payment_history);
        // arrayList is a field, so it keeps its rows when the view is created again on the same
        // fragment. Clearing it here stops the new fetch from appending after the old rows.
        arrayList.clear();
        adapter = new PaymentHistoryAdapter(ctx, arrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        fetchPaymentHistory();

        return v;
    }

    private void fetchPaymentHistory() {

        // A new dialog is made for each call. It is cancelable, so the user can dismiss it while
        // the request keeps running, and the listener still fills the list.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // The request goes through MySingleton's queue, which can swap the scheme, host and port
        // for the server.url property while keeping this path and query.
        String url = "https://api.example/api/v3/user/getPaymentHistory?api_token=" + api_token;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "Payment History API >>> " + response);
                        // The dialog is dismissed before parsing, so the spinner goes away even
                        // when the JSON is malformed and the catch below only logs.
                        pd.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status 200 in the body counts as success; any other status
                            // shows the server's message instead. That Toast checks getActivity()
                            // because the response can arrive after the fragment is detached.
                            if (jsonObject.getInt("status") == 200) {
                                JSONArray orders = jsonObject.getJSONObject("data").getJSONArray("orders");
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject o = orders.getJSONObject(i);
                                    // getString turns numbers into text, for example 1 into "1". A
                                    // missing key throws JSONException, which skips the notify and
                                    // visibility steps below.
                                    arrayList.add(new PaymentRecord(o.getString("id"),
                                            o.getString("package_titleEn"), o.getString("package_titleAr"),
                                            o.getString("duration_titleEn"), o.getString("duration_titleAr"),
                                            o.getString("amount"), o.getString("starting_date"),
                                            o.getString("created_at"), o.getString("is_paid")));
                                }
                                adapter.notifyDataSetChanged();
                                // The no-records text is set only after a successful parse. For
                                // example, data.orders = [] shows it; an error status leaves it as
                                // the layout set it.
                                tv_no_records.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Log.e("VOLLEY", error.toString());
                        // Uses the ctx captured at view creation, which still holds a Context
                        // after the fragment is detached.
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

        // Volley's response cache is off for this request, and the shared queue has no disk cache
        // either.
        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /** One order as the server lists it. */
    static class PaymentRecord {
        /**
         * Every value comes from getString as text; amount and starting_date are shown as
         * received.
         */
        String id, package_titleEn, package_titleAr, duration_titleEn, duration_titleAr, amount, starting_date, created_at, is_paid;

        PaymentRecord(String id, String package_titleEn, String package_titleAr, String duration_titleEn, String duration_titleAr,
                      String amount, String starting_date, String created_at, String is_paid) {
            this.id = id;
            this.package_titleEn = package_titleEn;
            this.package_titleAr = package_titleAr;
            this.duration_titleEn = duration_titleEn;
            this.duration_titleAr = duration_titleAr;
            this.amount = amount;
            this.starting_date = starting_date;
            this.created_at = created_at;
            this.is_paid = is_paid;
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the fragment adds rows to that list
     * and then calls notifyDataSetChanged.
     */
    static class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.MyViewHolder> {

        private Context ctx;
        private List<PaymentRecord> list;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_package, tv_duration, tv_amount, tv_date, tv_paid;

            public MyViewHolder(View view) {
                super(view);
                tv_package = view.findViewById(R.id.tv_package);
                tv_duration = view.findViewById(R.id.tv_duration);
                tv_amount = view.findViewById(R.id.tv_amount);
                tv_date = view.findViewById(R.id.tv_date);
                tv_paid = view.findViewById(R.id.tv_paid);
            }
        }

        PaymentHistoryAdapter(Context ctx, List<PaymentRecord> list) {
            this.ctx = ctx;
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_history_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            PaymentRecord record = list.get(position);
            // The language is checked on every bind, so each row follows AppHelper.isAr at the
            // moment it is bound.
            if (AppHelper.isAr(ctx)) {
                holder.tv_package.setText(record.package_titleAr);
                holder.tv_duration.setText(record.duration_titleAr);
            } else {
                holder.tv_package.setText(record.package_titleEn);
                holder.tv_duration.setText(record.duration_titleEn);
            }
            AppHelper.setTextWithCurrency(ctx, holder.tv_amount, record.amount);
            holder.tv_date.setText(record.starting_date);
            // Compared as text. Because getString turns a numeric 1 into "1", both 1 and "1" from
            // the server count as paid; any other value, such as "0" or "true", shows not paid.
            if (record.is_paid.equalsIgnoreCase("1")) {
                holder.tv_paid.setText(ctx.getString(R.string.payment_paid));
                // Both branches set a text colour, a fixed ARGB value with full alpha, so a
                // recycled row does not keep the colour of its previous state.
                holder.tv_paid.setTextColor(0xFF2E7D32);
            } else {
                holder.tv_paid.setText(ctx.getString(R.string.payment_not_paid));
                holder.tv_paid.setTextColor(0xFFC62828);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
