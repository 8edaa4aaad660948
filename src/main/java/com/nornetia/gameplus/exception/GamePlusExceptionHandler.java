/*
 * Handles uncaught exceptions by uploading a crash report at most once per process and then ending
 * the app. The constructor keeps the Context that supplies the device identifier for the report.
 * On each uncaught exception the message is logged, and the static send flag lets only the first
 * call build a report. When Assembly.sendReportWhenCrash is set, that report joins the message
 * with the stack frames and posts them asynchronously with device and version fields. After a
 * one-second pause the process is killed and the VM exits.
 */
package com.nornetia.gameplus.exception;

import android.content.Context;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.IMEIUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 异常捕捉，并上传
 */
public class GamePlusExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Static, so it is shared by every handler instance; once true it stays true, so later crashes
     * in this process send nothing.
     */
    private static Boolean send = false;
    Context act = null;

    public GamePlusExceptionHandler(Context activity) {
    	this.act = activity;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private boolean handleException() {
    	new ErrorToastThread(this).start();
    	return true;
    }

	/**
	 * Frames are appended with no separator after the message, and a null message is appended as
	 * the text null; each frame is also logged.
	 */
	private void sendCrashReport(Throwable ex) {
		if(Assembly.sendReportWhenCrash) {
			// 新建一个StringBuffer来装载错误信息
			StringBuffer sb = new StringBuffer();
			sb.append(ex.getMessage());
			// 循环着把所有的错误信息写入StringBuffer
			for (int i = 0; i < ex.getStackTrace().length; i++) {
				sb.append(ex.getStackTrace()[i].toString());
				LogDebugger.println(ex.getStackTrace()[i].toString());
			}
			// 把错误报告发送给服务器,包含设备标识、版本号等信息
			ArrayList<NameValuePair> vars = new ArrayList<NameValuePair>(3);
			vars.add(new BasicNameValuePair("phone_identifier", IMEIUtil.getImei(act)));
			vars.add(new BasicNameValuePair("error_content", sb.toString()));
			vars.add(new BasicNameValuePair("phone_os_type", "0"));
			vars.add(new BasicNameValuePair("client_version", GamePlus.VERSION));
			GLRequestExecutor.doAsync(new GLRequest(RequestConstant.uploadPhoneException(), GLRequest.POST, vars));
		}
	}
	

    public void uncaughtException(Thread thread, Throwable ex) {
    	LogDebugger.println("exception:"+ex.getMessage());
    	synchronized (send ) {
			if(!send ){
		    	send  = true;
				sendCrashReport(ex);
			}
		}
		
        // The one-second pause leaves the asynchronous upload some time to run before the process
        // is killed.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        android.os.Process.killProcess(android.os.Process.myPid());   
        System.exit(0);
    }
}
