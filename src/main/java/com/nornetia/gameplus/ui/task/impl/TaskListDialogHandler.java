package com.nornetia.gameplus.ui.task.impl;

import android.os.Handler;
import android.os.Message;

class TaskListDialogHandler extends Handler {
	private final TaskListDialog dialog;

	TaskListDialogHandler(TaskListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// an icon is in the cache: redraw the rows
		case 1001:
			if (dialog.mAdapter != null) {
				dialog.mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
