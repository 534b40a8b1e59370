/*
 * Base for the app's Robolectric tests. It starts one shared hotel-service replacement, makes URL
 * content arrive as streams, and gives each test a fresh mounted external-storage folder and fixed
 * location settings. Tests then launch activities and pump the main looper with waitFor while the
 * service answers. They read the resulting screens and service requests through the helpers here.
 */
package com.belrador.weekendhotel;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrador.weekendhotel.utils.Utils;
import com.belrador.weekendhotel.view.IndexActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import hotelservice.HotelService;

/**
 * Runs the app under Robolectric against the hotel-service replacement, pointed at it by the
 * "hotelservice.url" setting before the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * Static, so the service starts once per loading of this class, and its address is in the
	 * system property before any test touches the app.
	 */
	protected static final HotelService service = startService();

	private static HotelService startService() {
		// The content handler factory can be set only once per JVM, and a second call throws an
		// Error, which is caught below.
		try {
			// Android's URL.getContent() gives an image's bytes as a stream; the JVM's own image
			// handlers would give an AWT image instead.
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier sandbox of this run
		}
		try {
			HotelService s = new HotelService();
			System.setProperty("hotelservice.url", s.base());
			return s;
		} catch (Exception e) {
			// Wrapped unchecked because a static field initialiser can't throw a checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/** The device's external storage: a folder of this run, mounted. */
	private static final File external = new File("target/external").getAbsoluteFile();

	static {
		// Emptied once per class loading, so files from an earlier run don't reach the tests.
		delete(external);
		external.mkdirs();
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path. Children are deleted first
		// because a folder must be empty to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Before
	public void resetApp() {
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app's version URL must start with this service's address, or its requests would go
		// elsewhere.
		assertTrue("the app must talk to this replacement", Utils.VERSION_URL.startsWith(service.base()));
		// These app statics are reset before every test, so one test's changes never reach the
		// next.
		Utils.isUpdate = false;
		Utils.hasLocationServer = true;
		Utils.latitude = 31.230400;
		Utils.longtitude = 121.474000;
		Utils.city = "上海";
		Utils.screenWidth = 0;
	}

	/** Runs the main looper until the condition holds, while network threads answer. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		// One minute in all. The condition is checked about every 10 ms, with the looper run to
		// idle between checks.
		long end = System.currentTimeMillis() + 60000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what + "; the service saw " + service.requests());
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
				// answers must survive a collection while they are on their way
				System.gc();
			}
			// A last idle runs whatever the final answer posted, so the screen is settled when the
			// caller reads it.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Exception e) {
			// A throwing condition or an interrupted sleep ends the test as an
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the activity to start another one and returns the intent it used. */
	protected static Intent nextStarted(final Activity from) {
		// A one-slot array lets the anonymous Callable hand back the intent.
		// getNextStartedActivity removes the intent from the shadow's queue, so each intent is
		// returned once.
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() creates, starts, resumes and shows the activity before it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Syncs the tables through the splash screen, as a first start does. */
	protected static Intent syncThroughSplash() {
		Activity splash = launch(com.belrador.weekendhotel.view.MainActivity.class, null);
		return nextStarted(splash);
	}

	/** Syncs through the splash screen and opens the attraction screen it leads to. */
	protected static IndexActivity openIndex() {
		return launch(IndexActivity.class, syncThroughSplash());
	}

	/**
	 * Shows the list's last row, then tells the list's scroll listener twice that scrolling
	 * stopped, as two flicks at the end do before the next page's answer can come.
	 */
	protected static void stopTwiceAtEnd(AbsListView list) {
		// Selecting the last row and idling lays out the end of the list before the listener is
		// told.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The requests the service saw whose path starts so. */
	protected static int requestsTo(String path) {
		int n = 0;
		for (String request : service.requests()) {
			n += request.startsWith(path) ? 1 : 0;
		}
		return n;
	}

	/** The open database cursors that the app left behind. */
	protected static List<String> openCursors() {
		List<String> out = new ArrayList<String>();
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			// String.valueOf keeps a null message from throwing: it becomes the text "null", which
			// lacks "Cursor".
			if (String.valueOf(open.getMessage()).contains("Cursor")) {
				out.add(open.getMessage());
			}
		}
		return out;
	}

	/** Every text shown under the view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden subtrees, INVISIBLE or GONE, are skipped entirely, and empty texts are left out.
		// The walk is depth first, parent before children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * Each text helper throws ClassCastException if the id names a view that is not a TextView.
	 */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
