/*
 * Splash screen that prepares app state, makes start-up network calls on a worker thread, and then
 * forwards to the user or worker home screen. onCreate sets shared state (the application context,
 * the saved token, the service parts) before the thread starts, because the thread reads the
 * token. The thread ends by posting a message to a handler on the main thread. That handler's
 * handleMessage picks the next activity by mode and finishes this one.
 */
package com.wx.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.user.UserRepairMapModeActivity;
import com.wx.worker.WorkerRepairListMode;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchActivity extends Activity {
	/**
	 * Created during field initialisation on the thread that builds the activity, so the
	 * no-argument constructor ties this handler to that thread's looper, and handleMessage runs
	 * there.
	 */
	Handler handler = new MyHandler();
	  private String TAG = "JPUSH";

	  @Override
	  protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.first_screen);

	    Utils.addActivity(this);
	    Log.e("","SwitchActivity");

	    if(Build.VERSION.SDK_INT > 9){
	      // permitAll turns off StrictMode's thread checks, so disk and network work on this
	      // thread raise no StrictMode penalty.
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }

	    HttpUtils.applicationContext = getApplicationContext();
	    UserParser.loadToken(this);
	    try {
	      Utils.initServicePart(this);
	    } catch (JSONException e1) {
	      e1.printStackTrace();
	    }  
	    	    
	    // The requests run off the UI thread; the splash moves on 1500 ms after it opened, or once
	    // they are answered if that takes longer.
	    final long created = SystemClock.uptimeMillis();
	    new Thread() {
	      public void run() {
	        if(!Utils.isNetworkConnected(SwitchActivity.this)){
	          runOnUiThread(new Runnable() {
	            public void run() {
	              Toast.makeText(SwitchActivity.this, "亲，你的网络有问题，请退出应用后，待网络恢复，再重新打开。", Toast.LENGTH_LONG).show();
	            }
	          });
	        }else if((UserParser.TOKEN != null) && (!UserParser.TOKEN.isEmpty()) && (!UserParser.TOKEN.equals(""))){
	          // Logs in again with the saved number and password plus the device's ANDROID_ID, and
	          // only when a saved token is present.
	          UserParser.login(SwitchActivity.this, UserParser.loadString(SwitchActivity.this,"num",""), UserParser.loadString(SwitchActivity.this,"pass",""), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),true);
	          Utils.setTag(SwitchActivity.this);
	        }

	        // Worker mode only: fetches this worker's record by UID and keeps its "status" field.
	        // A null reply shows a short toast and leaves WORKER_STATUS unchanged.
	        if( Utils.isNetworkConnected(SwitchActivity.this) && !Utils.isUserMode()){
	          JSONObject json = UserParser.getWorkerInfoWithUID(UserParser.UID);
	          if(json == null){
	            runOnUiThread(new Runnable() {
	              public void run() {
	                Toast.makeText(SwitchActivity.this, "获取师傅认证信息失败", Toast.LENGTH_SHORT).show();
	              }
	            });
	          }else{
	            UserParser.WORKER_STATUS = HttpUtils.getJsonValue(json, "status");
	          }
	        }

	        // Navigation always happens, whatever the network or login outcome.
	        handler.sendEmptyMessageAtTime(0, created + 1500);
	      }
	    }.start();
	  }
	  
	  @Override
	  protected void onResume() {
	    super.onResume();
	    JPushInterface.onResume(this);
	    Log.v(TAG, "onResume");
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	    JPushInterface.onPause(this);
	    Log.v(TAG, "onPause");
	  }

	  class MyHandler extends Handler {
	    public MyHandler() {
	    }
	    public MyHandler(Looper L) {
	      super(L);
	    }
	    @Override
	    public void handleMessage(Message msg) {
	      Log.d("MyHandler", "handleMessage......");
	      super.handleMessage(msg);
	      // The mode decides which home screen opens; finish() removes the splash so Back does not
	      // return to it.
	      if(Utils.isUserMode()){
	        Intent intent = new Intent(SwitchActivity.this, UserRepairMapModeActivity.class);
	        SwitchActivity.this.startActivity(intent);	
	        SwitchActivity.this.finish();
	      }else{
	        Intent intent = new Intent(SwitchActivity.this, WorkerRepairListMode.class);
	        SwitchActivity.this.startActivity(intent);
	        SwitchActivity.this.finish();
	      }
	    }
	  }
	}
