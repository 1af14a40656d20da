/*
 * Walks a guest who is not signed in through the packages: reading package cards, the
 * help-me-choose questions, the menu preview calendars, and the subscription dialog through
 * checkout to either the payment page or the gift wheel. Every test starts from packages, which
 * launches MainActivity in a given language and opens the package list. Most tests then open a
 * card and go through its subscription dialog. Screens are fragments stacked over each other, so
 * view and tap look an id up only inside the top screen's view. Results are checked on screen,
 * through Robolectric shadows (dialogs, toasts, started activities, loaded URLs), in shared
 * preferences, and by posting to the test server.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** A guest browses the packages, gets help choosing, previews a menu and subscribes. */
public class PackageJobsTest extends AppTestCase {

    /**
     * Read once when the class loads; every date in these tests is an offset from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void guestBrowsesBothRowsOfPackagesWithDurationsAndPrices() {
        MainActivity a = packages("en");
        // a discount shows the original price above the discounted one; without one, only the price
        assertEquals("Fast Slim 7 days 45 KD 40 KD 14 days 85 KD", card(a, R.id.rv_fast_weight_loss, 0));
        assertEquals("Low Carb 14 days 90 KD 28 days 170 KD 160 KD", card(a, R.id.rv_fast_weight_loss, 1));
        assertEquals("Balanced Life 7 days 50 KD 28 days 180 KD 165 KD", card(a, R.id.rv_recommended, 0));
        assertEquals("Muscle Gain 14 days 110 KD 100 KD 35 days 260 KD 240 KD", card(a, R.id.rv_recommended, 1));
    }

    @Test
    public void helpMeChooseOpensTheSubscriptionDialogWithTheRecommendedPack() {
        MainActivity a = packages("en");
        openCard(a, R.id.rv_fast_weight_loss, 0);   // a card tapped before does not win over the recommendation
        a.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(a, FoodPackages.class);
        settle();
        // On the packages screen, btn_action opens the help-me-choose questions.
        tap(a, R.id.btn_action);
        waitForScreen(a, HelpMeSelectPackageFragment.class);
        settle();
        tap(a, R.id.ll_gradual_weight_loss);
        ViewGroup cards = view(a, R.id.ll_questions_container);
        cards.getChildAt(0).findViewById(R.id.ll_yes).performClick();   // two packs left: the next question
        assertEquals(2, cards.getChildCount());
        cards.getChildAt(0).findViewById(R.id.ll_no).performClick();    // one pack: the follow-up goes
        assertEquals(1, cards.getChildCount());
        tap(a, R.id.btn_continue);
        waitForScreen(a, ResultPackageFragment.class);
        // The result is the recommended pack at its first duration price. No original price is
        // shown, since that duration has no discount.
        assertEquals("Balanced Life", ((TextView) view(a, R.id.tv_package_title)).getText().toString());
        assertEquals("50 KD", ((TextView) view(a, R.id.tv_price_after_discount)).getText().toString());
        assertFalse(view(a, R.id.tv_price).isShown());
        tap(a, R.id.btn_choose_package);
        waitForScreen(a, FoodPackages.class);
        waitFor("packages", () -> ((RecyclerView) view(a, R.id.rv_recommended)).getChildCount() == 2);
        settle();
        // The subscription dialog is the latest dialog, and its pack spinner preselects the
        // recommended pack.
        Spinner pack = ShadowDialog.getLatestDialog().findViewById(R.id.ss_meal_pack);
        Spinner duration = ShadowDialog.getLatestDialog().findViewById(R.id.ss_meal_duration);
        assertEquals(4, pack.getAdapter().getCount());   // one entry per package, however often the list loads
        assertEquals("Balanced Life", pack.getSelectedItem());
        // Duration entries read as weeks followed by the price after discount; for example, 28
        // days at 180 discounted to 165 reads "4 weeks - KD165".
        assertEquals("1 week - KD50", duration.getAdapter().getItem(0));
        assertEquals("4 weeks - KD165", duration.getAdapter().getItem(1));
    }

    @Test
    public void aPackageCardPreviewsTheMenuOfEachDay() {
        MainActivity a = packages("en");
        // The second card of the first row is the Low Carb package.
        openCard(a, R.id.rv_fast_weight_loss, 1);
        assertEquals("Low Carb", ((TextView) view(a, R.id.tv_package_name)).getText().toString());
        // The preview opens on today+3, the first day that can be chosen.
        assertMenuOf(a, TODAY.plusDays(3));
        tapCalendarDay(a, TODAY.plusDays(4));
        waitFor("next day's meals", () -> menuOf(a, TODAY.plusDays(4)));
        assertMenuOf(a, TODAY.plusDays(4));
        tapCalendarDay(a, TODAY.plusDays(2));   // today and the next two days cannot be chosen
        // The refusal is found by searching the dialog's whole rendered view, not a single text
        // field.
        assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(string(R.string.this_date_is_not_valid_selection)));
        ShadowDialog.getLatestDialog().dismiss();

        tap(a, R.id.btn_subscribe);
        // btn_view in the subscription dialog leads to the package's month calendar.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_view).performClick();
        waitForScreen(a, MealsCalendarSelection.class);
        assertEquals("Low Carb", ((TextView) view(a, R.id.tv_package_name)).getText().toString());
        LocalDate day = TODAY.plusDays(5);
        ViewGroup month = view(a, R.id.mcv_meals_calendar);
        // When today+5 falls in the next month, the third view of the first row is tapped so that
        // the following month shows.
        if (day.getMonthValue() != TODAY.getMonthValue()) ((ViewGroup) month.getChildAt(0)).getChildAt(2).performClick();
        // Rows from index 2 hold the weeks, 7 cells each; the cell whose text is the day of month
        // is tapped.
        for (int r = 2; r < month.getChildCount(); r++)
            for (int c = 0; c < 7; c++) {
                TextView cell = (TextView) ((ViewGroup) month.getChildAt(r)).getChildAt(c);
                if (cell.getText().toString().equals("" + day.getDayOfMonth())) cell.performClick();
            }
        waitForScreen(a, DayMeals.class);
        // Waits for a dish of the seeded menu before checking the whole day.
        waitFor("the day's meals", () -> screen(content(a).getView()).contains("\"Caesar salad\""));
        assertMenuOf(a, day);
    }

    @Test
    public void guestSubscribesAndIsSentToTheServersPaymentPage() throws Exception {
        MainActivity a = packages("en");
        openCard(a, R.id.rv_fast_weight_loss, 1);
        tap(a, R.id.btn_subscribe);
        Dialog d = ShadowDialog.getLatestDialog();
        // The start date defaults to today+3.
        assertEquals(TODAY.plusDays(3).toString(), ((TextView) d.findViewById(R.id.et_subscription_start_date)).getText().toString());
        pick(d.findViewById(R.id.ss_meal_duration), "4 weeks - KD160");
        pickDate(d.findViewById(R.id.et_subscription_start_date), TODAY.plusDays(5));
        d.findViewById(R.id.btn_choose_now).performClick();
        waitForScreen(a, FoodDeliveryAddress.class);
        fillCheckout(a, "55551401");
        tap(a, R.id.btn_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        waitForScreen(a, PaymentFragment.class);

        String order = server.latestOrderId("55551401");
        String url = shadowOf((WebView) view(a, R.id.webview)).getLastLoadedUrl();
        // The web view loads the server's payment page for the new order, and that page still
        // reports the order unpaid.
        assertEquals(server.url() + "/pay/" + order, url);
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Status: unpaid"));
        }
        // Checkout signs the guest in; the stored token is then used to read the order and the
        // profile back from the server.
        String token = prefs().getString("API_TOKEN", "");
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
        JSONObject o = post("/api/v3/user/getPaymentHistory", new JSONObject().put("api_token", token))
                .getJSONObject("data").getJSONArray("orders").getJSONObject(0);
        // The joined string holds the order id, package, duration, amount 160, start date today+5
        // and is_paid 0.
        assertEquals(order + " Low Carb 4 weeks 160 " + TODAY.plusDays(5) + " unpaid=0", o.getString("id") + " "
                + o.getString("package_titleEn") + " " + o.getString("duration_titleEn") + " " + o.getString("amount")
                + " " + o.getString("starting_date") + " unpaid=" + o.getString("is_paid"));
        JSONObject user = post("/api/v3/user/getUserDetail", new JSONObject().put("api_token", token))
                .getJSONObject("data").getJSONObject("user");
        // The weekday area and the weekend area are both 2, because the same-address toggle in
        // fillCheckout copied the weekday address.
        assertEquals("2 2 Block 4 guest@mail.example 1990-01-15", user.getString("area_work_id") + " "
                + user.getString("area_id") + " Block " + user.getString("block") + " " + user.getString("email")
                + " " + user.getString("dob"));
    }

    @Test
    public void subscriptionRulesAndTheGiftWheelForAGiftablePackage() throws Exception {
        // Registers the number first, so checkout with it is refused as taken.
        register("55551402", "taken");
        MainActivity a = packages("ar");
        openCard(a, R.id.rv_fast_weight_loss, 0);
        tap(a, R.id.btn_subscribe);
        Dialog d = ShadowDialog.getLatestDialog();
        // In the Arabic locale, the pack spinner preselects the tapped package by its localized
        // title.
        assertEquals("الرشاقة السريعة", ((Spinner) d.findViewById(R.id.ss_meal_pack)).getSelectedItem());
        View start = d.findViewById(R.id.et_subscription_start_date);
        // A start only two days out is refused with a toast, and the field keeps today+3.
        pickDate(start, TODAY.plusDays(2));
        assertTrue(toast().startsWith(string(R.string.min_start_date2)));
        assertEquals(TODAY.plusDays(3).toString(), ((TextView) start).getText().toString());
        d.findViewById(R.id.btn_choose_now).performClick();
        // Continuing without a duration is refused with a toast.
        assertEquals(string(R.string.pack_duration_missing), toast());
        pick(d.findViewById(R.id.ss_meal_duration), "أسبوع - KD40");
        d.findViewById(R.id.btn_choose_now).performClick();
        waitForScreen(a, FoodDeliveryAddress.class);
        assertEquals("40", ((TextView) view(a, R.id.tv_price)).getText().toString());   // the Arabic label dropped, not digits

        fillCheckout(a, "55551402");
        // Fields are checked in order: a confirmation that doesn't match is refused first.
        type(a, R.id.et_confirm_password, "other");
        tap(a, R.id.btn_save);
        assertEquals(string(R.string.confirm_password_and_password_dont_match), toast());
        type(a, R.id.et_confirm_password, "secret1");
        // fillCheckout has already ticked the terms, so this tap unticks them to get the terms
        // toast.
        tap(a, R.id.cb_terms_and_conditions);
        tap(a, R.id.btn_save);
        assertEquals(string(R.string.please_accept_terms_conditions), toast());
        tap(a, R.id.cb_terms_and_conditions);
        tap(a, R.id.btn_save);
        // btn_action confirms the checkout dialog. The server refuses the taken number, and the
        // form stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        waitFor("the server's answer", () -> "This mobile number is already registered".equals(toast()));
        assertTrue(content(a) instanceof FoodDeliveryAddress);

        // A fresh number makes the checkout go through.
        type(a, R.id.et_username, "55551403");
        tap(a, R.id.btn_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        // For this package, checkout finishes the activity and starts the gift-wheel activity, not
        // the payment page.
        waitFor("the gift wheel", a::isFinishing);
        assertEquals(LuckyWinnerSpinnerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The order id and package id 1 are left in preferences for the gift wheel.
        assertEquals(server.latestOrderId("55551403"), prefs().getString("ref_id", ""));
        assertEquals("1", prefs().getString("package_id", ""));
    }

    // ---- moves ----

    private MainActivity packages(String lang) {
        MainActivity a = startMain(lang, null);
        waitForScreen(a, MainFragment.class);
        click(a, R.id.btn_action);
        waitForScreen(a, FoodPackages.class);
        // The list is ready once the recommended row has laid out its two cards.
        waitFor("packages", () -> ((RecyclerView) view(a, R.id.rv_recommended)).getChildCount() == 2);
        return a;
    }

    private static void openCard(MainActivity a, int row, int i) {
        ((RecyclerView) view(a, row)).getChildAt(i).findViewById(R.id.ll_food_package).performClick();
        waitForScreen(a, MealsSelection.class);
        waitFor("the first day's meals", () -> ((ViewGroup) view(a, R.id.ll_meals_container)).getChildCount() == 3);
    }

    /** A view of the screen on top (screens are added over each other, so ids repeat in the activity). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(MainActivity a, int id) {
        // The cast is unchecked; if the caller's expected type does not match the view, a
        // ClassCastException occurs at the assignment.
        return (T) content(a).getView().findViewById(id);
    }

    private static void tap(MainActivity a, int id) {
        View v = view(a, id);
        // Visibility is asserted first, since performClick also works on hidden views and would
        // hide a layout error.
        assertTrue(v.isShown());
        v.performClick();
        // Runs the tasks posted to the main looper, so the click's effects are done before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card's title, then the texts a user sees in its two duration slots, in order. */
    private static String card(MainActivity a, int row, int i) {
        View c = ((RecyclerView) view(a, row)).getChildAt(i);
        StringBuilder s = new StringBuilder(((TextView) c.findViewById(R.id.tv_food_package)).getText());
        // The grandparent of the first price frame holds both duration slots; its visible texts
        // are added depth first.
        shown((View) c.findViewById(R.id.fl_price_1).getParent().getParent(), s);
        return s.toString();
    }

