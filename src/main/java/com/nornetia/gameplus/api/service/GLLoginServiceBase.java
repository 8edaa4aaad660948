/*
 * Holds the shared static login state and UI steps for account login. After a login,
 * onLoginSuccess stores the session in GamePlus and schedules the cross-promotion config request.
 * It then fetches the user's profile and reports it to the game's callback, while mHandler shows
 * or hides the wait dialog and clears processingFlag. MyCrossPromotionConfigHandler,
 * MyCommonWebViewHandler and MyWelcomeHandler then show an after-login ad page and a welcome
 * banner on the game's activity. Because all of this is static, one login's steps share callback,
 * nickName, the dialog and the views, and createProgressBar must run before mHandler handles a
 * progress message.
 */
package com.nornetia.gameplus.api.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Login;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.LoginUserCacheUtil;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 帐号登录
 * 
 */
public abstract class GLLoginServiceBase {

    /**
     * Set from the profile fetched after login and read when the welcome banner is built, so the
     * banner shows the latest login's name.
     */
    static String nickName = "";
    protected static String loginName;
    protected static String pwd;
    protected static GLUserCB callback;
    protected static ProgressDialog mProgressDialog;
    protected static final String TAG = "gameplus_woa ";
    /** 请求的标志，如果已经在请求中了，就置为true，否则false */
    public static boolean processingFlag = false;


