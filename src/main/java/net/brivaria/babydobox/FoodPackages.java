/*
 * Fetches meal packages, shows them as two horizontal card lists, and lets the user start or renew
 * a subscription through a dialog with pack, duration and start-date pickers. onCreateView reads
 * the token and login flag from shared preferences and, for a same-package renewal or a
 * recommended result, opens the subscription dialog at once. It then builds the lists and sends
 * the request. The response fills both lists and the static title and id maps that the dialog's
 * spinners read. Picking a pack rebuilds the duration labels for that pack, and picking a duration
 * looks up its id and full price. Card taps and the dialog's buttons push the next screens onto
 * the back stack with the chosen values as arguments, and the static lists and maps are shared by
 * every instance and outlive the fragment.
 */
package net.brivaria.babydobox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.Circle;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the card click callback so both adapters can route taps to OnFoodPackageClick; the
 * dialog, spinners and request all work on instance fields set up in onCreateView.
 */
public class FoodPackages extends Fragment implements
        OnFoodPackageClickListener {

    /**
     * Shared-preferences key under which the API token is stored; it is read once in onCreateView
     * and sent with the packages request.
     */
    private static final String API_TOKEN = "API_TOKEN";
    String content;
    /**
     * Read from LOGGED_IN_STATUS in onCreateView; the value 0 makes onResume hide the activity's
     * drawer and first menu root.
     */
    private int logged_in_status;
    Context ctx;

    /**
     * Backing lists of the two adapters: fast weight loss cards in list and recommended cards in
     * list2. parsePackagesJson appends to them and notifies one insert at a time.
     */
    private List<FoodPackage> list;
    private List<FoodPackage> list2;

    Dialog subscription_dialog;
    ImageView iv_close;

    Button btn_choose_now, btn_action;
    EditText et_subscription_start_date;
    FrameLayout fl_topsection;
    LinearLayout ll_fast_weight_loss, ll_other_recommended;
    SearchableSpinner ss_meal_pack;
    SearchableSpinner ss_meal_duration;
    ProgressDialog pd;

    String title, openDialog = "";
    TextView tv_content;

    String package_id;
    String json_url, language, api_token = "";
    String package_title;

    private FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    private FoodPackagesAdapter adapter, adapter2;
    private RecyclerView recyclerView;

    View v;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    private String screen_context;
    private String screen;
    private LinearLayout ll_menu_root_1;
    private FrameLayout fl_drawer;
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
    /**
     * Titles shown by the meal pack spinner, fastweightloss titles first and then recommended
     * ones. The spinner's ArrayAdapter holds this same list object, not a copy. Being static, it
     * is shared by every FoodPackages instance and is cleared only when a packages response
     * arrives.
     */
    static List<String> list_meal_pack = new ArrayList<>();
    /**
     * Maps a displayed pack title, in the current language, to its package id. If two packages
     * share a title, only the later id is kept.
     */
    static HashMap<String, String> hashMap_meal_pack = new HashMap<String, String>();

    static List<String> list_meal_duration = new ArrayList<>();
    static List<String> list_meal_duration_title = new ArrayList<>();
    /**
     * Maps a duration label such as "1 Month - KD120" back to its duration id. OnFoodPackageClick
     * and the pack spinner fill it and nothing clears it, so labels from earlier packs stay in it.
     */
    static HashMap<String, String> hashMap_meal_duration = new HashMap<String, String>();
    /**
     * Per package id: the meal count as a string, stored only for packages with at least one meal.
     * The next maps hold the details text in the current language, the is_giftable flag and, per
     * duration id, the full price. A lookup with a missing key returns null.
     */
    static HashMap<String, String> hashMap_meal_count_per_package = new HashMap<String, String>();
    static HashMap<String, String> hashMap_package_details = new HashMap<String, String>();
    static HashMap<String, String> hashMap_package_is_giftable = new HashMap<String, String>();
    static HashMap<String, String> hashMap_package_duration_original_price = new HashMap<String, String>();
    /**
     * Holds each package id's parsed durations; the pack spinner scans it to build the duration
     * labels for the chosen pack.
     */
    static HashMap<String, ArrayList<FoodPackageDuration>> hashMap_food_package_duration_per_package = new HashMap<String, ArrayList<FoodPackageDuration>>();

    /**
     * Title of the last tapped card, set by OnFoodPackageClick and used to preselect that pack
     * when the dialog's pack spinner is built.
     */
    static String curMealPack = "";
    /**
     * Duration title waiting to be preselected. Only a RenewSamePackage match sets it, and
     * setupMealDurationSearchableSpinner clears it after its scan.
     */
    static String curMealPackDuration = "";


    /**
     * Full price of the chosen duration, looked up when the duration spinner changes and passed on
     * to the next screens.
     */
    String original_price = "";
    FoodPackage curFoodPackageSelection = null;

    /**
     * Current dialog choices: the display titles, their ids, and the meal count and details of the
     * chosen pack. The spinner listeners fill them and Choose Now sends them on.
     */
    String meal_pack = "";
    String meal_pack_id = "";
    String meal_duration = "";
    String meal_duration_id = "";
    String package_details = "";
    /**
     * Holds the last date computed by getDefaultStartingDate.
     */
    String str_calc_date = "";
    /**
     * Flow this screen was opened for, taken from the arguments. It decides whether the dialog
     * opens at once, which package is preselected and which context the address screen gets.
     * parsePackagesJson turns null into an empty string.
     */
    String context = "";
    String package_meal_count = "";
    /**
     * Package id to preselect for a same-package renewal; it is set only in the RenewSamePackage
     * branch of onCreateView.
     */
    String same_package_id = "";
    String recommended_package_id;
    String same_package_duration_id = "";
    String new_starting_date = "";
    /**
     * Stays "0" until a pack is picked in the dialog; it then holds that package's is_giftable
     * value, which may be null if the id has no entry.
     */
    private String is_giftable="0";
    /**
     * When 0, the back stack listener may reset the toolbar title once. The listener sets it to 1,
     * and setupMealPackSearchableSpinner sets it back to 0.
     */
    int flag_call_once = 0;
    TextView toolbarTextView;

    /**
     * Null until the RenewDifferentPackage branch of openSubscriptionDialog reads
     * SUBSCRIPTION_END_DATE; it is passed to the date picker in either case.
     */
    String subscription_end_date;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already built both adapters by this point, so on a first creation both
        // get this fragment as listener and card taps reach OnFoodPackageClick.
        if (adapter != null) {
            adapter.setListener(this);
        }
        if (adapter2 != null) {
            adapter2.setListener(this);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Without a login, the activity's drawer and first menu root are hidden every time the
        // fragment resumes; with a login they are left untouched.
        if(logged_in_status==0)
        {
            fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
            ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);
            fl_drawer.setVisibility(View.GONE);
            ll_menu_root_1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new listener is registered in each onCreateView. Removing it here keeps one per view
        // and stops it from writing toolbar text after the view is gone. Nulling it makes a second
        // call do nothing.
        if (onBackStackChangedListener != null && fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener);
            onBackStackChangedListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is kept in v, which every later findViewById in this class uses, so it
        // must be set before the dialog or the lists are built.
        v = inflater.inflate(R.layout.food_packages_screen, container,
                false);
        ctx = getActivity();

        // All preferences live in one private file. The token, the login flag and the saved new
        // starting date are read once here, not on each resume.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox",
                Context.MODE_PRIVATE);

        api_token = sharedPrefs.getString(API_TOKEN,"");
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);

        new_starting_date=sharedPrefs.getString("new_starting_date","");

        editor = sharedPrefs.edit();

        // Every add transaction in this class goes through this manager.
        fragmentManager = getFragmentManager();
        if (getArguments() != null) {
            context = getArguments().getString("context");
            screen_context = getArguments().getString("screen_context");
            screen = getArguments().getString("screen");

            // The dialog opens before initViews, so its spinners already exist when the packages
            // response preselects the renewed or recommended package. Both branches check that
            // context is non-null first.
            if(context!=null && context.equalsIgnoreCase("RenewSamePackage"))
            {
                same_package_id = getArguments().getString("package_id");
                package_title = getArguments().getString("package_title");
                openSubscriptionDialog();
            }else  if(context!=null && context.equalsIgnoreCase("ResultPackageFragment"))
            {
                // Only the ResultPackageFragment flow sets recommended_package_id; outside it the
                // field stays null.
                recommended_package_id = getArguments().getString("package_id");
                openSubscriptionDialog();
            }
        }
        // initViews sets up both lists, sends the request and registers the back stack listener;
        // it must run after the inflate above.
        initViews();

        // The title view belongs to the activity's toolbar, not to this fragment's layout.
        toolbarTextView = (TextView) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_title);

        toolbarTextView.setText(ctx.getString(R.string.packages));
        return v;
    }
    // =========================================================
    private void setupFastWeightLossRecyclerView() {
        // recyclerView is reused for both lists, so after setupRecommendedRecyclerView it refers
        // to the recommended list.
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fast_weight_loss);
        list = new ArrayList<>();

        // Fast weight loss cards get the primary and accent colours. The list starts empty and
        // parsePackagesJson fills it.
        adapter = new FoodPackagesAdapter(ctx, list, screen_context, ctx.getResources().getColor(R.color.colorPrimary),ctx.getResources().getColor(R.color.colorAccent));

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    // =========================================================
    private void setupRecommendedRecyclerView() {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_recommended);
        list2 = new ArrayList<>();

        // Recommended cards get the accent colour and white, and start from their own empty list2.
        adapter2 = new FoodPackagesAdapter(ctx, list2, screen_context, ctx.getResources().getColor(R.color.colorAccent),ctx.getResources().getColor(R.color.white));

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter2);
    }
    // =========================================================
    private void initViews() {

        fl_topsection = v.findViewById(R.id.fl_topsection);
        ll_fast_weight_loss = v.findViewById(R.id.ll_fast_weight_loss);
        ll_other_recommended = v.findViewById(R.id.ll_other_recommended);
        btn_action = v.findViewById(R.id.btn_action);
        // The action button opens the help-me-select screen over this one.
        btn_action.setOnClickListener(view -> {

            openHelpMeSelectPackageFragment();
        });
        // Both adapters must exist before the request is sent, because the response handler
        // notifies them and parsePackagesJson adds to their lists.
        setupFastWeightLossRecyclerView();
        setupRecommendedRecyclerView();

        try {
            // The JSONException comes from putting the token into the request body; if it is
            // thrown, the request is not queued.
            call_api_packages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setupOnBackStackChangedListener();
    }
    // =========================================================
    private void setupOnBackStackChangedListener() {
        onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The title is reset only when the back stack has at least one entry and the
                // fragment found in content_container is of this class. It happens once, until
                // flag_call_once is cleared again.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    Fragment f = getFragmentManager().findFragmentById(R.id.content_container);
                    if (f!=null && f instanceof FoodPackages) {
                        if(flag_call_once==0) {
                            Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                            Log.d("DEBUGAPI", "package_id  >>> " + FoodPackages.this.meal_pack_id);

                            flag_call_once = 1;
                            toolbarTextView.setText(ctx.getString(R.string.packages));
                        }
                    }
                }
            }
        };
        // Registered on every onCreateView and removed in onDestroyView.
        getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
    }
    // =========================================================
    private void openHelpMeSelectPackageFragment() {

        // The help screen gets the same context, screen_context and screen values this screen
        // received.
        HelpMeSelectPackageFragment fragment = new HelpMeSelectPackageFragment();
        Bundle args = new Bundle();
        args.putString("context", context);
        args.putString("screen_context", screen_context);
        args.putString("screen", screen);

        fragment.setArguments(args);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        // add, rather than replace, keeps this fragment beneath the new one, and addToBackStack
        // lets Back return here.
        fragmentTransaction.add(R.id.content_container, fragment)
                .addToBackStack(null).commit();

    }
    @Override
    public void onPause() {
        super.onPause();
        // Both dialogs are tied to the activity window, so they are closed when the screen pauses.
        // The isShowing checks skip any that are already closed or were never created.
        if (subscription_dialog != null && subscription_dialog.isShowing()) {
            subscription_dialog.dismiss();
        }

        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
    private void openSubscriptionDialog() {

        // Clears the saved package_id preference before the dialog shows; commit writes it
        // synchronously.
        editor.putString("package_id","");
        editor.commit();

        openDialog = "subscription_dialog";
        subscription_dialog = new Dialog(ctx);
        subscription_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        subscription_dialog.setContentView(R.layout.dialog_subscription);
        subscription_dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        subscription_dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        subscription_dialog.show();

        // The duration choice resets every time the dialog opens, so Choose Now demands a duration
        // again even if one was picked before.
        meal_duration = "";
        meal_duration_id = "";

        iv_close = v.findViewById(R.id.iv_close);
        // ss_meal_duration must be assigned before the pack spinner is set up, because the pack
        // listener rebuilds the durations on that field.
        ss_meal_duration = subscription_dialog.findViewById(R.id.ss_meal_duration);
        setupMealDurationSearchableSpinner(ss_meal_duration);
        ss_meal_pack = subscription_dialog.findViewById(R.id.ss_meal_pack);
        setupMealPackSearchableSpinner(ss_meal_pack);
        et_subscription_start_date = subscription_dialog.findViewById(R.id.et_subscription_start_date);

        // The default start date is three days after today, as worked out in
        // getDefaultStartingDate.
        et_subscription_start_date.setText(getDefaultStartingDate());

        // For a different-package renewal, the start date comes from the saved subscription end
        // date instead. The expiry line then replaces its xxx placeholder with that end date and
        // is shown.
        if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("RenewDifferentPackage")) {
            subscription_end_date = sharedPrefs.getString("SUBSCRIPTION_END_DATE","");
            et_subscription_start_date.setText(AppHelper.getNewSubscriptionStartingDate(subscription_end_date));
            TextView tv_cur_subscription_expiry = subscription_dialog.findViewById(R.id.tv_cur_subscription_expiry);
            tv_cur_subscription_expiry.setText(tv_cur_subscription_expiry.getText().toString().replace("xxx",subscription_end_date));
            tv_cur_subscription_expiry.setVisibility(View.VISIBLE);
        }

        // The picker is attached to the start date field together with the end date, which is null
        // unless set above, and the saved new_starting_date.
        new MyEditTextDatePicker(ctx, et_subscription_start_date,subscription_end_date,new_starting_date);

        btn_choose_now = subscription_dialog.findViewById(R.id.btn_choose_now);
        Button btn_view = subscription_dialog.findViewById(R.id.btn_view);
        btn_choose_now.setOnClickListener(v -> {

            // The checks run in order: start date, then pack, then duration. The first missing
            // value shows its toast and nothing is navigated.
            if (AppHelper.isEmpty(et_subscription_start_date)) {
                Toast.makeText(ctx, ctx.getString(R.string.start_date_required),
                        Toast.LENGTH_SHORT).show();
                et_subscription_start_date.setError(ctx.getString(R.string.please_enter_subscription_start_date));
            }
            else if (AppHelper.isEmptyString(meal_pack)){
                Toast.makeText(ctx, ctx.getString(R.string.pack_missing),
                        Toast.LENGTH_SHORT).show();
            }
            else if (AppHelper.isEmptyString(meal_duration)){
                Toast.makeText(ctx, ctx.getString(R.string.pack_duration_missing),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Navigate to the next screen using this new fragment.
                subscription_dialog.dismiss();
                // dismiss() releases the dialog window now, so none is left for onPause to close.
                int HAVE_ACCOUNT_STATUS = sharedPrefs.getInt(
                        "HAVE_ACCOUNT_STATUS", 0);
                int LOGGED_IN_STATUS =
                        sharedPrefs.getInt("LOGGED_IN_STATUS", 0);

                // The address screen receives everything as strings: ids, display titles, full
                // price, start date, meal count, details and giftable flag. Values that were never
                // picked stay empty, or null after a failed lookup.
                Bundle args = new Bundle();
                args.putString("package_id", meal_pack_id);
                args.putString("package", meal_pack);
                args.putString("package_duration_id", meal_duration_id);
                args.putString("package_duration", meal_duration);
                args.putString("package_duration_original_price", original_price);
                args.putString("starting_date",et_subscription_start_date.getText().toString());
                args.putString("package_meal_count",package_meal_count);
                args.putString("package_details",package_details);
                args.putString("package_is_giftable",is_giftable);
                FoodDeliveryAddress foodDeliveryAddress = new FoodDeliveryAddress();
                // RenewSamePackage and RenewDifferentPackage are passed on unchanged. Any other
                // context, such as ResultPackageFragment, becomes new_subscription with the
                // original value kept as mode. context is non-null here because the dialog opens
                // only from the non-null branches of onCreateView.
                if(context.equalsIgnoreCase("RenewSamePackage")) {
                    args.putString("context", "RenewSamePackage");
                }else if(context.equalsIgnoreCase("RenewDifferentPackage")){
                    args.putString("context", "RenewDifferentPackage");
                }else{
                    args.putString("context", "new_subscription");
                    args.putString("mode",context);
                }
                Log.d("DEBUGAPI","mode  >>> " + context);
                foodDeliveryAddress.setArguments(args);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                fragmentTransaction.add(R.id.content_container, foodDeliveryAddress)
                        .addToBackStack(null).commit();
            }
        });
        // View opens the chosen pack's meal calendar in demo mode. If no pack has been picked yet,
        // the id and title are still their empty initial values.
        btn_view.setOnClickListener(v -> {
            subscription_dialog.dismiss();
            MealsCalendarSelection mealsCalendarSelection = new MealsCalendarSelection();
            Bundle args = new Bundle();
            args.putString("screen_context", "demo");
            args.putString("package_id", meal_pack_id);
            args.putString("package_title", meal_pack);
            mealsCalendarSelection.setArguments(args);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            fragmentTransaction.add(R.id.content_container, mealsCalendarSelection)
                    .addToBackStack(null).commit();
        });
    }

    /**
     * Builds today's date as yyyy-MM-dd with zero padding. Calendar.MONTH counts from 0, so month
     * index 2 becomes "03", and day 5 becomes "05".
     */
    private String getTodayDate() {

        String year="";
        String month="";
        String day="";
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        year = String.valueOf(c.get(Calendar.YEAR));
        month = (c.get(Calendar.MONTH) + 1) < 10 ? "0"+(c.get(Calendar.MONTH) + 1):String.valueOf(c.get(Calendar.MONTH) + 1);
        day = String.valueOf(c.get(Calendar.DATE)) ;
        if(c.get(Calendar.DATE)<10)
            day="0"+c.get(Calendar.DATE);

        return year + "-" + month + "-" + day;
    }
    /**
     * Returns the date three days after today. Today's string is parsed back into a Calendar so
     * the time of day is dropped; if parsing fails, the calendar keeps the current moment.
     */
    private String getDefaultStartingDate() {

        String inputDateStr=this.getTodayDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        try {
            c.setTime(sdf.parse(inputDateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // The loop runs for i = 0, 1 and 2 and adds one day each time, giving today plus three.
        // Calendar rolls over months and years, so day 30 of a 31-day month becomes day 2 of the
        // next. Only the last formatted value is kept.
        for(int i=0;i<=2;i++){
            c.add(Calendar.DATE, 1);
            str_calc_date = sdf.format(c.getTime());
        }

        return str_calc_date;
    }
    // =========================================================
    private void call_api_packages() throws JSONException {
        // The spinner is hidden in both the success and the error handler.
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.spin_kit);
        // The spin kit Circle animation is used as the loading bar's indeterminate drawable.
        Circle circleDrawable = new Circle();
        progressBar.setIndeterminateDrawable(circleDrawable);
        Log.d("DEBUGAPI", "json_url  >>> " + "https://app.example/api/v3/packages-new");
        // The body is a JSON object holding only the token. It is serialised once into requestBody
        // and reused by getBody.
        JSONObject jsonBody = new JSONObject();

        jsonBody.put("api_token", api_token);

        final String requestBody = jsonBody.toString();

        // Volley delivers both the response and the error on the main thread, so the handlers can
        // touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://app.example/api/v3/packages-new",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String string) {

                        progressBar.setVisibility(View.GONE);
                        Log.d("DEBUGAPI", "Packages API >>> " + string);
                        JSONArray jsonArray = null;
                        JSONArray jsonArray2 = null;
                        // A missing data, fastweightloss or recommended key is only logged. Arrays
                        // read before the failure stay set, later ones stay null, and
                        // parsePackagesJson skips null arrays.
                        try {
                            JSONObject json = new JSONObject(string);
                            JSONObject jsonObject = json.getJSONObject("data");
                            jsonArray = jsonObject.getJSONArray("fastweightloss");
                            jsonArray2 = jsonObject.getJSONArray("recommended");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // These notifications run before any card is added; the cards then appear
                        // through the per-item inserts in parsePackagesJson.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        if (adapter2 != null)
                            adapter2.notifyDataSetChanged();

                        // Only the title list is cleared; the maps keep their old entries and are
                        // overwritten key by key. Parsing fastweightloss before recommended fixes
                        // the spinner positions.
                        list_meal_pack.clear();
                        parsePackagesJson(jsonArray,"fastweightloss");
                        parsePackagesJson(jsonArray2,"recommended");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public String getBodyContentType() {
                // Marks the body as UTF-8 JSON.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the body as UTF-8. On an encoding failure the catch logs and returns
                    // null, so no body is sent.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // With caching off, every call goes to the network instead of reusing a stored response.
        stringRequest.setShouldCache(false);
        // The request is added to the queue returned by MySingleton.getInstance.
        MySingleton.getInstance(getActivity())
                .addToRequestque(stringRequest);
    }
    // =========================================================
    private void parsePackagesJson(JSONArray jsonArray, String section) {

        // A null or empty array leaves its section hidden. A non-empty one shows its section, even
        // if every item then fails to parse.
        if (jsonArray != null && jsonArray.length() > 0) {

            // Any section name other than fastweightloss is treated as recommended.
            if(section.equalsIgnoreCase("fastweightloss"))
            {
                ll_fast_weight_loss.setVisibility(View.VISIBLE);
            }else
            {
                ll_other_recommended.setVisibility(View.VISIBLE);
            }

            // Each item is parsed in its own try, so a malformed package is skipped while the rest
            // still load. A failure inside meals or durations comes after the title and maps are
            // written, so that title stays in the spinner without a card.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String id, titleAr,titleEn,detailsAr,detailsEn, price,price_after_discount,active,is_giftable,show_mobile;
                    String photo,background_color;

                    ArrayList<FoodPackageMeal> meals = new ArrayList<>();
                    ArrayList<FoodPackageDuration> package_durations = new ArrayList<>();

                    JSONObject foodPackageObject = jsonArray.getJSONObject(i);
                    id = foodPackageObject.getString("id");
                    titleAr = foodPackageObject.getString("titleAr");
                    titleEn = foodPackageObject.getString("titleEn");
                    detailsAr = foodPackageObject.getString("detailsAr");
                    detailsEn = foodPackageObject.getString("detailsEn");
                    price = foodPackageObject.getString("price");
                    price_after_discount = foodPackageObject.getString("price_after_discount");
                    active = foodPackageObject.getString("active");
                    is_giftable = foodPackageObject.getString("is_giftable");
                    show_mobile = foodPackageObject.getString("show_mobile");
                    photo = foodPackageObject.getString("photo");
                    background_color = foodPackageObject.getString("background_color");

                    JSONArray jsonMealsArray = foodPackageObject.getJSONArray("meals");
                    JSONArray jsonPackageDurationArray = foodPackageObject.getJSONArray("package_durations");

                    // Titles and details follow the app language, while the giftable flag is
                    // stored by id whatever the language.
                    if(AppHelper.isAr(ctx)){
                        list_meal_pack.add(titleAr);
                        hashMap_meal_pack.put(titleAr,id);
                        hashMap_package_details.put(id,detailsAr);
                    }else{
                        list_meal_pack.add(titleEn);
                        hashMap_meal_pack.put(titleEn,id);
                        hashMap_package_details.put(id,detailsEn);
                    }
                    hashMap_package_is_giftable.put(id,is_giftable);

                    // context is null when no arguments were given; the empty string makes the
                    // renewal checks below fail.
                    if(context==null)
                        context="";
                    // Short-circuiting means recommended_package_id, which is null outside
                    // ResultPackageFragment, is compared only in that flow.
                    if((context.equalsIgnoreCase("RenewSamePackage") && same_package_id.equalsIgnoreCase(id)) || (context.equalsIgnoreCase("ResultPackageFragment") && recommended_package_id.equalsIgnoreCase(id))){
                        Log.d("DEBUGAPI","same_package_id >>> "+same_package_id);
                        Log.d("DEBUGAPI","recommended_package_id >>> "+recommended_package_id);
                        Log.d("DEBUGAPI","id >>> "+id);
                        // The match is on the package's position in list_meal_pack (both rows),
                        // the entry just added. Position 0 is selected through post(), so it runs
                        // after the spinner's pending layout. Other positions are set immediately.
                        if (list_meal_pack.size() == 1) {
                            ss_meal_pack.post(new Runnable() {
                                public void run() {
                                    ss_meal_pack.setSelectionM(0);
                                }
                            });
                        }else{
                            final int finalI = list_meal_pack.size() - 1;
                            ss_meal_pack.setSelectionM(finalI);
                        }
                    }
                    // Each meal becomes a FoodPackageMeal with the package and meal ids from its
                    // pivot object. A package without meals gets no count entry, so its count
                    // lookup later returns null.
                    if (jsonMealsArray != null && jsonMealsArray.length()>0) {
                        for (int j = 0; j < jsonMealsArray.length(); j++) {
                            JSONObject childObject = jsonMealsArray
                                    .getJSONObject(j);

                            String id_meal, meal_ar,meal_en,ordering,meal_active;

                            id_meal = childObject.getString("id");
                            meal_ar = childObject.getString("titleAr");
                            meal_en = childObject.getString("titleEn");
                            ordering = childObject.getString("ordering");
                            meal_active = childObject.getString("active");

                            JSONObject pivotObject = childObject.getJSONObject("pivot");

                            String package_id,meal_id;

                            package_id = pivotObject.getString("package_id");
                            meal_id = pivotObject.getString("meal_id");

                            meals.add(new FoodPackageMeal(id_meal,meal_ar,meal_en,ordering,meal_active,package_id,meal_id));

                        }
                        hashMap_meal_count_per_package.put(id,String.valueOf(jsonMealsArray.length()));
                    }

                    if (jsonPackageDurationArray != null && jsonPackageDurationArray.length()>0) {
                        // Each duration is kept on the card, and its full price is stored by
                        // duration id for lookup once a duration is picked.
                        for (int j = 0; j < jsonPackageDurationArray.length(); j++) {
                            JSONObject childObject = jsonPackageDurationArray
                                    .getJSONObject(j);

                            String id_package_duration, id_pack,count_day,package_duration_ar,package_duration_en,price_package,price_after_discount_package, active_package;

                            id_package_duration = childObject.getString("id");
                            id_pack = childObject.getString("package_id");
                            count_day = childObject.getString("count_day");

                            package_duration_en = childObject.getString("titleEn");
                            package_duration_ar = childObject.getString("titleAr");

                            price_package = childObject.getString("price");
                            price_after_discount_package = childObject.getString("price_after_discount");

                            active_package = childObject.getString("active");

                            package_durations.add(new FoodPackageDuration(id_package_duration,id_pack,count_day,package_duration_en,package_duration_ar,price_package,price_after_discount_package,active_package));
                            hashMap_package_duration_original_price.put(id_package_duration,price_package);
                            // For a same-package renewal, the matching duration's title becomes
                            // curMealPackDuration and its position j in this package's list is
                            // selected. Position 0 is posted, as for the pack above.
                            if(context!=null && (context.equalsIgnoreCase("RenewSamePackage") && same_package_duration_id.equalsIgnoreCase(id_package_duration))){
                                Log.d("DEBUGAPI","same_package_duration_id >>> "+same_package_duration_id);
                                Log.d("DEBUGAPI","id_package_duration >>> "+id_package_duration);
                                if(AppHelper.isAr(ctx))
                                    curMealPackDuration=package_duration_ar;
                                else
                                    curMealPackDuration=package_duration_en;

                                if (j == 0) {
                                    ss_meal_duration.post(new Runnable() {
                                        public void run() {
                                            ss_meal_duration.setSelectionM(0);
                                        }
                                    });
                                }else{
                                    final int finalJ = j;
                                    ss_meal_duration.setSelectionM(finalJ);
                                }
                            }
                        }
                        // The durations are registered for the pack spinner only when the list is
                        // non-empty, so a package without durations offers none in the dialog.
                        hashMap_food_package_duration_per_package.put(id,package_durations);
                    }

                    // The card keeps both language versions. The section picks the adapter, and
                    // the single insert notification adds just the new card.
                    FoodPackage data = new FoodPackage(id,titleAr,titleEn,detailsAr,detailsEn, price,price_after_discount, active, is_giftable, show_mobile,photo,background_color,meals,package_durations);

                    if(section.equalsIgnoreCase("fastweightloss"))
                    {
                        list.add(data);
                        adapter.notifyItemInserted(list.size() - 1);
                    }else{
                        list2.add(data);
                        adapter2.notifyItemInserted(list2.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("DEBUGAPI", "Food packages list >> " + list.size());
        }
    }


    // =========================================================
    @Override
    public void OnFoodPackageClick(FoodPackage foodPackage) {

        // Keeps the tapped package and its title in the current language. curMealPack is static,
        // so the next subscription dialog preselects this pack.
        curFoodPackageSelection = foodPackage;
        if (AppHelper.isAr(ctx)){
            curMealPack=foodPackage.getTitleAr();
        }else{
            curMealPack = foodPackage.getTitleEn();
        }
        Log.d("DEBUGAPI", "foodPackage.is_giftable" + " >> " + foodPackage.is_giftable);
        Log.d("DEBUGAPI", "curMealPack" + " >> " + curMealPack);

        // Meal selection receives this screen's context and screen values, the package id and
        // title, and the saved new starting date. It also gets original_price, which still holds
        // the last duration picked in a dialog, or is empty.
        MealsSelection mealsSelection = new MealsSelection();
        Bundle args = new Bundle();
        args.putString("context", context);
        args.putString("screen_context", screen_context);
        args.putString("screen", screen);
        args.putString("package_id", foodPackage.getId());
        args.putString("package_title", curMealPack);
        args.putString("new_starting_date", new_starting_date);
        args.putString("package_duration_original_price", original_price);
        args.putString("package_is_giftable", foodPackage.is_giftable);

        mealsSelection.setArguments(args);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_container, mealsSelection)
                .addToBackStack(null).commit();

        // After navigating, the duration labels are rebuilt for the tapped package in the current
        // language. The discounted price is used when above zero, otherwise the full price:
        // price_after_discount "0" and price "120" give "1 Month - KD120". Float.parseFloat throws
        // on a non-numeric price.
        list_meal_duration.clear();
        if(AppHelper.isAr(ctx)) {
            for (FoodPackageDuration foodPackageDuration : foodPackage.package_durations) {
                if(Float.parseFloat(foodPackageDuration.getPrice_after_discount()) >0) {
                    list_meal_duration.add(foodPackageDuration.getTitleAr() + " - KD" + foodPackageDuration.getPrice_after_discount());
                }
                else {
                    list_meal_duration.add(foodPackageDuration.getTitleAr() + " - KD" + foodPackageDuration.getPrice());
                }
                list_meal_duration_title.add(foodPackageDuration.getTitleAr());
                // The map key is the label just added, so the Arabic and English branches store
                // the same label-to-id pairs.
                hashMap_meal_duration.put(list_meal_duration.get(list_meal_duration.size() - 1), foodPackageDuration.getId());
            }
        }else{
            for (FoodPackageDuration foodPackageDuration : foodPackage.package_durations) {
                if(Float.parseFloat(foodPackageDuration.getPrice_after_discount()) >0) {
                    list_meal_duration.add(foodPackageDuration.getTitleEn() + " - KD" + foodPackageDuration.getPrice_after_discount());
                    hashMap_meal_duration.put(foodPackageDuration.getTitleEn()+" - KD" + foodPackageDuration.getPrice_after_discount(),foodPackageDuration.getId());
                }else {
                    list_meal_duration.add(foodPackageDuration.getTitleEn() + " - KD" + foodPackageDuration.getPrice());
                    hashMap_meal_duration.put(foodPackageDuration.getTitleEn()+" - KD" + foodPackageDuration.getPrice(),foodPackageDuration.getId());
                }
                list_meal_duration_title.add(foodPackageDuration.getTitleEn());
            }
        }
    }
    // =========================================================
    private void setupMealPackSearchableSpinner(SearchableSpinner ss_meal_pack) {

        // The adapter holds list_meal_pack itself, not a copy, so it reads the titles
        // parsePackagesJson writes there.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist2, R.id.item, list_meal_pack);

        // Any earlier selection is cleared and the old adapter detached before the new adapter is
        // attached.
        ss_meal_pack.setNoItemSelected();
        ss_meal_pack.setAdapter(null);

        ss_meal_pack.setTitle(ctx.getResources().getString(R.string.select_meal_pack));
        ss_meal_pack.setPositiveButton("Cancel");
        ss_meal_pack.setAdapter(arrayAdapter);

        package_id="";
        ss_meal_pack.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {

                // The chosen title gives the package id through hashMap_meal_pack, and the id
                // gives the meal count, details and giftable flag; any missing entry yields null.
                meal_pack = adapterView.getSelectedItem().toString();
                meal_pack_id = hashMap_meal_pack.get(meal_pack);
                package_meal_count = hashMap_meal_count_per_package.get(meal_pack_id);
                package_details=hashMap_package_details.get(meal_pack_id);
                is_giftable=hashMap_package_is_giftable.get(meal_pack_id);

                Log.d("DEBUGAPI", "meal_pack" + " >>>" + meal_pack);
                Log.d("DEBUGAPI", "meal_pack_id" + " >>>" + meal_pack_id);
                Log.d("DEBUGAPI", "package_meal_count" + " >>>" + package_meal_count);
                Log.d("DEBUGAPI", "package_details" + " >>>" + package_details);
                Log.d("DEBUGAPI", "is_giftable" + " >>>" + is_giftable);

                // Rebuilds the duration labels for the chosen pack by scanning every package entry
                // for a matching id, ignoring case. The labels follow the same discount rule as
                // OnFoodPackageClick.
                list_meal_duration.clear();
                for (Map.Entry<String, ArrayList<FoodPackageDuration>> entry : hashMap_food_package_duration_per_package.entrySet()) {
                    String pack_idFound = entry.getKey();
                    ArrayList<FoodPackageDuration> packageDurationsForGivenPack = entry.getValue();
                    if(meal_pack_id.equalsIgnoreCase(pack_idFound)) {
                        for (FoodPackageDuration foodPackageDuration : packageDurationsForGivenPack) {
                            String tmp="";
                            if(AppHelper.isAr(ctx))
                                tmp = foodPackageDuration.getTitleAr();
                            else
                                tmp = foodPackageDuration.getTitleEn();

                            if (Float.parseFloat(foodPackageDuration.getPrice_after_discount()) > 0) {
                                list_meal_duration.add(tmp +" - KD" + foodPackageDuration.getPrice_after_discount());
                                hashMap_meal_duration.put(tmp +" - KD" + foodPackageDuration.getPrice_after_discount(), foodPackageDuration.getId());
                            } else {
                                list_meal_duration.add(tmp +" - KD" + foodPackageDuration.getPrice());
                                hashMap_meal_duration.put(tmp +" - KD" + foodPackageDuration.getPrice(), foodPackageDuration.getId());
                            }
                            list_meal_duration_title.add(tmp);
                        }
                        // The duration spinner is set up again only when the chosen pack has
                        // durations, so a renewal's saved duration can be reselected against the
                        // new list.
                        setupMealDurationSearchableSpinner(ss_meal_duration);
                    }
                }
        }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing to do
            }
        });

        // Preselects the pack whose title equals curMealPack, ignoring case. Every selection is
        // posted, so it runs after the adapter above is in place; if no title matches, nothing is
        // preselected.
        int i=0;
        for(String str : list_meal_pack) {
            if (str.equalsIgnoreCase(curMealPack)) {
                if (i == 0) {
                    ss_meal_pack.post(new Runnable() {
                        public void run() {
                            ss_meal_pack.setSelectionM(0);
                        }
                    });
                } else {
                    int finalI = i;
                    ss_meal_pack.post(new Runnable() {
                        public void run() {
                            ss_meal_pack.setSelectionM(finalI);
                        }
                    });
                }
            }
            i++;
        }
        // Re-arms the back stack listener so the next return to this screen resets the toolbar
        // title again.
        flag_call_once = 0;
   }
    // =========================================================
    private void setupMealDurationSearchableSpinner(SearchableSpinner ss_meal_duration) {
        // The adapter holds list_meal_duration itself, which the pack listener and
        // OnFoodPackageClick refill.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist2, R.id.item, list_meal_duration);

        // The spinner is reset only when no duration is waiting to be preselected, so a renewal's
        // saved duration survives until the scan below.
        if (AppHelper.isEmptyString(curMealPackDuration)) {
            ss_meal_duration.setNoItemSelected();
            ss_meal_duration.setAdapter(null);
        }
        ss_meal_duration.setTitle(ctx.getResources().getString(R.string.select_meal_duration));
        ss_meal_duration.setPositiveButton("Cancel");
        ss_meal_duration.setAdapter(arrayAdapter);

        ss_meal_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                // The label gives the duration id through hashMap_meal_duration, and the id gives
                // the full price; a label missing from the map yields null for both.
                meal_duration = adapterView.getSelectedItem().toString();
                meal_duration_id = hashMap_meal_duration.get(meal_duration);
                original_price = hashMap_package_duration_original_price.get(meal_duration_id);
                Log.d("DEBUGAPI", "meal_duration" + " >>>" + meal_duration);
                Log.d("DEBUGAPI", "meal_duration_id" + " >>>" + meal_duration_id);
                Log.d("DEBUGAPI", "original_price" + " >>>" + original_price);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing to do
            }
        });
        Log.d("DEBUGAPI", "list_meal_duration" + " >>>" + list_meal_duration);
        // context is non-null on every path that reaches here. The scan runs only for a
        // same-package renewal, and clearing curMealPackDuration afterwards makes later rebuilds
        // start with no selection.
        if (context.equalsIgnoreCase("RenewSamePackage")) {
            int i=0;
            // With curMealPackDuration "1 Month", the label "1 Month - KD120" matches, but "1
            // Months - KD90" does not, because the separator must follow the title directly.
            for(String str : list_meal_duration) {
                // The saved duration title is compared with the title part of the spinner label.
                // Position 0 is posted, as for the pack spinner.
                if (str.startsWith(curMealPackDuration + " - KD")) {
                    if (i == 0)
                        ss_meal_duration.post(new Runnable() {
                            public void run() {
                                ss_meal_duration.setSelectionM(0);
                            }
                        });
                    else
                        ss_meal_duration.setSelectionM(i);
                }
                i++;
            }
            curMealPackDuration = "";
        }
    }
}
