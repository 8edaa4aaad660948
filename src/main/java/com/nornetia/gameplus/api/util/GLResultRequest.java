/*
 * Adapts a request to a GLBooleanCB: a successful response reports true and a failed one reports
 * false, both through onSuccess, and the response map is ignored.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;

import java.util.Map;

final class GLResultRequest extends GLRequest {

	final GLBooleanCB callback;
	
    GLResultRequest(final String url, final GLBooleanCB cb) {
		super(url);
		callback = cb;
	}
    
	@Override
    protected final void onFailure(final Map map) {
    	callback.onSuccess(false);
    }

	@Override
    protected final void onSuccess(final Map map) {
    	callback.onSuccess(true);
    }
}
