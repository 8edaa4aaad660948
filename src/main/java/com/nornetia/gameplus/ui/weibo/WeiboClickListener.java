/*
 * Handles clicks on both the back button and the post button of WriteWeiboActivity. Back finishes
 * the activity. Post reads the trimmed text and rejects empty input with a toast. It then builds
 * the gameid, content and sendadmin parameters and passes a WriteWeiboRequest to the activity's
 * doAsync. The request receives this listener and reaches the activity through it.
 */
package com.nornetia.gameplus.ui.weibo;

import android.view.View;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class WeiboClickListener implements View.OnClickListener {
    final WriteWeiboActivity activity;

    WeiboClickListener(WriteWeiboActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                //返回
                activity.finish();
                break;
            case R.id.gl_btn_write_weibo:
                // A capacity of 3 matches the three parameters added below.
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(3);
                String myContent = activity.content.getText().toString().trim();
                // Whitespace-only text is empty after trim, so nothing is sent and the button
                // stays enabled.
                if(myContent.equals("")) {
                    ToastUtil.showMessage(activity, "\u7487\u75af\u7ded\u934f\u30e5\u5534\u7039\ufffd\ufffd");
                    return;
                }

                String gameId = GamePlus.getGameId();
                params.add(new BasicNameValuePair("gameid", gameId));
                params.add(new BasicNameValuePair("content", myContent));
                // The @GM checkbox maps to sendadmin "1" or "0"; the parameter is sent either way.
                if(activity.atgm.isChecked()) {
                    params.add(new BasicNameValuePair("sendadmin","1"));
                } else {
                    params.add(new BasicNameValuePair("sendadmin","0"));
                }

                // Disabled to prevent duplicate posts until the request sends REQUEST_FINISHED
                // back, whether it succeeds or fails.
                activity.writeweibo.setEnabled(false);
                // The trimmed text is also passed on its own so a successful post can reuse it for
                // the Sina Weibo repost.
                activity.doAsync(new WriteWeiboRequest(this, RequestConstant.writeWeibo(),"post", params, myContent));
                break;
            default:
                break;
        }
    }
}
