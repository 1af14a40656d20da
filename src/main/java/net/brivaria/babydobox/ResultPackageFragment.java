/*
 * Shows one recommended package from its Bundle arguments and passes the choice on to
 * FoodPackages. onCreateView copies the arguments into fields before initViews reads them.
 * initViews fills the title, details, prices and photo for the current language and wires the
 * button. On a tap, the button sets FoodPackages.curMealPack and adds a FoodPackages fragment
 * above this one, passing the package id and the incoming screen_context and screen.
 */
package net.brivaria.babydobox;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

/**
 * Shows the package HelpMeSelectPackageFragment recommends (its fields come as arguments). The
 * button opens FoodPackages with context "ResultPackageFragment", which opens the subscription
 * dialog for this package.
 */
public class ResultPackageFragment extends Fragment {

    View v;
    Context ctx;
    TextView toolbarTextView, tv_package_title, tv_package_details, tv_price, tv_price_after_discount;
    ImageView iv_package;
    Button btn_choose_package;
    FragmentManager fragmentManager;
    /**
     * Copied one to one from the arguments; with no arguments they all stay null.
     */
    String id, titleAr, titleEn, detailsAr, detailsEn, price, price_after_discount, active, show_mobile, photo, background_color;
    /**
     * screen_context and screen are forwarded unchanged to FoodPackages when the button is tapped.
     */
    String screen_context, screen, context;

    public ResultPackageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.result_package_screen, container, false);
        ctx = getActivity();
        // Held for the transaction the button runs.
        fragmentManager = getFragmentManager();

        if (getArguments() != null) {
            id = getArguments().getString("id");
            titleAr = getArguments().getString("titleAr");
            titleEn = getArguments().getString("titleEn");
            detailsAr = getArguments().getString("detailsAr");
            detailsEn = getArguments().getString("detailsEn");
            price = getArguments().getString("price");
            price_after_discount = getArguments().getString("price_after_discount");
            active = getArguments().getString("active");
            show_mobile = getArguments().getString("show_mobile");
            photo = getArguments().getString("photo");
            background_color = getArguments().getString("background_color");
            screen_context = getArguments().getString("screen_context");
            screen = getArguments().getString("screen");
            context = getArguments().getString("context");
        }

        initViews();

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.help_me_select_package));

        return v;
    }

    private void initViews() {

        iv_package = (ImageView) v.findViewById(R.id.iv_package);
        tv_package_title = (TextView) v.findViewById(R.id.tv_package_title);
        tv_package_details = (TextView) v.findViewById(R.id.tv_package_details);
        tv_price = (TextView) v.findViewById(R.id.tv_price);
        tv_price_after_discount = (TextView) v.findViewById(R.id.tv_price_after_discount);
        btn_choose_package = (Button) v.findViewById(R.id.btn_choose_package);

        // Arabic or English text is chosen by AppHelper.isAr once, when the views are built.
        if (AppHelper.isAr(ctx)) {
            tv_package_title.setText(titleAr);
            tv_package_details.setText(detailsAr);
        } else {
            tv_package_title.setText(titleEn);
            tv_package_details.setText(detailsEn);
        }

        // The original price is shown struck through only when a discount applies.
        AppHelper.setTextWithCurrency(ctx, tv_price_after_discount, price_after_discount);
        // Worked cases: price "120" with "100" after discount shows both, with 120 struck through.
        // "100" with "100" hides the old price. The check compares text, so "100" against "100.0"
        // is treated as a discount.
        if (AppHelper.isEmptyString(price) || price.equalsIgnoreCase(price_after_discount)) {
            tv_price.setVisibility(View.GONE);
        } else {
            AppHelper.setTextWithCurrency(ctx, tv_price, price);
            // The OR adds the strike flag to the existing paint flags instead of replacing them.
            tv_price.setPaintFlags(tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (!AppHelper.isEmptyString(photo)) {
            // Without a photo, the ImageView keeps whatever its layout gives it.
            Glide.with(ctx).load(photo).into(iv_package);
        }

        btn_choose_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package list restores the last tapped card's title: make it this package's.
                FoodPackages.curMealPack = AppHelper.isAr(ctx) ? titleAr : titleEn;
                FoodPackages myFrag = new FoodPackages();
                Bundle bundle = new Bundle();
                // package_id names the package for the next screen. screen_context and screen go
                // on as they arrived, or null if they were absent.
                bundle.putString("context", "ResultPackageFragment");
                bundle.putString("package_id", id);
                bundle.putString("screen_context", screen_context);
                bundle.putString("screen", screen);
                myFrag.setArguments(bundle);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                // add rather than replace keeps this fragment under FoodPackages, and the
                // back-stack entry lets Back remove FoodPackages and show this screen again.
                ft.add(R.id.content_container, myFrag).addToBackStack(null).commit();
            }
        });
    }
}
