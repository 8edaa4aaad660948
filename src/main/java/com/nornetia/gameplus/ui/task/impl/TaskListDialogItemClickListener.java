package com.nornetia.gameplus.ui.task.impl;

import android.view.View;
import android.widget.AdapterView;

import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.ui.task.TaskFactory;

class TaskListDialogItemClickListener implements AdapterView.OnItemClickListener {
	private final TaskListDialog dialog;

	TaskListDialogItemClickListener(TaskListDialog dialog) {
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the row's task opens in its own dialog, in place of the list
		TaskFactory.showTaskDialog(dialog.act, (Task) dialog.mObjects.get(position), dialog.callback);
		TaskFactory.hideTaskListDialog();
	}
}
