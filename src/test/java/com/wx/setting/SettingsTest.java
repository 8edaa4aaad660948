/*
 * Exercises the notice settings screen and the about screen against the repair server.
 * savedOnServer reads the logged-in user's saved profile back over HTTP using the UID and TOKEN
 * that login leaves in UserParser's static fields, so it needs a login first. The notice test
 * follows one switch change through three places: local storage right away, then the push alias
 * and tags, and the server profile once the screen is left. The about test holds the RepairServer
 * class lock during the update check, then polls for the asynchronous reply and the install intent
 * that follows.
 */
package com.wx.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

import repairserver.RepairServer;

public class SettingsTest extends RepairTestBase {

	private JSONObject savedOnServer() throws Exception {
		// The role is fixed to NORMAL_USER, and the reply is unwrapped down to data.user, where
		// the notice switches are stored.
		String reply = HttpUtils.sendGetMsg(null, "/mobile/load/profile/" + UserParser.UID + "?token=" + UserParser.TOKEN + "&roleType=NORMAL_USER", HttpUtils.CONTENT_TYPE_JSON);
		return new JSONObject(reply).getJSONObject("data").getJSONObject("user");
	}

	@Test
	public void noticeSwitchesAreSavedTaggedAndSent() throws Exception {
		assertTrue(login("13800000006", PASSWORD));
		MessageNoticeConfig screen = Robolectric.buildActivity(MessageNoticeConfig.class).setup().get();
		// A fresh account starts with the group switch on.
		assertTrue(((RadioButton) screen.findViewById(R.id.message_notice_config_group_radio_yes)).isChecked());
		click(screen, R.id.message_notice_config_group_radio_no);
		// The change is stored under "group_msg_notice" as soon as the radio is clicked, before
		// the screen is left.
		assertEquals("false", UserParser.loadString(app(), "group_msg_notice", ""));
		// Leaving the screen sends everything. It opens Config, sets alias "6" for this account
		// and exactly the tags msgNotice and orderNotice. The server then holds communityNotice
		// "false", from the group switch, and orderNotice "true".
		click(screen, R.id.frame_back);
		assertTrue(screen.isFinishing());
		assertEquals(Config.class.getName(), opened(screen));
		assertEquals("6", JPushInterface.getAlias());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("msgNotice", "orderNotice")), JPushInterface.getTags());
		assertEquals("false", savedOnServer().getString("communityNotice"));
		assertEquals("true", savedOnServer().getString("orderNotice"));

		// unchanged switches are sent as they show, not as "on"
		UserParser.setSetting("true", "true", "true");
		// The in-memory settings now say "true" for all three, yet the screen shows the group
		// switch off, because it reads the value stored on the device.
		MessageNoticeConfig again = Robolectric.buildActivity(MessageNoticeConfig.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.message_notice_config_group_radio_no)).isChecked());
		// The system back path saves the same way as the back button, and the server keeps
		// "false".
		again.onBackPressed();
		assertEquals("false", savedOnServer().getString("communityNotice"));
	}

	@Test
	public void aboutShowsTheVersionAndOffersTheNewerOne() throws Exception {
		final AboutWeiXiu about = Robolectric.buildActivity(AboutWeiXiu.class).setup().get();
		// The version text shows "1.0".
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_weixiu_activity_version)).getText().toString());
		// the click doesn't wait for the server, which answers only afterwards
		synchronized (RepairServer.class) {
			click(about, R.id.frame_bottom_btn);
		}
		// The update check is asynchronous, so the test polls until the screen reports that
		// version 1.1 is available.
		assertTrue(waitFor(() -> "发现新版本：1.1".equals(((TextView) about.findViewById(R.id.about_weixiu_activity_current)).getText().toString())));

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		// Accepting the offer starts a download; the install activity only starts once the
		// download finishes, hence the second wait.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the intent it found, because
		// getNextStartedActivity removes it and a second call would return null.
		assertTrue(waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent points at a package file on disk that was fully written: 22 bytes, the size
		// this test expects.
		assertEquals(22, new File(install[0].getData().getPath()).length());
	}
}
