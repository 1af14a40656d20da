/*
 * Integration tests that start one StubServer for the whole class, call its HTTP API with
 * HttpURLConnection and check the JSON it answers. Every request goes through call, which requires
 * HTTP 200 and a utf-8 content type; the API's own outcome is read from the body's "status" field.
 * register and subscriber create users, and server.activateOrder stands in for a completed
 * payment, so a plan only exists after that call. Server state is shared by all tests, so each
 * test registers its own mobile numbers from the static counter to avoid clashes.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The stub backend's rules, over HTTP, one case each. */
public class StubServerTest {

    /**
     * One server for all tests; nothing in this class resets it between tests, so users and orders
     * created by one test stay visible to the next.
     */
    private static StubServer server;
    /**
     * Source of fresh mobile numbers: each use takes the next value (first 50000100, then
     * 50000101, and so on), which keeps generated numbers apart from the fixed 50000001 used in
     * accountsTokensAndPasswords.
     */
    private static int mobiles = 50000100;

    /**
     * Passes port 0; no helper hard-codes a port, every address is built from server.url().
     */
    @BeforeClass
    public static void up() throws Exception { server = StubServer.start(0); }

    @AfterClass
    public static void down() { server.stop(); }

    /** GET when body is null (input in the query), else POST with a JSON body. */
    private static JSONObject call(String path, JSONObject body) throws Exception {
        // The path may already carry a query string, so GET input is appended by the callers, not
        // here.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Setting doOutput and then opening the output stream makes HttpURLConnection send a POST
        // instead of the default GET.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and the stream closed before getResponseCode, which is what
            // actually sends the request.
            try (OutputStream os = c.getOutputStream()) { os.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        // HTTP 200 is required even for refused operations; failures show up only in the JSON
        // "status" (for example the 401 checked in accountsTokensAndPasswords arrives with HTTP
        // 200).
        assertEquals(200, c.getResponseCode());
        // A response without a content type makes getContentType return null and the test fails
        // with a NullPointerException.
        assertTrue(c.getContentType().contains("charset=utf-8"));
        // The whole body must be one JSON object; an array or plain text makes the JSONObject
        // constructor throw.
        try (InputStream in = c.getInputStream()) { return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
    }

    /**
     * The alternating key/value arguments are handed to Store.obj to build the JSON body, so an
     * odd count or a non-string key is the caller's mistake.
     */
    private static JSONObject post(String path, Object... kv) throws Exception { return call(path, Store.obj(kv)); }

    /**
     * Registers with the fixed password "pw" and fails the test unless status is 200, so
     * registering a number twice through this helper aborts the test.
     */
    private static String register(String mobile) throws Exception {
        JSONObject r = post("/api/v3/user/register", "mobile_number", mobile, "password", "pw", "deviceType", "android", "fcm_token", "123");
        assertEquals(200, r.getInt("status"));
        return r.getJSONObject("data").getJSONObject("user").getString("api_token");
    }

    /**
     * Returns the whole "data" object, which holds both the "user" object and plan fields such as
     * remind_day and subscription_end_date that the tests read.
     */
    private static JSONObject detail(String token) throws Exception {
        return call("/api/v3/user/getUserDetail?api_token=" + token, null).getJSONObject("data");
    }

    /** A new user with a paid plan of the given duration starting today+3. */
    private static String subscriber(String pkg, String duration) throws Exception {
        // Each subscriber gets the next counter value as its mobile number, so two calls never
        // share a user.
        String mobile = "" + mobiles++, token = register(mobile);
        // The start date is ISO-formatted by LocalDate.toString (zero padded) and lies three days
        // ahead.
        JSONObject r = post("/payment2", "api_token", token, "package_id", pkg, "package_duration_id", duration,
                "starting_date", LocalDate.now().plusDays(3).toString(), "wallet", "0", "weight", "70", "height", "170");
        assertEquals(200, r.getInt("status"));
        // Without this the order stays unpaid and the user has no package or days (see the empty
        // package_id check in paymentSubscriptionSummaryAndRenewal).
        server.activateOrder(server.latestOrderId(mobile));
        return token;
    }

    /**
     * path selects the list: "getUserDays" for the current plan, "getUserDaysTemp" for a paid
     * future plan.
     */
    private static JSONArray days(String token, String path) throws Exception {
        return call("/api/v3/user/" + path + "?api_token=" + token, null).getJSONObject("data").getJSONArray("user_days");
    }

    /**
     * Builds a date with no zero padding: month 3, day 5 gives "...-3-5" where LocalDate.toString
     * gives "...-03-05"; tests send it to check the server accepts both forms.
     */
    private static String unpadded(LocalDate d) { return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth(); }

    /** saveItem rows picking, for every meal of the day's menu, its category's item at index k (or the first). */
    private static JSONArray males(JSONArray menu, int k, boolean reversed) throws Exception {
        // Picks category k % 2 (index 0 for even k, index 1 for odd k) and always the first item
        // of it, whatever the javadoc says; every meal needs at least two categories when k is
        // odd.
        JSONArray rows = new JSONArray();
        for (int i = 0; i < menu.length(); i++) {
            // With reversed set, row 0 comes from the last meal, so the rows are in the opposite
            // order to the menu.
            JSONObject meal = menu.getJSONObject(reversed ? menu.length() - 1 - i : i);
            JSONObject cat = meal.getJSONArray("categories").getJSONObject(k % 2);
            JSONObject item = cat.getJSONArray("items").getJSONObject(0);
            JSONArray addons = new JSONArray();
            // Only the first addon is chosen, and none when the item has no addons.
            if (item.getJSONArray("addons").length() > 0) addons.put(item.getJSONArray("addons").getJSONObject(0).getString("id"));
            rows.put(Store.obj("male_id", meal.getString("id"), "category_id", cat.getString("id"), "item_id", item.getString("id"), "addons", addons));
        }
        return rows;
    }

    private static JSONArray menu(String token, String day) throws Exception {
        // day is passed through unchanged, so callers decide whether the date is padded or not.
        return call("/api/v3/user/meals?api_token=" + token + "&day=" + day, null).getJSONObject("data").getJSONArray("meals");
    }

    @Test
    public void accountsTokensAndPasswords() throws Exception {
        String token = register("٥٠٠٠٠٠٠١");   // Arabic-Indic digits are stored as 50000001
        JSONObject user = detail(token).getJSONObject("user");
        assertEquals("50000001", user.getString("mobile_number"));
        // The user object must have exactly 62 fields; adding or removing one in the server's user
        // JSON breaks this assertion.
        assertEquals(62, user.length());
        // The plain-digit number equals the normalised Arabic-Indic one above, so this second
        // registration is a duplicate and must be refused.
        assertNotEquals(200, post("/api/v3/user/register", "mobile_number", "50000001", "password", "x").getInt("status"));
        assertNotEquals(200, post("/api/v3/user/login", "mobile_number", "50000001", "password", "wrong").getInt("status"));
        JSONObject login = post("/api/v3/user/login", "mobile_number", "50000001", "password", "pw", "fcm_token", "f1");
        // Logging in returns the same token that registration issued, so the earlier token stays
        // valid.
        assertEquals(token, login.getJSONObject("data").getJSONObject("user").getString("api_token"));
        // The literal text "null" as a token is answered with status 401 in the body, while call
        // still sees HTTP 200.
        assertEquals(401, call("/api/v3/user/getUserDetail?api_token=null", null).getInt("status"));
        assertNotEquals(200, post("/api/v3/user/changePassword", "api_token", token, "current_password", "no", "password", "n").getInt("status"));
        // Only the correct current password ("pw") lets the change to "pw2" through.
        assertEquals(200, post("/api/v3/user/changePassword", "api_token", token, "current_password", "pw", "password", "pw2").getInt("status"));
        // Unknown numbers give 404 in the body, known ones 200.
        assertEquals(404, call("/api/v3/user/checkValidMobileNumber?mobile_number=59999999", null).getInt("status"));
        assertEquals(200, call("/api/v3/user/checkValidMobileNumber?mobile_number=50000001", null).getInt("status"));
        assertNotEquals(200, post("/api/v3/user/resetPassword", "mobile_number", "59999999", "password", "z").getInt("status"));
        // resetPassword needs no token or old password, only a registered number; it replaces
        // "pw2" with "pw3", which the next login proves.
        assertEquals(200, post("/api/v3/user/resetPassword", "mobile_number", "50000001", "password", "pw3").getInt("status"));
        assertEquals(200, post("/api/v3/user/login", "mobile_number", "50000001", "password", "pw3").getInt("status"));
        // The form field "area" comes back as user.area_id, and the integer 1 for
        // is_weekend_address_same comes back as the string "1".
        JSONObject meta = post("/api/v3/user/updateMeta", "api_token", token, "area", "2", "area_work", "3", "is_weekend_address_same", 1);
        assertEquals("2", meta.getJSONObject("data").getJSONObject("user").getString("area_id"));
        assertEquals("1", meta.getJSONObject("data").getJSONObject("user").getString("is_weekend_address_same"));
    }

    @Test
    public void couponsAndCatalogue() throws Exception {
        // A percentage coupon: 10% of 85 gives 8.5 off and 76.5 left, both returned as strings
        // without trailing zeros.
        JSONObject pct = post("/api/v3/apply_coupon", "total_amount", "85", "coupon_code", "save10").getJSONArray("data").getJSONObject(0);
        assertEquals("8.5", pct.getString("coupon_discount"));
        assertEquals("76.5", pct.getString("amount_after_coupon"));
        // A fixed discount larger than the total is clamped: 3 minus 5 gives "0", not "-2".
        JSONObject fixed = post("/api/v3/apply_coupon", "total_amount", "3", "coupon_code", "KD5").getJSONArray("data").getJSONObject(0);
        assertEquals("0", fixed.getString("amount_after_coupon"));
        // Both an unknown code and OLD20 must be refused.
        assertNotEquals(200, post("/api/v3/apply_coupon", "total_amount", "85", "coupon_code", "NOPE").getInt("status"));
        assertNotEquals(200, post("/api/v3/apply_coupon", "total_amount", "85", "coupon_code", "OLD20").getInt("status"));
        JSONObject rows = call("/api/v3/packages-new", null).getJSONObject("data");
        // Each of the two package rows must have at least two entries.
        assertTrue(rows.getJSONArray("fastweightloss").length() >= 2 && rows.getJSONArray("recommended").length() >= 2);
        // Accepts the literal token "null" and still returns data with HTTP 200.
        JSONObject q = call("/api/v3/user/helpMeChoosePackage?api_token=null", null).getJSONObject("data")
                .getJSONObject("questionsAndPackage").getJSONObject("Gradual_Weight_Loss");
        assertEquals("q1", q.names().getString(0));   // questions keep their order
    }

    @Test
    public void paymentSubscriptionSummaryAndRenewal() throws Exception {
        // Registers by hand instead of using subscriber because the state before activation is
        // checked too.
        String mobile = "" + mobiles++, token = register(mobile);
        LocalDate start = LocalDate.now().plusDays(3);
        JSONObject pay = post("/payment2", "api_token", token, "package_id", "1", "package_duration_id", "1",
                "starting_date", unpadded(start), "wallet", "0", "coupon_code", "KD5");
        // The payment page is fetched directly with URL.openStream, without the status and charset
        // checks of call.
        String page = new String(new URL(pay.getJSONObject("data").getString("webViewUrl")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page still says "not completed" because activateOrder has not run yet.
        assertTrue(page.contains("not completed") && page.contains("KD 40"));   // the coupon comes off the original 45
        assertEquals("", detail(token).getJSONObject("user").getString("package_id"));   // unpaid: no package

        // Activation turns the order into a package and a seven-day plan starting at start.
        server.activateOrder(server.latestOrderId(mobile));
        JSONObject d = detail(token);
        assertEquals("1", d.getJSONObject("user").getString("package_id"));
        // Nothing has been used yet (the plan starts three days ahead), so both remaining and
        // total days are 7.
        assertEquals("7", d.getString("remind_day"));
        assertEquals("7", d.getString("count_day"));
        // End date is the last plan day, start+6, and new_starting_date the day after it, start+7;
        // a renewal must begin there.
        assertEquals(start.plusDays(6).toString(), d.getString("subscription_end_date"));
        assertEquals(start.plusDays(7).toString(), d.getString("new_starting_date"));
        // "0" because this plan is the current one, not a queued one.
        assertEquals("0", d.getString("is_future_subscription"));
        assertEquals("1", call("/api/v3/user/getPaymentHistory?api_token=" + token, null).getJSONObject("data")
                .getJSONArray("orders").getJSONObject(0).getString("is_paid"));

        // a renewal while the plan runs: not before new_starting_date; once paid it is the future plan (Temp days)
        assertNotEquals(200, post("/reNewSubscription2", "api_token", token, "starting_date", start.toString(), "wallet", "0").getInt("status"));
        // Empty coupon_code and discount_amount strings must be treated as no coupon, not as an
        // error.
        assertEquals(200, post("/reNewSubscription2", "api_token", token, "starting_date", d.getString("new_starting_date"),
                "wallet", "0", "coupon_code", "", "discount_amount", "").getInt("status"));
        // latestOrderId now returns the renewal order, so this activates the future plan, not the
        // first one.
        server.activateOrder(server.latestOrderId(mobile));
        assertEquals("1", detail(token).getString("is_future_subscription"));
        // The renewal's days go to the Temp list, starting at new_starting_date, while the running
        // plan's days are left as they were.
        assertEquals(d.getString("new_starting_date"), days(token, "getUserDaysTemp").getJSONObject(0).getString("date"));
        assertEquals(start.toString(), days(token, "getUserDays").getJSONObject(0).getString("date"));
        // With a future plan already queued, a further renewal, here starting 30 days after start,
        // must be refused.
        assertNotEquals(200, post("/reNewSubscription2", "api_token", token, "starting_date", start.plusDays(30).toString(),
                "wallet", "0").getInt("status"));
    }

    @Test
    public void dayOrderNestingSetDayAndRandomPick() throws Exception {
        String token = subscriber("3", "6");   // 4 meals a day, 7 days
        JSONArray plan = days(token, "getUserDays");
        assertEquals(7, plan.length());
        // Plain string comparison orders the dates correctly only because they are zero-padded ISO
        // dates; LocalDate.parse below also needs that form.
        for (int i = 1; i < plan.length(); i++) assertTrue(plan.getJSONObject(i - 1).getString("date").compareTo(plan.getJSONObject(i).getString("date")) < 0);
        JSONObject day = plan.getJSONObject(0);
        LocalDate date = LocalDate.parse(day.getString("date"));
        // The menu is queried with an unpadded date to check the server accepts it.
        JSONArray menu = menu(token, unpadded(date));
        assertEquals(4, menu.length());

        assertNotEquals(200, post("/api/v3/user/saveItem", "api_token", token, "day_id", day.getString("id"),
                "males", new JSONArray().put(males(menu, 0, false).get(0))).getInt("status"));   // not every meal
        // The saved order must come back in menu order, not in the reverse order the rows were
        // sent in.
        JSONArray rows = males(menu, 0, true);   // sent in reverse meal order
        assertEquals(200, post("/api/v3/user/saveItem", "api_token", token, "day_id", day.getString("id"), "males", rows).getInt("status"));
        JSONArray saved = call("/api/v3/user/getOrderUser?api_token=" + token + "&day=" + unpadded(date), null).getJSONObject("data").getJSONArray("meals");
        assertEquals(menu.length(), saved.length());
        // Meal i of the answer matches row length-1-i, because the rows were built from the last
        // meal first.
        for (int i = 0; i < saved.length(); i++) {
            JSONObject row = rows.getJSONObject(rows.length() - 1 - i), meal = saved.getJSONObject(i);
            assertEquals(menu.getJSONObject(i).getString("id"), meal.getString("id"));
            JSONObject cat = meal.getJSONArray("categories").getJSONObject(0), item = cat.getJSONArray("items").getJSONObject(0);
            // Each saved meal keeps only the chosen category, holding only the chosen item.
            assertEquals(1, meal.getJSONArray("categories").length());
            assertEquals(row.getString("category_id"), cat.getString("id"));
            assertEquals(row.getString("item_id"), item.getString("id"));
            assertEquals(row.getJSONArray("addons").length(), item.getJSONArray("addons").length());
        }
        // Saving a full order marks the day as selected.
        assertEquals("1", days(token, "getUserDays").getJSONObject(0).getString("isMealSelected"));

        // setDay: a taken date is refused; a free date gives a new id, an empty order, the same number of days
        String taken = plan.getJSONObject(1).getString("date");
        assertNotEquals(200, post("/api/v3/user/setDay", "api_token", token, "old_day_id", day.getString("id"), "day", taken).getInt("status"));
        // The plan covers date to date+6, so date+20 is outside it and free.
        String free = date.plusDays(20).toString();
        JSONObject moved = post("/api/v3/user/setDay", "api_token", token, "old_day_id", day.getString("id"), "day", free);
        String newId = moved.getJSONObject("data").getString("day_id");
        JSONArray after = days(token, "getUserDays");
        // Moving keeps the plan at seven days; the moved day sorts last (index 6) because its date
        // is after all others.
        assertEquals(7, after.length());
        JSONObject last = after.getJSONObject(6);
        assertEquals(free, last.getString("date"));
        assertEquals(newId, last.getString("id"));
        // The new day id starts with no order; the saved order does not follow the move.
        assertEquals("0", last.getString("isMealSelected"));

        // random pick fills one served item per meal
        assertEquals(200, post("/api/v3/user/chooseRandomFoodByDate", "api_token", token, "day", free).getInt("status"));
        JSONArray picked = call("/api/v3/user/getOrderUser?api_token=" + token + "&day=" + free, null).getJSONObject("data").getJSONArray("meals");
        JSONArray freeMenu = menu(token, free);
        assertEquals(freeMenu.length(), picked.length());
        // Each picked item id must appear as "id":"..." somewhere in the menu's JSON text; this
        // substring check covers the whole menu, not the item's own meal.
        String served = freeMenu.toString();
        for (int i = 0; i < picked.length(); i++)
            assertTrue(served.contains("\"id\":\"" + picked.getJSONObject(i).getJSONArray("categories").getJSONObject(0)
                    .getJSONArray("items").getJSONObject(0).getString("id") + "\""));
    }

    @Test
    public void freezeAndResumeShiftDays() throws Exception {
        String token = subscriber("2", "4");   // 14 days
        // Freezing starts at the fifth plan day (index 4).
        LocalDate from = LocalDate.parse(days(token, "getUserDays").getJSONObject(4).getString("date"));
        // Freezing from today's date must be refused.
        assertNotEquals(200, post("/api/v3/user/freezeDay", "api_token", token, "start_day", LocalDate.now().toString()).getInt("status"));
        assertEquals(200, post("/api/v3/user/freezeDay", "api_token", token, "start_day", unpadded(from)).getInt("status"));
        JSONArray frozen = days(token, "getUserDays");
        // Days 0 to 3 stay unfrozen and days 4 to 13 are frozen.
        for (int i = 0; i < frozen.length(); i++) assertEquals(i >= 4 ? "1" : "0", frozen.getJSONObject(i).getString("freeze"));
        // Freezing does not reduce the remaining days, which stay at 14.
        assertEquals("14", detail(token).getString("remind_day"));
        // A frozen date must not accept a random pick.
        assertNotEquals(200, post("/api/v3/user/chooseRandomFoodByDate", "api_token", token, "day", from.toString()).getInt("status"));

        LocalDate resume = from.plusDays(10);
        // Resuming ten days after the freeze start moves the frozen days forward.
        assertEquals(200, post("/api/v3/user/cancelFreezeDay", "api_token", token, "resume_date", resume.toString()).getInt("status"));
        JSONArray resumed = days(token, "getUserDays");
        // Day 4 now falls on the resume date and the days after it follow.
        assertEquals(resume.toString(), resumed.getJSONObject(4).getString("date"));
        assertEquals("0", resumed.getJSONObject(13).getString("freeze"));
        // The ten days left (indexes 4 to 13) run from resume to resume+9, which becomes the new
        // end date.
        assertEquals(resume.plusDays(9).toString(), detail(token).getString("subscription_end_date"));
    }

    @Test
    public void ratingPagingAverageAndProgress() throws Exception {
        String a = subscriber("3", "7"), b = subscriber("3", "7");   // 28 days, 4 meals a day
        for (String token : new String[]{a, b}) {
            JSONArray plan = days(token, "getUserDays");
            // k is 0 on the first day and 1 on the second, so each day orders from a different
            // category.
            for (int k = 0; k < 2; k++) {
                JSONObject day = plan.getJSONObject(k);
                JSONArray rows = males(menu(token, day.getString("date")), k, false);
                assertEquals(200, post("/api/v3/user/saveItem", "api_token", token, "day_id", day.getString("id"), "males", rows).getInt("status"));
            }
        }
        // User a's rateable items: 2 days times 4 meals makes 8 in all, split over two pages.
        JSONObject items = call("/api/v3/user/getListValidFoodForRating?api_token=" + a, null).getJSONObject("data").getJSONObject("items");
        int count = items.getJSONArray("data").length();
        String next = items.getString("next_page_url");
        // next_page_url is absolute and carries ?page=2.
        assertTrue(next.startsWith(server.url()) && next.contains("?page=2"));
        // The server prefix is cut off because call adds it again, and the token is joined with &
        // since the URL already has a query.
        JSONObject page2 = call(next.substring(server.url().length()) + "&api_token=" + a, null).getJSONObject("data").getJSONObject("items");
        // An empty next_page_url marks the last page.
        assertEquals("", page2.getString("next_page_url"));
        assertEquals(8, count + page2.getJSONArray("data").length());

        String item = items.getJSONArray("data").getJSONObject(0).getString("id");
        // The rating "4 " with a trailing space must be accepted as 4.
        assertEquals(200, post("/api/v3/user/setRating", "api_token", a, "item_id", item, "rating", "4 ").getInt("status"));
        assertEquals(200, post("/api/v3/user/setRating", "api_token", b, "item_id", item, "rating", "1").getInt("status"));
        // 6 is outside the allowed range and must be refused.
        assertNotEquals(200, post("/api/v3/user/setRating", "api_token", b, "item_id", item, "rating", "6").getInt("status"));
        // User b sees the average of a's 4 and b's 1: (4+1)/2 = 2.5; the check relies on this item
        // being first in b's list too.
        assertEquals("2.5", call("/api/v3/user/getListValidFoodForRating?api_token=" + b, null).getJSONObject("data")
                .getJSONObject("items").getJSONArray("data").getJSONObject(0).getString("rating"));

        JSONArray weeks = call("/api/v3/user/getProgressList?api_token=" + a, null).getJSONObject("data").getJSONArray("userProgress");
        // A 28-day plan gives 4 weekly progress rows.
        assertEquals(4, weeks.length());
        JSONArray one = post("/api/v3/user/setProgress", "api_token", a, "week_progress_id", weeks.getJSONObject(1).getString("id"),
                "water", "20", "commitment", "40", "exercise", "100").getJSONObject("data").getJSONArray("userProgress");
        assertEquals(1, one.length());
        assertEquals(weeks.getJSONObject(1).getString("id"), one.getJSONObject(0).getString("id"));
        // The average of the three values, (20+40+100)/3 = 53.333..., is reported rounded to two
        // decimals.
        assertEquals("53.33", one.getJSONObject(0).getString("average"));
    }
}
