/*
 * Shows a login-streak task with five daily bonus slots, and OK always finishes it. Each time the
 * dialog starts, onPrepareData runs the bonus request on a worker thread, then on the UI thread
 * relabels the OK and Cancel buttons, sets the background, and writes the title with the current
 * day and the five bonus amounts. The day icon and the image slot for the bonus icon are chosen
 * from cur_day. When no data was bound, the title shows day 0 and every slot shows 0. onRefresh
 * later fills the background and the chosen slot from the local cache.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.model.Taskloginbonus;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;
import com.wx.R;

import java.util.Map;

public class LoginTaskDialog extends BaseTaskDialog {
    private ImageView task_login_bg, task_login_icon, task_login_bonus;
    private TextView login_title, login_bonus2, login_bonus3, login_bonus4, login_bonus5,login_bonus1;

    /**
     * Written by the request's onSuccess and read by the UI block; onFailure leaves it untouched,
     * so a failed fetch keeps the data from an earlier successful one.
     */
    Taskloginbonus mTaskloginbonus ;
    /**
     * Replaced each time the server answers: its value, or "0" when no data arrived.
     */
    String cur_day = "1";

    public LoginTaskDialog(Activity context, int theme) {
        super(context, theme);
    }
    
    public LoginTaskDialog(Activity context) {
        super(context);
    }
    
    @Override
    public boolean doOk() {
        // Always true, so OK always sends the finish request through the base class.
        return true;
    }

    /**
     * Called from onStart; views are looked up here rather than in onCreate, and both the request
     * and the view setup repeat on each call.
     */
    public void onPrepareData() {
    	final GLRequest  request= new GLRequest(RequestConstant.getTaskLoginBonus()) {
            @Override
            protected void onSuccess(Map response) {
            	mTaskloginbonus = (Taskloginbonus) JsonUtils.bindData(response.get("data"), Taskloginbonus.class);
            }

            @Override
            protected void onFailure(Map response) {
            }
        };
        // The request runs off the UI thread; the views are filled on it once the server answers.
        new Thread() {
            public void run() {
                // Runs the request on this worker thread, then posts the view work, because views
                // may only be touched on the UI thread.
                request.run();
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        mOk.setText(R.string.gl_task_receive);
                        mCancel.setText(R.string.gl_task_cancel);
        
                        task_login_bg = (ImageView) findViewById(R.id.gl_task_login_bg);
                        task_login_icon = (ImageView) findViewById(R.id.gl_task_login_icon);
                        // Defaults to slot 1, so the no-data branch and onRefresh have a slot to
                        // clear even when no day was chosen.
                        task_login_bonus = (ImageView) findViewById(R.id.gl_task_login_img_bonus1);
                        login_title = (TextView) findViewById(R.id.gl_task_login_title);
                        login_bonus1 = (TextView) findViewById(R.id.gl_task_login_bonus1);
                        login_bonus2 = (TextView) findViewById(R.id.gl_task_login_bonus2);
                        login_bonus3 = (TextView) findViewById(R.id.gl_task_login_bonus3);
                        login_bonus4 = (TextView) findViewById(R.id.gl_task_login_bonus4);
                        login_bonus5 = (TextView) findViewById(R.id.gl_task_login_bonus5);
        
                        // Falls back to the bundled background when the web load returns null.
                        Bitmap bg = imageLoader.loadBitmapFromWeb(0, currentTask.getBg_pic());
                        if (bg != null) {
                            task_login_bg.setImageBitmap(bg);
                        }else{
                            task_login_bg.setImageResource(R.drawable.gl_task_detail_dialog_bg);
                        }
                        if(mTaskloginbonus != null){
                            cur_day  = mTaskloginbonus.getCur_day();

                            // cur_day is passed as the only format argument to the title template.
                            String title = String.format(act.getResources().getString(R.string.gl_task_login_title), cur_day);
                            login_title.setText(title);
                            login_bonus1.setText(mTaskloginbonus.getBonus1());
                            login_bonus2.setText(mTaskloginbonus.getBonus2());
                            login_bonus3.setText(mTaskloginbonus.getBonus3());
                            login_bonus4.setText(mTaskloginbonus.getBonus4());
                            login_bonus5.setText(mTaskloginbonus.getBonus5());
                            // Days "1" to "5" choose the matching icon and bonus slot; any other
                            // value, such as "7" or null, falls back to day 1's icon and slot.
                            if("1".equals(cur_day)){
                                task_login_icon.setImageResource(R.drawable.gl_task_login_icon1);
                                task_login_bonus = (ImageView) findViewById(R.id.gl_task_login_img_bonus1);
                            }else if("2".equals(cur_day)){
                                task_login_icon.setImageResource(R.drawable.gl_task_login_icon2);
                                task_login_bonus = (ImageView) findViewById(R.id.gl_task_login_img_bonus2);
                            }else if("3".equals(cur_day)){
                                task_login_icon.setImageResource(R.drawable.gl_task_login_icon3);
                                task_login_bonus = (ImageView) findViewById(R.id.gl_task_login_img_bonus3);
                            }else if("4".equals(cur_day)){
                                task_login_icon.setImageResource(R.drawable.gl_task_login_icon4);
                                task_login_bonus = (ImageView) findViewById(R.id.gl_task_login_img_bonus4);
                            }else if("5".equals(cur_day)){
                                task_login_icon.setImageResource(R.drawable.gl_task_login_icon5);
                                task_login_bonus = (ImageView) findViewById(R.id.gl_task_login_img_bonus5);
                            }else{
                                task_login_icon.setImageResource(R.drawable.gl_task_login_icon1);
                                task_login_bonus = (ImageView) findViewById(R.id.gl_task_login_img_bonus1);
                            }
                            // When the web load returns null, the chosen slot's background is
                            // cleared rather than given a default.
                            Bitmap bonus = imageLoader.loadBitmapFromWeb(0, currentTask.getBonus_icon());
                            if (bonus != null) {
                                task_login_bonus.setImageBitmap(bonus);
                            }else{
                                task_login_bonus.setBackgroundDrawable(null);
                            }
                        }else{
                            // Shown as day 0 so the title still formats when the server sent no
                            // data.
                            cur_day  = "0";

                            String title = String.format(act.getResources().getString(R.string.gl_task_login_title), cur_day);
                            login_title.setText(title);
                            login_bonus1.setText("0");
                            login_bonus2.setText("0");
                            login_bonus3.setText("0");
                            login_bonus4.setText("0");
                            login_bonus5.setText("0");

                            // Clears the bonus slot's background so no leftover icon stays visible
                            // when there is no data.
                            if(task_login_bonus!=null)
                            {
                                task_login_bonus.setBackgroundDrawable(null);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Reads only the local cache; the background falls back to the bundled image, and the slot
     * chosen by the last onPrepareData gets the cached bonus icon or a cleared background.
     */
    @Override
    public void onRefresh() {
        //先获取本地Icon
    	Bitmap bgDrawable = imageLoader.getBitmapFromLocal(0, currentTask.getBg_pic());
        if(bgDrawable != null){
            task_login_bg.setImageBitmap(bgDrawable);
        }else{
        	task_login_bg.setImageResource(R.drawable.gl_task_detail_dialog_bg);
        }
        Bitmap bonusIcon = imageLoader.getBitmapFromLocal(0, currentTask.getBonus_icon());
        if(bonusIcon != null && task_login_bonus!=null){
        	task_login_bonus.setImageBitmap(bonusIcon);
        }else{
        	task_login_bonus.setBackgroundDrawable(null);
        }
        
    }

    /**
     * Fetching in onStart rather than onCreate means every showing of the dialog reloads the
     * streak data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onPrepareData();
    }

}
