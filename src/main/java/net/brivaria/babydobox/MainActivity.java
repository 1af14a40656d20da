/*
 * Hosts the app's content and menu fragments inside a DuoDrawerLayout. onCreate applies the
 * LANG_SETTING language before anything is inflated, starts a remote version check and wires the
 * WhatsApp button. It then picks the first content fragment in a fixed priority: a "context"
 * intent extra first, then a stored webViewUrl, then the login status. The drawer button opens the
 * menu from the right for Arabic and from the left otherwise. The home button swaps QuickView into
 * the content area.
 */
package net.brivaria.babydobox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.winsontan520.wversionmanager.OnReceiveListener;
import com.winsontan520.wversionmanager.WVersionManager;

import java.util.ArrayList;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

/**
 * Host activity. It picks the first content fragment from intent extras, a saved payment URL or
 * the login state. It adds the menu fragment on first creation and sets up the drawer.
 */
public class MainActivity extends AppCompatActivity {

    private ArrayList<String> mTitles = new ArrayList<>();
    DuoDrawerLayout drawerLayout;
    Toolbar toolbar;
    /**
     * Holds the "context" intent extra as a string; it is not an Android Context.
     */
    String context = "";
    FrameLayout drawer_button, fl_home, fl_back;
    int logged_in_status = 0;
    AppEventsLogger logger;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    LinearLayout ll_menu_root_1;
    String notify_type = "";
    String whatsapp = "";
    String languageToLoad = "";

    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private String payment_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read and the language applied before super.onCreate and setContentView,
        // so whatever AppHelper.setAppLang changes is in place before any view inflates.
        sharedPrefs = getSharedPreferences("net.brivaria.babydobox", MODE_PRIVATE);
        // Falls back to "ar" when IntroActivity has never stored a choice.
        languageToLoad = sharedPrefs.getString("LANG_SETTING", "ar");
        AppHelper.setAppLang(MainActivity.this, languageToLoad);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fl_home = (FrameLayout) findViewById(R.id.fl_home);
        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        // The "" default makes the payment branch below fall through when nothing is stored.
        payment_url = sharedPrefs.getString("webViewUrl", "");
        WVersionManager versionManager = new WVersionManager(this);
        versionManager.setVersionContentUrl("https://api.example/api/v3/getSettings");
        versionManager.checkVersion();
        versionManager.setReminderTimer(1440);

        versionManager.setOnReceiveListener(new OnReceiveListener() {

            @Override
            public boolean onReceive(int update_status, boolean isCheckUpdateOnly, String
                    dontShowAlert) {
                // The listener returns true for every update status it receives.
                return true;
            }
        });
        logger = AppEventsLogger.newLogger(this);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The fixed fallback number is used only when AppHelper.whatsapp is empty.
        if (!AppHelper.isEmptyString(AppHelper.whatsapp))
            whatsapp = AppHelper.whatsapp;
        else
            whatsapp = "96500000000";
        fab.setOnClickListener(view -> AppHelper.whatsapp(MainActivity.this, whatsapp));
        // An intent carrying "context" takes priority over the payment URL and the default
        // screens. If its value is not "notification", this block adds no content fragment at all.
        if (getIntent().hasExtra("context")) {
            context = getIntent().getStringExtra("context");
            notify_type = getIntent().getStringExtra("notify_type");
            Log.d("DEBUGAPI", "context >> " + context);
            // A logged-out user opening a notification gets SignInFragment, with context and
            // notify_type passed on as arguments.
            if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("notification") && logged_in_status == 0) {
                SignInFragment signInFragment = new SignInFragment();
                Bundle bundle = new Bundle();
                bundle.putString("context", context);
                bundle.putString("notify_type", notify_type);
                signInFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.content_container, signInFragment).commit();
            } else if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("notification") && logged_in_status == 1) {
                FrameLayout fl_drawer = (FrameLayout) findViewById(R.id.fl_drawer);
                fl_drawer.setVisibility(View.VISIBLE);
                // notify_type "renew" opens RenewSubscription; any other value, including null or
                // empty, opens NotificationsFragment.
                if (!AppHelper.isEmptyString(notify_type) && notify_type.equalsIgnoreCase("renew")) {
                    RenewSubscription renewSubscription = new RenewSubscription();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_container, renewSubscription).commit();
                } else {
                    NotificationsFragment notificationsFragment = new NotificationsFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_container, notificationsFragment).commit();
                }
            }
        } else if (!AppHelper.isEmptyString(payment_url)) {

            Bundle bundle = new Bundle();
            bundle.putString("payurl", payment_url);
            // A non-empty stored webViewUrl reopens PaymentFragment with it under the "payurl"
            // key. This check does not depend on savedInstanceState.
            AppHelper.goToScreen(MainActivity.this, new PaymentFragment(), bundle);
        } else if (savedInstanceState == null) {
            // Status 1 shows QuickView; any other value, including the default 0, shows
            // MainFragment.
            if (logged_in_status == 1) {
                getSupportFragmentManager().beginTransaction().add(R.id.content_container,
                        new QuickView()).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.content_container, new MainFragment()).commit();
            }
        }
        // The menu fragment is added on every path of a first creation, independent of the
        // content fragment chosen above. On recreation the restored one is kept.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.menu_container, new MenuFragment()).commit();
        // Initialize the views
        drawer_button = (FrameLayout) findViewById(R.id.fl_drawer);
        drawerLayout = (DuoDrawerLayout) findViewById(R.id.drawer);
        DuoDrawerToggle duoDrawerToggle = new DuoDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        //Drawer layout listener to sync the state of the toggle
        drawerLayout.setDrawerListener(duoDrawerToggle);
        duoDrawerToggle.syncState();

        // The toggle's own indicator is hidden; drawer_button below opens the drawer instead.
        duoDrawerToggle.setDrawerIndicatorEnabled(false);
        drawer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu root is looked up on each click and made visible before the drawer
                // opens.
                ll_menu_root_1 = (LinearLayout) findViewById(R.id.ll_menu_root_1);
                ll_menu_root_1.setVisibility(View.VISIBLE);
                // Arabic opens the drawer from the right side, matching the right-to-left layout.
                if (AppHelper.isAr(MainActivity.this)) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        fl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever content fragment is shown without a back stack entry, so Back
                // does not return to it.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_container,
                        new QuickView()).commit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends one fixed event name through the Facebook AppEventsLogger created in onCreate.
     */
    public void logTestRun() {
        logger.logEvent("test run");
    }
}
