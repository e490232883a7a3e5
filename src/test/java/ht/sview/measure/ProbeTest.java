package ht.sview.measure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.frame.PopupBase;

@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class ProbeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void probe() throws Throwable {
		ModelViewer v = new ModelViewer().open(folder.getRoot());
		ModelCommandBar cb = v.activity.getCommandBar();
		int[] ids = { R.id.sview_modelbar_note, R.id.sview_modelbar_measure, R.id.sview_modelbar_section,
				R.id.sview_modelbar_person, R.id.sview_modelbar_explosive, R.id.sview_modelbar_ani,
				R.id.sview_modelbar_walking };
		for (int id : ids) {
			try {
				cb.onViewTouched(v.frame.findViewById(id));
				ModelViewer.idle();
				PopupBase p = cb.getActiveDialog();
				System.out.println("PROBE " + v.activity.getResources().getResourceEntryName(id) + " -> " + p);
				if (p != null) p.dismiss2();
			} catch (Throwable t) {
				System.out.println("PROBE " + v.activity.getResources().getResourceEntryName(id) + " FAIL");
				t.printStackTrace(System.out);
			}
		}
	}
}
