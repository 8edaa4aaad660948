/*
 * Three yes/no radio groups for group, leave-message and repair notices. Each group starts from a
 * string saved under its own key, and any value other than "false", including a missing key,
 * counts as on. Each change saves its key at once and updates the matching field. Pressing back
 * sends all three values on through syncSetting and returns to a new Config screen.
 */
package com.wx.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.Utils;

public class MessageNoticeConfig extends Activity {

	RadioGroup groupRadioGroup;
	RadioGroup leave_msg_RadioGroup;
	RadioGroup repair_msg_RadioGroup;

	RadioButton groupRadioButtonYes;
	RadioButton groupRadioButtonNo;
	RadioButton leave_msg_RadioButtonYes;
	RadioButton leave_msg_RadioButtonNo;
	RadioButton repair_msg_RadioButtonYes;
	RadioButton repair_msg_RadioButtonNo;

	/**
	 * The choices shown, set from the saved keys in onCreate and on each change; syncSetting sends
	 * them to the server.
	 */
	String communityNotice = "true";
	String msgNotice = "true";
	String orderNotice = "true";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "消息提醒设置", R.layout.message_notice_config_activity);

		groupRadioGroup = (RadioGroup) findViewById(R.id.message_notice_config_group_radiogroup);
		leave_msg_RadioGroup = (RadioGroup) findViewById(R.id.message_notice_config_leave_msg_radiogroup);
		repair_msg_RadioGroup = (RadioGroup) findViewById(R.id.message_notice_config_repair_radiogroup);

		groupRadioButtonYes = (RadioButton) findViewById(R.id.message_notice_config_group_radio_yes);
		groupRadioButtonNo = (RadioButton) findViewById(R.id.message_notice_config_group_radio_no);
		leave_msg_RadioButtonYes = (RadioButton) findViewById(R.id.message_notice_config_group_leave_msg_yes);
		leave_msg_RadioButtonNo = (RadioButton) findViewById(R.id.message_notice_config_group_leave_msg_no);
		repair_msg_RadioButtonYes = (RadioButton) findViewById(R.id.message_notice_config_group_repair_yes);
		repair_msg_RadioButtonNo = (RadioButton) findViewById(R.id.message_notice_config_group_repair_no);

		// A missing key reads as "", which the checks below treat as on.
		String group = UserParser.loadString(this, "group_msg_notice", "");
		String leave_msg = UserParser.loadString(this, "leave_msg_notice", "");
		String repair_msg = UserParser.loadString(this, "repair_msg_notice", "");
		// Example: a saved "false" gives "false", while a saved "true" or "" gives "true"; the
		// radio buttons below follow the same test.
		communityNotice = String.valueOf(!group.equals("false"));
		msgNotice = String.valueOf(!leave_msg.equals("false"));
		orderNotice = String.valueOf(!repair_msg.equals("false"));
		if (!group.equals("false")) {
			// The listeners are attached only further down, so these initial setChecked calls save
			// nothing.
			groupRadioButtonYes.setChecked(true);
		} else {
			groupRadioButtonNo.setChecked(true);
		}

		if (!leave_msg.equals("false")) {
			leave_msg_RadioButtonYes.setChecked(true);
		} else {
			leave_msg_RadioButtonNo.setChecked(true);
		}

		if (!repair_msg.equals("false")) {
			repair_msg_RadioButtonYes.setChecked(true);
		} else {
			repair_msg_RadioButtonNo.setChecked(true);
		}

		groupRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// A checkedId matching neither button, such as -1 when the group is cleared,
				// leaves both the saved key and the field as they are.
				if (checkedId == groupRadioButtonYes.getId()) {
					UserParser.saveString(MessageNoticeConfig.this, "group_msg_notice", "true");
					groupRadioButtonYes.setChecked(true);
					communityNotice = "true";
				}
				if (checkedId == groupRadioButtonNo.getId()) {
					UserParser.saveString(MessageNoticeConfig.this, "group_msg_notice", "false");
					groupRadioButtonNo.setChecked(true);
					communityNotice = "false";
				}
			}
		});

		// Same pattern as the group listener, using the "leave_msg_notice" key and msgNotice.
		leave_msg_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				if (checkedId == leave_msg_RadioButtonYes.getId()) {
					UserParser.saveString(MessageNoticeConfig.this, "leave_msg_notice", "true");
					leave_msg_RadioButtonYes.setChecked(true);
					msgNotice = "true";
				}
				if (checkedId == leave_msg_RadioButtonNo.getId()) {
					UserParser.saveString(MessageNoticeConfig.this, "leave_msg_notice", "false");
					leave_msg_RadioButtonNo.setChecked(true);
					msgNotice = "false";
				}
			}
		});
		// Same pattern again, using the "repair_msg_notice" key and orderNotice.
		repair_msg_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				if (checkedId == repair_msg_RadioButtonYes.getId()) {
					UserParser.saveString(MessageNoticeConfig.this, "repair_msg_notice", "true");
					repair_msg_RadioButtonYes.setChecked(true);
					orderNotice = "true";
				}
				if (checkedId == repair_msg_RadioButtonNo.getId()) {
					UserParser.saveString(MessageNoticeConfig.this, "repair_msg_notice", "false");
					repair_msg_RadioButtonNo.setChecked(true);
					orderNotice = "false";
				}
			}
		});

	}

	/**
	 * onBackPressed calls this after every choice has already been saved, so Utils.setTag and the
	 * server get the final settings.
	 */
	public void syncSetting() {
		Utils.setTag(this);
		UserParser.setSetting(communityNotice, msgNotice, orderNotice);
	}

	// 退出当前页面时调用
	@Override
	public void onBackPressed() {
		// super is not called; instead the settings are synced first, then Config is started and
		// this screen finished, so back always lands on a fresh Config.
		syncSetting();
		Intent intent = new Intent(this, Config.class);
		startActivity(intent);
		finish();
	}

}
