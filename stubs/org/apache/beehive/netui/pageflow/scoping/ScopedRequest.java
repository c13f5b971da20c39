package org.apache.beehive.netui.pageflow.scoping;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Stand-in for Apache Beehive NetUI's scoped request, which no registry serves: a portlet's view
 * of the outer request, with attributes of its own in a map and a path of its own. Session,
 * parameters and headers are the outer request's.
 */
public class ScopedRequest extends HttpServletRequestWrapper {

    private final Object scopeKey;
    private Map attributes = new HashMap();
    private String servletPath;
    private ServletContext servletContext;

    public ScopedRequest(HttpServletRequest outerRequest, Object scopeKey) {
        super(outerRequest);
        this.scopeKey = scopeKey;
    }

    public HttpServletRequest getOuterRequest() {
        return (HttpServletRequest) getRequest();
    }

    public Object getScopeKey() {
        return scopeKey;
    }

    public Map getAttributeMap() {
        return attributes;
    }

    public void setAttributeMap(Map attributes) {
        this.attributes = attributes;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }

    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    /**
     * The context-relative path this request now stands for: an action URI or a page.
     */
    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    public String getServletPath() {
        return servletPath;
    }

    public String getPathInfo() {
        return null;
    }

    public String getRequestURI() {
        return getContextPath() + servletPath;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public ServletContext getServletContext() {
        return servletContext != null ? servletContext : super.getServletContext();
    }
}
