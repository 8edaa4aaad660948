/*
 * Sends one HTTP request through HttpConnecter like GLHttpRequest, but parses a JSON-object body
 * into a Map and judges success by its code field. run chooses the GET or POST call from the
 * method and whether attachments were given. A null body, a body not wrapped in braces, or an
 * IOException gives onFailure(null). A parsed body goes to onSuccess, or to onFailure together
 * with the map. Subclasses override the two callbacks, which run on the thread that calls run.
 */
package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.HttpConnecter;
import com.nornetia.gameplus.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLRequest implements Runnable {
    public static final String GET = "get";
    public static final String POST = "post";

    private String uri;
    private String method = GET;
    @SuppressWarnings("rawtypes")
    private List formparams = new ArrayList();

    @SuppressWarnings("rawtypes")
    private List attachments = new ArrayList();

    /**
     * <ul>
     * <p/>
     * GLRequest(request,GLRequest.GET,null) 发GET请求
     * </ul>
     * 
     * @param request
     */
    public GLRequest(String request) {
        this(request, GLRequest.GET, null);
    }

    /**
     * <ul>
     * <p/>
     * GLRequest(request,GLRequest.GET,null) 发GET请求
     * </ul>
     * 
     * @param request
     * @param method
     * @param parameters
     */
    public GLRequest(String request, String method, @SuppressWarnings("rawtypes") ArrayList parameters) {
        this.uri = request;
        this.method = method;
        this.formparams = parameters;
    }

    /**
     * <ul>
     * <p/>
     * 发带文件的POST请求
     * </ul>
     * 
     * @param request
     * @param method
     * @param parameters
     * @param attachments
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public GLRequest(String request, String method, @SuppressWarnings("rawtypes") ArrayList parameters,
            ArrayList attachments) {
        this.uri = request;
        this.method = method;
        this.formparams = parameters;
        this.attachments = attachments;
    }

    /**
     * The map is the parsed JSON body, but onFailure gets either that map or null, so overrides
     * must handle both.
     */
    protected void onSuccess(final Map s) {
    }

    protected void onFailure(final Map e) {
    }

    /**
     * 发出请求
     */
    public void run() {
        String response = null;
        try {
            if (this.method.equals(GET)) {
                response = HttpConnecter.get(this.uri);
            } else if (this.method.equals(POST)) {
                if (this.attachments.size() == 0) {
                    response = HttpConnecter.post(this.uri, this.formparams);
                } else {
                    response = HttpConnecter.post(this.uri, this.formparams, this.attachments);
                }
            }

            if (response == null) {
                LogDebugger.exception("response data is null.");
                this.onFailure(null);
                return;
            }

            // Only the first and last characters are checked, so an array or plain-text body is
            // rejected before parsing; for example "[1]" gives onFailure(null).
            if (response.startsWith("{") && response.endsWith("}")) {
                Map map = JsonUtils.bindDataToModel(response);
                // The cast expects the parser to yield code as a String.
                String code = (String) map.get("code");
                // Prefix match, so "100" and "1001" both succeed and "200" fails. A missing code
                // fails.
                if (code != null && code.startsWith("100")) {
                    this.onSuccess(map);
                } else {
                    this.onFailure(map);
                }

            } else {
                LogDebugger.exception("response data is not json format.");
                this.onFailure(null);

            }

        } catch (IOException e) {
            LogDebugger.exception(e.getMessage(),e);
            this.onFailure(null);
        }

    }

}
