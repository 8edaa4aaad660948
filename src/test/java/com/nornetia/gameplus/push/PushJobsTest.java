/*
 * Robolectric tests follow the push path that starts from a login. The login starts PushService,
 * and one run of the service fetches notices from the local platform server and posts three
 * notifications. It also schedules the next poll an hour ahead, both in an alarm and in a file.
 * The notices' pending intents are then inspected, and the game notice's intent is fed to
 * ApkDownloadService to check the file it writes and the install notice it leaves. The Before
 * method mounts external storage with free blocks, since the download writes there.
 */
package com.nornetia.gameplus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.nornetia.gameplus.GamePlusTestBase;
import com.nornetia.gameplus.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import platformserver.PlatformServer;

/** The push service a login arms, its notices, and the game download one of them starts. */
public class PushJobsTest extends GamePlusTestBase {
	private Application app;
	private ShadowNotificationManager notices;

	@Before
	public void mountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The three numbers are the block count, free blocks and available blocks registered for
		// the storage root.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		app = RuntimeEnvironment.getApplication();
		notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Logs a new player in; the push service the login started runs once. Gives the notices by title. */
	private Map<String, Notification> loginAndPoll(String name) throws Exception {
		Activity game = game();
		newPlayer(game, name);
		login(game, name, name + "-pw");
		settle();
		// The login must have started exactly PushService next; the service is then built from
		// that same intent and run once by hand.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		// The test polls until the three notices arrive. Keying by title means a later notice with
		// the same title would replace an earlier one.
		waitFor(() -> notices.size() == 3);
		Map<String, Notification> byTitle = new HashMap<String, Notification>();
		for (Notification n : notices.getAllNotifications()) {
			byTitle.put(shadowOf(n).getContentTitle().toString(), n);
		}
		return byTitle;
	}

	@Test
	public void aLoginArmsThePushServiceWhichShowsEachNotice() throws Exception {
		long before = System.currentTimeMillis();
		Map<String, Notification> shown = loginAndPoll("push_me");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The repeating alarm's interval is one hour, 3600000 ms.
		assertEquals(3600000L, alarms.getNextScheduledAlarm().getIntervalMs());
		long next = Long.parseLong(PushService.readStringFromFile(Config.FILE_PUSH_TIME));
		// The stored next poll time must be one hour after the run, with 5000 ms of slack before
		// the start; starting at t, any value from t+3595000 to now+3600000 passes.
		assertTrue(next >= before + 3600000L - 5000 && next <= System.currentTimeMillis() + 3600000L);

		Intent page = shadowOf(shown.get("周末活动").contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(server + "/ad.php?id=3", page.getDataString());
		// each game's notice downloads that game
		PendingIntent game = shown.get("新游戏推荐").contentIntent, community = shown.get("社区消息").contentIntent;
		// A game notice starts a service, not an activity; its extras carry the package and the
		// APK URL on the test server.
		assertTrue(shadowOf(game).isServiceIntent());
		assertEquals("com.example.blockland", shadowOf(game).getSavedIntent().getStringExtra("package"));
		assertEquals(server + "/apk/1002.apk", shadowOf(game).getSavedIntent().getStringExtra("target"));
		assertEquals("cn.ggg.market", shadowOf(community).getSavedIntent().getStringExtra("package"));
		// After the run, the push intent file holds the page key mymsg.
		assertEquals("mymsg", PushService.readStringFromFile(Config.FILE_PUSH_INTENT));

		// before the next poll time the service asks nothing
		int delivered = PlatformServer.records("delivered").length();
		Robolectric.buildService(PushService.class).create().startCommand(0, 2);
		settle();
		assertEquals(delivered, PlatformServer.records("delivered").length());
		assertEquals(3, notices.size());
	}

	@Test
	public void aGameNoticeDownloadsTheGameAndHandsItToTheInstaller() throws Exception {
		Intent download = shadowOf(loginAndPoll("apk_me").get("新游戏推荐").contentIntent).getSavedIntent();
		File apk = new File(Environment.getExternalStorageDirectory(), ApkDownloadService.APP_FILENAME);
		// A file left by an earlier run is removed, so the length check measures only this
		// download.
		apk.delete();
		ServiceController<ApkDownloadService> service;
		// the server answers nothing while its lock is held, so the download is still running here
		synchronized (PlatformServer.class) {
			service = Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
			assertFalse(shadowOf(service.get()).isStoppedBySelf());
			assertTrue(notices.getNotification(0).contentView != null);
		}
		// The download counts as done once the service has stopped itself and notice 0 has been
		// replaced by one with a content intent.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf() && notices.getNotification(0) != null
				&& notices.getNotification(0).contentIntent != null);
		service.destroy();
		byte[] expected;
		// The expected size comes from fetching the same server URL directly.
		try (InputStream in = new URL(server + "/apk/1002.apk").openStream()) {
			expected = in.readAllBytes();
		}
		assertEquals(expected.length, apk.length());
		Intent install = shadowOf(notices.getNotification(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The finished notice's flags must be FLAG_AUTO_CANCEL alone, so it clears itself when
		// tapped.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notices.getNotification(0).flags);
	}
}
