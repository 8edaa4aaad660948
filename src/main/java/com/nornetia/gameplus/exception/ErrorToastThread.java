/*
 * Shows the error-and-relogin toast from a new thread, which must prepare its own Looper before
 * Toast can be shown and then loop to keep it running.
 */
package com.nornetia.gameplus.exception;

import android.os.Looper;
import android.widget.Toast;

import com.wx.R;

class ErrorToastThread extends Thread {
	final GamePlusExceptionHandler handler;
	ErrorToastThread(GamePlusExceptionHandler handler){
		this.handler = handler;
	}
	@Override
	public void run() {
		Looper.prepare();
		Toast.makeText(handler.act, R.string.gl_errorandrelogin, Toast.LENGTH_SHORT).show();
		Looper.loop();
	}
}
