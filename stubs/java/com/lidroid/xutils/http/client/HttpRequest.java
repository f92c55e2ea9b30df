// Stand-in for xUtils' HttpRequest: holds the HTTP method names used by the HttpUtils replacement.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT, HEAD, DELETE, OPTIONS, TRACE
    }
}
