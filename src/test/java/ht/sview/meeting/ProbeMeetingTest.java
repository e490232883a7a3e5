package ht.sview.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.sview.ASViewActivity;
import ht.sview.SApplication;
import ht.sview.meeting.action.activity.JoinMeetingDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class ProbeMeetingTest {
	@Test
	public void probe() {
		Intent i = new Intent(SApplication.getInstance(), ASViewActivity.class);
		i.setAction(SApplication.appDisplayName);
		ASViewActivity a = Robolectric.buildActivity(ASViewActivity.class, i).create().start().get();
		System.out.println("PROBE bars " + a.getTitleBar().getContainer() + " " + a.getQuickBar().getContainer() + " " + a.commandBar.getContainer());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("PROBE viewer up " + ASViewActivity.instance + " sview=" + a.sview);
		JoinMeetingDialog d = Robolectric.buildActivity(JoinMeetingDialog.class).setup().get();
		System.out.println("PROBE dialog up " + d);
	}
}
