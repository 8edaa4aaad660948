/*
 * Checks where the home screen's tiles lead in user mode and repairman mode, before and after
 * login, using tile to click a tile and read the class of the activity it started. It also checks
 * that back on the home screen finishes other open activities as well as itself.
 */
package com.wx.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.group.Group;
import com.wx.personal_center.PersonalCenterIndex;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.setting.Config;
import com.wx.utils.Utils;
import com.wx.worker.WorkerRepairListMode;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends RepairTestBase {

	/**
	 * Returns the class name of the activity the click started, read through the base class's
	 * opened.
	 */
	private String tile(Activity home, int id) {
		click(home, id);
		return opened(home);
	}

	@Test
	public void tilesOpenWhatTheModeAndTheLoginCallFor() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.frame_back).getVisibility());
		assertEquals(UserRepairMapModeActivity.class.getName(), tile(home, R.id.home_activity_repair));
		assertEquals(Group.class.getName(), tile(home, R.id.home_activity_group));
		assertEquals(PersonalCenterLoginActivity.class.getName(), tile(home, R.id.home_activity_personal_center));

		// In repairman mode, the repair tile demands a login first. After logging in as REPAIRMAN
		// it opens the worker order list, and the personal centre opens its index instead of the
		// login screen.
		Utils.userMode = false;
		assertEquals(PersonalCenterLoginActivity.class.getName(), tile(home, R.id.home_activity_repair));
		assertTrue(login(REPAIRMAN, PASSWORD));
		assertEquals(WorkerRepairListMode.class.getName(), tile(home, R.id.home_activity_repair));
		assertEquals(PersonalCenterIndex.class.getName(), tile(home, R.id.home_activity_personal_center));
	}

	@Test
	public void backLeavesTheApp() {
		// Config is built first and left open, so its finishing proves that back on home closes
		// more than the home screen.
		Activity config = Robolectric.buildActivity(Config.class).setup().get();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertTrue(config.isFinishing());
	}
}
