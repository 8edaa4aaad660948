/*
 * Checks the shared title frame on the personal centre screen: its title reads 个人中心, and tapping
 * its back button finishes the screen and opens the home screen.
 */
package com.wx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.personal_center.PersonalCenterIndex;
import com.wx.user.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilsTest extends RepairTestBase {

	@Test
	public void frameShowsTheTitleAndItsBackActsAsTheBackKey() {
		PersonalCenterIndex index = Robolectric.buildActivity(PersonalCenterIndex.class).setup().get();
		assertEquals("个人中心", ((TextView) index.findViewById(R.id.frame_title)).getText().toString());
		click(index, R.id.frame_back);
		assertTrue(index.isFinishing());
		assertEquals(HomeActivity.class.getName(), opened(index));
	}
}
