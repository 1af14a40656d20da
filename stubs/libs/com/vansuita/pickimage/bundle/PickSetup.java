// Stand-in for the unserved PickImage library: PickSetup, the texts, icons and button layout of the pick dialog.
package com.vansuita.pickimage.bundle;

import android.widget.LinearLayout;

public class PickSetup {

    public String title = "Choose";
    public String cameraButtonText = "Camera";
    public String galleryButtonText = "Gallery";
    public String cancelText = "Cancel";
    public int cameraIcon, galleryIcon;
    public int buttonOrientation = LinearLayout.VERTICAL;

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickSetup setCameraButtonText(String text) {
        cameraButtonText = text;
        return this;
    }

    public PickSetup setGalleryButtonText(String text) {
        galleryButtonText = text;
        return this;
    }

    public PickSetup setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public PickSetup setCameraIcon(int drawableRes) {
        cameraIcon = drawableRes;
        return this;
    }

    public PickSetup setGalleryIcon(int drawableRes) {
        galleryIcon = drawableRes;
        return this;
    }

    /** LinearLayout(Compat).HORIZONTAL or VERTICAL: how the camera and gallery buttons are laid out. */
    public PickSetup setButtonOrientation(int orientation) {
        buttonOrientation = orientation;
        return this;
    }
}