    /**
     * 创建等待提示. 用于登录的等待
     * 
     * @param activity
     */
    protected static void createProgressBar(Activity activity) {
        // The old dialog is hidden before the field is replaced, so it cannot stay on screen once
        // nothing refers to it.
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }

        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getString(R.string.gl_login_waitting));
        // Not cancelable, so the back key cannot close it; it starts hidden and is shown only when
        // mHandler handles SHOW_PROGRESS.
        mProgressDialog.setCancelable(false);
        mProgressDialog.hide();
    }

    protected static MyCrossPromotionConfigHandler crossPromotionConfigHandler = null;
    protected static MyWelcomeHandler welcomeHandler = null;

    protected static View pushAdView;
    protected static View welecomeView;

    public static void onLoginSuccess(final Activity activity, final String sid, final String userId,
            final String loginName, final String startGuide) {

        // Without a session id and a user id the login counts as failed: the flag is cleared, a
        // toast is shown, the dialog is removed, and nothing is stored in GamePlus.
        if (sid == null || userId == null) {
            GLLoginServiceBase.processingFlag = false;
            onShowMsg(activity, activity.getString(R.string.gl_woa_err_login_failure_auth));
            GLLoginServiceBase.mHandler.sendMessage(GLLoginServiceBase.mHandler.obtainMessage(REMOVE_PROGRESS));
            return;
        } else {
            GamePlus.setUserSid(sid);
            GamePlus.setUserId(userId);
            GamePlus.setLogin(true);
            GamePlus.setWoaLoginName(loginName);
            LoginUserCacheUtil.setStartGuide(startGuide);
        }

        PushService.saveUserInfo(activity);

        LogDebugger.println("gameplus_woa CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler)");
        //请求推广配置
        if (crossPromotionConfigHandler != null) {

            //在登录成功后设置一个时延0.8s发送请求推广配置信息
            crossPromotionConfigHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler);
                }
            }, 800);

        }

        // The profile is fetched only when a game callback is set; without one, the dialog is
        // removed and the flag cleared at once.
        if (callback != null) {
            GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getProfile(userId, false)) {
                @Override
                protected final void onSuccess(final Map data) {
                    // This is the static sendMessage of the enclosing class, so hiding the dialog
                    // happens on mHandler's thread whatever thread runs the request.
                    sendMessage(REMOVE_PROGRESS);

                    // The data field of the response is bound into a Profile and converted into
                    // the GLUser handed to the game.
                    Profile profile = (Profile) JsonUtils.bindData(data.get("data"), Profile.class);
                    GLUser user = GLUserInvoker.convert(profile);
                    callback.onSuccess(user);
                    processingFlag = false;

                    // nickName is set before SHOW_WELCOME is sent, so the banner built for that
                    // message shows this nickname.
                    nickName = profile.getNickname();
                    GamePlus.setNickName(profile.getNickname());
                    if(Assembly.supportShowWelcomeBack && welcomeHandler != null){
                        welcomeHandler.sendMessage(welcomeHandler.obtainMessage(GLLoginServiceBase.SHOW_WELCOME));

                    }
                    
                }

                @Override
                protected final void onFailure(final Map error) {
                    // Every failure of the profile request, including a code that does not match,
                    // reports the same authentication error text, and the error map is not passed
                    // on.
                    callback.onFailure(activity.getString(R.string.gl_woa_err_login_failure_auth));
                    sendMessage(REMOVE_PROGRESS);
                    processingFlag = false;

                }
            });
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(REMOVE_PROGRESS));
            processingFlag = false;
        }
    }

    /**
     * Built without a Looper argument, so it is bound to the Looper of the thread that initializes
     * this class, and its messages are handled there.
     */
    static Handler mHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    mProgressDialog.show();
                    // The listener consumes only the search key; other keys pass on, and back
                    // still cannot close the dialog because it is not cancelable.
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return true;
                            } else
                                return false;
                        }
                    });
                    break;
                case REMOVE_PROGRESS:
                    processingFlag = false;
                    // Drops any SHOW_PROGRESS still queued, such as one from sendMessageDelayed,
                    // so the dialog does not appear after the login has ended.
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mProgressDialog.hide();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * SHOW_PROGRESS and REMOVE_PROGRESS are handled by mHandler; SHOW_WELCOME and HIDE_WELCOME are
     * handled by MyWelcomeHandler.
     */
    public static final int SHOW_PROGRESS = 0;
    public static final int REMOVE_PROGRESS = 3;
    public static final int SHOW_WELCOME = 1;
    public static final int HIDE_WELCOME = 2;

    public static void onShowMsg(Activity activity, String message) {
        String showMsg = message;
        // A message shaped like a JSON object is read as a Login and its message field is shown;
        // anything else, such as plain text, is shown as given. The message must not be null.
        if (message.startsWith("{") && message.endsWith("}")) {
            Login login = (Login) JsonUtils.bindData(message, Login.class);
            showMsg = login.getMessage();
        }
        ToastUtil.showMessage(activity, showMsg);
    }

    /**
     * Tells the game's callback, if there is one, that the login failed.
     */
    public static void onLoginFailed(String message) {
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    /**
     * 报告登陆失败
     * 
     * @param activity
     */
    public static void reportLoginFailed(Activity activity, int code) {
        LogDebugger.println(TAG + "reportLoginFailed code=" + code);
        // Device id, SIM serial and Android id are joined with "|", and the login name is appended
        // when set. The + "" turns a null value into the text "null", so every position is still
        // filled, as in "A|null|C|name".
        TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = phoneMgr.getDeviceId() + "";
        String simNo = phoneMgr.getSimSerialNumber() + "";
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
        String ids = deviceId + "|" + simNo + "|" + androidId;
        if (loginName != null) {
            ids += "|" + loginName;
        }
        ArrayList params = new ArrayList(3);
        params.add(new BasicNameValuePair("account", ids));
        params.add(new BasicNameValuePair("type", "3")); // 3为登录失败
        // The code is sent as text, so code 5 gives remark "5".
        params.add(new BasicNameValuePair("remark", code + ""));

        // The result is not acted on: onSuccess only calls the empty base method, and onFailure
        // keeps the empty base version.
        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.recordBusinessLog(), GLRequest.POST, params) {
            @Override
            protected final void onSuccess(final Map s) {
                super.onSuccess(s);
            }
        });
    }

    public static void sendMessage(int msgID) {
        mHandler.sendMessage(mHandler.obtainMessage(msgID));
    }

    /**
     * Lets a caller show the dialog after a delay; a REMOVE_PROGRESS handled first removes the
     * pending message.
     */
    protected static void sendMessageDelayed(int msgID, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(msgID), delay);
    }

    /***
     * 请求推广配置的Handler
     * 
     */
    public static class MyCrossPromotionConfigHandler extends Handler {
        private Activity ctx;

        public MyCrossPromotionConfigHandler(Activity ctx) {
            this.ctx = ctx;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CrossPromotionConfig.CROSS_PROMOTION_CONFIG_INIT_FINISHED:
                    // The ad is built only when the config allows an ad after login, the user is
                    // still logged in, and Assembly enables it.
                    if (CrossPromotionConfig.isShowAdAfterLogin() && GamePlus.isLogin()
                            && Assembly.supportShowAdAfterLogin) {
                        // The static pushAdView is replaced each time, and MyCommonWebViewHandler
                        // reads that field, so it shows the newest ad view.
                        pushAdView = LayoutInflater.from(ctx).inflate(R.layout.gl_push_ad, null);
                        CommonWebView wv = (CommonWebView) pushAdView.findViewById(R.id.gl_webview);
                        wv.setContext(ctx);
                        Button adCloseButton = (Button) pushAdView.findViewById(R.id.gl_ad_button_close);
                        adCloseButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Closing only hides the view and leaves it in the layout, which
                                // is why MyCommonWebViewHandler checks for a parent before adding
                                // it.
                                pushAdView.setVisibility(View.GONE);
                            }
                        });

                        LogDebugger.println(GLLoginServiceBase.TAG + "begin to load push ad view");
                        wv.setHandler(new MyCommonWebViewHandler(ctx));
                        // The view is not added to the activity here; it is added when the page
                        // reports that loading has finished.
                        wv.loadUrl(CrossPromotionConfig.getAdWebAddressAfterLogin());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the after-login ad once its page has loaded.
     */
    public static class MyCommonWebViewHandler extends Handler {
        private Activity ctx;

        public MyCommonWebViewHandler(Activity ctx) {
            this.ctx = ctx;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CommonWebView.MESSAGE_WEB_LOAD_FINISHED && pushAdView != null) {
                // addContentView is skipped when the view already has a parent, since an Android
                // view can have only one parent and adding it again throws.
                if (pushAdView.getParent() == null) {
                    ctx.addContentView(pushAdView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                pushAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 登录时候显示的欢迎页面。
     * 
     */
    public static class MyWelcomeHandler extends Handler {

        private Activity ctx;
        public MyWelcomeHandler(Activity ctx) {
            this.ctx = ctx;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GLLoginServiceBase.SHOW_WELCOME:
                    // A new banner view is inflated and added to the activity on every
                    // SHOW_WELCOME.
                    GLLoginServiceBase.welecomeView = LayoutInflater.from(ctx).inflate(R.layout.gl_woalogin_welcome, null);
                    TextView text = (TextView)GLLoginServiceBase.welecomeView.findViewById(R.id.text_welcome);
                    text.setText(String.format(ctx.getString(R.string.gl_login_welcome), GLLoginServiceBase.nickName));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    ctx.addContentView(GLLoginServiceBase.welecomeView,params);  
                    // Slides from one own height above its place down to its place over 500 ms, so
                    // the banner drops in from the top.
                    TranslateAnimation animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0, 
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, 
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(500);//设置动画持续时间  
                    GLLoginServiceBase.welecomeView.setVisibility(View.GONE);
                    GLLoginServiceBase.welecomeView.startAnimation(animation); 
                    GLLoginServiceBase.welecomeView.setVisibility(View.VISIBLE);
                    
                    // HIDE_WELCOME is queued 1000 ms later, so the banner stays about 1 s before
                    // it exits.
                    postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            sendMessage(obtainMessage(GLLoginServiceBase.HIDE_WELCOME));
                        }
                    }, 1000);
                    
                    break;
                case GLLoginServiceBase.HIDE_WELCOME:
                    if (GLLoginServiceBase.welecomeView != null) {
                        // The reverse slide, from its place to one own height up, after which the
                        // banner is hidden.
                        TranslateAnimation exittion = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0, 
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, 
                                Animation.RELATIVE_TO_SELF, -1f);
                        exittion.setDuration(500);//设置动画持续时间  
                        GLLoginServiceBase.welecomeView.startAnimation(exittion);  
                        GLLoginServiceBase.welecomeView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
