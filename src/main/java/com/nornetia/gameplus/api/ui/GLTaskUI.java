/*
 * Shows an overlay of task tips on top of the given Activity and polls the server for new tasks
 * every 60 seconds while running. The polling all goes through mHandler: REQUEST_LOOP_MSG sends
 * the async request and reschedules itself. The request callback adds unseen tasks to
 * TaskListManager and posts REQUEST_SUCCESS with how many were new. On success, a "login" task
 * opens its dialog at once; otherwise new tasks appear in the tip panel for 3 seconds until
 * TIP_TIME_UP_MSG hides it. update() decides from the shared task list and the panel state whether
 * the floating task icon shows. start() attaches the view and begins polling, and stop() hides the
 * panel and ends the loop.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.framework.ImageLoader;
import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.ui.task.TaskFactory;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.util.JsonUtils;
import com.wx.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务模块的所有 <em>UI</em> 操作都需经由该类
 */
public class GLTaskUI {
	/**
	 * Poll interval of 60 000 ms, the delay REQUEST_LOOP_MSG uses when it reschedules itself.
	 */
	private static final long TIME_LOOP = 60 * 1000;
	/**
	 * Message codes for mHandler; they must differ from 1001, which the handler reserves for the
	 * image-loaded notice.
	 */
	private static final int REQUEST_LOOP_MSG = 0;
	private static final int REQUEST_SUCCESS = 1;
	private static final int REQUEST_FAILURE = 2;
	private static final int TIP_TIME_UP_MSG = 3;
    public static boolean firstTimeFlag = true;
	/**
	 * Static, so every GLTaskUI instance shares it; while it is false the handler drops every
	 * message, including pending success and image messages.
	 */
	static boolean running = false;
	/**
	 * 3000 ms that the tip panel stays visible before TIP_TIME_UP_MSG hides it.
	 */
	private static final long TIME_TIP_SHOW = 3*1000;

	private ViewGroup.LayoutParams params = null;
	private View view = null;
	View taskPanel = null;
	private ImageButton accept = null;
	private ImageView logo = null;
	ImageView taskIcon = null;
	ImageView taskIconInner = null;
	ImageView bonusIcon = null;
	private TextView bonusSum = null;
	private TextView taskTitle = null;
	Activity act = null;
	ImageLoader imageLoader = null;
	/**
	 * Latest task from TaskListManager, set by update() and by an icon click; the tip text, the
	 * accept button and the image-loaded case all read it.
	 */
	Task currentTask = null;
	/**
	 * Last list parsed from the server, written by the request callback and read again by
	 * REQUEST_SUCCESS.
	 */
	List tasks = null;
	GLBooleanCB callback = null;
	


	/**
	 * 使用该构造函数，完成一次支持游戏内任务支路展示的模块初次接入工作
	 * @param activity - 需要展示游戏内任务支路的Activity
	 */
	public GLTaskUI(Activity activity) {
		this(activity, null);
	}
	
	/**
	 * 使用该构造函数，完成一次支持游戏内任务支路展示的模块初次接入工作，同时指定平台在任务操作完
	 * 成后的处理工作
	 * @param activity - 需要展示游戏内任务支路的Activity
	 * @param callback - 平台对任务操作后的处理
	 */
	public GLTaskUI(Activity activity, GLBooleanCB callback) {
		act = activity;
		this.callback = callback;
		// Inflated without a parent; start() attaches it to the activity's content.
		view = LayoutInflater.from(act).inflate(R.layout.gl_task_tips, null);
		taskPanel = view.findViewById(R.id.gl_task_panel);
		accept = (ImageButton) view.findViewById(R.id.gl_task_accept);
		logo = (ImageView) view.findViewById(R.id.gl_logo);
		taskIcon = (ImageView) view.findViewById(R.id.gl_task_icon);
		taskIconInner = (ImageView) view.findViewById(R.id.gl_task_icon_inner);
		bonusIcon = (ImageView) view.findViewById(R.id.gl_task_bonus_icon);
		bonusSum = (TextView) view.findViewById(R.id.gl_task_bonus_sum);
		taskTitle = (TextView) view.findViewById(R.id.gl_task_title);
		
		accept.setOnClickListener(mOnClickListener);
		logo.setOnClickListener(mOnClickListener);
		taskIcon.setOnClickListener(mOnClickListener);
		taskIconInner.setOnClickListener(mOnClickListener);
		
		// The loader is given mHandler so that it can post the 1001 image-loaded message back to
		// this UI.
		imageLoader = new ImageLoader(mHandler);
		TaskListManager.setObserver(this);
	}

