/*
 * Tests login, registration, password recovery and the personal-centre menu by driving the real
 * screens under Robolectric against the local RepairServer, using the typing, clicking and
 * screen-following helpers inherited from RepairTestBase. Each test reads results three ways: from
 * the latest toast, from the static session fields on UserParser, and from what the server will
 * accept afterwards. The registration helper is shared by two tests and leaves the register screen
 * for its caller to inspect. Tests change global state such as Utils.userMode and
 * UserParser.TOKEN, so each one sets the mode it needs before acting.
 */
package com.wx.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.setting.Config;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.SwitchActivity;
import com.wx.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import repairserver.RepairServer;

public class AccountTest extends RepairTestBase {

	private PersonalCenterLoginActivity loginScreen() {
		return Robolectric.buildActivity(PersonalCenterLoginActivity.class).setup().get();
	}

	private void logIn(PersonalCenterLoginActivity screen, String mobile, String password) {
		type(screen, R.id.personal_center_login_activity_phone_num_edit, mobile);
		type(screen, R.id.personal_center_login_activity_password_edit, password);
		click(screen, R.id.personal_center_login_activity_login_btn);
	}

	/** Registers on the register screen that the login screen opens; returns the register screen. */
	private PersonalCenterRegisterActivity register(String mobile, String password, String serviceYear, String goodAt) {
		PersonalCenterLoginActivity login = loginScreen();
		click(login, R.id.frame_button);
		PersonalCenterRegisterActivity screen = next(login, PersonalCenterRegisterActivity.class);
		type(screen, R.id.personal_center_register1_activity_phone_num_edit, mobile);
		click(screen, R.id.personal_center_register1_activity_get_check_code_btn);
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.personal_center_register1_activity_niky_name_edit, "新人" + mobile.substring(7));
		type(screen, R.id.personal_center_register1_activity_password_edit, password);
		type(screen, R.id.personal_center_register1_activity_company_edit, "新公司");
		type(screen, R.id.personal_center_register1_activity_niky_adress_edit, "上海市长宁区1号");
		// A null serviceYear skips both repairman fields, so goodAt is typed only together with a
		// year.
		if (serviceYear != null) {
			type(screen, R.id.personal_center_register1_activity_service_year, serviceYear);
			type(screen, R.id.personal_center_register1_activity_good_at, goodAt);
		}
		// A wrong code is sent first to check the refusal toast; only then is the code the server
		// really issued typed in.
		type(screen, R.id.personal_center_register1_activity_check_code_edit, "wrong");
		click(screen, R.id.frame_bottom_btn);
		assertEquals("注册失败，服务器抽筋", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.personal_center_register1_activity_check_code_edit, RepairServer.lastCode(mobile));
		click(screen, R.id.frame_bottom_btn);
		return screen;
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPasswordAndRemembersWhenTicked() {
		PersonalCenterLoginActivity screen = loginScreen();
		logIn(screen, USER, "");
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		logIn(screen, USER, "654321");
		assertEquals("用户名密码出错", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// After a refused login the in-memory token must still be blank.
		assertEquals("", UserParser.TOKEN);

		((CheckBox) screen.findViewById(R.id.personal_center_login_activity_remeber_password_checkbutton)).setChecked(true);
		logIn(screen, USER, PASSWORD);
		assertTrue(screen.isFinishing());
		String token = UserParser.TOKEN;
		assertEquals("1", UserParser.UID);
		PersonalCenterLoginActivity again = loginScreen();
		assertEquals(USER, ((EditText) again.findViewById(R.id.personal_center_login_activity_phone_num_edit)).getText().toString());
		assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.personal_center_login_activity_password_edit)).getText().toString());

		// unticked, nothing is remembered; the splash still logs in with what was saved
		logIn(again, USER, PASSWORD);
		assertEquals("", UserParser.loadString(app(), "remember-pass", null));
		Robolectric.buildActivity(SwitchActivity.class).setup();
		// The splash activity logs in again, which must yield a new, non-empty token that differs
		// from the one captured earlier.
		assertNotEquals(token, UserParser.TOKEN);
		assertNotEquals("", UserParser.TOKEN);
	}

	@Test
	public void registersARepairmanWithHisYearsAndSkills() {
		// Switches the app to repairman mode before registering, so the service-year and skill
		// fields are filled in and a worker record is created.
		Utils.userMode = false;
		PersonalCenterRegisterActivity screen = register("13700000012", "pw0012", "5", "锅炉");
		assertTrue(screen.isFinishing());
		assertTrue(login("13700000012", "pw0012"));
		// A newly registered repairman starts uncertified, and his skill is read back from the
		// worker record, not the user profile.
		assertEquals("UNCERTIFIED", UserParser.WORKER_STATUS);
		assertEquals("锅炉", HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(UserParser.UID), "goodAt"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheServersCode() {
		register("13700000013", "old0013", null, null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		PersonalCenterLoginActivity login = loginScreen();
		click(login, R.id.personal_center_login_activity_forget_password_btn);
		PersonalCenterForgetPassword screen = next(login, PersonalCenterForgetPassword.class);
		type(screen, R.id.personal_center_forget_password_activity_phonenum_edit, "13700000013");
		click(screen, R.id.personal_center_forget_password_activity_get_check_code_btn);
		// a mistyped code is refused and the screen stays
		type(screen, R.id.personal_center_forget_password_activity_check_code_edit, RepairServer.lastCode("13700000013") + "0");
		type(screen, R.id.personal_center_forget_password_activity_new_password_edit, "new0013");
		type(screen, R.id.personal_center_forget_password_activity_repeat_new_password_edit, "new0013");
		click(screen, R.id.personal_center_forget_password_activity_next_step_btn);
		assertEquals("密码重置失败", ShadowToast.getTextOfLatestToast());
		assertNull(opened(screen));
		type(screen, R.id.personal_center_forget_password_activity_check_code_edit, RepairServer.lastCode("13700000013"));
		// The code is now right and only the repeated password differs, isolating the mismatch
		// check.
		type(screen, R.id.personal_center_forget_password_activity_repeat_new_password_edit, "new0014");
		click(screen, R.id.personal_center_forget_password_activity_next_step_btn);
		assertEquals("两次输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(opened(screen));
		type(screen, R.id.personal_center_forget_password_activity_repeat_new_password_edit, "new0013");
		click(screen, R.id.personal_center_forget_password_activity_next_step_btn);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		next(screen, PersonalCenterLoginActivity.class);
		// The reset must actually change the password on the server: the old one now fails and the
		// new one works.
		assertFalse(login("13700000013", "old0013"));
		assertTrue(login("13700000013", "new0013"));

		// The logged-in reset screen is only checked for handing over to the login screen; no
		// password is verified afterwards.
		PersonalCenterPasswordReset reset = Robolectric.buildActivity(PersonalCenterPasswordReset.class).setup().get();
		type(reset, R.id.personal_center_password_reset_activity_new_password_edit, "abc");
		type(reset, R.id.personal_center_password_reset_activity_repeat_new_password_edit, "abc");
		click(reset, R.id.personal_center_password_reset_activity_next_setup_btn);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(reset));
	}

	@Test
	public void personalCentreOpensItsScreensAndLogOutEndsTheSession() {
		assertTrue(login(USER, PASSWORD));
		String token = UserParser.TOKEN;
		PersonalCenterIndex index = Robolectric.buildActivity(PersonalCenterIndex.class).setup().get();
		ListView menu = (ListView) index.findViewById(R.id.personal_center_index_activity_listview);
		Class<?>[] screens = { PersonalInfo.class, PersonalCenterMyMsg.class, PersonalInfoMyContacts.class, Config.class };
		for (int i = 0; i < screens.length; i++) {
			// Each menu row is clicked with a freshly built row view, and rows 0 to 3 must open
			// the screens in array order.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			assertEquals(screens[i].getName(), opened(index));
		}

		click(index, R.id.frame_button);
		assertTrue(index.isFinishing());
		assertEquals("", UserParser.TOKEN);
		assertEquals("", UserParser.loadString(app(), "token", null));
		// Logging out must also void the token on the server, so a request made with the old token
		// gets null back.
		assertNull(HttpUtils.sendGetMsg(null, "/mobile/list/my/order/1?token=" + token, HttpUtils.CONTENT_TYPE_JSON));
	}
}
