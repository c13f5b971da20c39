package com.bea.portlet.adapter.scopedcontent;

/**
 * No action resolver (page flow) could be had for the portlet; the message is its URI.
 */
public class NoResolverException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoResolverException(String uri) {
        super(uri);
    }
}
