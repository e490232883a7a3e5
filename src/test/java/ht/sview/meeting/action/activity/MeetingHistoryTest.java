package ht.sview.meeting.action.activity;

import static ht.sview.meeting.action.activity.MeetingSettingsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirozo.conference.standin.MeetingRoom;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ht.sview.ASViewActivity;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.repair.ShowImgActivity;
import ht.sview.dialog.InConferenceView;
import ht.sview.dialog.JoinConferenceDialog;
import ht.sview.dialog.ToolsViewer;
import ht.sview.macro.FileMacro;
import ht.sview.meeting.action.bean.MeetingHistoryBean;
import ht.sview.meeting.action.bean.MeetingOperationBean;

/**
 * Meeting history: a meeting with a model a member opened, a saved view and a snapshot is left;
 * its history is listed, shown with its operations, which reopen the model, the view and the
 * picture, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class MeetingHistoryTest extends ViewerMeeting {

	@Override
	File modelDir() {
		// the models of this device (where a member's open finds them)
		File dir = new File(SApplication.samplePath);
		dir.mkdirs();
		return dir;
	}

	@Test
	public void aMeetingsHistoryIsListedDetailedReopenedAndDeleted() throws Exception {
		String id = createFromTheViewer("History [rev 2]", "");
		bobJoins(id);
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		waitUntil(() -> panel.findCursor(String.valueOf(hostUid(id))) != null);
		// bob opens the model (what his viewer sends on an open)
		String open = FileMacro.createOpenFile(viewer.sview, new File(modelDir(), "gear.stl")).toJSON().toString();
		MeetingRoom.get(id).chat(bobUid, bob.name, open, 0, true);
		waitUntil(() -> operation(MeetingOperationBean.MeetingOperationAction.MODEL.getValue()) != null);
		panel.contentView.findViewById(R.id.inconf_saveview_layout).performClick();
		waitUntil(() -> operation(MeetingOperationBean.MeetingOperationAction.VIEW.getValue()) != null);
		panel.contentView.findViewById(R.id.inconf_saveimg_layout).performClick();
		waitUntil(() -> operation(MeetingOperationBean.MeetingOperationAction.IMAGE.getValue()) != null);
		String view = operation(MeetingOperationBean.MeetingOperationAction.VIEW.getValue()).getResult();
		String image = operation(MeetingOperationBean.MeetingOperationAction.IMAGE.getValue()).getResult();
		panel.contentView.findViewById(R.id.inconf_back).performClick();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();
		assertFalse(ConferenceManager.conferenceActive);
		// (the SDK's leave ends a second later)
		waitUntil(() -> com.prirozo.conference.callback.CallbackManager.IS_LEAVED);

		// the history, from the viewer's meeting dialog
		JoinConferenceDialog join = viewer.activity.getQuickBar().showJointView();
		join.contentView.findViewById(R.id.id_histoty_Conf).performClick();
		MeetingHistoryActivity histories = Robolectric
				.buildActivity(MeetingHistoryActivity.class, started(MeetingHistoryActivity.class)).setup().get();
		ListView list = (ListView) histories.findViewById(R.id.meetingminuteslv);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("History [rev 2]", ((TextView) row.findViewById(R.id.conf_theme)).getText().toString());
		assertEquals("Alice", ((TextView) row.findViewById(R.id.conf_host)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent detailIntent = started(MeetingHistoryDetailActivity.class);
		MeetingHistoryBean history = (MeetingHistoryBean) detailIntent.getSerializableExtra("History");
		assertEquals(id, history.getConfID());
		assertTrue(history.getConfAttenders().toString(),
				history.getConfAttenders().contains("Alice") && history.getConfAttenders().contains("bob.s"));
		MeetingHistoryDetailActivity detail = Robolectric.buildActivity(MeetingHistoryDetailActivity.class, detailIntent)
				.setup().get();
		ListView operations = (ListView) detail.findViewById(R.id.meetingactionlv);
		ListAdapter adapter = operations.getAdapter();
		assertEquals(3, adapter.getCount());

		// the model bob opened is opened again in the viewer
		adapter.getView(0, null, operations).performClick();
		Intent reopened = started(ASViewActivity.class);
		assertEquals(new File(modelDir(), "gear.stl").getPath(), reopened.getData().getPath());
		// the saved view: the model again, then the view
		adapter.getView(1, null, operations).performClick();
		assertEquals(new File(modelDir(), "gear.stl").getPath(), started(ASViewActivity.class).getData().getPath());
		// the snapshot is shown
		adapter.getView(2, null, operations).performClick();
		Intent picture = started(ShowImgActivity.class);
		assertEquals(new File(ConferenceManager.getInstance().historyDir + id, image).getPath(),
				picture.getStringExtra("imgPath"));
		assertTrue(new File(picture.getStringExtra("imgPath")).isFile());
		assertTrue(view.endsWith(".view"));

		// deleted from the list: its folder goes, and the list is empty
		row.findViewById(R.id.conf_delete).performClick();
		assertFalse(new File(SApplication.workingPath + "data/history/" + id).exists());
		assertEquals(View.VISIBLE, histories.findViewById(R.id.no_history).getVisibility());
		// opened again: the detail last shown is gone, so none opens
		Robolectric.buildActivity(MeetingHistoryActivity.class).setup();

		// a meeting whose history is saved with no operations is listed too
		new File(ConferenceManager.getInstance().sessionDir).mkdirs();
		MeetingHistoryBean quiet = new MeetingHistoryBean(id, "Quiet", "Alice", history.getConfStartTime());
		quiet.setConfAttenders(new ArrayList<String>());
		ConferenceManager.getInstance().historyStore.save(quiet);
		ListView listed = (ListView) Robolectric.buildActivity(MeetingHistoryActivity.class).setup().get()
				.findViewById(R.id.meetingminuteslv);
		assertEquals(1, listed.getAdapter().getCount());
	}

	private static MeetingOperationBean operation(int action) {
		for (MeetingOperationBean o : new ArrayList<MeetingOperationBean>(ConferenceManager.getInstance().operations)) {
			if (o.getAction() == action) {
				return o;
			}
		}
		return null;
	}
}
