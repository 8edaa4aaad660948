/*
 * Reports a channel activation to the server until one succeeds, remembering success in the
 * private preferences file "gamelive" under the boolean "active". activate sends an asynchronous
 * request while the flag is false. On success the request posts ACTIVATE_SUCCESS to a static
 * Handler, which writes the flag through the static editor that activate set up first. Each
 * activate call made before a success is recorded sends another request.
 */
package com.nornetia.gameplus.ui.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.ManifestUtil;

import java.util.Map;

//渠道激活Android
public class GLGameActivator {
	
	private static final int ACTIVATE_SUCCESS = 0;
	
	private static SharedPreferences preferences;
	static SharedPreferences.Editor editor;
	
	public static void activate(Context context, String extension){
		
		ManifestUtil.initMarketCode(context);
		
		if(preferences == null || editor == null) {
			preferences = context.getSharedPreferences("gamelive", Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		
		boolean isActived = preferences.getBoolean("active", false);
		
		if(!isActived) {
			String imei = IMEIUtil.getImei(context);
			String mcode = ManifestUtil.getMarketCode(context);
			GLRequest request = new GLRequest(RequestConstant.gameActivateUri(extension, imei, mcode)){
				@Override
				protected final void onSuccess(Map data) {
					mHandler.sendMessage(mHandler.obtainMessage(ACTIVATE_SUCCESS));
				}
			};
			GLRequestExecutor.doAsync(request);
		}
	}

	/**
	 * Created when the class is loaded, so messages are handled on the Looper of the thread that
	 * first uses the class.
	 */
	static Handler mHandler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what) {
			case ACTIVATE_SUCCESS:
			{
				editor.putBoolean("active", true);
				editor.commit();
				break;
			}
			default :
				break;
			}
		}
	};
}
