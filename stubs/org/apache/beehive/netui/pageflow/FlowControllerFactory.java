package org.apache.beehive.netui.pageflow;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.beehive.netui.pageflow.internal.InternalUtils;

/**
 * Stand-in for Apache Beehive NetUI's flow controller factory, which no registry serves: creates a
 * page flow by class name and makes it the portlet's current one.
 */
public class FlowControllerFactory {

    private final ServletContext context;

    private FlowControllerFactory(ServletContext context) {
        this.context = context;
    }

    public static FlowControllerFactory get(ServletContext context) {
        return new FlowControllerFactory(context);
    }

    public PageFlowController createPageFlow(RequestContext rc, String className) throws Exception {
        PageFlowController flow = (PageFlowController) Class.forName(className).newInstance();
        InternalUtils.setCurrentActionResolver(flow, (HttpServletRequest) rc.getRequest(), context);
        return flow;
    }
}
