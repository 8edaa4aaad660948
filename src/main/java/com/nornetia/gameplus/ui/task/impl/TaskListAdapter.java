/*
 * Renders each row of TaskListDialog's task list. Rows are read straight from the dialog's
 * mObjects, and the dialog's inflater and image loader are used to build them. A row is inflated
 * once and then recycled through a TaskListViewHolder kept in the view's tag. Every call rebinds
 * the name, bonus, award text and icon, and sets their visibility, so a recycled row never keeps
 * the previous task's state. The list belongs to the dialog, which calls notifyDataSetChanged
 * after replacing it in init.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.util.StringUtils;
import com.wx.R;

public class TaskListAdapter extends BaseAdapter{

	/**
	 * All data comes through this reference: list, inflater, activity resources and image loader.
	 * The adapter keeps no copy of the rows.
	 */
	private final TaskListDialog dialog;
	
	public TaskListAdapter(TaskListDialog dialog) {
		this.dialog = dialog;
	}

	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return ( dialog.mObjects == null ? 0 : dialog.mObjects.size() );
	}

	public Object getItem(int position) {
		// A position at or past the end yields null instead of an IndexOutOfBoundsException.
		return ( (dialog.mObjects.size() > position) ? dialog.mObjects.get(position) : null );
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the current count returns no view.
		if (position >= getCount()) {
			return null;
		}

		TaskListViewHolder holder = null;

		if (convertView == null) {
			// Inflated with no parent and attachToRoot false, so the ListView attaches the row
			// itself.
			convertView = dialog.factory.inflate(
					R.layout.gl_list_item_task, null, false);

			holder = new TaskListViewHolder(dialog);
			holder.gl_task_name = (TextView) convertView.findViewById(R.id.gl_task_name);
			holder.gl_task_bonus = (TextView) convertView.findViewById(R.id.gl_task_bonus);
			holder.gl_task_icon = (ImageView) convertView.findViewById(R.id.gl_task_bonus_img);
			holder.gl_task_txt = (TextView) convertView.findViewById(R.id.gl_task_txt);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (TaskListViewHolder) convertView.getTag();
		}

		if ( dialog.mObjects.size() > position ){
			Task task = (Task) dialog.mObjects.get(position);
			// Appending "" turns a null name into the text "null" rather than passing null.
			holder.gl_task_name.setText( task.getName() + "" );
			holder.gl_task_txt.setText( "," + dialog.act.getResources().getString(R.string.gl_award) );
			holder.gl_task_bonus.setText( task.getBonus() + "" );
			
			// The first argument 0 is passed as it stands. A null result clears the background so
			// a recycled row does not show the previous task's icon.
			Drawable bd = dialog.imageLoader.loadDrawableFromWeb(0, task.getBonus_icon());
			
			if ( bd != null ){
				holder.gl_task_icon.setBackgroundDrawable( bd );
			} else {
				holder.gl_task_icon.setBackgroundDrawable( null );
			}
			
			// No bonus, or zero or less, hides the bonus, icon and award text. The else branch
			// restores them for recycled rows.
			if( StringUtils.isNull(task.getBonus()) || Integer.valueOf(task.getBonus()) <= 0 ) {
				holder.gl_task_bonus.setVisibility(View.GONE);
				holder.gl_task_icon.setVisibility(View.GONE);
				holder.gl_task_txt.setVisibility(View.GONE);
			} else {
				holder.gl_task_bonus.setVisibility(View.VISIBLE);
				holder.gl_task_icon.setVisibility(View.VISIBLE);
				holder.gl_task_txt.setVisibility(View.VISIBLE);
			}

		}
		
		return convertView;
	}
}
