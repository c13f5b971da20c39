package org.apache.beehive.netui.pageflow.scoping;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.PageFlowUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;

/**
 * Part of the stand-in for Apache Beehive NetUI, which no registry serves: the Struts request
 * processor a module names in its controller element. On a scoped response it records a forward
 * instead of performing it; a path that maps to no action gives no result; an action whose type is
 * the class of the portlet's current page flow is run by that page flow.
 */
public class ScopedRequestProcessor extends RequestProcessor {

    protected ActionMapping processMapping(HttpServletRequest request, HttpServletResponse response, String path)
            throws IOException {
        if (response instanceof ScopedResponse && moduleConfig.findActionConfig(path) == null) {
            return null;
        }
        return super.processMapping(request, response, path);
    }

    protected Action processActionCreate(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException {
        if (ScopedServletUtils.unwrapRequest(request) != null) {
            PageFlowController flow = PageFlowUtils.getCurrentPageFlow(request, getServletContext());
            if (flow != null && flow.getClass().getName().equals(mapping.getType())) {
                return flow;
            }
        }
        return super.processActionCreate(request, response, mapping);
    }

    protected void doForward(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        if (response instanceof ScopedResponse) {
            ((ScopedResponse) response).setForwardURI(uri);
        } else {
            super.doForward(uri, request, response);
        }
    }
}
