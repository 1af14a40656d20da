/*
 * Stand-in for the backend's data and rules (spec/http-interface.md §6 rules 13-20), part 2: a subscription's plan
 * days, the daily menu of a package (items may be limited to some weekdays, so the menu varies by date), the
 * order saved per day, moving a day, random picks, freeze and resume, food ratings and weekly progress.
 * Plain endpoints serve the running plan, the "Temp" ones the renewal waiting after it (or the running one).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import stubserver.Store.Choice;
import stubserver.Store.Day;
import stubserver.Store.Order;
import stubserver.Store.Sub;
import stubserver.Store.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.pick;

class MealPlan {

    private final Store st;
    private final Random random = new Random();
    /** item id -> (user id -> rating 1..5) */
    private final Map<String, Map<Integer, Integer>> ratings = new HashMap<>();

    MealPlan(Store st) { this.st = st; }

    // ---------------------------------------------------------------- plans

    /** A paid order's plan: count_day consecutive days from start, and one progress record per week. */
    Sub newSub(Order o, LocalDate start, User u) throws JSONException {
        Sub s = new Sub();
        s.order = o;
        s.pkg = o.pkg;
        s.dur = o.dur;
        int n = Integer.parseInt(o.dur.getString("count_day"));
        for (int i = 0; i < n; i++) s.days.add(newDay(start.plusDays(i)));
        for (int w = 0; w * 7 < n; w++)
            s.weeks.add(obj("id", "" + st.next("week"), "user_id", "" + u.id, "titleEn", "Week " + (w + 1),
                    "titleAr", "الأسبوع " + (w + 1), "water", "0", "commitment", "0", "exercise", "0",
                    "created_at", start.plusDays(7L * w).toString()));
        return s;
    }

    private Day newDay(LocalDate date) {
        Day d = new Day();
        d.id = st.next("day");
        d.date = date;
        return d;
    }

    /** Days left: days not yet past, plus frozen days (they are owed until the plan resumes). */
    int remaining(Sub s) {
        int n = 0;
        for (Day d : s.days) if (d.freeze || !d.date.isBefore(Store.today())) n++;
        return n;
    }

    private Sub sub(User u, boolean temp) {
        st.roll(u);
        Sub s = temp && u.future != null ? u.future : u.current;
        if (s == null) throw new Fail(404, "You have no subscription");
        return s;
    }

    private static void sort(Sub s) { s.days.sort(Comparator.comparing(d -> d.date)); }

    private static Day dayOn(Sub s, LocalDate date) {
        for (Day d : s.days) if (d.date.equals(date)) return d;
        return null;
    }

    /** Days up to today+2 and frozen days cannot be changed. */
    private static void editable(Day d) {
        LocalDate min = Store.today().plusDays(3);
        if (d.freeze) throw new Fail(400, "This day is frozen");
        if (d.date.isBefore(min)) throw new Fail(400, "This day can no longer be changed; you can change days from " + min);
    }

    JSONObject userDays(Req r, boolean temp) throws JSONException {
        User u = st.user(r);
        st.roll(u);
        JSONArray a = new JSONArray();
        Sub s = temp && u.future != null ? u.future : u.current;
        for (Day d : s == null ? new ArrayList<Day>() : s.days)
            a.put(obj("id", "" + d.id, "date", d.date.toString(), "freeze", d.freeze ? "1" : "0",
                    "isMealSelected", d.order != null ? "1" : "0"));
        return ok("Plan days", obj("user_days", a));
    }

    // ---------------------------------------------------------------- menus

    private static boolean available(JSONObject item, LocalDate date) {
        JSONArray days = item.optJSONArray("weekdays");   // ISO weekdays 1 (Monday) .. 7; absent = every day
        if (days == null) return true;
        for (int i = 0; i < days.length(); i++) if (days.optInt(i) == date.getDayOfWeek().getValue()) return true;
        return false;
    }

    private List<JSONObject> categoriesOf(JSONObject meal) {
        List<JSONObject> cs = Store.list(meal.optJSONArray("categories"));
        cs.sort(Comparator.comparingInt(c -> c.optInt("ordering")));
        return cs;
    }

    String rating(String itemId) {
        Map<Integer, Integer> m = ratings.get(itemId);
        if (m == null || m.isEmpty()) return "0";
        int sum = 0;
        for (int v : m.values()) sum += v;
        return Store.money(BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(m.size()), 2, RoundingMode.HALF_UP));
    }

    private JSONObject itemJson(JSONObject it, boolean badges, List<String> chosenAddons) throws JSONException {
        JSONObject o = pick(it, "id titleAr titleEn active protien fat carb calories photo detailsAr detailsEn"
                + (badges ? " is_new is_best_seller is_high_protien" : ""));
        o.put("category_id", st.itemCat.get(it.getString("id")));
        o.put("rating", rating(it.getString("id")));
        JSONArray ads = new JSONArray();
        JSONArray ids = it.optJSONArray("addons");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (chosenAddons != null && !chosenAddons.contains(ids.getString(i))) continue;
            JSONObject a = pick(st.addons.get(ids.getString(i)), "id titleAr titleEn code photo active");
            a.put("pivot", obj("item_id", it.getString("id"), "addon_id", ids.getString(i)));
            ads.put(a);
        }
        o.put("addons", ads);
        return o;
    }

    /** The menu of a package on a date: its meals, each with categories, the items served that day and their addons. */
    JSONArray menu(JSONObject pkg, LocalDate date) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : st.packageMeals(pkg)) {
            JSONObject mo = pick(m, "id titleAr titleEn ordering active");
            mo.put("pivot", obj("package_id", pkg.getString("id"), "meal_id", m.getString("id")));
            JSONArray cats = new JSONArray();
            for (JSONObject c : categoriesOf(m)) {
                JSONObject co = pick(c, "id titleAr titleEn ordering active");
                co.put("meal_id", m.getString("id"));
                JSONArray its = new JSONArray();
                for (JSONObject it : Store.list(c.optJSONArray("items"))) if (available(it, date)) its.put(itemJson(it, true, null));
                co.put("items", its);
                cats.put(co);
            }
            mo.put("categories", cats);
            out.put(mo);
        }
        return out;
    }

    private JSONObject menuReply(JSONObject pkg, LocalDate date) throws JSONException {
        return ok("Meals", obj("prefix_photo_addons", st.base + "/media/addons/", "prefix_photo_item", st.base + "/media/items/",
                "meals", menu(pkg, date)));
    }

    /** user/meals: with package_id that package's menu (guests too), else the menu of the user's plan. */
    JSONObject meals(Req r, boolean temp) throws JSONException {
        LocalDate date = Store.needDate(r, "day");
        if (!temp && !r.s("package_id").isEmpty()) return menuReply(st.pkg(r.s("package_id")), date);
        return menuReply(sub(st.user(r), temp).pkg, date);
    }

    JSONObject guestMeals(Req r) throws JSONException {
        return menuReply(st.pkg(r.s("package_id")), Store.needDate(r, "day"));
    }

    // ---------------------------------------------------------------- day orders

    /** One choice per package meal: an item served that day in one of the meal's categories, plus its addons. */
    private List<Choice> choices(JSONObject pkg, LocalDate date, JSONArray males) throws JSONException {
        Map<String, Choice> byMeal = new HashMap<>();
        List<JSONObject> pkgMeals = st.packageMeals(pkg);
        List<String> mealIds = new ArrayList<>();
        for (JSONObject m : pkgMeals) mealIds.add(m.getString("id"));
        for (JSONObject row : Store.list(males)) {
            String meal = row.optString("male_id", "");
            if (meal.isEmpty() || meal.equals("null")) continue;
            if (!mealIds.contains(meal)) throw new Fail(400, "Meal " + meal + " is not part of your package");
            if (byMeal.containsKey(meal)) throw new Fail(400, "Meal " + meal + " was chosen twice");
            Choice c = new Choice();
            c.meal = meal;
            c.item = row.optString("item_id", "");
            JSONObject item = st.items.get(c.item);
            c.cat = st.itemCat.get(c.item);
            if (item == null || !meal.equals(st.catMeal.get(c.cat)) || !available(item, date))
                throw new Fail(400, "Item " + c.item + " is not on the menu of meal " + meal + " on " + date);
            String cat = row.optString("category_id", "");
            if (!cat.isEmpty() && !cat.equals(c.cat)) throw new Fail(400, "Item " + c.item + " is not in category " + cat);
            JSONArray ads = row.optJSONArray("addons");
            String allowed = "," + Store.join(item.optJSONArray("addons") == null ? new JSONArray() : item.getJSONArray("addons")) + ",";
            for (int i = 0; ads != null && i < ads.length(); i++) {
                String a = ads.isNull(i) ? "" : ads.optString(i);
                if (a.isEmpty() || a.equals("null") || c.addons.contains(a)) continue;
                if (!allowed.contains("," + a + ",")) throw new Fail(400, "Addon " + a + " does not go with item " + c.item);
                c.addons.add(a);
            }
            byMeal.put(meal, c);
        }
        if (byMeal.size() != mealIds.size()) throw new Fail(400, "Please choose one item for every meal");
        List<Choice> out = new ArrayList<>();
        for (String id : mealIds) out.add(byMeal.get(id));
        return out;
    }

    /** Whether a saved order is still served on a (new) date. */
    private boolean fits(List<Choice> order, LocalDate date) {
        for (Choice c : order) if (!available(st.items.get(c.item), date)) return false;
        return true;
    }

    JSONObject saveItem(Req r, boolean temp) throws JSONException {
        Sub s = sub(st.user(r), temp);
        Day day = null;
        for (Day d : s.days) if (("" + d.id).equals(r.s("day_id"))) day = d;
        if (day == null) throw new Fail(404, "This day is not in your plan");
        editable(day);
        day.order = choices(s.pkg, day.date, r.in.optJSONArray("males"));
        return ok("Meals saved", null);
    }

    /** The saved choice in the menu's nesting: one entry per meal, in menu order, with the chosen category and item. */
    JSONObject orderUser(Req r, boolean temp) throws JSONException {
        Sub s = sub(st.user(r), temp);
        Day d = dayOn(s, Store.needDate(r, "day"));
        if (d == null) throw new Fail(404, "This day is not in your plan");
        JSONArray meals = new JSONArray();
        for (Choice c : d.order == null ? new ArrayList<Choice>() : d.order) {
            JSONObject mo = pick(st.meals.get(c.meal), "id titleAr titleEn ordering active");
            JSONObject co = pick(st.categories.get(c.cat), "id titleAr titleEn ordering active");
            co.put("meal_id", c.meal);
            co.put("items", new JSONArray().put(itemJson(st.items.get(c.item), false, c.addons)));
            mo.put("categories", new JSONArray().put(co));
            meals.put(mo);
        }
        return ok(d.order == null ? "No meals chosen for this day" : "Day order", obj("meals", meals));
    }

    /** Moves a changeable plan day to a free date from today+3 on; the day gets a new id and an empty order. */
    JSONObject setDay(Req r, boolean temp) throws JSONException {
        User u = st.user(r);
        Sub s = sub(u, temp);
        Day old = null;
        for (Day d : s.days) if (("" + d.id).equals(r.s("old_day_id"))) old = d;
        if (old == null) throw new Fail(404, "This day is not in your plan");
        editable(old);
        LocalDate nd = Store.needDate(r, "day"), min = Store.today().plusDays(3);
        if (nd.isBefore(min)) throw new Fail(400, "The new date must be on or after " + min);
        for (Sub any : new Sub[]{u.current, u.future})
            if (any != null && dayOn(any, nd) != null) throw new Fail(400, "This date is already in your plan");
        if (s == u.current && u.future != null && !nd.isBefore(Store.first(u.future)))
            throw new Fail(400, "The new date must be before your next subscription starts");
        if (s == u.future && !nd.isAfter(Store.last(u.current)))
            throw new Fail(400, "The new date must be after your current subscription ends");
        s.days.remove(old);
        Day d = newDay(nd);
        s.days.add(d);
        sort(s);
        return ok("Day changed", obj("day_id", "" + d.id));
    }

    /** Fills a changeable plan day with one random item per meal from that day's menu. */
    JSONObject randomDay(Req r, boolean temp) throws JSONException {
        Sub s = sub(st.user(r), temp);
        Day d = dayOn(s, Store.needDate(r, "day"));
        if (d == null) throw new Fail(404, "This day is not in your plan");
        editable(d);
        List<Choice> order = new ArrayList<>();
        for (JSONObject m : st.packageMeals(s.pkg)) {
            List<JSONObject> served = new ArrayList<>();
            for (JSONObject c : categoriesOf(m))
                for (JSONObject it : Store.list(c.optJSONArray("items"))) if (available(it, d.date)) served.add(it);
            if (served.isEmpty()) throw new Fail(400, "Nothing is served for " + m.optString("titleEn") + " on " + d.date);
            Choice c = new Choice();
            c.meal = m.getString("id");
            c.item = served.get(random.nextInt(served.size())).getString("id");
            c.cat = st.itemCat.get(c.item);
            order.add(c);
        }
        d.order = order;
        return ok("Meals were chosen for you", null);
    }

    // ---------------------------------------------------------------- freeze

    /** Freezes the running plan from start_day (today+3 or later): every plan day from that date is frozen. */
    JSONObject freeze(Req r) throws JSONException {
        User u = st.user(r);
        Sub s = sub(u, false);
        if (remaining(s) == 0) throw new Fail(400, "Your subscription has ended");
        for (Day d : s.days) if (d.freeze) throw new Fail(400, "Your subscription is already frozen");
        LocalDate from = Store.needDate(r, "start_day"), min = Store.today().plusDays(3);
        if (from.isBefore(min)) throw new Fail(400, "You can freeze from " + min + " on");
        int n = 0;
        for (Day d : s.days) if (!d.date.isBefore(from)) { d.freeze = true; n++; }
        if (n == 0) throw new Fail(400, "Your plan has no days from " + from);
        st.note(u, "Subscription frozen", "تم تجميد الاشتراك", n + " days are frozen from " + from + ".",
                "تم تجميد " + n + " أيام من " + from + ".");
        return ok("Your subscription is frozen from " + from, null);
    }

    /** Resumes on resume_date: the plan days from the first frozen one on (and a waiting renewal's days) move
     *  forward so the first frozen day falls on resume_date, and are unfrozen; moved orders not served then are cleared. */
    JSONObject cancelFreeze(Req r) throws JSONException {
        User u = st.user(r);
        Sub s = sub(u, false);
        LocalDate firstFrozen = null;
        for (Day d : s.days) if (d.freeze && firstFrozen == null) firstFrozen = d.date;
        if (firstFrozen == null) throw new Fail(400, "Your subscription is not frozen");
        LocalDate resume = Store.needDate(r, "resume_date"), min = Store.today().plusDays(3);
        if (resume.isBefore(min)) throw new Fail(400, "You can resume from " + min + " on");
        long shift = Math.max(0, ChronoUnit.DAYS.between(firstFrozen, resume));
        for (Sub any : new Sub[]{s, u.future}) {
            if (any == null) continue;
            for (Day d : any.days) {
                if (d.date.isBefore(firstFrozen)) continue;
                d.date = d.date.plusDays(shift);
                d.freeze = false;
                if (d.order != null && !fits(d.order, d.date)) d.order = null;
            }
            sort(any);
        }
        st.note(u, "Subscription resumed", "تم استئناف الاشتراك", "Your deliveries resume on " + resume + ".",
                "تُستأنف التوصيلات في " + resume + ".");
        return ok("Your subscription resumes on " + resume, null);
    }

    // ---------------------------------------------------------------- rating

    /** Items the user has ordered on any plan day, by id. */
    private List<String> orderedItems(User u) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Sub s : u.subs) for (Day d : s.days) if (d.order != null) for (Choice c : d.order) ids.add(c.item);
        List<String> out = new ArrayList<>(ids);
        out.sort(Comparator.comparingInt(Integer::parseInt));
        return out;
    }

    /** Paged like Laravel: items.data and items.next_page_url ("" on the last page). */
    JSONObject ratingList(Req r) throws JSONException {
        List<String> ids = orderedItems(st.user(r));
        if (ids.isEmpty()) throw new Fail(404, "No food to rate yet");
        int size = st.settings.optInt("rating_page_size", 10), page;
        try {
            page = Math.max(1, Integer.parseInt(r.s("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
            JSONObject it = st.items.get(ids.get(i));
            JSONObject o = pick(it, "id titleAr titleEn protien fat carb calories photo detailsAr detailsEn");
            o.put("category_id", st.itemCat.get(ids.get(i)));
            o.put("active", it.optString("active", "1"));
            o.put("rating", rating(ids.get(i)));
            data.put(o);
        }
        String next = page * size < ids.size() ? st.base + "/api/v3/user/getListValidFoodForRating?page=" + (page + 1) : "";
        return ok("Food to rate", obj("prefix_photo_item", st.base + "/media/items/",
                "items", obj("current_page", page, "next_page_url", next, "data", data)));
    }

    JSONObject setRating(Req r) throws JSONException {
        User u = st.user(r);
        String id = r.s("item_id");
        if (!orderedItems(u).contains(id)) throw new Fail(400, "You can only rate food you ordered");
        int v;
        try {
            v = Math.round(Float.parseFloat(r.s("rating")));
        } catch (NumberFormatException e) {
            v = 0;
        }
        if (v < 1 || v > 5) throw new Fail(400, "Please choose a rating from 1 to 5");
        ratings.computeIfAbsent(id, k -> new HashMap<>()).put(u.id, v);
        return ok("Thank you for your rating", obj("item_id", id, "rating", rating(id)));
    }

    // ---------------------------------------------------------------- weekly progress

    private static JSONObject weekJson(JSONObject w) throws JSONException {
        JSONObject o = new JSONObject(w.toString());
        int sum = 0;
        for (String k : new String[]{"water", "commitment", "exercise"}) sum += Integer.parseInt(w.getString(k));
        o.put("average", Store.money(BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(3), 2, RoundingMode.HALF_UP)));
        return o;
    }

    JSONObject progressList(Req r) throws JSONException {
        User u = st.user(r);
        st.roll(u);
        JSONArray a = new JSONArray();
        if (u.current != null) for (JSONObject w : u.current.weeks) a.put(weekJson(w));
        return ok("Progress", obj("userProgress", a));
    }

    /** Stores a week's water, commitment and exercise (20..100 each; missing ones kept) and returns only that week. */
    JSONObject setProgress(Req r) throws JSONException {
        User u = st.user(r);
        JSONObject week = null;
        for (Sub s : u.subs) for (JSONObject w : s.weeks) if (w.getString("id").equals(r.s("week_progress_id"))) week = w;
        if (week == null) throw new Fail(404, "Week not found");
        JSONObject changes = new JSONObject();
        for (String k : new String[]{"water", "commitment", "exercise"}) {
            if (r.s(k).isEmpty() || r.s(k).equals("null")) continue;
            if (!r.s(k).matches("20|40|60|80|100")) throw new Fail(400, k + " must be 20, 40, 60, 80 or 100");
            changes.put(k, r.s(k));
        }
        for (java.util.Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String k = it.next();
            week.put(k, changes.getString(k));
        }
        return ok("Week progress updated", obj("userProgress", new JSONArray().put(weekJson(week))));
    }
}
