// Stand-in for the unserved spinningWheelLib library: SpinningWheelView draws its sections as pie slices (text,
// colour, bitmap or drawable) with a border, separator lines and a marker at the top, and spins on flingWheel with
// a decelerating animation, reporting the section under the marker to a WheelEventsListener.
package com.hifnawy.spinningWheelLib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.hifnawy.spinningWheelLib.model.MarkerPosition;
import com.hifnawy.spinningWheelLib.model.WheelBitmapSection;
import com.hifnawy.spinningWheelLib.model.WheelColorSection;
import com.hifnawy.spinningWheelLib.model.WheelDrawableSection;
import com.hifnawy.spinningWheelLib.model.WheelSection;
import com.hifnawy.spinningWheelLib.model.WheelTextSection;

import java.util.ArrayList;
import java.util.List;

public class SpinningWheelView extends View {

    private List<WheelSection> sections = new ArrayList<>();
    private MarkerPosition markerPosition = MarkerPosition.TOP;
    private int borderColor = Color.DKGRAY, separatorColor = Color.DKGRAY;
    private int borderThickness = 4, separatorThickness = 2;
    private float dampening = 1f;
    private WheelEventsListener listener;
    private boolean preview, generated;
    private float angle; // clockwise rotation of the wheel in degrees, 0 = section 0 starts at the marker
    private ValueAnimator spin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF oval = new RectF();
    private final Path slice = new Path();

    public SpinningWheelView(Context context) {
        super(context);
    }

    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWheelSections(List<WheelSection> wheelSections) {
        sections = wheelSections;
        invalidate();
    }

    public List<WheelSection> getWheelSections() {
        return sections;
    }

    public void setMarkerPosition(MarkerPosition position) {
        markerPosition = position;
        invalidate();
    }

    /** A colour resource id or a colour value. */
    public void setWheelBorderLineColor(int color) {
        borderColor = resolveColor(color);
        invalidate();
    }

    public void setWheelBorderLineThickness(int px) {
        borderThickness = px;
        invalidate();
    }

    /** A colour resource id or a colour value. */
    public void setWheelSeparatorLineColor(int color) {
        separatorColor = resolveColor(color);
        invalidate();
    }

    public void setWheelSeparatorLineThickness(int px) {
        separatorThickness = px;
        invalidate();
    }

    /** The fling velocity is divided by this. */
    public void setFlingVelocityDampening(float dampening) {
        this.dampening = dampening > 0 ? dampening : 1f;
    }

    public void setWheelEventsListener(WheelEventsListener listener) {
        this.listener = listener;
    }

    /** A preview wheel is drawn even before generateWheel(). */
    public void setIsPreview(boolean isPreview) {
        preview = isPreview;
        invalidate();
    }

    /** Builds the wheel from the current sections and settings and redraws it. */
    public void generateWheel() {
        generated = true;
        invalidate();
    }

