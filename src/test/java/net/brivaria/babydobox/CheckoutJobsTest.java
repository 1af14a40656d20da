/*
 * End-to-end Robolectric tests of checkout, renewal, coupons, wallet points, the gift wheel and
 * payment history. Each test seeds accounts and orders by posting straight to the stub server. It
 * then drives MainActivity, or the wheel activity, with taps and typing, and checks both the
 * screen and the server's record through getUserDetail and getPaymentHistory. The helpers chain in
 * order: toCheckout signs in and opens the packages, checkout picks a card and a duration to reach
 * FoodDeliveryAddress, and pay walks save, the terms and the summary to PaymentFragment. Prices,
 * coupon texts and gift names asserted here are the stub's own data.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Checkout, coupon, wallet, gift wheel, pending payment, renewal and payment history. */
public class CheckoutJobsTest extends AppTestCase {

    /** An account with a profile and both addresses on the server; returns its token. */
    private String profile(String mobile) throws Exception {
        // details posts to the server, so the profile is already there when the app signs in and
        // loads it.
        return details(register(mobile, "pw1234"));
    }

    /** A paid subscriber (package 1, one week from today+3) with a profile; returns its token. */
    private String paid(String mobile) throws Exception {
        return details(paidSubscriber(mobile, "pw1234"));
    }

    /**
     * Fills personal info and both the home and the work address by direct posts, so checkout
     * screens open prefilled; the first test then edits weight and the work block.
     */
    private String details(String token) throws Exception {
        post("/api/v3/user/updatePersonalinfo", new JSONObject().put("api_token", token).put("dob", "1990-05-01")
                .put("weight", "70").put("height", "170").put("sex", "Male"));
        post("/api/v3/user/updateMeta", new JSONObject().put("api_token", token).put("fullname", "Sara").put("phone", "55551111")
                .put("area", "2").put("block", "3").put("street", "4").put("house_number", "5").put("fullname_work", "Sara")
                .put("phone_work", "55551111").put("area_work", "1").put("block_work", "6").put("street_work", "7")
                .put("house_number_work", "8"));
        return token;
    }

