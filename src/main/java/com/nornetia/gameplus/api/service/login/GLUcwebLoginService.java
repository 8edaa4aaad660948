/*
 * Logs in through the UC game SDK, then confirms the SDK's session id with the game server.
 * ucLogin stores the callback and handlers, initialises the SDK with the given cpId, gameId and
 * serverId, and opens the SDK login when init reports 0. A login status of 0 reads the sid from
 * the SDK and passes RequestConstant.ucLoginUri(sid) to onAuthToServerPhone. When that request
 * succeeds, the UC account id goes into ucAccount before onLoginSuccess is called.
 * ucAccountSetting runs on its own: it opens the SDK's user centre and only logs when it closes.
 */
package com.nornetia.gameplus.api.service.login;

import android.app.Activity;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.service.GLLoginServiceBase;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.Map;

/**
 * Keeps the UC account id from the last successful server authentication, which is read back
 * through getUcAccount.
 */
public class GLUcwebLoginService extends GLLoginServiceBase
{
    private static final String UCTAG = "uc ";
    /**
     * Starts empty and is assigned only on a successful authentication. Later failures do not
     * reset it, so it keeps the last successful id.
     */
    static String ucAccount = "";

    public static String getUcAccount()
    {
        return ucAccount;
    }

    /**
     * The request is made from ucWebAuthUri alone. ucLogin builds that URI from the same sid it
     * passes here.
     */
    private static void onAuthToServerPhone(final Activity a, String sid, String ucWebAuthUri)
    {
        LogDebugger.println(ucWebAuthUri);

        GLRequestExecutor.doAsync(new GLRequest(ucWebAuthUri)
        {
            @Override
            protected void onSuccess(Map dataMap)
            {
                // If the data entry does not bind to an Auth, the else branch clears the flag,
                // shows the login-failure text and removes the progress bar.
                Auth auth = (Auth) JsonUtils.bindData(dataMap.get("data"), Auth.class);
                if (auth != null)
                {
                    // Assigned before onLoginSuccess, so getUcAccount already returns the new id
                    // while that call runs.
                    ucAccount = auth.getUcid();
                    LogDebugger.println("gameplus_woa ucAccount:" + ucAccount);
                    onLoginSuccess(a, auth.getSid(), auth.getUserid(), auth.getLoginname(), auth.getStartguide());
                    PushService.writeStringToFile(Config.FILE_PUSH_TIME, "");
                    PushService.sendBroadcast(a);
                }
                else
                {
                    processingFlag = false;
                    onShowMsg(a, a.getString(R.string.gl_woa_err_login_failure));
                    sendMessage(REMOVE_PROGRESS);
                }
            }

            @Override
            protected void onFailure(Map dataMap)
            {
                processingFlag = false;
                if (dataMap != null)
                {
                    String code = (String) dataMap.get("code");
                    String message = (String) dataMap.get("message");
                    // Unlike the other codes, this branch returns, so the generic auth-failure
                    // text is not shown as well.
                    if (code != null && code.equals("00000008"))
                    {
                        ToastUtil.showMessage(a, message);
                        sendMessage(REMOVE_PROGRESS);
                        onLoginFailed(message);
                        return;
                    }
                }
                // Reached when the map is null and when the code is any other value, null
                // included. Both cases get the generic auth-failure text and the same string
                // passed to onLoginFailed.
                onShowMsg(a, a.getString(R.string.gl_woa_err_login_failure_auth));
                sendMessage(REMOVE_PROGRESS);
                onLoginFailed(a.getString(R.string.gl_woa_err_login_failure_auth));
            }
        });
    }

    /**
     * The user centre opens on the application context with an empty CP service contact.
     */
    public static void ucAccountSetting(final Activity activity)
    {
        try
        {
            ExInfo exInfo = new ExInfo();
            exInfo.setCpServiceContact("");
            UCGameSDK.defaultSDK().enterUserCenter(activity.getApplicationContext(), new UCCallbackListener<String>()
            {
                public void callback(int statuscode, String data)
                {
                    // Statuses -11 and -10 do nothing, and 0 only logs that the UI closed.
                    switch (statuscode)
                    {
                        case -11:
                            break;
                        case -10:
                            break;
                        case 0:
                            LogDebugger.println("uc UC Account UI closed.....");
                            break;
                    }
                }
            }, exInfo);
        }
        catch (UCCallbackListenerNullException ucNullE)
        {
        }
    }