    /**
     * Spins the wheel: the higher the velocity (divided by the dampening), the longer and further it turns.
     * It always comes to rest with the marker on the middle of a section.
     */
    public void flingWheel(int velocity, boolean clockwise) {
        if (sections.isEmpty()) return;
        if (spin != null) spin.cancel();
        float sweep = 360f / sections.size();
        float distance = 720f + (float) Math.sqrt(Math.abs(velocity) / dampening) * 5f;
        float start = angle;
        float end = start + (clockwise ? distance : -distance);
        int index = indexAt(end);
        float centre = -(index + 0.5f) * sweep; // rotation that puts the middle of section index under the marker
        end += mod(centre - end + 180f, 360f) - 180f;
        spin = ValueAnimator.ofFloat(start, end);
        spin.setDuration((long) (2500 + distance));
        spin.setInterpolator(new DecelerateInterpolator(1.5f));
        final int[] last = {indexAt(start)};
        spin.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
            int i = indexAt(angle);
            if (i != last[0]) {
                last[0] = i;
                if (listener != null) listener.onWheelSectionChanged(i, mod(angle, 360f));
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || listener == null) return;
                listener.onWheelSettled(indexAt(angle), mod(angle, 360f));
                listener.onWheelStopped();
            }
        });
        if (listener != null) listener.onWheelFlung();
        spin.start();
    }

    private int indexAt(float rotation) {
        int n = sections.size();
        return Math.min(n - 1, (int) (mod(-rotation, 360f) / (360f / n)));
    }

    private static float mod(float v, float m) {
        float r = v % m;
        return r < 0 ? r + m : r;
    }

    private int resolveColor(int colorOrRes) {
        try {
            return ContextCompat.getColor(getContext(), colorOrRes);
        } catch (Resources.NotFoundException e) {
            return colorOrRes;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((!generated && !preview) || sections.isEmpty()) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float marker = Math.min(cx, cy) * 0.12f;
        float r = Math.min(cx, cy) - borderThickness / 2f - (markerPosition == MarkerPosition.TOP ? marker / 2f : 0);
        if (r <= 0) return;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        int n = sections.size();
        float sweep = 360f / n;

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            WheelSection section = sections.get(i);
            float startAngle = angle + i * sweep - 90f; // canvas angles: 0 = 3 o'clock, clockwise
            slice.reset();
            slice.moveTo(cx, cy);
            slice.arcTo(oval, startAngle, sweep);
            slice.close();
            paint.setColor(backgroundOf(section, i));
            canvas.drawPath(slice, paint);

            canvas.save();
            canvas.clipPath(slice);
            canvas.rotate(startAngle + sweep / 2f + 90f, cx, cy); // the slice now points up
            drawContent(canvas, section, cx, cy, r, sweep);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(separatorColor);
        paint.setStrokeWidth(separatorThickness);
        for (int i = 0; i < n && n > 1; i++) {
            double a = Math.toRadians(angle + i * sweep - 90f);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
        }
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderThickness);
        canvas.drawCircle(cx, cy, r, paint);

        if (markerPosition == MarkerPosition.TOP) {
            Path tri = new Path();
            float top = cy - r - marker / 2f;
            tri.moveTo(cx - marker / 2f, top);
            tri.lineTo(cx + marker / 2f, top);
            tri.lineTo(cx, top + marker * 1.2f);
            tri.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(borderColor);
            canvas.drawPath(tri, paint);
        }
    }

    private int backgroundOf(WheelSection section, int i) {
        switch (section.getType()) {
            case TEXT:
                return ((WheelTextSection) section).getBackgroundColor();
            case COLOR:
                return resolveColor(((WheelColorSection) section).getColor());
            default:
                return i % 2 == 0 ? Color.WHITE : Color.rgb(238, 238, 238);
        }
    }

    private void drawContent(Canvas canvas, WheelSection section, float cx, float cy, float r, float sweep) {
        float size = Math.min(r * 0.45f, (float) (2 * r * 0.6f * Math.sin(Math.toRadians(Math.min(sweep, 180f) / 2f))));
        float mx = cx, my = cy - r * 0.6f;
        switch (section.getType()) {
            case TEXT:
                WheelTextSection text = (WheelTextSection) section;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(text.getForegroundColor());
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(r * 0.1f);
                canvas.drawText(text.getText() == null ? "" : text.getText(), mx, my - (paint.ascent() + paint.descent()) / 2f, paint);
                break;
            case BITMAP:
                Bitmap bitmap = ((WheelBitmapSection) section).getBitmap();
                if (bitmap != null) {
                    float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
                    float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
                    canvas.drawBitmap(bitmap, null, new RectF(mx - bw / 2, my - bh / 2, mx + bw / 2, my + bh / 2), paint);
                }
                break;
            case DRAWABLE:
                Drawable drawable = ContextCompat.getDrawable(getContext(), ((WheelDrawableSection) section).getDrawableRes());
                if (drawable != null) {
                    drawable.setBounds((int) (mx - size / 2), (int) (my - size / 2), (int) (mx + size / 2), (int) (my + size / 2));
                    drawable.draw(canvas);
                }
                break;
            default:
                break;
        }
    }
}
