package net.brivaria.babydobox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Ad screen IntroActivity opens when it was launched with ad photos (extras photoEn, photoAr,
 * link). It shows the photo for the UI language; a tap opens the link, the close button goes on
 * to MainActivity.
 */
public class AdActivity extends AppCompatActivity {

    SharedPreferences sharedPrefs;
    String photoEn, photoAr, link, languageToLoad;
    ImageView iv_ad;
    Button btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language IntroActivity just stored is applied first, as MainActivity does.
        sharedPrefs = getSharedPreferences("net.brivaria.babydobox", MODE_PRIVATE);
        languageToLoad = sharedPrefs.getString("LANG_SETTING", "ar");
        AppHelper.setAppLang(AdActivity.this, languageToLoad);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        if (getIntent().getExtras() != null) {
            photoEn = getIntent().getStringExtra("photoEn");
            photoAr = getIntent().getStringExtra("photoAr");
            link = getIntent().getStringExtra("link");
        }

        iv_ad = (ImageView) findViewById(R.id.iv_ad);
        btn_close = (Button) findViewById(R.id.btn_close);

        String photo = AppHelper.isAr(AdActivity.this) ? photoAr : photoEn;
        if (!AppHelper.isEmptyString(photo)) {
            Glide.with(AdActivity.this).load(photo).into(iv_ad);
        }

        iv_ad.setOnClickListener(view -> {
            if (!AppHelper.isEmptyString(link)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });

        btn_close.setOnClickListener(view -> {
            startActivity(new Intent(AdActivity.this, MainActivity.class));
            finish();
        });
    }
}
