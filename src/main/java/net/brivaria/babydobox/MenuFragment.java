/*
 * Builds the drawer's menu panel. On first creation it reads the user's profile, balance and
 * subscription fields from the app's SharedPreferences, fills the header views, and binds a
 * RecyclerView of fourteen entries whose icons come from img_id2 and whose labels come from a
 * string array. Clicking an entry closes the drawer and swaps a destination fragment into
 * R.id.content_container with slide animations and a back-stack entry, so Back returns to the
 * prior screen. The subscription entries also store a SUBSCRIPTION_STATUS code before they
 * navigate. Entries after position 4 stay collapsed until position 4 toggles
 * flag_show_hidden_options and the adapter rebinds them.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

public class MenuFragment extends Fragment implements View.OnClickListener {
    Bitmap bitmap; //To store bitmap for photo
    static TextView tv_ctrl_1, tv_ctrl_2;
    private static boolean changed;
    /*
     * FragmentManager for fragment transactions
     */

    FragmentManager fragmentManager;

    /**
     * The row position indexes straight into this array, and its length (14, through imag_ids) is
     * the adapter's item count. The R.array.MenuItemsAfterLogin labels must therefore list at
     * least 14 strings in the same order. ic_foodmenu appears at both index 0 and index 5.
     */
    static int[] img_id2 = {R.drawable.ic_foodmenu, R.drawable.ic_progress_2, R.drawable.ic_renew, R.drawable.ic_freeze_2, R.drawable.ic_more, R.drawable.ic_foodmenu,
            R.drawable.ic_referwin, R.drawable.ic_payment, R.drawable.ic_rated, R.drawable.ic_terms, R.drawable.ic_arabic,
            R.drawable.ic_notification, R.drawable.ic_aboutus, R.drawable.ic_contact};

    /**
     * The field is static, so every instance shares one array. initUi reloads it each time a view
     * is built, which picks up the labels of the current locale.
     */
    static String[] menu_items = null;  //Will load from resources in initUi

    /* * Fields for image capture, photo bitmap and its path
     *  onActivityResult request Constant
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    private String mCurrentPhotoPath;
    private ImageView mImageView;
    private Bitmap mImageBitmap;

    /*
     * Recycler view for showing menu items and a adapter for that
    */
    RecyclerView recycler_menu;
    private MenuAdapter menuAdapter;

    /*Declaring view for this class*/
    View view;

    /*
    State of this fragment: selected menu item, user data and subscription info
     */

    int pos_selected=0;
    /**
     * These values are read from preferences in onCreateView and are not refreshed while the
     * cached view is reused. remind_day is parsed as a decimal integer by menu position 0.
     * sum_point is shown in the header and also passed on to BalanceHistory.
     */
    String languageToLoad,   /* Selected language, en or ar*/
            avatar = "",     /*Avatar image url*/
            name = "",       /*Logged in user name*/
            api_token = "",  /*String to hold api token*/
            membership_start = "",   /*membership_start date*/
            remind_day = "",         /*remaining day for subscription*/
            package_id,package_duration_id,
            is_subscription,
            sum_point = "";   /*Current balance*/


    /* Shared preference editor to store important information like api_token and other user related stuffs.*/
    Configuration config;
    /**
     * Created in onCreateView and recreated in case 0 of the menu click. Every write in this class
     * is followed by commit(), so the value is on disk before the next fragment reads it.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    Locale locale;

    /*Some constant for shared preference*/
    private static final String DEVICETYPE = "DEVICETYPE";
    /**
     * onCreateView reads the profile image and user name with the literal strings "PROFILE_IMAGE"
     * and "USERNAME", which equal PROFILE_IMAGE and USERNAME. Renaming those constants would not
     * change those two reads.
     */
    private static final String DEVICETOKEN = "DEVICETOKEN";
    private static final String AUTOAPPROVE_MENUS = "AUTOAPPROVE_MENUS";
    private static final String ISADMIN = "ISADMIN";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String CLINIC_ID = "CLINIC_ID";
    private static final String DOCTOR_ID = "DOCTOR_ID";
    private static final String USER_ID = "USER_ID";
    private static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    private static final String USERNAME = "USERNAME";
    private static final String EMAIL = "EMAIL";
    private static final String SEX = "SEX";
    private static final String AREA_ID = "AREA_ID";
    private static final String COUNTRY_ID = "COUNTRY_ID";
    private static final String PROVINCE_ID = "PROVINCE_ID";
    private static final String ADDRESS = "ADDRESS";
    private static final String AREA_WORK_ID = "AREA_WORK_ID";
    private static final String COUNTRY_WORK_ID = "COUNTRY_WORK_ID";
    private static final String PROVINCE_WORK_ID = "PROVINCE_WORK_ID";
    private static final String ADDRESS_WORK = "ADDRESS_WORK";
    private static final String PHONE = "PHONE";
    private static final String PHONE_WORK = "PHONE_WORK";
    private static final String WEIGHT = "WEIGHT";
    private static final String HEIGHT = "HEIGHT";
    private static final String BMI = "BMI";
    private static final String WEBSITE = "WEBSITE";
    private static final String SALT = "SALT";
    private static final String DELIVERY = "DELIVERY";
    private static final String ACTIVE = "ACTIVE";
    private static final String CREATED_AT = "CREATED_AT";
    private static final String UPDATED_AT = "UPDATED_AT";
    private static final String REMEMBER_TOKEN = "REMEMBER_TOKEN";
    private static final String AVENUE = "AVENUE";
    private static final String AVENUE_WORK = "AVENUE_WORK";
    private static final String STREET = "STREET";
    private static final String STREET_WORK = "STREET_WORK";
    private static final String BLOCK = "BLOCK";
    private static final String BLOCK_WORK = "BLOCK_WORK";
    private static final String STANDARD_MENU_ID = "STANDARD_MENU_ID";
    private static final String FLOOR_WORK = "FLOOR_WORK";
    private static final String HOUSE_NUMBER = "HOUSE_NUMBER";
    private static final String HOUSE_NUMBER_WORK = "HOUSE_NUMBER_WORK";
    private static final String API_TOKEN = "API_TOKEN";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String WEEK = "WEEK";
    private static final String DAYS = "DAYS";
    private static final String NOTE = "NOTE";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    private static final String FLOOR = "FLOOR";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String LATITUD = "LATITUD";
    private static final String LONGITUD = "LONGITUD";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_AVATAR = "USER_AVATAR";
    private static final String FULLNAME = "FULLNAME";
    private static final String FULLNAME_WORK = "FULLNAME_WORK";
    private static final String USER_USERNAME = "USER_USERNAME";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    private static final String MEMBERSHIP_START = "MEMBERSHIP_START";
    private static final String MEMBERSHIP_END = "MEMBERSHIP_END";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String DAYS_LEFT = "DAYS_LEFT";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String LANG_SETTING = "LANG_SETTING";
    private static final String IS_VERIFY_MOBILE = "IS_VERIFY_MOBILE";
    private static final String IS_WEEKEND_ADDRESS_SAME = "IS_WEEKEND_ADDRESS_SAME";
    private static final String IS_SENT_NOTIFICATION = "IS_SENT_NOTIFICATION";

    /**
     * Holds the logout dialog so the button lambdas can dismiss it. openFutureSubscriptionDialog
     * uses its own local Dialog instead.
     */
    private Dialog dialog;
    Dialog progressDialog;

    FrameLayout back_button;
    LinearLayout ll_header_root;
    /**
     * This view belongs to the host activity's layout, not to this fragment. It is looked up in
     * onCreateView and given its pop-back-stack listener in initUi.
     */
    FrameLayout fl_back;  //for back press.
    Toolbar toolbar;

    CircleImageView iv_menu_profile;
    ImageView iv_profile;
    TextView tv_menu_name,tv_lbl_balance, tv_balance, tv_remain_days, tv_subscription_start;
    LinearLayout ll_balance;
    ImageView iv_goto;
    ImageView iv_logout;
    /**
     * Read from SUBSCRIPTION_STATUS when the view is created. Menu position 0 writes 0 when there
     * is no package, 1 when days remain and 2 when remind_day is 0. onBindViewHolder checks 3 and
     * 1 to decide the freeze/resume label.
     */
    int subscription_status = 0;
    ArrayList<View> arr_hidden_options = new ArrayList<>();
    /**
     * 0 means entries 5 to 13 are collapsed and 1 means they are shown. Only
     * updateMoreMenuItemState changes it. Because the view is cached, the state lasts as long as
     * this fragment instance.
     */
    int flag_show_hidden_options = 0;
    HashMap<Integer, View> hashMap_hidden_options = new HashMap<>();
    /**
     * Only the string "1", compared case-insensitively, makes menu position 0 open the
     * current/future choice dialog. A missing key defaults to "0".
     */
    String is_future_subscription = "0";

    //Main activity
    MainActivity home_activity;

    //Main activity drawer
    DuoDrawerLayout drawerLayout;
    FrameLayout drawer_button; //Handler drawer open/close

    /**
     * The first call inflates the layout, loads the stored user state and delegates to initUi.
     * Later calls return the same view without rereading preferences or rebuilding the adapter.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call may still be attached to the old container. Adding a
        // child that already has a parent throws, so it is detached first.
        if (view != null) {
            if ((ViewGroup) view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            // Returning early skips everything below. Header text, balance and logged_in_status
            // keep the values read on first creation.
            return view;
        } else
            view = inflater.inflate(R.layout.menu_fragment, null);

        // The cast requires the host to be MainActivity. Any other host throws ClassCastException
        // here.
        home_activity = (MainActivity) getActivity();

        ctx = getActivity();

        if (ctx != null) {
            // The file name and MODE_PRIVATE must match what the other screens use, or this
            // fragment sees none of their stored keys.
            sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        }
        editor = sharedPrefs.edit();

        // When the LOGGED_IN_STATUS key was never written, logged_in_status keeps its default of 0
        // and the other subscription fields keep their defaults, for example package_id stays
        // null.
        if (ctx!=null && sharedPrefs.contains(LOGGED_IN_STATUS)) {

            // getInt returns the stored int, and the default 0 is only used if the key disappears
            // between contains() and this read.
            logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
            api_token = sharedPrefs.getString(API_TOKEN, null);
            package_id = sharedPrefs.getString(PACKAGE_ID, null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION, null);
            remind_day = sharedPrefs.getString(REMIND_DAY, null);
            // Defaults to 0 when absent, which matches neither 1 nor 3 in onBindViewHolder, so the
            // labels stay as the resource array gives them.
            subscription_status = sharedPrefs.getInt(SUBSCRIPTION_STATUS,0);
            Log.d("DEBUGAPI","subscription_status >>"+subscription_status);
        }

        // Read outside the logged-in check, so a logged-out user also gets a value, which is "0"
        // when the key is absent.
        is_future_subscription = sharedPrefs.getString("IS_FUTURE_SUBSCRIPTION", "0");

        //Initialize views
        tv_menu_name = view.findViewById(R.id.tv_name);
        // iv_menu_profile and iv_profile are both bound to R.id.iv_profile and so are the same
        // widget. Glide draws the avatar into it, and the profile click listener in initUi is
        // attached to it.
        iv_menu_profile = view.findViewById(R.id.iv_profile);
        iv_logout = view.findViewById(R.id.iv_logout);
        tv_balance = view.findViewById(R.id.tv_balance);
        tv_remain_days = view.findViewById(R.id.tv_remain_days);
        tv_subscription_start = view.findViewById(R.id.tv_subscription_start);
        ll_balance = view.findViewById(R.id.ll_balance);
        iv_goto = view.findViewById(R.id.iv_goto);
        tv_lbl_balance=view.findViewById(R.id.tv_lbl_balance);
        iv_profile= view.findViewById(R.id.iv_profile);


        //fragmentManager for fragment transactions and back navigation
        fragmentManager = getFragmentManager();

        //views of the hosting activity
        drawerLayout = (DuoDrawerLayout) getActivity().findViewById(R.id.drawer);

        // Both views are looked up in the activity's layout, so these ids must exist there.
        // fl_back gets a listener in initUi.
        fl_back = getActivity().findViewById(R.id.fl_back);
        drawer_button =  getActivity().findViewById(R.id.fl_drawer);

        // Empty-string defaults here, unlike the null defaults below, let AppHelper.isEmptyString
        // treat a missing avatar or name the same way as a blank one.
        avatar = sharedPrefs.getString("PROFILE_IMAGE","");
        name = sharedPrefs.getString("USERNAME","");
        membership_start = sharedPrefs.getString(MEMBERSHIP_START,null);
        // This repeats the read inside the logged-in check, so remind_day is set even when
        // LOGGED_IN_STATUS is absent.
        remind_day = sharedPrefs.getString(REMIND_DAY,null);
        sum_point = sharedPrefs.getString(SUM_POINT, null);

        Log.d("DEBUGAPI","sum_point >>"+sum_point);

        // A status of 0 hides the logout icon. Any other value, not just 1, shows it.
        if(logged_in_status == 0){
            iv_logout.setVisibility(View.GONE);
        }else{
            iv_logout.setVisibility(View.VISIBLE);
        }

        // initUi fills the views and returns the same root view, which becomes the fragment's
        // view.
        return initUi(view);
    }

    /**
     * Runs on every resume, including the return to this fragment after popping back from a screen
     * opened by the menu.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Closing here means the drawer is never left open when this fragment comes back to the
        // foreground.
        drawerLayout.closeDrawer();
    }

    /*Initialising Ui and setting listener*/
    private View initUi(View view) {

        //Load menu name from resources
        menu_items = getResources().getStringArray(R.array.MenuItemsAfterLogin);

        // imag_ids only aliases img_id2. getItemCount reads imag_ids while onBindViewHolder reads
        // img_id2 directly, so both always refer to the same 14 icons.
        imag_ids = img_id2;

        // A logged-out user gets the bundled profile icon. The name, balance, days and
        // subscription start keep whatever the layout defines, and the balance row gets no click
        // listener.
        if(logged_in_status == 0){
            Glide.with(ctx)
                    .load(R.drawable.ic_profile)
                    .into(iv_menu_profile);
        }else{
            // With an empty avatar nothing is loaded, so the layout's own image remains. Otherwise
            // the placeholder is shown until the URL loads.
            if(!AppHelper.isEmptyString(avatar)){
                Glide.with(ctx)
                        .load(avatar)
                        .placeholder(R.drawable.ic_profile)
                        .into(iv_menu_profile);
            }

            // A blank stored name falls back to the localized welcome string. In that branch the
            // visibility is left as the layout sets it.
            if(!AppHelper.isEmptyString(name)){
                tv_menu_name.setText(name);
                tv_menu_name.setVisibility(View.VISIBLE);
            }else{
                // getResources() on ctx follows the activity's current configuration, so the
                // greeting matches the active language.
                tv_menu_name.setText(ctx.getResources().getString(R.string.welcome));
            }

            AppHelper.setTextWithCurrency(ctx, tv_balance, sum_point);

            AppHelper.flipIcon(ctx, iv_goto);

            // The existing typeface is passed along so only the style changes to bold. OR-ing the
            // paint flag adds an underline and keeps the flags already set.
            tv_lbl_balance.setTypeface(tv_lbl_balance.getTypeface(),Typeface.BOLD);
            tv_lbl_balance.setPaintFlags(tv_lbl_balance.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

            // The listener is attached only for logged-in users. It closes the drawer and opens
            // BalanceHistory with the balance string that was read when the view was created.
            ll_balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer();

                    Fragment fragment = new BalanceHistory();
                    Bundle args = new Bundle();
                    // The "sum_point" key is the name BalanceHistory must read. A null balance is
                    // stored as a null value.
                    args.putString("sum_point", sum_point);
                    fragment.setArguments(args);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    //Tell the transaction to use the new animation.
                    transaction.setCustomAnimations(
                            android.R.anim.slide_in_left,  // enter
                            android.R.anim.slide_out_right, // exit
                            android.R.anim.slide_in_left,   // popEnter
                            android.R.anim.slide_out_right  // popExit
                    );
                    // Like every menu destination, it replaces the content and is pushed on the
                    // back stack, so Back pops back to the screen that was showing before.
                    transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
                }
            });

            // Both header lines keep the layout's default text when the stored value is null or
            // empty. For example remind_day "12" shows "12" followed by a space and the localized
            // days word.
            if(!AppHelper.isEmptyString(remind_day)){
                tv_remain_days.setText(remind_day +" "+ctx.getResources().getString(R.string.days));
            }

            if(!AppHelper.isEmptyString(membership_start)){
                tv_subscription_start.setText(membership_start);
            }

        }

        //Add click listener to all images and items
        recycler_menu = (RecyclerView) view.findViewById(R.id.recycler_menu);
        // One adapter instance per view. Because the view is cached, it is built only once per
        // fragment instance.
        menuAdapter = new MenuAdapter();
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_menu.setLayoutManager(manager);
        recycler_menu.setAdapter(menuAdapter);

        // iv_profile is the avatar widget. Tapping it closes the drawer and opens EditProfile with
        // no arguments.
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayout.closeDrawer();

                // Start new fragment when menu is clicked
                goToScreen(new EditProfile(),null);
            }
        });

        // Pops one back-stack entry from this fragment's manager. With an empty back stack,
        // popBackStack does nothing.
        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });

        // The icon is only visible when logged_in_status is non-zero, but the listener is attached
        // in every case.
        iv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogoutDialog();
            }
        });

        return view;
    }

    /**
     * Shows a confirmation dialog. Only "yes" changes state; "no", the close icon and a cancel by
     * touch or Back only dismiss it.
     */
    private void openLogoutDialog(){
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.setCancelable(true);
        // The transparent window background lets the dialog layout's own background and shape show
        // without the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The views are looked up after setContentView, because before that the dialog has no
        // content and findViewById returns null.
        Button btnNo = dialog.findViewById(R.id.btn_no);
        Button btnYes = dialog.findViewById(R.id.btn_yes);
        ImageView closeIcon = dialog.findViewById(R.id.iv_close);


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Logging out only sets LOGGED_IN_STATUS to 0. The token, package and profile keys stay in
        // preferences.
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            // Writing 0 makes the next onCreateView of a new instance hide the logout icon and
            // show the default avatar.
            editor.putInt(LOGGED_IN_STATUS, 0);
            editor.commit();
            drawerLayout.closeDrawer();

            //Load fragment
            Fragment fragment = new MainFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            //Tell the transaction to use the new animation.
            transaction.setCustomAnimations(
                    android.R.anim.slide_in_left,  // enter
                    android.R.anim.slide_out_right, // exit
                    android.R.anim.slide_in_left,   // popEnter
                    android.R.anim.slide_out_right  // popExit
            );
            // MainFragment replaces the content but also goes on the back stack, so Back can still
            // return to the screen that was showing before logout.
            transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
        });
        closeIcon.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }



    /* Go to different screen from menu with ease*/
    private void goToScreen(Fragment fragment, Bundle args) {
        // A null bundle leaves any arguments the fragment already has. A non-null bundle must be
        // set before the transaction commits, because a fragment's arguments cannot be changed
        // once it is added.
        if (args!=null){
            fragment.setArguments(args);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        //Tell the transaction to use the new animation.
        transaction.setCustomAnimations(
                android.R.anim.slide_in_left,  // enter
                android.R.anim.slide_out_right, // exit
                android.R.anim.slide_in_left,   // popEnter
                android.R.anim.slide_out_right  // popExit
        );
        // commit() is asynchronous and throws if called after the activity has saved its state.
        transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Set to getActivity() in onCreateView and used for preferences, resources, Glide and dialogs.
     * Every use assumes the fragment is still attached.
     */
    Context ctx;
    /**
     * Always refers to img_id2 once initUi has run. getItemCount needs it to be set before the
     * RecyclerView asks for a count.
     */
    int[] imag_ids;

    /**
     * Loaded from LOGGED_IN_STATUS when that key exists. It decides between the logged-out and
     * logged-in headers in initUi and whether the logout icon is visible.
     */
    int logged_in_status = 0;

    private void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/dietFIX");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-"+ n +".jpg";
        File file = new File (myDir, fname);
        if (file.exists()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(ctx, new String[] {file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

        Toast.makeText(getActivity(), ctx.getResources().getString(R.string.img_saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.parse(mCurrentPhotoPath));
                mImageBitmap = mBitmap;
                mImageView.setImageBitmap(mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file: path of the new image
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Binds one row per entry of imag_ids. Each row's label, icon, visibility, padding and click
     * behaviour are chosen by its adapter position.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.View_Holder> {

        /**
         * Caches the icon, label and row container so binding does not repeat findViewById.
         */
        class View_Holder extends RecyclerView.ViewHolder {

            // create constructor to get widget reference
            ImageView imageView_icon;
            TextView txt_menuList;
            LinearLayout ly_menuList;

            public View_Holder(View itemView) {

                super(itemView);
                imageView_icon = (ImageView) itemView.findViewById(R.id.imageView_icon);
                txt_menuList = (TextView) itemView.findViewById(R.id.txt_menuList);
                ly_menuList = (LinearLayout) itemView.findViewById(R.id.ly_menuList);
            }
        }

        @Override
        public View_Holder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflating with the parent and attachToRoot false gives the row
            // RecyclerView-compatible layout params without adding it yet. onBindViewHolder later
            // replaces those params anyway.
            View view = getActivity().getLayoutInflater().inflate(R.layout.menu_list_item, viewGroup, false);

            View_Holder viewHolder = new View_Holder(view);
            return viewHolder;
        }

        /**
         * Recycled holders keep the visibility, padding and background from their last binding.
         * Each branch below therefore sets all of these again instead of relying on the inflated
         * defaults.
         */
        @Override
        public void onBindViewHolder(final View_Holder holder, final int position) {

            /* Items after position 4 stay hidden until the "more" item at position 4
               is expanded; position 4 toggles them.
               */

            holder.txt_menuList.setText(menu_items[position]);

            // Positions 5 to 13 are the collapsible entries. For example, with the flag at 0,
            // position 7 is bound as a GONE 0x0 row.
            if(position > 4)  {
                if(flag_show_hidden_options == 0) {
                    holder.itemView.setVisibility(View.GONE);
                    // GONE alone is not enough, because a recycled row could keep MATCH_PARENT
                    // params. Zero-size params make sure it takes no space in the list.
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Each expanded row asks the layout manager to scroll toward the end of the
                    // list, so the newly shown entries come into view after "more" is tapped.
                    recycler_menu.getLayoutManager().smoothScrollToPosition(recycler_menu, new RecyclerView.State(),
                            recycler_menu.getAdapter().getItemCount());
                }

                // The background is cleared so a holder that was previously bound at position 4
                // with the highlight does not carry the yellowish colour into a hidden entry.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                if(AppHelper.isAr(ctx)){
                    holder.itemView.setPadding(30, 0, 300, 0);
                    // On API 22 and below the second call replaces the padding set just above.
                    if(Build.VERSION.SDK_INT <= 22){
                        holder.itemView.setPadding(10, 0, 500, 0);
                    }
                }else {
                    holder.itemView.setPadding(60, 0, 0, 0);
                }
            } else {

                // The "more" row is always visible. Its click is attached to the row container,
                // separate from the label listener that every row gets below.
                if(position == 4) {
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    if(AppHelper.isAr(ctx)){
                        holder.itemView.setPadding(10, 0, 270, 0);
                        if(Build.VERSION.SDK_INT <= 22){
                            holder.itemView.setPadding(10, 0, 450, 0);
                        }
                    }else {
                        holder.itemView.setPadding(30, 0, 200, 0);
                    }
                    holder.itemView.setVisibility(View.VISIBLE);
                    // The holder's state is toggled first, then positions 5 onward are rebound, so
                    // the re-bind reads the new value of flag_show_hidden_options.
                    holder.ly_menuList.setOnClickListener(v -> {
                        updateMoreMenuItemState(holder);
                        // The arguments are a start and a count: start 5 with count 9 covers
                        // positions 5 to 13, which are exactly the entries after "more" among the
                        // 14.
                        notifyItemRangeChanged(5, 9);
                    });
                } else {
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    if(AppHelper.isAr(ctx)){
                        holder.itemView.setPadding(10, 0, 270, 0);
                        if(Build.VERSION.SDK_INT <= 22){
                            holder.itemView.setPadding(10, 0, 450, 0);
                        }
                    }else {
                        holder.itemView.setPadding(30, 0, 200, 0);
                    }
                }
            }

            // The icon is looked up with the raw position, so img_id2 and menu_items must stay
            // aligned and equally long.
            holder.imageView_icon.setImageResource(img_id2[position]);

            if (holder.txt_menuList.getText().equals("العربية") && getResources().getConfiguration().locale.getDisplayName().contains("English")
                    || getResources().getConfiguration().locale.getDisplayName().contains("الإنجليزية")) {

                holder.txt_menuList.setGravity(Gravity.LEFT);
            }

            if (holder.txt_menuList.getText().equals("English") && getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                    || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {

                holder.txt_menuList.setGravity(Gravity.RIGHT);
            }

            // status 3: frozen, status 1: active
            if(subscription_status == 3){
                // The label is swapped by comparing it with the localized string. It only works
                // while R.array.MenuItemsAfterLogin contains exactly the freeze_subscription text
                // at that position.
                if (holder.txt_menuList.getText().equals(ctx.getString(R.string.freeze_subscription))) {

                    holder.txt_menuList.setText(ctx.getString(R.string.resume_subscription));
                }
            }else if(subscription_status == 1){
                // The reverse swap is needed because holders are recycled. A row that once showed
                // the resume text is set back when the status read at creation is 1.
                if (holder.txt_menuList.getText().equals(ctx.getString(R.string.resume_subscription))) {
                    holder.txt_menuList.setText(ctx.getString(R.string.freeze_subscription));
                }
            }

            // The listener is set on the label. For row 4 it reaches case 4, which forwards to the
            // row container's toggle listener.
            holder.txt_menuList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click reads the holder's current adapter position rather than the bound
                    // position, which keeps it right if rows moved after binding. NO_POSITION (-1)
                    // matches no case.
                    int position = holder.getAdapterPosition();

                    // Remember the selected menu position
                    pos_selected = position;

                    // Close current navigation drawer if click on menu
                    drawerLayout.closeDrawer();

                    // Hides the keyboard in case a destination or the previous screen had focus in
                    // an input field.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Each case opens the screen at that menu position. All of them use the same
                    // four slide animations and a back-stack entry, so Back returns to the
                    // previous content.
                    switch (position) {
                        case 0:
                            // A fresh editor is made for this branch. Each of its paths commits
                            // SUBSCRIPTION_STATUS before navigating, so the target screen reads
                            // the new value.
                            editor = sharedPrefs.edit();

                            // No package yet: show the demo packages
                            if (AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)) {
                                // Save current status into SharedPreferences
                                editor.putInt(SUBSCRIPTION_STATUS, 0);
                                editor.commit();

                                Fragment fragment = new FoodPackages();
                                Bundle args = new Bundle();
                                args.putString("screen_context","demo");
                                fragment.setArguments(args);

                                FragmentTransaction transaction = fragmentManager.beginTransaction();

                                //Tell the transaction to use the new animation.
                                transaction.setCustomAnimations(
                                        android.R.anim.slide_in_left,  // enter
                                        android.R.anim.slide_out_right, // exit
                                        android.R.anim.slide_in_left,   // popEnter
                                        android.R.anim.slide_out_right  // popExit
                                );
                                transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
                            } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) > 0) {
                                // Save current status into SharedPreferences; a frozen one stays 3
                                if (sharedPrefs.getInt(SUBSCRIPTION_STATUS, 0) != 3)
                                    editor.putInt(SUBSCRIPTION_STATUS, 1);
                                editor.commit();

                                // With a future subscription the user first picks current or
                                // future in a dialog. Otherwise the current subscription's meals
                                // open directly. Both paths go through gotoMealsSelectionScreen,
                                // which writes status 1 again.
                                if (is_future_subscription.equalsIgnoreCase("1")) {

                                    openFutureSubscriptionDialog();
                                } else {
                                    gotoMealsSelectionScreen("current_subscription");
                                }
                            }else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day)==0){
                                // Save current expiry status into SharedPreferences
                                editor.putInt(SUBSCRIPTION_STATUS, 2);
                                editor.commit();

                                // This branch is reached when package_id is set and remind_day
                                // parses to 0. A negative value, or package_id empty while
                                // package_duration_id is set, matches none of the three branches,
                                // and only the drawer close and keyboard hide take effect.
                                RenewSubscription renewSubscription = new RenewSubscription();

                                FragmentTransaction transaction = fragmentManager.beginTransaction();

                                //Tell the transaction to use the new animation.
                                transaction.setCustomAnimations(
                                        android.R.anim.slide_in_left,  // enter
                                        android.R.anim.slide_out_right, // exit
                                        android.R.anim.slide_in_left,   // popEnter
                                        android.R.anim.slide_out_right  // popExit
                                );
                                transaction.replace(R.id.content_container, renewSubscription).addToBackStack(null).commit();
                            }
                            break;
                        case 1:

                            // goToScreen gives ChooseWeek no arguments and the shared animations
                            // and back-stack behaviour.
                            goToScreen(new ChooseWeek(),null);
                            break;
                        case 2:


                            // Without any package data it opens the demo package list and stores
                            // status 0. Having either id leads to RenewSubscription, which is not
                            // given any arguments.
                            if(AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)){
                                // Save current status into SharedPreferences
                                editor.putInt(SUBSCRIPTION_STATUS, 0);
                                editor.commit();

                                Fragment fragment = new FoodPackages();
                                Bundle args = new Bundle();
                                args.putString("screen_context","demo");
                                fragment.setArguments(args);

                                FragmentTransaction transaction = fragmentManager.beginTransaction();

                                //Tell the transaction to use the new animation.
                                transaction.setCustomAnimations(
                                        android.R.anim.slide_in_left,  // enter
                                        android.R.anim.slide_out_right, // exit
                                        android.R.anim.slide_in_left,   // popEnter
                                        android.R.anim.slide_out_right  // popExit
                                );
                                transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
                            }else{
                                RenewSubscription renewSubscription = new RenewSubscription();

                                FragmentTransaction transaction = fragmentManager.beginTransaction();

                                //Tell the transaction to use the new animation.
                                transaction.setCustomAnimations(
                                        android.R.anim.slide_in_left,  // enter
                                        android.R.anim.slide_out_right, // exit
                                        android.R.anim.slide_in_left,   // popEnter
                                        android.R.anim.slide_out_right  // popExit
                                );
                                transaction.replace(R.id.content_container, renewSubscription).addToBackStack(null).commit();
                            }

                            break;
                        case 3:


                            // Same split as position 2, but a user with package data reaches
                            // FreezeSubscription. The menu label itself is switched between freeze
                            // and resume by subscription_status during binding.
                            if(AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)){
                                // Save current status into SharedPreferences
                                editor.putInt(SUBSCRIPTION_STATUS, 0);
                                editor.commit();

                                Fragment fragment = new FoodPackages();
                                Bundle args = new Bundle();
                                args.putString("screen_context","demo");
                                fragment.setArguments(args);

                                FragmentTransaction transaction = fragmentManager.beginTransaction();

                                //Tell the transaction to use the new animation.
                                transaction.setCustomAnimations(
                                        android.R.anim.slide_in_left,  // enter
                                        android.R.anim.slide_out_right, // exit
                                        android.R.anim.slide_in_left,   // popEnter
                                        android.R.anim.slide_out_right  // popExit
                                );
                                transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
                            }else{
                                FreezeSubscription freezeSubscription = new FreezeSubscription();

                            FragmentTransaction transaction = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction.replace(R.id.content_container, freezeSubscription).addToBackStack(null).commit();
                            }
                            break;
                        case 4:
                            // The drawer was closed a few lines above, so it is opened again
                            // before the click is forwarded. Tapping "more" then expands or
                            // collapses the list without leaving the menu.
                            drawerLayout.openDrawer();
                            // performClick runs the row container's listener, which toggles the
                            // flag and rebinds positions 5 to 13.
                            holder.ly_menuList.performClick();
                            break;
                        // The case blocks share one switch scope, so each transaction variable
                        // needs its own name, such as transaction, transaction1 and transaction2.
                        case 5:
                            QuickView quickview = new QuickView();

                            FragmentTransaction transaction = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction.replace(R.id.content_container, quickview).addToBackStack(null).commit();
                            break;
                        case 6:
                            ReferAndEarn referAndEarn = new ReferAndEarn();

                            FragmentTransaction transaction1 = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction1.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction1.replace(R.id.content_container, referAndEarn).addToBackStack(null).commit();
                            break;
                        case 7:
                            PaymentHistory paymentHistoryFragment = new PaymentHistory();

                            FragmentTransaction transaction2 = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction2.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction2.replace(R.id.content_container, paymentHistoryFragment).addToBackStack(null).commit();
                            break;
                        case 8:

                            Rating ratingFragment = new Rating();

                            FragmentTransaction transaction5 = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction5.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction5.replace(R.id.content_container, ratingFragment).addToBackStack(null).commit();
                            break;
                        case 9:

                            // About is shared by the terms and about entries. Only its "context"
                            // argument tells them apart: "app-terms-and-conditions" here and
                            // "app-about" at position 12.
                            About termsAndConditions = new About();
                            Bundle args = new Bundle();
                            args.putString("context","app-terms-and-conditions");
                            termsAndConditions.setArguments(args);

                            FragmentTransaction transaction6 = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction6.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction6.replace(R.id.content_container, termsAndConditions).addToBackStack(null).commit();
                            break;
                        case 10:

                            // The language is detected from the display name of the current
                            // locale, in English or in Arabic. A match means English is active, so
                            // "ar" is stored; any other locale stores "en".
                            if (getResources().getConfiguration().locale.getDisplayName().contains("English")
                                    || getResources().getConfiguration().locale.getDisplayName().contains("الإنجليزية")) {
                                languageToLoad = "ar";
                                editor.putString(LANG_SETTING, languageToLoad);
                                editor.commit();
                                // The current activity finishes and a new MainActivity starts, so
                                // the whole UI is created again with the LANG_SETTING value that
                                // was just committed.
                                getActivity().finish();

                                Intent intent1 = new Intent(getActivity(), MainActivity.class);
                                getActivity().startActivity(intent1);
                            } else {
                                languageToLoad = "en";
                                editor.putString(LANG_SETTING, languageToLoad);
                                editor.commit();
                                getActivity().finish();

                                Intent intent1 = new Intent(getActivity(), MainActivity.class);
                                getActivity().startActivity(intent1);
                            }
                            break;
                        case 11:
                            NotificationsFragment notificationsFragment = new NotificationsFragment();

                            FragmentTransaction transaction9 = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction9.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction9.replace(R.id.content_container, notificationsFragment).addToBackStack(null).commit();
                            break;
                        case 12:
                            About about = new About();
                            Bundle args1 = new Bundle();
                            args1.putString("context","app-about");
                            about.setArguments(args1);

                            FragmentTransaction transaction10 = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction10.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction10.replace(R.id.content_container, about).addToBackStack(null).commit();
                            break;
                        case 13:
                            Contact contactFragment = new Contact();

                            FragmentTransaction transaction11 = fragmentManager.beginTransaction();

                            //Tell the transaction to use the new animation.
                            transaction11.setCustomAnimations(
                                    android.R.anim.slide_in_left,  // enter
                                    android.R.anim.slide_out_right, // exit
                                    android.R.anim.slide_in_left,   // popEnter
                                    android.R.anim.slide_out_right  // popExit
                            );
                            transaction11.replace(R.id.content_container, contactFragment).addToBackStack(null).commit();
                            break;
                    }

                    // Rebinding every row reapplies label swaps and visibility.
                    // flag_show_hidden_options is not reset, so an expanded list stays expanded.
                    menuAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at 14 by img_id2. menu_items must have at least that many entries, or setText
            // in onBindViewHolder fails at the first missing index.
            return imag_ids.length;
        }
    }

    /**
     * Flips the expand flag and highlights the "more" row while expanded. The caller must rebind
     * positions 5 to 13 afterwards for the rows to show or hide.
     */
    public void updateMoreMenuItemState(MenuAdapter.View_Holder holder) {
        // For example a flag of 0 becomes 1 with the yellowish background. Tapping again returns
        // it to 0 and a transparent background.
        if(flag_show_hidden_options == 1) {
            flag_show_hidden_options = 0;
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        } else {
                holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.yellowish));
                flag_show_hidden_options = 1;
        }
    }

    /**
     * Lets a user who has both a current and a future subscription choose which one to edit meals
     * for. The explanatory message appears only the first time the dialog is shown.
     */
    private void openFutureSubscriptionDialog() {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_future_subscription);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        CardView cv_current = dialog.findViewById(R.id.cv_current);
        CardView cv_future = dialog.findViewById(R.id.cv_future);
        Button btn_action = dialog.findViewById(R.id.btn_action);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);

        // The key defaults to 1 when absent, so the first showing displays tv_msg and stores 0.
        // Every later showing hides it, even in a new session.
        if(sharedPrefs.getInt("FLAG_FUTURE_SUBSCRIPTION_DIALOG_FIRST_TIME", 1) == 1){
            editor.putInt("FLAG_FUTURE_SUBSCRIPTION_DIALOG_FIRST_TIME", 0);
            editor.commit();
            tv_msg.setVisibility(View.VISIBLE);
        }else{
            tv_msg.setVisibility(View.GONE);
        }

        // The dialog is dismissed before navigating so it does not stay over the new fragment. The
        // two cards differ only in the context string passed on.
        cv_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoMealsSelectionScreen("current_subscription");
            }
        });

        // The string "future_subscription" is passed as MealsSelection's "context" argument. The
        // current card passes "current_subscription" instead.
        cv_future.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoMealsSelectionScreen("future_subscription");
            }
        });

        // The action button only closes the dialog. Nothing is written and no screen opens.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens MealsSelection with the given context string under the "context" argument. The callers
     * pass "current_subscription" or "future_subscription".
     */
    private void gotoMealsSelectionScreen(String context){
        // Status 1 is stored on every path into meal selection, including from the
        // future-subscription dialog, unless the subscription is frozen (3).
        if (sharedPrefs.getInt(SUBSCRIPTION_STATUS, 0) != 3)
            editor.putInt(SUBSCRIPTION_STATUS, 1);
        editor.commit();

        MealsSelection fragment = new MealsSelection();
        Bundle args = new Bundle();
        args.putString("context",context);
        fragment.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        //Tell the transaction to use the new animation.
        transaction.setCustomAnimations(
                android.R.anim.slide_in_left,  // enter
                android.R.anim.slide_out_right, // exit
                android.R.anim.slide_in_left,   // popEnter
                android.R.anim.slide_out_right  // popExit
        );
        // Unlike the other destinations, this uses add rather than replace. The previous content
        // fragment stays in the container under MealsSelection, and popping back removes only the
        // added one.
        transaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }
}
