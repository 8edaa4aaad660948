/*
 * Builds payment requests for the current user and opens them. Two methods build a query URL from
 * the home URI, game id, session id and market channel, add the order, signature and amount, and
 * show it in a payment web dialog. That dialog reports its dismissal through the given callback. A
 * third method opens a standalone payment activity and hands it a shorter URL as the "uri" extra.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.content.Intent;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.ui.pay.PayActivity;
import com.nornetia.gameplus.ui.pay.PayWebDialog;
import com.nornetia.gameplus.util.ManifestUtil;
import com.wx.R;

import java.net.URLEncoder;

/**
 * 充值用户接口.
 */
public class GLChargeUI {

    /**
     * GameCenter虚拟币充值.
     *
     * @param activity 支付界面需要的activity
     * @param ordersngame 订单号
     * @param notifyurl 通知地址
     * @param signmsg 签名信息
     * @param rate 充值比例
     * @param g 要充的虚拟币个数
     * @param callback 回调
     */
    public static void rechargeGCoinInGame(Activity activity, String ordersngame,
                                           String notifyurl, String signmsg, float rate,
                                           float g, GLDialogDismissCB callback) {
        // Only notifyurl passes through URLEncoder; ordersngame and signmsg go into the query
        // exactly as the caller passes them.
        String url =
            Config.getHomeUri() + "?c=newrechargegame&gameid=" + GamePlus.getGameId()
                + "&notifyurl=" + URLEncoder.encode(notifyurl) + "&signmsg=" + signmsg
                + "&ordersngame=" + ordersngame + "&sid=" + GamePlus.getUserSid() + "&channel="
                + ManifestUtil.getMarketCode();
        // Floats are appended in their Java string form, so rate 10 and g 5 give
        // "&rate=10.0&g=5.0".
        url += "&rate=" + rate;
        url += "&g=" + g;
        new PayWebDialog(activity, R.style.gl_dialog_agreement, url, callback).show();
    }

    /**
     * GameCenter人民币充值.
     *
     * @param activity 支付界面需要的activity
     * @param ordersngame 订单号
     * @param notifyurl 通知地址
     * @param signmsg 签名信息
     * @param rate 充值比例
     * @param money 要充值的金额
     * @param callback 回调
     */
    public static void rechargeRMBCoinInGame(Activity activity, String ordersngame,
                                             String notifyurl, String signmsg, float rate,
                                             float money, GLDialogDismissCB callback) {
        String url =
            Config.getHomeUri() + "?c=newrechargegame&gameid=" + GamePlus.getGameId()
                + "&notifyurl=" + URLEncoder.encode(notifyurl) + "&signmsg=" + signmsg
                + "&ordersngame=" + ordersngame + "&sid=" + GamePlus.getUserSid() + "&channel="
                + ManifestUtil.getMarketCode();
        url += "&rate=" + rate;
        // The request is the same c=newrechargegame call as the coin method, but the amount is
        // carried as money instead of g; a money of 12.5 appends "&money=12.5".
        url += "&money=" + money;
        new PayWebDialog(activity, R.style.gl_dialog_agreement, url, callback).show();
    }

    /**
     * 入口.
     *
     * @param activity Activity用来打开充值界面
     */
    public static void rechargeInCommunity(Activity activity) {
        // This page uses c=pay and carries only the session id and channel, with no game, order or
        // amount data.
        String url =
            Config.getHomeUri() + "?c=pay&sid=" + GamePlus.getUserSid() + "&channel="
                + ManifestUtil.getMarketCode();
        // Unlike the two methods above, this starts a full activity rather than a dialog and
        // reports nothing back to the caller.
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("uri", url);
        activity.startActivity(intent);
    }

}
