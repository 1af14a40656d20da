// Stand-in for the unserved PickImage library: PickImageDialog, a DialogFragment offering the camera
// (ACTION_IMAGE_CAPTURE, thumbnail from extras "data") or the gallery (ACTION_GET_CONTENT image/*), which hands
// the decoded Bitmap to an IPickResult and closes.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.InputStream;

public class PickImageDialog extends DialogFragment {

    private static final int CAMERA = 1, GALLERY = 2, MAX_SIDE = 1024;
    private PickSetup setup = new PickSetup();
    private IPickResult onPickResult;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        onPickResult = listener;
        return this;
    }

    public PickImageDialog show(FragmentManager manager) {
        show(manager, "PickImageDialog");
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = text(setup.title, pad);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(setup.buttonOrientation);
        TextView camera = text(setup.cameraButtonText, pad);
        camera.setCompoundDrawablesWithIntrinsicBounds(0, setup.cameraIcon, 0, 0);
        camera.setOnClickListener(v -> launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA));
        TextView gallery = text(setup.galleryButtonText, pad);
        gallery.setCompoundDrawablesWithIntrinsicBounds(0, setup.galleryIcon, 0, 0);
        gallery.setOnClickListener(v -> launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY));
        boolean horizontal = setup.buttonOrientation == LinearLayout.HORIZONTAL;
        buttons.addView(camera, new LinearLayout.LayoutParams(horizontal ? 0 : -1, -2, 1));
        buttons.addView(gallery, new LinearLayout.LayoutParams(horizontal ? 0 : -1, -2, 1));
        root.addView(buttons);

        TextView cancel = text(setup.cancelText, pad);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        return root;
    }

    private TextView text(String s, int pad) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setGravity(Gravity.CENTER);
        t.setPadding(pad, pad / 2, pad, pad / 2);
        return t;
    }

    private void launch(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) return;
        Bitmap bitmap = null;
        if (requestCode == CAMERA && data.getExtras() != null) {
            // The camera's "data" extra holds only a small thumbnail; the library has the camera
            // write the full picture to a file instead.
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == GALLERY && data.getData() != null) {
            bitmap = decode(data.getData());
        }
        // When nothing could be read, the stub returns without calling the listener and leaves the
        // dialog open, while the library reports failures to the listener through the result's
        // error.
        if (bitmap == null) return;
        if (onPickResult != null) onPickResult.onPickResult(new PickResult(bitmap));
        dismissAllowingStateLoss();
    }

    /** Reads the picture at uri, scaled down by powers of two to at most MAX_SIDE pixels a side. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
