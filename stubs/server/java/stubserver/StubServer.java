/*
 * Stand-in for the app's backend (the server behind the *.example hosts, see spec/http-interface.md).
 * A small HTTP server on 127.0.0.1 that answers the app's paths (routed on the path only) from seed data
 * (stubs/server/seed.json) and in-memory state (Store, MealPlan). Conventions (§1): always HTTP 200 with a
 * {status, message[, data]} JSON envelope in UTF-8; GET input in the query string, POST input as JSON (form and
 * multipart tolerated); the token as api_token or an "Authorization: Bearer" header. It also serves generated
 * placeholder images and the payment page, which always answers unpaid.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** An application error: answered as {"status": status, "message": message}. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** One request: its merged input (query + body fields), headers and uploaded files. */
    static class Req {
        String path;
        JSONObject in = new JSONObject();
        Headers headers;
        final Map<String, byte[]> files = new HashMap<>();

        String s(String key) { return in.optString(key, "").trim(); }

        /** The token from api_token or the Bearer header; the literal "null" sent by guests counts as none. */
        String token() {
            String t = s("api_token");
            String auth = headers == null ? null : headers.getFirst("Authorization");
            if ((t.isEmpty() || t.equals("null")) && auth != null && auth.startsWith("Bearer ")) t = auth.substring(7).trim();
            return t.equals("null") ? "" : t;
        }
    }

    interface Api { JSONObject call(Req r) throws Exception; }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<Integer, byte[]> pngs = new HashMap<>();

    private StubServer(int port, JSONObject seed) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(seed, "http://127.0.0.1:" + http.getAddress().getPort());
        MealPlan plan = store.plan;
        // start-up, accounts, profile
        routes.put("/api/v3/getSettings", store::settings);
        routes.put("/api/v3/user/login", store::login);
        routes.put("/api/v3/user/register", store::register);
        routes.put("/api/v3/user/checkValidMobileNumber", store::checkMobile);
        routes.put("/api/v3/user/resetPassword", store::resetPassword);
        routes.put("/api/v3/user/changePassword", store::changePassword);
        routes.put("/api/v3/user/getUserDetail", store::userDetail);
        routes.put("/api/v3/user/updatePersonalinfo", store::updatePersonal);
        routes.put("/api/v3/user/updateMeta", store::updateMeta);
        routes.put("/api/v3/user/updatePhoto", store::updatePhoto);
        // catalogue, checkout, payment, gifts, wallet, referrals, notifications
        routes.put("/api/v3/package", store::onePackage);
        routes.put("/api/v3/packages-new", store::packagesNew);
        routes.put("/api/v3/user/helpMeChoosePackage", store::helpMeChoose);
        routes.put("/api/v3/areas", store::areas);
        routes.put("/api/v3/apply_coupon", store::applyCoupon);
        routes.put("/newregister", store::newRegister);
        routes.put("/payment2", r -> store.payment(r, false));
        routes.put("/reNewSubscription2", r -> store.payment(r, true));
        routes.put("/api/v3/user/getPaymentHistory", store::paymentHistory);
        routes.put("/api/v3/gifts", store::gifts);
        routes.put("/api/v3/user/saveGift", store::saveGift);
        routes.put("/api/v3/user/getReferralPointHistory", store::pointHistory);
        routes.put("/api/v3/user/requestCashBack", store::requestCashBack);
        routes.put("/api/v3/user/getReferralList", store::referralList);
        routes.put("/api/v3/user/setReferralUser", store::setReferrals);
        routes.put("/api/v3/user/listNotifications", store::notifications);
        // plan days, menus, orders, freeze, rating, progress; "Temp" = the future subscription
        routes.put("/api/v3/user/freezeDay", plan::freeze);
        routes.put("/api/v3/user/cancelFreezeDay", plan::cancelFreeze);
        routes.put("/api/v3/user/getUserDays", r -> plan.userDays(r, false));
        routes.put("/api/v3/user/getUserDaysTemp", r -> plan.userDays(r, true));
        routes.put("/api/v3/user/getOrderUser", r -> plan.orderUser(r, false));
        routes.put("/api/v3/user/getOrderUserTemp", r -> plan.orderUser(r, true));
        routes.put("/api/v3/user/meals", r -> plan.meals(r, false));
        routes.put("/api/v3/user/mealsTemp", r -> plan.meals(r, true));
        routes.put("/api/v3/getGuestMeals", plan::guestMeals);
        routes.put("/api/v3/user/saveItem", r -> plan.saveItem(r, false));
        routes.put("/api/v3/user/saveItemTemp", r -> plan.saveItem(r, true));
        routes.put("/api/v3/user/setDay", r -> plan.setDay(r, false));
        routes.put("/api/v3/user/setDayTemp", r -> plan.setDay(r, true));
        routes.put("/api/v3/user/chooseRandomFoodByDate", r -> plan.randomDay(r, false));
        routes.put("/api/v3/user/chooseRandomFoodByDateTemp", r -> plan.randomDay(r, true));
        routes.put("/api/v3/user/getListValidFoodForRating", plan::ratingList);
        routes.put("/api/v3/user/setRating", plan::setRating);
        routes.put("/api/v3/user/getProgressList", plan::progressList);
        routes.put("/api/v3/user/setProgress", plan::setProgress);

        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, run -> { Thread t = new Thread(run, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the seed from -Dstub.seed (default stubs/server/seed.json);
     *  failures (port taken, seed missing or malformed) are thrown as IllegalStateException. */
    public static StubServer start(int port) {
        String seedPath = System.getProperty("stub.seed", "stubs/server/seed.json");
        System.setProperty("sun.net.httpserver.nodelay", "true");   // no Nagle delay on the small replies
        StubServer s;
        try {
            s = new StubServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server: cannot start with seed " + seedPath, e);
        }
        s.http.start();
        return s;
    }

    public String url() { return store.base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test-only access to the backend's own logic (nothing in the HTTP surface can do this) ----

    /** Marks an order paid and activates its subscription, as the backend does after a real payment. */
    public void activateOrder(String orderId) {
        synchronized (store) {
            try {
                store.activateOrder(orderId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The settings getSettings answers with (version_code, whatsapp, ...), as the backend's admin would change them. */
    public JSONObject settings() { return store.settings; }

    /** The id of the newest order of the user with this mobile number, or null. */
    public String latestOrderId(String mobile) {
        synchronized (store) { return store.latestOrderId(mobile); }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pay/")) {
                String page;
                synchronized (store) { page = store.paymentPage(path.substring(5)); }
                send(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/media/") || path.startsWith("/images/") || path.startsWith("/uploads/")) {
                byte[] stored;
                synchronized (store) { stored = store.files.get(path); }
                send(ex, stored != null && stored.length > 1 && stored[0] == (byte) 0xFF ? "image/jpeg" : "image/png",
                        stored != null ? stored : png(path.hashCode()));
                return;
            }
            JSONObject out;
            Api api = routes.get(path);
            if (api == null) {
                out = Store.obj("status", 404, "message", "Unknown path " + path);
            } else {
                Req r = read(ex, path);
                synchronized (store) {
                    try {
                        out = api.call(r);
                    } catch (Fail f) {
                        out = Store.obj("status", f.status, "message", f.getMessage());
                    }
                }
            }
            send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8",
                    ("{\"status\":500,\"message\":\"Server error\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Req read(HttpExchange ex, String path) throws Exception {
        Req r = new Req();
        r.path = path;
        r.headers = ex.getRequestHeaders();
        form(r.in, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = r.headers.getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JSONObject json = new JSONObject(text);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.in.put(k, json.get(k));
                }
            } else {
                form(r.in, text);
            }
        }
        return r;
    }

    private static void form(JSONObject into, String query) throws JSONException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become input fields, parts with a filename become files. */
    private static void multipart(Req r, byte[] body, String boundary) throws JSONException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : next; // strip the CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) r.files.put(name, data);
                else r.in.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A small solid-colour PNG whose colour follows from the path, for any image that has no stored file. */
    private synchronized byte[] png(int seed) throws IOException {
        int rgb = (seed & 0x7F7F7F) | 0x404040;
        byte[] cached = pngs.get(rgb);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pngs.put(rgb, out.toByteArray());
        return out.toByteArray();
    }
}
