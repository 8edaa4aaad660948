package com.wx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
		default:
			throw new IllegalArgumentException("no start named " + name);
		}
		Activity activity = Robolectric.buildActivity(first).setup().get();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			if (!name.equals("game")) {
				RepairTestBase.settle();
			}
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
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
