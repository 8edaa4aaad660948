package com.wx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.nornetia.gameplus.api.demo.GamePlusDemo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import platformserver.PlatformServer;

/**
 * The README's start commands: mvn test -Dtest=Start -Dstart=NAME. Starts the program's start
 * activity under Robolectric, runs its looper and timers, follows the activities it opens, then
 * prints the one it ends on with its texts and writes target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start", "game");
		Class<? extends Activity> first;
		Intent intent = null;
		long waitMillis = 0;
		switch (name) {
		case "game":
			first = WxJYActivity.class;
			break;
		case "user":
		case "worker":
			// the repair app against its stand-in server, with a saved session that the splash logs in again
			boolean user = name.equals("user");
			RepairTestBase.startRepair(user);
			RepairTestBase.saveSession(user ? RepairTestBase.USER : RepairTestBase.REPAIRMAN, RepairTestBase.PASSWORD);
			RepairTestBase.placeDevice(31.2304, 121.4737);
			first = com.wx.utils.SwitchActivity.class;
			break;
		case "gameplus":
			// the example logs a player of the platform stand-in in and ends on the GamePlus home
			first = GamePlusDemo.class;
			intent = new Intent(RuntimeEnvironment.getApplication(), first)
					.putExtra("domain", PlatformServer.start())
					.putExtra("username", "aming").putExtra("password", "aming123");
			waitMillis = 20000;
			break;
		default:
			throw new IllegalArgumentException("no start named " + name);
		}
		Activity activity = Robolectric.buildActivity(first, intent).setup().get();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			if (name.equals("user") || name.equals("worker")) {
				RepairTestBase.settle();
			}
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			// background requests: wait for them to start the next screen
			for (long end = System.currentTimeMillis() + waitMillis; next == null && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
				next = Shadows.shadowOf(activity).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(cls, next).setup().get();
		}
		ShadowLooper.idleMainLooper();
		print(activity, name);
	}

	static void print(Activity activity, String name) throws Exception {
		System.out.println("== activity: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		texts(root);
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen: " + png.getPath());
	}

	private static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("  WebView: " + ((WebView) view).getUrl());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
