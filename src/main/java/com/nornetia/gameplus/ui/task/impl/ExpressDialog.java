/*
 * Shows a task whose OK button opens an in-app web page and then finishes the task. onCreate fills
 * the layout from the current task, showing extend1 as the link text, keeping extend2 as the page
 * address, and hiding the award row when the bonus is zero or less. Icons come from the web with
 * bundled fallbacks, and onRefresh swaps in any that are now in the local cache.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.operation.CommonOperation;
import com.wx.R;

/**
 * 具体的任务实现类
 *
 */
public class ExpressDialog extends BaseTaskDialog {
	/**
	 * Holds the same activity as the base class's act field.
	 */
	private Activity act;
	private TextView taskText, taskAward, taskAwardText, taskExpress;
    private ImageView iconView;
    private ImageButton closeButton;
    private ImageView bgView;
    /**
     * Set from extend2 in onCreate and read by doOk when building the page address.
     */
    private String uri;

    public ExpressDialog(Activity context) {
        super(context);
        act = context;
    }

    /**
     * Hides the award text, its label and the icon together for values such as 0 or -5; a positive
     * bonus leaves them as laid out.
     */
    private void checkBonus(int bonus){
        if(bonus <=0) {
            taskAward.setVisibility(View.GONE);
            taskAwardText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean doOk() {
        // Returning true makes the base class send the finish request after the web activity is
        // launched.
        Intent intent = new Intent(act, CommonWebActivity.class);
        intent.putExtra("uri", CommonOperation.getMainUri(act, uri, GamePlus.getGameId()));
        act.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first: it inflates the layout that the findViewById calls
        // below search.
        super.onCreate(savedInstanceState);
        Drawable bonusIcon = imageLoader.loadDrawableFromWeb(0, currentTask.getBonus_icon());
        bonusIcon = bonusIcon == null ? act.getResources().getDrawable(R.drawable.gl_task_money) : bonusIcon;
        Drawable bg = imageLoader.loadDrawableFromWeb(0, currentTask.getBg_pic());
        bg = bg == null ? act.getResources().getDrawable(R.drawable.gl_task_detail_dialog_bg) : bg;

        iconView = (ImageView) this.findViewById(R.id.task_award_icon);
        iconView.setBackgroundDrawable(bonusIcon);

        String taskexpressstr = currentTask.getBonus();
        String desc = currentTask.getTips();
        String taskLink = currentTask.getExtend1();
        uri = currentTask.getExtend2();
        
        taskExpress = (TextView)this.findViewById(R.id.task_express);
        taskText = (TextView) this.findViewById(R.id.task_text);
        taskAward = (TextView) this.findViewById(R.id.task_award);
        taskAwardText = (TextView) this.findViewById(R.id.task_award_text);
        
        taskExpress.setText(taskLink);
        
        bgView = (ImageView) this.findViewById(R.id.bg_pic);
        bgView.setBackgroundDrawable(bg);

        closeButton = (ImageButton)this.findViewById(R.id.gl_btn_close);		
        closeButton.setBackgroundResource(R.drawable.gl_task_close);
        
        if(desc != null) {
            taskText.setText(desc);
        }

        if(taskexpressstr != null) {
            taskAward.setText(taskexpressstr);

            // The bonus string is parsed with Integer.valueOf, so it must be a plain integer such
            // as "50".
            int bonus = Integer.valueOf(taskexpressstr);

            //无奖励时隐藏奖励文字和图标
            checkBonus(bonus);
        }
    }

    /**
     * Reads only the local cache; an icon that is still missing leaves the image already shown.
     */
    @Override
    protected void onRefresh() {
        //先获取本地Icon
        Drawable bgDrawable = imageLoader.getDrawableFromLocal(0, currentTask.getBg_pic());
        if(bgDrawable != null){
            bgView.setBackgroundDrawable(bgDrawable);
        }
        Drawable bonusIcon = imageLoader.getDrawableFromLocal(0, currentTask.getBonus_icon());
        if(bonusIcon != null){
            iconView.setBackgroundDrawable(bonusIcon);
        }
    }
}
