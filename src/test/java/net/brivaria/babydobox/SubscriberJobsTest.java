/*
 * Tests a signed-in subscriber's screens end to end against the stub server. Each test first sets
 * up account state by posting JSON to the server's API, with the token returned by register or
 * paidSubscriber, or saved under API_TOKEN. It then signs in, reaches one screen by drawer row
 * index, often after tapping row 4, and acts on it. Results are checked twice: on screen through
 * toasts, labels and list rows, and on the server by reading the same API back. Dates sent and
 * compared are offsets from TODAY, and push messages go through the app's registered messaging
 * service.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;

/** A paid subscriber's jobs reached from the drawer: freeze, progress, rating, referrals, balance, notifications, pages. */
public class SubscriberJobsTest extends AppTestCase {

    /**
     * Every date typed into a screen or compared with a server field is an ISO string made from
     * this value with plusDays.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * JSONObject.put returns the same object, so the caller's body is sent with api_token added.
     * If no token is saved, the empty string is sent.
     */
    private JSONObject api(String path, JSONObject in) throws Exception {
        return post(path, in.put("api_token", prefs().getString("API_TOKEN", "")));
    }

    /**
     * Assumes the list already has an adapter; getItemCount on a null adapter would throw.
     */
    private static int rows(MainActivity a, int id) {
        RecyclerView rv = a.findViewById(id);
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void freezeFromADateThenResumeOnADate() throws Exception {
        paidSubscriber("55550101", "secret1");
        MainActivity a = signIn("55550101", "secret1");
        tapDrawerRow(a, 3);
        waitForScreen(a, FreezeSubscription.class);
        assertEquals(string(R.string.freeze), text(a, R.id.btn_freeze));
        type(a, R.id.et_start_date, TODAY.plusDays(5).toString());
        click(a, R.id.btn_freeze);
        // The app records a frozen subscription as status 3 in preferences, so the wait ends only
        // once the freeze reply has been handled.
        waitFor("freeze", () -> prefs().getInt("SUBSCRIPTION_STATUS", 0) == 3);
        assertEquals("Your subscription is frozen from " + TODAY.plusDays(5), toast());
        assertEquals(string(R.string.resume), text(a, R.id.btn_freeze));
        // Of the first seven days, indices 0 and 1 stay unfrozen and 2 to 6 are frozen. By the
        // dates checked after resuming, index 2 is the first day on or after the freeze start,
        // TODAY plus 5.
        JSONArray days = api("/api/v3/user/getUserDays", new JSONObject()).getJSONObject("data").getJSONArray("user_days");
        for (int i = 0; i < 7; i++)
            assertEquals(i >= 2 ? "1" : "0", days.getJSONObject(i).getString("freeze"));
        // Drawer row 3 changes its label to match the state, checked here and again after
        // resuming.
        waitFor("resume label", () -> drawerRow(a, 3).getText().toString().equals(string(R.string.resume_subscription)));
        tapDrawerRow(a, 0);                     // the meal plan, then back: still frozen, still "Resume"
        waitForScreen(a, MealsSelection.class);
        tapDrawerRow(a, 3);
        waitForScreen(a, FreezeSubscription.class);
        // Leaving for the meal plan and coming back must not reset the frozen status or the button
        // label.
        assertEquals(3, prefs().getInt("SUBSCRIPTION_STATUS", 0));
        // Read from the content fragment's own view, so the label belongs to the freshly built
        // FreezeSubscription.
        assertEquals(string(R.string.resume), ((TextView) content(a).getView().findViewById(R.id.btn_freeze)).getText().toString());

        // While frozen, the same date field and button send the resume date instead of a freeze
        // start.
        type(a, R.id.et_start_date, TODAY.plusDays(8).toString());
        click(a, R.id.btn_freeze);
        // Status 1 is what the app stores once the subscription is active again.
        waitFor("resume", () -> prefs().getInt("SUBSCRIPTION_STATUS", 0) == 1);
        assertEquals("Your subscription resumes on " + TODAY.plusDays(8), toast());
        days = api("/api/v3/user/getUserDays", new JSONObject()).getJSONObject("data").getJSONArray("user_days");
        for (int i = 0; i < 7; i++) {
            // Frozen days are moved to start at the resume date. Days 0 and 1 keep TODAY plus 3
            // and 4, while i=2 becomes TODAY plus 8 and i=6 becomes TODAY plus 12.
            assertEquals(TODAY.plusDays(i < 2 ? 3 + i : 6 + i).toString(), days.getJSONObject(i).getString("date"));
            assertEquals("0", days.getJSONObject(i).getString("freeze"));
        }
        waitFor("freeze label", () -> drawerRow(a, 3).getText().toString().equals(string(R.string.freeze_subscription)));
    }

    /** Steps each of Progress's three scores up from "not set" to the 20..100 level given. */
    private void setWeek(MainActivity a, int week, int water, int commitment, int exercise) {
        RecyclerView rv = a.findViewById(R.id.rv_weeks);
        // The week position must already be laid out in the list, or
        // findViewHolderForAdapterPosition returns null.
        rv.findViewHolderForAdapterPosition(week).itemView.findViewById(R.id.ll_week).performClick();
        waitForScreen(a, Progress.class);
        for (int i = 0; i < water / 20; i++) click(a, R.id.iv_next_water);
        for (int i = 0; i < commitment / 20; i++) click(a, R.id.iv_next_commit);
        for (int i = 0; i < exercise / 20; i++) click(a, R.id.iv_next_exercise);
        click(a, R.id.btn_save);
        // The save must land back on ChooseWeek before its toast is checked.
        waitForScreen(a, ChooseWeek.class);
        assertEquals(string(R.string.week_progress_updated), toast());
    }

    private static String weekAverage(MainActivity a, int week) {
        RecyclerView rv = a.findViewById(R.id.rv_weeks);
        return ((TextView) rv.findViewHolderForAdapterPosition(week).itemView.findViewById(R.id.tv_average)).getText().toString();
    }

    @Test
    public void weeklyProgressSavesAndKeepsTheOverallAverageRight() throws Exception {
        // the test-only activation as in paidSubscriber, for the 14-day duration: two progress weeks
        String token = register("55550201", "secret2");
        // package_duration_id 2 is the 14-day duration, which gives two progress weeks, starting
        // TODAY plus 3.
        post("/payment2", new JSONObject().put("api_token", token).put("package_id", "1")
                .put("package_duration_id", "2").put("starting_date", TODAY.plusDays(3).toString()));
        // Activated directly on the stub server rather than through a payment screen.
        server.activateOrder(server.latestOrderId("55550201"));
        JSONArray weeks = post("/api/v3/user/getProgressList", new JSONObject().put("api_token", token))
                .getJSONObject("data").getJSONArray("userProgress");
        // Week index 1 is given 40 on every score before sign-in, so the first total is (0 + 40) /
        // 2 = 20.0.
        post("/api/v3/user/setProgress", new JSONObject().put("api_token", token)
                .put("week_progress_id", weeks.getJSONObject(1).getString("id"))
                .put("water", "40").put("commitment", "40").put("exercise", "40"));
        MainActivity a = signIn("55550201", "secret2");

        tapDrawerRow(a, 1);
        waitForScreen(a, ChooseWeek.class);
        // Waits for the row count and the total together, so the check does not read a total from
        // before the list loaded.
        waitFor("two weeks", () -> rows(a, R.id.rv_weeks) == 2 && text(a, R.id.tv_total_progress_average).equals("20.0 / 100"));

        setWeek(a, 0, 100, 80, 60);
        JSONObject w1 = api("/api/v3/user/getProgressList", new JSONObject()).getJSONObject("data")
                .getJSONArray("userProgress").getJSONObject(0);
        // The server stores the raw scores sent by the screen, not their average.
        assertEquals("100 80 60", w1.getString("water") + " " + w1.getString("commitment") + " " + w1.getString("exercise"));
        assertEquals("80.0 %", weekAverage(a, 0));
        // The week's average is (100 + 80 + 60) / 3 = 80, and the total is (80 + 40) / 2 = 60.
        assertEquals("60.0 / 100", text(a, R.id.tv_total_progress_average));

        setWeek(a, 1, 100, 100, 100);
        assertEquals("100.0 %", weekAverage(a, 1));
        // With both weeks saved, the total is (80 + 100) / 2 = 90.
        assertEquals("90.0 / 100", text(a, R.id.tv_total_progress_average));

        // away and Back: the same ChooseWeek builds its view again and reloads the list
        tapDrawerRow(a, 2);
        waitForScreen(a, RenewSubscription.class);
        a.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(a, ChooseWeek.class);
        waitFor("reload", () -> rows(a, R.id.rv_weeks) == 2);
        // Settling lets the reloaded list finish binding before the total is read, so a stale or
        // zeroed total would fail.
        settle();
        assertEquals("90.0 / 100", text(a, R.id.tv_total_progress_average));

        // one step back from 100 leaves the bar at 80; leaving before the save's reply stays quiet
        a.<RecyclerView>findViewById(R.id.rv_weeks).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_week).performClick();
        waitForScreen(a, Progress.class);
        click(a, R.id.iv_prev_water);
        // Advancing the main looper's clock by two seconds lets delayed work run before the bar's
        // value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(80, a.<ProgressBar>findViewById(R.id.pb_water_progress).getProgress());
        // The save reply arrives after the screen is gone, and the test expects no crash and no
        // navigation away from ChooseWeek.
        leaveBeforeTheReply(a, a.findViewById(R.id.btn_save));
        assertTrue(content(a) instanceof ChooseWeek);
    }

