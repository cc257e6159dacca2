// Stand-in for xUtils 2's HttpRequest (not served here): a method and its parameters.
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private final HttpMethod mMethod;
    private RequestParams mParams;

    public HttpRequest(HttpMethod method) {
        mMethod = method;
    }

    public void setRequestParams(RequestParams params) {
        mParams = params;
    }
}
