/*
 * Handles the task dialog's close button by dismissing the dialog and then notifying
 * TaskListManager that tasks changed; other view ids are ignored.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.view.View;

import com.nornetia.gameplus.ui.task.TaskListManager;
import com.wx.R;

class TaskListDialogClickListener implements View.OnClickListener {

	private final TaskListDialog dialog;

	TaskListDialogClickListener(TaskListDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_btn_close:
			dialog.dismiss();
			TaskListManager.notifyTaskChanged();
			// 已關閉
			break;
		}
	}	
}
