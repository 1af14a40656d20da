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
 * Shows the payment page handed out by the server (argument "payurl") inside the app. The page
 * itself decides the payment; this screen only displays it.
 */
public class PaymentFragment extends Fragment {

    View v;
    Context ctx;
    WebView webView;
    TextView toolbarTextView;
    String payurl;

    public PaymentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.payment_screen, container, false);
        ctx = getActivity();

        if (getArguments() != null) {
            payurl = getArguments().getString("payurl");
        }

        webView = (WebView) v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links and redirects of the payment page stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        if (!AppHelper.isEmptyString(payurl)) {
            webView.loadUrl(payurl);
        }

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.title_payment));

        return v;
    }
}
