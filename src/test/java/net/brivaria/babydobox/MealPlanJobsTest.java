/*
 * Drives the meal plan of a signed-in paid subscriber through the screen and checks each result
 * both on screen and against the test server's JSON API. Each test creates an account with
 * paidSubscriber and may first save an order straight on the server. It then opens the plan
 * through openPlan or onPlan, which set the main and plan fields that every helper reads. The
 * helpers tap meal rows, read which rows carry the selected mark, find calendar cells through the
 * screen's own date-to-position map, and read the latest dialog. All dates are offsets from today;
 * the current plan opens on today+3.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Meal planning for a paid subscriber: a day's meals, random meals, moving a day, the guide. */
public class MealPlanJobsTest extends AppTestCase {

    /**
     * Password shared by every account these tests create and sign in with.
     */
    private static final String PW = "secret1";
    /**
     * Set by openPlan or onPlan; every helper below reads the activity and the screen from these
     * two fields, so a test must open the plan before calling any helper.
     */
    private MainActivity main;
    private MealsSelection plan;

    /**
     * ISO yyyy-MM-dd string for today plus the given days, e.g. plus(3) is three days ahead. This
     * is the form the notice text, the calendar map keys and the server's day fields all use.
     */
    private static String plus(int days) {
        return LocalDate.now().plusDays(days).toString();
    }

    /** Signed in, the meal plan opened from the home tile (current plan), its first day's menu loaded. */
    private void openPlan(String mobile) {
        main = signIn(mobile, PW);
        click(main, R.id.ll_food_menu);
        // The current plan opens on today+3, so that is the first day whose menu has to load.
        onPlan(plus(3));
    }

    private void onPlan(String firstDay) {
        waitForScreen(main, MealsSelection.class);
        plan = (MealsSelection) content(main);
        // The screen is stored before waiting for the day, because cell() reads the plan's date
        // map while the menu loads.
        waitForDay(firstDay);
    }

    private void waitForDay(String date) {
        // Both conditions must hold: the notice must name this date and at least one meal card
        // must exist.
        waitFor("menu of " + date, () -> text(main, R.id.tv_notice).equals(string(R.string.meals_loaded_for_date) + date)
                && meals().getChildCount() > 0);
        settle();
    }

    private ViewGroup meals() {
        return main.findViewById(R.id.ll_meals_container);
    }

