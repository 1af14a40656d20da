/*
 * Stand-in for the backend's data and rules (spec/http-interface.md §4-§6), part 1: the seed catalogue (packages,
 * durations, meals, categories, items, addons, areas, coupons, gifts, help-me-choose questions, settings) and the
 * in-memory state of users, tokens, orders, subscriptions, wallet points, cash-back, referrals, gifts and
 * notifications. Plan days, menus, day orders, freezes, ratings and progress are in MealPlan.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    static final String[] USER_KEYS = ("id username fullname_work fullname email website mobile_number phone phone_work"
            + " bmi weight height salt sex country_id country_work_id province_id province_work_id area_id area_work_id"
            + " address address_work avenue block street street_work house_number avenue_work block_work"
            + " house_number_work floor floor_work latitud longitud clinic_id isAdmin role_id deviceType deviceToken"
            + " api_token membership_start membership_end package_id package_duration_id doctor_id remember_token active"
            + " days_left autoapprove_menus standard_menu_id note delivery created_at updated_at days week profile_image"
            + " is_sent_notification is_verify_mobile is_weekend_address_same is_subscription dob").split(" ");
    /** Address keys that updateMeta / newregister store as sent (area and area_work are mapped apart). */
    static final String[] ADDRESS_KEYS = ("fullname phone block street avenue house_number floor fullname_work phone_work"
            + " block_work street_work avenue_work house_number_work floor_work").split(" ");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class User {
        int id;
        final JSONObject p = new JSONObject();   // stored profile keys
        String salt, hash, token;
        Sub current, future;                     // the running (or last) plan and the renewal waiting after it
        final List<Sub> subs = new ArrayList<>();
        BigDecimal points = BigDecimal.ZERO, cashBack = BigDecimal.ZERO;
        final List<JSONObject> ledger = new ArrayList<>(), referrals = new ArrayList<>(), notes = new ArrayList<>();
        User referrer;
        boolean rewarded;
    }

    static class Order {
        String id, created, coupon = "", giftId = "";
        User user;
        JSONObject pkg, dur;
        LocalDate start;
        BigDecimal price, discount, wallet, amount;
        boolean paid;
    }

    static class Sub {
        Order order;
        JSONObject pkg, dur;
        final List<Day> days = new ArrayList<>();
        final List<JSONObject> weeks = new ArrayList<>();
    }

    static class Day {
        int id;
        LocalDate date;
        boolean freeze;
        List<Choice> order;   // null = no meals chosen yet
    }

    static class Choice {
        String meal, cat, item;
        List<String> addons = new ArrayList<>();
    }

    final String base;
    final JSONObject settings, help;
    final JSONArray broadcasts;
    final Map<String, JSONObject> packages = new LinkedHashMap<>(), durations = new HashMap<>(), meals = new HashMap<>(),
            items = new HashMap<>(), addons = new HashMap<>(), areas = new LinkedHashMap<>(), coupons = new HashMap<>(),
            gifts = new LinkedHashMap<>();
    final Map<String, String> catMeal = new HashMap<>(), itemCat = new HashMap<>();
    final Map<String, JSONObject> categories = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> seqs = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final MealPlan plan;

    Store(JSONObject seed, String base) throws JSONException {
        this.base = base;
        settings = seed.getJSONObject("settings");
        help = seed.getJSONObject("help_me_choose");
        broadcasts = seed.getJSONArray("notifications");
        for (JSONObject a : list(seed.getJSONArray("areas"))) areas.put(a.getString("id"), a);
        for (JSONObject a : list(seed.getJSONArray("addons"))) addons.put(a.getString("id"), a);
        for (JSONObject c : list(seed.getJSONArray("coupons"))) coupons.put(c.getString("code").toUpperCase(), c);
        for (JSONObject g : list(seed.getJSONArray("gifts"))) gifts.put(g.getString("id"), g);
        for (JSONObject m : list(seed.getJSONArray("meals"))) {
            meals.put(m.getString("id"), m);
            for (JSONObject c : list(m.getJSONArray("categories"))) {
                categories.put(c.getString("id"), c);
                catMeal.put(c.getString("id"), m.getString("id"));
                for (JSONObject it : list(c.getJSONArray("items"))) {
                    items.put(it.getString("id"), it);
                    itemCat.put(it.getString("id"), c.getString("id"));
                }
            }
        }
        for (JSONObject p : list(seed.getJSONArray("packages"))) {
            packages.put(p.getString("id"), p);
            for (JSONObject d : list(p.getJSONArray("durations"))) {
                d.put("package_id", p.getString("id"));
                durations.put(d.getString("id"), d);
            }
        }
        seqs.put("note", broadcasts.length());
        seqs.put("order", 1000);
        plan = new MealPlan(this);
    }

    // ---------------------------------------------------------------- small helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    /** Copies the named keys as strings; a missing "active" is "1", a missing is_* flag "0", anything else "". */
    static JSONObject pick(JSONObject src, String keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) o.put(k, src.optString(k, k.equals("active") ? "1" : k.startsWith("is_") ? "0" : ""));
        return o;
    }

    static JSONObject ok(String message, Object data) throws JSONException {
        JSONObject o = obj("status", 200, "message", message);
        if (data != null) o.put("data", data);
        return o;
    }

    static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    static BigDecimal number(String s, String what) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(400, what + " must be a number");
        }
    }

    /** Parses yyyy-MM-dd with or without zero padding (2024-03-05 and 2024-3-5); null when not a date. */
    static LocalDate date(String s) {
        try {
            String[] p = s.trim().split("-");
            return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate needDate(Req r, String key) {
        LocalDate d = date(r.s(key));
        if (d == null) throw new Fail(400, "Please send a valid " + key + " (yyyy-MM-dd)");
        return d;
    }

    static LocalDate today() { return LocalDate.now(); }

    static String now() { return LocalDateTime.now().format(STAMP); }

    /** Arabic-Indic and Persian digits to ASCII, so every caller's mobile numbers compare alike. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.trim().toCharArray()) {
            if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            else if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            b.append(c);
        }
        return b.toString();
    }

    int next(String kind) { return seqs.merge(kind, 1, Integer::sum); }

    String abs(String path) { return path.startsWith("http") ? path : base + "/" + path; }

    String hash(String salt, String password) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    User byMobile(String mobile) {
        String m = digits(mobile);
        for (User u : users) if (!m.isEmpty() && u.p.optString("mobile_number").equals(m)) return u;
        return null;
    }

    /** The user of the request's token; every user endpoint answers 401 without a valid one. */
    User user(Req r) {
        String t = r.token();
        if (t.isEmpty()) throw new Fail(401, "Please sign in first");
        for (User u : users) if (u.token.equals(t)) return u;
        throw new Fail(401, "Your session has expired, please sign in again");
    }

    void note(User u, String titleEn, String titleAr, String contentEn, String contentAr) {
        u.notes.add(0, obj("id", "" + next("note"), "titleAr", titleAr, "titleEn", titleEn,
                "contentEn", contentEn, "contentAr", contentAr, "created_at", now()));
    }

    // ---------------------------------------------------------------- users, subscriptions, summary

    /** When the running plan has no day left and a renewal waits, the renewal becomes the running plan. */
    void roll(User u) {
        if (u.current != null && u.future != null && plan.remaining(u.current) == 0) {
            u.current = u.future;
            u.future = null;
        }
    }

    static LocalDate first(Sub s) { return s.days.isEmpty() ? s.order.start : s.days.get(0).date; }

    static LocalDate last(Sub s) { return s.days.isEmpty() ? s.order.start : s.days.get(s.days.size() - 1).date; }

    /** First day a new plan may start: the day after the last planned day, and never before today+3. */
    LocalDate newStartingDate(User u) {
        LocalDate min = today().plusDays(3);
        Sub lastSub = u.future != null ? u.future : u.current;
        if (lastSub != null && last(lastSub).plusDays(1).isAfter(min)) return last(lastSub).plusDays(1);
        return min;
    }

    JSONObject userJson(User u) throws JSONException {
        roll(u);
        JSONObject o = new JSONObject();
        for (String k : USER_KEYS) o.put(k, u.p.optString(k, ""));
        o.put("id", "" + u.id);
        o.put("api_token", u.token);
        Sub c = u.current;
        int remind = c == null ? 0 : plan.remaining(c);
        o.put("package_id", c == null ? "" : c.pkg.getString("id"));
        o.put("package_duration_id", c == null ? "" : c.dur.getString("id"));
        o.put("membership_start", c == null ? "" : first(c).toString());
        o.put("membership_end", c == null ? "" : last(c).toString());
        o.put("days_left", "" + remind);
        o.put("is_subscription", remind > 0 ? "1" : "0");
        return o;
    }

    /** data of login / register / getUserDetail: the user plus the subscription summary. */
    JSONObject userData(User u) throws JSONException {
        JSONObject user = userJson(u);   // rolls the subscriptions first
        Sub c = u.current;
        return obj("user", user,
                "remind_day", user.getString("days_left"),
                "sum_point", money(u.points),
                "count_day", c == null ? "0" : "" + c.days.size(),
                "sum_cash_back", money(u.cashBack),
                "subscription_end_date", c == null ? "" : last(c).toString(),
                "is_future_subscription", u.future != null ? "1" : "0",
                "new_starting_date", newStartingDate(u).toString());
    }

    User createUser(String mobile, String password, String deviceType, String fcm) throws JSONException {
        if (mobile.isEmpty()) throw new Fail(400, "The mobile number is required");
        if (password.isEmpty()) throw new Fail(400, "The password is required");
        if (byMobile(mobile) != null) throw new Fail(409, "This mobile number is already registered");
        User u = new User();
        u.id = next("user");
        u.salt = randomHex(8);
        u.hash = hash(u.salt, password);
        u.token = randomHex(30);
        for (String k : "country_id country_work_id province_id province_work_id isAdmin is_sent_notification days week".split(" "))
            u.p.put(k, "0");
        u.p.put("username", mobile);
        u.p.put("mobile_number", mobile);
        u.p.put("deviceType", deviceType);
        u.p.put("deviceToken", fcm);
        u.p.put("role_id", "2");
        u.p.put("active", "1");
        u.p.put("is_verify_mobile", "1");
        u.p.put("is_weekend_address_same", "0");
        u.p.put("created_at", now());
        u.p.put("updated_at", now());
        for (User other : users)
            for (JSONObject ref : other.referrals)
                if (ref.getString("referral_mobile_number").equals(mobile) && ref.getString("status").equals("0")) {
                    ref.put("status", "1");
                    u.referrer = other;
                }
        users.add(u);
        note(u, "Welcome", "أهلاً بك", "Your account is ready. Choose a package to start.", "حسابك جاهز. اختر باقة للبدء.");
        return u;
    }

    /** Profile fields a request changes (weight, height, sex, dob, ...), checked before anything is stored. */
    JSONObject personal(Req r, String keys) throws JSONException {
        JSONObject ch = new JSONObject();
        for (String k : keys.split(" ")) {
            if (!r.in.has(k)) continue;
            String v = r.s(k);
            if (k.equals("dob") && !v.isEmpty()) {
                LocalDate d = date(v);
                if (d == null || !d.isBefore(today())) throw new Fail(400, "Please choose a valid date of birth");
                v = d.toString();
            }
            if (k.equals("sex") && !v.isEmpty() && !v.equals("Male")) v = "Female";
            ch.put(k, v);
        }
        return ch;
    }

    /** Address fields of updateMeta / newregister: area -> area_id, area_work -> area_work_id. */
    JSONObject address(Req r) throws JSONException {
        JSONObject ch = new JSONObject();
        for (String k : ADDRESS_KEYS) if (r.in.has(k)) ch.put(k, r.s(k));
        for (String[] k : new String[][]{{"area", "area_id"}, {"area_work", "area_work_id"}}) {
            if (!r.in.has(k[0]) || r.s(k[0]).isEmpty()) continue;
            if (!areas.containsKey(r.s(k[0]))) throw new Fail(400, "Unknown area " + r.s(k[0]));
            ch.put(k[1], r.s(k[0]));
        }
        if (r.in.has("is_weekend_address_same"))
            ch.put("is_weekend_address_same", r.s("is_weekend_address_same").matches("1|true") ? "1" : "0");
        return ch;
    }

    void apply(User u, JSONObject changes) throws JSONException {
        for (java.util.Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String k = it.next();
            u.p.put(k, changes.getString(k));
        }
        try {   // body mass index from weight (kg) and height (cm) when both are numbers
            double w = Double.parseDouble(u.p.optString("weight")), h = Double.parseDouble(u.p.optString("height")) / 100;
            u.p.put("bmi", h > 0 ? BigDecimal.valueOf(w / (h * h)).setScale(1, RoundingMode.HALF_UP).toPlainString() : "");
        } catch (NumberFormatException e) {
            u.p.put("bmi", "");
        }
        u.p.put("updated_at", now());
    }

    // ---------------------------------------------------------------- start-up and account endpoints

    JSONObject settings(Req r) throws JSONException {
        JSONObject o = ok("Settings", null);
        for (java.util.Iterator<String> it = settings.keys(); it.hasNext(); ) {
            String k = it.next();
            o.put(k, settings.get(k));
        }
        return o;
    }

    JSONObject login(Req r) throws JSONException {
        User u = byMobile(r.s("mobile_number"));
        if (u == null || !u.hash.equals(hash(u.salt, r.in.optString("password"))))
            throw new Fail(401, "Wrong mobile number or password");
        if (r.in.has("fcm_token")) u.p.put("deviceToken", r.s("fcm_token"));
        return ok("Logged in successfully", userData(u));
    }

    JSONObject register(Req r) throws JSONException {
        User u = createUser(digits(r.s("mobile_number")), r.in.optString("password"), r.s("deviceType"), r.s("fcm_token"));
        return ok("Registration done", userData(u));
    }

    JSONObject checkMobile(Req r) throws JSONException {
        if (byMobile(r.s("mobile_number")) == null) throw new Fail(404, "This mobile number is not registered");
        return ok("Mobile number found, please choose a new password", null);
    }

    JSONObject resetPassword(Req r) throws JSONException {
        User u = byMobile(r.s("mobile_number"));
        if (u == null) throw new Fail(404, "This mobile number is not registered");
        if (r.in.optString("password").isEmpty()) throw new Fail(400, "The password is required");
        u.hash = hash(u.salt, r.in.optString("password"));
        return ok("Your password has been reset, please sign in", null);
    }

    JSONObject changePassword(Req r) throws JSONException {
        User u = user(r);
        if (!u.hash.equals(hash(u.salt, r.in.optString("current_password"))))
            throw new Fail(400, "The current password is wrong");
        if (r.in.optString("password").isEmpty()) throw new Fail(400, "The new password is required");
        u.hash = hash(u.salt, r.in.optString("password"));
        return ok("Password changed", null);
    }

    JSONObject userDetail(Req r) throws JSONException {
        return ok("User details", userData(user(r)));
    }

    JSONObject updatePersonal(Req r) throws JSONException {
        User u = user(r);
        apply(u, personal(r, "username website email weight height sex dob"));
        return ok("Data updated", obj("user", userJson(u)));
    }

    JSONObject updateMeta(Req r) throws JSONException {
        User u = user(r);
        apply(u, address(r));
        return ok("Data updated", obj("user", userJson(u)));
    }

    JSONObject updatePhoto(Req r) throws JSONException {
        User u = user(r);
        byte[] img = r.files.get("profile_picture");
        if (img == null || img.length == 0) throw new Fail(400, "Please choose a picture");
        boolean jpeg = img.length > 1 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8;
        String path = "uploads/profile/" + u.id + "-" + next("upload") + (jpeg ? ".jpg" : ".png");
        files.put("/" + path, img);
        u.p.put("profile_image", path);
        u.p.put("updated_at", now());
        return ok("Profile picture updated", obj("user", userJson(u)));
    }

    // ---------------------------------------------------------------- catalogue

    JSONObject pkg(String id) {
        JSONObject p = packages.get(id);
        if (p == null || !p.optString("active", "1").equals("1")) throw new Fail(404, "Package not found");
        return p;
    }

    JSONObject duration(JSONObject pkg, String id) throws JSONException {
        JSONObject d = durations.get(id);
        if (d == null || !d.getString("package_id").equals(pkg.getString("id")))
            throw new Fail(404, "This duration does not belong to the package");
        return d;
    }

    /** The package's meals (slots), in their display order. */
    List<JSONObject> packageMeals(JSONObject pkg) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = pkg.optJSONArray("meals");
        for (int i = 0; ids != null && i < ids.length(); i++) out.add(meals.get(ids.optString(i)));
        out.sort(Comparator.comparingInt(m -> m.optInt("ordering")));
        return out;
    }

    static BigDecimal effectivePrice(JSONObject dur) {
        BigDecimal after = new BigDecimal(dur.optString("price_after_discount", "0"));
        return after.signum() > 0 ? after : new BigDecimal(dur.optString("price"));
    }

    /** PKG of help-me-choose: the package without meals and durations. */
    JSONObject shortPackage(JSONObject p) throws JSONException {
        JSONObject o = pick(p, "id titleAr titleEn detailsAr detailsEn price price_after_discount active show_mobile");
        o.put("photo", abs(p.optString("photo")));
        o.put("background_color", p.optString("background_color"));
        return o;
    }

    JSONObject packageJson(JSONObject p) throws JSONException {
        JSONObject o = shortPackage(p);
        o.put("is_giftable", p.optString("is_giftable", "0"));
        JSONArray ms = new JSONArray();
        for (JSONObject m : packageMeals(p)) {
            JSONObject mo = pick(m, "id titleAr titleEn ordering active");
            mo.put("pivot", obj("package_id", p.getString("id"), "meal_id", m.getString("id")));
            ms.put(mo);
        }
        o.put("meals", ms);
        JSONArray ds = new JSONArray();
        for (JSONObject d : list(p.getJSONArray("durations")))
            ds.put(pick(d, "id package_id count_day titleEn titleAr price price_after_discount active"));
        o.put("package_durations", ds);
        return o;
    }

    JSONObject onePackage(Req r) throws JSONException {
        return ok("Package", packageJson(pkg(r.s("id"))));
    }

    JSONObject packagesNew(Req r) throws JSONException {
        JSONObject data = obj("fastweightloss", new JSONArray(), "recommended", new JSONArray());
        for (JSONObject p : packages.values())
            if (p.optString("active", "1").equals("1") && data.has(p.optString("group")))
                data.getJSONArray(p.getString("group")).put(packageJson(p));
        return ok("Packages", data);
    }

    /** Questions per purpose, keyed in display order, each with its yes / no packages; then the two option lists. */
    JSONObject helpMeChoose(Req r) throws JSONException {
        JSONObject all = new JSONObject();
        for (String purpose : new String[]{"Gradual_Weight_Loss", "Fast_Weight_Loss", "Weight_Gain"}) {
            JSONObject qs = new JSONObject();
            for (JSONObject q : list(help.getJSONArray(purpose))) {
                JSONObject entry = new JSONObject();
                for (String side : new String[]{"yes", "no"}) {
                    JSONArray pk = new JSONArray();
                    for (int i = 0; i < q.getJSONArray(side).length(); i++) pk.put(shortPackage(pkg(q.getJSONArray(side).getString(i))));
                    entry.put(side, pk);
                }
                entry.put("question", obj("id", q.getString("id"), "titleEn", q.getString("titleEn"), "titleAr", q.getString("titleAr"),
                        "yes_pack", join(q.getJSONArray("yes")), "no_pack", join(q.getJSONArray("no"))));
                qs.put("q" + q.getString("id"), entry);
            }
            all.put(purpose, qs);
        }
        for (String option : new String[]{"Special_Cases", "Single_Meals"}) {
            JSONArray pk = new JSONArray();
            for (int i = 0; i < help.getJSONArray(option).length(); i++) pk.put(shortPackage(pkg(help.getJSONArray(option).getString(i))));
            all.put(option, pk);
        }
        return ok("Questions", obj("questionsAndPackage", all));
    }

    static String join(JSONArray a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) b.append(i > 0 ? "," : "").append(a.optString(i));
        return b.toString();
    }

    JSONObject areas(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject area : areas.values()) a.put(pick(area, "id titleAr titleEn active"));
        return ok("Areas", a);
    }

    // ---------------------------------------------------------------- coupons, orders, payment

    /** The discount a coupon gives on a total: a percentage of it, or a fixed amount (never more than the total). */
    BigDecimal discount(String code, BigDecimal total) {
        JSONObject c = coupons.get(code.trim().toUpperCase());
        if (c == null || !c.optString("active", "1").equals("1")) throw new Fail(404, "This coupon code is not valid");
        LocalDate until = date(c.optString("valid_until", ""));
        if (until != null && until.isBefore(today())) throw new Fail(400, "This coupon code has expired");
        BigDecimal v = new BigDecimal(c.optString("discount"));
        BigDecimal d = c.optString("type").equals("percentage")
                ? total.multiply(v).divide(BigDecimal.valueOf(100), 3, RoundingMode.HALF_UP) : v;
        return d.min(total);
    }

    JSONObject applyCoupon(Req r) throws JSONException {
        String code = r.s("coupon_code");
        if (code.isEmpty()) throw new Fail(400, "Please enter the coupon code");
        BigDecimal total = number(r.s("total_amount"), "total_amount");
        BigDecimal d = discount(code, total);
        JSONObject c = coupons.get(code.toUpperCase());
        String text = c.optString("type").equals("percentage") ? money(new BigDecimal(c.optString("discount"))) + "%" : "KD " + money(d);
        return ok("Coupon applied", new JSONArray().put(obj("coupon_code", c.getString("code"), "coupon_type", c.optString("type"),
                "coupon_discount", money(d), "coupon_discount_text", text, "amount_after_coupon", money(total.subtract(d)))));
    }

    /** A pending order: price of the duration, less the coupon (recomputed here), less the wallet share. The app
     *  asks apply_coupon on the duration's original price and shows that total, so a coupon starts from it too. */
    Order newOrder(User u, JSONObject pkg, JSONObject dur, String start, String coupon, boolean wallet) {
        Order o = new Order();
        o.start = date(start);
        LocalDate min = newStartingDate(u);
        if (o.start == null) throw new Fail(400, "Please choose the starting date");
        if (o.start.isBefore(min)) throw new Fail(400, "The starting date must be on or after " + min);
        o.user = u;
        o.pkg = pkg;
        o.dur = dur;
        o.price = coupon.isEmpty() ? effectivePrice(dur) : new BigDecimal(dur.optString("price"));
        o.coupon = coupon;
        o.discount = coupon.isEmpty() ? BigDecimal.ZERO : discount(coupon, o.price);
        BigDecimal due = o.price.subtract(o.discount);
        o.wallet = wallet ? u.points.min(due) : BigDecimal.ZERO;
        o.amount = due.subtract(o.wallet);
        o.id = "" + next("order");
        o.created = now();
        orders.put(o.id, o);
        return o;
    }

    JSONObject payReply(String message, Order o) throws JSONException {
        return ok(message, obj("walletPayment", o.amount.signum() == 0 && o.wallet.signum() > 0 ? "1" : "0",
                "webViewUrl", base + "/pay/" + o.id));
    }

    /** /newregister: a guest's account, addresses and first order in one call. */
    JSONObject newRegister(Req r) throws JSONException {
        JSONObject pkg = pkg(r.s("package_id"));
        JSONObject dur = duration(pkg, r.s("package_duration_id"));
        String mobile = digits(r.s("mobile_number"));
        if (byMobile(mobile) != null) throw new Fail(409, "This mobile number is already registered");
        JSONObject changes = personal(r, "email weight height sex dob");
        JSONObject addr = address(r);
        LocalDate start = date(r.s("starting_date"));
        if (start == null || start.isBefore(today().plusDays(3)))
            throw new Fail(400, "The starting date must be on or after " + today().plusDays(3));
        if (!r.s("coupon_code").isEmpty()) discount(r.s("coupon_code"), effectivePrice(dur));
        User u = createUser(mobile, r.in.optString("password"), r.s("deviceType"), r.s("fcm_token"));
        apply(u, changes);
        apply(u, addr);
        Order o = newOrder(u, pkg, dur, r.s("starting_date"), r.s("coupon_code"), false);
        JSONObject reply = payReply("Your account is created, please complete the payment", o);
        JSONObject data = reply.getJSONObject("data");
        data.put("ref_id", o.id);
        data.put("package_id", pkg.getString("id"));
        data.put("user", userJson(u));
        return reply;
    }

    /** /payment2 (first subscription) and /reNewSubscription2 (renewal; without package ids: the current plan's). */
    JSONObject payment(Req r, boolean renewal) throws JSONException {
        User u = user(r);
        roll(u);
        JSONObject changes = personal(r, "email weight height sex dob");
        JSONObject pkg, dur;
        if (renewal && u.future != null) throw new Fail(400, "You already have a subscription waiting to start");
        if (renewal && r.s("package_id").isEmpty()) {
            if (u.current == null) throw new Fail(400, "You have no subscription to renew");
            pkg = u.current.pkg;
            dur = r.s("package_duration_id").isEmpty() ? u.current.dur : duration(pkg, r.s("package_duration_id"));
        } else {
            pkg = pkg(r.s("package_id"));
            dur = duration(pkg, r.s("package_duration_id"));
        }
        Order o = newOrder(u, pkg, dur, r.s("starting_date"), r.s("coupon_code"), r.s("wallet").equals("1"));
        apply(u, changes);
        return payReply(renewal ? "Renewal created, please complete the payment" : "Order created, please complete the payment", o);
    }

    /** The billing stand-in: the page at webViewUrl; it always reports the payment as not completed. */
    String paymentPage(String id) {
        Order o = orders.get(id);
        String body = o == null ? "<p>Unknown order.</p>"
                : "<p>Order " + o.id + ": " + o.pkg.optString("titleEn") + ", " + o.dur.optString("titleEn")
                + ", starting " + o.start + "</p><p>Amount due: KD " + money(o.amount) + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + "<h1>Payment not completed</h1>" + body + "<p>Status: unpaid</p></body></html>";
    }

    JSONObject paymentHistory(Req r) throws JSONException {
        User u = user(r);
        JSONArray a = new JSONArray();
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) if (o.user == u) mine.add(0, o);
        for (Order o : mine)
            a.put(obj("id", o.id, "package_titleEn", o.pkg.optString("titleEn"), "package_titleAr", o.pkg.optString("titleAr"),
                    "duration_titleEn", o.dur.optString("titleEn"), "duration_titleAr", o.dur.optString("titleAr"),
                    "amount", money(o.amount), "starting_date", o.start.toString(), "created_at", o.created,
                    "is_paid", o.paid ? "1" : "0", "gift_id", o.giftId));
        return ok("Payment history", obj("orders", a));
    }

    /** Backend logic after a payment (reached from tests only): the order's plan days start, as the running plan
     *  or, while one runs, as the renewal waiting after it; the wallet share is taken and a referrer rewarded. */
    void activateOrder(String orderId) throws JSONException {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.paid) return;
        User u = o.user;
        roll(u);
        boolean running = u.current != null && plan.remaining(u.current) > 0;
        if (running && u.future != null) throw new IllegalStateException("a renewal is already waiting");
        o.paid = true;
        BigDecimal use = o.wallet.min(u.points);
        if (use.signum() > 0) {
            u.points = u.points.subtract(use);
            ledger(u, "subtract", use, "", "Paid from wallet for order " + o.id);
        }
        Sub last = running ? u.current : null;
        LocalDate start = last != null && !o.start.isAfter(last(last)) ? last(last).plusDays(1) : o.start;
        Sub s = plan.newSub(o, start, u);
        u.subs.add(s);
        if (running) u.future = s;
        else u.current = s;
        note(u, "Subscription confirmed", "تم تأكيد الاشتراك", "Your plan " + o.pkg.optString("titleEn") + " starts on " + start + ".",
                "تبدأ باقتك " + o.pkg.optString("titleAr") + " في " + start + ".");
        if (u.referrer != null && !u.rewarded) {
            u.rewarded = true;
            BigDecimal pts = new BigDecimal(settings.optString("referral_points", "0"));
            u.referrer.points = u.referrer.points.add(pts);
            ledger(u.referrer, "add", pts, u.p.getString("mobile_number"), "Referral reward");
            note(u.referrer, "Referral reward", "مكافأة الإحالة", "You earned " + money(pts) + " points.", "ربحت " + money(pts) + " نقاط.");
        }
    }

    String latestOrderId(String mobile) {
        User u = byMobile(mobile);
        String id = null;
        for (Order o : orders.values()) if (o.user == u) id = o.id;
        return id;
    }

    // ---------------------------------------------------------------- gifts, wallet, referrals, notifications

    JSONObject gifts(Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject g : gifts.values()) {
            if (!g.optString("active", "1").equals("1")) continue;
            JSONObject o = pick(g, "id titleAr titleEn active created_at updated_at");
            o.put("image", abs(g.optString("image")));
            a.put(o);
        }
        return ok("Gifts", a);
    }

    /** The wheel's prize for an order of a giftable package (token from the Bearer header). */
    JSONObject saveGift(Req r) throws JSONException {
        User u = user(r);
        Order o = orders.get(r.s("ref_id"));
        if (o == null || o.user != u) throw new Fail(404, "Order not found");
        if (!o.pkg.getString("id").equals(r.s("package_id")) || !o.pkg.optString("is_giftable").equals("1"))
            throw new Fail(400, "This package has no gift");
        JSONObject g = gifts.get(r.s("gift_id"));
        if (g == null || !g.optString("active", "1").equals("1")) throw new Fail(404, "Gift not found");
        o.giftId = g.getString("id");
        return ok("Your gift was saved", null);
    }

    void ledger(User u, String op, BigDecimal value, String number, String description) {
        u.ledger.add(0, obj("id", "" + next("ledger"), "user_id", "" + u.id, "operation", op, "value", money(value),
                "referral_number", number, "created_at", now(), "description", description));
    }

    JSONObject pointHistory(Req r) throws JSONException {
        return ok("Points history", obj("referralPointHistory", new JSONArray(user(r).ledger)));
    }

    JSONObject requestCashBack(Req r) throws JSONException {
        User u = user(r);
        if (u.points.signum() <= 0) throw new Fail(400, "You have no balance to cash back");
        BigDecimal v = u.points;
        u.cashBack = u.cashBack.add(v);
        u.points = BigDecimal.ZERO;
        ledger(u, "cash_back", v, "", "Cash-back requested");
        return ok("Your cash-back request of KD " + money(v) + " was sent", null);
    }

    JSONObject referralList(Req r) throws JSONException {
        return ok("Referrals", obj("referralList", new JSONArray(user(r).referrals)));
    }

    /** Invites up to 5 Kuwaiti mobiles (8 digits starting 5, 6 or 9) that have no account yet. */
    JSONObject setReferrals(Req r) throws JSONException {
        User u = user(r);
        JSONArray in = r.in.optJSONArray("referral_list");
        List<String> add = new ArrayList<>();
        for (int i = 0; in != null && i < in.length(); i++) {
            String m = digits(in.optString(i));
            if (!m.matches("[569]\\d{7}")) throw new Fail(400, m + " is not a valid mobile number");
            if (byMobile(m) != null) throw new Fail(400, m + " already has an account");
            boolean known = add.contains(m);
            for (JSONObject ref : u.referrals) known |= ref.getString("referral_mobile_number").equals(m);
            if (!known) add.add(m);
        }
        if (u.referrals.size() + add.size() > 5) throw new Fail(400, "You can refer at most 5 friends");
        for (String m : add)
            u.referrals.add(obj("id", "" + next("referral"), "user_id", "" + u.id, "referral_mobile_number", m, "status", "0"));
        return ok("Your invitations were sent", obj("referralList", new JSONArray(u.referrals)));
    }

    JSONObject notifications(Req r) throws JSONException {
        JSONArray a = new JSONArray(user(r).notes);
        for (JSONObject b : list(broadcasts)) a.put(pick(b, "id titleAr titleEn contentEn contentAr created_at"));
        return ok("Notifications", obj("notifications", a));
    }
}
