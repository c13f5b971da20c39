package org.apache.beehive.netui.pageflow.handler;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.beehive.netui.pageflow.RequestContext;

/**
 * Part of the stand-in for Apache Beehive NetUI, which no registry serves: the storage handler at
 * the bottom of every chain, keeping page flow state in the HTTP session.
 */
public class SessionStorageHandler extends BaseHandler implements StorageHandler {

    private static HttpSession session(RequestContext rc) {
        return ((HttpServletRequest) rc.getRequest()).getSession(true);
    }

    public void setAttribute(RequestContext rc, String name, Object o) {
        session(rc).setAttribute(name, o);
    }

    public void removeAttribute(RequestContext rc, String name) {
        session(rc).removeAttribute(name);
    }

    public Object getAttribute(RequestContext rc, String name) {
        return session(rc).getAttribute(name);
    }

    public void ensureFailover(RequestContext rc, String name, Object o) {
        session(rc).setAttribute(name, o);
    }

    public boolean allowBindingEvent(Object o) {
        return true;
    }

    /**
     * Changes are written to the session at once, so there is nothing left to apply or drop.
     */
    public void applyChanges(RequestContext rc) {
    }

    public void dropChanges(RequestContext rc) {
    }

    public Enumeration getAttributeNames(RequestContext rc) {
        return session(rc).getAttributeNames();
    }
}
