package com.bea.portlet.adapter.scopedcontent;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Runs a portlet's action and renders its current page inside the portlet's own scope.
 */
public interface ScopedContentStub {

    /**
     * Runs the request state's action. When continueOnError is set and a refresh action is
     * configured, an action that cannot be retrieved is passed over.
     */
    ResponseState processAction(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            ServletContext servletContext, RequestState requestState, boolean continueOnError)
            throws NoResolverException, ActionLookupFailedException, ActionException;

    /**
     * Renders the current page; when no action ran in this request, the persisted request
     * attributes are restored, or the refresh action is run. The markup is written to the
     * response only when doWriteMarkup is set.
     */
    ResponseState render(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            ServletContext servletContext, RequestState requestState, boolean actionPerformed,
            ActionForm actionForm, boolean doWriteMarkup, boolean continueOnError)
            throws NoResolverException, ActionLookupFailedException, ActionException, ServletException, IOException;

    /**
     * The module path of the portlet's scoped request, ending in "/".
     */
    String getModulePath(HttpServletRequest servletRequest, ServletContext servletContext);
}
