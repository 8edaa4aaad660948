/*
 * Runs a timed ad banner at the top or bottom of an activity. start inflates a hidden web view
 * banner and, after interval seconds, begins a polling loop driven by mHandler. Each
 * REQUEST_LOAD_WEB fetches an ad URL, loads it if it is non-empty, and schedules the next fetch. A
 * MESSAGE_WEB_LOAD_FINISHED message makes the banner visible and slides it in. REQUEST_MSG_UP then
 * slides it out after showTime seconds, and HIDE_MSG sets it GONE one second later. All state is
 * static, so only one banner runs at a time.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;
import com.wx.R;

import java.util.Map;

/**
 * Push广告接口.
 */
public class GLPushUI {

    static View view = null;

    private static LayoutParams params = null;

    static String url;

    static Animation myAnimation_Up_Translate_Down;

    static Animation myAnimation_Up_Translate_Up;

    static Animation myAnimation_Down_Translate_Down;

    static Animation myAnimation_Down_Translate_Up;

    public static final int TOP = 4;

    public static final int BOTTOM = 5;

    static int mPosition = GLPushUI.TOP;

    static CommonWebView pushWebView;

    private static final int REQUEST_LOAD_WEB = 1;

    private static final int ANIMATIONDURATION = 1;

    private static final int REQUEST_MSG_UP = 2;

    private static final int HIDE_MSG = 3;

    /**
     * showTime and interval are in seconds and are multiplied by 1000 when scheduling.
     */
    static int showTime;

    static int interval;

    static {
        // TranslateAnimation takes x from/to, then y from/to, in pixels. A top banner slides in
        // from 50 px above and out upward; a bottom banner slides in from 50 px below and out
        // downward.
        myAnimation_Up_Translate_Down = new TranslateAnimation(0, 0, -50, 0);
        myAnimation_Up_Translate_Up = new TranslateAnimation(0, 0, 0, -50);

        myAnimation_Down_Translate_Down = new TranslateAnimation(0, 0, 0, 50);
        myAnimation_Down_Translate_Up = new TranslateAnimation(0, 0, 50, 0);
    }

    public static void start(Activity activity, int position) {
        // When the feature is off, no view is created and nothing is scheduled.
        if (!Assembly.supportShowPushAdInGame) {
            return;
        }

        // stop detaches the old view and its pending loads, then init inflates a fresh view and
        // web view, so every start begins with a new banner.
        GLPushUI.stop();
        GLPushUI.init(activity);
        if (GLPushUI.params == null) {
            GLPushUI.params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            if (position == GLPushUI.BOTTOM) {
                GLPushUI.mPosition = GLPushUI.BOTTOM;
                GLPushUI.params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                GLPushUI.params.gravity = Gravity.CENTER_HORIZONTAL;
            }
        }

        // The banner stays hidden until an ad page finishes loading.
        GLPushUI.view.setVisibility(View.GONE);

        if (GLPushUI.view.getParent() == null) {
            activity.addContentView(GLPushUI.view, GLPushUI.params);
        }

        GLPushUI.showTime = CrossPromotionConfig.getAdShowingTime();
        GLPushUI.interval = CrossPromotionConfig.getAdShowingInterval();
        mHandler.removeMessages(GLPushUI.REQUEST_LOAD_WEB);
        // The first fetch waits the full interval; an interval of 30 gives 30000 ms. After that,
        // the handler reschedules itself with the same delay.
        GLPushUI.sendMessageDelay(GLPushUI.REQUEST_LOAD_WEB, GLPushUI.interval * 1000);
    }

    public static void stop() {
        // Only REQUEST_LOAD_WEB messages are cleared here; a pending slide-out or hide message
        // still runs.
        if (GLPushUI.view != null && GLPushUI.view.getParent() != null) {
            ((ViewGroup) (GLPushUI.view.getParent())).removeView(GLPushUI.view);
            GLPushUI.mHandler.removeMessages(GLPushUI.REQUEST_LOAD_WEB);
        }
    }

