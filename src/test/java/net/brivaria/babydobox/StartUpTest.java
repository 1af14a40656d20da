/*
 * Drives start-up through Robolectric as a user meets it. Both language tests share one path:
 * build IntroActivity, click a language view, confirm the intro finishes and starts MainActivity,
 * then build MainActivity from that very intent. Once MainFragment and the drawer fragment are
 * present, they check the saved LANG_SETTING, the decor view's layout direction and visible
 * labels. A separate test recreates MainActivity and checks that restoring does not add fragments.
 */
package net.brivaria.babydobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start-up as a user goes through it: the launcher, a language, the main screen in that language. */
public class StartUpTest extends AppTestCase {

    /**
     * The language argument is a view id, R.id.tv_en or R.id.tv_ar, clicked on the launcher; the
     * intro must be finishing and its next started activity must name MainActivity.
     */
    private MainActivity launchAndPick(int language) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        click(intro, language);
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from the intro's own intent means any extras it carries reach MainActivity's
        // onCreate as in a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForScreen(main, MainFragment.class);
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.menu_container));
        return main;
    }

    @Test
    public void englishLeadsToTheGuestMainScreenLeftToRight() {
        MainActivity main = launchAndPick(R.id.tv_en);
        // The empty default turns a missing key into a failed comparison instead of a null.
        assertEquals("en", prefs().getString("LANG_SETTING", ""));
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertTrue(main.findViewById(R.id.btn_action).isShown());
        assertTrue(main.findViewById(R.id.btn_action2).isShown());
        assertEquals("Browse packages", text(main, R.id.btn_action));
        // The other-language row is read only after row 4 has been tapped, as the test's comment
        // marks it "more".
        tapDrawerRow(main, 4);   // "more"
        assertEquals("العربية", drawerRow(main, 10).getText().toString());   // the row names the other language
    }

    @Test
    public void turnedTheMainScreenIsMadeAgainWithOneScreenAndOneMenu() {
        // The language is written straight into preferences, skipping the intro, and MainActivity
        // is built with no intent.
        prefs().edit().putString("LANG_SETTING", "en").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForScreen(main.get(), MainFragment.class);
        main.recreate();
        // Idling lets the restored fragment transactions finish before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> containers = new ArrayList<>();
        // Fragments with id 0 sit in no container and are skipped; a duplicate added on recreate
        // would lengthen the list past content and menu and fail the check.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) if (f.getId() != 0) containers.add(f.getId());
        assertEquals(Arrays.asList(R.id.content_container, R.id.menu_container), containers);
    }

    @Test
    public void arabicLaysTheMainScreenOutRightToLeft() {
        MainActivity main = launchAndPick(R.id.tv_ar);
        assertEquals("ar", prefs().getString("LANG_SETTING", ""));
        assertTrue(AppHelper.isAr(main));
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals("تصفح الباقات", text(main, R.id.btn_action));
        assertEquals("تسجيل الدخول", text(main, R.id.btn_action2));
        // In Arabic the first drawer row is read directly, without tapping row 4 first.
        assertEquals("قائمة الطعام", drawerRow(main, 0).getText().toString());
        tapDrawerRow(main, 4);
        assertEquals("English", drawerRow(main, 10).getText().toString());
    }
}
