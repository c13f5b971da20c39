package org.apache.beehive.netui.pageflow.internal;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.ActionResolver;
import org.apache.beehive.netui.pageflow.RequestContext;
import org.apache.beehive.netui.pageflow.handler.Handlers;
import org.apache.beehive.netui.pageflow.handler.StorageHandler;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;

/**
 * Stand-in for Apache Beehive NetUI's internal utilities, which no registry serves. The current
 * page flow of a portlet is kept through the web app's storage handler chain, under a name scoped
 * by the portlet's scope key.
 */
public class InternalUtils {

    private static final String CURRENT_ACTION_RESOLVER = ".currentActionResolver";

    public static void setCurrentActionResolver(ActionResolver resolver, HttpServletRequest request,
            ServletContext context) {
        StorageHandler storage = Handlers.getStorageHandler(context);
        RequestContext rc = new RequestContext(request, null);
        String name = ScopedServletUtils.getScopedName(request, CURRENT_ACTION_RESOLVER);
        if (resolver == null) {
            storage.removeAttribute(rc, name);
        } else {
            storage.setAttribute(rc, name, resolver);
        }
    }

    public static ActionResolver getCurrentActionResolver(HttpServletRequest request, ServletContext context) {
        return (ActionResolver) Handlers.getStorageHandler(context).getAttribute(new RequestContext(request, null),
                ScopedServletUtils.getScopedName(request, CURRENT_ACTION_RESOLVER));
    }

    public static void setServletContext(ServletRequest request, ServletContext context) {
        ScopedServletUtils.unwrapRequest(request).setServletContext(context);
    }
}
