package com.bea.portlet.adapter.scopedcontent;

/**
 * Running the portlet's action failed.
 */
public class ActionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionException(Throwable cause) {
        super(cause);
    }
}
