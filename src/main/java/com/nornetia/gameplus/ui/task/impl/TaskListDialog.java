/*
 * Shows a floating, semi-transparent dialog pinned near the top-left of the activity, listing the
 * tasks from TaskListManager. The constructor sets the window alpha and offset and creates the
 * ImageLoader with a handler. onCreate then calls init, which fetches the tasks and chooses a
 * landscape or portrait layout from the first task. It then wires the list, adapter, close button
 * and item-click listener. The adapter and listeners reach back into the package-private fields
 * act, factory, imageLoader and mObjects, so these are set before init binds anything.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.framework.ImageLoader;
import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.util.DensityUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.List;

public class TaskListDialog extends Dialog {
	private Window window;

	Activity act;
	LayoutInflater factory;
	ImageLoader imageLoader;

	/**
	 * mObjects is what the adapter reads. After init it is the same list object as mEntries.
	 */
	protected List mObjects = new ArrayList();
	protected List mEntries = new ArrayList();
	
	/**
	 * Handed to the ImageLoader in the constructor.
	 */
	private Handler mHandler = new TaskListDialogHandler(this); 
	private View.OnClickListener mOnClickListener = new TaskListDialogClickListener(this);
	private AdapterView.OnItemClickListener mOnItemClickListener = new TaskListDialogItemClickListener(this);

	/**
	 * Set only by the two-argument constructor; it stays null when the theme constructor is called
	 * directly.
	 */
	GLBooleanCB callback = null;

	private ListView mListView;
	private ImageButton mClose;
	protected TaskListAdapter mAdapter;

	public TaskListDialog(Activity activity, GLBooleanCB callback) {
		// The callback is assigned after delegating, so it is still null while the theme
		// constructor runs.
		this(activity, R.style.gl_dialog_task);
		this.callback = callback;
	}

	
	public TaskListDialog(Activity activity, int theme) {
		super(activity, theme);

		act = activity;
		factory = LayoutInflater.from(act);

		//透明程度和位置的設置
		window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.85 makes the whole window slightly see-through.
		lp.alpha = 0.85f;
		
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner. They are given as
		// 20 and 30 dip and converted to pixels for the screen density.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = DensityUtil.dip2px(getContext(), 20.0f);
		lp.y = DensityUtil.dip2px(getContext(), 30.0f);

		window.setAttributes(lp);
		
		// Created in the constructor, before onCreate, so init and the adapter can already use it.
		imageLoader = new ImageLoader(mHandler);
	}

	private void init() {
		if ( mEntries != null){
			mEntries.clear();
		}
		// The fetched list replaces mEntries. A null result becomes an empty list so the size()
		// calls below do not throw.
		mEntries = TaskListManager.getTasks();
		if (mEntries == null) {
			mEntries = new ArrayList();
		}
		if (mObjects == null) {
			mObjects = new ArrayList();
		}
		// From here on mObjects and mEntries refer to the same list object.
		mObjects = mEntries;
		
		if( mObjects.size() > 0 ){
			// The first task's orientation decides the layout
			Task task = (Task)mObjects.get(0);
			// Starts loading the first task's icon before any row is bound; the returned drawable
			// is not used here.
			imageLoader.loadDrawableFromWeb(0, task.getBonus_icon());
			// Orientation "0" picks the landscape layout; any other value picks the portrait
			// layout.
			if (task.getOrientation().equals("0")) {
				// 橫式
				setContentView(R.layout.gl_task_list_dialog);
			} else {
				// 直式
				setContentView(R.layout.gl_task_list_portait_dialog);
			}
		} else {
			// An empty task list falls back to the landscape layout.
			setContentView(R.layout.gl_task_list_dialog);
		}

		// Both layouts are expected to provide gl_task_list_view and gl_btn_close.
		mListView = (ListView) findViewById(R.id.gl_task_list_view);
		mClose = (ImageButton) findViewById(R.id.gl_btn_close);
		mClose.setOnClickListener(mOnClickListener);

		// The adapter is created once and reused if init runs again.
		if (mAdapter == null) {
			mAdapter = new TaskListAdapter(this);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mAdapter.notifyDataSetChanged();

		// Back presses and outside touches no longer dismiss the dialog; the close button does.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init runs after super.onCreate so that setContentView happens while the dialog is being
		// created.
		init();
	}
}
