/*
 * Holds static, process-wide state: at most one current task dialog, one task list dialog and one
 * shared callback. showTaskDialog maps a task's identifier to a dialog subclass and picks its
 * layout by orientation; showTaskListDialog builds the list dialog. Both show methods replace the
 * stored callback, which noticeTaskFinished later fires. Callers use isShowingTaskDialog to query
 * state and hideTaskListDialog to close the list.
 */
package com.nornetia.gameplus.ui.task;

import android.app.Activity;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.ui.task.impl.AddContactsTaskDialog;
import com.nornetia.gameplus.ui.task.impl.AddFriendTaskDialog;
import com.nornetia.gameplus.ui.task.impl.BaseTaskDialog;
import com.nornetia.gameplus.ui.task.impl.ExpressDialog;
import com.nornetia.gameplus.ui.task.impl.LoginTaskDialog;
import com.nornetia.gameplus.ui.task.impl.NewGameTaskDialog;
import com.nornetia.gameplus.ui.task.impl.ShareFriendTaskDialog;
import com.nornetia.gameplus.ui.task.impl.ShareWeiBoTaskDialog;
import com.nornetia.gameplus.ui.task.impl.TaskListDialog;
import com.wx.R;

public class TaskFactory {
	
	private static BaseTaskDialog taskDialog = null;
	
	private static TaskListDialog listDialog = null;
	
	/**
	 * Shared by both show methods, so whichever ran last decides which callback noticeTaskFinished
	 * reaches.
	 */
	private static GLBooleanCB callback = null;
	

	/**
	 * 隐藏任务列表对话框
	 */
	public static void hideTaskListDialog() {
	    if(listDialog != null){
	        listDialog.dismiss();
	        // Cleared so isShowingTaskDialog no longer sees the dismissed list; the task dialog is
	        // left as it is.
	        listDialog = null;
	    }
	}

	/**
	 * 是否正在显示任务对话框
	 */
	public static boolean isShowingTaskDialog() {
		if (taskDialog != null && taskDialog.isShowing())
			return true;

		if (listDialog != null && listDialog.isShowing())
			return true;

		return false;
	}
	
	/**
	 * 通知任务完成
	 */
	public static void noticeTaskFinished() {
	    // The callback is not cleared after firing, so each call reports success again to the same
	    // callback until a show method replaces it.
	    if (callback != null) {
            callback.onSuccess(true);
        }
	}
	
	/**
	 *显示任务对话框
	 */	
	public static void showTaskDialog(Activity act, Task task, GLBooleanCB callback) {
		// Set before the identifier check, so an unrecognised identifier still replaces the
		// callback even though no dialog appears.
		TaskFactory.callback = callback;
		if ("invite".equals(task.getIdentifier())) {
			taskDialog = new AddFriendTaskDialog(act);
		    // Orientation "0" picks the plain layout and any other value picks the portait
		    // variant; the same rule repeats in every branch. A null orientation throws
		    // NullPointerException here.
		    if(task.getOrientation().equals("0")){
		    	taskDialog.setLayoutId(R.layout.gl_task_addfriend_dialog);
		    }else{
		    	taskDialog.setLayoutId(R.layout.gl_task_addfriend_portait_dialog);
		    }
		}else if("friend".equals(task.getIdentifier())){
			taskDialog = new ShareFriendTaskDialog(act);
		    if(task.getOrientation().equals("0")){
		    	taskDialog.setLayoutId(R.layout.gl_task_sharefriend_dialog);
		    }else{
		    	taskDialog.setLayoutId(R.layout.gl_task_sharefriend_portait_dialog);
		    }
		}else if("weibo".equals(task.getIdentifier())){
			taskDialog = new ShareWeiBoTaskDialog(act);
		    if(task.getOrientation().equals("0")){
		    	taskDialog.setLayoutId(R.layout.gl_task_shareweibo_dialog);
		    }else{
		    	taskDialog.setLayoutId(R.layout.gl_task_shareweibo_portait_dialog);
		    }
		}else if("contact".equals(task.getIdentifier())){
			taskDialog = new AddContactsTaskDialog(act);
		    if(task.getOrientation().equals("0")){
		    	taskDialog.setLayoutId(R.layout.gl_task_contacts_dialog);
		    }else{
		    	taskDialog.setLayoutId(R.layout.gl_task_contacts_portait_dialog);
		    }
		}else if("login".equals(task.getIdentifier())){
			taskDialog = new LoginTaskDialog(act);
		    if(task.getOrientation().equals("0")){
		    	taskDialog.setLayoutId(R.layout.gl_task_login_dialog);
		    }else{
		    	taskDialog.setLayoutId(R.layout.gl_task_login_portait_dialog);
		    }
		}else if("newgame".equals(task.getIdentifier())){
			taskDialog = new NewGameTaskDialog(act);
		    if(task.getOrientation().equals("0")){			
				taskDialog.setLayoutId(R.layout.gl_task_newgame_dialog);
		    }else{
		    	taskDialog.setLayoutId(R.layout.gl_task_newgame_portait_dialog);
		    }
		}else if("express".equals(task.getIdentifier())){
			taskDialog = new ExpressDialog(act);
			if(task.getOrientation().equals("0")){
		    	taskDialog.setLayoutId(R.layout.gl_task_express_dialog);
		    }else{
		    	taskDialog.setLayoutId(R.layout.gl_task_express_portait_dialog);
		    }
		}else {
			// An unrecognised identifier leaves nothing to show; the previous dialog reference is
			// dropped, not dismissed.
			taskDialog = null;
		}
		
		if(taskDialog != null){
		    // The task is set before show() because the first show runs the dialog's onCreate,
		    // which reads currentTask.
		    taskDialog.setCurrentTask(task);
		    taskDialog.show();
		} 
    }
	
	/**
	 *显示任务列表
	 */	
	public static void showTaskListDialog(Activity act, GLBooleanCB callback) {
	    TaskFactory.callback = callback;
		// Any earlier list dialog is overwritten without being dismissed, so only the newest one
		// can be closed through hideTaskListDialog.
		listDialog = new TaskListDialog(act,TaskFactory.callback);
		listDialog.show();
	}
}
