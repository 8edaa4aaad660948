package com.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.net.Uri;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import repairserver.RepairServer;

/**
 * Shared plumbing of the repair app's tests and starts: the stand-in server with the app pointed at
 * it, a clean session, and waiting for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RepairTestBase {
	/** Seed accounts of stubs/servers/repairserver/seed.json. */
	public static final String USER = "13800000001", REPAIRMAN = "13900000002", PASSWORD = "123456";

	@Before
	public void startRepairServer() throws Exception {
		startRepair(true);
	}

	/**
	 * Starts the server (once per run), points the app at it, sets the mode and forgets what an
	 * earlier test left in the app's statics: the session, the cached preferences and the open screens.
	 */
	public static void startRepair(boolean userMode) throws Exception {
		HttpUtils.PATH = RepairServer.start();
		HttpUtils.applicationContext = RuntimeEnvironment.getApplication();
		Utils.userMode = userMode;
		UserParser.TOKEN = UserParser.UID = UserParser.MOBILE = UserParser.PASS = UserParser.DEVICE_ID = "";
		UserParser.WORKER_STATUS = "CERTIFIED";
		for (String name : new String[] { "mPreferences", "mEditer" }) {
			field(UserParser.class, name).set(null, null);
		}
		((List<?>) field(Utils.class, "activities").get(null)).clear();
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a session as a login on the login screen leaves it, for the splash to log in again. */
	public static void saveSession(String mobile, String password) {
		UserParser.saveString(app(), "token", "saved-token");
		UserParser.saveString(app(), "num", mobile);
		UserParser.saveString(app(), "pass", password);
	}

	public static boolean login(String mobile, String password) {
		return UserParser.login(app(), mobile, password, "test-device", true);
	}

	/** Puts the device at this place, as its location provider would. */
	public static void placeDevice(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Runs the main looper, pausing for the app's background threads, until done holds (at most about 10 s). */
	public static boolean waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return false;
	}

	/** Lets background work run for a while (about 2 s) when nothing says when it is done. */
	public static void settle() {
		final long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The class of the screen that from opened next, or null. */
	public static String opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	/** The screen that from opened next, which must be a expected; created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Whether a view on the screen shows this text. */
	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The device's media scanner, which a camera request with a file to write asks under the app's old target SDK. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
