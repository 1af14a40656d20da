/*
 * Exercises a signed-in user's account screens end to end: the home screen's refresh and tiles,
 * editing personal details and both addresses, the profile photo, changing the password, the chat
 * button, the update prompt and the launch ad. Tests create accounts with register or
 * paidSubscriber, sign in, and act through the UI. They then compare the screen with shared
 * preferences and with the account the server returns from getUserDetail. openEditProfile,
 * pickArea, choose and clickText carry the shared moves. A @Before/@After pair turns Robolectric's
 * real spinner selection on for each test and clears it afterwards.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

/** Home refresh, profile, photo, password, WhatsApp, update prompt and the ad screen, as a user goes through them. */
public class ProfileJobsTest extends AppTestCase {

    /** Spinners tell their listeners of a selection after layout, with the selected row's view, as on a device. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnerSelectionBackToDefault() {
        // System properties are JVM-wide, so clearing the setting after each test keeps it from
        // changing spinner behaviour in later test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private JSONObject account() throws Exception {
        // Reads the account with the token the app stored at sign-in, so it sees exactly what the
        // app saved.
        return post("/api/v3/user/getUserDetail", new JSONObject().put("api_token", prefs().getString("API_TOKEN", "")))
                .getJSONObject("data").getJSONObject("user");
    }

    private static String fields(JSONObject o, String keys) throws Exception {
        StringBuilder out = new StringBuilder();
        // Joins the named fields with "|"; for example, keys "username email" give "value|value".
        // getString throws when a key is absent.
        for (String k : keys.split(" ")) out.append(out.length() > 0 ? "|" : "").append(o.getString(k));
        return out.toString();
    }

    /** The drawer's avatar, as a user taps it: opens a new EditProfile and waits for the server's areas. */
    private static void openEditProfile(MainActivity a) {
        // The screen on top before the tap is remembered, so that on a second visit the wait
        // requires a new EditProfile and not the old one.
        Fragment before = content(a);
        click(a, R.id.fl_drawer);
        a.findViewById(R.id.menu_container).findViewById(R.id.iv_profile).performClick();
        waitFor("EditProfile", () -> content(a) != before && content(a) instanceof EditProfile && content(a).getView() != null);
        // The form is usable only once the server's areas have filled the weekday area spinner.
        waitFor("areas", () -> ((Spinner) a.findViewById(R.id.ss_areas_weekday)).getAdapter().getCount() > 0);
        settle();
    }

