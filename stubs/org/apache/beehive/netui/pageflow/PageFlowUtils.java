package org.apache.beehive.netui.pageflow;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;

/**
 * Stand-in for Apache Beehive NetUI's page flow utilities, which no registry serves.
 */
public class PageFlowUtils {

    /**
     * The class of a page flow URI, for example "shop.ShopController" for
     * "/shop/ShopController.jpf".
     */
    public static String getPageFlowClassName(String uri) {
        return uri.substring(1, uri.lastIndexOf('.')).replace('/', '.');
    }

    public static ActionResolver getCurrentActionResolver(HttpServletRequest request, ServletContext context) {
        return InternalUtils.getCurrentActionResolver(request, context);
    }

    public static PageFlowController getCurrentPageFlow(HttpServletRequest request, ServletContext context) {
        ActionResolver resolver = getCurrentActionResolver(request, context);
        return resolver instanceof PageFlowController ? (PageFlowController) resolver : null;
    }

    /**
     * The folder of the request's path, for example "/shop" for "/shop/index.html".
     */
    public static String getModulePath(HttpServletRequest request) {
        String path = request.getServletPath();
        return path.substring(0, path.lastIndexOf('/'));
    }

    /**
     * Runs an action URI on the scoped request through the web app's Struts ActionServlet. The
     * scoped response keeps a redirect or an error, and the request processor records a forward
     * on it. The result is null when the URI maps to no action, or the action sent nowhere.
     */
    public static ActionResult lookupAction(ServletContext context, ScopedRequest request, ScopedResponse response,
            String actionUri) throws IOException, ServletException {
        request.setServletPath(actionUri);
        context.getRequestDispatcher(actionUri).include(request, response);
        return response.getURI() != null || response.isError() ? response : null;
    }
}
