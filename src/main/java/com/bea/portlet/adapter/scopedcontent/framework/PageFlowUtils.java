package com.bea.portlet.adapter.scopedcontent.framework;

import com.bea.portlet.adapter.scopedcontent.framework.internal.BeehiveActionResult;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;

/**
 * Runs actions and finds modules for the scoped content adapter.
 */
public class PageFlowUtils {

    /**
     * The Struts module of the request's path, "" for the default module.
     */
    public static String getModulePath(HttpServletRequest request) {
        return InternalUtils.getModuleName(request, request.getServletContext());
    }

    /**
     * Runs the action URI on the scoped request and response; null when no action was found or it
     * sent the request nowhere.
     */
    public static ActionResult lookupAction(ServletContext context, ScopedRequest request, ScopedResponse response,
            String actionUri) throws IOException, ServletException {
        org.apache.beehive.netui.pageflow.ActionResult result =
                org.apache.beehive.netui.pageflow.PageFlowUtils.lookupAction(context, request, response, actionUri);
        return result == null ? null : new BeehiveActionResult(result);
    }
}