    /** Taps an area spinner, searches the area and picks it from the list. */
    private static void pickArea(MainActivity a, int spinner, String title) {
        click(a, spinner);
        // The area picker is the latest AlertDialog. Its view holds the search field first and the
        // filtered list second, and the first filtered row is picked.
        ViewGroup list = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) list.getChildAt(0)).setText(title);
        ((ListView) list.getChildAt(1)).performItemClick(null, 0, 0);
        settle();
    }

    private static void choose(MainActivity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // Selects by the adapter's position of the text; getPosition gives -1 for a text that is
        // not in the adapter.
        s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(item));
        settle();
    }

    private static void clickText(View root, String label) {
        // Depth first: every TextView whose text equals the label is clicked, and the search goes
        // on after a match. The looper is idled after each visited view.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) root.performClick();
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), label);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- home

    @Test
    public void homeRefreshesTheAccountEachTimeItShowsAndItsTilesFollowTheSubscription() throws Exception {
        paidSubscriber("55551001", "secret1");
        MainActivity a = signIn("55551001", "secret1");
        // Sign-in stored an active subscription and package 1.
        assertEquals(1, prefs().getInt("SUBSCRIPTION_STATUS", -1));
        assertEquals("1", prefs().getString("PACKAGE_ID", ""));
        click(a, R.id.ll_renew);
        waitForScreen(a, RenewSubscription.class);
        // The name is changed on the server while the renew screen is open, so only a refresh on
        // returning home can show it.
        post("/api/v3/user/updatePersonalinfo", new JSONObject()
                .put("api_token", prefs().getString("API_TOKEN", "")).put("username", "Mona"));
        a.onBackPressed();
        waitForScreen(a, QuickView.class);
        waitFor("refreshed name", () -> "Mona".equals(prefs().getString("USERNAME", "")));
        settle();
        assertEquals("Mona", text(a, R.id.tv_name));
        click(a, R.id.ll_food_menu);
        waitForScreen(a, MealsSelection.class);
        // The food-menu tile opens the plan for the current subscription.
        assertEquals("current_subscription", content(a).getArguments().getString("context"));
    }

    @Test
    public void withoutAPackageTheTilesLeadToTheDemoAndAnExpiredSessionShowsTheServersMessage() throws Exception {
        register("55551002", "secret2");
        MainActivity a = signIn("55551002", "secret2");
        // Status 0 means no subscription, so the tiles lead to the demo packages.
        assertEquals(0, prefs().getInt("SUBSCRIPTION_STATUS", -1));
        click(a, R.id.ll_food_menu);
        waitForScreen(a, FoodPackages.class);
        assertEquals("demo", content(a).getArguments().getString("screen_context"));
        a.onBackPressed();
        click(a, R.id.ll_renew);
        waitForScreen(a, FoodPackages.class);
        // An invalid stored token makes the home refresh fail, and the server's message shows as a
        // toast.
        prefs().edit().putString("API_TOKEN", "expired").commit();
        a.onBackPressed();
        waitForScreen(a, QuickView.class);
        waitFor("server message", () -> "Your session has expired, please sign in again".equals(toast()));
    }

    // ---- edit profile

    @Test
    public void editProfileSavesPersonalDetailsAndBothAddressesAndShowsThemOnTheNextVisit() throws Exception {
        register("55551003", "secret3");
        MainActivity a = signIn("55551003", "secret3");
        openEditProfile(a);
        click(a, R.id.iv_edit_personal_info);
        type(a, R.id.et_username, "Mona");
        type(a, R.id.et_email, "mona@mail.example");
        type(a, R.id.et_weight, "70");
        type(a, R.id.et_height, "165");
        choose(a, R.id.sp_gender, string(R.string.female));
        choose(a, R.id.sp_day, "5");
        // Entry 3 of the month array comes back from the server as month 03 in the dob.
        choose(a, R.id.sp_month, a.getResources().getStringArray(R.array.month)[3]);
        choose(a, R.id.sp_year, "1990");
        click(a, R.id.btn_save_personal_info);
        waitFor("personal saved", () -> "Mona".equals(text(a, R.id.tv_name)));
        assertEquals("Data updated", toast());

        click(a, R.id.iv_edit_address_info);
        pickArea(a, R.id.ss_areas_weekday, "Hawally");
        type(a, R.id.et_name_weekday, "Mona Ali");
        type(a, R.id.et_mobile_weekday, "55009911");
        type(a, R.id.et_block_weekday, "4");
        type(a, R.id.et_street_weekday, "Tunis St");
        type(a, R.id.et_house_weekday, "12");
        // The weekend toggle shows the separate weekend address fields.
        click(a, R.id.tv_weekend_toggle);
        assertTrue(a.findViewById(R.id.et_name_weekend).isShown());
        type(a, R.id.et_name_weekend, "Mona Home");
        pickArea(a, R.id.ss_areas_weekend, "Salmiya");
        type(a, R.id.et_mobile_weekend, "55009922");
        type(a, R.id.et_block_weekend, "10");
        type(a, R.id.et_street_weekend, "Salem St");
        type(a, R.id.et_house_weekend, "7");
        click(a, R.id.btn_save_address_info);
        // AREA_WORK_ID reaching 2 in preferences marks the address save as done.
        waitFor("addresses saved", () -> "2".equals(prefs().getString("AREA_WORK_ID", "")));

        JSONObject user = account();
        assertEquals("Mona|mona@mail.example|70|165|Female|1990-03-05", fields(user, "username email weight height sex dob"));
        // The server holds the weekday area as 2 and the weekend area as 1.
        // is_weekend_address_same is 0 because separate weekend fields were filled.
        assertEquals("2|Mona Ali|55009911|4|Tunis St|12|1|Mona Home|55009922|10|Salem St|7|0", fields(user, "area_work_id fullname_work "
                + "phone_work block_work street_work house_number_work area_id fullname phone block street house_number is_weekend_address_same"));

        // A second visit reloads the form from the server, and the saved values must come back
        // into the fields and spinners.
        openEditProfile(a);
        assertEquals("Mona|mona@mail.example|70|Tunis St|Salem St", text(a, R.id.et_username) + "|" + text(a, R.id.et_email)
                + "|" + text(a, R.id.et_weight) + "|"
                + text(a, R.id.et_street_weekday) + "|" + text(a, R.id.et_street_weekend));
        assertEquals("Hawally", ((Spinner) a.findViewById(R.id.ss_areas_weekday)).getSelectedItem());
        assertEquals("Salmiya", ((Spinner) a.findViewById(R.id.ss_areas_weekend)).getSelectedItem());
        assertEquals("1990", ((Spinner) a.findViewById(R.id.sp_year)).getSelectedItem());
    }

    @Test
    public void aNewPhotoIsUploadedAndAskedForAgainOnTheNextVisit() throws Exception {
        register("55551004", "secret4");
        MainActivity a = signIn("55551004", "secret4");
        openEditProfile(a);
        click(a, R.id.iv_select_img);
        // The image-source picker is a DialogFragment tagged PickImageDialog; its camera option is
        // found by its text.
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        clickText(picker.getView(), string(R.string.camera_button_text));
        // The capture intent is not served; the test answers it with a 40x30 red bitmap in the
        // data extra, the form a capture without an output file returns.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor("photo uploaded", () -> prefs().getString("PROFILE_IMAGE", "").contains("uploads/profile/"));
        assertEquals("Profile picture updated", toast());
        String path = account().getString("profile_image");
        // The app stores the server's relative path behind a fixed base URL.
        assertEquals("https://app.example/" + path, prefs().getString("PROFILE_IMAGE", ""));
        try (InputStream stored = new URL(server.url() + "/" + path).openStream()) {
            // Bytes 1 to 3 of a PNG file spell PNG, after its leading 0x89 byte, so the server
            // stored the photo as PNG.
            assertEquals("PNG", new String(stored.readAllBytes(), 1, 3));
        }

        openEditProfile(a);   // once crashed here: the photo's drawable was read before Glide had it
        // A DrawableImageViewTarget returns the Glide request attached to the image view. Its
        // private model field is read by reflection to confirm the stored photo URL was requested.
        Object request = new DrawableImageViewTarget(content(a).getView().findViewById(R.id.iv_profile)).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(prefs().getString("PROFILE_IMAGE", ""), model.get(request));
    }

    @Test
    public void sameAddressNeedsTheWeekdayAddressInOrderThenCopiesIt() throws Exception {
        register("55551006", "secret6");
        MainActivity a = signIn("55551006", "secret6");
        openEditProfile(a);
        click(a, R.id.iv_edit_address_info);
        // steps[i] is the field and value entered before the i-th tap of the same-address toggle,
        // and messages[i] is the toast that tap must show. Each tap thus names the first missing
        // field, in the order name, mobile, area, block, house, street. Step 0 enters nothing, and
        // the last step has no message because that tap copies the address. For example, at i = 3
        // the area is picked and the toast asks for the block.
        String[][] steps = {{"", null}, {"et_name_weekday", "Mona"}, {"et_mobile_weekday", "55009911"}, {"area", "Jabriya"},
                {"et_block_weekday", "4"}, {"et_house_weekday", "12"}, {"et_street_weekday", "Tunis St"}};
        int[] messages = {R.string.name_weekday_is_required, R.string.mobile_weekday_is_required,
                R.string.please_enter_area_weekday, R.string.block_weekday_is_required,
                R.string.house_weekday_is_required, R.string.street_weekday_is_required};
        for (int i = 0; i < steps.length; i++) {
            if (steps[i][0].equals("area")) pickArea(a, R.id.ss_areas_weekday, steps[i][1]);
            else if (i > 0) type(a, a.getResources().getIdentifier(steps[i][0], "id", a.getPackageName()), steps[i][1]);
            click(a, R.id.tv_same_address_toggle);
            if (i < messages.length) assertEquals(string(messages[i]), toast());
        }
        settle();
        // After the last tap, the weekend fields and the area hold copies of the weekday ones.
        assertEquals("Tunis St|12|55009911", text(a, R.id.et_street_weekend) + "|" + text(a, R.id.et_house_weekend)
                + "|" + text(a, R.id.et_mobile_weekend));
        assertEquals("Jabriya", ((Spinner) a.findViewById(R.id.ss_areas_weekend)).getSelectedItem());
    }

    // ---- change password

    @Test
    public void afterAChangeOnlyTheNewPasswordSignsIn() throws Exception {
        register("55551005", "oldpass");
        MainActivity a = signIn("55551005", "oldpass");
        openEditProfile(a);
        // Clicking et_change_password opens the change-password screen.
        click(a, R.id.et_change_password);
        waitForScreen(a, ChangePassword.class);
        type(a, R.id.et_current_password, "oldpass");
        type(a, R.id.et_new_password, "newpass");
        type(a, R.id.et_confirm_password, "newpass");
        click(a, R.id.btn_change_password);
        waitFor("back on the profile", () -> content(a) instanceof EditProfile && content(a).getView() != null);
        assertEquals("Password changed", toast());

        click(a, R.id.fl_drawer);
        click(a, R.id.iv_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitForScreen(a, MainFragment.class);
        click(a, R.id.btn_action2);
        waitForScreen(a, SignInFragment.class);
        type(a, R.id.et_mobile, "55551005");
        type(a, R.id.et_password, "oldpass");
        click(a, R.id.btn_signin);
        // The old password is refused after the change.
        waitFor("refused", () -> "Wrong mobile number or password".equals(toast()));
        type(a, R.id.et_password, "newpass");
        click(a, R.id.btn_signin);
        waitForScreen(a, QuickView.class);
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void changePasswordChecksTheFieldsInOrderAndShowsTheServersRefusal() throws Exception {
        register("55551007", "secret7");
        MainActivity a = signIn("55551007", "secret7");
        openEditProfile(a);
        click(a, R.id.et_change_password);
        waitForScreen(a, ChangePassword.class);
        // Each empty or mismatched field is caught with its own toast, one per tap, in the order
        // current, new, confirm, match.
        click(a, R.id.btn_change_password);
        assertEquals(string(R.string.current_password_required), toast());
        type(a, R.id.et_current_password, "wrong");
        click(a, R.id.btn_change_password);
        assertEquals(string(R.string.new_password_required), toast());
        type(a, R.id.et_new_password, "newpass");
        click(a, R.id.btn_change_password);
        assertEquals(string(R.string.confirm_password_required), toast());
        type(a, R.id.et_confirm_password, "other");
        click(a, R.id.btn_change_password);
        assertEquals(string(R.string.new_confirm_password_dont_match), toast());
        type(a, R.id.et_confirm_password, "newpass");
        click(a, R.id.btn_change_password);
        waitFor("server's refusal", () -> "The current password is wrong".equals(toast()));
        assertTrue(content(a) instanceof ChangePassword);
        // The login endpoint still refuses the new password with 401, so the refused change left
        // the password as it was.
        assertEquals(401, post("/api/v3/user/login", new JSONObject().put("mobile_number", "55551007")
                .put("password", "newpass")).getInt("status"));
        // After leaveBeforeTheReply with the change button, EditProfile must be the screen on top.
        leaveBeforeTheReply(a, content(a).getView().findViewById(R.id.btn_change_password));
        assertTrue(content(a) instanceof EditProfile);
    }

    // ---- WhatsApp

    @Test
    public void whatsappButtonOpensAChatWithTheSupportNumber() {
        MainActivity a = startMain("en", null);
        click(a, R.id.fab);
        // The fab starts a VIEW intent whose URI carries the support number as its phone query
        // parameter.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("96500000000", chat.getData().getQueryParameter("phone"));
    }

    // ---- update prompt

    @Test
    public void updatePromptShowsOnlyWhenTheServerHasANewerVersion() throws Exception {
        server.settings().put("version_code", 2);   // the app's manifest has versionCode 1
        startMain("en", null);
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("A new version of the app is available"));
        // With the server's version equal to the app's, a second launch adds no dialog, and only
        // the first prompt remains among the shown dialogs.
        server.settings().put("version_code", 1);
        startMain("en", null);
        settle();
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // ---- ad screen

    @Test
    public void launchWithAdPhotosShowsTheAdAndItsCloseButtonLeadsToTheMainScreen() {
        // The launch intent carries ad photo URLs for each language and a link to open.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("photoEn", server.url() + "/images/ad-en.png")
                .putExtra("photoAr", server.url() + "/images/ad-ar.png")
                .putExtra("link", "https://offers.example/week");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Choosing a language with the ad extras present starts AdActivity.
        click(intro, R.id.tv_en);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so each recorded intent is used to build
        // the next activity by hand.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, next).setup().get();
        waitFor("ad photo", () -> ((ImageView) ad.findViewById(R.id.iv_ad)).getDrawable() != null);
        click(ad, R.id.iv_ad);
        // Tapping the ad photo opens the link from the launch intent.
        assertEquals("https://offers.example/week", shadowOf(ad).getNextStartedActivity().getDataString());
        click(ad, R.id.btn_close);
        assertTrue(ad.isFinishing());
        // Closing the ad finishes it and starts MainActivity, which is built from that intent to
        // check that its main screen shows.
        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitForScreen(m, MainFragment.class);
    }
}
