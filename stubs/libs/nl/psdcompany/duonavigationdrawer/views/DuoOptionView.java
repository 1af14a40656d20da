// Stand-in for the unserved duo-navigation-drawer library: DuoOptionView, one drawer menu row (icon + label).
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DuoOptionView extends LinearLayout {

    private final TextView text;

    public DuoOptionView(Context context) {
        this(context, null);
    }

    public DuoOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setCompoundDrawablePadding(pad);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the label, with the optional icon before it and the optional selector after it. */
    public void bind(String title, Drawable icon, Drawable selector) {
        text.setText(title);
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, selector, null);
    }
}
