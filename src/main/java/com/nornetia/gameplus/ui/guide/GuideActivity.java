/*
 * Shows one full-screen guide image and closes when the user swipes left, returning RESULT_OK and
 * the launching intent to the caller. On creation it also sends an asynchronous request whose
 * reply is ignored, and it clears the login user cache. Touches reach the gesture detector through
 * onTouchEvent, and only onFling acts on them.
 */
package com.nornetia.gameplus.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.LoginUserCacheUtil;
import com.wx.R;

import java.util.Map;

public class GuideActivity extends Activity implements OnGestureListener{

	private ViewFlipper flipper;
    private GestureDetector detector;
    Intent startIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_guide);

        detector = new GestureDetector(this);
        flipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
        // The flipper holds just this one image view, so there is nothing to flip through.
        flipper.addView(addGuideView());

        // tell the server the guide has been shown
        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.finishGuide()) {

            @Override
            public void onSuccess(Map response) {
            }
        });
        // This runs right after the request is queued, without waiting for its reply.
        LoginUserCacheUtil.clear();

	}

	private View addGuideView() {
		
		ImageView guideView = new ImageView(this);
		guideView.setBackgroundResource(R.drawable.gl_guide);
		return guideView;
	}

	public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is ignored while the guide is shown
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Returning false without calling super skips the activity's default back handling, so
            // the swipe in onFling is how the guide is left.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only when the finger ends more than 120 pixels left of where it started.
		// For example, 400 to 250 gives 150 and finishes, while 400 to 300 gives 100 and does
		// nothing.
		if (e1.getX() - e2.getX() > 120) {  
            setResult(RESULT_OK,getIntent());
            finish();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
}
