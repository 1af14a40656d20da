package net.brivaria.babydobox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start (README): the stub server on this machine, the setting that points the app at it, and
 * the manifest's launcher, IntroActivity, run in Robolectric. It prints the visible screen, taps a
 * language (English, or the one given as the first argument: ar or en) and prints MainActivity's.
 */
public class Start {

    public static void main(String[] args) {
        StubServer server = StubServer.start(Integer.getInteger("server.port", 0));
        System.setProperty("server.url", server.url());
        System.setProperty("start.lang", args.length > 0 ? args[0] : "en");
        System.out.println("stub server: " + server.url());
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // The vendors' SDKs leave non-daemon threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the launcher as a user would; a Robolectric class, not a test (no "Test" suffix). */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void run() {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== IntroActivity\n" + AppTestCase.screen(intro.getWindow().getDecorView()));
            boolean arabic = "ar".equals(System.getProperty("start.lang"));
            intro.findViewById(arabic ? R.id.tv_ar : R.id.tv_en).performClick();
            Intent next = shadowOf(intro).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            AppTestCase.waitFor("the main screen", () -> main.getSupportFragmentManager()
                    .findFragmentById(R.id.menu_container) != null
                    && AppTestCase.content(main) != null && AppTestCase.content(main).getView() != null);
            AppTestCase.settle();
            System.out.println("== MainActivity (content: " + AppTestCase.content(main).getClass().getSimpleName() + ", drawer: "
                    + main.getSupportFragmentManager().findFragmentById(R.id.menu_container).getClass().getSimpleName()
                    + ")\n" + AppTestCase.screen(main.getWindow().getDecorView()));
        }
    }
}
