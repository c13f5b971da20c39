package com.bea.portlet.adapter.scopedcontent;

/**
 * The portlet's action could not be retrieved.
 */
public class ActionLookupFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionLookupFailedException(String uri, String action) {
        super("Could not retrieve action " + action + " of " + uri);
    }
}
