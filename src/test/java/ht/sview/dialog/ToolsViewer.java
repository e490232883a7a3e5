package ht.sview.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ht.svbase.engine.SViewEngine;
import ht.svbase.model.SModel;
import ht.svbase.views.IModelView;
import ht.svbase.views.S3DNativeView;
import ht.svbase.views.SView;
import ht.svbase.views.SViewEvent;
import ht.svbase.views.SViewListener;
import ht.sview.ASViewActivity;
import ht.sview.SApplication;
import ht.sview.frame.SViewFrame;

/**
 * The viewer as the app starts it (signed in, so the viewer stays), with a model opened the way
 * the licence check's success branch opens it (the licence stand-in refuses, so the check itself
 * is not passed). Used by the tests of the 3D tools.
 */
public class ToolsViewer {

	/**
	 * Two solids. The base is two facets forming the square from (0, 0) to (10, 10) at z 0. The
	 * pin is one facet in the plane x = 4 rising to z 20. Tests take part(0) as the base and
	 * part(1) as the pin.
	 */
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

	/** An ASCII STL solid: the box from (x0, y0, z0) to (x1, y1, z1), two facets a side. */
	public static String box(String name, float x0, float y0, float z0, float x1, float y1, float z1) {
		// Corner index bits pick the ends: bit 0 for x, bit 1 for y, bit 2 for z. For example, i =
		// 5 gives (x1, y0, z1).
		float[][] c = new float[8][];
		for (int i = 0; i < 8; i++) {
			c[i] = new float[] { (i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1 };
		}
		// Each side lists its four corners in order around the face. Each becomes the triangles
		// (s0, s1, s2) and (s0, s2, s3), so 12 facets in all, each written with normal 0 0 0.
		int[][] sides = { { 0, 4, 6, 2 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 2, 3, 1 }, { 4, 5, 7, 6 } };
		StringBuilder b = new StringBuilder("solid " + name + "\n");
		for (int[] s : sides) {
			for (int[] facet : new int[][] { { s[0], s[1], s[2] }, { s[0], s[2], s[3] } }) {
				b.append(" facet normal 0 0 0\n  outer loop\n");
				for (int k : facet) {
					b.append("   vertex ").append(c[k][0]).append(' ').append(c[k][1]).append(' ').append(c[k][2])
							.append('\n');
				}
				b.append("  endloop\n endfacet\n");
			}
		}
		return b.append("endsolid ").append(name).append('\n').toString();
	}

	public final ActivityController<ASViewActivity> controller;
	public final ASViewActivity activity;
	public final SViewFrame frame;
	public final SView sview;
	private boolean opened;

	/**
	 * Writes the model into dir, starts the viewer with the intent HomeActivity.launchViewer
	 * builds (signed in), then opens the model as the licence check's success branch does.
	 */
	public ToolsViewer(File dir, String name, String text) throws Throwable {
		this(write(dir, name, text));
	}

	public ToolsViewer(File model) throws Throwable {
		this();
		open(model);
	}

	/** Starts the viewer with the intent HomeActivity.launchViewer builds (signed in), no model open. */
	public ToolsViewer() {
		Context app = RuntimeEnvironment.getApplication();
		// A non-empty online id counts as signed in. commit writes it synchronously, before the
		// activity reads it.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("onlineid", "tools-user").commit();
		Intent intent = new Intent(app, ASViewActivity.class);
		// No data: the viewer's own open (openModelUri) ends at the refusing licence check; the
		// model is opened below as the check's success branch does.
		intent.setAction(SApplication.appDisplayName);
		// visible() attaches the window, so views get sizes and can take touch events.
		controller = Robolectric.buildActivity(ASViewActivity.class, intent).create().start().postCreate(null);
		controller.resume();
		controller.visible();
		activity = controller.get();
		frame = (SViewFrame) activity.findViewById(ht.sview.R.id.sview_view);
		sview = frame.getSView();
		// The listener is added before any open, so no OpenFile_end is missed; open() resets the
		// flag.
		sview.addListener(new SViewListener() {
			@Override
			public void onHandle(SView view, SViewEvent event) {
				if (event.getMsg() == SViewEvent.OpenFile_end) {
					opened = true;
				}
			}
		});
		// Runs work posted with delays of up to 600 ms during start-up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Opens the model as the licence check's success branch does. */
	public ToolsViewer open(File model) throws Throwable {
		// Reset, so the wait below ends on this open's event rather than an earlier one.
		opened = false;
		// openModelUri, which is skipped, sets the model's hash from its download record; the
		// watermark and snapshot upload after the open need it.
		Field md5 = ASViewActivity.class.getDeclaredField("modelMd5");
		md5.setAccessible(true);
		md5.set(activity, "0123456789abcdef0123456789abcdef");
		// The frame's own open (what openModelUri calls): it names the model and reaches the
		// licence check, which the stand-in refuses.
		frame.openModel(Uri.parse(model.getPath()));
		// Lets the frame's posted work finish before the view is opened directly.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// findSpecial binds IModelView's open as a super call, skipping any override in
		// S3DNativeView. privateLookupIn grants the private access this needs.
		MethodHandle open = MethodHandles.privateLookupIn(S3DNativeView.class, MethodHandles.lookup())
				.findSpecial(IModelView.class, "open", MethodType.methodType(void.class, Uri.class),
						S3DNativeView.class);
		open.invoke(sview.getS3dNativeView(), Uri.parse(model.getPath()));
		// Waits at most 5 s of wall time. The end event comes through the main looper, so the
		// looper is idled every 10 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!opened && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		if (!opened) {
			throw new AssertionError("the model did not open");
		}
		idle();
		// The event alone is not enough; the open must also leave a root model.
		if (sview.getRootModel() == null) {
			throw new AssertionError("no model after the open");
		}
		return this;
	}

	private static File write(File dir, String name, String text) throws Exception {
		File model = new File(dir, name);
		Files.write(model.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return model;
	}

	public SModel part(int i) {
		// The index follows the order of the solids in the file.
		return sview.getRootModel().getSubModels().get(i);
	}

	/** Where a world point shows on the model view. */
	public int[] onScreen(float x, float y, float z) {
		return SViewEngine.worldToScreen(sview.getNativeViewID(), new float[] { x, y, z });
	}

	/** A finger's tap on the model view at a screen point. */
	public void tapAt(int[] p) {
		View screen = sview.getS3dNativeView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p[0], p[1], 0));
		idle();
	}

	/** A press and release on a widget, as PopupBase's touch handler and the bars receive it. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// (1, 1) is in the widget's own coordinates, inside any widget at least 2 pixels square.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		idle();
	}

	/** Types the text into the text dialog the app shows last, and confirms it. */
	public static void answer(String text) {
		// Expects the last dialog's view to be an EditText.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(text);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static void idle() {
		// Runs only tasks already due; delayed posts need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
