package net.brivaria.babydobox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens. Dates are "yyyy-MM-dd" strings; they are always parsed and
 * formatted with Locale.ENGLISH, so they keep ASCII digits while the app runs in Arabic.
 */
public class AppHelper {

    /**
     * WhatsApp number for the floating button. Empty means MainActivity uses its own fallback.
     */
    static String whatsapp = "";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * True for null, "", blanks and the text "null" (what org.json gives for a JSON null).
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty() || text.trim().equalsIgnoreCase("null");
    }

    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Follows the language of the context's current configuration, which setAppLang sets.
     */
    public static boolean isAr(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().equals("ar");
    }

    /**
     * Applies "ar" or "en" to the context's resources. Called before views are inflated, so an
     * Arabic screen is laid out right to left.
     */
    public static void setAppLang(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Shows the fragment in MainActivity's content_container, replacing the current screen and
     * keeping it on the back stack. The bundle, when not null, becomes the fragment's arguments.
     */
    public static void goToScreen(Context context, Fragment fragment, Bundle bundle) {
        if (bundle != null)
            fragment.setArguments(bundle);
        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Opens a WhatsApp chat with the number; without an app for the link a toast says so.
     */
    public static void whatsapp(Context context, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces Arabic-Indic (U+0660..U+0669) and Eastern Arabic-Indic (U+06F0..U+06F9) digits with
     * ASCII digits; other characters are kept.
     */
    public static String arabicToDecimal(String number) {
        if (number == null)
            return null;
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (ch >= '\u0660' && ch <= '\u0669')
                ch = (char) (ch - '\u0660' + '0');
            else if (ch >= '\u06F0' && ch <= '\u06F9')
                ch = (char) (ch - '\u06F0' + '0');
            chars[i] = ch;
        }
        return new String(chars);
    }

    // ======================== dates ========================

    private static Date parseDate(String date) {
        if (isEmptyString(date))
            return null;
        try {
            // Not strict, so unpadded dates such as "2024-3-5" (MyEditTextDatePicker) parse too.
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String formatDate(Calendar calendar) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Today as "yyyy-MM-dd", zero padded.
     */
    public static String getTodayDate() {
        return formatDate(Calendar.getInstance());
    }

    /**
     * True when startDate is on or before endDate. False when either cannot be read.
     */
    public static boolean CheckDates(String startDate, String endDate) {
        Date start = parseDate(startDate);
        Date end = parseDate(endDate);
        if (start == null || end == null)
            return false;
        return !start.after(end);
    }

    /**
     * True only when date1 is strictly before date2 (e.g. a day in the past against today).
     */
    public static boolean compareTwoDates(String date1, String date2) {
        Date first = parseDate(date1);
        Date second = parseDate(date2);
        if (first == null || second == null)
            return false;
        return first.before(second);
    }

    /**
     * The date moved by the given number of days (negative goes back), rolling over month and
     * year ends. "" when the date cannot be read.
     */
    public static String getDateByIncrement(String date, int days) {
        Date d = parseDate(date);
        if (d == null)
            return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DATE, days);
        return formatDate(calendar);
    }

    /**
     * The calendar at the start of the given day. Today when the text cannot be read.
     */
    public static Calendar getCalendarfromString(String date) {
        Calendar calendar = Calendar.getInstance();
        Date d = parseDate(date);
        if (d != null)
            calendar.setTime(d);
        return calendar;
    }

    /**
     * Start date for a next subscription: the day after the current one ends, but never earlier
     * than the earliest allowed start (today + 3). With no end date, today + 3.
     */
    public static String getNewSubscriptionStartingDate(String endDate) {
        String earliest = getDateByIncrement(getTodayDate(), 3);
        String dayAfterEnd = getDateByIncrement(endDate, 1);
        if (isEmptyString(dayAfterEnd) || compareTwoDates(dayAfterEnd, earliest))
            return earliest;
        return dayAfterEnd;
    }

    /**
     * The day MealsSelection opens on once the plan days are loaded: the first plan day that can
     * still be edited (from first_valid_selection_date on, not frozen); else the first plan day
     * from today on; else first_valid_selection_date (today + 3 when unset).
     */
    public static String getClosestValidDateFromToday() {
        String firstValid = MealsSelection.first_valid_selection_date;
        if (isEmptyString(firstValid))
            firstValid = getDateByIncrement(getTodayDate(), 3);
        for (String day : MealsSelection.arr_selectedDays) {
            if (CheckDates(firstValid, day) && !MealsSelection.arr_freezedDays.contains(day))
                return day;
        }
        for (String day : MealsSelection.arr_selectedDays) {
            if (CheckDates(getTodayDate(), day))
                return day;
        }
        return firstValid;
    }

    // ======================== lists / data ========================

    /**
     * A copy of the array without its null entries, in the same order.
     */
    public static String[] removeNullValues(String[] values) {
        ArrayList<String> list = new ArrayList<String>();
        if (values != null) {
            for (String value : values) {
                if (value != null)
                    list.add(value);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * The array's entries as strings. A null array gives an empty list.
     */
    public static ArrayList<String> convertJsonArrayToArrayList(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<String>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
        }
        return list;
    }

    /**
     * The bitmap as PNG bytes, for a multipart upload.
     */
    public static byte[] getFileDataFromBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    // ======================== views ========================

    public static float round(float value, int places) {
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

    /**
     * Writes the amount followed by the currency label, e.g. "12.500 KD".
     */
    public static void setTextWithCurrency(Context context, TextView textView, String amount) {
        textView.setText(amount + " " + context.getResources().getString(R.string.kd));
    }

    /**
     * Mirrors an arrow icon in Arabic, so it points the right-to-left way; unmirrored otherwise.
     */
    public static void flipIcon(Context context, View view) {
        if (isAr(context))
            view.setScaleX(-1f);
        else
            view.setScaleX(1f);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void snack(Activity activity, int stringRes) {
        Snackbar.make(activity.findViewById(android.R.id.content), stringRes, Snackbar.LENGTH_SHORT).show();
    }

    public static void underlineText(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Grows the view from no height to its wrap_content height. The view must already have its
     * layout params (be added to its parent).
     */
    public static void expand(final View v) {
        // Measured at the parent's width (unbounded before the parent is laid out).
        int parentWidth = ((View) v.getParent()).getWidth();
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        v.startAnimation(animation);
    }

    /**
     * Shrinks the view to no height, then hides it.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        v.startAnimation(animation);
    }
}
