/*
 * Prompts for a game APK update using BaseDialog's layout, with the message built from version and
 * whether the update is forced. OK opens the download for url through CommonOperation and reports
 * true to exitCB. Cancel reports true when the update is forced and false otherwise. Both then
 * dismiss.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Activity;
import android.os.Bundle;

import com.nornetia.gameplus.api.ui.GLGameApkUpdateUI;
import com.nornetia.gameplus.operation.CommonOperation;
import com.wx.R;

public class GameApkUpdateDialog extends BaseDialog {
	
	private boolean forceUpdate = false;
	private GLGameApkUpdateUI.ExitCB exitCB = null;
	private Activity context = null;
	private String version = null;
	private String url = null;

	public GameApkUpdateDialog(Activity context, int theme, boolean forceUpdate, GLGameApkUpdateUI.ExitCB exitCB, String version, String url){
		super(context, theme);
		this.context = context;
		this.forceUpdate = forceUpdate;
		this.exitCB = exitCB;
		this.version = version;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void okFun() {
		CommonOperation.gotoGameDownload(context, url);
		if (null != exitCB) {
			exitCB.onResult(true);
		}
		this.dismiss();
	}
	
	@Override
	public void cancleFun() {
		if (null != exitCB) {
			if (forceUpdate) {
				exitCB.onResult(true);
			} else {
				exitCB.onResult(false);
			}
		}
		this.dismiss();
	}
	
	@Override
	public String getShareContent() {
		if (forceUpdate) {
			// version fills the format placeholder of the chosen resource; act is the activity
			// kept by BaseDialog.
			return String.format(act.getString(R.string.gl_support_apkforceupdate), version);
		} else {
			return String.format(act.getString(R.string.gl_support_apkupdate), version);
		}
	}
}
