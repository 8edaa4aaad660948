/*
 * Asks the server whether the user's Weibo account is bound. On success it stores the first string
 * of the returned data and sends REFRESH; failure changes nothing.
 */
package com.nornetia.gameplus.ui.weibo;

import com.nornetia.gameplus.framework.BaseNativeActivity;
import com.nornetia.gameplus.model.StringValue;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.Map;

class BindWeiboRequest extends BaseNativeActivity.Request {
    final WriteWeiboActivity activity;

    BindWeiboRequest(WriteWeiboActivity activity, String url) {
        super(activity, url);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map data) {
        StringValue connect = (StringValue)JsonUtils.bindData(data.get("data"), StringValue.class);
        // WriteWeiboRequest reposts to Sina Weibo only when this value equals "ok".
        activity.bindWeibo = connect.getString1();
        activity.sendMessage(BaseNativeActivity.REFRESH);
    }

    @Override
    protected void onFailure(Map data) {
    }
}
