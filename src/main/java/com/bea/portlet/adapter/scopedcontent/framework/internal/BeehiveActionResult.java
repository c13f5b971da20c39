package com.bea.portlet.adapter.scopedcontent.framework.internal;

import com.bea.portlet.adapter.scopedcontent.framework.ActionResult;

/**
 * Provides an enclosure for the beehive implementation of
 * ActionResult which allows it to be re-used for wlspia scoped content
 * subframework. 
 */
public class BeehiveActionResult implements ActionResult {

    /**
     * Every method forwards straight to the wrapped Beehive result. The constructor does no null
     * check, so a null delegate fails on the first call.
     */
    private org.apache.beehive.netui.pageflow.ActionResult delegate;
    
    public BeehiveActionResult(org.apache.beehive.netui.pageflow.ActionResult delegate) {
        this.delegate = delegate;
    }
    
    public String getURI() {
        return delegate.getURI();
    }

    public boolean isRedirect() {
        return delegate.isRedirect();
    }

    public boolean isError() {
        return delegate.isError();
    }

    public int getStatusCode() {
        return delegate.getStatusCode();
    }

    public String getStatusMessage() {
        return delegate.getStatusMessage();
    }

}
