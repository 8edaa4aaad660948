package com.wx.utils;

import android.os.Handler;
import android.os.Message;

/*
 * Runs JsonLoadCallback.before() on a worker thread and hands its result
 * to JsonLoadCallback.after() on the thread that called loadJson.
 */
public class AsyncJsonLoader{
	public interface JsonLoadCallback {  
		public String before();  
		public void after(String str);  
	}  
	public AsyncJsonLoader() {  
	}  

	/**
	 * Call only from a thread with a Looper: the no-argument Handler binds to the caller's looper,
	 * so after() runs there. Each call starts a new thread for before().
	 */
	public void loadJson(final JsonLoadCallback jsonLoadCallback) {  
		// This is the callback handler  
		final Handler handler = new Handler() {  
			@Override  
			public void handleMessage(Message message) {  
				// If before() returned null, after() receives null.
				String tmp = (String) message.obj;
				jsonLoadCallback.after(tmp);  
			}  
		};  
		
		// We don't want to forget to start the thread!  
		new Thread() {  
			@Override  
			public void run() {
				// here we're on the second thread, so we load the Json  
				String result = jsonLoadCallback.before();

				// once it's loaded we create a new Message and give it the data  
				Message message = handler.obtainMessage(0, result);  
				// and send it to the handler on the main thread  
				handler.sendMessage(message);  
			}  
		}.start();  
    }  
}
