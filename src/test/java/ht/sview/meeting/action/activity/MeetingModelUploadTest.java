package ht.sview.meeting.action.activity;

import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.waitFor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.sview.SApplication;
import ht.sview.api.HttpUploader;
import server.StubServer;

/**
 * The meeting's model upload, through HttpUploader as MeetingModelManager sends it: one whose file
 * part can't be read when it is sent fails, and the next one still reaches the server whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class MeetingModelUploadTest {

	private static final String MEETING = "https://service.example/service/meeting/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void anUploadWhosePartCantBeReadFailsAndTheNextReachesTheServer() throws Exception {
		// Keeps the id to at most eight digits while varying it between runs, e.g. 1234567890123 %
		// 100000000 = 67890123.
		String id = String.valueOf(System.nanoTime() % 100000000L);
		post(MEETING + "create", "meeting_id", id, "meeting_title", "Review");
		// Synchronized because the upload callbacks may add from another thread while waitFor
		// reads the list.
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		HttpUploader.setListener(new HttpUploader.UploadCallback() {
			@Override
			public void onProgress(int data) {
			}

			@Override
			public void onSuccess(String data) {
				heard.add("sent " + data);
			}

			@Override
			public void onFailure(String data) {
				heard.add("failed " + data);
			}
		});

		// a folder passes the upload's check but fails once its headers are out, as a model deleted
		// before its upload ran does
		File unreadable = tmp.newFolder("gone.stl");
		HttpUploader.upload(MEETING + "model/upload", Collections.singletonMap("modelfile", unreadable.getPath()),
				Collections.singletonMap("meeting_id", id));
		// The failure carries the path followed by " (Is a directory)", so only this folder's
		// failed upload ends the wait.
		waitFor(() -> heard.contains("failed " + unreadable.getPath() + " (Is a directory)"));

		File model = tmp.newFile("gear.stl");
		Files.write(model.toPath(), "solid gear\nendsolid gear\n".getBytes(StandardCharsets.UTF_8));
		HttpUploader.upload(MEETING + "model/upload", Collections.singletonMap("modelfile", model.getPath()),
				Collections.singletonMap("meeting_id", id));
		// Success is judged by the app server's meeting info, not the callback, so the file must
		// have arrived.
		waitFor(() -> "gear.stl".equals(ViewerMeeting.modelNameOnTheAppServer(id)));
	}
}
