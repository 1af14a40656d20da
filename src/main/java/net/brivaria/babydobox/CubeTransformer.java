package net.brivaria.babydobox;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns the intro pages like the faces of a cube: each page rotates about its edge next to the
 * page it is leaving for.
 */
public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // off screen
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        page.setPivotX(position < 0 ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
