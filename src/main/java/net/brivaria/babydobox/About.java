package net.brivaria.babydobox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Shows a static page from the terms site: the argument "context" (app-terms-and-conditions,
 * app-about or terms-and-conditions) names the page, the UI language picks ar or en.
 */
public class About extends Fragment {

    View v;
    Context ctx;
    WebView webView;
    TextView toolbarTextView;
    String context = "";

    public About() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.about_screen, container, false);
        ctx = getActivity();

        if (getArguments() != null && getArguments().getString("context") != null) {
            context = getArguments().getString("context");
        }

        webView = (WebView) v.findViewById(R.id.webview);
        // As the checkout terms dialog: DOM storage on and the cache cleared so the page loads fresh.
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient());

        String url_str = "https://terms.example/" + context + (AppHelper.isAr(ctx) ? "/ar" : "/en");
        webView.loadUrl(url_str);

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        if (context.equalsIgnoreCase("app-about")) {
            toolbarTextView.setText(ctx.getString(R.string.title_about_us));
        } else {
            toolbarTextView.setText(ctx.getString(R.string.title_terms_and_conditions));
        }

        return v;
    }
}