    /**
     * Each child of the meals container is one meal card, indexed by meal position; its
     * rv_meal_list holds that meal's item rows.
     */
    private RecyclerView items(int meal) {
        return meals().getChildAt(meal).findViewById(R.id.rv_meal_list);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Taps item n of every meal card; returns their titles. */
    private List<String> pick(int n) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < meals().getChildCount(); i++) {
            // Titles are collected in card order, so a test can compare the list element by
            // element with chosen() and with the server order.
            titles.add(title(items(i).getChildAt(n)));
            items(i).getChildAt(n).findViewById(R.id.ll_root).performClick();
        }
        // A single settle runs after all the taps, not one after each tap.
        settle();
        return titles;
    }

    /** Titles of the items shown as chosen. */
    private List<String> chosen() {
        List<String> titles = new ArrayList<>();
        // Only item rows that are laid out are visited, because a RecyclerView's getChildCount
        // counts its attached children, not its adapter items.
        for (int i = 0; i < meals().getChildCount(); i++)
            for (int j = 0; j < items(i).getChildCount(); j++)
                if (items(i).getChildAt(j).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE)
                    titles.add(title(items(i).getChildAt(j)));
        return titles;
    }

    /** The calendar cell of a date, scrolled into view. */
    private View cell(String date) {
        // The position comes from the screen's hashMap_date_index. A date that is missing from the
        // map unboxes null into an int and throws.
        RecyclerView rv = main.findViewById(R.id.calendarRecyclerView);
        int p = plan.hashMap_date_index.get(date);
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(p, 0);
        settle();
        // Scrolling with offset 0 puts the date's position first in the strip, so
        // findViewByPosition returns its laid-out view.
        return rv.getLayoutManager().findViewByPosition(p);
    }

    private static int status(View cell) {
        // Identifies the status icon by the drawable resource the Robolectric shadow recorded, so
        // a test can compare it with R.drawable ids.
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(int id) {
        Dialog d = dialog();
        // Returns an empty string when there is no dialog, the dialog is no longer showing, or it
        // lacks the view. This lets waitFor conditions poll it without null checks.
        return d != null && d.isShowing() && d.findViewById(id) != null ? ((TextView) d.findViewById(id)).getText().toString() : "";
    }

    private static void dialogClick(int id) {
        // Assumes a dialog exists and holds the view; otherwise it throws.
        dialog().findViewById(id).performClick();
        settle();
    }

    private JSONArray days(String token) throws Exception {
        // Lists the account's plan days in server order; callers index into the list, e.g. entry 2
        // is expected to be today+5.
        return post("/api/v3/user/getUserDays", new JSONObject().put("api_token", token)).getJSONObject("data").getJSONArray("user_days");
    }

    /** The day's order on the server: "title" or "title+addon,addon" per meal. */
    private List<String> order(String path, String token, String date) throws Exception {
        // Each meal is summed up from its first category's first item only: the English title,
        // then addon ids as "+a,b". For example, an item with addons 2 and 4 gives "Veggie
        // omelette+2,4".
        JSONArray meals = post(path, new JSONObject().put("api_token", token).put("day", date)).getJSONObject("data").getJSONArray("meals");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < meals.length(); i++) {
            JSONObject item = meals.getJSONObject(i).getJSONArray("categories").getJSONObject(0).getJSONArray("items").getJSONObject(0);
            StringBuilder s = new StringBuilder(item.getString("titleEn"));
            for (int a = 0; a < item.getJSONArray("addons").length(); a++)
                s.append(a == 0 ? "+" : ",").append(item.getJSONArray("addons").getJSONObject(a).getString("id"));
            out.add(s.toString());
        }
        return out;
    }

    /** An order with addons on today+5, made on the server (e.g. by another device). */
    private void orderWithAddons(String token) throws Exception {
        // Index 2 must be today+5; the assertion guards the index before the order is saved
        // against that day's id.
        JSONObject day = days(token).getJSONObject(2);
        assertEquals(plus(5), day.getString("date"));
        // Three meals, each with an item id and addon ids. The first test expects the same addon
        // ids back, in this order.
        JSONArray males = new JSONArray()
                .put(new JSONObject().put("male_id", "1").put("item_id", "1").put("addons", new JSONArray().put("2").put("4")))
                .put(new JSONObject().put("male_id", "2").put("item_id", "5").put("addons", new JSONArray().put("1").put("3")))
                .put(new JSONObject().put("male_id", "4").put("item_id", "15").put("addons", new JSONArray().put("4")));
        // The order is saved on the server, not through the screen, so the app has to load this
        // day's choices itself when the day opens.
        assertEquals(200, post("/api/v3/user/saveItem", new JSONObject().put("api_token", token)
                .put("day_id", day.getString("id")).put("males", males)).getInt("status"));
    }

    @Test
    public void chosenMealsAreSavedAndShownAsChosenWhenTheDayIsOpenedAgain() throws Exception {
        String token = paidSubscriber("55515001", PW);
        orderWithAddons(token);
        openPlan("55515001");
        assertEquals("7", text(main, R.id.tv_selected_count));
        // Takes the first item of every meal on today+3. After the save, the screen moves on to
        // today+4.
        List<String> titles = pick(0);
        waitFor("success dialog", () -> dialogText(R.id.tv_msg).equals("Your meals for " + plus(3) + " are saved."));
        // The server's order for the day equals the tapped titles, meal by meal.
        assertEquals(titles, order("/api/v3/user/getOrderUser", token, plus(3)));
        waitForDay(plus(4));
        // The saved day's cell now shows the meal-selected status icon.
        assertEquals(R.drawable.ic_day_meal_selected, status(cell(plus(3))));
        cell(plus(3)).performClick();
        waitForDay(plus(3));
        assertEquals(titles, chosen());
        // a day saved with addons keeps them when it is opened again
        cell(plus(5)).performClick();
        waitForDay(plus(5));
        assertEquals(Arrays.asList("Veggie omelette", "Grilled chicken with rice", "Fruit cup"), chosen());
        assertEquals(Arrays.asList("Veggie omelette+2,4", "Grilled chicken with rice+1,3", "Fruit cup+4"),
                order("/api/v3/user/getOrderUser", token, plus(5)));
    }

    @Test
    public void withARenewalWaitingTheUserPicksWhichPlanAndTheFutureOneGetsTheMeals() throws Exception {
        String token = paidSubscriber("55515002", PW);
        // Asks for a renewal starting today+10 and activates its order, so the account holds both
        // a running plan and a future one.
        post("/reNewSubscription2", new JSONObject().put("api_token", token).put("starting_date", plus(10)));
        server.activateOrder(server.latestOrderId("55515002"));
        main = signIn("55515002", PW);
        click(main, R.id.ll_food_menu);
        // On the first open, the plan chooser shows its note.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.tv_msg).getVisibility());
        dialogClick(R.id.cv_future);
        onPlan(plus(10));
        List<String> titles = pick(1);
        waitFor("success dialog", () -> dialogText(R.id.tv_msg).contains(plus(10)));
        // Meals for the future plan are stored through the temp-order endpoint. The regular order
        // endpoint answers 404 for that day.
        assertEquals(titles, order("/api/v3/user/getOrderUserTemp", token, plus(10)));
        assertEquals(404, post("/api/v3/user/getOrderUser", new JSONObject().put("api_token", token)
                .put("day", plus(10))).getInt("status"));
        // the running plan: its days cannot be given up while a renewal waits; the note shows only once
        main.getSupportFragmentManager().popBackStack();
        settle();
        click(main, R.id.ll_food_menu);
        // On the second open, the chooser's note is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_msg).getVisibility());
        dialogClick(R.id.cv_current);
        onPlan(plus(3));
        // In the running plan, the button that gives up a day is hidden while the renewal waits.
        assertEquals(View.GONE, cell(plus(5)).findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void randomMealsFillTheDayOnTheServerAndTheCalendarMarksIt() throws Exception {
        String token = paidSubscriber("55515003", PW);
        openPlan("55515003");
        // The random-meals action asks for confirmation before anything is sent.
        click(main, R.id.ll_select_random_meals);
        assertEquals(string(R.string.confirm_choose_random_food), dialogText(R.id.tv_msg));
        dialogClick(R.id.btn_yes);
        waitFor("success dialog", () -> dialogText(R.id.tv_msg).contains(plus(3)));
        waitForDay(plus(3));
        List<String> saved = order("/api/v3/user/getOrderUser", token, plus(3));
        // One entry per meal card, so three for this day.
        assertEquals(3, saved.size());
        assertEquals(saved, chosen());
        assertEquals(R.drawable.ic_day_meal_selected, status(cell(plus(3))));
    }

    @Test
    public void aPlanDayMovesToTheDayAfterThePlanOnTheCalendarAndTheServer() throws Exception {
        String token = paidSubscriber("55515004", PW);
        openPlan("55515004");
        // The close icon on a plan day offers to replace it with today+10, the date named in the
        // dialog.
        cell(plus(5)).findViewById(R.id.iv_close).performClick();
        assertEquals("Do you want to replace " + plus(5) + " with " + plus(10) + "?", dialogText(R.id.tv_msg));
        dialogClick(R.id.btn_yes);
        waitForDay(plus(10));
        assertEquals(View.VISIBLE, cell(plus(10)).findViewById(R.id.iv_close).getVisibility());
        // After the move, the given-up day's cell no longer shows the close icon.
        assertFalse(cell(plus(5)).findViewById(R.id.iv_close).isShown());
        // "Replace day" gives up the day on screen
        click(main, R.id.ll_replace);
        assertEquals("Do you want to replace " + plus(10) + " with " + plus(11) + "?", dialogText(R.id.tv_msg));
        dialogClick(R.id.btn_yes);
        waitForDay(plus(11));
        // The server still holds 7 days, the last of them now today+11. Both given-up dates are
        // absent, checked by searching the array's JSON text.
        JSONArray days = days(token);
        assertEquals(7, days.length());
        assertEquals(plus(11), days.getJSONObject(6).getString("date"));
        assertFalse(days.toString().contains(plus(5)) || days.toString().contains(plus(10)));
    }

    @Test
    public void daysTooCloseOrBeyondThePlanAndHalfChosenDaysAreRefused() throws Exception {
        paidSubscriber("55515005", PW);
        openPlan("55515005");
        // "Previous month" on the first month adds no month, and a tapped day still opens that day
        RecyclerView rv = main.findViewById(R.id.calendarRecyclerView);
        // The item count is taken before the tap, so it can show that no month was added.
        int days = rv.getAdapter().getItemCount();
        click(main, R.id.btn_prevMonth);
        settle();
        assertEquals(days, rv.getAdapter().getItemCount());
        // The day of month as a cell shows it, e.g. "7" for the 7th; every laid-out cell with that
        // text gets tapped.
        String day = String.valueOf(LocalDate.now().plusDays(4).getDayOfMonth());
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.cellDayText)).getText().toString().equals(day))
                rv.getChildAt(i).performClick();
        waitForDay(plus(4));
        cell(plus(1)).performClick();
        // A day only one ahead is refused with the invalid-date notice.
        assertEquals(string(R.string.this_date_is_not_valid_selection), dialogText(R.id.tv_notice));
        cell(plus(12)).performClick();
        // today+12 is refused, and the notice ends with the plan length, 7.
        assertEquals(string(R.string.cant_select_more_than_package_days) + " 7", dialogText(R.id.tv_notice));
        // Choosing one meal only and then leaving for another day is refused until all meals are
        // chosen.
        items(0).getChildAt(0).findViewById(R.id.ll_root).performClick();
        cell(plus(6)).performClick();
        assertEquals(string(R.string.select_all_meals), dialogText(R.id.tv_notice));
    }

    @Test
    public void theGuideCountsDaysWithMealsAgainstThePlanDays() throws Exception {
        String token = paidSubscriber("55515006", PW);
        orderWithAddons(token);
        openPlan("55515006");
        click(main, R.id.ll_guide);
        // The seeded day, today+5, is the only one with meals out of the 7 plan days. The second
        // line counts the other 6.
        assertEquals("1 / 7", dialogText(R.id.tv_meals_selected_count));
        assertEquals("6 / 7", dialogText(R.id.tv_meals_not_selected_count));
        // Saving meals on today+3 raises the count to 2 of 7.
        pick(0);
        waitForDay(plus(4));
        click(main, R.id.ll_guide);
        assertEquals("2 / 7", dialogText(R.id.tv_meals_selected_count));
        // a day with meals moved away no longer counts
        cell(plus(5)).findViewById(R.id.iv_close).performClick();
        dialogClick(R.id.btn_yes);
        waitForDay(plus(10));
        click(main, R.id.ll_guide);
        // Moving today+5 away takes its seeded meals out of the count.
        assertEquals("1 / 7", dialogText(R.id.tv_meals_selected_count));
        assertEquals("6 / 7", dialogText(R.id.tv_meals_not_selected_count));
        // random meals on a day that already has meals count it once
        cell(plus(3)).performClick();
        waitForDay(plus(3));
        click(main, R.id.ll_select_random_meals);
        dialogClick(R.id.btn_yes);
        waitFor("success dialog", () -> dialogText(R.id.tv_msg).contains(plus(3)));
        waitForDay(plus(3));
        click(main, R.id.ll_guide);
        // Random meals on today+3, which already had meals, leave the count at 1.
        assertEquals("1 / 7", dialogText(R.id.tv_meals_selected_count));
    }
}
