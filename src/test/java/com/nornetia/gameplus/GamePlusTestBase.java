package com.nornetia.gameplus;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.webkit.JavascriptInterface;

import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.service.login.GLLewanLoginService;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.ui.support.GLGameActivator;
import com.nornetia.gameplus.util.EnvUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

/**
 * Shared plumbing of the GamePlus tests: the SDK pointed at the platform stand-in as on a fresh
 * install with nobody logged in, waiting for background requests, a game activity and a logged-in
 * player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GamePlusTestBase {
	protected static final String GAME_ID = "1001", SECRET = "s3cret-1001";
	protected String server;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void freshInstall() throws Exception {
		server = PlatformServer.start();
		Config.DOMAIN = server;
		Config.WEB_DOMAIN = server;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// what the SDK keeps in statics for the life of the process
		setStatic(GLGameActivator.class, "preferences", null);
		setStatic(EnvUtil.class, "ENV_SETTING_FLAG", false);
		GamePlus.setUserId(null);
		GamePlus.setUserSid(null);
		GamePlus.setLogin(false);
		CrossPromotionConfig.resetCrossPromotionConfig();
	}

	@After
	public void restoreCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper (its clock too) until done holds; background requests answer meanwhile. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Lets background requests that should not come finish, if they came. */
	protected static void settle() throws Exception {
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	protected static Activity game() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Registers the game and logs a seeded player in through the Lewan login. */
	protected static GLUser login(Activity game, String name, String password) throws Exception {
		GamePlus.registerGame(game, GAME_ID, SECRET);
		final Object[] result = new Object[2];
		GLLewanLoginService.login(game, name, password, new GLUserCB() {
			public void onSuccess(GLUser user) {
				result[0] = user;
			}

			public void onFailure(String message) {
				result[1] = message;
			}
		});
		waitFor(() -> result[0] != null || result[1] != null);
		assertNull(result[1]);
		return (GLUser) result[0];
	}

	/** Calls a page bridge's method as a page would: only @JavascriptInterface methods are reachable. */
	protected static Object callJs(Object bridge, String method, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError("the page can't call " + method);
	}

	/** Installs an app with one activity at the given version code. */
	protected static void install(String pkg, String activity, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ActivityInfo a = new ActivityInfo();
		a.packageName = pkg;
		a.name = activity;
		a.applicationInfo = info.applicationInfo;
		info.activities = new ActivityInfo[] { a };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The page at url, fetched as a web view would. */
	protected static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A new Lewan player made through the SDK's registration (password name + "-pw"); gives its user id. */
	protected static String newPlayer(Activity game, String name) throws Exception {
		GamePlus.registerGame(game, GAME_ID, SECRET);
		GLLewanLoginService.register(game, name, name + "-pw", name + "@example.com", "13700000000");
		String[] id = new String[1];
		waitFor(() -> (id[0] = field("users", "loginname", name, "userid")) != null);
		return id[0];
	}

	/** The value under key of the first server record whose match equals value, or null. */
	protected static String field(String table, String match, String value, String key) throws Exception {
		JSONArray rows = PlatformServer.records(table);
		for (int i = 0; i < rows.length(); i++) {
			if (value.equals(rows.getJSONObject(i).optString(match))) {
				return rows.getJSONObject(i).optString(key);
			}
		}
		return null;
	}

	/** The phone book (three contacts, two with mobile numbers) and the SIM (one new mobile number). */
	public static class PhoneBook extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if ("icc".equals(uri.getAuthority())) {
				MatrixCursor sim = new MatrixCursor(new String[] { "name", "number" });
				sim.addRow(new Object[] { "Sim Wang", "139-1234-5678" });
				sim.addRow(new Object[] { "Sim Copy", "13800138000" });
				sim.addRow(new Object[] { "Sim Fixed", "021-5555-1234" });
				return sim;
			}
			if (uri.equals(Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { "1", "欧阳娜娜大同学", "1" });
				c.addRow(new Object[] { "2", "李雷", "1" });
				c.addRow(new Object[] { "3", "韩梅梅", "0" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER, Phone.TYPE });
			if (args[0].equals("1")) {
				c.addRow(new Object[] { "138-0013-8000", "2" });
				c.addRow(new Object[] { "010-62345678", "1" });
			} else if (args[0].equals("2")) {
				c.addRow(new Object[] { "13900139000", "2" });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts the phone book and the SIM on the device. */
	protected static void phoneBook() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneBook.class, "icc");
	}
}
