/*
 * Lists food packages fetched from a packages endpoint, and builds the subscription dialog in
 * which the user picks a pack, a duration and a start date. initViews creates the RecyclerView
 * adapter and starts the Volley request. The response handler appends a FoodPackage per item to
 * the adapter's list and refills static lists and maps keyed by localized title or by package id.
 * The two SearchableSpinners in the dialog read those lists and maps to turn a selected label into
 * ids. Tapping a card opens MealsSelection. The dialog's choose button opens FoodDeliveryAddress
 * with the chosen ids, and every next screen is added over this fragment on the back stack. The
 * static state outlives each instance, so values from an earlier response or tap stay until
 * overwritten.
 */
package net.brivaria.babydobox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFoodPackages extends Fragment implements OnFoodPackageClickListener {

    /**
     * Key under which the token is stored in the app's SharedPreferences file; onCreateView reads
     * it once per view creation.
     */
    private static final String API_TOKEN = "API_TOKEN";
    View rootView;
    Context ctx;
    Dialog subscription_dialog;
    SearchableSpinner ss_meal_pack, ss_meal_duration;
    SharedPreferences sharedPrefs;
    FragmentManager fragmentManager;
    /**
     * Static: shared by every instance of this fragment and kept for the life of the process. Each
     * packages response refills it with one display title per parsed package, and the pack spinner
     * adapter reads this list directly.
     */
    static List<String> list_meal_pack = new ArrayList<String>();


    /**
     * Maps a pack's localized title to its package id, with the language chosen by AppHelper.isAr
     * at parse time. The pack spinner turns its selected text back into an id through this map.
     * Two packages with the same title share one key, and the later one wins.
     */
    static HashMap<String, String> hashMap_meal_pack = new HashMap<String, String>();

    /**
     * Labels of the form "title - KDprice" for the durations of the pack currently chosen. A pack
     * selection or a card tap clears and refills it, and the duration spinner's adapter is built
     * over it.
     */
    static List<String> list_meal_duration = new ArrayList<String>();

    static List<String> list_meal_duration_title = new ArrayList<String>();
    /**
     * Maps each full duration label to its duration id, so the duration spinner can turn its
     * selected text into an id.
     */
    static HashMap<String, String> hashMap_meal_duration = new HashMap<String, String>();
    /**
     * Package id to meal count as a string. It is written only when the package's meals array is
     * non-empty, so a lookup for a package without meals gives null.
     */
    static HashMap<String, String> hashMap_meal_count_per_package = new HashMap<String, String>();
    /**
     * Package id to the localized details text, forwarded as package_details to
     * FoodDeliveryAddress.
     */
    static HashMap<String, String> hashMap_package_details = new HashMap<String, String>();

    /**
     * Package id to the server's is_giftable string, copied into the is_giftable field when a pack
     * is selected in the spinner.
     */
    static HashMap<String, String> hashMap_package_is_giftable = new HashMap<String, String>();


    /**
     * Duration id to that duration's list price (not the discounted one), across all packages. The
     * duration spinner reads it into original_price.
     */
    static HashMap<String, String> hashMap_package_duration_original_price = new HashMap<String, String>();

    /**
     * Package id to its parsed durations. It is written only when the durations array is
     * non-empty, and the pack spinner scans it to rebuild the duration labels.
     */
    static HashMap<String, ArrayList<FoodPackageDuration>> hashMap_food_package_duration_per_package = new HashMap<String, ArrayList<FoodPackageDuration>>();
    /**
     * Localized title of the last tapped card; setupMealPackSearchableSpinner preselects the
     * matching spinner row.
     */
    static String curMealPack = "";
    /**
     * Duration title still waiting to be preselected. The response handler sets it for
     * RenewSamePackage, and setupMealDurationSearchableSpinner clears it after one use.
     */
    static String curMealPackDuration = "";

    SharedPreferences.Editor editor;
    EditText et_subscription_start_date;
    // for open dialog
    String openDialog = "";
    Button btn_choose_now;
    ImageView iv_close;
    private String screen_context;
    private String screen;
   TextView tv_support;
    ImageView iv_support;
    LinearLayout ll_support;

    FrameLayout fl_topsection;

    /**
     * Read from preferences in onCreateView; 0 makes onResume hide the activity's menu views.
     */
    private int logged_in_status;
    private FrameLayout fl_drawer;
    private LinearLayout ll_menu_root_1;

    TextView tv_content;
   /**
    * subscription_end_date is assigned only in the RenewDifferentPackage branch of
    * openSubscriptionDialog, so in other modes it keeps any earlier value or null.
    */
   String content,subscription_end_date;
    String language;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter already exists at this point, because onCreateView runs initViews and
        // setupRecyclerView before onViewCreated is called. This registers the fragment to receive
        // card taps in OnFoodPackageClick.
        adapter.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide navigation menu when user is not logged in
        if(logged_in_status == 0)
        {
            // These views belong to the activity layout, not to rootView. logged_in_status is read
            // only in onCreateView, so a login made later takes effect only after the view is
            // recreated.
            fl_drawer = getActivity().findViewById(R.id.fl_drawer);
            fl_drawer.setVisibility(View.GONE);
            ll_menu_root_1 = getActivity().findViewById(R.id.ll_menu_root_1);
            ll_menu_root_1.setVisibility(View.GONE);
      }

    }

    // toolbar custom
    TextView toolbarTextView;

    /**
     * Mode passed in the arguments, such as "RenewSamePackage", "RenewDifferentPackage" or
     * "ResultPackageFragment". It picks the preselection rules and the context forwarded on
     * "choose now".
     */
    String context = "";
    String api_token = "";
    /**
     * meal_pack and its siblings hold the dialog's current selections and are copied into the
     * FoodDeliveryAddress arguments.
     */
    String package_id, package_title, meal_pack = "", meal_pack_id = "", meal_duration = "",
            meal_duration_id = "",original_price = "";
    /**
     * The last tapped package, set in OnFoodPackageClick.
     */
    FoodPackage curFoodPackageSelection = null;
   String json_url ;
   /**
    * str_calc_date also holds the last value computed by getDefaultStartingDate.
    */
   String package_details = "",str_calc_date = "";
    String  package_meal_count = "";
    /**
     * Ids the response handler compares against each package and each duration, to preselect them
     * in RenewSamePackage mode.
     */
    String same_package_id = "",same_package_duration_id = "";
    ProgressDialog pd;
    /**
     * Start date saved in preferences, handed to the date picker and to MealsSelection.
     */
    String new_starting_date = "";
    /**
     * Starts as "0" and is replaced by the value mapped for the pack chosen in the spinner. The
     * response loop declares its own local is_giftable, so parsing never changes this field.
     */
    private String is_giftable = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.other_food_packages_screen, container, false);
        // shared preference initialization
        ctx = getActivity();
        // Token, login status and saved start date are read once for each view creation; the
        // editor is used by openSubscriptionDialog.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, "");
        logged_in_status  =  sharedPrefs.getInt("LOGGED_IN_STATUS",0);
         new_starting_date =  sharedPrefs.getString("new_starting_date", "");
        editor = sharedPrefs.edit();


        // Kept so that onDestroyView can remove the back-stack listener from the same manager, and
        // for every transaction this fragment starts.
        fragmentManager = getFragmentManager();

        if (getArguments() != null) {
            context = getArguments().getString("context");
            screen_context = getArguments().getString("screen_context");
            screen = getArguments().getString("screen");
            // Both modes open the dialog before initViews starts the request. The spinner
            // therefore first shows whatever list_meal_pack kept from a previous response, and the
            // response's preselection depends on ss_meal_pack having been assigned here.
            if (context != null && context.equalsIgnoreCase("RenewSamePackage") ) {
                // get package id and title
                same_package_id = getArguments().getString("package_id");
                package_title = getArguments().getString("package_title");
                // open dialog
                openSubscriptionDialog();

            }else if (context != null && context.equalsIgnoreCase("ResultPackageFragment") ) {
                // get package id
                recommended_package_id = getArguments().getString("package_id");
                // open dialog
                openSubscriptionDialog();

            }

        }


        initViews();

        // toolbar custom
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        // The toolbar title view lives in the activity and is shared with other screens, so the
        // back-stack listener sets it again on return.
        toolbarTextView.setText(ctx.getString(R.string.packages));

        return rootView;
    }

    private RecyclerView recyclerView;
    private List<FoodPackage> list;
    private OtherFoodPackagesAdapter adapter;
    String recommended_package_id;

    /**
     * A new list and adapter are made on every view creation. The packages response appends to
     * this list and notifies the adapter, so this must run before call_api_packages.
     */
    private void setupRecyclerView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        list = new ArrayList<FoodPackage>();
        adapter = new OtherFoodPackagesAdapter(ctx, list, screen_context);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    private void initViews() {
        //---> initialize variables
        iv_support = (ImageView) rootView.findViewById(R.id.iv_support);
        ll_support = (LinearLayout) rootView.findViewById(R.id.ll_support);
        tv_support = (TextView) rootView.findViewById(R.id.tv_support);
        fl_topsection = (FrameLayout) rootView.findViewById(R.id.fl_topsection);
        // The RecyclerView is set up before the request is sent, because the response handler
        // appends to list and notifies adapter.
        setupRecyclerView();
        ll_support.setOnClickListener((v) -> {
            openHelpMeSelectPackageFragment();
        });
        // Only the jsonBody.put call inside can throw JSONException; network and parse failures
        // arrive later in the Volley listeners.
        try {
            call_api_packages();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is registered for each view creation and removed in onDestroyView; without
        // that removal, every recreation would add one more.
        setupOnBackStackChangedListener();

    }

    /**
     * One-shot gate for the title reset in the back-stack listener. It starts at 0, is set to 1 on
     * the first reset and is set back to 0 by setupMealPackSearchableSpinner.
     */
    int flag_call_once = 0;
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;
    private void setupOnBackStackChangedListener() {
        // A listener is registered on every view creation of this fragment and removed in
        // onDestroyView.
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // Fires for any back-stack change in the manager. It acts only when entries remain
                // and the fragment in content_container is an OtherFoodPackages, for example after
                // a screen added on top is popped.
                if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {

                    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content_container);

                    if (currentFragment != null && currentFragment instanceof OtherFoodPackages) {

                        if(flag_call_once == 0) {

                            Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                            Log.d("DEBUGAPI", "package_id  >>> " + meal_pack_id);

                            flag_call_once = 1;
                            toolbarTextView.setText(ctx.getString(R.string.packages));

                        }
                    }
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // fragmentManager was cached in onCreateView, so removal works even while
        // getFragmentManager() is being torn down; the field is cleared to avoid a second removal.
        if (fragmentManager != null && backStackChangedListener != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackChangedListener);
            backStackChangedListener = null;
        }
    }


    private void openHelpMeSelectPackageFragment() {
        // Add this fragment to the content container and put the transaction
        // on the back stack so the user can navigate back
        HelpMeSelectPackageFragment ss = new HelpMeSelectPackageFragment();

        // Passes the same mode values on, so the helper screen sees the context this list was
        // opened with.
        Bundle args = new Bundle();
        args.putString("context", context);
        args.putString("screen_context", screen_context);
        args.putString("screen", screen);
        ss.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same four slide animations are used on every transaction here; the last two play
        // when the entry is popped.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.content_container, ss).addToBackStack(null).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // hide the dialog (if user close the packages dialog)
        if (subscription_dialog != null && subscription_dialog.isShowing()) {
            subscription_dialog.dismiss();

        }

        if (pd != null && pd.isShowing()) {
            pd.dismiss();

        }
    }

    private void openSubscriptionDialog() {

        // Clears the stored "package_id" preference; commit writes it synchronously before the
        // dialog is built.
        editor.putString("package_id", "");
        editor.commit();

        // open dialog to choose package, package duration and start date
        openDialog = "subscription_dialog";

        subscription_dialog = new Dialog(ctx);
        subscription_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscription_dialog.setContentView(R.layout.dialog_subscription);
        subscription_dialog.setCancelable(true);
        subscription_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        subscription_dialog.show();

        // Resets the duration choice, so "choose now" reports a missing duration until the user
        // picks one in this dialog.
        meal_duration = "";
        meal_duration_id = "";
        // iv_close is looked up in the fragment layout, not in the dialog.
        iv_close = (ImageView) rootView.findViewById(R.id.iv_close);

        // setup meal duration spinner
        ss_meal_duration = (SearchableSpinner) subscription_dialog.findViewById(R.id.ss_meal_duration);
        setupMealDurationSearchableSpinner(ss_meal_duration);
        // setup meal pack spinner
        ss_meal_pack = (SearchableSpinner) subscription_dialog.findViewById(R.id.ss_meal_pack);
        setupMealPackSearchableSpinner(ss_meal_pack);

        et_subscription_start_date = (EditText) subscription_dialog.findViewById(R.id.et_subscription_start_date);
        // The default start is three days after today (see getDefaultStartingDate);
        // RenewDifferentPackage overrides it below.
        et_subscription_start_date.setText(getDefaultStartingDate());
        TextView tv_cur_subscription_expiry = (TextView) subscription_dialog.findViewById(R.id.tv_cur_subscription_expiry);

        // For a renewal to another package, AppHelper derives the start from the stored end date,
        // and the "xxx" placeholder in the expiry text is replaced with that end date.
        if(!AppHelper.isEmptyString(context) &&
                context.equalsIgnoreCase("RenewDifferentPackage" ) ){
            // set subscription start date
            subscription_end_date =  sharedPrefs.getString("SUBSCRIPTION_END_DATE","");

            String starting_subscription_date = AppHelper.getNewSubscriptionStartingDate(subscription_end_date);

            et_subscription_start_date.setText(starting_subscription_date);

            //Change default text for renew
            String tvContentText = tv_cur_subscription_expiry.getText().toString();
            tv_cur_subscription_expiry.setText(tvContentText.replace("xxx",subscription_end_date));

            tv_cur_subscription_expiry.setVisibility(View.VISIBLE);

        }
        // The picker object is not kept. It receives the field, the end date (null unless set by
        // the renewal branch) and the saved start date.
        new MyEditTextDatePicker(ctx, et_subscription_start_date,subscription_end_date,new_starting_date);
        // choose now button
        Button btn_choose_now = (Button) subscription_dialog.findViewById(R.id.btn_choose_now);
        // view button
        Button btn_view = (Button) subscription_dialog.findViewById(R.id.btn_view);

        btn_choose_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: start date, pack, duration. Only the first failure is
                // reported, and the dialog stays open.
                if (AppHelper.isEmpty(et_subscription_start_date)) {
                    Toast.makeText(ctx, ctx.getString(R.string.start_date_required), Toast.LENGTH_SHORT).show();
                    et_subscription_start_date.setError(ctx.getString(R.string.please_enter_subscription_start_date));

                } else if (AppHelper.isEmptyString(meal_pack)) {

                    Toast.makeText(ctx, ctx.getString(R.string.pack_missing), Toast.LENGTH_SHORT).show();

                } else if (AppHelper.isEmptyString(meal_duration)) {

                    Toast.makeText(ctx, ctx.getString(R.string.pack_duration_missing), Toast.LENGTH_SHORT).show();

                } else {
                    // dismiss releases the dialog window; a new dialog is built on each opening.
                    subscription_dialog.dismiss();
                    int HAVE_ACCOUNT_STATUS = sharedPrefs.getInt("HAVE_ACCOUNT_STATUS",0);
                    int logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS",0);

                    // Forwards the ids and labels from the last spinner selections, the typed
                    // start date and the per-pack values looked up when the pack was chosen.
                    Bundle args = new Bundle();
                    args.putString("package_id", meal_pack_id);
                    args.putString("package", meal_pack);
                    args.putString("package_duration_id", meal_duration_id);
                    args.putString("package_duration", meal_duration);
                    args.putString("package_duration_original_price", original_price);
                    args.putString("starting_date", et_subscription_start_date.getText().toString());
                    args.putString("package_meal_count", package_meal_count);
                    args.putString("package_details", package_details);
                    args.putString("package_is_giftable", is_giftable );
                    FoodDeliveryAddress ss = new FoodDeliveryAddress();
                    // Both renewal modes are passed through unchanged. Any other value becomes
                    // "new_subscription" and keeps the raw value in "mode"; for example
                    // "ResultPackageFragment" gives context "new_subscription" and mode
                    // "ResultPackageFragment".
                    if(context.equalsIgnoreCase("RenewSamePackage"))
                    {
                        args.putString("context", "RenewSamePackage");

                    }else if(context.equalsIgnoreCase("RenewDifferentPackage"))
                    {
                        args.putString("context", "RenewDifferentPackage");
                    }
                    else
                    {
                        args.putString("context", "new_subscription");
                        args.putString("mode", context);

                    }
                    Log.d("DEBUGAPI", "mode  >>> " + context);

                    ss.setArguments(args);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // add keeps this fragment under the new one, so popping the back stack returns
                    // here with this view intact.
                    transaction.add(R.id.content_container, ss).addToBackStack(null).commit();

                }


            }
        });


        btn_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the meals calendar in "demo" mode for whichever pack is selected, or with
                // the initial empty id and title if none has been chosen yet.
                subscription_dialog.dismiss();

                MealsCalendarSelection mm = new MealsCalendarSelection();
                Bundle args = new Bundle();
                args.putString("screen_context", "demo");
                args.putString("package_id", meal_pack_id);
                args.putString("package_title", meal_pack);
                mm.setArguments(args);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.add(R.id.content_container, mm).addToBackStack(null).commit();
            }
        });


    }


    private String getTodayDate() {
        // Builds "yyyy-MM-dd" by hand. Calendar.MONTH is zero-based, hence the +1, and month and
        // day are zero-padded; for example MONTH 2 and DATE 5 give "03" and "05".
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String current_year = Integer.valueOf(calendar.get(Calendar.YEAR)).toString();
        int cur_month = (calendar.get(Calendar.MONTH)) + 1;
        String current_month = "";
        if (cur_month < 10)
            current_month = "0";

        current_month  += cur_month;

        String current_day = Integer.valueOf(calendar.get(Calendar.DATE)).toString();
        if (calendar.get(Calendar.DATE) < 10)
            current_day = "0"+ calendar.get(Calendar.DATE);

        String fullDate = current_year + "-" + current_month + "-" + current_day;
        return fullDate;
    }

    /**
     * Parses today's string back into a Date (midnight) and adds one day three times, for i = 0, 1
     * and 2. Calendar.add rolls over month ends, so day 29 of a 30-day month gives day 2 of the
     * next month. If parsing fails, the calendar keeps the current time and still moves three
     * days.
     */
    private String getDefaultStartingDate()
    {
        String today_date = getTodayDate();

        String dateFormat =  "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,Locale.ENGLISH);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        try {

            Date dd = formatter.parse(today_date);
            calendar.setTime(dd);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        SimpleDateFormat formatter2 = new SimpleDateFormat(dateFormat,Locale.ENGLISH);

        for(int i = 0; i <= 2; i++) {
            calendar.add(Calendar.DATE, 1);
            str_calc_date =  formatter2.format(calendar.getTime());

        }
        return str_calc_date;
    }

    private void call_api_packages() throws JSONException {
        final ProgressBar spin_kit;
        spin_kit = (ProgressBar) rootView.findViewById(R.id.spin_kit);
        // The SpinKit Circle is the indeterminate drawable shown until a response or an error
        // hides spin_kit.
        Circle circleDrawable = new Circle();
        spin_kit.setIndeterminateDrawable(circleDrawable);

        String packages_url = "https://food-api.example/api/v3/packages";
        // The token travels as a query parameter and also in the JSON body that getBody returns.
        json_url = packages_url + "?api_token=" + api_token;

        // the token is left out of the log
        Log.d("DEBUGAPI", "json_url  >>> " + packages_url);

        final JSONObject jsonBody = new JSONObject();

        jsonBody.put("api_token", api_token);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has detached; with no activity it is
                // dropped before any view or Toast is used.
                if (getActivity() == null) {
                    return;
                }
                spin_kit.setVisibility(View.GONE);
                Log.d("DEBUGAPI", "Packages API >>> " + response);

                // result
                JSONObject object = null;
                // Unparseable text leaves object null, and a missing "data" array leaves items
                // null; either way the activity is finished with a "No Records Found!" toast.
                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray items = null;
                try {

                    if (object != null) {
                        items = object.getJSONArray("data");
                    } else {

                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This notification runs before any item is appended; each appended package is
                // notified again inside the loop.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (items != null) {

                    // Only the title list is cleared. The static maps keep entries from earlier
                    // responses, and keys seen again are overwritten.
                    list_meal_pack.clear();
                    for (int i = 0 ; i < items.length() ; i++)
                    {
                        // These locals shadow the fields of the same names, including is_giftable,
                        // for the rest of this loop.
                        String id ,  titleAr , titleEn , detailsAr , detailsEn , price ,
                                price_after_discount   , active   , is_giftable   , show_mobile   , photo , background_color;

                        ArrayList<FoodPackageMeal> meals ;
                        ArrayList<FoodPackageDuration> package_durations ;

                // each foodPackage contains foodPackageMeals and  package durations
                        meals = new ArrayList<FoodPackageMeal>();
                        package_durations = new  ArrayList<FoodPackageDuration>();

                        // Each package is parsed in its own try. A missing key before the title
                        // add skips the whole item. A failure in the meals or durations arrays
                        // after the add leaves the title in the spinner list, but no FoodPackage
                        // card is created.
                        try {
                            JSONObject package_object = items.getJSONObject(i);
                            id = package_object.getString("id");
                            titleAr = package_object.getString("titleAr");
                            titleEn = package_object.getString("titleEn");
                            detailsAr = package_object.getString("detailsAr");
                            detailsEn = package_object.getString("detailsEn");
                            price = package_object.getString("price");
                            price_after_discount = package_object.getString("price_after_discount");
                            active = package_object.getString("active");
                            is_giftable = package_object.getString("is_giftable");
                            show_mobile = package_object.getString("show_mobile");
                            photo = package_object.getString("photo");
                            background_color = package_object.getString("background_color");


                            JSONArray items_meals = package_object.getJSONArray("meals");
                            JSONArray items_package_duration = package_object.getJSONArray("package_durations");

                            // The language is fixed at parse time, so the map keys match the
                            // titles the spinner shows until the next response.
                            if(AppHelper.isAr(ctx))
                            {
                                list_meal_pack.add(titleAr);
                                hashMap_meal_pack.put(titleAr, id);
                                hashMap_package_details.put(id, detailsAr);

                            }else{
                                list_meal_pack.add(titleEn);
                                hashMap_meal_pack.put(titleEn, id);
                                hashMap_package_details.put(id, detailsEn);

                            }

                            hashMap_package_is_giftable.put(id, is_giftable);

                            // check if open packages to renew same package
                            if(context == null)
                                context = "";
                            // && binds tighter than ||, so this reads (RenewSamePackage and same
                            // id) or (ResultPackageFragment and recommended id).
                            if(context.equalsIgnoreCase("RenewSamePackage") &&
                                    same_package_id.equalsIgnoreCase(id) ||


                                    context.equalsIgnoreCase("ResultPackageFragment") &&
                                            recommended_package_id.equalsIgnoreCase(id) ) {

                                Log.d("DEBUGAPI", "same_package_id >>> " + same_package_id);
                                Log.d("DEBUGAPI", "recommended_package_id >>> " + recommended_package_id);
                                Log.d("DEBUGAPI", "id >>> " + id);
                                // Position 0 is posted to run after the spinner's pending layout;
                                // other positions are applied at once.
                                if(i == 0) {

                                    ss_meal_pack.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ss_meal_pack.setSelectionM(0);

                                        }
                                    });
                                }else{
                                    // i counts items in this response, and list_meal_pack is
                                    // cleared before the loop. So i is the spinner position only
                                    // when every earlier item reached the add above.
                                    ss_meal_pack.setSelectionM(i);
                                }


                            }

                            // Meals are gathered into the FoodPackage; the count map is written
                            // only for a non-empty array.
                            if(items_meals != null && items_meals.length() > 0 )
                            {
                                // loop for meals
                                for (int j = 0 ; j < items_meals.length() ; j++) {

                                    JSONObject object_meal = items_meals.getJSONObject(j);

                                    String id_meal = object_meal.getString("id");
                                    String title_ar_meal = object_meal.getString("titleAr");
                                    String title_en_meal = object_meal.getString("titleEn");
                                    String  ordering = object_meal.getString("ordering");
                                    String  active_meal = object_meal.getString("active");

                                    JSONObject pivot_object = object_meal.getJSONObject("pivot");

                                    // This local package_id shadows the field; it is the id from
                                    // the meal's pivot object.
                                    String package_id = pivot_object.getString("package_id");
                                    String meal_id = pivot_object.getString("meal_id");

                                    FoodPackageMeal foodPackageMeal = new FoodPackageMeal(
                                            id_meal,  title_ar_meal , title_en_meal , ordering ,
                                            active_meal, package_id, meal_id
                                    );

                                    meals.add(foodPackageMeal);
                                }
                                hashMap_meal_count_per_package.put(id, String.valueOf(items_meals.length()));
                            }


                            if(items_package_duration != null && items_package_duration.length() > 0 )
                            {
                                // loop for package duration
                                for (int j = 0 ; j < items_package_duration.length() ; j++) {

                                    JSONObject object_package_duration = items_package_duration.getJSONObject(j);

                                    String id_package_duration = object_package_duration.getString("id");
                                    String package_id = object_package_duration.getString("package_id");
                                    String count_day = object_package_duration.getString("count_day");
                                    String title_en_package_duration = object_package_duration.getString("titleEn");
                                    String title_ar_package_duration = object_package_duration.getString("titleAr");
                                    String price_package_duration = object_package_duration.getString("price");
                                    String price_after_discount_package_duration = object_package_duration.getString("price_after_discount");

                                    String active_package_duration = object_package_duration.getString("active");

                                    FoodPackageDuration foodPackageDuration = new FoodPackageDuration(
                                            id_package_duration,  package_id , count_day , title_en_package_duration ,
                                            title_ar_package_duration, price_package_duration, price_after_discount_package_duration, active_package_duration
                                    );

                                    package_durations.add(foodPackageDuration);
                                    // The list price is stored per duration id for the duration
                                    // spinner's original_price lookup.
                                    hashMap_package_duration_original_price.put(id_package_duration, price_package_duration);



                                    // Records the title of the matching duration so
                                    // setupMealDurationSearchableSpinner can later find its label.
                                    // j is the index within this package's durations only.
                                    if(context != null &&
                                            context.equalsIgnoreCase("RenewSamePackage") &&
                                            same_package_duration_id.equalsIgnoreCase(id_package_duration) ) {

                                        Log.d("DEBUGAPI", "same_package_duration_id >>> " + same_package_duration_id);
                                        Log.d("DEBUGAPI", "id_package_duration >>> " + id_package_duration);
                                        if (AppHelper.isAr(ctx)) {
                                            curMealPackDuration = title_ar_package_duration;
                                        } else {
                                            curMealPackDuration = title_en_package_duration;
                                        }

                                        if (j == 0) {
                                            ss_meal_duration.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ss_meal_duration.setSelectionM(0);
                                                }
                                            });
                                        } else {
                                            ss_meal_duration.setSelectionM(j);
                                        }

                                    }


                                }
                                // Stored per package id for the pack spinner's listener to rebuild
                                // duration labels.
                                hashMap_food_package_duration_per_package.put(id, package_durations);
                            }


                            FoodPackage foodPackage = new FoodPackage(
                                    id,  titleAr , titleEn , detailsAr ,
                                    detailsEn, price, price_after_discount, active,
                                    is_giftable, show_mobile, photo, background_color,
                                    meals, package_durations

                            );


                            // Every parsed package becomes a card; the adapter is notified after
                            // each one.
                            list.add(foodPackage);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }


                    Log.d("DEBUGAPI", "Food packages list >> " + list.size());


                } else {

                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure spin_kit is hidden and a message is shown; the list stays empty.
                Log.e("VOLLEY", error.toString());
                if (getActivity() == null) {
                    return;
                }
                spin_kit.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Marks the body below as UTF-8 JSON.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is the UTF-8 encoding of {"api_token": token}; it is null only if
                    // UTF-8 were unsupported.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        // Caching is off, so each view creation fetches the packages again.
        stringRequest.setShouldCache(false);

        // The request goes on the app-wide queue held by MySingleton.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

    }

    @Override
    public void OnFoodPackageClick(FoodPackage foodPackage) {
        // set currentFoodPackage
        curFoodPackageSelection = foodPackage;
        // Keeps the tapped card's localized title so that the next dialog preselects this pack.
        if (AppHelper.isAr(ctx)) {
            curMealPack = foodPackage.getTitleAr();
        } else {
            curMealPack = foodPackage.getTitleEn();
        }
        Log.d("DEBUGAPI", "foodPackage.is_giftable >> " + foodPackage.is_giftable);

        Log.d("DEBUGAPI", "curMealPack >> " + curMealPack);
        MealsSelection mealsSelection = new MealsSelection();

        // original_price is whatever the last duration selection set, possibly still empty.
        Bundle args = new Bundle();
        args.putString("context", context);
        args.putString("screen_context", screen_context);
        args.putString("screen", screen);
        args.putString("package_id", foodPackage.getId());
        args.putString("package_title", curMealPack);
        args.putString("new_starting_date",new_starting_date);
        args.putString("package_duration_original_price", original_price);
        args.putString("package_is_giftable", foodPackage.is_giftable );

        mealsSelection.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.content_container, mealsSelection).addToBackStack(null).commit();

        // Setup meal duration spinner
        list_meal_duration.clear();

        // The discounted price is shown when it parses above zero; otherwise the list price is
        // used. For example titleEn "1 Month", price_after_discount "0" and price "120" give "1
        // Month - KD120". A non-numeric price string throws NumberFormatException here, which is
        // not caught.
        if(AppHelper.isAr(ctx))
        {
            for(FoodPackageDuration  foodPackageDuration: foodPackage.package_durations) {

                if(Float.parseFloat(foodPackageDuration.getPrice_after_discount()) > 0) {

                    list_meal_duration.add(foodPackageDuration.getTitleAr() + " - KD" + foodPackageDuration.getPrice_after_discount());

                } else {

                    list_meal_duration.add(foodPackageDuration.getTitleAr() + " - KD" + foodPackageDuration.getPrice());

                }
                list_meal_duration_title.add(foodPackageDuration.getTitleAr());
                // Keyed by the full "title - KDprice" label just added, as the duration spinner
                // looks ids up by that label.
                hashMap_meal_duration.put(list_meal_duration.get(list_meal_duration.size() - 1), foodPackageDuration.getId());

            }


        }else{
            for(FoodPackageDuration  foodPackageDuration: foodPackage.package_durations) {
                if(Float.parseFloat(foodPackageDuration.getPrice_after_discount()) > 0) {
                    list_meal_duration.add(foodPackageDuration.getTitleEn() + " - KD" + foodPackageDuration.getPrice_after_discount());
                    hashMap_meal_duration.put(foodPackageDuration.getTitleEn() + " - KD" + foodPackageDuration.getPrice_after_discount(), foodPackageDuration.getId());

                } else {

                    list_meal_duration.add(foodPackageDuration.getTitleEn() + " - KD" + foodPackageDuration.getPrice());
                    hashMap_meal_duration.put(foodPackageDuration.getTitleEn() + " - KD" + foodPackageDuration.getPrice(), foodPackageDuration.getId());

                }
                list_meal_duration_title.add(foodPackageDuration.getTitleEn());
            }

        }


    }

    private void setupMealPackSearchableSpinner(SearchableSpinner ss_meal_pack) {
        // The adapter wraps the static list_meal_pack, the same list the response handler clears
        // and refills.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist2, R.id.item, list_meal_pack);
        // Clearing the selection and adapter first drops any previous selection before the new
        // adapter is set.
        ss_meal_pack.setNoItemSelected();
        ss_meal_pack.setAdapter(null);
        ss_meal_pack.setTitle(ctx.getResources().getString(R.string.select_meal_pack));
        ss_meal_pack.setPositiveButton("Cancel");
        ss_meal_pack.setAdapter(adapter);
        package_id = "";
        ss_meal_pack.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected text is a localized title, and every per-pack value below is looked
                // up from the id it maps to. A title missing from the map gives a null id.
                meal_pack = parent.getSelectedItem().toString();
                meal_pack_id = hashMap_meal_pack.get(meal_pack);

                package_meal_count = hashMap_meal_count_per_package.get(meal_pack_id);
                package_details = hashMap_package_details.get(meal_pack_id);
                is_giftable = hashMap_package_is_giftable.get(meal_pack_id);

               Log.d("DEBUGAPI", "meal_pack >>>" + meal_pack);
               Log.d("DEBUGAPI", "meal_pack_id >>>" + meal_pack_id);
               Log.d("DEBUGAPI", "package_meal_count >>>" + package_meal_count);
               Log.d("DEBUGAPI", "package_details >>>" + package_details);
               Log.d("DEBUGAPI", "is_giftable >>>" + is_giftable);



                // Setup meal duration spinner
                list_meal_duration.clear();


                // The map is scanned for the key matching the id, ignoring case. For that pack the
                // duration labels and their ids are rebuilt, then the duration spinner gets a new
                // adapter and listener.
                for (Map.Entry<String, ArrayList<FoodPackageDuration>> entry : hashMap_food_package_duration_per_package.entrySet()) {
                    String key = entry.getKey();
                    ArrayList<FoodPackageDuration> value = entry.getValue();
                    if (meal_pack_id.equalsIgnoreCase(key)) {

                        for (FoodPackageDuration foodPackageDuration : value) {
                            String titleEn = "";
                            if (AppHelper.isAr(ctx)) {
                                titleEn = foodPackageDuration.getTitleAr();

                            } else {
                                titleEn = foodPackageDuration.getTitleEn();
                            }
                            // Same label rule as on a card tap: the discounted price if above
                            // zero, else the list price.
                            if(Float.parseFloat(foodPackageDuration.getPrice_after_discount()) > 0) {
                                list_meal_duration.add(titleEn + " - KD" + foodPackageDuration.getPrice_after_discount());
                                hashMap_meal_duration.put(titleEn + " - KD" + foodPackageDuration.getPrice_after_discount(), foodPackageDuration.getId());

                            } else {

                                list_meal_duration.add(titleEn + " - KD" + foodPackageDuration.getPrice());
                                hashMap_meal_duration.put(titleEn + " - KD" + foodPackageDuration.getPrice(), foodPackageDuration.getId());

                            }
                            list_meal_duration_title.add(titleEn);

                        }

                        setupMealDurationSearchableSpinner(ss_meal_duration);

                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Every row equal to curMealPack, ignoring case, posts a selection, and the last match
        // posted wins. An empty curMealPack matches only an empty title.
        int counter = 0;
        for (String meal_pack : list_meal_pack) {
            if (meal_pack.equalsIgnoreCase(curMealPack)) {

                if(counter == 0) {

                    ss_meal_pack.post(new Runnable() {
                        @Override
                        public void run() {
                            ss_meal_pack.setSelectionM(0);
                        }
                    });

                }else{
                    final int finalCounter = counter;
                    ss_meal_pack.post(new Runnable() {
                        @Override
                        public void run() {
                            ss_meal_pack.setSelectionM(finalCounter);
                        }
                    });
                }

            }

            counter++;
        }

        // Re-arms the title reset, so the next back-stack return to this fragment sets the toolbar
        // title again.
        flag_call_once = 0;
    }

    private void setupMealDurationSearchableSpinner(SearchableSpinner ss_meal_duration) {

        // A new adapter is built over the shared label list on every call, including each pack
        // selection.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist2, R.id.item, list_meal_duration);


        // With no pending renewal preselection, the old selection and adapter are cleared first.
        // With one pending, they are kept while the new adapter is set.
        if (AppHelper.isEmptyString(curMealPackDuration)) {


            ss_meal_duration.setNoItemSelected();
            ss_meal_duration.setAdapter(null);

        }
        ss_meal_duration.setTitle(ctx.getResources().getString(R.string.select_meal_duration));
        ss_meal_duration.setPositiveButton("Cancel");
        ss_meal_duration.setAdapter(adapter);
        ss_meal_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                meal_duration = parent.getSelectedItem().toString();


                // The label maps to its duration id, and the id maps to the list price sent
                // forward as the original price.
                meal_duration_id = hashMap_meal_duration.get(meal_duration);

                original_price = hashMap_package_duration_original_price.get(meal_duration_id);


                   Log.d("DEBUGAPI", "meal_duration >>>" + meal_duration);
                   Log.d("DEBUGAPI", "meal_duration_id >>>" + meal_duration_id);
                  Log.d("DEBUGAPI", "original_price >>>" + original_price);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Log.d("DEBUGAPI", "list_meal_duration >>>" + list_meal_duration);

        // Preselection compares the title part of each label with curMealPackDuration. It runs
        // only for RenewSamePackage, and the value is then cleared so it happens once.
        if(context.equalsIgnoreCase("RenewSamePackage") ) {
            // regionMatches compares the start of each label with the title plus " - KD", ignoring
            // case. "1 Month" therefore matches "1 Month - KD120" but not "1 Months - KD90".
            // Position 0 is posted; other positions are set at once.
            int counter = 0;
            String durationLabelPrefix = curMealPackDuration + " - KD";
            for (String package_duration : list_meal_duration) {
                if (package_duration.regionMatches(true, 0, durationLabelPrefix, 0, durationLabelPrefix.length())) {

                    if (counter == 0) {

                        ss_meal_duration.post(new Runnable() {
                            @Override
                            public void run() {
                                ss_meal_duration.setSelectionM(0);
                            }
                        });

                    } else {
                        ss_meal_duration.setSelectionM(counter);

                    }

                }

                counter++;
            }
            // Clearing the value makes later calls reset the spinner normally instead of keeping a
            // selection.
            curMealPackDuration = "";
        }
    }




}
