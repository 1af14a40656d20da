/*
 * Runs a gift wheel. It downloads the gift list and builds one bitmap wheel section per gift
 * image. The user flings the wheel, then the landed gift is shown in a dialog and the choice is
 * posted to the server. onCreate reads the stored language, referral and package ids, hides the
 * fling button and starts the gifts request. Each finished image load raises a shared counter, and
 * the last one calls setupSpinningWheel, which wires the wheel listener, hides the progress bar
 * and shows the fling button. When the wheel settles, the landed index is read from both
 * arrayList_gifts and wheelSections, so the two lists must stay in the same order.
 */
package net.brivaria.babydobox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.style.Circle;
import com.hifnawy.spinningWheelLib.DimensionUtil;
import com.hifnawy.spinningWheelLib.SpinningWheelView;
import com.hifnawy.spinningWheelLib.WheelEventsListener;
import com.hifnawy.spinningWheelLib.model.MarkerPosition;
import com.hifnawy.spinningWheelLib.model.WheelBitmapSection;
import com.hifnawy.spinningWheelLib.model.WheelColorSection;
import com.hifnawy.spinningWheelLib.model.WheelDrawableSection;
import com.hifnawy.spinningWheelLib.model.WheelSection;
import com.hifnawy.spinningWheelLib.model.WheelTextSection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyWinnerSpinnerActivity extends AppCompatActivity {

    ImageView homeImage;
    TextView homeText;
    SpinningWheelView wheelView;
    Button flingBtn, nextBtn;
    /**
     * Refers to this activity itself. Inside anonymous listeners, where this would mean the
     * listener, it serves as the Context for dialogs, toasts and the request queue.
     */
    LuckyWinnerSpinnerActivity ctx;
    private String languageToLoad;
    SharedPreferences sharedPrefs;

    /**
     * Sections the wheel draws, in order. Index i here must match index i in arrayList_gifts, and
     * the gift loader keeps them matched by appending to both in the same callback.
     */
    final List<WheelSection> wheelSections = new ArrayList<>();
    /**
     * Resting scale of homeText, taken in initViews so each fling can animate the text back to it
     * after a settle bounce.
     */
    float homeTextScaleX, homeTextScaleY;
    /**
     * Counts gift image loads that have finished, successes and failures alike; when it reaches
     * the number of gifts, the wheel is built.
     */
    int count = 0;

    // List Gifts
    ArrayList<Gift> arrayList_gifts = new ArrayList<>();

    /**
     * Assigned in call_api_gifts, not in initViews. setupSpinningWheel hides it, so call_api_gifts
     * must run before the wheel is set up.
     */
    private ProgressBar progressBar;
    /**
     * ref_id and gift_package_id come from shared preferences in onCreate. gift_id is set when the
     * wheel settles, and api_token is read again for every save request's headers.
     */
    private String ref_id, gift_package_id, gift_id, api_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is read and applied before super.onCreate and setContentView, so
        // AppHelper.setAppLang runs before the screen is inflated. The default is ar when no
        // setting is stored.
        sharedPrefs = getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        languageToLoad = sharedPrefs.getString("LANG_SETTING", "ar");
        AppHelper.setAppLang(this, languageToLoad);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lucky_winner_spinner);

        ctx = LuckyWinnerSpinnerActivity.this;

        // Loads the referral and package ids that go into the save request; each defaults to an
        // empty string when it was never stored.
        sharedPrefs = getSharedPreferences("net.brivaria.babydobox", Context.MODE_PRIVATE);
        ref_id = sharedPrefs.getString("ref_id", "");
        gift_package_id = sharedPrefs.getString("package_id", "");

        initViews();

        // The gifts request is asynchronous. The wheel is built later, from the last image load
        // callback, not here.
        try {
            call_api_gifts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initViews() {

        // The shared toolbar gets this screen's title, and its drawer button is removed from view.
        TextView spin_title = (TextView) findViewById(R.id.toolbar_title);
        FrameLayout spin_drawer = (FrameLayout) findViewById(R.id.fl_drawer);
        spin_title.setText(R.string.get_your_gift);
        spin_drawer.setVisibility(View.GONE);

        homeImage = (ImageView) findViewById(R.id.mainBackgroundImage);
        homeText = (TextView) findViewById(R.id.mainTextView);
        wheelView = (SpinningWheelView) findViewById(R.id.spinningWheelView);
        flingBtn = (Button) findViewById(R.id.flingBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        // Captured before any animation touches the text, so these are the resting values restored
        // on each fling.
        homeTextScaleX = homeText.getScaleX();
        homeTextScaleY = homeText.getScaleY();

        // Keeps the fling button hidden until a wheel exists; setupSpinningWheel shows it again at
        // its end.
        toggleLoadingStateUI(false);

    }

    /**
     * Passing true makes the fling button visible; false sets it to GONE, so it takes no layout
     * space.
     */
    public void toggleLoadingStateUI(boolean loadingState) {
        flingBtn.setVisibility(loadingState ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends a fixed mix of text and color sections and builds the wheel from them, with no
     * network data involved.
     */
    public void populateWheelTestValues() {
        wheelSections.add(new WheelTextSection("خصم 20%")
                .setSectionBackgroundColor(ContextCompat.getColor(this, R.color.red))
                .setSectionForegroundColor(ContextCompat.getColor(this, R.color.white)));
        wheelSections.add(new WheelColorSection(R.color.green));
        wheelSections.add(new WheelTextSection("item #2")
                .setSectionBackgroundColor(ContextCompat.getColor(this, R.color.magenta))
                .setSectionForegroundColor(ContextCompat.getColor(this, R.color.red)));
        wheelSections.add(new WheelTextSection("item #3")
                .setSectionBackgroundColor(ContextCompat.getColor(this, R.color.green))
                .setSectionForegroundColor(ContextCompat.getColor(this, R.color.white)));
        wheelSections.add(new WheelColorSection(R.color.orange));
        wheelSections.add(new WheelColorSection(R.color.blue));
        wheelSections.add(new WheelTextSection("item #4")
                .setSectionBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSectionForegroundColor(ContextCompat.getColor(this, R.color.black)));

        setupSpinningWheel();
    }

    /**
     * Configures and builds the wheel from wheelSections as they stand, so it must run after every
     * section has been added. The gift loader calls it once, when count reaches the number of
     * gifts.
     */
    public void setupSpinningWheel() {

        wheelView.setWheelSections(wheelSections);
        wheelView.setMarkerPosition(MarkerPosition.TOP);

        wheelView.setWheelBorderLineColor(R.color.border);
        wheelView.setWheelBorderLineThickness(10);
        wheelView.setWheelSeparatorLineColor(R.color.separator);
        wheelView.setWheelSeparatorLineThickness(2);

        wheelView.setFlingVelocityDampening(1.01f);

        wheelView.setWheelEventsListener(new WheelEventsListener() {
            @Override
            public void onWheelFlung() {
                // Returns homeText to its resting scale over 500 ms, undoing any bounce left by
                // the previous settle.
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(homeText, "scaleX", homeTextScaleX);
                final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(homeText, "scaleY", homeTextScaleY);
                objectAnimator.setDuration(500);
                objectAnimator2.setDuration(500);
                objectAnimator.start();
                objectAnimator2.start();
            }

            @Override
            public void onWheelSectionChanged(int selectedIndex, double angle) {
                // Reads from the wheel's own list. A text section supplies its own label, while
                // every other type takes its title from arrayList_gifts at the same index.
                final WheelSection wheelSection = wheelView.getWheelSections().get(selectedIndex);

                switch (wheelSection.getType()) {
                    case TEXT:
                        homeText.setText(((WheelTextSection) wheelSection).getText());
                        break;
                    case COLOR:
                        // can be the default case as well
                    default:
                        // Gift sections are bitmaps, so they land here. The title language follows
                        // AppHelper.isAr.
                        if (AppHelper.isAr(LuckyWinnerSpinnerActivity.this))
                            homeText.setText(arrayList_gifts.get(selectedIndex).titleAr);
                        else
                            homeText.setText(arrayList_gifts.get(selectedIndex).titleEn);
                        break;
                }
            }

            @Override
            public void onWheelSettled(int selectedIndex, double angle) {

                // bounce the home text a bit
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(homeText, "scaleX", homeText.getScaleX() + DimensionUtil.convertPixelsToDp(2));
                final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(homeText, "scaleY", homeText.getScaleY() + DimensionUtil.convertPixelsToDp(2));
                objectAnimator.setDuration(300);
                objectAnimator2.setDuration(300);
                // Each axis grows by DimensionUtil.convertPixelsToDp(2) over 300 ms, and its end
                // listener then shrinks it by the same amount over another 300 ms, so the text
                // ends where it started.
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        final ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(homeText, "scaleX", homeText.getScaleX() - DimensionUtil.convertPixelsToDp(2));
                        objectAnimator1.setDuration(300);
                        objectAnimator1.start();
                    }
                });
                objectAnimator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        final ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(homeText, "scaleY", homeText.getScaleY() - DimensionUtil.convertPixelsToDp(2));
                        objectAnimator1.setDuration(300);
                        objectAnimator1.start();
                    }
                });
                objectAnimator.start();
                objectAnimator2.start();

                // And now for something completely "pointless"...
                // fade out then change the homeImage and fade in on the home image view and change the background color for the home parent layout for text contrast!
                final Animation fadeOutAnim = AnimationUtils.loadAnimation(LuckyWinnerSpinnerActivity.this, R.anim.fade_out);
                // The fade-out's end is where the background and text color are switched, so the
                // content changes while the image is faded out.
                homeImage.startAnimation(fadeOutAnim);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Skips the swap when the wheel is empty or the index is negative, instead
                        // of reading a section that is not there.
                        if (wheelSections.size() > 0 && selectedIndex >= 0) {
                            final WheelSection wheelSection = wheelSections.get(selectedIndex);
                            switch (wheelSection.getType()) {
                                case TEXT:
                                    homeImage.setImageDrawable(null);
                                    homeImage.setBackgroundColor(((WheelTextSection) wheelSection).getBackgroundColor());
                                    homeText.setTextColor(((WheelTextSection) wheelSection).getForegroundColor());
                                    break;
                                case BITMAP:
                                    homeImage.setImageBitmap(((WheelBitmapSection) wheelSection).getBitmap());
                                    // The text becomes the gray inverse of the image's average
                                    // brightness. For example, an image averaging 200 gives 255 -
                                    // 200 = 55, a dark gray.
                                    final int inversedBitmapColor = 255 - calculateBrightnessEstimate(((WheelBitmapSection) wheelSection).getBitmap(), 10);
                                    homeText.setTextColor(Color.rgb(inversedBitmapColor, inversedBitmapColor, inversedBitmapColor));
                                    break;
                                case DRAWABLE:
                                    homeImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), ((WheelDrawableSection) wheelSection).getDrawableRes()));
                                    // Decodes the resource a second time only to measure its
                                    // brightness; a null decode leaves the text color unchanged.
                                    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ((WheelDrawableSection) wheelSection).getDrawableRes());
                                    if (bitmap != null) {
                                        final int inversedBitmapColor_test = ~calculateBrightnessEstimate(bitmap, 10);
                                        homeText.setTextColor(Color.rgb(inversedBitmapColor_test, inversedBitmapColor_test, inversedBitmapColor_test));
                                    }
                                    break;
                                case COLOR:
                                    homeImage.setImageDrawable(null);
                                    homeImage.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), ((WheelColorSection) wheelSection).getColor()));
                                    // Applies the same inversion to a flat color: a pure red
                                    // section averages (255 + 0 + 0) / 3 = 85, so the text becomes
                                    // gray 170.
                                    final int inversedWheelColor = 255 - calculateBrightnessEstimate(ContextCompat.getColor(getApplicationContext(), ((WheelColorSection) wheelSection).getColor()));
                                    homeText.setTextColor(Color.rgb(inversedWheelColor, inversedWheelColor, inversedWheelColor));
                                    break;
                                default:
                                    Toast.makeText(LuckyWinnerSpinnerActivity.this, "Unkown Wheel Section Type Landed", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            // Fades the image back in once its new content is set.
                            final Animation fade_in = AnimationUtils.loadAnimation(LuckyWinnerSpinnerActivity.this, R.anim.fade_in);
                            homeImage.startAnimation(fade_in);
                        }
                    }
                });

                // The dialog, gift_id and the save request all use the settled index into
                // arrayList_gifts. That index lines up with the wheel because both lists were
                // appended together.
                openGiftDialog(selectedIndex);
                // Must be set before call_api_saveGift below, which copies gift_id into the
                // request body when it builds the request.
                gift_id = arrayList_gifts.get(selectedIndex).id;
                // The next button only becomes usable after a gift has landed.
                nextBtn.setEnabled(true);
                nextBtn.setBackgroundColor(getResources().getColor(R.color.redish));
                nextBtn.setTextColor(getResources().getColor(R.color.white));

                try {
                    call_api_saveGift();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onWheelStopped() {
            }
        });