    /**
     * Waits until the adapter position has a bound view holder, clicks one child view of that row,
     * then settles so any request the click starts gets its answer delivered.
     */
    private static void tapRow(RecyclerView rv, int pos, int child) {
        waitFor("row " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(child).performClick();
        settle();
    }

    /** A view of the screen on top (screens added over others keep theirs underneath). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T on(MainActivity a, int id) {
        // The cast is unchecked, so a wrong view type for the id fails as a ClassCastException
        // where the result is assigned.
        return (T) content(a).getView().findViewById(id);
    }

    private static void tap(MainActivity a, int id) {
        View v = on(a, id);
        // performClick runs the listener even on a hidden view, so this check keeps a test from
        // tapping something the user could not see.
        assertTrue(v.isShown());
        v.performClick();
        settle();
    }

    private static void put(MainActivity a, int id, String text) {
        ((TextView) on(a, id)).setText(text);
    }

    /**
     * A drawer row (rows 5-13 show once row 4, "more", is open), laid out first: the drawer stays
     * closed on the screens these tests tap it from.
     */
    private static void menuRow(MainActivity a, int pos) {
        // Measuring and laying out the closed drawer's list in a fixed tall box gives it a size,
        // so it binds holders for the rows; otherwise findViewHolderForAdapterPosition stays null
        // and tapRow times out.
        RecyclerView rv = a.findViewById(R.id.recycler_menu);
        rv.measure(0, 0);
        rv.layout(0, 0, 600, 4000);
        tapRow(rv, pos, R.id.txt_menuList);
    }

    /** Drawer row 5 (under "more"): QuickView. */
    private static void home(MainActivity a) {
        // Row 4 expands "more", and only then does row 5 exist.
        menuRow(a, 4);
        menuRow(a, 5);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void tapIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
    }

    /**
     * A plain GET whose whole body is read as UTF-8; used to read the stub's payment page.
     */
    private static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private JSONObject serverUser(String token) throws Exception {
        return post("/api/v3/user/getUserDetail", new JSONObject().put("api_token", token)).getJSONObject("data");
    }

    /**
     * Entry 0 is the newest order: the payment-history test shows the later order listed first.
     */
    private JSONObject lastOrder(String token) throws Exception {
        return post("/api/v3/user/getPaymentHistory", new JSONObject().put("api_token", token))
                .getJSONObject("data").getJSONArray("orders").getJSONObject(0);
    }

    /** Signed in, the packages, a card, subscribe, a duration: the checkout screen. */
    private MainActivity toCheckout(String mobile) {
        MainActivity a = signIn(mobile, "pw1234");
        click(a, R.id.ll_food_menu);
        return checkout(a, 0);
    }

    /**
     * card is the adapter position in the fast-weight-loss list; the assertions show 0 is Fast
     * Slim and 1 is Low Carb.
     */
    private static MainActivity checkout(MainActivity a, int card) {
        waitForScreen(a, FoodPackages.class);
        tapRow(on(a, R.id.rv_fast_weight_loss), card, R.id.ll_food_package);
        waitForScreen(a, MealsSelection.class);
        tap(a, R.id.btn_subscribe);
        settle();
        Dialog d = dialog();
        ((SearchableSpinner) d.findViewById(R.id.ss_meal_duration)).setSelectionM(0);
        settle();
        tapIn(d, R.id.btn_choose_now);
        waitForScreen(a, FoodDeliveryAddress.class);
        settle();
        return a;
    }

    /** Save, the terms, the summary: the payment page. */
    private static void pay(MainActivity a) {
        // Order matters: Save opens the terms dialog (Done), which leads to the summary dialog
        // (its action button); each dialog() call fetches whichever dialog is now newest.
        tap(a, R.id.btn_save);
        tapIn(dialog(), R.id.btn_done);
        tapIn(dialog(), R.id.btn_action);
        waitForScreen(a, PaymentFragment.class);
    }

    private static String loadedUrl(MainActivity a) {
        // The WebView's last loaded URL shows which page PaymentFragment opened, without any
        // fetch.
        return shadowOf((WebView) on(a, R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void subscribeWhileSignedInUpdatesTheProfileAndOpensTheUnpaidPaymentPage() throws Exception {
        String token = profile("55550501");
        MainActivity a = toCheckout("55550501");
        put(a, R.id.et_weight, "72");
        put(a, R.id.et_block_weekday, "9");
        pay(a);
        String url = loadedUrl(a);
        // The URL ends with the id of the order the stub has just created, so the app opened the
        // new order's page.
        assertEquals(server.url() + "/pay/" + server.latestOrderId("55550501"), url);
        // The page is fetched straight from the stub to confirm the order is still unpaid.
        assertTrue(get(url).contains("Status: unpaid"));
        assertFalse(AppHelper.isAr(a));   // the terms dialog keeps the user's language
        JSONObject user = serverUser(token).getJSONObject("user");
        assertEquals("72", user.getString("weight"));
        assertEquals("9", user.getString("block_work"));
        JSONObject order = lastOrder(token);
        assertEquals("Fast Slim", order.getString("package_titleEn"));
        assertEquals("0", order.getString("is_paid"));
    }

    /** A friend's paid order gives this account referral points (5) on the server. */
    private void earnPoints(String token, String friend) throws Exception {
        post("/api/v3/user/setReferralUser", new JSONObject().put("api_token", token)
                .put("referral_list", new org.json.JSONArray().put(friend)));
        paidSubscriber(friend, "pw1234");
    }

    @Test
    public void couponAtCheckoutLowersTheOrderAndTheWalletIsNotOfferedBeforeRenewal() throws Exception {
        String token = profile("55550601");
        earnPoints(token, "55550602");
        MainActivity a = toCheckout("55550601");
        assertFalse(on(a, R.id.ll_balance).isShown());   // status 0: no wallet choice, even with points
        tap(a, R.id.btn_apply);
        // An empty field is refused with the app's string resource; the next two messages are
        // literal texts.
        assertEquals(string(R.string.please_enter_discount_code), toast());
        put(a, R.id.et_promo_code, "NOPE");
        tap(a, R.id.btn_apply);
        assertEquals("This coupon code is not valid", toast());
        // Typed in lowercase, while the renewal test uses SAVE10, so both cases are accepted.
        put(a, R.id.et_promo_code, "save10");
        tap(a, R.id.btn_apply);
        assertEquals("Coupon applied", toast());
        assertTrue(on(a, R.id.ll_price_after_discount).isShown());
        assertEquals("40.5 KD", ((TextView) on(a, R.id.tv_price_after_discount)).getText().toString());
        pay(a);
        assertEquals("40.5", lastOrder(token).getString("amount"));   // the total shown: 45 less 10%, no wallet share
    }

    private JSONObject newRegister(String mobile) throws Exception {
        // One call creates both the account and its order, and its data holds the user,
        // webViewUrl, ref_id and package_id that storeCheckout copies.
        return post("/newregister", new JSONObject().put("package_id", "1").put("package_duration_id", "1")
                .put("mobile_number", mobile).put("password", "pw1234")
                .put("starting_date", java.time.LocalDate.now().plusDays(3).toString())).getJSONObject("data");
    }

    /** What the guest checkout stores before the wheel or the payment page. */
    private static void storeCheckout(JSONObject data) throws Exception {
        // Writing these keys by hand gives the app the state a guest checkout leaves: signed in
        // and verified, with a payment URL still pending.
        prefs().edit().putString("API_TOKEN", data.getJSONObject("user").getString("api_token"))
                .putInt("HAVE_ACCOUNT_STATUS", 1).putInt("USER_ACCOUNT_VERIFIED", 1).putInt("LOGGED_IN_STATUS", 1)
                .putString("webViewUrl", data.getString("webViewUrl")).putString("registered_user_id", data.getJSONObject("user").getString("id"))
                .putString("ref_id", data.getString("ref_id")).putString("package_id", data.getString("package_id")).commit();
    }

    @Test
    public void theGiftWheelShowsTheServersGiftsInEnglishAndSavesTheOneItSettlesOn() throws Exception {
        JSONObject data = newRegister("55550701");
        storeCheckout(data);
        // Set here because the wheel activity is built directly, not through startMain.
        prefs().edit().putString("LANG_SETTING", "en").commit();
        LuckyWinnerSpinnerActivity w = org.robolectric.Robolectric.buildActivity(LuckyWinnerSpinnerActivity.class).setup().get();
        waitFor("the wheel", () -> w.findViewById(R.id.flingBtn).isShown());
        assertFalse(w.findViewById(R.id.nextBtn).isEnabled());   // no skipping the gift
        // Four sections, one for each gift name listed below.
        assertEquals(4, w.wheelView.getWheelSections().size());
        w.findViewById(R.id.flingBtn).performClick();
        // Advances ten seconds of main-looper time so the spin can finish and stop on a section.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        waitFor("the gift saved", () -> "Your gift was saved".equals(toast()));
        String prize = "";
        // Checks every shown dialog and keeps the text of the last one that holds tv_prize.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.tv_prize) != null) prize = ((TextView) d.findViewById(R.id.tv_prize)).getText().toString();
        java.util.List<String> gifts = java.util.Arrays.asList("Free dessert box", "Extra day", "Water bottle", "Nutrition consultation");
        assertTrue(prize, gifts.contains(prize));
        JSONObject order = lastOrder(data.getJSONObject("user").getString("api_token"));
        // gift_id is the prize's 1-based place in the list, so "Extra day" gives "2".
        assertEquals(String.valueOf(gifts.indexOf(prize) + 1), order.getString("gift_id"));
        w.findViewById(R.id.nextBtn).performClick();
        // Next is recorded by the shadow as a started activity rather than really launched.
        assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPendingPaymentOpensThePaymentPageUntilThePackageIsActive() throws Exception {
        JSONObject data = newRegister("55550801");
        storeCheckout(data);
        MainActivity a = startMain("en", null);
        // With webViewUrl stored, startup lands on the payment page instead of the start screen.
        waitForScreen(a, PaymentFragment.class);
        assertEquals(data.getString("webViewUrl"), loadedUrl(a));
        home(a);                                      // QuickView: still no package
        // More than two back-stack entries shows a new payment screen was pushed, not just the
        // first one still on show.
        waitFor("payment page again", () -> content(a) instanceof PaymentFragment && content(a).getView() != null
                && a.getSupportFragmentManager().getBackStackEntryCount() > 2);
        server.activateOrder(server.latestOrderId("55550801"));
        home(a);
        // The default "x" keeps a missing key from passing; only an empty stored string counts as
        // cleared.
        waitFor("the URL cleared", () -> prefs().getString("webViewUrl", "x").isEmpty());
        settle();
        assertTrue(content(a) instanceof QuickView);
    }

    @Test
    public void renewalSendsTheTypedBodyDetailsAndIsRefusedWhileAFutureSubscriptionWaits() throws Exception {
        String token = paid("55550901");
        MainActivity a = signIn("55550901", "pw1234");
        // Drawer row 2 opens RenewSubscription directly.
        menuRow(a, 2);
        waitForScreen(a, RenewSubscription.class);
        settle();
        tap(a, R.id.btn_renew_same_package);
        Dialog info = dialog();
        ((TextView) info.findViewById(R.id.et_weight)).setText("");
        tapIn(info, R.id.btn_action);
        assertEquals(string(R.string.weight_is_required), toast());
        ((TextView) info.findViewById(R.id.et_weight)).setText("80");
        ((TextView) info.findViewById(R.id.et_height)).setText("181");
        tapIn(info, R.id.btn_action);
        tapIn(dialog(), R.id.btn_yes);                // another duration of the same package
        Dialog durations = dialog();
        // Item 2 is the third duration; setSelectionM(1) below picks the second, 2 weeks.
        assertEquals("4 weeks - KD149.500", ((SearchableSpinner) durations.findViewById(R.id.ss_meal_duration)).getAdapter().getItem(2));
        ((SearchableSpinner) durations.findViewById(R.id.ss_meal_duration)).setSelectionM(1);
        settle();
        tapIn(durations, R.id.btn_choose_now);
        waitForScreen(a, PaymentFragment.class);
        assertEquals(server.url() + "/pay/" + server.latestOrderId("55550901"), loadedUrl(a));
        JSONObject order = lastOrder(token), user = serverUser(token).getJSONObject("user");
        assertEquals("2 weeks", order.getString("duration_titleEn"));
        assertEquals("80", user.getString("weight"));
        assertEquals("181", user.getString("height"));

        home(a);                       // another package, through the catalogue
        waitForScreen(a, QuickView.class);
        settle();
        click(a, R.id.ll_renew);
        waitForScreen(a, RenewSubscription.class);
        tap(a, R.id.btn_renew_different_package);
        checkout(a, 1);
        pay(a);
        order = lastOrder(token);
        assertEquals("Low Carb", order.getString("package_titleEn"));
        server.activateOrder(order.getString("id"));  // paid: it waits after the running plan

        home(a);
        waitForScreen(a, QuickView.class);
        // Waits until the stored flag turns "1" before tapping renew, so the refusals below are
        // checked against it.
        waitFor("the future flag", () -> "1".equals(prefs().getString("IS_FUTURE_SUBSCRIPTION", "")));
        click(a, R.id.ll_renew);
        waitForScreen(a, RenewSubscription.class);
        tap(a, R.id.btn_renew_same_package);
        assertEquals(string(R.string.future_subscription_exist_validation), toast());
        tap(a, R.id.btn_renew_different_package);
        // Both renew buttons are refused with the same message.
        assertEquals(string(R.string.future_subscription_exist_validation), toast());
    }

    @Test
    public void renewingFromTheNotificationAppliesTheCouponAndTheWalletAsChosen() throws Exception {
        String token = paid("55551001");
        earnPoints(token, "55551002");
        // Only signs in; the second startMain reuses that session with notification extras that
        // route straight to RenewSubscription.
        signIn("55551001", "pw1234");
        MainActivity a = startMain("en", new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("context", "notification").putExtra("notify_type", "renew"));
        waitForScreen(a, RenewSubscription.class);
        settle();
        put(a, R.id.et_promo_code, "OLD20");
        tap(a, R.id.btn_apply);
        // An expired code gets its own message, distinct from an invalid one.
        assertEquals("This coupon code has expired", toast());
        put(a, R.id.et_promo_code, "KD5");
        tap(a, R.id.btn_apply);
        assertTrue(((TextView) on(a, R.id.tv_discount_amount)).getText().toString().contains("5"));
        // A fixed KD5 off 45 gives 40.0.
        assertEquals("40.0 KD", ((TextView) on(a, R.id.tv_price_after_discount)).getText().toString());
        // Yes chooses to spend the wallet points on this renewal.
        tap(a, R.id.tv_lbl_balance_yes);
        tap(a, R.id.btn_renew_same_package);
        tapIn(dialog(), R.id.btn_action);
        tapIn(dialog(), R.id.btn_no);                 // same duration
        waitForScreen(a, PaymentFragment.class);
        JSONObject order = lastOrder(token);
        assertEquals("1 week", order.getString("duration_titleEn"));
        assertEquals("35", order.getString("amount"));   // 45 less the KD5 coupon (as shown) less 5 points

        // a coupon and Yes, a look at the other packages and Back: the screen shows neither now
        MainActivity b = startMain("en", a.getIntent());
        waitForScreen(b, RenewSubscription.class);
        settle();
        put(b, R.id.et_promo_code, "SAVE10");
        tap(b, R.id.btn_apply);
        tap(b, R.id.tv_lbl_balance_yes);
        tap(b, R.id.btn_renew_different_package);
        waitForScreen(b, FoodPackages.class);
        // Leaving for the catalogue and coming back is what drops the applied coupon and the Yes.
        b.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(b, RenewSubscription.class);
        settle();
        tap(b, R.id.btn_renew_same_package);
        tapIn(dialog(), R.id.btn_action);
        tapIn(dialog(), R.id.btn_no);
        waitForScreen(b, PaymentFragment.class);
        assertEquals("40", lastOrder(token).getString("amount"));     // the package price, no coupon, no points
    }

    @Test
    public void paymentHistoryListsTheUsersOrdersFromTheServer() throws Exception {
        paidSubscriber("55551101", "pw1234");
        MainActivity a = signIn("55551101", "pw1234");
        // A second order, unpaid, for package 3 from the start date the app keeps in prefs.
        post("/payment2", new JSONObject().put("api_token", prefs().getString("API_TOKEN", "")).put("package_id", "3")
                .put("package_duration_id", "6").put("starting_date", prefs().getString("new_starting_date", "")));
        menuRow(a, 4);
        menuRow(a, 7);
        waitForScreen(a, PaymentHistory.class);
        RecyclerView rv = on(a, R.id.rv_payment_history);
        // Two rows: the paid first order and the unpaid second one.
        waitFor("two orders", () -> rv.getAdapter().getItemCount() == 2);
        settle();
        String list = screen(rv);
        // The newer Balanced Life order is listed above Fast Slim.
        assertTrue(list, list.indexOf("Balanced Life") < list.indexOf("Fast Slim"));
        assertTrue(list, list.contains(string(R.string.payment_not_paid)) && list.contains(string(R.string.payment_paid)));
    }
}
