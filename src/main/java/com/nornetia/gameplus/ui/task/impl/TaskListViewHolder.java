/*
 * Holds the name, bonus, text and icon views of one task row, together with the list dialog that
 * owns it.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.widget.ImageView;
import android.widget.TextView;

class TaskListViewHolder {
	final TaskListDialog dialog;
	TextView gl_task_name;
	TextView gl_task_bonus;
	TextView gl_task_txt;
	ImageView gl_task_icon;

	TaskListViewHolder(TaskListDialog dialog) {
		this.dialog = dialog;
	}
}
