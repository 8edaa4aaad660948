/*
 * Sends one HTTP request through HttpConnecter and gives the raw response text to subclasses. A
 * caller builds it with a URI, a method of GET or POST, and optional form parameters and
 * attachments, then runs it. run picks the HttpConnecter call from the method and the attachment
 * count. It passes a non-null body to onSuccess, and calls onFailure(null) on a null body or an
 * IOException.
 */
package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.HttpConnecter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来在游戏加游戏服务的交互
 * 
 */
public class GLHttpRequest implements Runnable {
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
     * GLHttpRequest(request,GLHttpRequest.GET,null) 发GET请求
     * </ul>
     * 
     * @param request
     */
    public GLHttpRequest(String request) {
        // Passes null parameters, which run never reads for GET.
        this(request, GLHttpRequest.GET, null);
    }

    /**
     * <ul>
     * <p/>
     * GLHttpRequest(request,GLHttpRequest.GET,null) 发GET请求
     * </ul>
     * 
     * @param request
     * @param method
     * @param parameters
     */
    public GLHttpRequest(String request, String method, @SuppressWarnings("rawtypes") ArrayList parameters) {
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
    public GLHttpRequest(String request, String method, @SuppressWarnings("rawtypes") ArrayList parameters,
            ArrayList attachments) {
        this.uri = request;
        this.method = method;
        this.formparams = parameters;
        this.attachments = attachments;
    }

    /**
     * Both callbacks do nothing here; subclasses override them, and they run on whichever thread
     * calls run.
     */
    protected void onSuccess(final String response) {
    }

    protected void onFailure(final String error) {
    }

    /**
     * 发出请求
     */
    public void run() {
        String response = null;
        try {
            // A method string other than GET or POST, compared case-sensitively, sends nothing,
            // leaves response null and ends in onFailure(null).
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

            this.onSuccess(response);
        } catch (IOException e) {
            LogDebugger.exception(e.getMessage(), e);
            this.onFailure(null);
        }

    }

}