    private static void sendMessageDelay(int what, long delayed) {
        GLPushUI.mHandler.sendMessageDelayed(GLPushUI.mHandler.obtainMessage(what), delayed);
    }

    private static void init(Activity activity) {
        GLPushUI.view = LayoutInflater.from(activity).inflate(R.layout.gl_push_view, null);
        GLPushUI.pushWebView =
                (CommonWebView) GLPushUI.view.findViewById(R.id.gl_pushview);
        // The web view is given this handler so it can post to it; the switch below reacts to
        // MESSAGE_WEB_LOAD_FINISHED.
        GLPushUI.pushWebView.setHandler(mHandler);
        GLPushUI.pushWebView.setBackgroundColor(Color.TRANSPARENT);
        GLPushUI.pushWebView.setContext(activity);
        // Each animation is set to 1000 ms, which matches the one-second allowances in the delays
        // below.
        GLPushUI.myAnimation_Up_Translate_Down.setDuration(ANIMATIONDURATION * 1000);
        GLPushUI.myAnimation_Up_Translate_Up.setDuration(ANIMATIONDURATION * 1000);
        GLPushUI.myAnimation_Down_Translate_Down.setDuration(ANIMATIONDURATION * 1000);
        GLPushUI.myAnimation_Down_Translate_Up.setDuration(ANIMATIONDURATION * 1000);
    }

    static Handler mHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_LOAD_WEB:
                    // The fetch runs even while a banner is on screen; a new URL is loaded into
                    // the same web view.
                    String url = RequestConstant.fetchPushAd();
                    GLRequestExecutor.doAsync(new GLRequest(url) {

                        @SuppressWarnings("rawtypes")
                        @Override
                        protected void onFailure(Map map) {
                        }

                        @SuppressWarnings("rawtypes")
                        @Override
                        protected void onSuccess(Map map) {
                            GLPushUI.url =
                                    JsonUtils.getValue(map.get("data").toString(), "url");
                            // A missing or empty url leaves the web view as it is, so no new
                            // banner is shown in that round.
                            if ((GLPushUI.url != null) && !GLPushUI.url.equals("")) {
                                GLPushUI.pushWebView.loadUrl(GLPushUI.url);
                            }
                        }
                    });
                    // The next fetch is scheduled whatever the request's outcome, so polling
                    // continues every interval seconds until stop.
                    sendMessageDelay(REQUEST_LOAD_WEB, interval * 1000);
                    break;

                case REQUEST_MSG_UP:
                    if (GLPushUI.mPosition == GLPushUI.TOP) {
                        GLPushUI.view.startAnimation(GLPushUI.myAnimation_Up_Translate_Up);
                    } else {
                        GLPushUI.view
                                .startAnimation(GLPushUI.myAnimation_Down_Translate_Down);
                    }

                    // Hiding waits one animation length so the slide-out can finish before the
                    // view becomes GONE.
                    sendMessageDelay(HIDE_MSG, ANIMATIONDURATION * 1000);

                    break;

                case HIDE_MSG:
                    GLPushUI.view.setVisibility(View.GONE);

                    break;

                case CommonWebView.MESSAGE_WEB_LOAD_FINISHED:
                    GLPushUI.view.setVisibility(View.VISIBLE);

                    // The slide-out is scheduled showTime plus one second after this point; the
                    // extra second covers the slide-in. A showTime of 5 gives 6000 ms.
                    if (GLPushUI.mPosition == GLPushUI.TOP) {
                        GLPushUI.view
                                .startAnimation(GLPushUI.myAnimation_Up_Translate_Down);
                    } else {
                        GLPushUI.view
                                .startAnimation(GLPushUI.myAnimation_Down_Translate_Up);
                    }

                    // 显示时间为后台配置的值
                    GLPushUI.sendMessageDelay(REQUEST_MSG_UP,
                            (GLPushUI.showTime + ANIMATIONDURATION) * 1000);
                    break;
                default:
                    break;
            }
        }
    };
}
