package com.bea.portlet.adapter.scopedcontent;

import java.util.Enumeration;

import org.apache.beehive.netui.pageflow.RequestContext;
import org.apache.beehive.netui.pageflow.handler.BaseHandler;
import org.apache.beehive.netui.pageflow.handler.StorageHandler;

/**
 * Picks up the desktop ID attribute from the request and properly sets, remove
 * and get request attributes.  Also performs any key 
 * ScopedContentStorageHandler restores (obtains the StorageHandler and calls
 * associated methods with the proper desktopId attribute name.
 */
public class ScopedContentStorageHandler extends BaseHandler implements StorageHandler {
    /**
     * The desktop ID is read from this request attribute. When the attribute is absent, attribute
     * names are passed on unprefixed.
     */
    public static final String SCOPED_CONTENT_DESKTOP_ID = "BEA_SCCS_desktop_id";
    public static final String SCOPED_CONTENT_SCOPE_SEPARATOR = "_";

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler#setAttribute(
     * org.apache.beehive.netui.pageflow.RequestContext, java.lang.String, java.lang.Object)
     */
    public void setAttribute(RequestContext rc, String name, Object o) {
        // Every name-keyed method rewrites the name the same way before delegating. Set, get,
        // remove and ensureFailover must agree on scoping, or a value stored under one name is
        // looked up under another. The cast requires the previous handler in the chain to be a
        // StorageHandler.
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        handler.setAttribute(rc, getDesktopScopedAttributeName(rc, name), o);
    }

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler#removeAttribute(
     * org.apache.beehive.netui.pageflow.RequestContext, java.lang.String)
     */
    public void removeAttribute(RequestContext rc, String name) {
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        handler.removeAttribute(rc, getDesktopScopedAttributeName(rc, name));
    }

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler#getAttribute(
     * org.apache.beehive.netui.pageflow.RequestContext, java.lang.String)
     */
    public Object getAttribute(RequestContext rc, String name) {
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        return handler.getAttribute(rc, getDesktopScopedAttributeName(rc, name));
    }

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler#ensureFailover(
     * org.apache.beehive.netui.pageflow.RequestContext, java.lang.String, java.lang.Object)
     */
    public void ensureFailover(RequestContext rc, String name, Object o) {
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        handler.ensureFailover(rc, getDesktopScopedAttributeName(rc, name), o);
    }

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler#allowBindingEvent(
     * java.lang.Object)
     */
    public boolean allowBindingEvent(Object o) {
        // There is no attribute name here, so the call is delegated unchanged.
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        return handler.allowBindingEvent(o);
    }

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler#applyChanges(
     * org.apache.beehive.netui.pageflow.RequestContext)
     */
    public void applyChanges(RequestContext rc) {
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        handler.applyChanges(rc);
    }

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler#dropChanges(
     * org.apache.beehive.netui.pageflow.RequestContext)
     */
    public void dropChanges(RequestContext rc) {
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        handler.dropChanges(rc);
    }

    /* (non-Javadoc)
     * @see org.apache.beehive.netui.pageflow.handler.StorageHandler
     * #getAttributeNames(org.apache.beehive.netui.pageflow.RequestContext)
     */
    public Enumeration getAttributeNames(RequestContext rc) {
        // Names are not rewritten here, so any desktop prefix added on set stays in the returned
        // names.
        StorageHandler handler = (StorageHandler) getPreviousHandler();
        return handler.getAttributeNames(rc);
    }

    /*
     * 
     * Gets the desktop scoped attribute name for the given request.
     * 
     * Desktop scoped attribute names are in the form: "${desktopId}_${name}".
     * When there is no desktop ID information then <code>name</code> is 
     * returned unchanged.
     * 
     * Attributes from a single desktop are scoped to that desktop.
     * 
     * @param rc The current RequestContext
     * @param name The attribute name
     * 
     * @return The scoped attribute name.
     */
    protected String getDesktopScopedAttributeName(RequestContext rc, String name) {
        String newName = name;
        // The attribute must be a String, or this cast throws ClassCastException. For example,
        // desktop ID "d1" and name "form" give "d1_form".
        String desktopId = (String) rc.getRequest().getAttribute(SCOPED_CONTENT_DESKTOP_ID);
        if (desktopId != null) {
            newName = desktopId + SCOPED_CONTENT_SCOPE_SEPARATOR + name;
        }
        return newName;
    }
}
