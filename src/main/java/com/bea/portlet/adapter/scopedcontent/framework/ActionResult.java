package com.bea.portlet.adapter.scopedcontent.framework;

/**
 * The outcome of an action run for a portlet: where it sent the request, or the error it answered
 * with.
 */
public interface ActionResult {

    String getURI();

    boolean isRedirect();

    boolean isError();

    int getStatusCode();

    String getStatusMessage();
}
