package com.nornetia.gameplus.api.service.login;

import android.app.Activity;
import android.widget.Toast;

import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.ToastUtil;
import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;
import com.wx.R;

/**
 * One listener for the auto, password, fast, custom-mobile, eCard and eKey results. Success goes
 * to server authentication. Certain codes reopen an input dialog after message 3; all other codes
 * fail.
 */
class GLSndaLoginService$MyPwdLoginCallBack implements AutoLoginCallBack, CustomMobileLoginCallBack, FastLoginCallBack,
        PwdLoginCallBack {
    /**
     * 自动登陆和密码登陆
     */
    @Override
    public void callBack(int code, String responseString, String userSession) {
        // Result of auto and password login.
        LogDebugger.println("gameplus_woa AutoLoginCallBack,PwdLoginCallBack code=" + code
                + " message:" + responseString + " sessionid=" + userSession);
        switch (code) {
            case 0:
                woaLoginSuccess(ctx, code, responseString, userSession);
                break;
            case -10801102:// 跳验证码输入的页面
                GLSndaLoginService.sendMessage(3);
                GLSndaLoginService.showInputValidateCode(ctx);
                break;
            case -10801101:// 跳输入电话号码的页面
                GLSndaLoginService.sendMessage(3);
                GLSndaLoginService.showInputMobileNum(ctx);
                break;
            default:
                woaLoginFailed(ctx, code, responseString);
                break;
        }
    }

    @Override
    public void callBack(int paramInt1, String responseString, String uuid,
            String userSession) {
        LogDebugger
                .println("gameplus_woa FastLoginCallBack,CustomMobileLoginCallBack code="
                        + paramInt1 + " message=" + responseString + " sessionid="
                        + userSession);
        // Stored before the switch, so every result, including failures, replaces the uuid used by
        // the validate-code dialog.
        GLSndaLoginService.uuid = uuid;
        switch (paramInt1) {
            case 0:
                woaLoginSuccess(ctx, paramInt1, responseString, userSession);
                break;
            // The four-argument path maps two more codes to each dialog than the three-argument
            // one.
            case -10801002:
            case -10801102:
                // 跳验证码输入的页面
                GLSndaLoginService.sendMessage(3);
                GLSndaLoginService.showInputValidateCode(ctx);
                break;
            case -10801101:
            case -10801004:
                // 跳输入电话号码的页面
                GLSndaLoginService.sendMessage(3);
                GLSndaLoginService.showInputMobileNum(ctx);
                break;
            default:
                woaLoginFailed(ctx, paramInt1, responseString);
                break;
        }
    }

    /**
     * Shared by all instances. Each new instance replaces it, so every callback uses the activity
     * passed to the most recently created instance.
     */
    private static Activity ctx = null;

    public GLSndaLoginService$MyPwdLoginCallBack(Activity activity) {
        ctx = activity;
    }

    @Override
    public void eCardCallBack(int resultCode, String responseString,
            String guid, String[] response) {
        // response is dereferenced here, so it must be non-null even for failure codes.
        LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + resultCode
                + " message=" + responseString + " guid=" + guid + " ecard="
                + response.toString());
        // Stored before the dialog, whose OK handler reads it.
        GLSndaLoginService.guid = guid;
        switch (resultCode) {
            case -10801030:
                // response needs at least three entries. They are shown space-separated, and the
                // user types them run together as six characters.
                GLSndaLoginService.securityDialog(ctx,
                        ctx.getString(R.string.gl_login_dynamic_password_card),
                        ctx.getString(R.string.gl_login_dynamic_password_card_prompt)
                                + response[0] + " " + response[1] + " "
                                + response[2]);
                break;
            default:
                woaLoginFailed(ctx, resultCode, responseString);
                break;
        }
    }

    private static void woaLoginSuccess(final Activity ctx, int code,
            String responseString, String sessionId) {
        LogDebugger.println("gameplus_woa woaLoginSuccess");
        // 发送认证请求
        GLSndaLoginService.onAuthToServerPhone(ctx, sessionId,
                RequestConstant.loginPhone(sessionId, "YOUR_APP_ID"));
    }

    private static void woaLoginFailed(Activity ctx, int code,
            String responseString) {
        LogDebugger.println("gameplus_woa woaLoginFailed");
        // Order: report the failure, send message 3, show the SDK's text, reset the
        // cross-promotion config, then tell the game.
        GLSndaLoginService.reportLoginFailed(ctx, code);
        GLSndaLoginService.sendMessage(3);
        ToastUtil.showMessage(ctx, responseString, Toast.LENGTH_LONG);
        CrossPromotionConfig.resetCrossPromotionConfig();
        GLSndaLoginService.onLoginFailed(responseString);
    }

    @Override
    public void eKeyCallBack(int resultCode, String responseString,
            String guid, String response) {
        LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + resultCode
                + " message=" + responseString + " guid=" + guid + " ekey="
                + response);
        GLSndaLoginService.guid = guid;
        switch (resultCode) {
            // Each code picks a title; securityDialog relies on that title to call eKeyLogin.
            case -10801020:
                GLSndaLoginService.securityDialog(ctx,
                        ctx.getString(R.string.gl_login_dynamic_password_a8),
                        ctx.getString(R.string.gl_login_dynamic_password_a8_prompt)
                                + response);
                break;
            case -10801010:
                GLSndaLoginService.securityDialog(ctx,
                        ctx.getString(R.string.gl_login_dynamic_password),
                        ctx.getString(R.string.gl_login_dynamic_password_prompt)
                                + response);
                break;
            default:
                woaLoginFailed(ctx, resultCode, responseString);
                break;
        }
    }

    @Override
    public void verifyCodeCallBack(int resultCode, String responseString,
            String guid, String response) {
        // unused method
    }
}
