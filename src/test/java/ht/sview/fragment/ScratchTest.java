package ht.sview.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScratchTest {
    @BeforeClass
    public static void startServer() {
        StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    private static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    @Test
    public void tabs() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1000);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        home.findViewById(R.id.tab_net).performClick();
        idle(1000);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f + " " + f.getChildFragmentManager().getFragments());
        home.findViewById(R.id.tab_mine).performClick();
        idle(1000);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
    }
}
