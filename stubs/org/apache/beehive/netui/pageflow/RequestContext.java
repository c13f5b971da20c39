package org.apache.beehive.netui.pageflow;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Stand-in for Apache Beehive NetUI's request context, which no registry serves: the request and
 * response a handler works on.
 */
public class RequestContext {

    private final ServletRequest request;
    private final ServletResponse response;

    public RequestContext(ServletRequest request, ServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public ServletRequest getRequest() {
        return request;
    }

    public ServletResponse getResponse() {
        return response;
    }
}
