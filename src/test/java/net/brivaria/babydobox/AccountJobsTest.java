/*
 * Drives MainActivity under Robolectric through the account flows: typing into fields, clicking
 * views and waiting for fragments. Each test then checks the visible screen, toasts and the
 * LANG_SETTING, API_TOKEN, MOBILE_NUMBER and LOGGED_IN_STATUS preferences. Form checks done on the
 * device are asserted right after a click, while server replies are awaited with waitFor or
 * waitForScreen. Each test uses a different mobile number, so no two tests register the same one.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;


import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs as a user runs them: language switch, sign up, sign in, forgot password, sign out. */
public class AccountJobsTest extends AppTestCase {

    /**
     * From the main screen, the second action button leads to the sign-in form; tests that start
     * signed out reach the form through here.
     */
    private static void openSignIn(MainActivity activity) {
        waitForScreen(activity, MainFragment.class);
        click(activity, R.id.btn_action2);
        waitForScreen(activity, SignInFragment.class);
    }

    /** Taps a row of the drawer's list (rows after 4 show once "more" is expanded). */
    private static void tapMenuRow(MainActivity activity, int position) {
        // The drawer must be open before any of its rows can be found and shown.
        click(activity, R.id.fl_drawer);
        if (position > 4) tapDrawerRow(activity, 4);
        View row = drawerRow(activity, position);
        // performClick on a View runs its listener even when the view is hidden, so this check
        // stops a tap on a collapsed row from passing unnoticed.
        assertTrue(row.isShown());
        row.performClick();
        // Lets the work posted by the tap run before the caller checks the result.
        settle();
    }

