/*
 * Task dialog for sharing to Weibo. onStart calls onPrepareData, which labels the buttons, binds
 * the views, shows the title, bonus and share text from the current task and loads the images,
 * falling back to a bundled background. Pressing OK starts CheckWeiboBindRequest with this dialog
 * and dismisses it. SendWeiboRequest reports back through this dialog's mHandler and act, and
 * onRefresh reloads the same images from the local cache.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.network.RequestConstant;
import com.wx.R;

public class ShareWeiBoTaskDialog extends BaseTaskDialog{
	private ImageView img_shareweibo_bg;
  TextView txt_task_share_content;
	private TextView txt_title;
	private ImageView img_task_icon;
	private ImageView img_award_icon_icon;
	private TextView task_award_txt;
	private TextView txt_task_award;
	String bindWeibo = "";
	
	public ShareWeiBoTaskDialog(Activity activity) {
		super(activity);
	}

	public ShareWeiBoTaskDialog(Activity activity, int theme) {
		super(activity, theme);
		
		// Relies on the inherited window being set by super(activity, theme); only this
		// constructor applies the 100 by 100 size.
		WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
		p.width = 100 ;
		p.height = 100;
		window.setAttributes(p);
	}
	
	/**
	 * A bonus of zero or less hides the award amount, its label and its icon.
	 */
	private void checkBonus(int bonus){
		if(bonus <= 0){
			txt_task_award.setVisibility(View.GONE);
			task_award_txt.setVisibility(View.GONE);
			img_award_icon_icon.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean doOk() {
		final GLRequest req = new CheckWeiboBindRequest(this, RequestConstant.checkBindWeiboStatus());
		GLRequestExecutor.doAsync(req);
		// The dialog closes at once and false is returned, whatever the bind check later reports.
		dismiss();
		return false;
	}

	public void onPrepareData() {
		mOk.setText(R.string.gl_share_now);
		mCancel.setText(R.string.gl_task_cancel);
		img_shareweibo_bg = (ImageView) findViewById(R.id.gl_shareweibo_bg);
		txt_title = (TextView) findViewById(R.id.gl_task_text);
		txt_task_share_content = (TextView) findViewById(R.id.gl_task_share_content);
		txt_task_award = (TextView) findViewById(R.id.gl_task_award);
		task_award_txt = (TextView) findViewById(R.id.gl_task_award_txt);
		img_task_icon = (ImageView) findViewById(R.id.gl_task_icon);
		img_award_icon_icon = (ImageView) findViewById(R.id.gl_task_award_icon);
		
		txt_title.setText(act.getString(R.string.gl_share_weibo_title));
		
		if(currentTask.getBonus() != null){
			txt_task_award.setText(""+currentTask.getBonus());
			// Integer.valueOf throws NumberFormatException if the bonus text is not a whole
			// number.
			checkBonus(Integer.valueOf(currentTask.getBonus()));
		}
    
		txt_task_share_content.setText(" "+currentTask.getExtend1()+"\u9286\ufffd\ufffd");
		
    
    	Bitmap awardIcon = this.imageLoader.loadBitmapFromWeb(0,
				currentTask.getBonus_icon());
		if(awardIcon != null)
			img_award_icon_icon.setImageBitmap(awardIcon);
		
		Bitmap bgIcon = this.imageLoader.loadBitmapFromWeb(0,
				currentTask.getBg_pic());		
		if(bgIcon != null)
			img_shareweibo_bg.setImageBitmap(bgIcon);
		else
			img_shareweibo_bg.setImageResource(R.drawable.gl_task_detail_dialog_bg);
		
		
		Bitmap fgIcon = this.imageLoader.loadBitmapFromWeb(0,
				currentTask.getFg_pic());
		// The icon is set only while img_task_icon exists and is visible; otherwise it keeps what
		// it had.
		if(fgIcon != null && img_task_icon != null && img_task_icon.getVisibility() == View.VISIBLE)
			img_task_icon.setImageBitmap(fgIcon);
	}

	@Override
	public void onRefresh() {
		Bitmap awardIcon = this.imageLoader.getBitmapFromLocal(0,
				currentTask.getBonus_icon());
		if(awardIcon != null)
			img_award_icon_icon.setImageBitmap(awardIcon);
		
		Bitmap bgIcon = this.imageLoader.getBitmapFromLocal(0,
				currentTask.getBg_pic());		
		// A background missing from the cache resets to the bundled drawable rather than keeping
		// the current one.
		if(bgIcon != null)
			img_shareweibo_bg.setImageBitmap(bgIcon);
		else
			img_shareweibo_bg.setImageResource(R.drawable.gl_task_detail_dialog_bg);
		
		
		Bitmap fgIcon = this.imageLoader.getBitmapFromLocal(0,
				currentTask.getFg_pic());
		if(fgIcon != null && img_task_icon != null && img_task_icon.getVisibility() == View.VISIBLE){
			img_task_icon.setImageBitmap(fgIcon);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the views are rebound and the web images are requested again
		// each time the dialog is shown.
		onPrepareData();
	}
}
