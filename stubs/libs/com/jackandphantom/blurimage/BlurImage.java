// Stand-in for the unserved BlurImage library (com.jackandphantom.android:blurimage): blurs a Bitmap into an
// ImageView (a scaled-down copy run through three box-blur passes), optionally on a background thread.
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class BlurImage {

    private Bitmap source;
    private float intensity = 1f;
    private boolean async;

    private BlurImage() {
    }

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        source = bitmap;
        return this;
    }

    /** Blur strength; each unit adds 2 pixels of box radius on the quarter-size copy. */
    public BlurImage intensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public BlurImage Async(boolean async) {
        this.async = async;
        return this;
    }

    public void into(ImageView imageView) {
        if (source == null || imageView == null) return;
        final Bitmap bitmap = source;
        if (!async) {
            imageView.setImageBitmap(blur(bitmap, intensity));
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap blurred = blur(bitmap, intensity);
            main.post(() -> imageView.setImageBitmap(blurred));
        }).start();
    }

    static Bitmap blur(Bitmap bitmap, float intensity) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        int w = Math.max(1, bitmap.getWidth() / 4), h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] a = new int[w * h], b = new int[w * h];
        small.getPixels(a, 0, w, 0, 0, w, h);
        int radius = Math.max(1, Math.round(2 * intensity));
        for (int pass = 0; pass < 3; pass++) {
            box(a, b, w, h, radius, true);
            box(b, a, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box-blur pass along rows (horizontal) or columns, edges clamped. */
    private static void box(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h, n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int sa = 0, sr = 0, sg = 0, sb = 0;
                for (int k = -r; k <= r; k++) {
                    int j = Math.min(len - 1, Math.max(0, i + k));
                    int c = src[horizontal ? line * w + j : j * w + line];
                    sa += c >>> 24;
                    sr += (c >> 16) & 0xff;
                    sg += (c >> 8) & 0xff;
                    sb += c & 0xff;
                }
                dst[horizontal ? line * w + i : i * w + line] = (sa / n) << 24 | (sr / n) << 16 | (sg / n) << 8 | (sb / n);
            }
        }
    }
}
