/*
 * Sends account registration and password login as asynchronous POSTs built from name-value pairs,
 * each to its path under Config.DOMAIN. Each method first creates the progress bar, then leaves
 * all reporting to the request callbacks: toasts or onShowMsg for the user, REMOVE_PROGRESS for
 * the bar, and processingFlag cleared on failure. login also stores the caller's GLUserCB and new
 * cross-promotion and welcome handlers in base-class state before sending, so they are in place
 * when the response arrives. Only login's callbacks call onLoginSuccess or onLoginFailed, and a
 * successful login also writes an empty string to the push-time file and sends a push broadcast.
 */
package com.nornetia.gameplus.api.service.login;

import android.app.Activity;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.service.GLLoginServiceBase;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers and logs in with plain POSTs to the two endpoints below. Results are reported through
 * toasts, shared base-class state and numbered messages, and a login's also to its callback.
 */
public class GLLewanLoginService extends GLLoginServiceBase
{
    /**
     * Both paths are put under Config.DOMAIN when a request is made, so they follow its changes.
     */
    private static String registerUri = "/lewanreg.php";
    private static String loginUri = "/lewanlogin.php";

    /**
     * The body carries four fields: username, password, email and mobilenumber. The capacity of 6
     * only sizes the list. The request runs asynchronously, so this method returns before either
     * callback runs.
     */
    public static void register(final Activity activity, final String loginname, final String password, final String email, final String mobilenumber)
    {
        createProgressBar(activity);

        @SuppressWarnings("all")
        ArrayList<NameValuePair> params = new ArrayList(6);

        NameValuePair param1 = new BasicNameValuePair("username", loginname);
        params.add(param1);

        NameValuePair param2 = new BasicNameValuePair("password", password);
        params.add(param2);

        NameValuePair param3 = new BasicNameValuePair("email", email);
        params.add(param3);

        NameValuePair param4 = new BasicNameValuePair("mobilenumber", mobilenumber);
        params.add(param4);
        // The URL is joined from the current Config.DOMAIN at call time. register passes no
        // GLUserCB, so neither callback below calls onLoginSuccess or onLoginFailed.
        GLRequestExecutor.doAsync(new GLRequest(Config.DOMAIN + registerUri, GLRequest.POST, params)
        {
            @Override
            protected void onSuccess(Map map)
            {
                // On success the server's message field is logged and toasted, and nothing else is
                // done.
                LogDebugger.print(map.get("message").toString());
                ToastUtil.showMessage(activity, map.get("message").toString());
            }

            // A null map means there is no server message, so the generic auth-failure string
            // resource is shown instead.
            @Override
            protected void onFailure(Map map)
            {
                // Cleared before any branch, so every failure path ends with the flag false.
                processingFlag = false;
                if (map != null)
                {
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");
                    // ToastUtil and sendMessage hand their work to the main thread.
                    if (code != null && code.equals("00000008"))
                    {
                        ToastUtil.showMessage(activity, message);
                        sendMessage(REMOVE_PROGRESS);
                    }
                    else
                    {
                        ToastUtil.showMessage(activity, map.get("message").toString());
                        sendMessage(REMOVE_PROGRESS);
                    }
                }
                else
                {
                    onShowMsg(activity, activity.getString(R.string.gl_woa_err_login_failure_auth));
                    sendMessage(REMOVE_PROGRESS);
                }
            }
        });
    }

    /**
     * A second call replaces the callback and both handlers stored by the first, because they live
     * in shared static state.
     */
    public static void login(final Activity activity, String loginname, String password, GLUserCB cb)
    {
        GLLewanLoginService.callback = cb;
        crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(activity);
        welcomeHandler = new MyWelcomeHandler(activity);

        createProgressBar(activity);

        @SuppressWarnings("all")
        ArrayList<NameValuePair> params = new ArrayList(4);

        NameValuePair param = new BasicNameValuePair("username", loginname);
        params.add(param);

        NameValuePair param2 = new BasicNameValuePair("password", password);
        params.add(param2);

        // Only username and password are sent, to the login path.
        GLRequestExecutor.doAsync(new GLRequest(Config.DOMAIN + loginUri, GLRequest.POST, params)
        {
            // Every failure path ends in onLoginFailed: with the message field when a map arrives,
            // and with the auth-failure string when the map is null.
            @Override
            protected void onFailure(Map dataMap)
            {
                processingFlag = false;
                if (dataMap != null)
                {
                    String code = (String) dataMap.get("code");
                    String message = (String) dataMap.get("message");
                    if (code != null && code.equals("00000008"))
                    {
                        ToastUtil.showMessage(activity, message);
                        sendMessage(REMOVE_PROGRESS);
                    }
                    else
                    {
                        ToastUtil.showMessage(activity, dataMap.get("message").toString());
                        sendMessage(REMOVE_PROGRESS);
                    }
                    onLoginFailed(message);
                }
                else
                {
                    onShowMsg(activity, activity.getString(R.string.gl_woa_err_login_failure_auth));
                    sendMessage(REMOVE_PROGRESS);
                    onLoginFailed(activity.getString(R.string.gl_woa_err_login_failure_auth));
                }
            }

            @Override
            protected void onSuccess(Map dataMap)
            {
                // The data entry is bound to Auth. A null result takes the else branch below
                // instead of onLoginSuccess.
                Auth auth = (Auth) JsonUtils.bindData(dataMap.get("data"), Auth.class);
                if (auth != null)
                {
                    LogDebugger.println("gameplus_woa " + "OpenAPI.loginFeedBack(ctx, true," + auth.getResultcode() + ", " + auth.getToken() + ");");
                    // The session id, user id, login name and start-guide value go to the base
                    // class. The push-time file is then written empty and a broadcast is sent
                    // through the activity.
                    onLoginSuccess(activity, auth.getSid(), auth.getUserid(), auth.getLoginname(), auth.getStartguide());
                    PushService.writeStringToFile(Config.FILE_PUSH_TIME, "");
                    PushService.sendBroadcast(activity);
                }
                else
                {
                    // Same ending as a transport failure: clear the flag, show a message, send
                    // REMOVE_PROGRESS.
                    processingFlag = false;
                    onShowMsg(activity, activity.getString(R.string.gl_woa_err_login_failure));
                    sendMessage(REMOVE_PROGRESS);
                }
            }
        });
    }
}
