package org.apache.beehive.netui.pageflow.scoping;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for Apache Beehive NetUI's scoped servlet utilities, which no registry serves.
 */
public class ScopedServletUtils {

    /**
     * The scoped request of a scope key, made once for each outer request, so that what an action
     * sets is seen by the render in the same request. Its path is set to the given URI.
     */
    public static ScopedRequest getScopedRequest(HttpServletRequest outerRequest, String uri, Object scopeKey) {
        String key = ScopedRequest.class.getName() + ':' + scopeKey;
        ScopedRequest request = (ScopedRequest) outerRequest.getAttribute(key);
        if (request == null) {
            request = new ScopedRequest(outerRequest, scopeKey);
            outerRequest.setAttribute(key, request);
        }
        request.setServletPath(uri);
        return request;
    }

    /**
     * The scoped request this request is or wraps, or null.
     */
    public static ScopedRequest unwrapRequest(ServletRequest request) {
        while (!(request instanceof ScopedRequest) && request instanceof ServletRequestWrapper) {
            request = ((ServletRequestWrapper) request).getRequest();
        }
        return request instanceof ScopedRequest ? (ScopedRequest) request : null;
    }

    /**
     * A name of the scoped request's portlet, for example "p1.name" for scope key "p1".
     */
    public static String getScopedName(ServletRequest request, String name) {
        return unwrapRequest(request).getScopeKey() + name;
    }
}
