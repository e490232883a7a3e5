package ht.sview.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.activity.ModelDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local tab: the sample models copied on the first launch are listed; a model's detail area opens
 * ModelDetailActivity for its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class LocalTabTest {

    @Test
    public void sampleModelIsListedAndItsDetailOpens() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        SApplication.getInstance().checkLaunchCount(); // as the splash screen does on start
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.local_rv);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.findViewHolderForAdapterPosition(0) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(list.getAdapter().getItemCount() >= 1);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.local_rl_detail).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        String modelPath = detail.getStringExtra("modelPath");
        assertTrue(modelPath, new File(modelPath).isFile());

        ModelDetailActivity screen = Robolectric.buildActivity(ModelDetailActivity.class, detail).setup().get();
        assertFalse(screen.isFinishing());
    }
}