    private static void shown(View v, StringBuilder s) {
        // Stops at any view that is not VISIBLE, so a hidden original price and everything under
        // it are left out.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) s.append(' ').append(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), s);
    }

    private static void tapCalendarDay(MainActivity a, LocalDate day) {
        RecyclerView days = view(a, R.id.calendarRecyclerView);
        // For example, on the 20th, the 23rd is position 22.
        days.scrollToPosition((int) ChronoUnit.DAYS.between(TODAY.withDayOfMonth(1), day));   // the strip starts on the 1st
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView cell = days.getChildAt(i).findViewById(R.id.cellDayText);
            // Cells are matched by their day-of-month text among the laid-out children only; the
            // first match is tapped.
            if (cell.getText().toString().equals("" + day.getDayOfMonth())) {
                days.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no calendar cell for " + day);
    }

    /** The seed serves boiled eggs on odd ISO weekdays and chia pudding on even ones. */
    private static boolean menuOf(MainActivity a, LocalDate day) {
        String s = screen(content(a).getView());
        // ISO weekdays run from Monday 1 to Sunday 7, so even means Tuesday, Thursday or Saturday.
        boolean even = day.getDayOfWeek().getValue() % 2 == 0;
        // Exactly one of the two breakfasts must show for the day, and Berry oatmeal must show
        // every day.
        return s.contains("\"Chia pudding\"") == even && s.contains("\"Boiled eggs plate\"") != even
                && s.contains("\"Berry oatmeal\"");
    }

    private static void assertMenuOf(MainActivity a, LocalDate day) {
        assertTrue("menu of " + day + ":\n" + screen(content(a).getView()), menuOf(a, day));
    }

    /** Picks an item of a searchable spinner the way a user does: search, then tap the row. */
    private static void pick(Spinner spinner, String item) {
        // The click opens the searchable dialog. The search box is the first child of the list's
        // parent.
        spinner.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView rows = find(d.getWindow().getDecorView(), ListView.class);
        ((EditText) ((ViewGroup) rows.getParent()).getChildAt(0)).setText(item);
        // Once the item is typed as the search text, the filtered list must start with it.
        assertEquals(item, rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        settle();
        // The spinner must hold the pick once the dialog row is tapped and the looper settles.
        assertEquals(item, spinner.getSelectedItem());
    }

    /**
     * Depth-first search that returns the first view of the type, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void pickDate(View field, LocalDate date) {
        field.performClick();
        // The cast assumes the field opens an android.app.DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The guest checkout form: account, body details, birth date, weekday address copied to the weekend, terms. */
    private static void fillCheckout(MainActivity a, String mobile) {
        // Waits until the server's six area entries are in, so the area search has rows to match.
        waitFor("areas", () -> ((Spinner) view(a, R.id.ss_areas_weekday)).getAdapter().getCount() == 6);
        type(a, R.id.et_username, mobile);
        type(a, R.id.et_email_guest, "guest@mail.example");
        type(a, R.id.et_password, "secret1");
        type(a, R.id.et_confirm_password, "secret1");
        type(a, R.id.et_height, "170");
        type(a, R.id.et_weight, "70");
        ((Spinner) view(a, R.id.sp_gender)).setSelection(1);
        pickDate(view(a, R.id.tv_date), LocalDate.of(1990, 1, 15));
        type(a, R.id.et_name_weekday, "Guest One");
        type(a, R.id.et_mobile_weekday, mobile);
        type(a, R.id.et_block_weekday, "4");
        type(a, R.id.et_street_weekday, "12");
        type(a, R.id.et_house_weekday, "7");
        // The area is searched by its name in the screen's language.
        pick(view(a, R.id.ss_areas_weekday), AppHelper.isAr(a) ? "حولي" : "Hawally");
        tap(a, R.id.tv_same_address_toggle);
        // The same-address toggle copies the weekday address; the weekend spinner reaching
        // position 1 shows the copy arrived.
        waitFor("the weekend area", () -> ((Spinner) view(a, R.id.ss_areas_weekend)).getSelectedItemPosition() == 1);
        tap(a, R.id.cb_terms_and_conditions);
        settle();
    }
}
