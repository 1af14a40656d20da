/*
 * Shows a full-screen intro pager with one page: a splash image and an Arabic/English choice.
 * onCreate reads the optional photoAr, photoEn and link extras and the stored login status, finds
 * the views, tints the progress bar and attaches the adapter. The adapter's instantiateItem does
 * the real wiring when the pager builds page 0. Tapping a language writes LANG_SETTING to the
 * shared preferences file and opens MainActivity when AppHelper.isEmptyString holds for both photo
 * extras, or AdActivity with all three extras otherwise. It then finishes this activity.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

public class IntroActivity extends Activity {

    /**
     * These come from the launching intent and stay null when it carries no extras; they are
     * forwarded unchanged to AdActivity.
     */
    private String link, photoAr, photoEn;
    /**
     * Static, so it keeps counting across instances of this activity in the same process; it goes
     * up once per page build.
     */
    static int counter;
    ProgressBar progressBar;
    int logged_in_status = 0;
    ViewPager pager;
    LinearLayout ll_lang;
    TextView tv_ar, tv_en;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    String languageToLoad;
    Locale locale;
    Configuration config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.intro_screen);
        // Without this check the three fields are left null rather than read from an intent that
        // has no extras.
        if (getIntent().getExtras() != null) {
            photoAr = getIntent().getStringExtra("photoAr");
            photoEn = getIntent().getStringExtra("photoEn");
            link = getIntent().getStringExtra("link");
        }
        // MainActivity and MainFragment open the same file name, so the LANG_SETTING written here
        // is the value MainActivity reads at startup.
        sharedPrefs = getSharedPreferences("net.brivaria.babydobox", MODE_PRIVATE);
        editor = sharedPrefs.edit();
        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        ll_lang = (LinearLayout) findViewById(R.id.ll_lang);
        tv_ar = (TextView) findViewById(R.id.tv_ar);
        tv_en = (TextView) findViewById(R.id.tv_en);
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setIndeterminate(false);
        // Both the indeterminate and the progress drawables get the same tint, so the bar shows
        // that colour in either mode.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#64EEF5"), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(0xFF64EEF5, PorterDuff.Mode.SRC_IN);
        // The true argument reverses the drawing order of the pages for the transformer; it is set
        // before the adapter so the first layout already uses it.
        pager.setPageTransformer(true, new CubeTransformer());
        pager.setAdapter(myViewPagerAdapter);
    }

    /**
     * View pager adapter
     */
    protected class MyViewPagerAdapter extends PagerAdapter {

        /**
         * Inflates the single intro page and wires the language buttons.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            counter++;
            LayoutInflater inflater = LayoutInflater.from(IntroActivity.this);
            LinearLayout layout;
            layout = (LinearLayout) inflater.inflate(
                    R.layout.intro_view_pager_item, collection, false);
            // PagerAdapter requires instantiateItem to add the page view itself; the same view is
            // returned as the page key, which isViewFromObject relies on.
            collection.addView(layout);
            ImageView image = (ImageView) layout
                    .findViewById(R.id.iv_intro_img);
            // getCount is 1, so this branch runs for every page the pager builds.
            if (position == 0) {
                image.setImageResource(R.drawable.bg_splash);
                ll_lang.setVisibility(View.VISIBLE);
                // Swallow touches so the pager cannot be swiped
                pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch event, and re-setting the current
                        // item keeps the pager on page 0.
                        pager.setCurrentItem(pager.getCurrentItem());
                        return true;
                    }
                });
                // Built once here and shared by both click handlers, so it carries the extras as
                // they stood when the page was created.
                Intent int_ad = new Intent(IntroActivity.this, AdActivity.class);
                int_ad.putExtra("photoEn", photoEn);
                int_ad.putExtra("photoAr", photoAr);
                int_ad.putExtra("link", link);
                tv_ar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes synchronously, so the choice is stored before MainActivity
                        // starts and reads it.
                        editor.putString("LANG_SETTING", "ar").commit();
                        if (AppHelper.isEmptyString(photoEn) && AppHelper.isEmptyString(photoAr)) {
                            Intent i = new Intent(IntroActivity.this, MainActivity.class);
                            IntroActivity.this.startActivity(i);
                        } else {
                            IntroActivity.this.startActivity(int_ad);
                        }
                        // Finishing removes the intro from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                });
                tv_en.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putString("LANG_SETTING", "en").commit();
                        if (AppHelper.isEmptyString(photoEn) && AppHelper.isEmptyString(photoAr)) {
                            Intent i = new Intent(IntroActivity.this, MainActivity.class);
                            IntroActivity.this.startActivity(i);
                        } else {
                            IntroActivity.this.startActivity(int_ad);
                        }
                        finish();
                    }
                });
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes exactly the view that instantiateItem added and returned as the key.
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
