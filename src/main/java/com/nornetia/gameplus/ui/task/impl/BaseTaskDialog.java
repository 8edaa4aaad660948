/*
 * Provides the shared frame for task dialogs: a translucent window that the back key cannot close,
 * pinned near the top-left corner, with an inflated layout holding OK, Cancel and close buttons,
 * and a Handler that is shared with the ImageLoader. Callers must call setLayoutId and
 * setCurrentTask before the dialog is first shown, because onCreate inflates layoutId and every
 * button path reads currentTask. OK asks the subclass's doOk whether to finish the task on the
 * server. Cancel drops the task locally and sends a reject request, and close only dismisses.
 * Every path dismisses and notifies TaskListManager, except finishing, which removes the task
 * without notifying.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.framework.ImageLoader;
import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.ui.task.TaskFactory;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.util.DensityUtil;
import com.wx.R;

import java.util.Map;

/**
 * 任务基类，抽象了OK,Cancel,Close按钮的逻辑，统一布局
 *
 */
public abstract class BaseTaskDialog extends Dialog{

    /**
     * The task on display; read by every button path, by the award animation and by subclass image
     * loads, so it must be set before the dialog is created.
     */
    protected Task currentTask;

    /**
     * Layout resource inflated in onCreate; must be set through setLayoutId before the dialog is
     * first shown.
     */
    private int layoutId;
    private ImageButton mClose;
    protected Button mOk, mCancel;
    protected Activity act;
    private LayoutInflater factory;
    protected ImageLoader imageLoader;
    protected Window window;
    
    /**
     * Message code posted after the server accepts a finish; it shares the Handler switch with
     * 1001 to 1003, so subclass codes handled in onHandleMessage must avoid all four.
     */
    private static final int TASK_FINISHED = 1;

    public BaseTaskDialog(Activity context) {
        this(context, R.style.gl_dialog_task);
    }
    
    public BaseTaskDialog(Activity context, int theme) {
        super(context, theme);
        this.act = context;
        factory = LayoutInflater.from(context);
        //设置弹出dialog的位置
        window = this.getWindow();
        // dip2px scales by screen density, so the window sits 20 dp from the left and 30 dp from
        // the top on any screen; alpha 0.85 makes the whole window slightly see-through.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.85f;//0-1
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = DensityUtil.dip2px(getContext(), 20);
        lp.y = DensityUtil.dip2px(getContext(), 30);
        window.setAttributes(lp);
        // mHandler is an instance field initialised before this constructor body runs, so the
        // loader receives a non-null handler here.
        imageLoader = new ImageLoader(mHandler);
        // The back key does not dismiss, so only the three buttons or a Handler message can close
        // the dialog.
        setCancelable(false);
    }

    /**
     * Once the server takes the finish, the award plays and the game is told. The task is removed
     * from the local list whether or not the request succeeds.
     */
    final void finishTheTask() {
        // 向服务器发送完成任务的请求
        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.finishTask(currentTask.getId())) {
            @Override
            protected void onSuccess(Map response) {
                // Posted through the Handler, so the animation and the notice run on the thread
                // that created the dialog rather than in the request callback.
                mHandler.sendEmptyMessage(TASK_FINISHED);
            }

            @Override
            protected void onFailure(Map response) {
            }
        });
        //关闭dialog
        dismiss();
        TaskListManager.removeTask(currentTask);
    }

    /**
     * Reached only through message 1003; unlike doCancel it leaves the task in the list.
     */
    private void hideTheTask() {
    	dismiss();
    	TaskListManager.notifyTaskChanged();
    }
    
    /**
     * Adds the bonus view to the host activity's content rather than to the dialog, so it stays
     * visible after the dialog is dismissed; when the animation ends the view removes itself from
     * its parent, or is hidden if it has none.
     */
    final void showAwardAnimation() {
        final View view = factory.inflate(R.layout.gl_task_finish_animation, null);
        TextView awardText = (TextView) view.findViewById(R.id.gl_task_bonus_sum);
        ImageView awardIcon = (ImageView) view.findViewById(R.id.gl_task_money);

        awardText.setText(currentTask.getBonus());
        Drawable icon = imageLoader.loadDrawableFromWeb(0, currentTask.getBonus_icon());
        // Falls back to the bundled money icon when the web load returns null.
        awardIcon.setBackgroundDrawable(icon == null ? act.getResources().getDrawable(R.drawable.gl_task_money) : icon);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Animation ani = AnimationUtils.loadAnimation(act, R.anim.gl_task_finished_ani);

        ani.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
        act.addContentView(view, lp);
        view.startAnimation(ani);
    }

	/** 按Cancel按钮时的处理动作 */
    protected void doCancel() {
        // Removal comes before the notify, so listeners see the list without this task.
        TaskListManager.removeTask(currentTask);
        dismiss();
        TaskListManager.notifyTaskChanged();
    }

    /**
     * Leaves the task in the list; it only closes the dialog and tells listeners.
     */
    protected void doClose() {
        dismiss();
        TaskListManager.notifyTaskChanged();
    }

    /**
     * 按OK按钮时的处理动作
     * @return 是否调用finishTheTask();
     */
    protected abstract boolean doOk();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each subclass layout must contain views with the three button ids below, since their
        // listeners are set without checks.
        this.setContentView(factory.inflate(layoutId, null));
        mOk = (Button) findViewById(R.id.gl_btn_ok);
        mCancel = (Button) findViewById(R.id.gl_btn_cancel);
        mClose = (ImageButton) findViewById(R.id.gl_btn_close);

        mOk.setOnClickListener(mOnClickListener);
        mCancel.setOnClickListener(mOnClickListener);
        mClose.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gl_btn_ok:
                    // When doOk returns false the task stays in the list and the dialog closes
                    // exactly as with the close button.
                    if (doOk()) {
                        finishTheTask();
                    } else {
                        dismiss();
                        TaskListManager.notifyTaskChanged();
                    }
                    break;
                case R.id.gl_btn_cancel:
                    // doCancel runs first, so the reject request goes out after the task is
                    // already removed locally, and its reply is ignored either way.
                    doCancel();
                    //发送到服务器
                    GLRequestExecutor.doAsync(new GLRequest(RequestConstant.rejectTask(currentTask.getId())) {
                        @Override
                        protected void onSuccess(Map response) {
                        }

                        @Override
                        protected void onFailure(Map response) {
                        }
                    });
                    break;
                case R.id.gl_btn_close:
                    doClose();
                    break;
            }
        }
    };
    
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case TASK_FINISHED:
	        		showAwardAnimation();
	        		TaskFactory.noticeTaskFinished();
	        		break;
            	// Codes 1001 to 1003 are taken here before the default branch, so subclasses never
            	// see them in onHandleMessage.
            	case 1001:
                    onRefresh();
                    break;
            	case 1002:
            		// Finishes the task the same way OK does when doOk returns true.
            		finishTheTask();
            		break;
            	//隐藏当前的任务详情Dialog
            	case 1003:
	        		hideTheTask();
	        		break;
                default:
                    //被子类重写，注意减少消息冲突
                	onHandleMessage(msg);
            }
        }
    };

    /**
     * 完成单个Icon加载并且本地缓存成功，用于更新UI显示
     */
    protected abstract void onRefresh();

    /**
     * Receives every message code the switch does not claim; does nothing unless a subclass
     * overrides it.
     */
    protected void onHandleMessage(Message msg) {
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setCurrentTask(Task task) {
        this.currentTask = task;
    }
}
