package net.brivaria.babydobox;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the app's one Volley request queue. It has no disk cache. When the system property
 * "server.url" is set (e.g. "http://127.0.0.1:8080"), every request is sent to that server instead
 * of the host written in the code; unset, URLs go out as written.
 */
public class MySingleton {

    private static MySingleton mInstance;
    private RequestQueue requestQueue;

    private MySingleton(Context context) {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(MySingleton::rewriteUrl)));
        requestQueue.start();
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestque(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Replaces the URL's scheme, host and port with the "server.url" property, keeping the path
     * and query. Returns the URL unchanged when the property is not set.
     */
    static String rewriteUrl(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.trim().isEmpty() || url == null)
            return url;
        server = server.trim();
        if (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);
        int hostStart = url.indexOf("://");
        if (hostStart < 0)
            return url;
        hostStart += 3;
        int pathStart = hostStart;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0)
            pathStart++;
        return server + url.substring(pathStart);
    }
}