	/**
	 * 开始任务接口模块的运作工作
	 */
	public void start() {
		// Guard so that a second start() does not post a second polling loop.
		if (!running) {
			running = true;
			// The view stays attached after stop(), so a later start() skips adding it again.
			if (view.getParent() == null) {
				if (params == null) {
					params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				act.addContentView(view, params);
			}
			// Without in-game task support the view is attached, but nothing polls and the icon is
			// not refreshed.
			if(Assembly.supportTaskInGame){
				// The first request goes out at once; later ones follow every TIME_LOOP.
				mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LOOP_MSG));
				update();
			}
		}
	}

	/**
	 * 任务接口模块进入停止阶段
	 */
	public void stop() {
		if (taskPanel.getVisibility() == View.VISIBLE) {
			taskPanel.setVisibility(View.GONE);
		}
		// Removing the queued loop message ends polling; a request already in flight may still
		// post REQUEST_SUCCESS, which is ignored because running is false.
		mHandler.removeMessages(REQUEST_LOOP_MSG);
		running = false;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (running) {
				switch (msg.what) {
				case REQUEST_LOOP_MSG:
					// While a task dialog is open no request is sent, but the loop is still
					// rescheduled below.
					if (!TaskFactory.isShowingTaskDialog()) {
						GLRequestExecutor.doAsync(new GLRequest(
								RequestConstant.getTaskNew()) {
							
							@Override
							protected void onSuccess(Map map) {
								tasks = JsonUtils.bindDataList(
										map.get("data"), Task.class);
								// Data that cannot be parsed is handled the same way as a server
								// failure.
								if (tasks == null) {
									onFailure(map);
									return;
								}
								Task t;
								int added = 0;
								for(Iterator it = tasks.iterator(); it.hasNext(); ){
									t = (Task)it.next();
									// Only tasks not yet held are counted; for example, if 3 come
									// back and 2 are already known, added is 1.
									if(!TaskListManager.hasTask(t)){
										TaskListManager.addTask(t);
										added++;
									}
								}
								// The UI work is handed back to the handler rather than done in
								// this callback, with the number of new tasks.
								mHandler
										.sendMessage(mHandler
												.obtainMessage(REQUEST_SUCCESS, added, 0));
							}

							@Override
							protected void onFailure(Map map) {
								mHandler.sendMessage(mHandler
										.obtainMessage(REQUEST_FAILURE));
							}
						});

					}
					mHandler.sendEmptyMessageDelayed(REQUEST_LOOP_MSG, TIME_LOOP);
					break;

				case REQUEST_SUCCESS:
					update();
					// The first "login" task in the fetched list opens its dialog, closes any list
					// dialog and hides the icon, then the loop stops.
					for (Iterator it = tasks.iterator(); it.hasNext();) {
						Task task = (Task) it.next();
						if("login".equals(task.getIdentifier())){
							TaskFactory.showTaskDialog(act, task, callback);
							TaskFactory.hideTaskListDialog();
							taskIcon.setVisibility(View.GONE);
							taskIconInner.setVisibility(View.GONE);
							break;
						}
					}
					// New tasks show the latest one in the tip panel for a while, unless it is the
					// login task or a task dialog is open; update() then keeps the icon hidden.
					if (msg.arg1 > 0 && !TaskFactory.isShowingTaskDialog() && !"login".equals(currentTask.getIdentifier())) {
						taskTitle.setText(currentTask.getTips());
						bonusSum.setText(currentTask.getBonus());
						taskPanel.setVisibility(View.VISIBLE);
						update();
						// Timed hide; clicking accept cancels it.
						mHandler.sendEmptyMessageDelayed(TIP_TIME_UP_MSG, TIME_TIP_SHOW);
					}
					break;
				case TIP_TIME_UP_MSG:
					taskPanel.setVisibility(View.GONE);
					update();
					break;
				// image loaded notification sent by ImageLoader
				case 1001:
					// Re-reads both images from the local cache now that loading has finished,
					// falling back to the bundled drawables.
					Drawable draw = imageLoader.getDrawableFromLocal(ImageLoader.TYPE_TASK, currentTask.getBonus_icon());
					if(draw == null){
						draw = act.getResources().getDrawable(R.drawable.gl_task_money);
					}
					taskIconInner.setBackgroundDrawable(draw);
					bonusIcon.setBackgroundDrawable(draw);

					Drawable draw2 = imageLoader.getDrawableFromLocal(ImageLoader.TYPE_TASK, currentTask.getTips_pic());
					if(draw2 == null){
						draw2 = act.getResources().getDrawable(R.drawable.gl_task_tip_bg_temp);
					}
					taskPanel.setBackgroundDrawable(draw2);
					break;
				case REQUEST_FAILURE:
				}
			}
		};
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The pending timeout is cancelled along with hiding the panel, so it will not later
			// run update().
			case R.id.gl_task_accept:
				taskPanel.setVisibility(View.GONE);
				mHandler.removeMessages(TIP_TIME_UP_MSG);
				TaskFactory.showTaskDialog(act, currentTask, callback);
				break;
			case R.id.gl_task_icon:
			case R.id.gl_task_icon_inner:
				taskIcon.setVisibility(View.GONE);
				taskIconInner.setVisibility(View.GONE);
				// With no tasks the click only hides the icon; with one task its dialog opens
				// directly; with more, the list dialog opens.
				if(TaskListManager.getSize()==0){
				}else if(TaskListManager.getSize()==1){
					currentTask = TaskListManager.getLatestTask();
					TaskFactory.showTaskDialog(act, currentTask, callback);
				}else{
					TaskFactory.showTaskListDialog(act, callback);
				}
				break;
			case R.id.gl_logo:
				GamePlus.enterGamePlus(act);
				break;
			}
		}

		
	}; 
	
	/**
	 * Hides the icon when there are no tasks or while the tip panel is visible; otherwise it shows
	 * the latest task's bonus icon, using the bundled money drawable when the web load returns
	 * null.
	 */
	public void update(){
		if(TaskListManager.getSize()==0||taskPanel.getVisibility()==View.VISIBLE){
			taskIcon.setVisibility(View.GONE);
			taskIconInner.setVisibility(View.GONE);
		}else{
			currentTask = TaskListManager.getLatestTask();
			Drawable draw = imageLoader.loadDrawableFromWeb(ImageLoader.TYPE_TASK, currentTask.getBonus_icon());
			if(draw==null){
				draw = act.getResources().getDrawable(R.drawable.gl_task_money);
			}
			taskIconInner.setBackgroundDrawable(draw);
		
			taskIcon.setVisibility(View.VISIBLE);
			taskIconInner.setVisibility(View.VISIBLE);
		}
		
		
	}
}
