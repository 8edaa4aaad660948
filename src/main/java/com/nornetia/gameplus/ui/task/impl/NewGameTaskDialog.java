/*
 * Recommends a game: onCreate shows the task's bg_pic as background, with a bundled fallback, and
 * the extend1 picture in the foreground. OK starts a background download from extend2 when one is
 * given and then finishes the task, while onRefresh reapplies both pictures from the local cache.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nornetia.gameplus.operation.CommonOperation;
import com.wx.R;

/**
 * 推荐游戏
 * 
 */
public class NewGameTaskDialog extends BaseTaskDialog {
	private Activity act;
	private ImageView bgView;
	private ImageButton closeButton;
	private ImageView fgView;

	public NewGameTaskDialog(Activity context, int theme) {
		super(context, theme);
		act = context;
	}

	public NewGameTaskDialog(Activity context) {
		super(context);
		act = context;
	}

	/**
	 * Only defers to the base behaviour: remove, dismiss, notify.
	 */
	@Override
	public void doCancel() {
		super.doCancel();
	}

	@Override
	public boolean doOk() {
		// With no extend2, OK still returns true, so the task is finished without any download.
		if (currentTask.getExtend2() != null) {
			CommonOperation.gotoDownloadBackstage(act, currentTask.getExtend2());
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable bg = imageLoader.loadDrawableFromWeb(0, currentTask.getBg_pic());
		bg = bg == null ? act.getResources().getDrawable(R.drawable.gl_task_detail_dialog_bg) : bg;
		Bitmap extend1 = imageLoader.loadBitmapFromWeb(0, currentTask.getExtend1());

		bgView = (ImageView) this.findViewById(R.id.bg_pic);
		bgView.setBackgroundDrawable(bg);

		fgView = (ImageView) this.findViewById(R.id.fg_pic);
		// The layout may lack fg_pic, so both the picture and the view are checked before use.
		if (extend1 != null && fgView != null) {
			fgView.setImageBitmap(extend1);
		}
		closeButton = (ImageButton) this.findViewById(R.id.gl_btn_close);
		closeButton.setBackgroundResource(R.drawable.gl_task_close);

	}

	@Override
	public void onRefresh() {
		// 先获取本地Icon
		Drawable bgDrawable = imageLoader.getDrawableFromLocal(0, currentTask.getBg_pic());
		if (bgDrawable != null) {
			bgView.setBackgroundDrawable(bgDrawable);
		}
		// Same checks as in onCreate, so a missing view or an icon that is not yet cached leaves
		// the foreground as it was.
		Bitmap extend1 = imageLoader.getBitmapFromLocal(0, currentTask.getExtend1());
		if (extend1 != null && fgView != null) {
			fgView.setImageBitmap(extend1);
		}
	}

}
