package com.wx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;
import com.wx.RepairTestBase;
import com.wx.user.UserParser;
import com.wx.user.UserRepairMapModeActivity;
import com.wx.worker.WorkerRepairListMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class SwitchActivityTest extends RepairTestBase {

	private SwitchActivity splashFor(String mobile) {
		saveSession(mobile, PASSWORD);
		SwitchActivity splash = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertNull(opened(splash));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void userStartLogsInAgainAndShowsTheRepairmenAroundOnTheMap() {
		placeDevice(31.2304, 121.4737);
		SwitchActivity splash = splashFor(USER);
		assertNotEquals("saved-token", UserParser.TOKEN);
		assertEquals("1", UserParser.UID);
		assertEquals("1", JPushInterface.getAlias());
		assertEquals("0", UserParser.linkedHashMapServicePart.get("空调").get("压缩机").get("电机"));

		UserRepairMapModeActivity screen = next(splash, UserRepairMapModeActivity.class);
		final BaiduMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
		assertTrue(waitFor(() -> map.getOverlays().size() == 4));
		List<String> titles = new ArrayList<String>();
		for (Overlay overlay : map.getOverlays()) {
			titles.add(((Marker) overlay).getTitle());
		}
		// the user's place, then the certified repairmen nearest first
		assertEquals(Arrays.asList("我的位置", "李师傅", "王师傅", "赵师傅"), titles);
		assertEquals(31.2352, ((Marker) map.getOverlays().get(1)).getPosition().latitude, 1e-9);
		assertTrue(shows(screen, "王师傅"));
	}

	@Test
	public void repairmanStartReadsTheStatusAndShowsTheThreeOrderLists() throws Exception {
		startRepair(false);
		UserParser.WORKER_STATUS = "";
		SwitchActivity splash = splashFor(REPAIRMAN);
		assertEquals("CERTIFIED", UserParser.WORKER_STATUS);

		WorkerRepairListMode lists = next(splash, WorkerRepairListMode.class);
		assertTrue(waitFor(() -> shows(lists, "制冷不足")));
		click(lists, com.wx.R.id.worker_repair_list_mode_activity_wait_for_me_btn);
		assertTrue(waitFor(() -> shows(lists, "门关不上")));
		click(lists, com.wx.R.id.worker_repair_list_mode_activity_already_grabed_btn);
		assertTrue(waitFor(() -> shows(lists, "点不着火")));
		assertFalse(shows(lists, "门关不上"));
	}

	@Test
	public void withoutNetworkItWarnsSkipsTheLoginAndStillMovesOn() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SwitchActivity splash = splashFor(USER);
		assertEquals("亲，你的网络有问题，请退出应用后，待网络恢复，再重新打开。", ShadowToast.getTextOfLatestToast());
		assertEquals("saved-token", UserParser.TOKEN);
		assertEquals(UserRepairMapModeActivity.class.getName(), opened(splash));
	}
}
