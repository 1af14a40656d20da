// Stand-in for the unserved Android-WVersionManager library: fetches the version JSON (version_code, content,
// download_url, is_blocking) and offers an update dialog when the server knows a newer versionCode.
package com.winsontan520.wversionmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

/**
 * checkVersion does nothing until a URL is set, then sends one uncached GET through a Volley queue
 * shared by all instances. parseNetworkResponse keeps the status in a one-element array for the
 * success callback, and a failed request is dropped. onBody lets the listener stop the check by
 * returning false. It then needs status 200, a live activity and a server version_code above the
 * installed one, and, unless the update is blocking, that code must not be ignored and no reminder
 * may be pending. The dialog's buttons set those two preferences or open download_url, else the
 * store page.
 */
public class WVersionManager {

    private static final String KEY_IGNORE = "w.ignore.version.code";
    private static final String KEY_REMINDER = "w.reminder.time";
    private static RequestQueue queue;

    private final Activity activity;
    private String versionContentUrl;
    private int reminderTimer = 60; // minutes
    private OnReceiveListener onReceiveListener;

    public WVersionManager(Activity activity) {
        this.activity = activity;
    }

    public void setVersionContentUrl(String url) {
        versionContentUrl = url;
    }

    /** Minutes that "Remind me later" keeps the dialog away. */
    public void setReminderTimer(int minutes) {
        reminderTimer = minutes;
    }

    public void setOnReceiveListener(OnReceiveListener listener) {
        onReceiveListener = listener;
    }

    public void checkVersion() {
        if (versionContentUrl == null) return;
        final int[] status = {0};
        StringRequest request = new StringRequest(Request.Method.GET, redirect(versionContentUrl),
                body -> onBody(status[0], body), error -> { }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                status[0] = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        request.setShouldCache(false);
        queue().add(request);
    }

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    /** With the system property server.url set (e.g. http://127.0.0.1:8080), it replaces the URL's scheme and host. */
    private static String redirect(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) return url;
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        String rest = slash < 0 ? "" : url.substring(slash);
        return server.replaceAll("/+$", "") + rest;
    }

    private void onBody(int status, String body) {
        if (onReceiveListener != null && !onReceiveListener.onReceive(status, false, body)) return;
        if (status != 200 || activity.isFinishing() || activity.isDestroyed()) return;
        try {
            JSONObject json = new JSONObject(body.substring(body.indexOf('{')));
            if (json.optJSONObject("data") != null) json = json.getJSONObject("data");
            int serverCode = json.optInt("version_code", 0);
            String blocking = json.optString("is_blocking", "0");
            boolean isBlocking = blocking.equals("1") || blocking.equalsIgnoreCase("true");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (serverCode <= appVersionCode()) return;
            if (!isBlocking && (prefs.getInt(KEY_IGNORE, -1) == serverCode
                    || System.currentTimeMillis() < prefs.getLong(KEY_REMINDER, 0))) return;
            showDialog(json.optString("content", ""), json.optString("download_url", ""), serverCode, isBlocking, prefs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long appVersionCode() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    private void showDialog(String content, String downloadUrl, int serverCode, boolean isBlocking, SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("New Update Available")
                .setMessage(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY))
                .setCancelable(!isBlocking)
                .setPositiveButton("Update", (d, w) -> openStore(downloadUrl));
        if (!isBlocking) {
            builder.setNeutralButton("Remind me later", (d, w) -> prefs.edit()
                    .putLong(KEY_REMINDER, System.currentTimeMillis() + reminderTimer * 60_000L).apply());
            builder.setNegativeButton("Ignore this version", (d, w) -> prefs.edit().putInt(KEY_IGNORE, serverCode).apply());
        }
        builder.show();
    }

    private void openStore(String downloadUrl) {
        String url = downloadUrl.startsWith("http") ? downloadUrl : "market://details?id=" + activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
