package ht.sview.measure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ht.svbase.views.IModelView;
import ht.svbase.views.S3DNativeView;
import ht.svbase.views.SView;
import ht.svbase.views.SViewEvent;
import ht.svbase.views.SViewListener;
import ht.sview.ASViewActivity;
import ht.sview.frame.SViewFrame;

/**
 * The viewer as the app starts it (signed in, so it stays), with a model opened the way the
 * licence check's success branch opens it (the licence stand-in refuses, so the check itself is
 * not passed). Used by the tests of the first half of the 3D tools.
 */
public class ModelViewer {

	public static final String TWO_PARTS = "solid base\n"
			+ " facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 10 0 0\n   vertex 0 10 0\n"
			+ "  endloop\n endfacet\n"
			+ " facet normal 0 0 1\n  outer loop\n   vertex 10 0 0\n   vertex 10 10 0\n   vertex 0 10 0\n"
			+ "  endloop\n endfacet\n"
			+ "endsolid base\n"
			+ "solid pin\n"
			+ " facet normal 1 0 0\n  outer loop\n   vertex 4 4 0\n   vertex 4 6 0\n   vertex 4 5 20\n"
			+ "  endloop\n endfacet\n"
			+ "endsolid pin\n";

	public final ActivityController<ASViewActivity> controller;
	public final ASViewActivity activity;
	public final SViewFrame frame;
	public final SView sview;
	private boolean opened;

	public ModelViewer() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("onlineid", "tools1-user").commit();
		controller = Robolectric.buildActivity(ASViewActivity.class).create().start().postCreate(null);
		controller.resume().visible();
		activity = controller.get();
		frame = (SViewFrame) activity.findViewById(ht.sview.R.id.sview_view);
		sview = frame.getSView();
		sview.addListener(new SViewListener() {
			@Override
			public void onHandle(SView view, SViewEvent event) {
				if (event.getMsg() == SViewEvent.OpenFile_end) {
					opened = true;
				}
			}
		});
	}

	/** Writes the two-part model into dir and opens it as the licensed branch does. */
	public ModelViewer open(File dir) throws Throwable {
		File model = new File(dir, "pump.stl");
		Files.write(model.toPath(), TWO_PARTS.getBytes(StandardCharsets.US_ASCII));
		opened = false;
		// openModelUri, which is skipped, sets the model's hash from its download record; the
		// steps after the open read it.
		Field md5 = ASViewActivity.class.getDeclaredField("modelMd5");
		md5.setAccessible(true);
		md5.set(activity, "0123456789abcdef0123456789abcdef");
		MethodHandle open = MethodHandles.privateLookupIn(S3DNativeView.class, MethodHandles.lookup())
				.findSpecial(IModelView.class, "open", MethodType.methodType(void.class, Uri.class),
						S3DNativeView.class);
		open.invoke(sview.getS3dNativeView(), Uri.parse(model.getPath()));
		long end = System.currentTimeMillis() + 5000;
		while (!opened && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		if (!opened) {
			throw new AssertionError("the model did not open");
		}
		idle();
		if (sview.getRootModel() == null) {
			throw new AssertionError("no model after the open");
		}
		return this;
	}

	/** A press and release, as PopupBase's touch handler and the bars receive it. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
