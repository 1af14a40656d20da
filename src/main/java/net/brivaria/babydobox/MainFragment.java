/*
 * Builds the start screen that MainActivity adds when the stored login status is not 1.
 * onCreateView sets the window to full screen and clears the host's toolbar title. It reads the
 * saved device id, user id and API token, and wires two buttons. The first opens FoodPackages in
 * demo mode through AppHelper.goToScreen. The second opens SignInFragment.
 */
package net.brivaria.babydobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MainFragment extends Fragment {

    View v;
    String user_id;
    Context ctx;
    TextView toolbarTextView;
    SharedPreferences sharedPrefs;
    private NotificationAdapter adapter;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String API_TOKEN = "API_TOKEN";
    String device_id = "";
    String api_token = "";
    private FragmentTransaction fragmentTransaction;
    ProgressDialog pd;
    FragmentManager fragmentManager;
    ArrayList<NotificationRecord> arrayList = new ArrayList<NotificationRecord>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private String offset = "0";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.main_screen, container, false);

        // The cast requires the host to be an AppCompatActivity whose layout contains
        // toolbar_title, such as MainActivity.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ctx = getActivity();
        toolbarTextView = (TextView) activity.findViewById(R.id.toolbar_title);
        toolbarTextView.setText("");
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.babydobox",
                Context.MODE_PRIVATE);
        // Each of these is null when its key has never been stored.
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        fragmentManager = getFragmentManager();
        Button actionButton = (Button) v.findViewById(R.id.btn_action);
        Button actionButton2 = (Button) v.findViewById(R.id.btn_action2);
        sharedPrefs.getInt("HAVE_ACCOUNT_STATUS", 0);
        sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        actionButton.setOnClickListener((View view) -> {
            FoodPackages fp = new FoodPackages();
            final Bundle bundle = new Bundle();
            // FoodPackages receives "demo" under both context and screen_context.
            bundle.putString("context", "demo");
            bundle.putString("screen_context", "demo");
            AppHelper.goToScreen(ctx, fp, bundle);
        });
        // SignInFragment is opened with a null bundle, so it gets no arguments from here.
        actionButton2.setOnClickListener((View view) -> AppHelper.goToScreen(ctx, new SignInFragment(), null));
        return v;
    }
}
