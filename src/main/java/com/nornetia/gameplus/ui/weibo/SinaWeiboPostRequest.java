/*
 * Request for the Sina Weibo repost. It keeps the WriteWeiboRequest that created it and passes
 * url, method and params to GLRequest.
 */
package com.nornetia.gameplus.ui.weibo;

import com.nornetia.gameplus.api.impl.network.GLRequest;

import java.util.ArrayList;

class SinaWeiboPostRequest extends GLRequest {
    final WriteWeiboRequest writeRequest;

    SinaWeiboPostRequest(WriteWeiboRequest writeRequest,
                         String url, String method, ArrayList params) {
        super(url, method, params);
        this.writeRequest = writeRequest;
    }
}