    /**
     * Scrolling to the position and idling lets layout run, because a holder exists only for rows
     * that are laid out.
     */
    private static View listRow(MainActivity a, int list, int pos) {
        RecyclerView rv = a.findViewById(list);
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void rateFoodFromTheOrderedItemsPageByPage() throws Exception {
        String token = paidSubscriber("55550301", "secret3");
        JSONArray days = post("/api/v3/user/getUserDays", new JSONObject().put("api_token", token))
                .getJSONObject("data").getJSONArray("user_days");
        // Two days with three items each make six, which the rating list pages in fives.
        String[][] orders = {{"1", "5", "13"}, {"3", "7", "15"}};   // six items: two pages of five
        for (int d = 0; d < 2; d++) {
            JSONArray males = new JSONArray();
            // Each day posts three selections pairing male_id values 1, 2 and 4 with that day's
            // item ids.
            for (int m = 0; m < 3; m++)
                males.put(new JSONObject().put("male_id", new String[]{"1", "2", "4"}[m]).put("item_id", orders[d][m]));
            post("/api/v3/user/saveItem", new JSONObject().put("api_token", token)
                    .put("day_id", days.getJSONObject(d).getString("id")).put("males", males));
        }
        MainActivity a = signIn("55550301", "secret3");
        tapDrawerRow(a, 4);
        tapDrawerRow(a, 8);
        waitForScreen(a, Rating.class);
        // Six rows means the second page has been fetched too, since one page holds five.
        waitFor("both pages", () -> rows(a, R.id.rv_rating) == 6);
        // Position 5 is the sixth row, so it exists only after the second page is appended.
        assertEquals("Fruit cup", ((TextView) listRow(a, R.id.rv_rating, 5).findViewById(R.id.tv_meal_item_title)).getText());

        listRow(a, R.id.rv_rating, 0).findViewById(R.id.ll_root).performClick();
        waitForScreen(a, RateFood.class);
        View rate = content(a).getView();   // RateFood lies over Rating's list, which has the same ids
        assertEquals("Veggie omelette", ((TextView) rate.findViewById(R.id.tv_meal_item_title)).getText());
        ((RatingBar) rate.findViewById(R.id.rb_rating)).setRating(3);
        // A rating of 3 is set and the screen is left before its reply; the list must still come
        // back as Rating.
        leaveBeforeTheReply(a, rate.findViewById(R.id.btn_submit));
        assertTrue(content(a) instanceof Rating);
        listRow(a, R.id.rv_rating, 0).findViewById(R.id.ll_root).performClick();
        waitForScreen(a, RateFood.class);
        rate = content(a).getView();
        ((RatingBar) rate.findViewById(R.id.rb_rating)).setRating(4);
        // Clicked through the activity by id, which works here because the submit button exists
        // only in RateFood's view.
        click(a, R.id.btn_submit);
        waitForScreen(a, Rating.class);
        assertEquals("Thank you for your rating", toast());
        // The list row shows the submitted rating of 4 after returning from RateFood.
        assertEquals(4f, ((RatingBar) listRow(a, R.id.rv_rating, 0).findViewById(R.id.rb_rating)).getRating(), 0);
        JSONObject first = post("/api/v3/user/getListValidFoodForRating", new JSONObject().put("api_token", token))
                .getJSONObject("data").getJSONObject("items").getJSONArray("data").getJSONObject(0);
        // The server's first rateable item, id 1, holds the rating of 4.
        assertEquals("1 4", first.getString("id") + " " + first.getString("rating"));
    }

    @Test
    public void referFriendsAndSeeEachOnesStatus() throws Exception {
        paidSubscriber("55550401", "secret4");
        MainActivity a = signIn("55550401", "secret4");
        tapDrawerRow(a, 4);
        tapDrawerRow(a, 6);
        waitForScreen(a, ReferAndEarn.class);
        settle();
        // eight characters starting 9 pass the screen's check; the server finds it malformed
        type(a, R.id.et_mobile_1, "96661001");
        type(a, R.id.et_mobile_2, "9abc1234");
        click(a, R.id.btn_refer);
        // The first number passes the screen's checks, but the server rejects the malformed second
        // one and replies with a message naming it.
        waitFor("server message", () -> "9abc1234 is not a valid mobile number".equals(toast()));
        JSONArray sent = api("/api/v3/user/getReferralList", new JSONObject()).getJSONObject("data").getJSONArray("referralList");
        // No referral is stored after the rejection, not even the valid first number.
        assertEquals(0, sent.length());

        // a short number fails the screen's own check: it is left out without a word
        type(a, R.id.et_mobile_2, "9666");
        type(a, R.id.et_mobile_3, "56661003");
        click(a, R.id.btn_refer);
        waitFor("sent", () -> "Your invitations were sent".equals(toast()));
        sent = api("/api/v3/user/getReferralList", new JSONObject()).getJSONObject("data").getJSONArray("referralList");
        // Both valid numbers are stored in field order, and the four-digit one is dropped.
        assertEquals(2, sent.length());
        assertEquals("96661001 56661003", sent.getJSONObject(0).getString("referral_mobile_number") + " "
                + sent.getJSONObject(1).getString("referral_mobile_number"));
        // Only fields whose numbers were sent show a sent marker, and the first field is locked
        // once its number is sent.
        assertTrue(a.findViewById(R.id.ll_sent_1).isShown() && a.findViewById(R.id.ll_sent_3).isShown());
        assertFalse(a.findViewById(R.id.ll_sent_2).isShown());
        assertFalse(a.findViewById(R.id.et_mobile_1).isEnabled());

        // the friend at 96661001 joins: its status turns 1, and the list shows only the pending one as sent
        register("96661001", "friend");
        // Reopening row 6 rebuilds ReferAndEarn, which reloads the referral list from the server.
        tapDrawerRow(a, 6);
        waitForScreen(a, ReferAndEarn.class);
        waitFor("list", () -> text(a, R.id.et_mobile_2).equals("56661003"));
        // After the reload, the pending number sits in the second field with its marker, and the
        // joined friend's field is free to edit again.
        assertTrue(a.findViewById(R.id.ll_sent_2).isShown());
        assertFalse(a.findViewById(R.id.ll_sent_1).isShown());
        assertTrue(a.findViewById(R.id.et_mobile_1).isEnabled());
    }

    @Test
    public void balanceHistoryAndCashBackThenNoneAtZero() throws Exception {
        String token = paidSubscriber("55550501", "secret5");
        post("/api/v3/user/setReferralUser", new JSONObject().put("api_token", token)
                .put("referral_list", new JSONArray().put("55550502")));
        paidSubscriber("55550502", "friend");   // the friend subscribes: the referrer earns 5 points
        MainActivity a = signIn("55550501", "secret5");
        // The 5 points earned when the referred friend subscribed reach preferences at sign-in.
        assertEquals("5", prefs().getString("SUM_POINT", ""));
        click(a, R.id.fl_drawer);
        click(a, R.id.ll_balance);
        waitForScreen(a, BalanceHistory.class);
        waitFor("history", () -> rows(a, R.id.rv_points) == 1);
        View entry = listRow(a, R.id.rv_points, 0);
        // The history row names the referred number and the reason for the points.
        assertEquals("55550502 Referral reward", ((TextView) entry.findViewById(R.id.tv_balance_referral_number)).getText()
                + " " + ((TextView) entry.findViewById(R.id.tv_balance_description)).getText());
        click(a, R.id.btn_request);
        waitFor("cash-back", () -> "Your cash-back request of KD 5 was sent".equals(toast()));
        JSONObject data = login("55550501", "secret5").getJSONObject("data");
        // Login data shows the request moved all 5 points into cash-back, leaving the balance at
        // zero.
        assertEquals("0 5", data.getString("sum_point") + " " + data.getString("sum_cash_back"));

        a.getOnBackPressedDispatcher().onBackPressed();   // back on QuickView, which refreshes the balance: now 0
        waitFor("balance 0", () -> "0".equals(prefs().getString("SUM_POINT", "")));
        settle();
        click(a, R.id.fl_drawer);
        click(a, R.id.ll_balance);
        waitForScreen(a, BalanceHistory.class);
        // With a zero balance, the request button is disabled.
        assertFalse(a.findViewById(R.id.btn_request).isEnabled());
    }

    @Test
    public void notificationsFromTheDrawerAndFromANotification() throws Exception {
        paidSubscriber("55550601", "secret6");
        MainActivity a = signIn("55550601", "secret6");
        tapDrawerRow(a, 4);
        tapDrawerRow(a, 11);
        waitForScreen(a, NotificationsFragment.class);
        RecyclerView list = a.findViewById(R.id.rv_notifications);
        // The server starts the subscriber with four notifications, read from the list's adapter.
        waitFor("list", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("Subscription confirmed", ((TextView) listRow(a, R.id.rv_notifications, 0).findViewById(R.id.tv_title)).getText());
        assertEquals("Delivery hours", ((TextView) listRow(a, R.id.rv_notifications, 3).findViewById(R.id.tv_title)).getText());

        // a push from the server, in the app's language: a tap on it opens the list, or the renewal for "renew";
        // an earlier notification keeps its own
        Notification n = push(new RemoteMessage.Builder("app").addData("titleEn", "Delivery hours")
                .addData("titleAr", "أوقات التوصيل").addData("contentEn", "Between 6 and 9").addData("contentAr", "بين 6 و 9"));
        assertEquals("Delivery hours: Between 6 and 9", n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        // Switching the saved language after the first push shows that the next notification's
        // title is chosen at posting time, while the earlier notification keeps its English text.
        prefs().edit().putString("LANG_SETTING", "ar").commit();
        Notification renew = push(new RemoteMessage.Builder("app").addData("titleEn", "Renew").addData("titleAr", "جدد اشتراكك")
                .addData("notify_type", "renew"));
        assertEquals("جدد اشتراكك", renew.extras.getString(Notification.EXTRA_TITLE));
        // Each notification's saved content intent is started as a new MainActivity; the plain one
        // must open the list and the "renew" type the renewal screen.
        waitForScreen(startMain("en", shadowOf(n.contentIntent).getSavedIntent()), NotificationsFragment.class);
        waitForScreen(startMain("en", shadowOf(renew.contentIntent).getSavedIntent()), RenewSubscription.class);
    }

    /** The message handed to the service the manifest registers for it; returns the notification it posts. */
    private static Notification push(RemoteMessage.Builder message) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String service = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(app.getPackageName()), 0).serviceInfo.name;
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.cancelAll();
        Robolectric.setupService(Class.forName(service).asSubclass(FirebaseMessagingService.class)).onMessageReceived(message.build());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aboutTermsAndContactPages() {
        MainActivity a = startMain("en", null);
        click(a, R.id.btn_action2);
        waitForScreen(a, SignInFragment.class);
        click(a, R.id.tv_signup);
        waitForScreen(a, SignUpFragment.class);
        click(a, R.id.tv_terms);
        waitForScreen(a, About.class);
        // The sign-up terms link opens About with the English terms page loaded in its WebView.
        assertEquals("https://terms.example/terms-and-conditions/en", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());

        tapDrawerRow(a, 4);
        tapDrawerRow(a, 12);
        waitForScreen(a, About.class);
        // Row 12 reuses About, with its own toolbar title and page.
        assertEquals(string(R.string.title_about_us), text(a, R.id.toolbar_title));
        assertEquals("https://terms.example/app-about/en", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        tapDrawerRow(a, 13);
        waitForScreen(a, Contact.class);
        assertEquals("96500000000", text(a, R.id.tv_whatsapp_number));
        click(a, R.id.btn_whatsapp);
        Intent chat = shadowOf(a).getNextStartedActivity();
        // The WhatsApp button starts a VIEW intent whose address carries the same number shown on
        // screen.
        assertEquals(Intent.ACTION_VIEW + " https://api.whatsapp.com/send?phone=96500000000", chat.getAction() + " " + chat.getData());

        MainActivity ar = startMain("ar", null);
        tapDrawerRow(ar, 4);
        tapDrawerRow(ar, 9);
        waitForScreen(ar, About.class);
        // In an Arabic session, row 9 loads the Arabic terms page.
        assertEquals("https://terms.example/app-terms-and-conditions/ar", shadowOf((WebView) ar.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