    /**
     * SHOW_PROGRESS is sent before init, and the init callback sends REMOVE_PROGRESS first for
     * every status, so the two stay paired.
     */
    public static void ucLogin(final Activity a, GLUserCB cb, int cpId, int gameId, int serverId)
    {
        // The progress bar, handlers and callback are all set before any SDK call, so the nested
        // callbacks below find them in place.
        createProgressBar(a);
        crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(a);
        welcomeHandler = new MyWelcomeHandler(a);
        callback = cb;

        GameParamInfo gpi = new GameParamInfo();
        gpi.setCpId(cpId);
        gpi.setGameId(gameId);
        gpi.setServerId(serverId);
        sendMessage(SHOW_PROGRESS);
        try
        {
            String ucDebug = ManifestUtil.getMetaData(a, "ENV");
            // debug is false only when the ENV meta-data reads release in any letter case. For
            // example, Release gives release and so debug false, while staging or a missing value
            // (null) gives debug true.
            boolean debug = !(null != ucDebug && "release".equals(ucDebug.toLowerCase()));

            UCGameSDK.defaultSDK().initSDK(a, UCLogLevel.DEBUG, debug, gpi, new UCCallbackListener<String>()
            {
                public void callback(int statuscode, String data)
                {
                    sendMessage(REMOVE_PROGRESS);
                    LogDebugger.println("msg:" + data);

                    switch (statuscode)
                    {
                        // Init status 0 starts the SDK login on the application context. Any other
                        // status ends the attempt here with processingFlag cleared.
                        case 0:
                            /*初始化成功*/
                            try
                            {
                                //调用登录接口
                                UCGameSDK.defaultSDK().login(a.getApplicationContext(), new UCCallbackListener<String>()
                                {
                                    public void callback(int statuscode, String sid)
                                    {
                                        // These are three separate checks. A status other than 0,
                                        // -200 or -10 leaves processingFlag as it is and calls
                                        // nothing.
                                        if (statuscode == 0)
                                        { // 登陆成功
                                            LogDebugger.println("uc uc login success");
                                            // The sid argument is replaced with the value from
                                            // UCGameSDK.getSid() before it is used.
                                            sid = UCGameSDK.defaultSDK().getSid();
                                            onAuthToServerPhone(a, sid, RequestConstant.ucLoginUri(sid));
                                        }
                                        if (statuscode == -200)
                                        {
                                            LogDebugger.println("uc uc login fail");
                                            processingFlag = false;
                                            // For -200, the callback's second argument is passed
                                            // to onLoginFailed as the failure message.
                                            onLoginFailed(sid);
                                        }
                                        if (statuscode == -10)
                                        { // 未初始化
                                            LogDebugger.println("uc uc not init");
                                            processingFlag = false;
                                        }
                                    }
                                });
                            }
                            catch (UCCallbackListenerNullException e)
                            {
                                // If the login listener is rejected, the attempt ends with the
                                // flag cleared. The progress bar was already removed at the top of
                                // the init callback.
                                LogDebugger.println(UCTAG + "uc exception:" + e);
                                processingFlag = false;
                            }
                            break;
                        // -100 toasts the SDK's data text and clears the flag. Neither this branch
                        // nor the default one calls onLoginFailed.
                        case -100:
                            ToastUtil.showMessage(a, data);
                            processingFlag = false;
                            break;
                        default:
                            processingFlag = false;
                            break;
                    }
                }
            });
        }
        catch (UCCallbackListenerNullException e)
        {
            // If initSDK throws, the init callback cannot send REMOVE_PROGRESS, so it is sent here
            // to match the SHOW_PROGRESS sent above.
            LogDebugger.println(UCTAG + "uc exception:" + e);
            sendMessage(REMOVE_PROGRESS);
        }
    }
}
