package org.apache.beehive.netui.pageflow;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.handler.Handlers;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;

/**
 * Stand-in for Apache Beehive NetUI's page flow stack, which no registry serves: the page flows a
 * portlet has nested, kept through the storage handler chain. This stand-in nests no page flows,
 * so destroying the stack only drops it from storage.
 */
public class PageFlowStack extends ArrayList<PageFlowController> {

    private static final long serialVersionUID = 1L;
    private static final String STACK = ".pageFlowStack";

    private transient ServletContext context;

    public static PageFlowStack get(HttpServletRequest request, ServletContext context) {
        RequestContext rc = new RequestContext(request, null);
        String name = ScopedServletUtils.getScopedName(request, STACK);
        PageFlowStack stack = (PageFlowStack) Handlers.getStorageHandler(context).getAttribute(rc, name);
        if (stack == null) {
            stack = new PageFlowStack();
            Handlers.getStorageHandler(context).setAttribute(rc, name, stack);
        }
        stack.context = context;
        return stack;
    }

    public void destroy(HttpServletRequest request) {
        clear();
        Handlers.getStorageHandler(context).removeAttribute(new RequestContext(request, null),
                ScopedServletUtils.getScopedName(request, STACK));
    }
}
