// Stand-in for the unserved PickImage library: PickResult, the picture the user took or chose.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

public class PickResult {

    private final Bitmap bitmap;

    public PickResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
