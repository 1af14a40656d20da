package net.brivaria.babydobox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub server on a free port for each test, the server setting
 * pointing the app at it, and the few moves a user makes (launch, tap, type, wait).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds (Volley answers arrive there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets pending requests finish and their answers be delivered. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity startMain(String lang, Intent intent) {
        prefs().edit().putString("LANG_SETTING", lang).commit();
        Intent start = intent != null ? intent
                : new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Test set-up straight to the server (not through the app): a POST with a JSON body. */
    protected JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** An account made on the server; returns its api_token. */
    protected String register(String mobile, String password) throws Exception {
        JSONObject reply = post("/api/v3/user/register",
                new JSONObject().put("mobile_number", mobile).put("password", password));
        return reply.getJSONObject("data").getJSONObject("user").getString("api_token");
    }

    /** The server's sign-in reply, straight from the server. */
    protected JSONObject login(String mobile, String password) throws Exception {
        return post("/api/v3/user/login", new JSONObject().put("mobile_number", mobile).put("password", password));
    }

    /**
     * A subscriber whose order (package 1, its first duration, from today+3) is set paid the way the
     * backend would after a payment: by test code alone, never through the app or the stub's page.
     * Returns the api_token.
     */
    protected String paidSubscriber(String mobile, String password) throws Exception {
        String token = register(mobile, password);
        post("/payment2", new JSONObject().put("api_token", token).put("package_id", "1")
                .put("package_duration_id", "1").put("starting_date", LocalDate.now().plusDays(3).toString()));
        server.activateOrder(server.latestOrderId(mobile));
        return token;
    }

    /**
     * A row of the drawer's list (MenuFragment), scrolled into view; rows 5-13 show once row 4,
     * "more", is tapped.
     */
    protected static TextView drawerRow(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_menu);
        waitFor("drawer row " + position, () -> {
            list.scrollToPosition(position);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && holder.itemView.getVisibility() == View.VISIBLE;
        });
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_menuList);
    }

    protected static void tapDrawerRow(MainActivity activity, int position) {
        drawerRow(activity, position).performClick();
        settle();
    }

    /** MainActivity in English, signed in through the sign-in screen as a user would; ends on QuickView. */
    protected static MainActivity signIn(String mobile, String password) {
        MainActivity activity = startMain("en", null);
        waitForScreen(activity, MainFragment.class);
        click(activity, R.id.btn_action2);
        waitForScreen(activity, SignInFragment.class);
        type(activity, R.id.et_mobile, mobile);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_signin);
        waitForScreen(activity, QuickView.class);
        settle();
        return activity;
    }

    protected static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    protected static void waitForScreen(FragmentActivity activity, Class<? extends Fragment> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(content(activity))
                && content(activity).getView() != null);
    }

    /** The app's request queue, stopped: what is sent waits until {@code start()}, as on a slow network. */
    protected static RequestQueue heldRequests(Context context) throws Exception {
        Field field = MySingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(MySingleton.getInstance(context));
        queue.stop();
        return queue;
    }

    /** Taps the button and goes Back before the reply comes; the reply then reaches a closed screen. */
    protected static void leaveBeforeTheReply(FragmentActivity activity, View button) throws Exception {
        RequestQueue queue = heldRequests(activity);
        button.performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the slide-out ends
        queue.start();
        settle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no visible view " + activity.getResources().getResourceEntryName(id),
                view != null && view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The visible view tree with ids and texts, one view a line (used by the start, too). */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a generated id has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
