/*
 * Tests the splash screen that starts the app from a saved session: each case saves a login,
 * builds SwitchActivity, then checks the UserParser state it left and the screen it opened.
 * splashFor steps the main looper by hand, so the time the splash stays up is checked exactly. The
 * cases cover a user logging in again, a repairman whose status is read, and a device with no
 * network, where the login is skipped but the app moves on anyway.
 */
package com.wx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.wx.RepairTestBase;
import com.wx.user.UserParser;
import com.wx.user.UserRepairMapModeActivity;
import com.wx.worker.WorkerRepairListMode;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import repairserver.RepairServer;

public class SwitchActivityTest extends RepairTestBase {

	private SwitchActivity splashFor(String mobile) {
		saveSession(mobile, PASSWORD);
		SwitchActivity splash;
		// a server that answers only once the splash is up: it doesn't wait for the answers
		synchronized (RepairServer.class) {
			splash = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		}
		// Idling 1400 ms must leave no next screen, and 100 ms more must finish the splash, so the
		// hand-off comes no earlier than 1.4 s after setup.
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertNull(opened(splash));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(waitFor(splash::isFinishing));
		return splash;
	}

	@Test
	public void userStartLogsInAgainAndOpensTheMap() {
		placeDevice(31.2304, 121.4737);
		SwitchActivity splash = splashFor(USER);
		// A token other than the saved one shows that the splash logged in afresh rather than
		// reusing the session.
		assertNotEquals("saved-token", UserParser.TOKEN);
		assertEquals("1", UserParser.UID);
		assertEquals("1", JPushInterface.getAlias());
		assertEquals("0", UserParser.linkedHashMapServicePart.get("空调").get("压缩机").get("电机"));

		next(splash, UserRepairMapModeActivity.class);
	}

	@Test
	public void repairmanStartReadsTheStatusAndOpensTheOrderLists() throws Exception {
		startRepair(false);
		// Cleared first, so CERTIFIED can only come from what the splash reads.
		UserParser.WORKER_STATUS = "";
		SwitchActivity splash = splashFor(REPAIRMAN);
		assertEquals("CERTIFIED", UserParser.WORKER_STATUS);

		next(splash, WorkerRepairListMode.class);
	}

	@Test
	public void withoutNetworkItWarnsSkipsTheLoginAndStillMovesOn() {
		// With no active network info the device looks offline, and the saved token must then
		// survive because no login is tried.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SwitchActivity splash = splashFor(USER);
		assertEquals("亲，你的网络有问题，请退出应用后，待网络恢复，再重新打开。", ShadowToast.getTextOfLatestToast());
		assertEquals("saved-token", UserParser.TOKEN);
		assertEquals(UserRepairMapModeActivity.class.getName(), opened(splash));
	}
}
