/*
 * Walks the app from its launcher on a 360 x 740 dp screen using synthetic touches and checks that
 * each screen's controls can be touched. settle() appends every started intent to started; next()
 * takes the first one for the expected activity class or fails, and open() builds and settles it.
 * check() walks the view tree and records in faults each control that has no size, lies outside
 * the window or is not what hit() finds under its centre. Faults from every screen collect in one
 * set and are asserted empty at the end, so one failure reports all of them. touch() and swipe()
 * send MotionEvents to the root view, so a tap only works if the control is reachable.
 */
package ht.sview.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ht.sview.ASViewActivity;
import ht.sview.GuidePageActivity;
import ht.sview.R;
import ht.sview.SplashActivity;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks from the start on a 360 x 740 dp phone by touch, as a new user does: the splash, the guide (swiped to its
 * last page), the viewer, the login screen (signs in), home and its three tabs. On each screen every control that
 * shows must have a size, lie on the screen (or in a scrolling view) and be the view a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest {

    /**
     * Set at the start of the test, before open() or settle() first read it.
     */
    private ShadowApplication shadowApp;
    /**
     * Every intent started and not yet taken by next(), in start order; only settle() adds to it.
     */
    private final List<Intent> started = new ArrayList<Intent>();
    /**
     * A linked set: the same fault found on repeated checks of home is kept once, and messages
     * keep the order they were found in for the final assertion's output.
     */
    private final Set<String> faults = new LinkedHashSet<String>();

    @Test
    public void walkFromTheStartReachesEveryControl() throws Exception {
        StubServer.start();
        // The account is registered before the walk so that the sign-in later in the walk uses it.
        AppStart.register("walker@example.com:secret1");
        Application app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);

        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof SplashActivity);
        Activity guide = open(next(GuidePageActivity.class));
        View enter = guide.findViewById(R.id.guide_enter);
        // At most six swipes, so a guide that never shows the enter button ends at tap()'s
        // assertion instead of looping.
        for (int page = 0; page < 6 && !enter.isShown(); page++) {
            swipe(guide.findViewById(R.id.guide_pager));
        }
        check(guide);
        touch(enter);
        Activity viewer = open(next(ASViewActivity.class));
        check(viewer);
        Activity login = open(next(LoginActivity.class));
        check(login);
        ((EditText) login.findViewById(R.id.edit_username)).setText("walker@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        touch(login.findViewById(R.id.account_login_btn));
        Activity home = open(next(HomeActivity.class));
        check(home);
        // Each tab is touched and the same home activity checked again; faults seen on earlier
        // checks collapse in the set.
        for (int tab : new int[] {R.id.tab_mine, R.id.tab_local}) {
            touch(home.findViewById(tab));
            check(home);
        }
        // The cloud tab's trends page asks for a new layout after each one, so under Robolectric the looper
        // never goes idle there: it is looked at last, after its first few hundred tasks have run.
        tap(home.findViewById(R.id.tab_net));
        for (int task = 0; task < 400; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        check(home);
        // Comparing with an empty set makes the failure message list every fault.
        assertEquals("controls that can't be touched", new LinkedHashSet<String>(), faults);
    }

    /**
     * Takes the first matching intent and removes it so it is not opened again; the removal is
     * followed at once by return, so the loop never resumes over the changed list.
     */
    private Intent next(Class<? extends Activity> screen) {
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                started.remove(intent);
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened; opened: " + started);
    }

    /**
     * Builds the activity named by the intent's component, sets it up, then settles so what it
     * opens is collected.
     */
    private Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Notes each control on the screen that shows but has no size, lies off the screen or is covered. */
    private void check(Activity activity) {
        View root = activity.getWindow().getDecorView();
        check(activity.getClass().getSimpleName(), root, root);
    }

    private void check(String screen, View root, View view) {
        // Invisible, gone or fully transparent views are skipped together with their whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        // The root is the whole window and is not itself checked.
        if ((view.isClickable() || view.hasOnClickListeners() || touchable(view)) && view != root) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String name = screen + " " + name(view);
            // A zero-sized control is reported only for its size; the later checks are skipped.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            } else if (!scrolls(view) && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth()
                    || at[1] + view.getHeight() > root.getHeight())) {
                faults.add(name + " lies off the screen at " + at[0] + "," + at[1]);
            } else if (!scrolls(view) && !reaches(hit(root, at[0] + view.getWidth() / 2f,
                    at[1] + view.getHeight() / 2f), view)) {
                faults.add(name + " is covered");
            }
        }
        // Children are checked even under a faulty control, so its own controls are reported too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                check(screen, root, group.getChildAt(i));
            }
        }
    }

    private static boolean scrolls(View view) {
        // Climbs the parents until one is not a View, which ends the walk at the top of the
        // window.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            String type = parent.getClass().getName();
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AbsListView
                    || type.contains("RecyclerView") || type.contains("ViewPager")) {
                return true;
            }
        }
        return false;
    }

    private static boolean reaches(View hit, View view) {
        // Climbs from the hit view through its parents; a null hit is reached by nothing and gives
        // false.
        for (View at = hit; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at == view) {
                return true;
            }
        }
        return false;
    }

    /** The view that takes a touch at (x, y) in the window, as the views hand it on: the top child first. */
    private static View hit(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children go from the last index down, as later children are drawn over earlier ones;
            // only child order and bounds are considered.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int[] at = new int[2];
                child.getLocationInWindow(at);
                // Bounds are in window coordinates with the right and bottom edges excluded, so x
                // = at[0] + width lies outside.
                if (child.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + child.getWidth()
                        && y >= at[1] && y < at[1] + child.getHeight()) {
                    // If a child's subtree has no clickable view under the point, the search goes
                    // on to earlier siblings and finally to this group itself.
                    View found = hit(child, x, y);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || touchable(view) ? view : null;
    }

    /** Whether the view is a picture that takes touches through its own OnTouchListener, as the viewer's bars are. */
    private static boolean touchable(View view) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        // mListenerInfo stays null until some listener is set on the view, and it holds the
        // OnTouchListener; both are read by reflection.
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        return listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null;
    }

    private static String name(View view) {
        try {
            // A view without a resource id throws and is named by its class and its parent's name,
            // recursively, such as ImageView in toolbar.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return view.getClass().getSimpleName() + " in " + name((View) view.getParent());
        }
    }

    /** A finger's tap at the centre of the view, handed to its window as a device does. */
    private void touch(View view) throws Exception {
        tap(view);
        settle();
    }

    private void tap(View view) {
        // Fails with the view's name when the control is hidden or has no size.
        assertTrue(name(view) + " shows", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share the same down time and UP follows 50 ms later, well short of a long
        // press, so the views see a tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger dragged from right to left across the view, as a page is turned. */
    private void swipe(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 10 ms apart: x falls from 90% of the width by 8% a step to 10%, so on
            // a 1000 px view it moves from 900 to 100, DOWN first and UP last.
            float x = at[0] + view.getWidth() * (0.9f - 0.08f * step);
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, action, x, y, 0));
        }
        settle();
    }

    /** Runs the main looper and the app's background work until no new screen opens for a while. */
    private void settle() throws InterruptedException {
        // The same wait as AppStart.settle, except that every started intent, with or without a
        // component, goes into started.
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads outside the main looper time to post back; idleFor only
            // advances the looper's clock.
            Thread.sleep(20);
            quiet++;
            Intent next = shadowApp.getNextStartedActivity();
            for (; next != null; next = shadowApp.getNextStartedActivity()) {
                started.add(next);
                quiet = 0;
            }
        }
    }
}
