package net.brivaria.babydobox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Shows the WhatsApp support number and a button that opens a chat with it. The number is the
 * one MainActivity's button uses: AppHelper.whatsapp, or the fixed fallback when that is empty.
 */
public class Contact extends Fragment {

    View v;
    Context ctx;
    TextView toolbarTextView, tv_whatsapp_number;
    Button btn_whatsapp;
    String whatsapp;

    public Contact() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.contact_screen, container, false);
        ctx = getActivity();

        if (!AppHelper.isEmptyString(AppHelper.whatsapp))
            whatsapp = AppHelper.whatsapp;
        else
            whatsapp = "96500000000";

        tv_whatsapp_number = (TextView) v.findViewById(R.id.tv_whatsapp_number);
        btn_whatsapp = (Button) v.findViewById(R.id.btn_whatsapp);
        tv_whatsapp_number.setText(whatsapp);
        btn_whatsapp.setOnClickListener(view -> AppHelper.whatsapp(getActivity(), whatsapp));

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.title_contact_us));

        return v;
    }
}