/* Adding preview: */
        wheelView.setIsPreview(true);
        wheelView.generateWheel();

        // Pop-in effect: scale goes from 0 to 1 with one full turn over 300 ms, then each axis
        // dips to 0.9 and returns, 100 ms each way. It runs when the wheel view is attached to a
        // window after this listener is added.
        wheelView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // pop the wheel in with a spin and a small bounce
                ObjectAnimator objAnimSX = new ObjectAnimator();
                objAnimSX = ObjectAnimator.ofFloat(wheelView, "scaleX", 0.0f, 1.0f);
                ObjectAnimator objAnimSY = new ObjectAnimator();
                objAnimSY = ObjectAnimator.ofFloat(wheelView, "scaleY", 0.0f, 1.0f);
                ObjectAnimator objAnimR = new ObjectAnimator();
                objAnimR = ObjectAnimator.ofFloat(wheelView, "rotation", 0.0f, 360.0f);

                objAnimSX.setDuration(300);
                objAnimSY.setDuration(300);
                objAnimSX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ObjectAnimator objAnimSX1 = new ObjectAnimator();
                        objAnimSX1 = ObjectAnimator.ofFloat(wheelView, "scaleX", 1.0f, 0.9f);
                        objAnimSX1.setDuration(100);
                        objAnimSX1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ObjectAnimator objAnimSX2 = new ObjectAnimator();
                                objAnimSX2 = ObjectAnimator.ofFloat(wheelView, "scaleX", 0.9f, 1.0f);
                                objAnimSX2.setDuration(100);
                                objAnimSX2.start();
                            }
                        });
                        objAnimSX1.start();
                    }
                });
                objAnimSY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ObjectAnimator objAnimSY1 = new ObjectAnimator();
                        objAnimSY1 = ObjectAnimator.ofFloat(wheelView, "scaleY", 1.0f, 0.9f);
                        objAnimSY1.setDuration(100);
                        objAnimSY1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ObjectAnimator objAnimSY2 = new ObjectAnimator();
                                objAnimSY2 = ObjectAnimator.ofFloat(wheelView, "scaleY", 0.9f, 1.0f);
                                objAnimSY2.setDuration(100);
                                objAnimSY2.start();
                            }
                        });
                        objAnimSY1.start();
                    }
                });
                objAnimR.setDuration(300);
                objAnimSX.start();
                objAnimSY.start();
                objAnimR.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // Reached only after the wheel is built, so the loading spinner is hidden and the fling
        // button shown at this point.
        progressBar.setVisibility(View.GONE);
        toggleLoadingStateUI(true);

    }

    /**
     * Plain mean of the three channels, from 0 to 255; alpha is ignored. For example, (30, 60, 90)
     * gives 60.
     */
    public int calculateBrightnessEstimate(int color) {
        return ((Color.red(color)) + (Color.blue(color)) + (Color.green(color))) / 3;
    }

    /**
     * Averages every sampleSize-th entry of the flattened pixel array. A 100 by 100 bitmap has
     * 10000 pixels, and with sampleSize 10 it reads 1000 of them. The result is the mean over all
     * sampled channels, from 0 to 255. An empty bitmap leaves n at zero, and the integer division
     * then throws ArithmeticException.
     */
    public int calculateBrightnessEstimate(final Bitmap bitmap, final int sampleSize) {
        int R = 0;
        int G = 0;
        int B = 0;
        final int height = bitmap.getHeight();
        final int width = bitmap.getWidth();
        int n = 0;
        // Copies the whole bitmap in one call, using its width as the row stride, so the array
        // holds rows end to end.
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The loop steps through the flat array, so samples run across row boundaries rather than
        // on a grid.
        for (int i = 0; i < pixels.length; i += sampleSize) {
            final int color = pixels[i];
            // Each sum grows by at most 255 per sample, so an int holds it for about 8.4 million
            // samples.
            R += Color.red(color);
            G += Color.green(color);
            B += Color.blue(color);
            ++n;
        }
        return (R + B + G) / (n * 3);
    }

    /**
     * Opens MainActivity on top of this screen. This activity is not finished, so going back
     * returns to the wheel.
     */
    public void nextActivity(View view) {
        startActivity(new Intent(LuckyWinnerSpinnerActivity.this, MainActivity.class));
    }

    public void flingWheel(View view) {
        // The button is disabled and greyed out before the spin starts.
        flingBtn.setEnabled(false);
        flingBtn.setBackgroundColor(getResources().getColor(R.color.light_gray));
        flingBtn.setTextColor(getResources().getColor(R.color.gray2));

        // Velocity is 2 raised to a random power from 0 to 9, times 1000, plus 1000. For example,
        // power 3 gives 8 * 1000 + 1000 = 9000, and the full range runs from 2000 to 513000. The
        // boolean picks the direction with about even odds.
        wheelView.flingWheel((int) Math.pow(2, new Random().nextInt(10)) * 1000 + 1000, new Random().nextFloat() > 0.5);
    }

    // API >>  Gifts
    private void call_api_gifts() throws JSONException {

        // Binds progressBar here, which setupSpinningWheel relies on later. SpinKit's Circle
        // replaces the bar's default indeterminate drawable.
        progressBar = (ProgressBar) findViewById(R.id.spin_kit);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);

        String json_url = "https://api.example/api/v3/gifts";
        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        // The body is an empty JSON object, sent as {} through getBody even though the request is
        // a GET.
        JSONObject jsonBody = new JSONObject();

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "Gifts API >>> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without a data array throws JSONException, which is only
                            // printed, and the spinner then stays on screen.
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    // Every field is read with getString, so a gift missing any of
                                    // these keys throws and stops the loop at that item.
                                    String id = obj.getString("id");
                                    String titleAr = obj.getString("titleAr");
                                    String titleEn = obj.getString("titleEn");
                                    String image = obj.getString("image");
                                    String active = obj.getString("active");
                                    String created_at = obj.getString("created_at");
                                    String updated_at = obj.getString("updated_at");

                                    Gift entry = new Gift(id, titleAr, titleEn, image, active, created_at, updated_at);

                                    // Total number of gifts. Both image callbacks compare count
                                    // with it, so the wheel is built once, after the last load
                                    // ends.
                                    int len = dataArray.length();

                                    // Load Bitmaps from URL
                                    Glide.with(LuckyWinnerSpinnerActivity.this)
                                            .asBitmap()
                                            .load(image)
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    // The gift and its section are appended together, in
                                                    // the order the images arrive rather than the
                                                    // server's order. This keeps index i the same gift
                                                    // in both lists.
                                                    entry.bitmap = resource;
                                                    arrayList_gifts.add(entry);
                                                    wheelSections.add(new WheelBitmapSection(entry.bitmap));
                                                    // images finish in any order, so wait until all have arrived
                                                    count++;
                                                    if (count == len) {
                                                        setupSpinningWheel();
                                                    }
                                                }

                                                @Override
                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                    // A failed image still counts toward the total but
                                                    // adds neither a gift nor a section. The wheel then
                                                    // has fewer sections than the response had gifts.
                                                    count++;
                                                    if (count == len) {
                                                        setupSpinningWheel();
                                                    }
                                                }

                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                                }
                                            });
                                }
                            } else {
                                // With no gifts the wheel is never built, so the fling button
                                // stays hidden.
                                Toast.makeText(LuckyWinnerSpinnerActivity.this, "No Records Found!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        // A network error hides the spinner and shows a toast. The fling button
                        // stays hidden, since the wheel was never set up.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(LuckyWinnerSpinnerActivity.this, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Caching is off, so every visit fetches the current gift list from the network.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(LuckyWinnerSpinnerActivity.this).addToRequestque(stringRequest);
    }

    // API >> Save Gift
    private void call_api_saveGift() throws JSONException {

        // A cancelable spinner is shown while saving; both the success and the error listener
        // dismiss it.
        final ProgressDialog pd = new ProgressDialog(ctx);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String json_url = "https://api.example/api/v3/user/saveGift";
        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        JSONObject jsonBody = new JSONObject();
        // The body carries the stored package and referral ids plus the gift chosen by the wheel.
        jsonBody.put("package_id", gift_package_id);
        jsonBody.put("ref_id", ref_id);
        jsonBody.put("gift_id", gift_id);

        Log.d("DEBUGAPI", "jsonBody  >>> " + jsonBody);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        Log.d("DEBUGAPI", "Save Gift >>> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String message = jsonObject.getString("message");
                            // Both keys are required. If either is missing, the exception is only
                            // printed and no toast appears.
                            int status = jsonObject.getInt("status");

                            // On status 200, an Arabic interface shows a local success string and
                            // any other language shows the server's message. Every other status
                            // shows the server's message.
                            if (status == 200) {
                                if (AppHelper.isAr(ctx))
                                    Toast.makeText(ctx, ctx.getResources().getString(R.string.your_gift_was_saved_in_our_records_successfully), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Log.e("VOLLEY", error.toString());
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /** Passing some request headers */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read when Volley asks for headers, so the latest stored value is
                // sent.
                api_token = sharedPrefs.getString("API_TOKEN", "");

                headers.put("Authorization", "Bearer " + api_token);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(stringRequest);
    }

    ////////////////////////////////////////////////////////// open Dialog //////////////////////////////////////////////////////////
    private void openGiftDialog(int selectedIndex) {

        // Built on the activity, so the dialog is shown over this screen's window.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gift);
        dialog.setCancelable(true);

        // A transparent window background leaves only the dialog layout's own drawing visible; the
        // style sets the window animations.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        dialog.show();

        Button btn_action = (Button) dialog.findViewById(R.id.btn_action);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        TextView tv_prize = dialog.findViewById(R.id.tv_prize);
        ImageView iv_prize = dialog.findViewById(R.id.iv_prize);

        // Reads arrayList_gifts at the settled index, so the title and image match the landed
        // section only while both lists stay aligned.
        if (AppHelper.isAr(ctx))
            tv_prize.setText(arrayList_gifts.get(selectedIndex).titleAr);
        else
            tv_prize.setText(arrayList_gifts.get(selectedIndex).titleEn);

        // Loads the gift image from its URL into the dialog's image view.
        Glide.with(ctx).load(arrayList_gifts.get(selectedIndex).image).into(iv_prize);

        // The action button and the close icon both just dismiss the dialog. The save request is
        // sent right after this dialog opens, whichever one the user taps.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