    @Test
    public void drawerLanguageRowRestartsInTheOtherLanguage() {
        MainActivity main = startMain("en", null);
        waitForScreen(main, MainFragment.class);
        // Row 10 switches language. Starting in en, it stores ar, finishes the activity and starts
        // a new one; the second tap switches back to en.
        tapMenuRow(main, 10);
        assertTrue(main.isFinishing());
        assertEquals("ar", prefs().getString("LANG_SETTING", ""));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the next activity is
        // built from that intent by hand.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForScreen(again, MainFragment.class);
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.getWindow().getDecorView().getLayoutDirection());
        tapMenuRow(again, 10);
        assertTrue(again.isFinishing());
        assertEquals("en", prefs().getString("LANG_SETTING", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpCreatesTheAccountAndShowsQuickView() throws Exception {
        // The device token is stored before launch so sign-up sends it; a fresh login reply is
        // later expected to carry the same value.
        prefs().edit().putString("FCM_TOKEN", "device-55550101").commit();
        MainActivity main = startMain("en", null);
        openSignIn(main);
        click(main, R.id.tv_signup);
        waitForScreen(main, SignUpFragment.class);
        type(main, R.id.et_mobile, "55550101");
        type(main, R.id.et_password, "secret1");
        type(main, R.id.et_confirm_password, "secret1");
        click(main, R.id.iv_terms);
        click(main, R.id.btn_signup);
        waitForScreen(main, QuickView.class);
        assertEquals("Registration done", toast());
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
        // This assertion holds only if a later login returns the same api_token that the app
        // stored at sign-up.
        JSONObject reply = login("55550101", "secret1");
        assertEquals(200, reply.getInt("status"));
        assertEquals(reply.getJSONObject("data").getJSONObject("user").getString("api_token"), prefs().getString("API_TOKEN", ""));
        assertEquals("device-55550101", reply.getJSONObject("data").getJSONObject("user").getString("deviceToken"));
    }

    @Test
    public void signUpChecksEachFieldTermsAndAnExistingMobile() throws Exception {
        // The number is registered beforehand, so the final submit reaches the server's duplicate
        // refusal.
        register("55550102", "taken1");
        MainActivity main = startMain("en", null);
        openSignIn(main);
        click(main, R.id.tv_signup);
        waitForScreen(main, SignUpFragment.class);
        // The checks run in a fixed order: mobile, password, confirm password, matching, terms.
        // Each toast appears only once every earlier field is filled.
        click(main, R.id.btn_signup);
        assertEquals(string(R.string.mobile_is_required), toast());
        type(main, R.id.et_mobile, "55550102");
        click(main, R.id.btn_signup);
        assertEquals(string(R.string.password_is_required), toast());
        type(main, R.id.et_password, "pass1");
        click(main, R.id.btn_signup);
        assertEquals(string(R.string.confirm_password_is_required), toast());
        type(main, R.id.et_confirm_password, "pass2");
        click(main, R.id.btn_signup);
        assertEquals(string(R.string.confirm_password_and_password_dont_match), toast());
        type(main, R.id.et_confirm_password, "pass1");
        click(main, R.id.btn_signup);
        assertEquals(string(R.string.please_accept_terms_conditions), toast());
        click(main, R.id.iv_terms);
        click(main, R.id.btn_signup);
        // The server's message arrives asynchronously, so it is awaited rather than asserted right
        // after the click.
        waitFor("server message", () -> "This mobile number is already registered".equals(toast()));
        assertTrue(content(main) instanceof SignUpFragment);
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));

        click(main, R.id.tv_terms);
        waitForScreen(main, About.class);
        assertEquals("terms-and-conditions", content(main).getArguments().getString("context"));

        main.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(main, SignUpFragment.class);
        type(main, R.id.et_mobile, "55550109");
        // The reply for an unregistered number comes after the screen is left. The late reply must
        // neither sign in nor change the screen away from sign-in.
        leaveBeforeTheReply(main, content(main).getView().findViewById(R.id.btn_signup));
        assertTrue(content(main) instanceof SignInFragment);
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void signInStoresTheProfileAndShowsQuickView() throws Exception {
        String token = register("55550103", "secret3");
        prefs().edit().putString("LANG_SETTING", "en").commit();
        // The activity is built directly instead of through startMain so the controller is kept
        // for pausing and stopping it.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        openSignIn(main);
        type(main, R.id.et_mobile, "55550103");
        type(main, R.id.et_password, "secret3");
        // Requests are held so the reply can be released while the activity is stopped.
        RequestQueue held = heldRequests(main);
        click(main, R.id.btn_signin);
        app.pause().stop();                    // away to another app before the reply, then back
        held.start();
        settle();
        // The reply was handled while stopped, yet QuickView must appear once the activity
        // resumes.
        app.start().resume();
        waitForScreen(main, QuickView.class);
        assertEquals("Logged in successfully", toast());
        assertEquals(token, prefs().getString("API_TOKEN", ""));
        assertEquals("55550103", prefs().getString("MOBILE_NUMBER", ""));
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void signInChecksFieldsAndShowsTheServersRefusal() throws Exception {
        register("55550104", "secret4");
        MainActivity main = startMain("en", null);
        openSignIn(main);
        click(main, R.id.btn_signin);
        assertEquals(string(R.string.mobile_is_required), toast());
        type(main, R.id.et_mobile, "55550104");
        click(main, R.id.btn_signin);
        assertEquals(string(R.string.password_is_required), toast());
        type(main, R.id.et_password, "wrong");
        click(main, R.id.btn_signin);
        waitFor("server message", () -> "Wrong mobile number or password".equals(toast()));
        assertTrue(content(main) instanceof SignInFragment);
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
        type(main, R.id.et_password, "secret4");
        // The password is correct this time, but leaving before the reply must still end on the
        // main screen and stay signed out.
        leaveBeforeTheReply(main, content(main).getView().findViewById(R.id.btn_signin));
        assertTrue(content(main) instanceof MainFragment);
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void notificationWhileSignedOutLeadsThroughSignInToItsScreen() throws Exception {
        register("55550105", "secret5");
        for (String type : new String[]{"news", "renew"}) {
            // LOGGED_IN_STATUS is reset each pass because the sign-in in the first pass sets it to
            // 1.
            prefs().edit().putInt("LOGGED_IN_STATUS", 0).commit();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("context", "notification").putExtra("notify_type", type);
            MainActivity main = startMain("en", intent);
            waitForScreen(main, SignInFragment.class);
            type(main, R.id.et_mobile, "55550105");
            type(main, R.id.et_password, "secret5");
            click(main, R.id.btn_signin);
            // A renew notification leads to the subscription renewal screen; news leads to the
            // notifications list.
            waitForScreen(main, type.equals("renew") ? RenewSubscription.class : NotificationsFragment.class);
            settle();
        }
    }

    @Test
    public void forgotPasswordResetsThePasswordForARegisteredMobile() throws Exception {
        register("55550106", "old6");
        MainActivity main = startMain("en", null);
        openSignIn(main);
        click(main, R.id.btn_forgot_password);
        waitForScreen(main, ForgotPassword.class);
        type(main, R.id.et_mobile, "55550106");
        // The same button id exists on the forgot-password screen, so this click submits the
        // mobile rather than reopening the form.
        click(main, R.id.btn_forgot_password);
        waitForScreen(main, ResetPassword.class);
        type(main, R.id.et_new_password, "new6");
        type(main, R.id.et_confirm_password, "new6");
        click(main, R.id.btn_reset_password);
        waitForScreen(main, SignInFragment.class);
        type(main, R.id.et_mobile, "55550106");
        type(main, R.id.et_password, "old6");
        click(main, R.id.btn_signin);
        // After the reset, the old password must be refused before the new one is tried.
        waitFor("server message", () -> "Wrong mobile number or password".equals(toast()));
        type(main, R.id.et_password, "new6");
        click(main, R.id.btn_signin);
        waitForScreen(main, QuickView.class);
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void forgotPasswordChecksTheMobileAndShowsTheServersRefusal() throws Exception {
        // Nothing is registered for 55550107, so the server refuses the reset request.
        MainActivity main = startMain("en", null);
        openSignIn(main);
        click(main, R.id.btn_forgot_password);
        waitForScreen(main, ForgotPassword.class);
        click(main, R.id.btn_forgot_password);
        assertEquals(string(R.string.mobile_is_required), toast());
        type(main, R.id.et_mobile, "55550107");
        click(main, R.id.btn_forgot_password);
        waitFor("server message", () -> "This mobile number is not registered".equals(toast()));
        assertTrue(content(main) instanceof ForgotPassword);
        leaveBeforeTheReply(main, content(main).getView().findViewById(R.id.btn_forgot_password));
        assertTrue(content(main) instanceof SignInFragment);
    }

    @Test
    public void signOutFromTheDrawerLeadsToTheGuestScreen() throws Exception {
        register("55550108", "secret8");
        MainActivity main = signIn("55550108", "secret8");
        click(main, R.id.fl_drawer);
        click(main, R.id.iv_logout);
        // Logging out asks for confirmation first; the latest shown dialog holds the yes button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        waitForScreen(main, MainFragment.class);
        // The default of 1 makes the check fail if the key is missing, so sign-out must write 0
        // explicitly.
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 1));
    }
}
