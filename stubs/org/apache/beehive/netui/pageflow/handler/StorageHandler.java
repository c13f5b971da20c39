package org.apache.beehive.netui.pageflow.handler;

import java.util.Enumeration;

import org.apache.beehive.netui.pageflow.RequestContext;

/**
 * Stand-in for Apache Beehive NetUI's storage handler, which no registry serves: where page flow
 * state is kept.
 */
public interface StorageHandler {

    void setAttribute(RequestContext rc, String name, Object o);

    void removeAttribute(RequestContext rc, String name);

    Object getAttribute(RequestContext rc, String name);

    void ensureFailover(RequestContext rc, String name, Object o);

    boolean allowBindingEvent(Object o);

    void applyChanges(RequestContext rc);

    void dropChanges(RequestContext rc);

    Enumeration getAttributeNames(RequestContext rc);
}
