// Stand-in for the unserved duo-navigation-drawer library: DuoDrawerLayout, an androidx DrawerLayout with
// no-argument open/close and a gravity lookup that falls back to whichever drawer child exists.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DuoDrawerLayout extends DrawerLayout {

    public DuoDrawerLayout(Context context) {
        super(context);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the drawer on the given side, or the one drawer child there is if none sits on that side. */
    @Override
    public void openDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        View fallback = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childSide = drawerSide(child);
            if (childSide == side) {
                openDrawer(child, false);
                return;
            }
            if (childSide != 0 && fallback == null) fallback = child;
        }
        if (fallback != null) openDrawer(fallback, false);
    }

    /** Opens the first drawer child. */
    public void openDrawer() {
        openDrawer(Gravity.START);
    }

    /** Closes every open drawer. */
    public void closeDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) != 0) closeDrawer(child, false);
        }
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for the content. */
    private int drawerSide(View child) {
        int g = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(g, getLayoutDirection()) & (Gravity.LEFT | Gravity.RIGHT);
    }
}
